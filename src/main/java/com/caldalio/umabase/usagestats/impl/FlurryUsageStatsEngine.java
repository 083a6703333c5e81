/*
 * Usage-stats engine gated by an enabled flag. init keeps the context and sets the flag.
 * processEvent then dispatches UsageEvent and SceneEvent to handlers whose bodies are empty,
 * logging any exception. close does nothing.
 */
package com.caldalio.umabase.usagestats.impl;

import android.content.Context;

import com.caldalio.umabase.usagestats.AbstractUsageEvent;
import com.caldalio.umabase.usagestats.SceneEvent;
import com.caldalio.umabase.usagestats.UsageEvent;
import com.caldalio.umabase.usagestats.UsageStatsEngine;
import com.caldalio.umabase.util.Debug;

public class FlurryUsageStatsEngine implements UsageStatsEngine {

    private Context ctx;
    /**
     * Stays false until init runs, so events sent before init are dropped.
     */
    private boolean enabled = false;

    @Override
    public void init(Context ctx) {
        this.ctx=ctx;

        try {
            enabled = true;
        }
        catch (Exception e){
            Debug.e("FlurryUsageStatsEngine.init", e);
        }
    }

    @Override
    public void processEvent(AbstractUsageEvent usageEvent) {
        if (enabled) {
            try {
                if (usageEvent instanceof UsageEvent)
                    _processUsageEvent((UsageEvent) usageEvent);
                else if (usageEvent instanceof SceneEvent)
                    _processSceneEvent((SceneEvent) usageEvent);
            } catch (Exception e) {
                Debug.e("FlurryUsageStatsEngine.processEvent: ", e);
            }
        }
    }

    private void _processUsageEvent(UsageEvent usageEvent) {
    }

    private void _processSceneEvent(SceneEvent sceneEvent) {
    }


    @Override
    public void close() {

    }
}
