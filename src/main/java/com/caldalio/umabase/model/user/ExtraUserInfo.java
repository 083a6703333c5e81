/*
 * Groups the extra personal data some services ask for: a postal address split into street, house
 * number, zip code and city, a birth date kept as three separate ints, and an identity card number
 * with its type. Every field is set on its own, and none is checked against the others.
 */
package com.caldalio.umabase.model.user;

/**
 * Extra user data asked by some services: address, birth date and identity card.
 */
public class ExtraUserInfo {

    /**
     * Address parts are separate strings. Because the zip code is text, leading zeros are kept.
     */
    private String addressStreet;
    private String addressHouseNumber;
    private String addressZipCode;
    private String addressCity;
    /**
     * Birth date as day, month and year ints, each 0 until set. No check ties them into a real
     * date, so day 31 with month 2 is stored as given.
     */
    private int birthDateDay;
    private int birthDateMonth;
    private int birthDateYear;
    /**
     * The card number and its type are independent strings, and nothing checks the number against
     * the type.
     */
    private String identityCard;
    private String identityCardType;

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getAddressHouseNumber() {
        return addressHouseNumber;
    }

    public void setAddressHouseNumber(String addressHouseNumber) {
        this.addressHouseNumber = addressHouseNumber;
    }

    public String getAddressZipCode() {
        return addressZipCode;
    }

    public void setAddressZipCode(String addressZipCode) {
        this.addressZipCode = addressZipCode;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public int getBirthDateDay() {
        return birthDateDay;
    }

    public void setBirthDateDay(int birthDateDay) {
        this.birthDateDay = birthDateDay;
    }

    public int getBirthDateMonth() {
        return birthDateMonth;
    }

    public void setBirthDateMonth(int birthDateMonth) {
        this.birthDateMonth = birthDateMonth;
    }

    public int getBirthDateYear() {
        return birthDateYear;
    }

    public void setBirthDateYear(int birthDateYear) {
        this.birthDateYear = birthDateYear;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getIdentityCardType() {
        return identityCardType;
    }

    public void setIdentityCardType(String identityCardType) {
        this.identityCardType = identityCardType;
    }
}
