/*
 * Describes one companion on a shared route: the user id, first and last name, and the events
 * recorded for that companion. All fields start empty, and the events array is stored and returned
 * as given, so it may be null.
 */
package com.caldalio.umabase.model.routes;

/**
 * A user who shared a route with the driver, with the events of that sharing.
 */
public class SharedRouteCompanionUser {

    private long idUser;
    private String firstName;
    private String lastName;
    /**
     * A plain array of events; nothing here sorts it by date or filters it by type.
     */
    private SharedRouteEvent[] routeTrackingCompanionEvents;

    public long getIdUser() {
        return idUser;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public SharedRouteEvent[] getRouteTrackingCompanionEvents() {
        return routeTrackingCompanionEvents;
    }

    public void setRouteTrackingCompanionEvents(SharedRouteEvent[] routeTrackingCompanionEvents) {
        this.routeTrackingCompanionEvents = routeTrackingCompanionEvents;
    }
}
