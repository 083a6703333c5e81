/*
 * Result of checking a booking: the error text is fixed at construction, while the
 * profile-incomplete flag starts false and is set afterwards.
 */
package com.caldalio.umabase.model.booking;

public class BookingValidation {
	private final String error;
	private boolean isProfileIncompleteError;

	public BookingValidation(String error) {
        this.error = error;
    }

	public String getError() {
		return error;
	}

	public void setProfileIncompleteError(boolean profileIncompleteError) {
		isProfileIncompleteError = profileIncompleteError;
	}

	public boolean isProfileIncompleteError() {
		return isProfileIncompleteError;
	}
}
