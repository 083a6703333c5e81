/*
 * Holds, in plain mutable fields with getters and setters, the data of one identity document,
 * which MobilityManager.uploadDocument passes whole to the mobility client. Nothing checks or
 * converts any value, so a caller must fill every part it needs before the upload.
 */
package com.caldalio.umabase.model.mobility;

/**
 * A user identity document (driving licence or identity card) as entered in the app to be
 * uploaded: its data, issue and expiration dates (day, month, year) and the front and back
 * images as Base64 with their MIME types.
 */
public class IDDocument {

    /**
     * Stored as given; no set value is checked here.
     */
    private String type;
    private String subType;
    private String number;
    private String firstName;
    private String lastName;
    /**
     * The three issue-date parts are separate ints with no validation, and any part left unset
     * reads as 0.
     */
    private int issuedDay;
    private int issuedMonth;
    private int issuedYear;
    /**
     * Split the same way as the issue date; nothing here compares it to the issue date or to the
     * current date.
     */
    private int expirationDay;
    private int expirationMonth;
    private int expirationYear;
    /**
     * The image text and its MIME type are set separately and nothing keeps them in step, so a
     * caller that replaces an image must set both.
     */
    private String fileFrontB64;
    private String fileFrontMimeType;
    /**
     * The back image pair is kept the same way as the front pair.
     */
    private String fileBackB64;
    private String fileBackMimeType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getIssuedDay() {
        return issuedDay;
    }

    public void setIssuedDay(int issuedDay) {
        this.issuedDay = issuedDay;
    }

    public int getIssuedMonth() {
        return issuedMonth;
    }

    public void setIssuedMonth(int issuedMonth) {
        this.issuedMonth = issuedMonth;
    }

    public int getIssuedYear() {
        return issuedYear;
    }

    public void setIssuedYear(int issuedYear) {
        this.issuedYear = issuedYear;
    }

    public int getExpirationDay() {
        return expirationDay;
    }

    public void setExpirationDay(int expirationDay) {
        this.expirationDay = expirationDay;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getFileFrontB64() {
        return fileFrontB64;
    }

    public void setFileFrontB64(String fileFrontB64) {
        this.fileFrontB64 = fileFrontB64;
    }

    public String getFileFrontMimeType() {
        return fileFrontMimeType;
    }

    public void setFileFrontMimeType(String fileFrontMimeType) {
        this.fileFrontMimeType = fileFrontMimeType;
    }

    public String getFileBackB64() {
        return fileBackB64;
    }

    public void setFileBackB64(String fileBackB64) {
        this.fileBackB64 = fileBackB64;
    }

    public String getFileBackMimeType() {
        return fileBackMimeType;
    }

    public void setFileBackMimeType(String fileBackMimeType) {
        this.fileBackMimeType = fileBackMimeType;
    }
}
