/*
 * Groups a user's promotions with their referral details, and reports whether either is present
 * and how many promos there are.
 */
package com.caldalio.umabase.model.user;

import java.util.Arrays;

public class PromosInfo {
    private Promo[] promos;
    private PromoReferralInfo referralInfo;


    public Promo[] getPromos() {
        return promos;
    }

    public void setPromos(Promo[] promos) {
        this.promos = promos;
    }

    public PromoReferralInfo getReferralInfo() {
        return referralInfo;
    }

    public void setReferralInfo(PromoReferralInfo referralInfo) {
        this.referralInfo = referralInfo;
    }

    @Override
    public String toString() {
        return "PromosInfo{" +
                "promos=" + Arrays.toString(promos) +
                ", referralInfo=" + referralInfo +
                '}';
    }

    /**
     * True only when there are no promos (null or length 0) and no referral info. For example, an
     * empty array with a referral object set gives false.
     */
    public boolean isEmpty() {
        return (promos==null||promos.length==0)&&referralInfo==null;
    }

    public int getPromosCount() {
        return promos==null?0:promos.length;

    }
}
