/*
 * Request body that sends one booking together with an array of messages for it, as plain public
 * fields with no logic.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingMessageBean;

public class BookingRequestBean {

	public BookingBean booking;
	
	public BookingMessageBean messages[];

}
