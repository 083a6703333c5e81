/*
 * Holds one pass within a ticket, the element type of TransitTicketBean.ticketPasses, as public
 * fields with no constructor or checks. It carries a QR code string with its codeType, three
 * display flags, a validation count, and arrays of TransitTicketFieldBean text fields and
 * MobilityServiceActionBean actions.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;

import java.util.Arrays;

public class TransitTicketPassBean {
    public long id;
    public long idTicketToInvoice;
    public String locator;
    public String title;
    public String description;
    public String qrCode;
    public String validationToken;
    public String codeType;
    /**
     * The three boolean flags default to false, so a pass built without assigning them reads as
     * not available to validate and shown neither by default nor on show more.
     */
    public boolean availableToValidate;
    public boolean showDefault;
    public boolean showOnShowMore;
    public int availableValidations;
    public TransitTicketFieldBean[] textFields;
    public TransitTicketFieldBean[] secondaryTextFields;
    public MobilityServiceActionBean[] actions;

    @Override
    public String toString( ) {
        // Unlike TransitTicketPassBTBean, this toString includes validationToken; arrays go
        // through Arrays.toString, so unset ones print as null.
        return "TransitTicketPassBean{"
                + "id="
                + id
                + ", idTicketToInvoice="
                + idTicketToInvoice
                + ", locator='"
                + locator
                + '\''
                + ", title='"
                + title
                + '\''
                + ", description='"
                + description
                + '\''
                + ", qrCode='"
                + qrCode
                + '\''
                + ", validationToken='"
                + validationToken
                + '\''
                + ", codeType='"
                + codeType
                + '\''
                + ", availableToValidate="
                + availableToValidate
                + ", showDefault="
                + showDefault
                + ", showOnShowMore="
                + showOnShowMore
                + ", availableValidations="
                + availableValidations
                + ", textFields="
                + Arrays.toString( textFields )
                + ", secondaryTextFields="
                + Arrays.toString( secondaryTextFields )
                + ", actions="
                + Arrays.toString( actions )
                + '}';
    }
}
