/*
 * Internal error codes; the GET request reports DS_PROBLEM_CONEXION_RED when a host cannot be
 * resolved.
 */
package com.telravio.dsnetworking.enums

enum class DSInternalErrors(val description: String) {
    DS_UNHANDLED_ERROR("UNHANDLED_ERROR"),
    DS_EMPTY_PARAM_ERROR("EMPTY_PARAM"),
    DS_PROBLEM_CONEXION_RED("DS_PROBLEM_CONEXION_RED");
}
