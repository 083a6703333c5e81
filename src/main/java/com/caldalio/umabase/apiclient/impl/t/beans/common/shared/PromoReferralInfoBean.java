/*
 * Referral data: a referral code plus the title, text, instructions and subject strings used for
 * sharing it.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class PromoReferralInfoBean {
    public String referralCode;
    public String titleForSharingReferralCode;
    public String textForSharingReferralCode;
    public String instructions;
    public String subject;

    /**
     * Each string is single-quoted, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "PromoReferralInfoBean{" +
                "referralCode='" + referralCode + '\'' +
                ", titleForSharingReferralCode='" + titleForSharingReferralCode + '\'' +
                ", textForSharingReferralCode='" + textForSharingReferralCode + '\'' +
                ", instructions='" + instructions + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
