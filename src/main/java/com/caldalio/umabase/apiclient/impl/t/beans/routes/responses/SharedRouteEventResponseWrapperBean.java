/*
 * Envelope for one shared route event, declaring meta itself rather than extending
 * SimpleResponseBean; the same event type also appears in companion users' event lists.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.SharedRouteEventBean;

public class SharedRouteEventResponseWrapperBean {

    public ResponseMetaBean meta;
    public SharedRouteEventBean response;

    @Override
    public String toString() {
        return "SharedRouteEventResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
