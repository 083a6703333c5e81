/*
 * Single-field wrapper placing the phone-code result under mobileNumberValidation.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class RequestAnonPhoneCodeResultWrapperBean {
    public RequestAnonPhoneCodeResultBean mobileNumberValidation;
}
