/*
 * Carries route ids as a primitive long array; toString uses Arrays.toString, so ids {3, 7} print
 * as SendRoutesRequestBean{idRouteList=[3, 7]}.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

import java.util.Arrays;

public class SendRoutesRequestBean {

    public long[] idRouteList;

    @Override
    public String toString() {
        return "SendRoutesRequestBean{" +
                "idRouteList=" + Arrays.toString(idRouteList) +
                '}';
    }
}
