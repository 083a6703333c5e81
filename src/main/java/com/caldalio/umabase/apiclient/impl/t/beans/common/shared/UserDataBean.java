/*
 * Holds a user's account data as public mutable fields with no validation or logic: contact
 * details, a verification flag, nested arrays of authorizations, cards, favourite addresses,
 * payment profiles and vehicles, address parts, nine numbered authorizationBreak strings, campaign
 * tags and a password. Other code sets and reads the fields directly. The only method builds a
 * readable text form and hands each nested array element to that element's own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CardResponseBean;

import java.util.Arrays;

public class UserDataBean {

    /**
     * Primitive, so an unset id reads as 0 rather than null. The boxed fields such as
     * isMobileNumberVerified, isAcceptedAd and deepLinkTimestamp can be null and must be checked
     * before unboxing.
     */
    public long id;
    public String emailUser;
    public String mobileNumber;
    public String mobileNumberPrefix;
    public String name;

    public String surname;
    public Boolean isMobileNumberVerified;
    public String additionalInfo;
    public String deviceTokenAndroid;
    /**
     * Each array field may be null as well as empty; toString prints null for a null array and []
     * for an empty one.
     */
    public AuthorizationBean[] authorizations;

    public CardResponseBean[] cards;

    public FavAddressBean[] favourites;

    public PaymentProfileBean[] profiles;
    public UserVehicleBean[] userVehicles;

    /**
     * Primitive long, so a missing default travel program reads as 0 and cannot be told apart from
     * a real id of 0.
     */
    public long idDefaultTravelProgram;

    public String authorizationCode;
    public String idPlatformUser;
    public Boolean isAcceptedAd;
    public Long deepLinkTimestamp;
    public String deepLinkHash;

    public String addressStreet;
    public String addressHouseNumber;
    public String addressCity;
    public String addressZipCode;

    /**
     * These are nine separate numbered fields rather than an array, so code that handles them must
     * name each one; toString prints them in order from 1 to 9.
     */
    public String authorizationBreak1;
    public String authorizationBreak2;
    public String authorizationBreak3;
    public String authorizationBreak4;
    public String authorizationBreak5;
    public String authorizationBreak6;
    public String authorizationBreak7;
    public String authorizationBreak8;
    public String authorizationBreak9;

    public String utmSource;
    public String utmMedium;
    public String utmCampaign;

    /**
     * password is the one field that toString leaves out, so it never appears in this bean's text
     * form.
     */
    public String password;

    @Override
    public String toString() {
        return "UserDataBean{" +
                "id=" + id +
                ", emailUser='" + emailUser + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", mobileNumberPrefix='" + mobileNumberPrefix + '\'' +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", isMobileNumberVerified=" + isMobileNumberVerified +
                ", additionalInfo='" + additionalInfo + '\'' +
                ", deviceTokenAndroid='" + deviceTokenAndroid + '\'' +
                ", authorizations=" + Arrays.toString(authorizations) +
                ", cards=" + Arrays.toString(cards) +
                ", favourites=" + Arrays.toString(favourites) +
                ", profiles=" + Arrays.toString(profiles) +
                ", userVehicles=" + Arrays.toString(userVehicles) +
                ", idDefaultTravelProgram=" + idDefaultTravelProgram +
                ", authorizationCode='" + authorizationCode + '\'' +
                ", idPlatformUser='" + idPlatformUser + '\'' +
                ", isAcceptedAd=" + isAcceptedAd +
                ", deepLinkTimestamp=" + deepLinkTimestamp +
                ", deepLinkHash='" + deepLinkHash + '\'' +
                ", addressStreet='" + addressStreet + '\'' +
                ", addressHouseNumber='" + addressHouseNumber + '\'' +
                ", addressCity='" + addressCity + '\'' +
                ", addressZipCode='" + addressZipCode + '\'' +
                ", authorizationBreak1='" + authorizationBreak1 + '\'' +
                ", authorizationBreak2='" + authorizationBreak2 + '\'' +
                ", authorizationBreak3='" + authorizationBreak3 + '\'' +
                ", authorizationBreak4='" + authorizationBreak4 + '\'' +
                ", authorizationBreak5='" + authorizationBreak5 + '\'' +
                ", authorizationBreak6='" + authorizationBreak6 + '\'' +
                ", authorizationBreak7='" + authorizationBreak7 + '\'' +
                ", authorizationBreak8='" + authorizationBreak8 + '\'' +
                ", authorizationBreak9='" + authorizationBreak9 + '\'' +
                ", utmSource='" + utmSource + '\'' +
                ", utmMedium='" + utmMedium + '\'' +
                ", utmCampaign='" + utmCampaign + '\'' +
                '}';
    }
}
