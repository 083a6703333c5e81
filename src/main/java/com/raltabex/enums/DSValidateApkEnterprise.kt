/*
 * Three validation states with string codes "1" to "3".
 */
package com.raltabex.enums

enum class DSValidateApkEnterprise(val value: String) {
        VALIDATE("1"),
        NOT_VALIDATE("2"),
        NONE("3");
}
