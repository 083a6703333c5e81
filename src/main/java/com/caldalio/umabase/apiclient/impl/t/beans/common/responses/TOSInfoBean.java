/*
 * Terms-of-service details: an id, several document links and a needAccept flag.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class TOSInfoBean {
    public long id;
    public String templateURL;
    public String termsLink;
    public String privacyPolicyLink;
    public String supplierTermsLink;
    /**
     * Primitive boolean, so a missing value reads as false.
     */
    public boolean needAccept;

    /**
     * String fields are quoted, so a null prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "TOSInfoBean{" +
                "id=" + id +
                ", templateURL='" + templateURL + '\'' +
                ", termsLink='" + termsLink + '\'' +
                ", privacyPolicyLink='" + privacyPolicyLink + '\'' +
                ", supplierTermsLink='" + supplierTermsLink + '\'' +
                ", needAccept=" + needAccept +
                '}';
    }
}
