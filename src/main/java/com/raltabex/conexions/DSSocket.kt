package com.raltabex.conexions

import android.util.Log
import com.raltabex.enums.DSNotification
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.interfaces.DSSocketnterface
import com.raltabex.utils.DoAsyncVoid
import com.raltabex.utils.TIME_OUT
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Arrays
import org.json.JSONObject

/**
 * Descripcion:
 * Class DSSocket. Clase utilizada para el envio y parseo de trazas sencillas
 */
object DSSocket {
    const val TAG = "TAG.Tracker.DSSocket"
    var socketListener: DSSocketnterface? = null
    /**
     * Set by init() and rebuilt on every send; stop() closes whichever socket was assigned last.
     */
    private lateinit var socket: Socket
    /**
     * Must be set by init() before sendTrace() or stop(), or the lateinit access throws.
     */
    private lateinit var remoteAddr: InetSocketAddress

    /**
     * Descripcion:
     * Metodo init(). Metodo para iniciar la clase de comunicaciones
     * @param host Dirección host
     * @param port Puerto del host
     */
    fun init(host: String, port: Int) {
        remoteAddr = InetSocketAddress(host, port)
        socket = Socket()
        // Reads block for at most 4 s; readACK relies on this timeout to end the reply.
        socket.soTimeout = TIME_OUT
    }

    /**
     * Descripcion:
     * Metodo sendTrace(). Método para enviar una traza con socket clasico
     * @param trace string con la traza
     */
    fun sendTrace(trace: String) {
        val task = DoAsyncVoid({
            try {
                // A new Socket per send, since a closed Socket cannot be connected again.
                socket = Socket()
                socket.soTimeout = TIME_OUT
                Log.i(TAG, "postHttp")
                socket.connect(remoteAddr, TIME_OUT)
                val outStream = socket.getOutputStream()
                val inputStream = socket.getInputStream()
                // Kotlin's toByteArray() encodes as UTF-8.
                val bArray = trace.toByteArray()
                socket.sendBufferSize = bArray.size
                Log.i(TAG, "SOCKET BUFFER SIZE -->" + socket.sendBufferSize)
                Log.i(TAG, "ArrayData -->" + Arrays.toString(bArray))
                Log.i(TAG, "ArrayData SIZE -->" + bArray.size)
                Log.i(TAG, "DATA -->" + String(bArray))
                outStream.write(bArray, 0, bArray.size)
                outStream.flush()
                readACK(inputStream)
            } catch (e: Exception) {
                // This also covers a missing init(), since the lateinit access throws inside the
                // task.
                socketListener?.resultACK(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
                Log.i(TAG, "Exception -->" + e.localizedMessage)
                Log.e("", e.message, e)
            } finally {
                try {
                    Log.i(TAG, " Finally Close Socket")
                    socket.close()
                } catch (e: IOException) {
                    Log.i(TAG, "Finally IOException Close Socket")
                    Log.e("", e.message, e)
                    Log.i(TAG, " postHttp IOException " + e.localizedMessage)
                    // The listener may already have had a result for this send, so it can be
                    // called twice.
                    socketListener?.resultACK(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
                }
            }
        })
        task.execute()
    }

    /**
     * Descripcion:
     * Metodo privado readACK(). Método para leer la respuesta del servidor
     * @param inputStream inputStream con la respuesta del servidor
     */
    @Throws(IOException::class)
    private fun readACK(inputStream: InputStream) {
        Log.i(TAG, " readACK")
        val b = StringBuilder()
        try {
            // -1 on the first read means the server closed without sending a reply.
            var c = inputStream.read()
            Log.i(TAG, " value inpuStream-->$c")
            if (c == -1) {
                Log.i(TAG, " send DS_UNHANDLED_ERROR")
                socketListener?.resultACK(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
            } else {
                while (c > -1) {
                    Log.i(TAG, " value readACK c-->$b")
                    // Each byte becomes one char, so multi-byte characters are not decoded.
                    b.append(c.toChar())
                    c = inputStream.read()
                }
                // The server closed the connection after its reply, so parse what was read
                parseACK(b.toString())
            }
        } catch (s: SocketTimeoutException) {
            // The ACK is parsed once the read times out
            val ACK = b.toString()
            parseACK(ACK)
        } finally {
            // Closing a socket's input stream also closes the socket.
            inputStream.close()
        }
    }

    /**
     * Descripcion:
     * Metodo privado parseACK(). Método para leer la respuesta del servidor
     * @param ack string con la respuesta del servidor en formato json
     */
    private fun parseACK(ack: String) {
        Log.i(TAG, " parseACK")
        try {
            val jsonAck = JSONObject(ack)
            if (!jsonAck.has("Code")) {
                Log.i(TAG, " parseACK NOT EXIST CODE")
                socketListener?.resultACK(Outcome.Error(Errors.DS_UNHANDLED_ERROR),ack)
                // Already reported with the raw ack, so stop here.
                return
            }

            // Code 1 means success and 7 an encryption error; any other value is unhandled.
            if (jsonAck.getInt("Code") == 1) {
                Log.i(TAG, " parseACK CODE 1")
                socketListener?.resultACK(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
            }else if (jsonAck.getInt("Code") == 7) {
                Log.i(TAG, " parseACK CODE 7")
                socketListener?.resultACK(Outcome.Error(Errors.DS_ENCRYPTED_ERROR))
            }
            else {
                Log.i(TAG, " parseACK CODE NOT 1")
                socketListener?.resultACK(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
            }
        }catch (e:Exception){
            // Invalid JSON or a non-integer Code also ends here, with the raw reply.
            socketListener?.resultACK(Outcome.Error(Errors.DS_UNHANDLED_ERROR),ack)
        }

    }

    /**
     * Descripcion:
     * Metodo stop(). Metodo para parar la clase de conexiones
     *
     */
    fun stop() {
        try {
            socket.close()
        } catch (e: IOException) {
            Log.e("", e.message, e)
        }
    }
}
