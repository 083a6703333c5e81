/*
 * Payload with a message and an array of cancellation reasons. toString quotes the message and
 * prints the array through Arrays.toString, so null values stay printable.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class PreCancelBookingResponseBean {

    public String message;
    public BookingCancellationReasonBean[] cancelList;

    @Override
    public String toString() {
        return "PreCancelBookingResponseBean{" +
            "message='" + message + '\'' +
            ", cancelList=" + Arrays.toString(cancelList) +
            '}';
    }

}
