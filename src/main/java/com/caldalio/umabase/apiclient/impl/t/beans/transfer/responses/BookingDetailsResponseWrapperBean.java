/*
 * Outer response envelope in which meta holds the response metadata and response holds the
 * detailed-booking payload. toString prints both through their own toString methods.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class BookingDetailsResponseWrapperBean {

	public ResponseMetaBean meta;
	
	public BookingDetailsResponseBean response;

	@Override
	public String toString() {
		return "BookingDetailsResponseWrapperBean [meta=" + meta + ", response=" + response + "]";
	}
	
}
