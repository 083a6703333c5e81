/*
 * One item of a title ticket purchase: title, display price and description strings plus a
 * MobilityServiceNotificationBean. TransitTitleTicketPurchaseSummaryBean holds an array of these.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceNotificationBean;

public class TransitTitleTicketPurchaseItemBean {

    public String title;
    public String displayPrice;
    public String description;
    public MobilityServiceNotificationBean notification;

    /**
     * The notification prints through its own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "TransitTitleTicketPurchaseItemBean{" +
                "title='" + title + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", description='" + description + '\'' +
                ", notification=" + notification +
                '}';
    }
}
