/*
 * Detailed booking in which fleet is a full FleetDetailsBean, unlike BookingBean where fleet is a
 * Long, and messages are attached. toString prints both after the base fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

import java.util.Arrays;

public class BookingDetailsBean extends BaseBookingBean {

	public BookingMessageBean messages[];
	public FleetDetailsBean fleet;

    @Override
    public String toString() {
        return "BookingDetailsBean{" +
            super.toString() +
            ", fleet=" + fleet +
            ", messages=" + Arrays.toString(messages) +
            '}';
    }
}
