/*
 * Four public error codes with description strings; two descriptions equal the constant name and
 * two differ from it.
 */
package com.telravio.dsnetworking.enums

enum class DSErrors(val description: String) {
    DS_UNHANDLED_ERROR("UNHANDLED_ERROR"),
    DS_NOT_CONNECTED_ERROR("NO_CONNECTION"),
    DS_EMPTY_DATA("DS_EMPTY_DATA"),
    DS_INVALID_SESSION("DS_INVALID_SESSION");
}
