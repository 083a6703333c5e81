/*
 * Pairs response metadata with a TicketDetailsResponseBean; toString nests the payload's own
 * output and prints null for either part when it is absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class TicketDetailsResponseWrapperBean {

    public ResponseMetaBean meta;
    public TicketDetailsResponseBean response;

    @Override
    public String toString() {
        return "TicketDetailsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
