/*
 * Wraps one TOSInfoBean in the terms field, and toString prints it through its own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class GetTOSResponseBean {

    public TOSInfoBean terms;

    @Override
    public String toString() {
        return "GetTOSResponseBean{" +
                "terms=" + terms +
                '}';
    }
}
