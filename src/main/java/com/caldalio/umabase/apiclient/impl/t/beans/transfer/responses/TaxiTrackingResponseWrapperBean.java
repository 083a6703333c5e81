/*
 * Envelope that pairs response metadata with a tracking payload and declares no toString or other
 * methods.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class TaxiTrackingResponseWrapperBean {

	public ResponseMetaBean meta;
	public TaxiTrackingResponseBean response;

}
