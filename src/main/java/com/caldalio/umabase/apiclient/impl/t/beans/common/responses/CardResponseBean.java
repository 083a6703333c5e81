/*
 * Describes one payment card: ids, type, hint, brand, alias, owner id, customer id, name, a
 * validation URL and an array of incomplete payment profiles.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentProfileBean;

import java.util.Arrays;

public class CardResponseBean {

    public long id;
    public String type;
    public String cardId;
    public String hint;
    public String brand;
    public String alias;
    public long idUser;
    public PaymentProfileBean[] incompleteProfiles;
    public String customerId;
    public String name;
    public String validationURL;


    /**
     * toString leaves out idUser, customerId, name and validationURL, so those values never appear
     * in its output.
     */
    @Override
    public String toString() {
        return "CardResponseBean{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", cardId='" + cardId + '\'' +
                ", hint='" + hint + '\'' +
                ", brand='" + brand + '\'' +
                ", alias='" + alias + '\'' +
                ", incompleteProfiles='" + Arrays.toString(incompleteProfiles) +
                '}';
    }
}
