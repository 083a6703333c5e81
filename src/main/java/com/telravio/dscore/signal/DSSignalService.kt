/*
 * Keeps a SignalR hub connection alive from a started service. onStartCommand stores the token and
 * user id, and connectSignalR starts a timer that calls startSignalR at once and then every 100
 * seconds; each attempt builds a new HubConnection on its own thread. Credentials, flags, the
 * timer and the consumer handler live in the companion object, so they are shared and readable
 * from outside. The connected callback stops the timer, and received JSON goes through the main
 * looper to handlerSignalNotification.
 */
package com.telravio.dscore.signal

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.Log
import com.telravio.dscore.interfaces.signal.DSSignalManagerInterface
import com.telravio.dscore.utils.SIGNAL_URL
import com.telravio.dsnetworking.utils.localHost
import com.google.gson.JsonElement
import microsoft.aspnet.signalr.client.ConnectionState
import microsoft.aspnet.signalr.client.SignalRFuture
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.HubProxy
import microsoft.aspnet.signalr.client.transport.ClientTransport
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport
import java.util.Timer
import java.util.TimerTask

class DSSignalService: Service() {

    private val TAG = "TAG.SDK." + DSSignalService::class.java.simpleName

    /**
     * Retry period in milliseconds, converted to Long for scheduleAtFixedRate.
     */
    private val RECONNECT_ELAPSED_TIME_IN_MILLIS = 100000

    companion object {

        // DATA PROCESS
        var mHandler : Handler = Handler(Looper.getMainLooper())
        /**
         * Receives each JSON payload as Message.obj; while null, dataProcess only logs the
         * payload.
         */
        var handlerSignalNotification: Handler? = null

        // SIGNAL DATA
        var mHubConnection: HubConnection? = null
        /**
         * Both values go into the hub query string and must be set before connectSignalR runs.
         */
        var token: String? = null
        var uuid: String? = null

        // TIMER FOR RECONNECT SIGNAL
        var timer: Timer? = null

        // SERVICE STATUS
        var isRunning = false
            private set

        var isConnectedToSignal = false /* Se è a true ho già connesso signalR */
        var isConnectingToSignal = false /* se è a true ho già fatto partire la process di connessione */

        var listenerSignal: DSSignalManagerInterface? = null
    }

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "Oncreate")

    }

    private fun connectSignalR() {
        //Sets the timer to schedule the running of a task at a fixed rate of RECONNECT_ELAPSED_TIME_IN_MILLIS (100 seconds).
        //The timer keeps retrying the connection until SignalR is connected.
        timer?.cancel()
        timer = Timer() // At this line a new Thread will be created
        // An initial delay of 0 runs the first attempt immediately on the timer thread.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                startSignalR()
            }
        },0, RECONNECT_ELAPSED_TIME_IN_MILLIS.toLong()) // period
    }

    private fun disconnectSignalR() {
        // Runs from the hub's closed callback and stops the retry timer, so no attempt is
        // scheduled until onStartCommand calls connectSignalR again.
        isConnectedToSignal = false
        timer?.cancel()
    }

    private fun startSignalR() {
        // Stops a second connect thread from starting while one is in progress; the connected
        // callback, a failed start, an already connected state or cancelTimer clears this flag.
        if (!isConnectingToSignal) {
            isConnectingToSignal = true
            Thread(object : Runnable {
                override fun run() {
                    // An already connected hub ends the attempt and releases the flag, so later
                    // timer runs check again.
                    if (mHubConnection != null && mHubConnection?.state == ConnectionState.Connected) {
                        isConnectingToSignal = false
                        return
                    }
                    // A reconnecting hub ends the attempt with the flag still set, so timer runs
                    // skip until a callback or cancelTimer clears it.
                    if (mHubConnection != null && mHubConnection?.state == ConnectionState.Reconnecting) {
                        return
                    }

                    Log.i(TAG, "SignalR is not connected, starting SignalR")
                    Log.i(TAG, "MyUUID--> $uuid")
                    Log.i(TAG, "SIGNAL URL --> $SIGNAL_URL")

                    // Each attempt replaces the shared connection; with token abc and uuid 42 the
                    // query is sender=0&token=abc&userId=42, and every library log line goes to
                    // Log.e.
                    mHubConnection = HubConnection(localHost(SIGNAL_URL), "sender=" + 0 + "&" + "token=" + token + "&userId=" + uuid, true
                        ) { message, level -> Log.e("SignalR", message) }


                    val mHubProxy: HubProxy? = mHubConnection?.createHubProxy("HomeHub")
                    mHubProxy?.subscribe(this)

                    val clientTransport: ClientTransport = ServerSentEventsTransport(mHubConnection?.logger)
                    val future: SignalRFuture<Void>? = mHubConnection?.start(clientTransport)

                    future?.done { Log.i(TAG, "Action<Void>") }
                    // Releasing the flag on error lets the next timer run try again.
                    mHubConnection?.error { isConnectingToSignal = false }
                    mHubConnection?.connected { // Stabilish connection
                        Log.i(TAG, "connected")
                        isConnectedToSignal = true
                        isConnectingToSignal = false
                        Log.i(TAG, "Stopping timer since SignalR is connected.")
                        cancelTimer()
                    }
                    mHubConnection?.stateChanged { connectionState, connectionState1 -> Log.i(TAG, "stateChanged connectionState: $connectionState - connectionState1: $connectionState1") }
                    mHubConnection?.closed { disconnectSignalR() }
                    mHubConnection?.error { Log.i(TAG, "error-->$it") }
                    // Posting to mHandler runs dataProcess on the main thread, whatever thread
                    // delivers the payload.
                    mHubConnection?.received { json: JsonElement ->
                        /* NOTIFY DATA TO UI THREAD*/
                        mHandler.post {
                            dataProcess(json)
                        }
                    }


                }
            }).start()
        }
    }

    private fun dataProcess(json: JsonElement) {
        // A fresh Message leaves what at 0, so consumers tell payloads apart only by obj.
        val message = Message()
        message.obj = json
        handlerSignalNotification?.sendMessage(message)
        Log.i(TAG, "dataProcess: $json")
    }

    fun cancelTimer() {
        // Clears the connecting flag too, so a later connectSignalR can start a new attempt.
        isConnectingToSignal = false
        timer?.cancel()
    }

    override fun onLowMemory() {
        Log.i(TAG, "onLowMemory")
        super.onLowMemory()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")
        // GET SIGNALR DATA FROM BUNDLE
        var bundle = intent?.extras

        // A null intent, as when the system restarts a sticky service, keeps the previously stored
        // token and uuid.
        if (intent != null) {
            // Both extras must be present String values, otherwise the cast throws.
            token = bundle?.get("key_token") as String
            uuid = bundle?.get("key_uuid") as String
        }

        connectSignalR()
        return START_STICKY
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        cancelTimer()
        mHubConnection?.disconnect()
        isConnectedToSignal = false
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.i(TAG, "onTaskRemoved")
        super.onTaskRemoved(rootIntent)
        //stop service
        stopSelf()
    }

}
