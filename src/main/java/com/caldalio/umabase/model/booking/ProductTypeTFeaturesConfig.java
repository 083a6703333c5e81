/*
 * Bundles an optional notification with an array of feature groups.
 */
package com.caldalio.umabase.model.booking;

import java.io.Serializable;
import java.util.Arrays;

public class ProductTypeTFeaturesConfig implements Serializable {
	private BookingNotification notification;
	private ProductTypeTFeaturesGroup[] groups;

	public ProductTypeTFeaturesConfig() {
	}

	/**
	 * Both references are kept as given, with no copy of the groups array.
	 */
	public ProductTypeTFeaturesConfig(BookingNotification _notification,ProductTypeTFeaturesGroup[] _groups) {
		this.notification = _notification;
		this.groups = _groups;
	}

	public BookingNotification getNotification() {
		return notification;
	}

	public ProductTypeTFeaturesGroup[] getGroups() {
		return groups;
	}

	@Override
	public String toString() {
		return "ProductTypeTFeaturesConfig{" +
				"notification=" + notification +
				", groups=" + Arrays.toString(groups) +
				'}';
	}

	/**
	 * True only when groups is non-null and has at least one entry; the notification is ignored,
	 * so a config with just a notification reports false.
	 */
	public boolean hasContent(){
		return groups!=null && groups.length>0 ;
	}
}
