// Stand-in for com.stripe.android.model.Card of Stripe Android (not served): the card that a token
// stands for.
package com.stripe.android.model;

public final class Card {
    private final String id;

    public Card(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
