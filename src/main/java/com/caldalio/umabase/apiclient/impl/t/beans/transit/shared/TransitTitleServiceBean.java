/*
 * Describes one supplier service offered under a transit title: its id, a local date-time string,
 * display price, start time string, and available and already-booked flags.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

public class TransitTitleServiceBean {

    public String idSupplierService;
    public String dateLocalTime;
    public String displayPrice;
    /**
     * available and alreadyBooked are separate flags, and both are false when not set.
     */
    public boolean available;
    public boolean alreadyBooked;
    public String timeServiceStart;

    @Override
    public String toString() {
        return "TransitTitleServiceBean{" +
                "idSupplierService='" + idSupplierService + '\'' +
                ", dateLocalTime='" + dateLocalTime + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", available=" + available +
                ", alreadyBooked=" + alreadyBooked +
                ", timeServiceStart='" + timeServiceStart + '\'' +
                '}';
    }
}
