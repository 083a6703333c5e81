/*
 * Holds a payment profile id and a flag for whether a card is required, and toString prints both.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class CheckDeeplinkAuthCodeResponseBean {

	public long idUserPaymentProfile;
	
	public boolean requiredCard;

	@Override
	public String toString() {
		return "{idUserPaymentProfile=" + idUserPaymentProfile + ", requiredCard="
				+ requiredCard + "}";
	}

}
