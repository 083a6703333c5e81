/*
 * Immutable pair of a reason code and its description, fixed at construction; toString prints it
 * as Reason{code=..., desc=...}.
 */
package com.caldalio.umabase.model.booking;

public class BookingCancellationReason {
	private final String reasonCode;
	private final String reasonDesc;

	public BookingCancellationReason(String reasonCode, String reasonDesc) {
		this.reasonCode = reasonCode;
		this.reasonDesc = reasonDesc;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	@Override
	public String toString() {
		return "Reason{" +
				"code='" + reasonCode + '\'' +
				", desc='" + reasonDesc + '\'' +
				'}';
	}
}
