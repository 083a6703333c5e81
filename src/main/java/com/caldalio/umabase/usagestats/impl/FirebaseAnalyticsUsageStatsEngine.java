/*
 * Sends usage events to Firebase Analytics. init obtains the Firebase instance only when the
 * firebase_analytics_enabled boolean resource is true. Until then, or after close, the field is
 * null and processEvent ignores events. processEvent dispatches by subclass: a SceneEvent sets the
 * current screen, a UsageEvent is logged as one or more events, and any other subclass is ignored.
 */
package com.caldalio.umabase.usagestats.impl;

import android.content.Context;
import android.os.Bundle;

import com.caldalio.umabase.R;
import com.caldalio.umabase.usagestats.AbstractUsageEvent;
import com.caldalio.umabase.usagestats.SceneEvent;
import com.caldalio.umabase.usagestats.UsageEvent;
import com.caldalio.umabase.usagestats.UsageStatsEngine;
import com.caldalio.umabase.util.Debug;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseAnalyticsUsageStatsEngine implements UsageStatsEngine {

    /**
     * volatile makes the assignments in init and close visible to other threads calling
     * processEvent.
     */
    private volatile FirebaseAnalytics firebaseAnalytics;

    @Override
    public void init(Context ctx) {
        // Any Throwable from Firebase setup is caught, so init never throws to its caller; the
        // error is logged only in debug builds.
        if (ctx.getResources().getBoolean(R.bool.firebase_analytics_enabled)) {
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);

                if (Debug.DEBUG) {
                    Debug.i("FAUStatsEngine.init: INIT Ok");
                }
            } catch (Throwable e) {
                if (Debug.DEBUG) {
                    Debug.e("FAUStatsEngine.init: INIT ERROR", e);
                }
            }
        }
    }

    @Override
    public void processEvent(AbstractUsageEvent usageEvent) {
        if (firebaseAnalytics != null) {
            try {
                // Exceptions from either handler are logged and swallowed; this log is written
                // whatever the value of Debug.DEBUG.
                if (usageEvent instanceof UsageEvent)
                    _processUsageEvent((UsageEvent) usageEvent);
                else if (usageEvent instanceof SceneEvent)
                    _processSceneEvent((SceneEvent) usageEvent);
            }
            catch (Exception e) {
                Debug.e("FirebaseAnalyticsUsageStatsEngine.processEvent: error", e);
            }
        }
    }

    private void _processSceneEvent(SceneEvent sceneEvent) {
        // The scene tag is passed as both the screen name and the screen class override.
        if (firebaseAnalytics!=null)
            firebaseAnalytics.setCurrentScreen(sceneEvent.getActivity(), sceneEvent.getSceneTag(), sceneEvent.getSceneTag());
    }

    private void _processUsageEvent(UsageEvent usageEvent) {
        if (firebaseAnalytics!=null) {
            // One logEvent per parameter entry, each named by the event tag, with item category
            // set to the tag, item name to the key and item id to the value. A UsageEvent with two
            // params therefore yields two Firebase events.
            if (usageEvent.getParams()!=null && usageEvent.getParams().size()>0) {
                for (Map.Entry<String, String> param : usageEvent.getParams().entrySet()) {
                    Bundle eventParams = new Bundle();

                    eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, usageEvent.getEventTag());
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, param.getKey());
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_ID, param.getValue());

                    firebaseAnalytics.logEvent(usageEvent.getEventTag(), eventParams);
                }
            }
            else{
                // Null or empty params log the tag with a null parameter bundle.
                firebaseAnalytics.logEvent(usageEvent.getEventTag(), null);
            }
        }
    }

    @Override
    public void close() {
        // Clearing the reference stops further logging; nothing on the Firebase side is shut down
        // here.
        firebaseAnalytics=null;
    }
}
