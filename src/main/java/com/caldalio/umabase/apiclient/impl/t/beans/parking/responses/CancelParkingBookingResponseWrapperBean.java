/*
 * Pairs response meta with one parking booking; it declares meta itself instead of extending
 * SimpleResponseBean, as several sibling wrappers do.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingBookingBean;

public class CancelParkingBookingResponseWrapperBean {
    public ResponseMetaBean meta;
    public ParkingBookingBean response;
}
