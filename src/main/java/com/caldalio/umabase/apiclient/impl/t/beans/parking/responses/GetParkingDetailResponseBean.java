/*
 * Wraps the detail of a single parking, and toString delegates to the parking bean's own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingBean;

public class GetParkingDetailResponseBean {
    public ParkingBean parking;

    @Override
    public String toString() {
        return "GetParkingDetailResponseBean{"
                + "parking=" + parking
                + '}';
    }
}
