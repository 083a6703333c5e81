// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of Firebase Analytics (not served).
// Nothing leaves the device: while collection is enabled, events and screens are checked by the
// SDK's naming rules and written to the log; events with bad names are dropped, as the SDK drops
// them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    public static class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    private static final String TAG = "FA";
    private static final Pattern EVENT_NAME = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{0,39}");
    private static FirebaseAnalytics instance;

    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            Log.d(TAG, "screen " + screenName + " (" + screenClassOverride + ")");
        }
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        if (name == null || !EVENT_NAME.matcher(name).matches()
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            Log.w(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        Log.d(TAG, "event " + name + " " + (params == null ? "{}" : params.toString()));
    }
}
