/*
 * Models a user document as the server returns it: type and status codes with their ready-made
 * descriptions, the holder's names, the number and its dates. The @JsonIgnore helpers turn raw
 * fields into yes or no answers: hasId for a stored document, isTypeDriverLicense and isTypeIDCard
 * for the two known types, and isStatusValid for the valid status. The annotation keeps these
 * derived values out of the JSON.
 */
package com.caldalio.umabase.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Calendar;

/**
 * A document of the user as known by the server (driving licence, identity card...): its
 * type and status, with the descriptions to show, and its data. The issue and expiration dates
 * are UTC calendars (null when absent).
 */
public class UserDocument {

    /**
     * Document types, as sent by the app when it uploads an IDDocument.
     */
    public static final String TYPE_DRIVER_LICENSE = "drivingLicense";
    public static final String TYPE_ID_CARD = "identityCard";
    /**
     * Status code that marks a document as valid; isStatusValid compares it ignoring case.
     */
    public static final String STATUS_VALID = "valid";

    /**
     * A boxed Long, so a missing id stays null rather than becoming 0.
     */
    private Long id;
    private String type;
    private String subType;
    private String typeDescription;
    private String number;
    private String firstName;
    private String lastName;
    private String status;
    private String statusDescription;
    /**
     * The creation time is a plain long, while the issue and expiration dates are Calendar
     * objects.
     */
    private long dateCreated;
    private Calendar dateIssued;
    private Calendar dateExpiration;

    public void setId(Long id) {
        this.id = id;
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

    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Calendar getDateIssued() {
        return dateIssued;
    }

    public void setDateIssued(Calendar dateIssued) {
        this.dateIssued = dateIssued;
    }

    public Calendar getDateExpiration() {
        return dateExpiration;
    }

    public void setDateExpiration(Calendar dateExpiration) {
        this.dateExpiration = dateExpiration;
    }

    @JsonIgnore
    public boolean hasId() {
        // An id counts only when it is present and positive, so null, 0 and -1 all give false.
        return id != null && id > 0;
    }

    @JsonIgnore
    public boolean isTypeDriverLicense() {
        // Match is exact and case-sensitive, so "DrivingLicense" does not count. Calling equals on
        // the constant also gives false for a null type instead of throwing.
        return TYPE_DRIVER_LICENSE.equals(type);
    }

    @JsonIgnore
    public boolean isTypeIDCard() {
        return TYPE_ID_CARD.equals(type);
    }

    @JsonIgnore
    public boolean isStatusValid() {
        // Compared ignoring case, so "VALID" and "Valid" both pass; a null status gives false.
        return STATUS_VALID.equalsIgnoreCase(status);
    }
}
