/*
 * Analytics back-end contract: init with a Context, processEvent for each event, close to stop.
 */
package com.caldalio.umabase.usagestats;

import android.content.Context;

public interface UsageStatsEngine {
    void init(Context ctx);
    void processEvent(AbstractUsageEvent usageEvent);
    void close();
}
