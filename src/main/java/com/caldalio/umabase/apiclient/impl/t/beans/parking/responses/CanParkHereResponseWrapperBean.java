/*
 * Adds a can-park-here response to the fields inherited from SimpleResponseBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class CanParkHereResponseWrapperBean extends SimpleResponseBean {
    public CanParkHereResponseBean response;
}
