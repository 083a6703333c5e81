/*
 * Holds one PaymentProfileDetailsBean in a field named availableBalance.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentProfileDetailsBean;

public class PaymentProfileDetailsResponseBean {

	public PaymentProfileDetailsBean availableBalance;
	
}
