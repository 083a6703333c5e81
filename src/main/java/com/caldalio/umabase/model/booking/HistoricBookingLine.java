/*
 * One booking row in the history list, typed TYPE_BOOKING so that it can be told apart from period
 * headers. The row carries display-ready text, an icon URL, a booking id and timestamp, and a
 * pending-price flag. The numeric bookingType decides which of the is...Booking checks holds.
 */
package com.caldalio.umabase.model.booking;

public class HistoricBookingLine extends GroupedHistoricBookingsAbstractListItem {
    private String title;
    private String paymentProfileDescription;
    private String formattedPrice;
    private String formattedDate;
    private String iconURL;
    /**
     * Codes read by the checks below: 1 transfer, 2 parking, 3 mobility, 4 transit ticket. The
     * default 0, or any other value, makes all four checks false.
     */
    private int bookingType;
    private long idBooking;
    private long timeStamp;
    private boolean pendingPrice;


    public HistoricBookingLine() {
        super(TYPE_BOOKING);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPaymentProfileDescription() {
        return paymentProfileDescription;
    }

    public void setPaymentProfileDescription(String paymentProfileDescription) {
        this.paymentProfileDescription = paymentProfileDescription;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    public long getIdBooking() {
        return idBooking;
    }

    public void setIdBooking(long idBooking) {
        this.idBooking = idBooking;
    }

    /**
     * At most one of the four kind checks can be true for any value, since each compares
     * bookingType with a different constant.
     */
    public boolean isTransferBooking(){
        return bookingType == 1;
    }

    public boolean isParkingBooking(){
        return bookingType == 2;
    }

    public boolean isTransitTicket(){
        return bookingType == 4;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setPendingPrice(boolean pendingPrice) {
        this.pendingPrice = pendingPrice;
    }

    public boolean isPendingPrice() {
        return pendingPrice;
    }

    public boolean isMobilityBooking(){
        return bookingType==3;
    }
}
