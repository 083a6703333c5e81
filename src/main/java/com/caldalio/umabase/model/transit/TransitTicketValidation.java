/*
 * Record of one ticket validation: its id, the code payload and its type, a title, and arrays of
 * primary and secondary fields. The code-type checks pass codeType to TransitTicket's static
 * helpers, as TransitTicketPass does. codeType has a setter but no getter, so other code learns it
 * only from the two checks or from toString.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class TransitTicketValidation {
    /**
     * Id of this validation; 0 when never set.
     */
    private long idValidation;

    private String qrCode;

    private TransitTicketField[] textFields;

    private TransitTicketField[] secondaryTextFields;

    private String title;

    /**
     * Write-only from outside; its value is reached only through isCodeTypeCode128, isCodeTypeQR
     * and toString.
     */
    private String codeType;

    public long getIdValidation() {
        return idValidation;
    }

    public void setIdValidation(long idValidation) {
        this.idValidation = idValidation;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public TransitTicketField[] getTextFields() {
        return textFields;
    }

    public void setTextFields(TransitTicketField[] textFields) {
        this.textFields = textFields;
    }

    public TransitTicketField[] getSecondaryTextFields() {
        return secondaryTextFields;
    }

    public void setSecondaryTextFields(TransitTicketField[] secondaryTextFields) {
        this.secondaryTextFields = secondaryTextFields;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Delegates to the shared helper, so validations and passes give the same answer for the same
     * codeType, null included.
     */
    public boolean isCodeTypeCode128() {
        return TransitTicket._isCodeTypeCode128(codeType);
    }

    public boolean isCodeTypeQR() {
        return TransitTicket._isCodeTypeQR(codeType);
    }

    @Override
    public String toString() {
        return "TransitTicketValidation{" +
                "idValidation=" + idValidation +
                ", title='" + title + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", codeType='" + codeType + '\'' +
                ", textFields=" + Arrays.toString(textFields) +
                ", secondaryTextFields=" + Arrays.toString(secondaryTextFields) +
                '}';
    }
}
