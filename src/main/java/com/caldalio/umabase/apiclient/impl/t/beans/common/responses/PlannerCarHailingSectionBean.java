/*
 * Holds one car hailing section: a PlannerNotificationBean, a title and an array of
 * ProductTypeBean entries. toString prints all three, and prints the array through
 * Arrays.toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeBean;

import java.util.Arrays;

public class PlannerCarHailingSectionBean {

	public PlannerNotificationBean notification;
	public String title;
	public ProductTypeBean[] productTypes;

	@Override
	public String toString() {
		return "PlannerCarHailingSectionBean{" +
				"notification=" + notification +
				", title='" + title + '\'' +
				", productTypes=" + Arrays.toString(productTypes) +
				'}';
	}
}
