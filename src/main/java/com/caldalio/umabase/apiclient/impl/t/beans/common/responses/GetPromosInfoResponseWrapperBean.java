/*
 * Pairs a ResponseMetaBean with a PromosInfoBean payload, and toString prints both inside bare
 * braces with no class name.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PromosInfoBean;

public class GetPromosInfoResponseWrapperBean {

	public ResponseMetaBean meta;
	public PromosInfoBean response;

	@Override
	public String toString() {
		return "{" +
				"meta=" + meta +
				", response=" + response +
				'}';
	}
}
