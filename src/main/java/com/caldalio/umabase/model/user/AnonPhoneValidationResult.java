package com.caldalio.umabase.model.user;

/**
 * The result of validating the phone code of a user who is not logged in: the e-mail of
 * the account of that phone.
 */
public class AnonPhoneValidationResult {

    private String userEmail;

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
