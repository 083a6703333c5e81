/*
 * Holds app-wide settings: three mutable globals any code may reassign, plus fixed thresholds,
 * timeouts, work keys, limits and language codes.
 */
package com.raltabex.utils

//region CONFIG
var IDVERSION = ""
var ISPRO = true
var LOCATION_SIMULATES = false

/**
 * Fractions of full charge, with critical (0.10) below low (0.3).
 */
const val BATTERY_PCT_CRITICAL = 0.10f
const val BATTERY_PCT_LOW = 0.3f

const val TIME_OUT = 4000
const val TIME_OUT_RETRY = 5000L

const val TIME_OUT_CLOSE_FORCE_SERVICE = 600000L

/**
 * HEADER, then configuration JSON, then BOTTOM forms one complete JSON document, because BOTTOM
 * closes the Data object and appends a Response with Code 200.
 */
const val HEADER = "{\"Data\":{\"SmartphoneConfiguration\":"
const val BOTTOM = "},\"Response\":{\"Code\":200,\"Notification\":{\"Title\":\"Ok\",\"Description\":\"OK\"},\"Message\":\"Operacion Correcta\",\"Severity\":0,\"Category\":0,\"MinTime\":0,\"MaxTime\":0}}"
const val SEND_TRACE_URL = "https://logs.example/api/Logs/Error"

//endregion CONFIG

// region WORKMANAGER
const val UTIL_WORKMANAGER = "UTIL_WORKMANAGER"
const val PERMISSION_WORKMANAGER = "PERMISSION_WORKMANAGER"
const val WORKMANAGER = "SMART WORK"
const val NUM_EVENTS = "NUM_EVENTS"
const val TYPE_TRIP_VALUE = "TYPE_TRIP_VALUE"

const val SEND_HTTP_EVENTS = 700
const val SEND_FORCE_EVENTS = 50

const val SEND_RECORDING_EVENTS = 20
const val GET_BACKUP_AMOUNT_DATE = "GET_BACKUP_AMOUNT_DATE"

const val MAX_FAILED_ATTEMPTS = 50
// endregion  WORKMANAGER


const val MAX_FRAMES_SOCKET = 200
const val LIMIT_READ_ACCESS = 1000 * 30

/**
 * The numeric language ids 1, 2 and 8 pair by name with the text tags below.
 */
const val LANGUAGE_ENGLISH = 1
const val LANGUAGE_SPANISH = 2
const val LANGUAGE_CATALAN = 8

const val TEXT_LANGUAGE_ENGLISH = "en-US"
const val TEXT_LANGUAGE_SPANISH = "es-ES"
const val TEXT_LANGUAGE_CATALAN = "es-CT"
