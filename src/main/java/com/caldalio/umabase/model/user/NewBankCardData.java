/*
 * Carries a card to add, either as raw details (number, holder, expiry month and year, CVC) or as
 * a Stripe token id plus a card id. The constructor chosen fills one group and leaves the other
 * null or zero. isStripeType tells the two apart by the token id.
 */
package com.caldalio.umabase.model.user;

public class NewBankCardData {

    private final String card;
    private final String holderName;
    private final int month;
    private final int year;
    private final String cvc;
    private final String stripeTokenId;
    private final String stripeCardId;
    private boolean bussinesTypeCard;
    /**
     * Volatile, so a value written by setAlias on one thread is seen by later getAlias reads on
     * another thread.
     */
    private volatile String alias;


    public NewBankCardData(String card, String holderName, int month, int year, String cvc) {
        this.card = card;
        this.holderName = holderName;
        this.month = month;
        this.year = year;
        this.cvc = cvc;
        stripeTokenId = null;
        stripeCardId = null;
    }

    public NewBankCardData(String stripeTokenId, String stripeCardId) {
        this.card = null;
        this.holderName = null;
        this.month = 0;
        this.year = 0;
        this.cvc = null;
        this.stripeTokenId = stripeTokenId;
        this.stripeCardId = stripeCardId;
    }

    /**
     * Depends only on the token id: calling the second constructor with a null token gives an
     * object reported as non-Stripe.
     */
    public boolean isStripeType() {
        return stripeTokenId != null;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCard() {
        return card;
    }

    public String getHolderName() {
        return holderName;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getCvc() {
        return cvc;
    }

    public String getStripeTokenId() {
        return stripeTokenId;
    }

    public String getStripeCardId() {
        return stripeCardId;
    }

    public String getAlias() {
        return alias;
    }

    public void setBussinesTypeCard(boolean bussinesTypeCard) {
        this.bussinesTypeCard = bussinesTypeCard;
    }

    public boolean isBussinesTypeCard() {
        return this.bussinesTypeCard;
    }

}
