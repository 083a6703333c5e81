/*
 * Pairs a ResponseMetaBean with a GetUserDocumentsResponseBean payload, and toString nests the
 * payload's output so that each document is printed.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class GetUserDocumentsResponseWrapperBean {

    public ResponseMetaBean meta;
    public GetUserDocumentsResponseBean response;

    @Override
    public String toString() {
        return "GetUserDocumentsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
