/*
 * Envelope that pairs response metadata with a single rating bean. It declares no toString, so it
 * prints in Object's default form.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingRatingBean;

public class BookingRatingResponseWrapperBean {

	public ResponseMetaBean meta;
	public BookingRatingBean response;
	
}
