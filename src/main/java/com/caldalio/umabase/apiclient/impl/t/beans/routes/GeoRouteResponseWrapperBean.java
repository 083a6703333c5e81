package com.caldalio.umabase.apiclient.impl.t.beans.routes;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

/**
 * Wraps a GeoRouteResponseBean together with a ResponseMetaBean.
 */
public class GeoRouteResponseWrapperBean {

    public ResponseMetaBean meta;
    public GeoRouteResponseBean response;

    @Override
    public String toString() {
        // Embeds both parts through their own toString; GeoRouteResponseBean defines none, so it
        // prints in Object's default form.
        return "GeoRouteResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
