/*
 * Pairs a ResponseMetaBean with a GetTOSResponseBean payload, and toString nests the output of
 * both parts inside braces.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class GetTOSResponseWrapperBean {

    public ResponseMetaBean meta;
    public GetTOSResponseBean response;

    @Override
    public String toString() {
        return "GetTOSResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
