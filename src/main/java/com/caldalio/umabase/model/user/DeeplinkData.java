/*
 * Holds the values carried by an incoming deep link as plain fields. The static parse method
 * removes every '#' from the link, reads each known query parameter into a new instance through
 * its setters, and hands the timestamp text to ParserUtils.parseLong. It reads the three utm_
 * parameters separately, from the launching Intent's data URI. Callers then read the result
 * through getters, the three is...Action checks on the action parameter, and hasUTMInfo. Each
 * parse call builds a fresh instance, so no state is shared between links.
 */
package com.caldalio.umabase.model.user;

import android.content.Intent;
import android.net.Uri;

import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.StringUtils;

/**
 * Plain mutable holder with public setters, so any caller can overwrite what parse stored; only
 * parse assigns the three UTM fields, which have no setters.
 */
public class DeeplinkData {

    /**
     * Query-parameter keys that parse looks up in the cleaned link; a key must equal the parameter
     * name in the link, so changing one changes which parameter lands in its field.
     */
    private static final String PARAM_AUTHORIZATIONCODE = "authorizationCode";

    private static final String PARAM_EMAILADDRESS = "emailAddress";

    private static final String PARAM_FIRSTNAME = "firstName";

    private static final String PARAM_LASTNAME = "lastName";

    private static final String PARAM_MOBILENUMBER = "mobileNumber";

    private static final String PARAM_TIMESTAMP = "timestamp";

    /**
     * Nine separate keys, read one by one into authorizationBreak1 to authorizationBreak9; parse
     * neither joins nor checks them.
     */
    private static final String PARAM_AUTHBREAK_1 = "authorizationBreak1";

    private static final String PARAM_AUTHBREAK_2 = "authorizationBreak2";

    private static final String PARAM_AUTHBREAK_3 = "authorizationBreak3";

    private static final String PARAM_AUTHBREAK_4 = "authorizationBreak4";

    private static final String PARAM_AUTHBREAK_5 = "authorizationBreak5";

    private static final String PARAM_AUTHBREAK_6 = "authorizationBreak6";

    private static final String PARAM_AUTHBREAK_7 = "authorizationBreak7";

    private static final String PARAM_AUTHBREAK_8 = "authorizationBreak8";

    private static final String PARAM_AUTHBREAK_9 = "authorizationBreak9";
    
    private static final String PARAM_HASH = "hash";

    /**
     * Feeds the accountName field, whose name differs from the key.
     */
    private static final String PARAM_PAYMENTACCOUNTNAME = "paymentAccountName";
    
    private static final String PARAM_IMAGEURL = "imageUrl";

    private static final String PARAM_PREFIXMOBILENUMBER = "prefixMobileNumber";

    private static final String PARAM_ACTION = "action";

    private static final String PARAM_WELCOME_TEXT = "welcomeText";

    /**
     * Values that the is...Action methods compare against the action parameter; the comparison is
     * case-sensitive, so "Signup" matches none of them.
     */
    private static final String ACTION_SIGNUP = "signup";

    private static final String ACTION_REFERRALCODE = "referralcode";

    private static final String ACTION_INVITE = "invite";

    /**
     * The link after '#' removal, as parse rebuilt it, not the URI first passed in.
     */
    private Uri uri;
    private String authorizationCode;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String prefixMobileNumber;
    /**
     * Primitive, so a missing timestamp cannot be null; parse stores whatever
     * ParserUtils.parseLong returns with 0 as its fallback.
     */
    private long timestamp;
    private String hash;
    private String accountName;
    private String imageUrl;
    private String action;
    private String welcomeText;
    private String authorizationBreak1;
    private String authorizationBreak2;
    private String authorizationBreak3;
    private String authorizationBreak4;
    private String authorizationBreak5;
    private String authorizationBreak6;
    private String authorizationBreak7;
    private String authorizationBreak8;
    private String authorizationBreak9;

    /**
     * Filled only by parse from the Intent's data URI; they stay null when that data is absent.
     */
    private String utmSource;
    private String utmMedium;
    private String utmCampaign;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPrefixMobileNumber() {
        return prefixMobileNumber;
    }

    public void setPrefixMobileNumber(String prefixMobileNumber) {
        this.prefixMobileNumber = prefixMobileNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }

    public String getAuthorizationBreak1() {
        return authorizationBreak1;
    }

    public void setAuthorizationBreak1(String authorizationBreak1) {
        this.authorizationBreak1 = authorizationBreak1;
    }

    public String getAuthorizationBreak2() {
        return authorizationBreak2;
    }

    public void setAuthorizationBreak2(String authorizationBreak2) {
        this.authorizationBreak2 = authorizationBreak2;
    }

    public String getAuthorizationBreak3() {
        return authorizationBreak3;
    }

    public void setAuthorizationBreak3(String authorizationBreak3) {
        this.authorizationBreak3 = authorizationBreak3;
    }

    public String getAuthorizationBreak4() {
        return authorizationBreak4;
    }

    public void setAuthorizationBreak4(String authorizationBreak4) {
        this.authorizationBreak4 = authorizationBreak4;
    }

    public String getAuthorizationBreak5() {
        return authorizationBreak5;
    }

    public void setAuthorizationBreak5(String authorizationBreak5) {
        this.authorizationBreak5 = authorizationBreak5;
    }

    public String getAuthorizationBreak6() {
        return authorizationBreak6;
    }

    public void setAuthorizationBreak6(String authorizationBreak6) {
        this.authorizationBreak6 = authorizationBreak6;
    }

