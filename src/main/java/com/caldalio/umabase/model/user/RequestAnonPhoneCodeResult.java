/*
 * Holds the reply to a request for a phone validation code: the code, the number split into prefix
 * and mobile number, and the SMS sending result as a string. It has only accessors and a toString.
 */
package com.caldalio.umabase.model.user;

public class RequestAnonPhoneCodeResult {
    private String validationCode;
    private String prefixMobileNumber;
    private String mobileNumber;
    private String smsSentResult;

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    public String getPrefixMobileNumber() {
        return prefixMobileNumber;
    }

    public void setPrefixMobileNumber(String prefixMobileNumber) {
        this.prefixMobileNumber = prefixMobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getSmsSentResult() {
        return smsSentResult;
    }

    public void setSmsSentResult(String smsSentResult) {
        this.smsSentResult = smsSentResult;
    }

    @Override
    public String toString() {
        // Prints all four fields, the validation code included, each in quotes, so a null appears
        // as 'null'.
        return "RequestAnonPhoneCodeResult{" +
                "validationCode='" + validationCode + '\'' +
                ", prefixMobileNumber='" + prefixMobileNumber + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", smsSentResult='" + smsSentResult + '\'' +
                '}';
    }
}
