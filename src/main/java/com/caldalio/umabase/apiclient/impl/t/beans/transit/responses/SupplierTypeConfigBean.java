/*
 * Holds an array of SupplierTypeBean display settings, expanded element by element in toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import java.util.Arrays;

public class SupplierTypeConfigBean {

	public SupplierTypeBean[] supplierTypes;

	@Override
	public String toString() {
		return "SupplierTypeConfigBean{" +
				"supplierTypes=" + Arrays.toString(supplierTypes) +
				'}';
	}
}
