/*
 * Account-creation reply holding the user wrapper and shared metadata, which toString renders
 * together in that order.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class UserCreationResponseBean {
    public UserCreationResponseWrapperBean response;
    public ResponseMetaBean meta;

    @Override
    public String toString() {
        return "UserCreationResponseBean [response=" + response + ", meta=" + meta + "]";
    }
}
