/*
 * One line of a purchase summary: title, description, a price already formatted for display and an
 * optional notification from the shared model. Every field is set on its own and stays null until
 * then.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.model.shared.MobilityServiceNotification;

/**
 * A line of a transit purchase summary: texts, price and an optional notification.
 */
public class TransitTitleTicketPurchaseItem {

    private String title;
    private String description;
    /**
     * The price is display text only, so nothing here parses or adds amounts.
     */
    private String displayPrice;
    /**
     * Null when the line has nothing to notify, so readers should test it before use.
     */
    private MobilityServiceNotification notification;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public MobilityServiceNotification getNotification() {
        return notification;
    }

    public void setNotification(MobilityServiceNotification notification) {
        this.notification = notification;
    }
}
