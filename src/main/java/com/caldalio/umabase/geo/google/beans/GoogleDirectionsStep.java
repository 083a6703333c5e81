/*
 * Holds one directions step: its distance, its duration and the html_instructions string, all
 * printed by toString.
 */
package com.caldalio.umabase.geo.google.beans;

public class GoogleDirectionsStep {
    public GoogleRouteDistance distance;
    public GoogleRouteDuration duration;
    public String html_instructions;

    @Override
    public String toString() {
        return "GoogleDirectionsStep{" +
                "distance=" + distance +
                ", duration=" + duration +
                ", html_instructions='" + html_instructions + '\'' +
                '}';
    }
}
