/*
 * Pairs a ResponseMetaBean with a TransitTitlesResponseBean body; toString nests the output of
 * each object's own toString, or prints null for one left unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class TransitTitlesResponseWrapperBean {
    public ResponseMetaBean meta;
    public TransitTitlesResponseBean response;

    @Override
    public String toString( ) {
        return "TransitTitlesResponseWrapperBean{" + "meta=" + meta + ", response=" + response + '}';
    }
}
