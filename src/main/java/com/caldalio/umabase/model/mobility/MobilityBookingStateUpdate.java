package com.caldalio.umabase.model.mobility;

/**
 * The state of a mobility booking after an action (start, pause, finish...): the booking
 * and the title, subtitle and image sent for the new state.
 */
public class MobilityBookingStateUpdate {

    private MobilityBooking booking;
    private String title;
    private String subtitle;
    private String imageURL;

    public MobilityBooking getBooking() {
        return booking;
    }

    public void setBooking(MobilityBooking booking) {
        this.booking = booking;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
