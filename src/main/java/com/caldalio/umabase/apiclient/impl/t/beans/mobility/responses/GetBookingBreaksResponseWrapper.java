/*
 * Pairs response metadata with the booking-breaks payload and has no toString of its own.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class GetBookingBreaksResponseWrapper {

    public ResponseMetaBean meta;
    public GetBookingBreaksResponse response;

}
