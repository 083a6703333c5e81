/*
 * Carries one user identity document: type codes with their descriptions, the number, holder
 * names, a status with its description and three long date values, with a toString that prints all
 * twelve fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class UserDocumentBean {

    /**
     * id is boxed and may be null, whereas the three date fields are primitive long and read as 0
     * when never set.
     */
    public Long id;
    public String type;
    public String subType;
    public String typeDescription;
    public String number;
    public long dateExpiration;
    public long dateIssued;
    public long dateCreated;
    public String firstName;
    public String lastName;
    public String status;
    public String statusDescription;

    @Override
    public String toString() {
        return "UserDocumentBean{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", subType='" + subType + '\'' +
                ", typeDescription='" + typeDescription + '\'' +
                ", number='" + number + '\'' +
                ", dateExpiration=" + dateExpiration +
                ", dateIssued=" + dateIssued +
                ", dateCreated=" + dateCreated +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", status='" + status + '\'' +
                ", statusDescription='" + statusDescription + '\'' +
                '}';
    }
}
