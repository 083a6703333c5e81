/*
 * Payload that holds just one text string, with no other fields or logic.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

@SuppressWarnings("WeakerAccess")
public class ShareBookingTextResponseBean {

	public String text;
	
}
