/*
 * Carries two long ids, a service and a payment profile, each defaulting to 0.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

public class ShareBookingEventBean {
    public long idService;
    public long idUserPaymentProfile;
}
