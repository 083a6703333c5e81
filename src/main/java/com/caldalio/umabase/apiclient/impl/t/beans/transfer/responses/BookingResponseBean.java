/*
 * Response payload that holds one booking under the field name service, printed through that
 * booking's own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingBean;

public class BookingResponseBean {

	public BookingBean service;

	@Override
	public String toString() {
		return "BookingResponseBean [service=" + service + "]";
	}
	
}
