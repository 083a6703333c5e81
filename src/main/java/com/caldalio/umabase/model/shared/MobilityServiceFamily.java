/*
 * Four service families as public integer codes, numbered 1 to 4.
 */
package com.caldalio.umabase.model.shared;

public class MobilityServiceFamily {

    public static final int FAMILY_TRANSFER = 1;
    public static final int FAMILY_PARKING = 2;
    public static final int FAMILY_MOBILITY = 3;
    public static final int FAMILY_TRANSIT = 4;

}
