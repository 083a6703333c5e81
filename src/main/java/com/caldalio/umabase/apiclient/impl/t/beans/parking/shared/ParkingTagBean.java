/*
 * Text, opacity and two color strings for one tag; the class has no toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

public class ParkingTagBean {

    public String textTag;
    public float opacity;
    public String textColor;
    public String backgroundColor;

}
