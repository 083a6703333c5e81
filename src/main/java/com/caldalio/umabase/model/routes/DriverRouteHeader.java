/*
 * Groups SimpleDriverRoute entries under one header item that carries a preformatted date string;
 * routes are appended in call order to a list created on the first add.
 */
package com.caldalio.umabase.model.routes;

import java.util.LinkedList;

public class DriverRouteHeader extends AbstractDriverRouteItem {

    private LinkedList<SimpleDriverRoute> routes;
    private String formattedDate;

    public void setFormattedDate(String f){
        formattedDate = f;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    /**
     * Synchronized so concurrent first calls cannot each create a list and lose an entry.
     */
    public synchronized void add(SimpleDriverRoute route) {
        if (routes == null) {
            routes = new LinkedList<SimpleDriverRoute>();
        }
        routes.add(route);
    }

    /**
     * Returns the live list, or null when nothing was ever added.
     */
    public LinkedList<SimpleDriverRoute> getRoutes() {
        return routes;
    }

    public int getRouteCount() {
        return (routes == null) ? 0 : routes.size();
    }
}
