/*
 * Request body that wraps a single booking and has no other fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingBean;

public class PreBookingRequestBean {

	public BookingBean booking;
	
}
