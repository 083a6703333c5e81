/*
 * Response payload that carries three arrays of the same booking type: services, bookings and
 * pendingRatings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingBean;

import java.util.Arrays;

public class BookingListResponseBean {

	public BookingBean services[];
	public BookingBean bookings[];
	public BookingBean pendingRatings[];

	@Override
	public String toString() {
		// Arrays.toString prints a null array as null, so a missing list does not make this method
		// throw.
		return "BookingListResponseBean [services=" + Arrays.toString(services) + " bookings="
				+ Arrays.toString(bookings) + " pendingRatings=" + Arrays.toString(pendingRatings) + "]";
	}
	
}
