/*
 * Pairs a ResponseMetaBean with a boxed Boolean result, which may be null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class BooleanResponseWrapperBean {

	public ResponseMetaBean meta;
	public Boolean response;
	
}
