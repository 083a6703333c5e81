/*
 * Pairs shared response metadata with the authorization list body.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class UserAuthorizationsResponseWrapperBean {
    public ResponseMetaBean meta;
    public UserAuthorizationsResponseBean response;
}
