/*
 * Describes one terms-of-service version by its id. It holds links to a header, the general terms,
 * the supplier terms and the privacy text, plus whether the user still has to accept it. Fields
 * are plain values set and read through accessors.
 */
package com.caldalio.umabase.model.user;

public class TOSInfo {
    private long id;
    private String headerURL;
    private String termsURL;
    private String supplierTermsURL;
    private String privacyURL;
    /**
     * False for a new instance until setNeedAccept is called.
     */
    private boolean needAccept;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHeaderURL() {
        return headerURL;
    }

    public void setHeaderURL(String headerURL) {
        this.headerURL = headerURL;
    }

    public String getTermsURL() {
        return termsURL;
    }

    public void setTermsURL(String termsURL) {
        this.termsURL = termsURL;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public void setPrivacyURL(String privacyURL) {
        this.privacyURL = privacyURL;
    }


    public String getSupplierTermsURL() {
        return supplierTermsURL;
    }

    public void setSupplierTermsURL(String supplierTermsURL) {
        this.supplierTermsURL = supplierTermsURL;
    }

    public boolean isNeedAccept() {
        return needAccept;
    }

    public void setNeedAccept(boolean needAccept) {
        this.needAccept = needAccept;
    }

    @Override
    public String toString() {
        // Lists fields in declaration order rather than accessor order, with URLs in quotes.
        return "TOSInfo{" +
                "id=" + id +
                ", headerURL='" + headerURL + '\'' +
                ", termsURL='" + termsURL + '\'' +
                ", supplierTermsURL='" + supplierTermsURL + '\'' +
                ", privacyURL='" + privacyURL + '\'' +
                ", needAccept=" + needAccept +
                '}';
    }
}
