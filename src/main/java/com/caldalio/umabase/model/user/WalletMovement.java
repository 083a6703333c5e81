/*
 * Holds one wallet movement as a list row, with display-ready date and amount strings, an icon
 * URL, a title and an optional booking id. The integer family decides which of the four
 * is...Movement predicates returns true. getType reports TYPE_MOVMENT so the grouped list can tell
 * these rows from date rows.
 */
package com.caldalio.umabase.model.user;

public class WalletMovement extends WalletMovementAbstractListItem {

    private String iconURL;
    /**
     * Codes checked below are 1 transfer, 2 parking, 3 mobility and 4 transit ticket; any other
     * value, including the default 0, makes all four predicates false.
     */
    private int family;
    private String formattedDate;
    private String formattedAmount;
    /**
     * Boxed, so it stays null until setBookingId is called.
     */
    private Long bookingId;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public Long getBookingId() {
        return bookingId;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setFamily(int family) {
        this.family = family;
    }

    public int getFamily() {
        return family;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedAmount(String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }

    public String getFormattedAmount() {
        return formattedAmount;
    }

    public boolean isParkingBookingMovement(){
        return family == 2;
    }
    public boolean isTransferBookingMovement(){
        return family == 1;
    }
    public boolean isTransitTicketMovement() { return family == 4 ; }

    public boolean isMobilityBookingMovement() { return family == 3; }
    @Override
    public int getType() {
        return TYPE_MOVMENT;
    }
}
