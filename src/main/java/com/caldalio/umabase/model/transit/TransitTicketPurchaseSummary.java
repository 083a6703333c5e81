/*
 * Summary of a single ticket purchase: amount and its description, the purchase id, the payment
 * profile used and its display texts, and the date and hour from which the ticket is valid. Money
 * and dates are held as strings, so nothing here parses, formats or computes; values come back
 * exactly as they were set. ValidateTicketQRResult carries this summary together with a wallet
 * payment validation result.
 */
package com.caldalio.umabase.model.transit;

public class TransitTicketPurchaseSummary {

    /**
     * Held as text, not a number, so it is shown as received and needs parsing before any sum or
     * comparison.
     */
    private String amount;

    private String amountDescription;

    private long id;

    /**
     * Id of the payment profile chosen for the purchase; 0 when never set.
     */
    private long idUserPaymentProfile;

    private String paymentDescription;

    private String paymentName;

    /**
     * Validity start is split into a date string and an hour string; a caller that needs one point
     * in time must join the two itself.
     */
    private String validDateFrom;

    private String validHourFrom;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountDescription() {
        return amountDescription;
    }

    public void setAmountDescription(String amountDescription) {
        this.amountDescription = amountDescription;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdUserPaymentProfile() {
        return idUserPaymentProfile;
    }

    public void setIdUserPaymentProfile(long idUserPaymentProfile) {
        this.idUserPaymentProfile = idUserPaymentProfile;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getValidDateFrom() {
        return validDateFrom;
    }

    public void setValidDateFrom(String validDateFrom) {
        this.validDateFrom = validDateFrom;
    }

    public String getValidHourFrom() {
        return validHourFrom;
    }

    public void setValidHourFrom(String validHourFrom) {
        this.validHourFrom = validHourFrom;
    }

    @Override
    public String toString() {
        return "TransitTicketPurchaseSummary{" +
                "amount='" + amount + '\'' +
                ", amountDescription='" + amountDescription + '\'' +
                ", id=" + id +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", paymentDescription='" + paymentDescription + '\'' +
                ", paymentName='" + paymentName + '\'' +
                ", validDateFrom='" + validDateFrom + '\'' +
                ", validHourFrom='" + validHourFrom + '\'' +
                '}';
    }
}
