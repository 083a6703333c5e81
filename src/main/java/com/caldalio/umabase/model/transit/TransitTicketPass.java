/*
 * Holds one ticket pass as shown to a user: ids, a locator, the scannable code string and its code
 * type, a validation token, the count of validations left, display flags, two arrays of ticket
 * fields and an array of actions. The setters store the reference they are given and the getters
 * return it, so arrays are shared with the caller and never copied. The two code-type checks pass
 * codeType to static helpers on TransitTicket, the same helpers TransitTicketValidation calls, so
 * a pass and a validation classify a given string alike. toString prints each array element by
 * element.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.model.shared.MobilityServiceAction;

import java.util.Arrays;

public class TransitTicketPass {

    private long id;

    /**
     * Second id of the pass, separate from id; it is 0 until it is set.
     */
    private long idTicketToInvoice;

    private String locator;

    private String description;

    /**
     * Payload of the scannable code; whether it is drawn as QR or Code 128 follows codeType
     * through the checks below, not this field's name.
     */
    private String qrCode;

    /**
     * Raw type string; this class never compares it itself and reads it only through
     * TransitTicket's helpers.
     */
    private String codeType;

    private String title;

    private String validationToken;

    /**
     * Count stored as received; nothing here ties it to availableToValidate, so the two can
     * disagree unless whoever fills the object sets both.
     */
    private int availableValidations;

    private boolean availableToValidate;

    private boolean showDefault;

    private boolean showOnShowMore;

    /**
     * May be null when never set; toString still works because Arrays.toString renders a null
     * array as "null".
     */
    private TransitTicketField[] textFields;

    private TransitTicketField[] secondaryTextFields;

    private MobilityServiceAction[] actions;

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

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAvailableValidations() {
        return availableValidations;
    }

    public void setAvailableValidations(int availableValidations) {
        this.availableValidations = availableValidations;
    }

    public boolean isAvailableToValidate() {
        return availableToValidate;
    }

    public void setAvailableToValidate(boolean availableToValidate) {
        this.availableToValidate = availableToValidate;
    }

    public boolean isShowDefault() {
        return showDefault;
    }

    public void setShowDefault(boolean showDefault) {
        this.showDefault = showDefault;
    }

    public boolean isShowOnShowMore() {
        return showOnShowMore;
    }

    public void setShowOnShowMore(boolean showOnShowMore) {
        this.showOnShowMore = showOnShowMore;
    }

    public TransitTicketField[] getTextFields() {
        return textFields;
    }

    public void setTextFields(TransitTicketField[] textFields) {
        this.textFields = textFields;
    }

    public void setSecondaryTextFields(TransitTicketField[] secondaryTextFields) {
        this.secondaryTextFields = secondaryTextFields;
    }

    public TransitTicketField[] getSecondaryTextFields() {
        return secondaryTextFields;
    }

    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    public void setValidationToken(String validationToken) {
        this.validationToken = validationToken;
    }

    public String getValidationToken() {
        return validationToken;
    }

    /**
     * Hands codeType, null included, to the shared TransitTicket helper, so any change to
     * classification is made there once for passes and validations.
     */
    public boolean isCodeTypeCode128() {
        return TransitTicket._isCodeTypeCode128(codeType);
    }

    public boolean isCodeTypeQR() {
        return TransitTicket._isCodeTypeQR(codeType);
    }

    @Override
    public String toString() {
        return "TransitTicketPass{" +
                "id=" + id +
                ", idTicketToInvoice=" + idTicketToInvoice +
                ", locator='" + locator + '\'' +
                ", description='" + description + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", codeType='" + codeType + '\'' +
                ", title='" + title + '\'' +
                ", validationToken='" + validationToken + '\'' +
                ", availableValidations=" + availableValidations +
                ", availableToValidate=" + availableToValidate +
                ", showDefault=" + showDefault +
                ", showOnShowMore=" + showOnShowMore +
                ", textFields=" + Arrays.toString(textFields) +
                ", secondaryTextFields=" + Arrays.toString(secondaryTextFields) +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }
}
