// Stand-in for io.intercom.android.sdk.Intercom of the Intercom Android SDK (not served). Intercom's
// servers and its messenger screens are not reached from here: the client keeps whether a user is
// registered (identified or not) and refuses what the SDK refuses (calls before initialize, a
// registration without a user id, updates and events with no user). The messenger and help centre
// show nothing.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import java.util.Map;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final String TAG = "Intercom";
    private static volatile Intercom client;

    private boolean registered;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (application == null || apiKey == null || apiKey.isEmpty() || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("Intercom needs an application, an API key and an app id");
        }
        if (client == null) {
            client = new Intercom();
        }
    }

    public static Intercom client() {
        Intercom c = client;
        if (c == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return c;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        if (registration == null || registration.getUserId() == null || registration.getUserId().isEmpty()) {
            Log.e(TAG, "The registration must have a user id");
            return;
        }
        registered = true;
    }

    public synchronized void registerUnidentifiedUser() {
        registered = true;
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        if (!registered) {
            Log.e(TAG, "No user registered: the update was not sent");
        }
    }

    public synchronized void logEvent(String eventName, Map<String, ?> metaData) {
        if (!registered) {
            Log.e(TAG, "No user registered: the event " + eventName + " was not sent");
            return;
        }
        if (eventName == null || eventName.trim().isEmpty()) {
            Log.e(TAG, "The event name is empty");
            return;
        }
        Log.d(TAG, "event " + eventName + " " + (metaData == null ? "{}" : metaData));
    }

    public synchronized void logout() {
        registered = false;
    }

    public void displayMessenger() {
        Log.i(TAG, "The messenger is not available here");
    }

    public void displayHelpCenter() {
        Log.i(TAG, "The help centre is not available here");
    }
}
