package com.raltabex.enums

/**
 * Enum que maneja los códigos de error internos
 */


enum class DSInternalErrors(val description: String) {

    DS_UNHANDLED_ERROR("UNHANDLED_ERROR"),
    DS_EMPTY_PARAM_ERROR("EMPTY_PARAM"),
    /**
     * Unlike the entries above, the description repeats the constant name exactly.
     */
    DS_PROBLEM_CONEXION_RED("DS_PROBLEM_CONEXION_RED")
}
