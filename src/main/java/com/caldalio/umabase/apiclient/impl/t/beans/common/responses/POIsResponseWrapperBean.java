/*
 * Pairs a ResponseMetaBean with a POIsResponseBean payload, and toString nests both inside
 * brackets.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class POIsResponseWrapperBean {

	public ResponseMetaBean meta;
	public POIsResponseBean response;

	@Override
	public String toString() {
		return "POIsResponseWrapperBean [meta=" + meta + ", response="
				+ response + "]";
	}
	
}
