/*
 * String callback whose invoke ignores its argument entirely.
 */
package com.raltabex.services

internal object StopServiceStringListener : (String) -> Unit {
    override fun invoke(value: String) {
    }

}
