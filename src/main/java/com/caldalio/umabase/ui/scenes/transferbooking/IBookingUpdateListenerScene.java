package com.caldalio.umabase.ui.scenes.transferbooking;

import com.caldalio.umabase.model.booking.Booking;

/**
 * Scene which listens to booking updates
 */
public interface IBookingUpdateListenerScene {

	/**
	 * Callback when the booking has been updated.
	 *
	 * @param booking
	 *            The updated booking
	 * @param reason
	 *            The reason of the update
	 * @param finished
	 *            set to true if the updates have finished
	 */
	void onBookingUpdated(Booking booking, String reason, boolean finished);

	/**
	 * Callback when taxi tracking is available for the booking
	 *
	 * @param booking
	 *            The booking
	 * @param companyPhone
	 *            The phone to the cab company
	 */
	void onTaxiTrackingAvailable(Booking booking, String companyPhone);
}
