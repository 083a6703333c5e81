/*
 * Pairs response metadata with a TicketPurchaseResponseBean; toString nests the payload and the
 * ticket inside it, printing null at any level that is absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class TicketPurchaseResponseWrapperBean {

    public ResponseMetaBean meta;
    public TicketPurchaseResponseBean response;

    @Override
    public String toString() {
        return "TicketPurchaseResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
