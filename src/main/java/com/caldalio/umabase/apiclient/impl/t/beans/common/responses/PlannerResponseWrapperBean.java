/*
 * Pairs a ResponseMetaBean with a PlannerResponseBean payload, and toString nests the output of
 * both parts.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class PlannerResponseWrapperBean {

	public ResponseMetaBean meta;
	public PlannerResponseBean response;

	@Override
	public String toString() {
		return "PlannerResponseWrapperBean{" +
				"meta=" + meta +
				", response=" + response +
				'}';
	}
}
