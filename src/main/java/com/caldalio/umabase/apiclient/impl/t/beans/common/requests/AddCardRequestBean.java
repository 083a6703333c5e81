/*
 * Groups card details as public fields; the Integer fields stay null unless set, unlike primitive
 * fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class AddCardRequestBean
{
    public String alias;
    public String name;
    public String cardToken;
    public String cardNumber;
    public Integer month;
    public Integer year;
    public String cvc;
    public Integer businessCardType;
    public String cardId;
}
