/*
 * Pairs a ResponseMetaBean with a full TransitTicketBean as the response body, so its toString
 * carries that ticket's entire nested output.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class ValidateTicketResponseWrapperBean {
    public ResponseMetaBean meta;
    public TransitTicketBean response;

    @Override
    public String toString( ) {
        return "ValidateTicketResponseWrapperBean{" + "meta=" + meta + ", response=" + response + '}';
    }
}
