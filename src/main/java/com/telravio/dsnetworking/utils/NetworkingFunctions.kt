/*
 * Keeps shared top-level state, a log switch and the server address, behind getter and setter
 * functions. It also provides helpers that build error responses, read a JSON string field, probe
 * a TCP host and map an error message to a DSErrors ordinal.
 */
package com.telravio.dsnetworking.utils

import com.telravio.dsnetworking.enums.DSErrors
import com.telravio.dsnetworking.responses.DSErrorResponse
import com.telravio.dsnetworking.responses.NotificationResponse

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

import org.json.JSONObject

    //se debe o no mostrar log en consola
    var showLog: Boolean = true
    /**
     * Starts empty. setServer stores the result of localHost(url) here, not the raw url.
     */
    var urlServer = ""

    //Generar error dinamicamente.
    fun generateError(
            code:Int? = null,
            notification: NotificationResponse? = null,
            message: String? = null,
            severity: Int? = null,
            category: Int? = null,
            minTime: Int? = null,
            maxTime: Int? = null): DSErrorResponse {

        return DSErrorResponse(
                code = code,
                notification = notification,
                message = message?:null,
                severity = severity,
                category = category,
                minTime = minTime,
                maxTime = maxTime
        )
    }

    fun prepareShowLog(value: Boolean){

        showLog = value
    }

    fun isShowLog(): Boolean{

        return showLog
    }

    fun setServer(url: String){
        urlServer = localHost(url)
    }

    fun getServer(): String{

        return urlServer
    }

    fun getKey(value: String, key: String): String{

        return try{

            // Returns "" when value is not valid JSON or the key is absent, so callers cannot tell
            // those cases apart from a stored empty string.
            JSONObject(value).getString(key)
        }catch (error: Exception){

            ""
        }
    }

    fun hostAvailable(host: String, port: Int): Boolean {

        return try {

            // Waits up to 2000 ms for the connection, and use closes the socket whether or not it
            // connects.
            Socket().use { socket -> socket.connect(InetSocketAddress(host, port), 2000) }
            true
        } catch (e: IOException) {

            println(e)
            false
        }
    }

    fun generateTypeDSError(msg: String?): Int{

        // The match ignores case. A null msg counts as no match and yields the ordinal of
        // DS_UNHANDLED_ERROR.
        return if((msg?:"").contains("Unable to resolve host", true))
            DSErrors.DS_NOT_CONNECTED_ERROR.ordinal
        else
            DSErrors.DS_UNHANDLED_ERROR.ordinal
    }
