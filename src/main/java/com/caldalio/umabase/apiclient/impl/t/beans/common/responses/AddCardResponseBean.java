/*
 * Carries a single CardResponseBean in its public card field.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class AddCardResponseBean {

	public CardResponseBean card;
	
}
