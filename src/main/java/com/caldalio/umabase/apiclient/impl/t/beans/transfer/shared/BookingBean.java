/*
 * A booking with a few extra fields on top of the base set. toString prints the base fields plus
 * fleet only, leaving out cancellationReasonCode and taxiFeaturesUserConfig.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

public class BookingBean extends BaseBookingBean {

    public String cancellationReasonCode;

	public Long fleet;

	public String taxiFeaturesUserConfig;

	@Override
	public String toString() {
	    return "BookingBean{" +
            super.toString() +
            ", fleet=" + fleet +
            '}';
	}

}
