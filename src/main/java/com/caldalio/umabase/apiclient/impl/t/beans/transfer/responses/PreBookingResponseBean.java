/*
 * Response payload that pairs one booking with an array of fleet offers and an array of product
 * types. toString prints the arrays with Arrays.toString, which yields null for a missing array
 * instead of throwing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.FleetBookingOfferBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeBean;

import java.util.Arrays;

public class PreBookingResponseBean {

	public BookingBean service;
	
	public FleetBookingOfferBean[] fleets;
	
	public ProductTypeBean[] productTypes;

	@Override
	public String toString() {
		return "PreBookingResponseBean [service=" + service + ", fleets=" + Arrays.toString(fleets) + ", productTypes="
				+ Arrays.toString(productTypes) + "]";
	}

	
}
