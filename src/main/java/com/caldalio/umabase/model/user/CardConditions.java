/*
 * Holds a list of business-type prefix numbers as a plain array, stored and returned as the same
 * reference without copying.
 */
package com.caldalio.umabase.model.user;

public class CardConditions {

    private String[] businessTypePrefixNumbers;

    public CardConditions() {
    }

    public void setBusinessTypePrefixNumbers(String[] businessTypePrefixNumbers) {
        this.businessTypePrefixNumbers = businessTypePrefixNumbers;
    }

    public String[] getBusinessTypePrefixNumbers() {
        return businessTypePrefixNumbers;
    }

}
