/*
 * Wraps an array of POIBean points, which toString prints through Arrays.toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class POIsResponseBean {

	public POIBean[] pois;

	@Override
	public String toString() {
		return "POIsResponseBean [pois=" + Arrays.toString(pois) + "]";
	}
	
}
