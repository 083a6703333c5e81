/*
 * Carries the mobile number, its prefix, the SMS send result and the validation code, all as
 * strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class RequestAnonPhoneCodeResultBean {
    public String prefixMobileNumber;
    public String mobileNumber;
    public String smsSentResult;
    public String validationCode;
}
