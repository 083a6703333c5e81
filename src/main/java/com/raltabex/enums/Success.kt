/*
 * Holds success codes; each constant carries its own name as its description.
 */
package com.raltabex.enums

enum class Success(val description: String) {
    DS_BT_ACTIVED("DS_BT_ACTIVED"),
}
