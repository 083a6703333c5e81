/*
 * Adds a share-text payload field to SimpleResponseBean and declares no methods of its own.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class ShareBookingTextResponseWrapperBean extends SimpleResponseBean {

	public ShareBookingTextResponseBean response;
	
}
