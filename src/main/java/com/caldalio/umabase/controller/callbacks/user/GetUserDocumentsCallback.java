/*
 * Delivers the user's documents as an array, or an error text.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.UserDocument;

public interface GetUserDocumentsCallback {
    void onUserDocumentsOk(UserDocument[] documents);
    void onUserDocumentsError(String error);
}
