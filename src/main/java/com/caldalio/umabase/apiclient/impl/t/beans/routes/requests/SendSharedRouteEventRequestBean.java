/*
 * Adds no fields to SharedRouteEventBean and only overrides toString, which reads the inherited
 * idRouteTracking, idUserPaymentProfile, lat, lon and type, printing type in quotes.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.SharedRouteEventBean;

public class SendSharedRouteEventRequestBean extends SharedRouteEventBean {

    @Override
    public String toString() {
        return "SendSharedRouteEventRequestBean{" +
                "idRouteTracking=" + idRouteTracking +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", lat=" + lat +
                ", lon=" + lon +
                ", type='" + type + '\'' +
                '}';
    }
}
