/*
 * Envelope for the route list: meta inherited from SimpleResponseBean plus the payload in
 * response, both printed by toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class GetRoutesResponseWrapperBean extends SimpleResponseBean {

    public GetRoutesResponseBean response;

    @Override
    public String toString() {
        return "GetRoutesResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
