// Stand-in for io.intercom.android.sdk.Company of the Intercom Android SDK (not served): a company
// that a user belongs to.
package io.intercom.android.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Company {
    private final Map<String, Object> attributes;

    private Company(Map<String, Object> attributes) {
        this.attributes = Collections.unmodifiableMap(new HashMap<>(attributes));
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    public static class Builder {
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withCompanyId(String companyId) {
            attributes.put("id", companyId);
            return this;
        }

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Company build() {
            return new Company(attributes);
        }
    }
}
