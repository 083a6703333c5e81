package com.telravio.dsnetworking.utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

//Obtener la fecha de un string
fun getJustDateFromString(dateString: String): Date? {
    val dateFormat = DATE_FORMAT
    // Returns null instead of throwing on bad input. The quoted 'Z' is a literal, so the time is
    // read in the device's default zone.
    return SimpleDateFormat(dateFormat).parse(dateString, ParsePosition(0))
}
//zona horaria por defecto
fun getDeviceTimeZone(): String{

    return TimeZone.getDefault().id
}
