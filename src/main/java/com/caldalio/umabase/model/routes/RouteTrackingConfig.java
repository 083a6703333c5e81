/*
 * Holds route-tracking options that are read and written through Jackson bean accessors: a
 * platform name, flags for manual routes, route sharing and the built-in tracker, and carousel
 * pages. The platform string is interpreted by the is-Platform checks and by matchPlatform. The
 * checks are marked @JsonIgnore so they do not appear as extra serialized properties. With no
 * platform set, isPlatformGoogleDirections and isPlatformBuiltin both return false.
 */
package com.caldalio.umabase.model.routes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.caldalio.umabase.model.util.CarouselPage;
import com.caldalio.umabase.util.ComparationUtils;

import java.util.Arrays;

public class RouteTrackingConfig {

    private static final String PLATFORM_DS = "telravio";

    private static final String PLATFORM_G_DIRECTIONS = "googleDirections";

    private static final String PLATFORM_BUILTIN = "builtin";

    private boolean manualRouteDisabled;

    private String platform;

    private boolean shareRouteAllowed;

    private boolean enableBuiltInTracker;

    private CarouselPage[] carousel;

    public boolean isManualRouteDisabled() {
        return manualRouteDisabled;
    }

    public void setManualRouteDisabled(boolean manualRouteDisabled) {
        this.manualRouteDisabled = manualRouteDisabled;
    }

    public boolean isShareRouteAllowed() {
        return shareRouteAllowed;
    }

    public void setShareRouteAllowed(boolean shareRouteAllowed) {
        this.shareRouteAllowed = shareRouteAllowed;
    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this config.
     */
    public CarouselPage[] getCarousel() {
        return carousel;
    }

    public void setCarousel(CarouselPage[] carousel) {
        this.carousel = carousel;
    }

    @JsonIgnore
    public boolean isPlatformDS() {
        // An unset platform counts as telravio. This check ignores case, but the other two
        // platform checks do not.
        return platform == null || PLATFORM_DS.equalsIgnoreCase(platform);
    }

    /**
     * Exact, case-sensitive comparison; a null platform gives false.
     */
    @JsonIgnore
    public boolean isPlatformGoogleDirections() {
        return PLATFORM_G_DIRECTIONS.equals(platform);
    }

    @JsonIgnore
    public boolean isPlatformBuiltin() {
        return PLATFORM_BUILTIN.equals(platform);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Arrays.toString prints each carousel page, or "null" when no array is set.
     */
    @Override
    public String toString() {
        return "RouteTrackingConfig{" +
                "manualRouteDisabled=" + manualRouteDisabled +
                ", shareRouteAllowed=" + shareRouteAllowed +
                ", enableBuiltInTracker=" + enableBuiltInTracker +
                ", platform='" + getPlatform() + '\'' +
                ", carousel=" + Arrays.toString(carousel) +
                '}';
    }

    /**
     * Matches exactly, or treats an unset platform as telravio. It is case-sensitive, unlike
     * isPlatformDS: a stored "TelraVio" passes isPlatformDS() but not
     * matchPlatform("telravio").
     */
    public boolean matchPlatform(String platform) {
        return (ComparationUtils.equalStrings(getPlatform(), platform))
                ||
                (PLATFORM_DS.equals(platform) && getPlatform() == null);
    }

    public void setEnableBuiltInTracker(boolean enableBuiltInTracker) {
        this.enableBuiltInTracker = enableBuiltInTracker;
    }

    /**
     * The getter is get-prefixed rather than is-prefixed; Jackson still maps it to the
     * enableBuiltInTracker property.
     */
    public boolean getEnableBuiltInTracker() {
        return enableBuiltInTracker;
    }
}
