/*
 * Envelope for the tracking settings that declares meta itself instead of extending
 * SimpleResponseBean, so code expecting that base type cannot take it.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class RouteTrackingConfigResponseWrapperBean {

    public ResponseMetaBean meta;
    public RouteTrackingConfigResponseBean response;

    @Override
    public String toString() {
        return "RouteTrackingConfigResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
