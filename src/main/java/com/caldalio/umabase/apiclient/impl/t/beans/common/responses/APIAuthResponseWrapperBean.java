/*
 * Pairs a ResponseMetaBean with an APIAuthResponseBean payload, and toString prints both through
 * their own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class APIAuthResponseWrapperBean {

	public ResponseMetaBean meta;
	
	public APIAuthResponseBean response;

	@Override
	public String toString() {
		return "APIAuthResponseWrapperBean [meta=" + meta + ", response="
				+ response + "]";
	}
	
}
