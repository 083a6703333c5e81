/*
 * Holds a phone prefix and a mobile number along with the code to validate.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class ValidateAnonPhoneCodeRequestBean
{
    public String prefixNumber;
    public String mobileNumber;
    public String validationCode;
}
