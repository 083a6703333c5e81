/*
 * Describes one item a user must supply, identified by a type string from the TYPE_ constants. It
 * also carries an optional terms id, a callback URL, the payment profile it concerns, and a flag
 * asking for travel programs to be reloaded once it is met. It implements Serializable, and its
 * fields are set and read through plain accessors.
 */
package com.caldalio.umabase.model.user;

import java.io.Serializable;

public class UserProfileRequirement implements Serializable {

    public static final String TYPE_IDCARD = "identityCard";
    public static final String TYPE_IDCARD_NUMBER = "identityCardNumber";
    public static final String TYPE_DRIVERLICENSE = "drivingLicense";
    public static final String TYPE_BANKCARD = "creditCard";
    public static final String TYPE_ADDRESS = "addressField";
    public static final String TYPE_TERMS = "terms";
    public static final String TYPE_MOBILE_NUMBER = "mobileNumber";
    public static final String TYPE_BIRTHDATE = "birthDate";
    private String type;
    /**
     * Boxed Long, so it stays null until set.
     */
    private Long idTerms;
    private String urlCallback;

    private PaymentProfile paymentProfile;
    /**
     * False unless set; read through isNeedsRefreshTravelProgramsAfterReqCompletion.
     */
    private boolean needsRefreshTravelProgramsAfterReqCompletion;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getIdTerms() {
        return idTerms;
    }

    public void setIdTerms(Long idTerms) {
        this.idTerms = idTerms;
    }

    public String getUrlCallback() {
        return urlCallback;
    }

    public void setUrlCallback(String urlCallback) {
        this.urlCallback = urlCallback;
    }

    @Override
    public String toString() {
        // Shows only type, idTerms and urlCallback; the payment profile and the refresh flag are
        // not printed.
        return "UserProfileRequirement{" +
                "type='" + type + '\'' +
                ", idTerms=" + idTerms +
                ", urlCallback=" + urlCallback +
                '}';
    }

    public boolean isNeedsRefreshTravelProgramsAfterReqCompletion() {
        return needsRefreshTravelProgramsAfterReqCompletion;
    }

    public void setNeedsRefreshTravelProgramsAfterReqCompletion(boolean needsRefreshTravelProgramsAfterReqCompletion) {
        this.needsRefreshTravelProgramsAfterReqCompletion = needsRefreshTravelProgramsAfterReqCompletion;
    }

    public PaymentProfile getPaymentProfile() {
        return paymentProfile;
    }

    public void setPaymentProfile(PaymentProfile paymentProfile) {
        this.paymentProfile = paymentProfile;
    }
}
