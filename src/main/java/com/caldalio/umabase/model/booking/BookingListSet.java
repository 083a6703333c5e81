/*
 * Groups two lists of bookings, the requested ones and those pending a rating. The constructor and
 * setters store the given lists by reference without copying. Changes made to a list through one
 * holder are therefore visible through any other holder of it.
 */
package com.caldalio.umabase.model.booking;

import java.util.ArrayList;

public class BookingListSet {
	private ArrayList<Booking> requestedBookings;
	private ArrayList<Booking> pendingRatingBookings;

	public BookingListSet(ArrayList<Booking> requestedBookings, ArrayList<Booking> pendingRatingBookings) {
		this.requestedBookings = requestedBookings;
		this.pendingRatingBookings = pendingRatingBookings;
	}

	public ArrayList<Booking> getRequestedBookings() {
		return requestedBookings;
	}

	public void setRequestedBookings(ArrayList<Booking> requestedBookings) {
		this.requestedBookings = requestedBookings;
	}

	public ArrayList<Booking> getPendingRatingBookings() {
		return pendingRatingBookings;
	}

	public void setPendingRatingBookings(ArrayList<Booking> pendingRatingBookings) {
		this.pendingRatingBookings = pendingRatingBookings;
	}
}
