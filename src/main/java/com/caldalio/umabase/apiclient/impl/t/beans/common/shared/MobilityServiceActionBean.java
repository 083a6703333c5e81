/*
 * One action offered for a mobility service: display text and type, link targets, contact and
 * descriptive strings, profile requirements, a payment amount to validate, booking-break and
 * availability flags, and an optional confirmation popup.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

import java.util.Arrays;

public class MobilityServiceActionBean {
    public String text;
    public String type;
    public String iconUrl;
    public String deepLink;
    public String uuid;
    public String templateUrl;
    public String phoneNumber;
    public String extraInfo;
    public String description;
    public UserProfileRequirementBean[] userProfileRequirements;
    /**
     * Primitive double, so an absent amount reads as 0.0.
     */
    public double validatePaymentAmount;
    /**
     * This boolean and available are primitives, so both default to false when not set.
     */
    public boolean askBookingBreaks;
    public MobilityActionConfirmationBean confirmationPopup;
    public boolean available;

    /**
     * The requirements array and the popup are rendered through their own toString methods.
     */
    @Override
    public String toString() {
        return "MobilityServiceActionBean{" +
                "text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", uuid='" + uuid + '\'' +
                ", templateUrl='" + templateUrl + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", description='" + description + '\'' +
                ", userProfileRequirements=" + Arrays.toString(userProfileRequirements) +
                ", validatePaymentAmount=" + validatePaymentAmount +
                ", askBookingBreaks=" + askBookingBreaks +
                ", confirmationPopup=" + confirmationPopup +
                ", available=" + available +
                '}';
    }
}
