/*
 * Envelope that pairs response metadata with a single-booking payload. toString prints both parts
 * through their own toString methods.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class BookingResponseWrapperBean {

	public ResponseMetaBean meta;
	
	public BookingResponseBean response;

	@Override
	public String toString() {
		return "BookingResponseWrapperBean [meta=" + meta + ", response=" + response + "]";
	}
	
}
