// Stand-in for com.stripe.android.model.Token of Stripe Android (not served): a card token issued
// by the billing service.
package com.stripe.android.model;

public final class Token {
    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
