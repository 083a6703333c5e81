/*
 * Pairs its own meta field with a parkings response, declaring meta directly instead of inheriting
 * it, and toString prints both in that order.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class GetParkingsResponseWrapperBean {
    public ResponseMetaBean meta;
    public GetParkingsResponseBean response;

    @Override
    public String toString() {
        return "GetParkingsResponseWrapperBean{"
                + "meta=" + meta
                + ", response=" + response
                + '}';
    }
}
