/*
 * Immutable set of paging values: a page size plus the last id seen for each of four booking
 * kinds, all fixed at construction.
 */
package com.caldalio.umabase.model.booking;

public class HistoricBookingsPage {
    private final int pageSize;
    private final long lastTransferBookingId;
    private final long lastParkingBookingId;
    private final long lastTransitTicketId;
    private final long lastMobilityBookingId;

    /**
     * All four ids are long, so swapped arguments still compile. Pass them in the order transfer,
     * parking, transit ticket, mobility, which differs from the order of the getters.
     */
    public HistoricBookingsPage(int pageSize, long lastTransferBookingId, long lastParkingBookingId,
                                long lastTransitTicketId, long lastMobilityBookingId) {
        this.pageSize = pageSize;
        this.lastTransferBookingId = lastTransferBookingId;
        this.lastParkingBookingId = lastParkingBookingId;
        this.lastTransitTicketId = lastTransitTicketId;
        this.lastMobilityBookingId = lastMobilityBookingId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getLastParkingBookingId() {
        return lastParkingBookingId;
    }

    public long getLastTransferBookingId() {
        return lastTransferBookingId;
    }

    public long getLastTransitTicketId() {
        return lastTransitTicketId;
    }

    public long getLastMobilityBookingId() {
        return lastMobilityBookingId;
    }
}
