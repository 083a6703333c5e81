/*
 * Pairs response metadata with a PurchaseTitleTicketsResponseBean, whose ticket array toString
 * expands in full, so the output grows with the number of tickets.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class PurchaseTitleTicketsResponseWrapperBean {

    public ResponseMetaBean meta;
    public PurchaseTitleTicketsResponseBean response;


    @Override
    public String toString() {
        return "PurchaseTitleTicketsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
