package com.caldalio.umabase.ui.scenes;

import com.caldalio.umabase.model.booking.Booking;

/**
 * Actualización de las formas de pago de una solicitud
 */
public interface IBookingPaymentMethodUpdateListenerScene {

	/**
	 * Se actualiza una booking
	 */
	public void onBookingPaymentMethodUpdated(Booking updatedBooking);
}
