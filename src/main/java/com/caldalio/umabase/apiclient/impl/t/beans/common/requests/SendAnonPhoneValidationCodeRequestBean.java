/*
 * Holds a phone prefix and a mobile number as two separate strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class SendAnonPhoneValidationCodeRequestBean
{
    public String prefixNumber;
    public String mobileNumber;
}
