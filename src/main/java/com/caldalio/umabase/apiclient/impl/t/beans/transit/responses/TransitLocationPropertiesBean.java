/*
 * Carries a location's name, description, float duration and distance, and an int stop id.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitLocationPropertiesBean {

    public String name;
    public String description;
    /**
     * A float keeps about seven significant digits, so, for example, 123456.78 is stored as
     * 123456.78125.
     */
    public float duration;
    public float distance;
    public int idStop;

    @Override
    public String toString() {
        return "TransitLocationPropertiesBean{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", duration=" + duration +
                ", distance=" + distance +
                ", idStop=" + idStop +
                '}';
    }
}
