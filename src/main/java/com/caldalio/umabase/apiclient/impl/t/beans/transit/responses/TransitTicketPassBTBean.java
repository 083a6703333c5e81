/*
 * Holds one ticket pass as public fields with no checks: ids, long time values, a validation count
 * and text.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitTicketPassBTBean {
    public long id;
    public long idTicketToInvoice;
    /**
     * dateCreated and both expiration fields are raw long values; this class sets no unit for
     * them, and toString prints the bare numbers.
     */
    public long dateCreated;
    public long expirationDateFirstValidation;
    public long expirationDateTicketPass;
    public int availableValidations;
    public String locator;
    public String title;
    public String description;
    public String validationToken;

    @Override
    public String toString( ) {
        // validationToken does not appear in this output, while every other field prints in
        // declaration order.
        return "TransitTicketPassBTBean{"
                + "id="
                + id
                + ", idTicketToInvoice="
                + idTicketToInvoice
                + ", dateCreated="
                + dateCreated
                + ", expirationDateFirstValidation="
                + expirationDateFirstValidation
                + ", expirationDateTicketPass="
                + expirationDateTicketPass
                + ", availableValidations="
                + availableValidations
                + ", locator='"
                + locator
                + '\''
                + ", title='"
                + title
                + '\''
                + ", description='"
                + description
                + '\''
                + '}';
    }
}
