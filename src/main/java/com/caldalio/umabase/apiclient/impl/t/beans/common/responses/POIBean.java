/*
 * Holds one point of interest: an integer id and type, two name strings, latitude and longitude as
 * doubles, and an address string. toString prints all of these fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class POIBean {

	public int id;
	public int type;
	public String name;
	public String nameEnglish;
	public double lat;
	public double lon;
	public String addressField;

	@Override
	public String toString() {
		return "POIBean [addressField=" + addressField + ", id=" + id
				+ ", lat=" + lat + ", lon=" + lon + ", name=" + name
				+ ", nameEnglish=" + nameEnglish + ", type=" + type + "]";
	}


}
