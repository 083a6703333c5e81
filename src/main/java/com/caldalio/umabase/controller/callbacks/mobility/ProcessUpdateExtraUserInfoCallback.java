/*
 * Success passes an ExtraUserInfo, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.user.ExtraUserInfo;

public interface ProcessUpdateExtraUserInfoCallback {
    void onUpdateExtraUserInfoOk(ExtraUserInfo extraUserInfo);
    void onUpdateExtraUserInfoError(String errorMessage);
}
