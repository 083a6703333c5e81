/*
 * Pairs a ResponseMetaBean with a CheckDeeplinkAuthCodeResponseBean payload, and toString nests
 * the payload's brace-delimited output.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class CheckDeeplinkAuthCodeResponseWrapperBean {

	public ResponseMetaBean meta;
	public CheckDeeplinkAuthCodeResponseBean response;

	@Override
	public String toString() {
		return "CheckDeeplinkAuthCodeResponseWrapperBean{" +
				"meta=" + meta +
				", response=" + response +
				'}';
	}
}
