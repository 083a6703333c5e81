/*
 * Flat record of a ticket pass: ids, creation and expiry timestamps, the count of validations
 * left, a locator, display text and a validation token, with no code payload or display fields.
 * Each field is read and written through plain accessors, except validationToken, which is also a
 * public field. toString lists every field except validationToken.
 */
package com.caldalio.umabase.model.transit;

public class TransitTicketPassBT {

    private long id;

    private long idTicketToInvoice;

    /**
     * This class applies no unit or time zone to its three long timestamps; each is stored and
     * returned untouched.
     */
    private long dateCreated;

    /**
     * Kept apart from expirationDateTicketPass; nothing here compares or orders the two expiry
     * values.
     */
    private long expirationDateFirstValidation;

    private long expirationDateTicketPass;

    /**
     * Stored as given; nothing here checks it for negative values or lowers it on use.
     */
    private int availableValidations;

    private String locator;

    private String title;

    private String description;

    /**
     * Public unlike every other field, so code can read or write it directly without the accessors
     * below; both paths reach the same value.
     */
    public String validationToken;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdTicketToInvoice() {
        return idTicketToInvoice;
    }

    public void setIdTicketToInvoice(long idTicketToInvoice) {
        this.idTicketToInvoice = idTicketToInvoice;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getExpirationDateFirstValidation() {
        return expirationDateFirstValidation;
    }

    public void setExpirationDateFirstValidation(long expirationDateFirstValidation) {
        this.expirationDateFirstValidation = expirationDateFirstValidation;
    }

    public long getExpirationDateTicketPass() {
        return expirationDateTicketPass;
    }

    public void setExpirationDateTicketPass(long expirationDateTicketPass) {
        this.expirationDateTicketPass = expirationDateTicketPass;
    }

    public int getAvailableValidations() {
        return availableValidations;
    }

    public void setAvailableValidations(int availableValidations) {
        this.availableValidations = availableValidations;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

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

    public String getValidationToken() {
        return validationToken;
    }

    public void setValidationToken(String validationToken) {
        this.validationToken = validationToken;
    }

    @Override
    public String toString() {
        return "TransitTicketPassBT{" +
                "id=" + id +
                ", idTicketToInvoice=" + idTicketToInvoice +
                ", dateCreated=" + dateCreated +
                ", expirationDateFirstValidation=" + expirationDateFirstValidation +
                ", expirationDateTicketPass=" + expirationDateTicketPass +
                ", availableValidations=" + availableValidations +
                ", locator='" + locator + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
