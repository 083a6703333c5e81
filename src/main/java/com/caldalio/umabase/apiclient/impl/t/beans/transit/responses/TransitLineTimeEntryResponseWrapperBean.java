/*
 * Pairs response metadata with a TransitLineTimesBean, whose periods and their entries toString
 * expands in full, nesting two levels of arrays into one line.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class TransitLineTimeEntryResponseWrapperBean {

    public ResponseMetaBean meta;
    public TransitLineTimesBean response;

    @Override
    public String toString() {
        return "TransitLineTimeEntryResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
