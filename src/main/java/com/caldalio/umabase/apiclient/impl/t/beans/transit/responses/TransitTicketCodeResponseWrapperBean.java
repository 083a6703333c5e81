/*
 * Pairs a ResponseMetaBean with a TransitTicketCodeResponseBean body; toString joins the two
 * nested toString outputs and prints null for either one left unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class TransitTicketCodeResponseWrapperBean {
    public ResponseMetaBean meta;
    public TransitTicketCodeResponseBean response;

    @Override
    public String toString( ) {
        return "TransitTicketCodeResponseWrapperBean{" + "meta=" + meta + ", response=" + response + '}';
    }
}
