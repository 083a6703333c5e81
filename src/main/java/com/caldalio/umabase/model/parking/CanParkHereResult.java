/*
 * Holds whether on-street parking is available, together with an optional array of
 * MobilityServiceAction. The getter returns the stored array itself, and toString renders it
 * through Arrays.toString.
 */
package com.caldalio.umabase.model.parking;

import com.caldalio.umabase.model.shared.MobilityServiceAction;

import java.util.Arrays;

public class CanParkHereResult {
    /**
     * Stays false until setOnStreetAvailable is called.
     */
    private boolean onStreetAvailable;
    private MobilityServiceAction [] actions;

    public boolean isOnStreetAvailable() {
        return onStreetAvailable;
    }

    public void setOnStreetAvailable(boolean onStreetAvailable) {
        this.onStreetAvailable = onStreetAvailable;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    @Override
    public String toString() {
        return "CanParkHereResult{" +
                "onStreetAvailable=" + onStreetAvailable +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }
}