    public String getAuthorizationBreak7() {
        return authorizationBreak7;
    }

    public void setAuthorizationBreak7(String authorizationBreak7) {
        this.authorizationBreak7 = authorizationBreak7;
    }

    public String getAuthorizationBreak8() {
        return authorizationBreak8;
    }

    public void setAuthorizationBreak8(String authorizationBreak8) {
        this.authorizationBreak8 = authorizationBreak8;
    }

    public String getAuthorizationBreak9() {
        return authorizationBreak9;
    }

    public void setAuthorizationBreak9(String authorizationBreak9) {
        this.authorizationBreak9 = authorizationBreak9;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    /**
     * Both arguments are dereferenced, so neither may be null. Uri.getQueryParameter returns null
     * for a missing parameter, and that null is stored as is; present values are stored decoded.
     */
    public static DeeplinkData parse(final Uri deeplinkUri, final Intent intent) {
        Uri deeplink = Uri.parse(deeplinkUri.toString().replace("#", ""));
        DeeplinkData deeplinkData = new DeeplinkData();
        deeplinkData.setUri(deeplink);
        deeplinkData.setAuthorizationCode(deeplink.getQueryParameter(PARAM_AUTHORIZATIONCODE));
        deeplinkData.setEmailAddress(deeplink.getQueryParameter(PARAM_EMAILADDRESS));
        deeplinkData.setFirstName(deeplink.getQueryParameter(PARAM_FIRSTNAME));
        deeplinkData.setHash(deeplink.getQueryParameter(PARAM_HASH));
        deeplinkData.setImageUrl(deeplink.getQueryParameter(PARAM_IMAGEURL));
        deeplinkData.setLastName(deeplink.getQueryParameter(PARAM_LASTNAME));
        deeplinkData.setMobileNumber(deeplink.getQueryParameter(PARAM_MOBILENUMBER));
        deeplinkData.setPrefixMobileNumber(deeplink.getQueryParameter(PARAM_PREFIXMOBILENUMBER));
        deeplinkData.setAccountName(deeplink.getQueryParameter(PARAM_PAYMENTACCOUNTNAME));
        deeplinkData.setAction(deeplink.getQueryParameter(PARAM_ACTION));
        // The raw text, possibly null, goes to ParserUtils.parseLong with 0 as the default value.
        deeplinkData.setTimestamp(ParserUtils.parseLong(deeplink.getQueryParameter(PARAM_TIMESTAMP), 0));
        deeplinkData.setWelcomeText(deeplink.getQueryParameter(PARAM_WELCOME_TEXT));
        deeplinkData.setAuthorizationBreak1(deeplink.getQueryParameter(PARAM_AUTHBREAK_1));
        deeplinkData.setAuthorizationBreak2(deeplink.getQueryParameter(PARAM_AUTHBREAK_2));
        deeplinkData.setAuthorizationBreak3(deeplink.getQueryParameter(PARAM_AUTHBREAK_3));
        deeplinkData.setAuthorizationBreak4(deeplink.getQueryParameter(PARAM_AUTHBREAK_4));
        deeplinkData.setAuthorizationBreak5(deeplink.getQueryParameter(PARAM_AUTHBREAK_5));
        deeplinkData.setAuthorizationBreak6(deeplink.getQueryParameter(PARAM_AUTHBREAK_6));
        deeplinkData.setAuthorizationBreak7(deeplink.getQueryParameter(PARAM_AUTHBREAK_7));
        deeplinkData.setAuthorizationBreak8(deeplink.getQueryParameter(PARAM_AUTHBREAK_8));
        deeplinkData.setAuthorizationBreak9(deeplink.getQueryParameter(PARAM_AUTHBREAK_9));

        // The UTM values come from the Intent's own data URI, not from deeplinkUri, and that URI
        // is read without the '#' removal.
        Uri installReferrerUri = intent.getData();
        if (installReferrerUri != null) {
            deeplinkData.utmSource = installReferrerUri.getQueryParameter("utm_source");
            deeplinkData.utmMedium = installReferrerUri.getQueryParameter("utm_medium");
            deeplinkData.utmCampaign = installReferrerUri.getQueryParameter("utm_campaign");
        }

        return deeplinkData;
    }

    /**
     * Equals is called on the constant, so a null action gives false rather than throwing.
     */
    public boolean isSignupAction() {
        return ACTION_SIGNUP.equals(action);
    }

    public boolean isReferralCodeAction() {
        return ACTION_REFERRALCODE.equals(action);
    }

    public boolean isInviteAction() {
        return ACTION_INVITE.equals(action);
    }

    /**
     * Prints every field, including the authorization code, the hash and the personal details, so
     * any consumer of this string receives all of them.
     */
    @Override
    public String toString() {
        return "DeeplinkData{" +
                "uri=" + uri +
                ", authorizationCode='" + authorizationCode + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", prefixMobileNumber='" + prefixMobileNumber + '\'' +
                ", timestamp=" + timestamp +
                ", hash='" + hash + '\'' +
                ", accountName='" + accountName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", action='" + action + '\'' +
                ", welcomeText='" + welcomeText + '\'' +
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

    /**
     * True when at least one of the three UTM values passes StringUtils.isNoEmpty; on an instance
     * with no Intent data, all three are null.
     */
    public boolean hasUTMInfo() {
        return StringUtils.isNoEmpty(utmCampaign) || StringUtils.isNoEmpty(utmSource) || StringUtils.isNoEmpty(utmMedium);
    }
}
