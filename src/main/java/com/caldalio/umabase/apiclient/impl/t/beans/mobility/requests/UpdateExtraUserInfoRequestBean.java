/*
 * Carries extra user details for an update: address parts, a mobile number with its prefix, an
 * identity card and its type, and a birth date, all as strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests;

public class UpdateExtraUserInfoRequestBean {

    public String addressCity;
    public String addressStreet;
    public String addressHouseNumber;
    public String addressZipCode;
    public String mobileNumber;
    public String prefixMobileNumber;
    public String identityCard;
    public String identityCardType;
    public String birthDate;
}
