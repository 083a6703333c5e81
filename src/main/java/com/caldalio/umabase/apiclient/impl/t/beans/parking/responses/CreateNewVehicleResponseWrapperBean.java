/*
 * Adds a new-vehicle response to the inherited SimpleResponseBean fields, and toString prints the
 * inherited meta followed by the response.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class CreateNewVehicleResponseWrapperBean extends SimpleResponseBean {
    public CreateNewVehicleResponseBean response;

    @Override
    public String toString() {
        return "CreateNewVehicleResponseWrapperBean{meta=" +
                meta +
                ", response=" +
                response +
                '}';
    }
}
