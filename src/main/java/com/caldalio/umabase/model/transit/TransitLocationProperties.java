/*
 * Holds the details shown for one transit location: its name, a free-text description, a duration
 * in minutes, a distance in kilometres and a stop id. Each value is set and read through plain
 * accessors, and no check or conversion is applied.
 */
package com.caldalio.umabase.model.transit;

public class TransitLocationProperties {

    private	String		name;			//Name of the place
    private	String		description;
    private	float		durationMins;
    private	float		distanceKms;
    /**
     * An int field defaults to 0, so a location whose stop id was never set reports 0.
     */
    private	int			idStop;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIdStop() {
        return idStop;
    }

    public float getDurationMins() {
        return durationMins;
    }

    public void setDurationMins(float durationMins) {
        this.durationMins = durationMins;
    }

    public float getDistanceKms() {
        return distanceKms;
    }

    public void setDistanceKms(float distanceKms) {
        this.distanceKms = distanceKms;
    }

    public void setIdStop(int idStop) {
        this.idStop = idStop;
    }

    @Override
    public String toString() {
        // Prints every field, so a null name or description appears as the text null between the
        // quotes.
        return "TransitLocationProperties{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", durationMins=" + durationMins +
                ", distanceKms=" + distanceKms +
                ", idStop=" + idStop +
                '}';
    }
}
