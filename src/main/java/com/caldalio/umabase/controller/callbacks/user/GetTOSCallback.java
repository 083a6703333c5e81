/*
 * Receives the TOS info on success, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.TOSInfo;

public interface GetTOSCallback {
    void onGetTOSOk(TOSInfo tosInfo);
    void onGetTOSError(String mess);
}
