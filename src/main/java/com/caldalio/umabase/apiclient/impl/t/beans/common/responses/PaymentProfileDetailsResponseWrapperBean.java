/*
 * Pairs a ResponseMetaBean with a PaymentProfileDetailsResponseBean payload and has no methods.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class PaymentProfileDetailsResponseWrapperBean {

	public ResponseMetaBean meta;
	public PaymentProfileDetailsResponseBean response;
	
}
