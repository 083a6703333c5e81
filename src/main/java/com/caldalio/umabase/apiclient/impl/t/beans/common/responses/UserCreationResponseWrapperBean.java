/*
 * Wraps the created user's data. Its toString prints only a bracketed user field with no class
 * name.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserDataBean;

public class UserCreationResponseWrapperBean {
    public UserDataBean user;

    @Override
    public String toString() {
        return "[user=" + user + "]";
    }
}
