/*
 * Groups promos with referral info. toString renders promos through Arrays.toString and
 * referralInfo through its own quoted field format.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

import java.util.Arrays;

public class PromosInfoBean {
    public PromoBean[] promos;
    public PromoReferralInfoBean referralInfo;

    @Override
    public String toString() {
        return "PromosInfoBean{" +
                "promos=" + Arrays.toString(promos) +
                ", referralInfo=" + referralInfo +
                '}';
    }
}
