/*
 * Receives Firebase Cloud Messaging callbacks and turns each one into an explicit start command
 * for ControllerService, so the real handling happens there and not inside the messaging callback.
 * onMessageReceived reads the "type" entry of the data payload and checks that the keys it needs
 * are present. It parses numeric fields with fallback values of -1 or 0, then calls one private
 * helper for each type. Each helper builds an Intent aimed at ControllerService, sets a short
 * action string plus extras, and starts the service; it catches any Throwable so a failed start is
 * only logged. Payloads that the type checks do not mark as processed are passed on to
 * IntercomManager. A refreshed registration token takes the same route under the "fcm.refrid"
 * action.
 */
package com.caldalio.umabase.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.caldalio.umabase.apiclient.impl.t.TTransferBookingClient;
import com.caldalio.umabase.controller.managers.IntercomManager;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.ParserUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class UMAFCMListenerService extends FirebaseMessagingService {

    //GCM message types
    private static final String MSG_TYPE_BOOKING_STATUS_UPDATE = "1";
    private static final String MSG_TYPE_TAXI_TRACKING_AVAILABLE = "2";
    private static final String MSG_TYPE_MESSAGE = "4";
    private static final String MSG_TYPE_DISPATCH_STTATUS_UPDATE = "5";
    private static final String MSG_TYPE_SYNC_USERINFO = "6";
    private static final String MSG_TYPE_SYNC_PROMOS = "7";
    private static final String MSG_TYPE_SHAREDROUTE_EVENT = "8";

    @Override
    public void onNewToken(String newToken) {
        // The token goes to ControllerService in the "fcm.token" extra. If starting the service
        // throws, the exception is only logged and the new token is not delivered.
        try {
            Context context = this;
            Intent serviceIntent = new Intent(context, ControllerService.class);
            ComponentName serviceName = new ComponentName(context.getPackageName(), ControllerService.class.getName());
            serviceIntent.setComponent(serviceName);
            serviceIntent.setAction("fcm.refrid");
            serviceIntent.putExtra("fcm.token", newToken);
            context.startService(serviceIntent);
        } catch (Throwable e) {
            Debug.e("Error processing FCM.onNewToken", e);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // An empty data map skips every branch and leaves processed false, so the empty map is
        // still handed to IntercomManager.
        Map<String, String> data = remoteMessage.getData();
        boolean processed = false;
        if (!data.isEmpty()) {
            // The constants are compared with equals against this value, so a missing "type"
            // (null) or an unknown value matches no branch and falls through to IntercomManager.
            String msgType = data.get("type");
            if (MSG_TYPE_BOOKING_STATUS_UPDATE.equals(msgType)) {

                // A booking update is claimed as soon as both keys exist. From then on processed
                // is true even if parsing falls back to -1 and nothing is dispatched. For example,
                // idBooking "abc" gives -1, so the update is neither sent to ControllerService nor
                // to IntercomManager.
                if (data.containsKey("idBooking") && data.containsKey("status")) {
                    processed = true;
                    long idBooking = ParserUtils.parseLong(data.get("idBooking"), -1);
                    int gcmStatus = ParserUtils.parseInt(data.get("status"), -1);
                    String bookingMsg = data.get("message");

                    if (idBooking != -1 && gcmStatus != -1) {
                        // The last argument -1 means no dispatch state; the booking status travels
                        // in the status argument instead.
                        _processGCMBookingStateUpdate(this, idBooking, gcmStatus, bookingMsg, -1);
                    }
                }
            } else if (MSG_TYPE_TAXI_TRACKING_AVAILABLE.equals(msgType)) {
                // Tracking availability needs only the booking id; a value that parses to -1 is
                // claimed but dropped.
                if (data.containsKey("idBooking")) {
                    processed = true;
                    long idBooking = ParserUtils.parseLong(data.get("idBooking"), -1);
                    if (idBooking != -1) {
                        _processGCMTaxiTrackingAvailable(this, idBooking);
                    }
                }
            } else if (MSG_TYPE_MESSAGE.equals(msgType)) {
                // Only the presence of the key is checked; the raw message string is forwarded
                // unparsed.
                if (data.containsKey("message")) {
                    processed = true;
                    String rawMsg = data.get("message");
                    _processGCMTextMessage(this, rawMsg);
                }
            } else if (MSG_TYPE_DISPATCH_STTATUS_UPDATE.equals(msgType)) {
                if (data.containsKey("idBooking")) {
                    processed = true;
                    long idBooking = ParserUtils.parseLong(data.get("idBooking"), -1);
                    // The dispatch state stays 0 when "commandDispatch" is absent, and parsing
                    // also falls back to 0.
                    int dispStatus = 0;

                    if (data.containsKey("commandDispatch")) {
                        dispStatus = ParserUtils.parseInt(data.get("commandDispatch"), 0);
                    }

                    // Here the guard is idBooking > 0, so zero and negative ids are skipped, while
                    // type 1 excludes only -1. For example, idBooking "42" with no commandDispatch
                    // calls the helper with (42, -1, null, 0): status -1 and a null message, so
                    // only the dispatch state is carried.
                    if (idBooking > 0) {
                        _processGCMBookingStateUpdate(this, idBooking, -1, null, dispStatus);
                    }
                }
            } else if (MSG_TYPE_SYNC_USERINFO.equals(msgType)) {
                // Types 6, 7 and 8 need no keys and never set processed, so after being dispatched
                // these payloads are also passed to IntercomManager.
                _processGCMSyncUserInfo(this);
            } else if (MSG_TYPE_SYNC_PROMOS.equals(msgType)) {
                _processGCMSyncPromosInfo(this);
            } else if (MSG_TYPE_SHAREDROUTE_EVENT.equals(msgType)) {
                // The message can be null when the key is absent; it is forwarded as it is.
                String rawMsg = data.get("message");
                _processGCMRouteSharingEvent(this, rawMsg);
            }
        }

        // Reached for empty data, unknown types, types 1, 2, 4 and 5 when their required keys are
        // missing, and types 6 to 8.
        if (!processed) {
            IntercomManager.onFCMMessage(getApplication(), data);
        }
    }


    /**
     * Sends action "gcm.tta" with the booking id in extra "id".
     */
    private void _processGCMTaxiTrackingAvailable(Context context, long idBooking) {
        try {
            Intent taxiTrackingIntent = new Intent(context, ControllerService.class);
            ComponentName serviceName = new ComponentName(context.getPackageName(), ControllerService.class.getName());
            taxiTrackingIntent.setComponent(serviceName);
            taxiTrackingIntent.setAction("gcm.tta");
            taxiTrackingIntent.putExtra("id", idBooking);
            context.startService(taxiTrackingIntent);
        } catch (Throwable e) {
            Debug.e("Error processing FCM._processGCMTaxiTrackingAvailable", e);
        }
    }


    /**
     * Sends action "gcm.tms" with the raw text in extra "msg".
     */
    private void _processGCMTextMessage(Context context, String message) {
        try {
            Intent msgIntent = new Intent(context, ControllerService.class);
            ComponentName serviceName = new ComponentName(context.getPackageName(), ControllerService.class.getName());
            msgIntent.setComponent(serviceName);
            msgIntent.setAction("gcm.tms");
            msgIntent.putExtra("msg", message);
            context.startService(msgIntent);
        } catch (Throwable e) {
            Debug.e("Error processing FCM._processGCMTextMessage", e);
        }
    }

    private void _processGCMBookingStateUpdate(Context context, long idBooking, int status, String message,
                                               int dspState) {
        try {
            // Merges status and dspState into one state through TTransferBookingClient. The raw
            // dispatch state is also sent in "dspState", but the raw status is not. The conversion
            // runs inside the try, so if it throws, no intent is sent.
            int bookingState = TTransferBookingClient._T2GenericBookingState(status, dspState);
            Intent updBookingStateIntent = new Intent(context, ControllerService.class);
            ComponentName serviceName = new ComponentName(context.getPackageName(), ControllerService.class.getName());
            updBookingStateIntent.setComponent(serviceName);
            updBookingStateIntent.setAction("gcm.bsu");
            updBookingStateIntent.putExtra("id", idBooking);
            updBookingStateIntent.putExtra("state", bookingState);
            updBookingStateIntent.putExtra("msg", message);
            updBookingStateIntent.putExtra("dspState", dspState);
            context.startService(updBookingStateIntent);

        } catch ( Throwable e) {
            // Unlike the other helpers, this failure is logged only when Debug.DEBUG is set.
            if ( Debug.DEBUG) {
                Debug.e("UMAFCMListenerService._processGCMBookingStateUpdate: ", e);
            }
        }
    }

    /**
     * Sends action "gcm.syncu" with no extras.
     */
    private void _processGCMSyncUserInfo(Context context) {
        try {
            Intent syncUserIntent = new Intent(context, ControllerService.class);
            ComponentName serviceName = new ComponentName(context.getPackageName(), ControllerService.class.getName());
            syncUserIntent.setComponent(serviceName);
            syncUserIntent.setAction("gcm.syncu");
            context.startService(syncUserIntent);
        } catch (Throwable e) {
            Debug.e("Error processing FCM._processGCMSyncUserInfo", e);
        }
    }

    /**
     * Sends action "gcm.syncpromos" with no extras.
     */
    private void _processGCMSyncPromosInfo(Context context) {
        try {
            Intent syncPromosIntent = new Intent(context, ControllerService.class);
            ComponentName serviceName = new ComponentName(context.getPackageName(), ControllerService.class.getName());
            syncPromosIntent.setComponent(serviceName);
            syncPromosIntent.setAction("gcm.syncpromos");
            context.startService(syncPromosIntent);
        } catch (Throwable e) {
            Debug.e("Error processing FCM._processGCMSyncPromosInfo", e);
        }
    }

    /**
     * Sends action "gcm.sharedrouteevt" with the raw event text in extra "msg".
     */
    private void _processGCMRouteSharingEvent(Context context, String rawEvent) {
        try {
            Intent evtIntent = new Intent(context, ControllerService.class);
            ComponentName serviceName = new ComponentName(context.getPackageName(), ControllerService.class.getName());
            evtIntent.setComponent(serviceName);
            evtIntent.setAction("gcm.sharedrouteevt");
            evtIntent.putExtra("msg", rawEvent);
            context.startService(evtIntent);
        } catch (Throwable e) {
            Debug.e("Error processing FCM._processGCMRouteSharingEvent", e);
        }
    }
}
