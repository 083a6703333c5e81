/*
 * Pairs response metadata with the nested phone-code validation result wrapper.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class RequestAnonPhoneCodeResponseWrapperBean {
    public ResponseMetaBean meta;
    public RequestAnonPhoneCodeResultWrapperBean response;
}
