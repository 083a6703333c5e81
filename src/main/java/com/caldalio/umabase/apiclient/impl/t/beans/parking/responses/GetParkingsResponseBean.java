/*
 * Holds an array of parkings; toString expands it element by element with Arrays.toString and
 * gives "null" when the array is unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingBean;

import java.util.Arrays;

public class GetParkingsResponseBean {
    public ParkingBean[] parkings;

    @Override
    public String toString() {
        return "GetParkingsResponseBean{"
                + "parkings=" + Arrays.toString(parkings)
                + '}';
    }
}
