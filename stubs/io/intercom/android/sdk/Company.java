// Stand-in for io.intercom.android.sdk.Company of the Intercom Android SDK (not served): a company
// that a user belongs to (Intercom's servers are not reached, so nothing of it is kept).
package io.intercom.android.sdk;

public class Company {
    private Company() {
    }

    public static class Builder {
        public Builder withCompanyId(String companyId) {
            return this;
        }

        public Builder withName(String name) {
            return this;
        }

        public Company build() {
            return new Company();
        }
    }
}
