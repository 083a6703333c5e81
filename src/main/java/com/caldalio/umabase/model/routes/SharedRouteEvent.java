package com.caldalio.umabase.model.routes;

/**
 * An event of a shared route (join, sharing, finish) and when it happened.
 */
public class SharedRouteEvent {

    private String type;
    private long dateCreated;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }
}
