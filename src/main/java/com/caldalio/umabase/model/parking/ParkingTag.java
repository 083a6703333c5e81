/*
 * Marks parking tags as a distinct ColorTag type, adding no members.
 */
package com.caldalio.umabase.model.parking;

import com.caldalio.umabase.model.util.ColorTag;

public class ParkingTag extends ColorTag {
}
