/*
 * Holds a single routeOwnerName string for a shared-route event, exposed through a bean getter and
 * setter and shown quoted by toString.
 */
package com.caldalio.umabase.model.routes;

public class ShareRouteEventResponse {

    private String routeOwnerName;

    public String getRouteOwnerName() {
        return routeOwnerName;
    }

    public void setRouteOwnerName(String routeOwnerName) {
        this.routeOwnerName = routeOwnerName;
    }

    @Override
    public String toString() {
        return "ShareRouteEventResponse{" +
                "routeOwnerName='" + routeOwnerName + '\'' +
                '}';
    }
}
