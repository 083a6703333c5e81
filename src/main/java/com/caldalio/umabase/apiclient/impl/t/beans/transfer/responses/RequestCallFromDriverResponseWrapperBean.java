/*
 * Adds a call-request payload to SimpleResponseBean. toString reads the meta field inherited from
 * that base class and prints it next to the payload.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class RequestCallFromDriverResponseWrapperBean extends SimpleResponseBean {

	public RequestCallFromDriverResponseBean response;

	@Override
	public String toString() {
		return "RequestCallFromDriverResponseWrapperBean{" +
				"meta=" + meta +
				", response=" + response +
				'}';
	}
}
