/*
 * Adds a CardConditionsBean payload to SimpleResponseBean, and toString prints the inherited meta
 * field after the payload.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class CardConditionsResponseWrapperBean extends SimpleResponseBean {

    public CardConditionsBean response;

    @Override
    public String toString() {
        return "CardConditionsResponseWrapperBean{" +
                "response=" + response +
                ", meta=" + meta +
                '}';
    }
}
