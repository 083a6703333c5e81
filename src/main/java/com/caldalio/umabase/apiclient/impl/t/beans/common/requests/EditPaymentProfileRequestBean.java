/*
 * Declares no members of its own, so its content is exactly what PaymentMethodDescriptorBean
 * defines.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentMethodDescriptorBean;

public class EditPaymentProfileRequestBean extends PaymentMethodDescriptorBean
{
}
