/*
 * Holds one transit ticket as public fields: ids, display text, a QR code string, and arrays of
 * notifications, actions, fields, validations, styled main fields and passes. It has no
 * constructor or checks, so long and boolean fields start at 0 and false and every other field
 * starts at null. ValidateTicketResponseWrapperBean carries it as its response, and its toString
 * goes down into the elements of each array it prints.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceNotificationBean;

import java.util.Arrays;

public class TransitTicketBean {
    /**
     * id and idUserPaymentProfile are primitive long, so an absent value reads as 0, not null, and
     * code reading this bean cannot tell a missing id from a zero id.
     */
    public long id;
    public long idUserPaymentProfile;
    public String locator;
    public String title;
    public String description;
    public String paymentName;
    public String paymentDescription;
    /**
     * timeInitBooking is a raw long with no unit fixed by this class, and toString prints the bare
     * number.
     */
    public long timeInitBooking;
    public String paymentMethodIconURL;
    public String qrCode;
    public MobilityServiceNotificationBean[] notifications;
    public MobilityServiceActionBean[] actions;
    public MobilityServiceActionBean[] secondaryActions;
    /**
     * ticketFields and ticketFieldsConfig share the TransitTicketFieldBean type, whose toString
     * renders each entry as {'title'='value'}, so both arrays print in the same bracketed form.
     */
    public TransitTicketFieldBean[] ticketFields;
    public TransitTicketFieldBean[] ticketFieldsConfig;
    public TransitTicketValidationBean[] ticketValidations;
    public TransitTicketStyledTextFieldBean[] mainFieldsConfig;
    public String iconUrl;
    public String displayPrice;
    public String priceSubTitle;
    public String idExternalUser;
    public String templateHelpURL;
    public String codeType;
    public String timeZone;
    public boolean ignoreOnBadge;
    public TransitTicketPassBean[] ticketPasses;

    @Override
    public String toString( ) {
        // Each array goes through Arrays.toString, which prints null for an unset array and [] for
        // an empty one and calls the toString of every element. Output for a ticket with many
        // fields, actions and validations can therefore grow long.
        return "TransitTicketBean{"
                + "id="
                + id
                + ", idUserPaymentProfile="
                + idUserPaymentProfile
                + ", locator='"
                + locator
                + '\''
                + ", title='"
                + title
                + '\''
                + ", description='"
                + description
                + '\''
                + ", paymentName='"
                + paymentName
                + '\''
                + ", paymentDescription='"
                + paymentDescription
                + '\''
                + ", timeInitBooking="
                + timeInitBooking
                + ", paymentMethodIconURL='"
                + paymentMethodIconURL
                + '\''
                + ", qrCode='"
                + qrCode
                + '\''
                + ", notifications="
                + Arrays.toString( notifications )
                + ", actions="
                + Arrays.toString( actions )
                + ", secondaryActions="
                + Arrays.toString( secondaryActions )
                + ", ticketFields="
                + Arrays.toString( ticketFields )
                + ", ticketFieldsConfig="
                + Arrays.toString( ticketFieldsConfig )
                + ", ticketValidations="
                + Arrays.toString( ticketValidations )
                + ", mainFieldsConfig="
                + Arrays.toString( mainFieldsConfig )
                + ", iconUrl='"
                + iconUrl
                + '\''
                + ", displayPrice='"
                + displayPrice
                + '\''
                + ", priceSubTitle='"
                + priceSubTitle
                + '\''
                + ", idExternalUser='"
                + idExternalUser
                + '\''
                + ", templateHelpURL='"
                + templateHelpURL
                + '\''
                + ", codeType='"
                + codeType
                + '\''
                + ", timeZone='"
                + timeZone
                + '\''
                + ", ignoreOnBadge="
                + ignoreOnBadge
                + '}';
    }
}
