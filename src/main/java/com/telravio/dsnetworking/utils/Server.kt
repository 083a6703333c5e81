package com.telravio.dsnetworking.utils

/** Base URL of the REST server, as chosen by DSManagerNetwork.isPro. */
val server: String get() = getServer()

/**
 * The SDK's named hosts keep their values unless the system property "ds.hosts" gives another
 * base (scheme://host:port), which then replaces scheme and host of [url]: runs and tests point it
 * at this machine.
 */
fun localHost(url: String): String =
    System.getProperty("ds.hosts")?.let { url.replaceFirst(Regex("^[a-z]+://[^/]+"), it) } ?: url
