/*
 * Top-level suggestion reply pairing shared metadata with the suggestion list, and its toString
 * chains into both nested renderings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class SuggestedAddressesResponseWrapperBean {
    public ResponseMetaBean meta;
    public SuggestedAddressesResponseBean response;

    @Override
    public String toString() {
        return "SuggestedAddressesResponseWrapperBean [meta=" + meta + ", response=" + response + "]";
    }

}
