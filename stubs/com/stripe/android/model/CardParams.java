// Stand-in for com.stripe.android.model.CardParams of Stripe Android (not served): the card details
// to be turned into a token, with the metadata sent along.
package com.stripe.android.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CardParams {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private final String name;
    private Map<String, String> metadata = Collections.emptyMap();

    public CardParams(String number, int expMonth, int expYear, String cvc, String name) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata == null ? Collections.<String, String>emptyMap() : new HashMap<>(metadata);
    }

    public String getNumber() {
        return number;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }
}
