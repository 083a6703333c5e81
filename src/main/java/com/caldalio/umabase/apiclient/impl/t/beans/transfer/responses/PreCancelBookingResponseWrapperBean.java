/*
 * Adds a pre-cancel payload field to what SimpleResponseBean supplies and declares no toString of
 * its own.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class PreCancelBookingResponseWrapperBean extends SimpleResponseBean {

    public PreCancelBookingResponseBean response;

}
