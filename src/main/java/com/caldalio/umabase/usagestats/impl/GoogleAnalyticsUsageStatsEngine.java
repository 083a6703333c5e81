/*
 * Usage-stats engine whose methods all have empty bodies, so init, processEvent and close return
 * without effect for any input, including null.
 */
package com.caldalio.umabase.usagestats.impl;

import android.content.Context;

import com.caldalio.umabase.usagestats.AbstractUsageEvent;
import com.caldalio.umabase.usagestats.SceneEvent;
import com.caldalio.umabase.usagestats.UsageEvent;
import com.caldalio.umabase.usagestats.UsageStatsEngine;

public class GoogleAnalyticsUsageStatsEngine implements UsageStatsEngine{

    @Override
    public void init(Context context){

    }

    @Override
    public void processEvent(AbstractUsageEvent usageEvent){

    }

    private void _processUsageEvent(UsageEvent usageEvent){}

    private void _processSceneEvent(SceneEvent usageEvent){}

    @Override
    public void close(){

    }
}
