// Stand-in for io.intercom.android.sdk.UserAttributes of the Intercom Android SDK (not served): the
// standard and custom attributes and the companies sent for a user (Intercom's servers are not
// reached, so nothing of them is kept).
package io.intercom.android.sdk;

public class UserAttributes {
    private UserAttributes() {
    }

    public static class Builder {
        public Builder withName(String name) {
            return this;
        }

        public Builder withEmail(String email) {
            return this;
        }

        public Builder withCustomAttribute(String key, Object value) {
            return this;
        }

        public Builder withCompany(Company company) {
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes();
        }
    }
}
