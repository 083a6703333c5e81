// Stand-in for io.intercom.android.sdk.identity.Registration of the Intercom Android SDK (not
// served): the id and first attributes of an identified user.
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

public class Registration {
    private String userId;
    private UserAttributes attributes;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(UserAttributes attributes) {
        this.attributes = attributes;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public UserAttributes getAttributes() {
        return attributes;
    }
}
