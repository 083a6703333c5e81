/*
 * Holds one ticket validation: an id, a title, a code string with its codeType, and two arrays of
 * TransitTicketFieldBean. TransitTicketBean keeps these in ticketValidations, and toString prints
 * each field entry inside brackets, so a single title Zone with value A prints as [{'Zone'='A'}].
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import java.util.Arrays;

public class TransitTicketValidationBean {
    public long idValidation;
    public String title;
    public String qrCodeToShow;
    public String codeType;
    public TransitTicketFieldBean[] textFields;
    public TransitTicketFieldBean[] secondaryTextFields;

    @Override
    public String toString( ) {
        return "TransitTicketValidationBean{"
                + "idValidation="
                + idValidation
                + ", title='"
                + title
                + '\''
                + ", qrCodeToShow='"
                + qrCodeToShow
                + '\''
                + ", codeType='"
                + codeType
                + '\''
                + ", textFields="
                + Arrays.toString( textFields )
                + ", secondaryTextFields="
                + Arrays.toString( secondaryTextFields )
                + '}';
    }
}
