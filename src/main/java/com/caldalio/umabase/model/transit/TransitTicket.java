/*
 * Represents a transit ticket as a booking. It carries payment and display data, arrays of fields,
 * actions, notifications and passes, and the barcode type used to show it. The lookup methods scan
 * these arrays in order and return the first match or a boolean, giving null or false when the
 * array is null or empty. Booking order comes from the stored timestamp alone. Equality and
 * hashing use the id once it is non-zero, and fall back to object identity when the id is 0. The
 * justPurchased flag exists only in memory.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.model.booking.AbstractBooking;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;

import java.util.ArrayList;
import java.util.Arrays;

public class TransitTicket extends AbstractBooking {

    private long	id;
    private long	idPaymentProfile;
    private String	locator;
    private String	title;
    private String	description;
    private String 	formattedPrice;
    private String	paymentName;
    private String	paymentDescription;
    /**
     * The value returned as the primary ordering key by getPrimaryOrderTS.
     */
    private long timestamp;

    private String paymentMethodIconURL;
    /**
     * These arrays are stored and returned by reference, with no copying. Changing an element
     * through a getter therefore changes this ticket.
     */
    private TransitTicketField fields[];
    private MobilityServiceAction actions[];
    private MobilityServiceAction secondaryActions[];
    /**
     * volatile makes an array swapped in by setTicketPasses visible to other threads straight
     * away. It does not cover changes made to the elements inside the array.
     */
    private volatile TransitTicketPass ticketPasses[];
    private MobilityServiceNotification notifications[];

    private TransitTicketValidation ticketValidations[];
    private TransitTicketStyledTextField mainFields[];
    private String ticketIconURL;
    private String priceDescription;

    private String idExternalUser;
    private String ticketQRCode;
    private String helpURL;
    /**
     * transient leaves the flag out of Java serialization, so a deserialized ticket starts with
     * false. volatile gives it the same visibility across threads as ticketPasses.
     */
    private transient volatile boolean justPurchased;

    /**
     * Read by isCodeTypeCode128 and isCodeTypeQR. Only the exact value CODETYPE_CODE128 means Code
     * 128, and any other value, null included, counts as QR.
     */
    private String codeType;
    private boolean ignoreOnBadge;
    /**
     * Stored as text and never parsed or validated here.
     */
    private String timeZone;



    /******************************************** _Getters and _Setters ********************************************/

    public long getId() {
        return id;
    }



    public void setId(long id) {
        this.id = id;
    }



    public long getIdPaymentProfile() {
        return idPaymentProfile;
    }



    public void setIdPaymentProfile(long idPaymentProfile) {
        this.idPaymentProfile = idPaymentProfile;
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



    public String getFormattedPrice() {
        return formattedPrice;
    }



    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }



    public String getPaymentName() {
        return paymentName;
    }



    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }



    public String getPaymentDescription() {
        return paymentDescription;
    }



    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }



    public long getTimestamp() {
        return timestamp;
    }



    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }



    public void setPaymentMethodIconURL(final String iconURL) {
        this.paymentMethodIconURL = iconURL;
    }



    public String getPaymentMethodIconURL() {
        return this.paymentMethodIconURL;
    }



    @Override
    public long getPrimaryOrderTS() {
        // Tickets are ordered first by the stored timestamp.
        return timestamp;
    }



    /**
     * @inheritDoc
     * @see AbstractBooking#getSecondaryOrderTS()
     */
    @Override
    public long getSecondaryOrderTS() {
        // Always 0, so this key never separates two tickets that share a timestamp.
        return 0;
    }



    public void setFields(final TransitTicketField[] flds) {
        this.fields = flds;
    }



    public TransitTicketField[] getFields() {
        return this.fields;
    }



    public void setActions(final MobilityServiceAction[] actns) {
        this.actions = actns;
    }



    public MobilityServiceAction[] getActions() {
        return this.actions;
    }



    public void setSecondaryActions(final MobilityServiceAction secondaryActions[]) {
        this.secondaryActions = secondaryActions;
    }



    public MobilityServiceAction[] getSecondaryActions() {
        return this.secondaryActions;
    }



    public void setNotifications(final MobilityServiceNotification notif[]) {
        this.notifications = notif;
    }



    public MobilityServiceNotification[] getNotifications() {
        return this.notifications;
    }



    public void setTicketIconURL(final String imageUrl) {
        this.ticketIconURL = imageUrl;
    }



    public String getTicketIconURL() {
        return this.ticketIconURL;
    }



    public void setPriceDescription(final String priceDescription) {
        this.priceDescription = priceDescription;
    }



    public String getPriceDescription() {
        return this.priceDescription;
    }



    public TransitTicketPass[] getTicketPasses() {
        return ticketPasses;
    }



    public void setTicketPasses(final TransitTicketPass[] ticketPasses) {
        this.ticketPasses = ticketPasses;
    }



    public void setIdExternalUser(final String idUser) {
        this.idExternalUser = idUser;
    }



    public String getIdExternalUser() {
        return this.idExternalUser;
    }



    public String getTicketQRCode() {
        return ticketQRCode;
    }



    public void setTicketQRCode(final String qrCode) {
        this.ticketQRCode = qrCode;
    }



    public void setHelpURL(final String helpUrl) {
        this.helpURL = helpUrl;
    }



    public String getHelpURL() {
        return this.helpURL;
    }




    /******************************************** _hasDownloadPDFAction ********************************************/

    /**
     * Indicates if current TransitTicket instance supports getting a PDF document.
     *
     * @return true if it contains an action which displays a PDF document.
     */
    public boolean hasDownloadPDFAction() {
        final boolean result;

        // Delegates to getFirstDownloadPDFAction. The result is true exactly when that scan finds
        // a PDF action.
        final MobilityServiceAction action = getFirstDownloadPDFAction();
        if (action == null) result = false;
        else result = true;

        return result;
    }



    /******************************************** _Getters and _Setters ********************************************/

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }



    /**
     * The exact value that _isCodeTypeCode128 compares codeType against.
     */
    public static final String CODETYPE_CODE128 = "CODE128";

    public String getCodeType() {
        return codeType;
    }



    public void setIgnoreOnBadge(boolean ignoreOnBadge) {
        this.ignoreOnBadge = ignoreOnBadge;
    }



    public boolean isIgnoreOnBadge() {
        return ignoreOnBadge;
    }



    public String getTimeZone() {
        return timeZone;
    }



    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }



    public void setMainFields(TransitTicketStyledTextField[] mainFelds) {
        this.mainFields = mainFelds;
    }



    public TransitTicketStyledTextField[] getMainFields() {
        return mainFields;
    }


    /******************************************** _getFirstDownloadPDFAction ********************************************/

    public MobilityServiceAction getFirstDownloadPDFAction() {
        // Walks actions in array order. The result == null test in the loop condition stops the
        // loop at the first action whose isTypeTransitTicketShowPDF is true. Returns null when
        // actions is null, empty or holds no such action.
        MobilityServiceAction result;

        result = null;

        if (this.actions != null && this.actions.length > 0) {
            for (int index = 0; result == null && index < this.actions.length; index++) {
                final MobilityServiceAction action = this.actions[index];
                if (action.isTypeTransitTicketShowPDF()) {
                    result = action;
                }
            }
        }

        return (result);
    }




    /******************************************** _getFirstValidateReadingQRAction ********************************************/

    public MobilityServiceAction getFirstValidateReadingQRAction() {
        // Uses the same first-match scan as getFirstDownloadPDFAction, but tests
        // isTypeTransitTicketValidateReadingQR instead.
        MobilityServiceAction result;

        result = null;

        if (this.actions != null && this.actions.length > 0) {
            for (int index = 0; result == null && index < this.actions.length; index++) {
                final MobilityServiceAction action = this.actions[index];
                if (action.isTypeTransitTicketValidateReadingQR()) {
                    result = action;
                }
            }
        }

        return (result);
    }



    /******************************************** _isJustPurchased ********************************************/

    public void setJustPurchased(final boolean flag) {
        // Because the field is transient, this mark stays with the in-memory instance only.
        this.justPurchased = flag;
    }



    public boolean isJustPurchased() {
        return (this.justPurchased);
    }



    @Override
    public String toString() {
        return "TransitTicket{" +
                "id=" + id +
                ", idPaymentProfile=" + idPaymentProfile +
                ", locator='" + locator + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", paymentName='" + paymentName + '\'' +
                ", paymentDescription='" + paymentDescription + '\'' +
                ", timestamp=" + timestamp +
                ", paymentMethodIconURL='" + paymentMethodIconURL + '\'' +
                ", fields=" + Arrays.toString(fields) +
                ", actions=" + Arrays.toString(actions) +
                ", secondaryActions=" + Arrays.toString(secondaryActions) +
                ", ticketPasses=" + Arrays.toString(ticketPasses) +
                ", notifications=" + Arrays.toString(notifications) +
                ", ticketValidations=" + Arrays.toString(ticketValidations) +
                ", mainFields=" + Arrays.toString(mainFields) +
                ", ticketIconURL='" + ticketIconURL + '\'' +
                ", priceDescription='" + priceDescription + '\'' +
                ", idExternalUser='" + idExternalUser + '\'' +
                ", ticketQRCode='" + ticketQRCode + '\'' +
                ", helpURL='" + helpURL + '\'' +
                ", justPurchased=" + justPurchased +
                ", codeType='" + codeType + '\'' +
                ", ignoreOnBadge=" + ignoreOnBadge +
                ", timeZone='" + timeZone + '\'' +
                '}';
    }




    /******************************************** _Methods ********************************************/

    public boolean isCodeTypeCode128() {
        final boolean result;

        // Delegates to the static helper, so the instance check and the static check can never
        // disagree.
        result = _isCodeTypeCode128(this.codeType);

        return result;
    }



    protected final static String CODETYPE_QR = "QR";

    public boolean isCodeTypeQR() {
        final boolean result;

        result = _isCodeTypeQR(this.codeType);

        return result;
    }



    protected static boolean _isCodeTypeCode128(final String code) {
        boolean result;

        // Calling equals on the constant keeps a null code from throwing and returns false.
        // Matching is case-sensitive, so "code128" does not count as Code 128.
        if (CODETYPE_CODE128.equals(code)) result = true;
        else result = false;

        return result;
    }



    protected static boolean _isCodeTypeQR(final String code) {
        boolean result;

        // QR is defined as the negation of Code 128. For example, "CODE128" gives false, while
        // "QR", "qr" and null all give true.
        result = !_isCodeTypeCode128(code);

        return result;
    }




    /******************************************** _hasVisibleTicketPasses ********************************************/

    public boolean hasVisibleTicketPasses() {
        // Returns true as soon as one pass has isShowDefault or isShowOnShowMore set, and the
        // !result condition ends the loop at that pass. A null or empty array gives false.
        boolean result;

        result = false;

        if (this.ticketPasses != null && this.ticketPasses.length > 0) {
            for (int index = 0; !result && (index < this.ticketPasses.length); index++) {
                final TransitTicketPass ticketPass = this.ticketPasses[index];
                if (ticketPass.isShowDefault() || ticketPass.isShowOnShowMore()) {
                    result = true;
                }
            }
        }

        return (result);
    }




    /******************************************** _getNextPassToValidate ********************************************/

    public TransitTicketPass getNextPassToValidate() {
        // Returns the first pass in array order whose isAvailableToValidate is true, or null if
        // there is none, including when the array is null or empty. The array order therefore
        // decides which pass comes next.
        TransitTicketPass result;

        result = null;

        if (this.ticketPasses != null && this.ticketPasses.length > 0) {
            for (int index = 0; result == null && index < this.ticketPasses.length; index++) {
                final TransitTicketPass ticketPass = this.ticketPasses[index];
                if (ticketPass.isAvailableToValidate()) {
                    result = ticketPass;
                }
            }
        }

        return (result);
    }




    /******************************************** _hasMainFields ********************************************/

    public boolean hasMainFields() {
        boolean	result;

        result = false;

        // Only the array's presence and length are checked. A non-empty array counts even if its
        // elements are null.
        if (this.mainFields != null && this.mainFields.length > 0) {
            result = true;
        }

        return (result);
    }



    /******************************************** _equals ********************************************/

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result;

        // instanceof also returns false for null. With id 0, only the very same instance is equal.
        // With a non-zero id, any TransitTicket carrying the same id is equal whatever its other
        // fields hold, for example two copies of ticket 42 with different titles.
        if (!(obj instanceof TransitTicket)) {
            result = false;
        } else {
            if (this.id == 0) {
                result = (this == obj);
            } else {
                result = (this.id == ((TransitTicket)obj).getId());
            }
        }

        return result;
    }



    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Matches equals: an id of 0 uses identity, any other id hashes by the id alone.
        if (this.id == 0) {
            return System.identityHashCode(this);
        }
        // Folds the 64-bit id into 32 bits. For example, id 42 hashes to 42, and id 4294967297
        // (high word 1, low word 1) hashes to 1 ^ 1 = 0.
        return (int) (this.id ^ (this.id >>> 32));
    }



    /******************************************** _filterKnownSecondaryActions ********************************************/

    public ArrayList<MobilityServiceAction> filterKnownSecondaryActions() {
        // Builds a new list of the secondary actions whose type is web, mobility cancel or support
        // email. It keeps their array order and drops every other type. The list is empty, not
        // null, when nothing matches. The capacity of 3 is only a starting size, and the list
        // grows if more actions match.
        final ArrayList<MobilityServiceAction> result;

        result = new ArrayList<>(3);

        if (this.secondaryActions != null && this.secondaryActions.length > 0) {
            for (int index = 0; index < this.secondaryActions.length; index++) {
                final MobilityServiceAction action = this.secondaryActions[index];
                if (action.isTypeWeb() || action.isTypeMobilityCancel() || action.isTypeSupportEmail()) {
                    result.add(action);
                }
            }
        }

        return (result);
    }

}
