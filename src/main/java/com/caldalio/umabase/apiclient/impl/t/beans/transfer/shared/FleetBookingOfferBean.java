/*
 * One fleet's offer, with customer and supplier prices kept as strings and an array of taxi
 * features.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.TaxiFeatureBean;

import java.util.Arrays;

public class FleetBookingOfferBean {

	public long id;
	
	public String nameLong;
	public String timeServiceStart;

	public String priceCustomerTotal;
	public String priceSupplierTotal;

	public String pickUpDescription;

	public TaxiFeatureBean[] taxiFeatures;

	/**
	 * This is a primitive, so it reads false when not set; toString does not print it.
	 */
	public boolean isDispatch;


	@Override
	public String toString() {
	    // Labels the output FleetOffer and prints taxiFeatures through Arrays.toString, which
	    // handles a null array.
	    return "FleetOffer [id=" + id + ", nameLong=" + nameLong + ", timeServiceStart=" + timeServiceStart
                + ", priceCustomerTotal=" + priceCustomerTotal + ", priceSupplierTotal=" + priceSupplierTotal
                + ", pickUpDescription=" + pickUpDescription + ", taxiFeatures="
                + Arrays.toString(taxiFeatures) + "]";
    }

}
