/*
 * Response payload that holds one detailed booking under the field name service. toString
 * delegates to that bean's own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingDetailsBean;

public class BookingDetailsResponseBean {

	public BookingDetailsBean service;

	@Override
	public String toString() {
		return "BookingDetailsResponseBean [service=" + service + "]";
	}
	
}
