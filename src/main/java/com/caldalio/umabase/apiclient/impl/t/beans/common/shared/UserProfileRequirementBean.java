/*
 * Describes one requirement on a user profile through a type string, an optional terms id and a
 * callback URL; toString prints all three but quotes only type.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class UserProfileRequirementBean {

    public String type;
    public Long idTerms;
    public String urlCallback;

    @Override
    public String toString() {
        return "UserProfileRequirementBean{" +
                "type='" + type + '\'' +
                ", idTerms=" + idTerms +
                ", urlCallback=" + urlCallback +
                '}';
    }
}
