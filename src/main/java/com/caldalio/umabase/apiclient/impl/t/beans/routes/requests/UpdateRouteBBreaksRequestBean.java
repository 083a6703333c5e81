/*
 * Holds an array of BookingBreakBean and has no toString of its own.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;

public class UpdateRouteBBreaksRequestBean {
    public BookingBreakBean[] bookingBreakMessageList;
}
