/*
 * Request body that holds one ShareBookingEventBean under the field name booking, with no logic.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ShareBookingEventBean;

@SuppressWarnings("WeakerAccess")
public class ShareBookingEventRequestBean {

    public ShareBookingEventBean booking;

}
