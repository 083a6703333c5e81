/*
 * Request data for uploading an identity document. Type, number, holder names and dates are all
 * plain strings, and the front and back file contents and their extensions are strings as well.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests;

public class IDDocumentUploadRequestBean {

    public String type;
    public String subType;
    public String number;
    public String firstName;
    public String lastName;
    public String dateExpiration;
    public String dateIssued;
    public String fileFront;
    public String extensionFileFront;
    public String fileBack;
    public String extensionFileBack;


    /**
     * Prints all eleven fields, but in a different order from their declarations. Dates are
     * printed unquoted, and fileFront and fileBack are printed in full, so the text grows with the
     * file content.
     */
    @Override
    public String toString() {
        return "IDDocumentUploadRequestBean{" +
                "number='" + number + '\'' +
                ", dateExpiration=" + dateExpiration +
                ", dateIssued=" + dateIssued +
                ", fileBack='" + fileBack + '\'' +
                ", type='" + type + '\'' +
                ", fileFront='" + fileFront + '\'' +
                ", extensionFileFront='" + extensionFileFront + '\'' +
                ", extensionFileBack='" + extensionFileBack + '\'' +
                ", subType='" + subType + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }
}
