/*
 * Describes how one supplier type is shown: an int type, a color string, four pin image strings
 * for the plain, mini, selected and non-selected cases, and a visual mode flag.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class SupplierTypeBean {

	public int type;
	
	public String color;
	
	public String imagePin;
	
	public String miniImagePin;
	
	public String selectedImagePin;
	
	public String nonSelectedImagePin;
	
	/**
	 * Defaults to false when never assigned.
	 */
	public boolean busupVisualMode;

	@Override
	public String toString() {
		return "SupplierTypeBean{" +
				"type=" + type +
				", color='" + color + '\'' +
				", imagePin='" + imagePin + '\'' +
				", miniImagePin='" + miniImagePin + '\'' +
				", selectedImagePin='" + selectedImagePin + '\'' +
				", nonSelectedImagePin='" + nonSelectedImagePin + '\'' +
				", busupVisualMode=" + busupVisualMode +
				'}';
	}
}
