// Stand-in for io.intercom.android.sdk.UserAttributes of the Intercom Android SDK (not served): the
// standard and custom attributes and the companies sent for a user.
package io.intercom.android.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> attributes;
    private final Map<String, Object> customAttributes;
    private final List<Company> companies;

    private UserAttributes(Builder b) {
        this.attributes = Collections.unmodifiableMap(new HashMap<>(b.attributes));
        this.customAttributes = Collections.unmodifiableMap(new HashMap<>(b.customAttributes));
        this.companies = Collections.unmodifiableList(new ArrayList<>(b.companies));
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    List<Company> getCompanies() {
        return companies;
    }

    public static class Builder {
        private final Map<String, Object> attributes = new HashMap<>();
        private final Map<String, Object> customAttributes = new HashMap<>();
        private final List<Company> companies = new ArrayList<>();

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withCustomAttribute(String key, Object value) {
            customAttributes.put(key, value);
            return this;
        }

        public Builder withCompany(Company company) {
            companies.add(company);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(this);
        }
    }
}
