/*
 * Pairs a ResponseMetaBean with an AnonPhoneValidationResultBean payload and has no methods.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class AnonPhoneValidationResponseWrapperBean {

	public ResponseMetaBean meta;
	public AnonPhoneValidationResultBean response;
	
}
