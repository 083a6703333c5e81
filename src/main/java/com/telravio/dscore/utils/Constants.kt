/*
 * Signal endpoints, retry limit and preference keys shared across the core module.
 */
package com.telravio.dscore.utils

/**
 * prepareEnvironment switches this to SIGNAL_URL_PRE when the apk ID's flag is not 1.
 */
var SIGNAL_URL = SIGNAL_URL_PRO

var IS_PRO = true
const val SIGNAL_URL_PRE = "https://signal-pre.example/signalr"
const val SIGNAL_URL_PRO = "https://signal.example/signalr"
const val MAX_RETRIES_SIGNAL = 4

const val RELOGIN: Long = 1380

const val UUID_KEY = "key_uuid"
const val TOKEN_KEY = "key_token"
