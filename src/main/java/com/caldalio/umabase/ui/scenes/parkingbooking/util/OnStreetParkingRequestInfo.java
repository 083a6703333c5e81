/*
 * Mutable holder for an on-street parking deep link, two ids and a reference location. The booking
 * flow carries it across screens so it can later open the link or return to the on-street link
 * screen with the same values.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking.util;

import android.location.Location;

public class OnStreetParkingRequestInfo {
    /**
     * When null, validatePaymentForBooking falls back to its separate off-street link after a
     * successful validation.
     */
    private String linkURL;
    /**
     * Read back with tpId and refLocation when gotoOnStreetParkingLink resumes the on-street flow
     * after a payment profile edit or wallet recharge.
     */
    private long ppId;
    private long tpId;
    private Location refLocation;

    public String getLinkURL() {
        return linkURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public long getPpId() {
        return ppId;
    }

    public void setPpId(long ppId) {
        this.ppId = ppId;
    }

    public long getTpId() {
        return tpId;
    }

    public void setTpId(long tpId) {
        this.tpId = tpId;
    }

    public Location getRefLocation() {
        return refLocation;
    }

    public void setRefLocation(Location refLocation) {
        this.refLocation = refLocation;
    }

    @Override
    public String toString() {
        return "OnStreetParkingRequestInfo{" +
                "linkURL='" + linkURL + '\'' +
                ", ppId=" + ppId +
                ", tpId=" + tpId +
                ", refLocation=" + refLocation +
                '}';
    }
}
