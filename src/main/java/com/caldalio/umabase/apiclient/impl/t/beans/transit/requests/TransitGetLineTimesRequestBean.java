/*
 * Asks for the times of a route; date is a boxed Long, so it can stay null and toString then
 * prints null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

public class TransitGetLineTimesRequestBean {

    public String idRoute;
    public Long date;

    @Override
    public String toString() {
        return "TransitGetLineTimesRequestBean{" +
                "idRoute='" + idRoute + '\'' +
                ", date=" + date +
                '}';
    }
}
