/*
 * Event naming a screen: it pairs the activity being shown with a scene tag, which the Firebase
 * engine reports as the current screen.
 */
package com.caldalio.umabase.usagestats;

import android.app.Activity;

public class SceneEvent extends AbstractUsageEvent {

    private final Activity activity;
    private final String sceneTag;

    public SceneEvent(Activity activity, String sceneTag) {
        this.activity=activity;
        this.sceneTag = sceneTag;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getSceneTag() {
        return sceneTag;
    }
}
