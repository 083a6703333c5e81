/*
 * Pairs a ResponseMetaBean with a PaymentProfileBean that is held in a field named profile, not
 * response.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentProfileBean;

public class EditPaymentProfileResponseWrapperBean {

	public ResponseMetaBean meta;
	public PaymentProfileBean profile;
	
}
