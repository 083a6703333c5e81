/*
 * Carries a cancellation message together with the reasons to choose from; toString prints each
 * reason through its own toString, or "null" when the array is unset.
 */
package com.caldalio.umabase.model.booking;

import java.util.Arrays;

public class BookingCancelInfo {
	private String message;
	private BookingCancellationReason[] reasons;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public BookingCancellationReason[] getReasons() {
		return reasons;
	}

	public void setReasons(BookingCancellationReason[] reasons) {
		this.reasons = reasons;
	}

	@Override
	public String toString() {
		return "BookingCancelInfo{" +
				"message='" + message + '\'' +
				", reasons=" + Arrays.toString(reasons) +
				'}';
	}
}
