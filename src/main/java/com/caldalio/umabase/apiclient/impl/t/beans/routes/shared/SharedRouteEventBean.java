/*
 * One event on a shared route: route and payment-profile ids, coordinates, type as free text,
 * creation time as a long and the owner's name. The same type serves as a standalone response
 * payload and inside companion user event lists.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.shared;

public class SharedRouteEventBean {

    public long idRouteTracking;
    public long idUserPaymentProfile;
    public double lat;
    public double lon;
    public String type;
    public long dateCreated;
    public String routeOwnerName;

    @Override
    public String toString() {
        return "SharedRouteEventBean{" +
                "idRouteTracking=" + idRouteTracking +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", lat=" + lat +
                ", lon=" + lon +
                ", type='" + type + '\'' +
                ", dateCreated=" + dateCreated +
                ", routeOwnerName='" + routeOwnerName + '\'' +
                '}';
    }
}
