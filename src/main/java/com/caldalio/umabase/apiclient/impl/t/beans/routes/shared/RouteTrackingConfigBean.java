/*
 * Tracking settings: flags for manual routes, route sharing and tracker use, a platform string,
 * and carousel pages.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.CarouselPageBean;

import java.util.Arrays;

public class RouteTrackingConfigBean {
    public boolean manualRouteDisabled;
    public boolean shareRouteAllowed;
    public boolean useTracker;
    public String platform;
    /**
     * Declared C-style; toString prints it through Arrays.toString, showing "null" if absent.
     */
    public CarouselPageBean carousel[];

    @Override
    public String toString() {
        return "RouteTrackingConfigBean{" +
                "manualRouteDisabled=" + manualRouteDisabled +
                ", shareRouteAllowed=" + shareRouteAllowed +
                ", useTracker=" + useTracker +
                ", platform='" + platform + '\'' +
                ", carousel=" + Arrays.toString(carousel) +
                '}';
    }
}
