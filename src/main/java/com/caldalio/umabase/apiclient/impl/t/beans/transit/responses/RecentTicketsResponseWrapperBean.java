/*
 * Pairs response metadata with a RecentTicketsResponseBean; toString nests the payload, so each
 * recent ticket appears in the one output line.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class RecentTicketsResponseWrapperBean {

    public ResponseMetaBean meta;
    public RecentTicketsResponseBean response;


    @Override
    public String toString() {
        return "RecentTicketsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
