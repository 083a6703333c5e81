/*
 * Pairs a ResponseMetaBean with an AddCardResponseBean payload and has no methods.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class AddCardResponseWrapperBean {

	public ResponseMetaBean meta;
	public AddCardResponseBean response;
	
}
