// Stand-in for io.intercom.android.sdk.identity.Registration of the Intercom Android SDK (not
// served): the id of an identified user (its first attributes are not kept).
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

public class Registration {
    private String userId;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(UserAttributes attributes) {
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
