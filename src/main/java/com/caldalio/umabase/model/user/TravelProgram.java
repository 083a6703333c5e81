/*
 * Models a travel program with an id, name, icon and link, classified by a type string matched
 * against the TYPE_ constants. Each is...Type predicate tests that string against one constant.
 * isSupportedType, needsTermsApproval and isPlannerCompatible combine those predicates to decide
 * how a program may be used. The type is fixed by the three-argument constructor or changed
 * through _setType, since there is no plain setter.
 */
package com.caldalio.umabase.model.user;

public class TravelProgram {

    /**
     * Compared by exact, case-sensitive equals against type; a string that matches none of them
     * makes every predicate false.
     */
    public static final String TYPE_TRANSFER = "transfer";
    public static final String TYPE_PARKING_BOOKING = "parkingBooking";
    public static final String TYPE_ROUTE_TRACKING = "routeTracking";
    public static final String TYPE_URL = "url";
    public static final String TYPE_TRANSIT = "publicTransport";
    public static final String TYPE_MOBILITY = "freeFloat";
    public static final String TYPE_PARKING_ONSTREET_EXT = "onstreetExternal";
    public static final String TYPE_QOOB = "qoob";
    public static final String TYPE_CHECK_TICKET_QR = "checkTicketQr";

    private long id;
    private String name;
    private String type;
    private String iconUrl;
    private String link;
    private int linkType;

    /**
     * Ids of terms tied to this program; read by needsTermsApproval and left out of toString.
     */
    private long[] termsIds;

    public TravelProgram() {
    }

    public TravelProgram(long id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }


    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public boolean isTransferType() {
        // Calling equals on the constant means a null type yields false instead of throwing.
        return TYPE_TRANSFER.equals(type);
    }
    public boolean isParkingBookingType() {
        return TYPE_PARKING_BOOKING.equals(type);
    }
    public boolean isRouteTrackingType() {
        return TYPE_ROUTE_TRACKING.equals(type);
    }
    public boolean isLinkType() {
        return TYPE_URL.equals(type);
    }
    public boolean isTransitType() {
        return TYPE_TRANSIT.equals(type);
    }
    public boolean isMobilityType() {
        return TYPE_MOBILITY.equals(type);
    }
    public boolean isOnStreetParkingExternalType() {
        return TYPE_PARKING_ONSTREET_EXT.equals(type);
    }

    public boolean isQoobType() {
        return TYPE_QOOB.equals(type);
    }
    public boolean isTransitCheckTicketQRType() {
        return TYPE_CHECK_TICKET_QR.equals(type);
    }

    @Override
    public String toString() {
        return "TravelProgram{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", link='" + link + '\'' +
                ", linkType=" + linkType +
                '}';
    }

    public void _setType(String tmpType) {
        this.type = tmpType;
    }

    /**
     * True when type matches any of the nine constants; null or an unknown value such as "taxi"
     * gives false.
     */
    public boolean isSupportedType() {
        return isTransferType() || isParkingBookingType()||isLinkType()||
                isOnStreetParkingExternalType() ||
                isRouteTrackingType()||
                isTransitType()||
                isMobilityType()||
                isQoobType()||
                isTransitCheckTicketQRType();

    }

    public long[] getTermsIds() {
        return termsIds;
    }

    public void setTermsIds(long[] termsIds) {
        this.termsIds = termsIds;
    }

    /**
     * Needs all three: a non-null termsIds, at least one entry, and a url or routeTracking type.
     * For example, termsIds {7} with type transfer gives false, and an empty array with type url
     * also gives false.
     */
    public boolean needsTermsApproval() {
        return termsIds != null && termsIds.length > 0 && (isLinkType()||isRouteTrackingType());
    }

    /**
     * Only transfer, parkingBooking, freeFloat and onstreetExternal qualify; the other five types
     * do not.
     */
    public boolean isPlannerCompatible() {
        return isTransferType()||isParkingBookingType()||isMobilityType()||isOnStreetParkingExternalType();
    }
}
