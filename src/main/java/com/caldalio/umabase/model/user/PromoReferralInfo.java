/*
 * Carries a referral code together with the texts used when a user shares it: a title, a message
 * body, a subject and instructions. It is a plain holder of strings with getters, setters and a
 * toString for logging.
 */
package com.caldalio.umabase.model.user;

public class PromoReferralInfo {
    private String referralCode;
    private String titleForSharingReferralCode;
    private String textForSharingReferralCode;
    private String instructions;
    /**
     * Set and read through its own accessors, which come after toString, and not included in the
     * toString output.
     */
    private String subject;


    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getTitleForSharingReferralCode() {
        return titleForSharingReferralCode;
    }

    public void setTitleForSharingReferralCode(String titleForSharingReferralCode) {
        this.titleForSharingReferralCode = titleForSharingReferralCode;
    }

    public String getTextForSharingReferralCode() {
        return textForSharingReferralCode;
    }

    public void setTextForSharingReferralCode(String textForSharingReferralCode) {
        this.textForSharingReferralCode = textForSharingReferralCode;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @Override
    public String toString() {
        // Wraps each string value in single quotes, so a null field prints as 'null'.
        return "PromoReferralInfo{" +
                "referralCode='" + referralCode + '\'' +
                ", titleForSharingReferralCode='" + titleForSharingReferralCode + '\'' +
                ", textForSharingReferralCode='" + textForSharingReferralCode + '\'' +
                ", instructions='" + instructions + '\'' +
                '}';
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getSubject() {
        return subject;
    }
}
