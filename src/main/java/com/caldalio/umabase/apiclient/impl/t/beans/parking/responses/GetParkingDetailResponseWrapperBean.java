/*
 * Adds a parking detail response to the fields inherited from SimpleResponseBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class GetParkingDetailResponseWrapperBean extends SimpleResponseBean {
    public GetParkingDetailResponseBean response;

    /**
     * Prints the inherited meta and then the response, each through its own toString or as "null".
     */
    @Override
    public String toString() {
        return "GetParkingsResponseWrapperBean{"
                + "meta=" + meta
                + ", response=" + response
                + '}';
    }
}
