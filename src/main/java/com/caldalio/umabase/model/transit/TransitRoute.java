/*
 * Holds a route's type string and an ordered array of locations. TransitPlanLeg.countStops counts
 * every entry after the first one as a stop. The array is stored and returned by reference, and
 * toString prints each location through Arrays.toString.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class TransitRoute {

    private String type;
    private TransitLocation[] steps;



    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TransitLocation[] getSteps() {
        return steps;
    }

    public void setSteps(TransitLocation[] steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        return "TransitRoute{" +
                "type='" + type + '\'' +
                ", steps=" + Arrays.toString(steps) +
                '}';
    }
}
