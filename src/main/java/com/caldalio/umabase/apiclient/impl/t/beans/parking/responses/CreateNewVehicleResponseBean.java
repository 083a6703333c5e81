/*
 * Wraps the user vehicle for a newly created vehicle; toString prints it through that bean's own
 * toString, or "null" when unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserVehicleBean;

public class CreateNewVehicleResponseBean {
    public UserVehicleBean userVehicle;

    @Override
    public String toString() {
        return "CreateNewVehicleResponseBean{" +
            "userVehicle=" + userVehicle +
            '}';
    }
}
