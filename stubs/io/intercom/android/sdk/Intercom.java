// Stand-in for io.intercom.android.sdk.Intercom of the Intercom Android SDK (not served). Intercom's
// servers and its messenger screens are not reached from here: the client keeps the registered
// user (identified or not), the attributes and companies sent for it, its events and push token,
// and refuses what the SDK refuses (calls before initialize, updates and events with no user).
// The messenger and help centre show nothing.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final String TAG = "Intercom";
    private static volatile Intercom client;

    private final String apiKey;
    private final String appId;
    private String userId;
    private boolean registered;
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, Object> customAttributes = new HashMap<>();
    private final Map<Object, Company> companies = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private String pushToken;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (application == null || apiKey == null || apiKey.isEmpty() || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("Intercom needs an application, an API key and an app id");
        }
        if (client == null) {
            client = new Intercom(apiKey, appId);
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
        _reset();
        userId = registration.getUserId();
        registered = true;
        if (registration.getAttributes() != null) {
            _merge(registration.getAttributes());
        }
    }

    public synchronized void registerUnidentifiedUser() {
        _reset();
        registered = true;
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        if (!registered) {
            Log.e(TAG, "No user registered: the update was not sent");
            return;
        }
        _merge(userAttributes);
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
        events.add(eventName);
        Log.d(TAG, "event " + eventName + " " + (metaData == null ? "{}" : metaData));
    }

    public synchronized void logout() {
        _reset();
    }

    public void displayMessenger() {
        Log.i(TAG, "The messenger is not available here");
    }

    public void displayHelpCenter() {
        Log.i(TAG, "The help centre is not available here");
    }

    /** The push client hands the device token over here. */
    public synchronized void setPushToken(String token) {
        this.pushToken = token;
    }

    private void _merge(UserAttributes ua) {
        attributes.putAll(ua.getAttributes());
        customAttributes.putAll(ua.getCustomAttributes());
        for (Company c : ua.getCompanies()) {
            companies.put(c.getAttributes().get("id"), c);
        }
    }

    private void _reset() {
        userId = null;
        registered = false;
        attributes.clear();
        customAttributes.clear();
        companies.clear();
        events.clear();
    }
}
