/*
 * A user sharing a route, with name fields and their list of SharedRouteEventBean entries;
 * toString expands that array element by element.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.shared;

import java.util.Arrays;

public class SharedRouteCompanionUserBean {

    public long idUser;
    public String firstName;
    public String lastName;
    public SharedRouteEventBean[] routeTrackingCompanionEvents;

    @Override
    public String toString() {
        return "SharedRouteCompanionUserBean{" +
                "idUser=" + idUser +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", routeTrackingCompanionEvents=" + Arrays.toString(routeTrackingCompanionEvents) +
                '}';
    }
}
