/*
 * Holds a payment profile id, an amount to validate and a family number.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class ValidateWalletPaymentRequestBean
{
    public long idUserPaymentProfile;
    public double amountToValidate;
    public int family;
}
