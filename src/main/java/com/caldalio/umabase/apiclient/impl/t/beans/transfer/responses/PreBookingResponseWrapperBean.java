/*
 * Envelope that pairs response metadata with the pre-booking payload. toString prints both through
 * their own toString and shows null for a missing part.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class PreBookingResponseWrapperBean {

	public ResponseMetaBean meta;
	public PreBookingResponseBean response;

	@Override
	public String toString() {
		return "PreBookingResponseWrapperBean [meta=" + meta + ", response=" + response + "]";
	}
	
	

}
