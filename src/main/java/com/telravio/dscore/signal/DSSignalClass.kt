/*
 * Keeps a SignalR hub connection open from an Android service and hands each received JSON payload
 * to a handler on the main thread. onStartCommand stores the token and uuid from the intent
 * extras, then starts a timer that calls startSignalR at once and every 10 seconds after.
 * startSignalR builds a new HubConnection on a background thread unless one is already connected
 * or reconnecting. The connected callback stops the timer and an error restarts it, so attempts
 * repeat until one succeeds. Credentials, flags, handler and timer live in the companion object,
 * shared by every instance and open to other code.
 */
package com.telravio.dscore.signal

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LifecycleObserver
import com.telravio.dscore.interfaces.signal.DSSignalManagerInterface
import com.telravio.dscore.utils.DSLogger
import com.telravio.dscore.utils.SIGNAL_URL
import com.google.gson.JsonElement
import java.util.Timer
import java.util.TimerTask
import microsoft.aspnet.signalr.client.ConnectionState
import microsoft.aspnet.signalr.client.Logger
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport

/**
 * SignalR service that connects to the hub and forwards received messages
 *
 */
class DSSignalClass : Service(), LifecycleObserver {

     companion object {
          var mHubConnection: HubConnection? = null
          var token: String? = null
          var uuid: String? = null
          /** Handler that receives the hub messages */
          var handlerSignalNotification: Handler? = null
          /** Interface to Signal data */
          var listenerSignal: DSSignalManagerInterface? = null
          /**
           * Drives the repeated connection attempts; connectSignalR replaces it each time it runs.
           */
          var timer: Timer? = null
          /**
           * Bound to the main looper so that dataProcess, and the handler it feeds, run on the
           * main thread rather than the SignalR callback thread.
           */
          var mHandler = Handler(Looper.getMainLooper())
          /** Flag is connected to Signal */
          var isConnectedToSignal = false
          /** Flag prevent to connected multi-time to Signal */
          var isConnectingToSignal = false
          var isRunning = false
               private set
     }

     private val TAG = "TAG.SDK.DSSignalService"
     /**
      * Period between attempts in milliseconds, so 10000 gives one attempt every 10 seconds while
      * disconnected.
      */
     private val RECONNECT_ELAPSED_TIME_IN_MILLIS = 10000

     override fun onBind(intent: Intent): IBinder {
          throw UnsupportedOperationException("Not yet implemented")
     }

     override fun onCreate() {
          super.onCreate()
          DSLogger.i(TAG, "Oncreate")
     }

     /**
      * The old timer is cancelled before a new one is made because a cancelled Timer cannot be
      * rescheduled, and keeping it would run two retry loops; the first attempt has delay 0.
      */
     private fun connectSignalR() {
          timer?.cancel()
          timer = Timer()
          timer!!.scheduleAtFixedRate(object : TimerTask() {
               override fun run() {
                    startSignalR()
               }
          },0,RECONNECT_ELAPSED_TIME_IN_MILLIS.toLong())
     }

     private fun disconnectSignalR() {
          isConnectedToSignal = false
          timer?.cancel()
     }

     private fun startSignalR(){
          // Timer ticks that arrive while an attempt is in flight do nothing; the flag is cleared
          // by the connected or error callbacks or by cancelTimer.
          if(!isConnectingToSignal){
               isConnectingToSignal = true
               Thread(object : Runnable {
                    override fun run() {
                         // An existing connection that is connected or reconnecting is left alone
                         // and no new one is built.
                         if(mHubConnection != null && mHubConnection?.state == ConnectionState.Connected){
                              return
                         }else if(mHubConnection != null && mHubConnection?.state == ConnectionState.Reconnecting){
                              return
                         }else{
                              DSLogger.i(TAG, "SignalR is not connected, starting SignalR")
                              DSLogger.i(TAG, "MyUUID--> $uuid")
                              // The query string carries the token and uuid stored by
                              // onStartCommand, so they must be set before the first tick.
                              mHubConnection = HubConnection(
                                  SIGNAL_URL,
                                  "sender=0&token=$token&userId=$uuid",
                                  true,
                                  Logger { s, logLevel -> DSLogger.e("SignalR", s) })
                              val mHubProxy = mHubConnection?.createHubProxy("HomeHub")
                              mHubProxy?.subscribe(this)

                              val transport = ServerSentEventsTransport(mHubConnection?.logger)
                              val signalRFuture = mHubConnection?.start(transport)

                              signalRFuture?.done { DSLogger.i(TAG, "Action<Void>") }

                              // On success the connecting flag is cleared and the timer cancelled,
                              // ending the retry loop.
                              mHubConnection?.connected({
                                   DSLogger.i(TAG,"connected")
                                   isConnectedToSignal = true
                                   isConnectingToSignal = false
                                   DSLogger.i(TAG,"Stopping timer since SignalR is connected.")
                                   cancelTimer()
                              })
                              mHubConnection?.stateChanged { connectionState, connectionState1 ->
                                   DSLogger.i(TAG,"stateChanged connectionState: $connectionState - connectionState1: $connectionState1")
                              }
                              mHubConnection?.closed({
                                   isConnectedToSignal = false
                                   DSLogger.i(TAG,"closed")
                              })
                              // Both flags are reset first so that the restarted timer's immediate
                              // tick is not blocked by the in-flight guard.
                              mHubConnection?.error {
                                   DSLogger.i(TAG,"error-->$it")
                                   isConnectedToSignal = false
                                   isConnectingToSignal = false
                                   connectSignalR()
                              }
                              // Messages arrive on the library's thread and are posted to
                              // mHandler.
                              mHubConnection?.received { it ->
                                   mHandler.post {
                                        dataProcess(it)
                                   }
                              }
                         }
                    }
               }).start()
          }
     }

     /**
      * The JSON travels as Message.obj; if no handler is registered the message is dropped and
      * only logged.
      */
     private fun dataProcess(json: JsonElement){
          val hubMsg = Message()
          hubMsg.obj = json
          handlerSignalNotification?.sendMessage(hubMsg)
          DSLogger.i(TAG, "dataProcess: $json")
     }

     /**
      * Clearing the connecting flag here lets a later connectSignalR start a fresh attempt.
      */
     fun cancelTimer() {
          isConnectingToSignal = false
          timer?.cancel()
     }

     override fun onLowMemory() {
          DSLogger.i(TAG,"onLowMemory")
          super.onLowMemory()
     }

     /**
      * A null intent or missing extras leaves the token and uuid already in the companion; a
      * present key whose value is absent or not a String makes the cast throw.
      */
     override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
          DSLogger.i(TAG,"onStartCommand")
          var myData: Bundle? = intent?.extras
          if (intent != null) {
               if (myData != null) {
                    token = myData.get("key_token") as String
                    uuid = myData.get("key_uuid") as String
               }
          }

          connectSignalR()

          // START_STICKY asks the system to recreate the service after it is killed, possibly with
          // a null intent.
          return Service.START_STICKY
     }

     override fun onDestroy() {
          DSLogger.i(TAG,"onDestroy")
          // The timer is stopped before the connection so that no tick builds a new connection
          // after stop.
          cancelTimer()
          mHubConnection?.stop()
          super.onDestroy()
     }

     override fun onTaskRemoved(rootIntent: Intent) {
          DSLogger.i(TAG,"onTaskRemoved")
          super.onTaskRemoved(rootIntent)
          // Removing the app's task also stops this service, which then runs onDestroy.
          stopSelf()
     }
}
