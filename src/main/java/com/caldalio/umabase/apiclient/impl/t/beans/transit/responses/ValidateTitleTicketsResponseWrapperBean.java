/*
 * Pairs a ResponseMetaBean with a ValidateTitleTicketsResponseBean. Because that body has no
 * toString of its own, this output shows it only as its class name and hash code.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class ValidateTitleTicketsResponseWrapperBean {
    public ResponseMetaBean meta;
    public ValidateTitleTicketsResponseBean response;

    @Override
    public String toString( ) {
        return "ValidateTitleTicketsResponseWrapperBean{" + "meta=" + meta + ", response=" + response + '}';
    }
}
