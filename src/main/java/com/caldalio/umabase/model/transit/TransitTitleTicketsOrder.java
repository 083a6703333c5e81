/*
 * An order for title tickets from an origin stop to a destination stop id. ppId, tpId, the origin
 * and the destination are fixed when the order is built. Items, booking breaks and the
 * autopurchase flag are set afterwards, so a new order has null items and breaks until they are
 * set.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.PurchaseItem;

import java.util.Arrays;

public class TransitTitleTicketsOrder {

    /**
     * Fixed for the order's lifetime; only the constructor assigns it.
     */
    private final long ppId;

    private final long tpId;

    private final TransitBusStop origin;

    private final String destinationStopId;

    private PurchaseItem[] items;

    /**
     * false unless set; toString reports it along with the other fields.
     */
    private boolean autopurchaseIfValidated;

    private BookingBreak[] bookingBreaks;

    /**
     * Takes the four final values as given, with no null or range checks, so origin and
     * destinationStopId may be null.
     */
    public TransitTitleTicketsOrder(long ppId, long tpId,
                                    TransitBusStop origin,
                                    String destinationStopId) {
        this.ppId = ppId;
        this.tpId = tpId;
        this.origin = origin;
        this.destinationStopId = destinationStopId;
    }

    public void setItems(PurchaseItem[] items) {
        this.items = items;
    }

    public PurchaseItem[] getItems() {
        return items;
    }

    public long getPpId() {
        return ppId;
    }

    public long getTpId() {
        return tpId;
    }

    public TransitBusStop getOrigin() {
        return origin;
    }

    public String getDestinationStopId() {
        return destinationStopId;
    }

    public BookingBreak[] getBookingBreaks() {
        return bookingBreaks;
    }

    public void setBookingBreaks(BookingBreak[] bookingBreaks) {
        this.bookingBreaks = bookingBreaks;
    }

    @Override
    public String toString() {
        return "TransitTitleTicketsOrder{" +
                "ppId=" + ppId +
                ", tpId=" + tpId +
                ", origin=" + origin +
                ", destinationStopId='" + destinationStopId + '\'' +
                ", autopurchaseIfValidated=" + autopurchaseIfValidated +
                ", items=" + Arrays.toString(items) +
                ", bookingBreaks=" + Arrays.toString(bookingBreaks) +
                '}';
    }

    public void setAutopurchaseIfValidated(boolean autopurchaseIfValidated) {
        this.autopurchaseIfValidated = autopurchaseIfValidated;
    }

    public boolean isAutopurchaseIfValidated() {
        return autopurchaseIfValidated;
    }
}
