/*
 * Plain holder that pairs a DriverRoute with its MobilityServiceAction array. The constructor and
 * setters store references as given, with no copying or null checks, so callers share the same
 * array and route objects.
 */
package com.caldalio.umabase.model.routes;

import com.caldalio.umabase.model.shared.MobilityServiceAction;

public class DriverRouteDetails {

    private MobilityServiceAction[] actions;
    private DriverRoute route;

    public DriverRouteDetails(MobilityServiceAction[] actions, DriverRoute route) {
        this.actions = actions;
        this.route = route;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    public DriverRoute getRoute() {
        return route;
    }

    public void setRoute(DriverRoute route) {
        this.route = route;
    }
}
