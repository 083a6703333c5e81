package com.raltabex.models

/**
 * Clase Modelo que representa un localización
 * @param latitute Latitud de un localización
 * @param longitude Logitud de una localización.
 */
data class DSLocation(val latitute: String, val longitude: String)
