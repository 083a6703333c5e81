/*
 * A user's payment profile: ids, display text, integer status and method codes, nested payment
 * methods, travel programs, an outstanding debt and an authorization validator URL.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

import java.util.Arrays;

public class PaymentProfileBean {
    public long id;
    public String title;
    public String description;
    public long idCard;
    public int status;
    public int paymentMethod;
    public String iconURL;
    public long idCompany;
    /**
     * This is the only boxed id here, so it alone can be null. idCard and idCompany read 0 when
     * absent.
     */
    public Long idWallet;
    public PaymentMethodDescriptorBean[] paymentMethods;
    public TravelProgramBean[] travelPrograms;
    public PaymentDebtBean outstandingDebt;
    public String authorizationValidatorUrl;

    /**
     * idWallet does not appear in this output, and subclasses such as PaymentProfileDetailsBean
     * inherit this method unchanged.
     */
    @Override
    public String toString() {
        return "PaymentProfileBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", idCard=" + idCard +
                ", status=" + status +
                ", paymentMethod=" + paymentMethod +
                ", iconURL='" + iconURL + '\'' +
                ", idCompany=" + idCompany +
                ", paymentMethods=" + Arrays.toString(paymentMethods) +
                ", travelPrograms=" + Arrays.toString(travelPrograms) +
                ", outstandingDebt=" + outstandingDebt +
                ", authorizationValidatorUrl='" + authorizationValidatorUrl + '\'' +
                '}';
    }
}
