/*
 * Holds the suggestion list. Its toString prints each element's own toString, or null when the
 * array is absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class SuggestedAddressesResponseBean {
    public SuggestedAddressBean[] suggestedAddresses;

    @Override
    public String toString() {
        return "SuggestedAddressesResponseBean [suggestedAddresses=" + Arrays.toString(suggestedAddresses) + "]";
    }
}
