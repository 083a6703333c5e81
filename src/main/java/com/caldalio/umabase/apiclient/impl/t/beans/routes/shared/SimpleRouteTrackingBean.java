/*
 * Brief route entry used in dated route lists. Every field is a boxed type or String, so missing
 * values stay null rather than 0; times and distance are kept as strings, unlike the numeric
 * fields of RouteTrackingBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.shared;

public class SimpleRouteTrackingBean {

    public Long id;
    public Integer status;
    public String statusText;
    public String timeStart;
    public String timeStartTimestamp;
    public String originAddressString;
    public String distance;

    @Override
    public String toString() {
        return "SimpleRouteTrackingBean{" +
                "id=" + id +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", timeStart='" + timeStart + '\'' +
                ", timeStartTimestamp='" + timeStartTimestamp + '\'' +
                ", originAddressString='" + originAddressString + '\'' +
                ", distance='" + distance + '\'' +
                '}';
    }
}
