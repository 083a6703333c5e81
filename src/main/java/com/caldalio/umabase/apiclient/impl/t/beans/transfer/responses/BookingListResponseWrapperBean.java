/*
 * Envelope that pairs response metadata with a booking-list payload. String concatenation prints a
 * null part as the text null instead of failing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class BookingListResponseWrapperBean {

	public ResponseMetaBean meta;
	
	public BookingListResponseBean response;

	@Override
	public String toString() {
		return "BookingListResponseWrapperBean [meta=" + meta + ", response=" + response+ "]";
	}
	
}
