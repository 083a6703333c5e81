/*
 * Pairs a ResponseMetaBean with a ValidateTransitQRResponseBean body and joins both into one
 * string in toString, where the body part shows only its class name and hash code.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class ValidateTransitQRResponseWrapperBean {
    public ResponseMetaBean meta;
    public ValidateTransitQRResponseBean response;

    @Override
    public String toString( ) {
        return "ValidateTransitQRResponseWrapperBean{" + "meta=" + meta + ", response=" + response + '}';
    }
}
