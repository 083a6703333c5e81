/*
 * Holds one driver route: origin and destination coordinates and address text, timing, distances,
 * status, platform, and related breaks and companions. Coordinate setters drop the cached overview
 * polyline whenever a coordinate changes, so coordinates must be set before setOverviewPolyline or
 * the new polyline is discarded. Two values, the origin/destination address list and the time-zone
 * calendar, are built lazily under the object lock on first use and then reused. Most fields are
 * volatile so single reads and writes are visible across threads, but groups of fields are not
 * updated together atomically.
 */
package com.caldalio.umabase.model.routes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.GeoUtils;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class DriverRoute {

    /**
     * Status codes held in status; within this class only the two pending-breaks values are
     * tested, in needsBBreaks.
     */
    public final static int STATUS_DELETED = -500;
    public final static int STATUS_DISTANCE_ERROR = -400;
    public final static int STATUS_DISTANCE_NEEDS_REVIEW = -200;
    public final static int STATUS_TEST_OR_BAD_ROUTE = -100;
    public final static int STATUS_PENDING = 100;
    public final static int STATUS_FINISHED_IN_APP_WAITING_FOR_PLATFORM_RESULT = 150;
    public final static int STATUS_OK_BUT_PENDING_BREAKS = 200;
    public final static int STATUS_OK_BUT_PENDING_BREAKS_EDITABLE = 250;
    public final static int STATUS_READY_TO_SEND = 300;
    public final static int STATUS_READY_TO_SEND_EDITABLE = 350;
    public final static int STATUS_SENT = 400;

    /**
     * Cached map polyline and its encoded form, transient so Java serialization leaves them out;
     * any coordinate setter that sees a change clears both together.
     */
    private transient volatile PolylineOptions overviewPolyline;
    private transient volatile String encodedOverviewPolyline;
    private transient volatile boolean overviewPolylineIsEstimated;
    /**
     * Transient flag changed only through setTimeStartEditedByUser; setTimeStart does not touch
     * it.
     */
    private transient volatile boolean timeStartEditedByUser;

    private volatile double destinationLat;
    private volatile double destinationLon;
    private volatile double originLat;
    private volatile double originLon;
    private volatile long id;
    private volatile long deviceTripId;
    private volatile long timeStart;
    /**
     * Boxed so that null can mean no finish time, unlike timeStart, which is a primitive.
     */
    private volatile Long timeFinish;
    /**
     * Built by _getCalendar from timeZoneId and then reused; setTimeZoneId does not clear it, so a
     * zone change after the first call is not reflected.
     */
    private transient volatile Calendar _cal;
    /**
     * Intended values of distanceType; setDistanceType stores any int without checking it against
     * these.
     */
    public final static int DISTANCETYPE_MANUAL = 1;
    public final static int DISTANCETYPE_ESTIMATED = 2;
    public final static int DISTANCETYPE_AUTO = 3;
    private volatile long distanceEstimatedMeters;
    private volatile long distanceMeters;
    private volatile long distanceTrackedMeters;
    private volatile long idTravelProgram;
    private volatile long idPaymentProfile;
    private volatile String destinationAddressString;
    private volatile String originAddressString;
    private volatile String tripId;
    private volatile String platform;
    private volatile String statusText;
    private volatile String statusTextShort;
    private volatile String routeWayPoints;
    private volatile String timeZoneId;
    private volatile int distanceType;
    private volatile int status;
    private String description;
    private boolean editable;
    private int entryChannel;

    private SharedRouteCompanionUser[] companionUsers;
    private BookingBreak[] bookingBreaks;

    /**
     * Lazily built origin/destination list; see getAddresses.
     */
    private volatile ArrayList<BookingAddress> addresses;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDestinationAddressString(String destinationAddressString) {
        this.destinationAddressString = destinationAddressString;
    }

    public String getDestinationAddressString() {
        return destinationAddressString;
    }

    /**
     * Compares with ComparationUtils.equivCoord rather than ==, so only a change that helper
     * counts as different drops the cached polylines; the new value is stored either way.
     */
    public void setDestinationLat(double destinationLat) {
        if (!ComparationUtils.equivCoord(this.destinationLat, destinationLat)) {
            // si cambia lo destruimos el polylineoption...
            this.overviewPolyline = null;
            this.encodedOverviewPolyline = null;
        }
        this.destinationLat = destinationLat;
    }

    public double getDestinationLat() {
        return destinationLat;
    }

    public void setDestinationLon(double destinationLon) {
        if (!ComparationUtils.equivCoord(this.destinationLon, destinationLon)) {
            // si cambia lo destruimos el polylineoption...
            this.overviewPolyline = null;
            this.encodedOverviewPolyline = null;
        }
        this.destinationLon = destinationLon;
    }

    public double getDestinationLon() {
        return destinationLon;
    }

    public void setDeviceTripId(long deviceTripId) {
        this.deviceTripId = deviceTripId;
    }

    public long getDeviceTripId() {
        return deviceTripId;
    }

    public void setDistanceEstimatedMeters(long distanceEstimatedMeters) {
        this.distanceEstimatedMeters = distanceEstimatedMeters;
    }

    public long getDistanceEstimatedMeters() {
        return distanceEstimatedMeters;
    }

    public void setDistanceMeters(long distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public long getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceTrackedMeters(long distanceTrackedMeters) {
        this.distanceTrackedMeters = distanceTrackedMeters;
    }

    public long getDistanceTrackedMeters() {
        return distanceTrackedMeters;
    }

    public void setDistanceType(int distanceType) {
        this.distanceType = distanceType;
    }

    public int getDistanceType() {
        return distanceType;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEntryChannel(int entryChannel) {
        this.entryChannel = entryChannel;
    }

    public int getEntryChannel() {
        return entryChannel;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setIdTravelProgram(long idTravelProgram) {
        this.idTravelProgram = idTravelProgram;
    }

    public long getIdTravelProgram() {
        return idTravelProgram;
    }

    public void setIdPaymentProfile(long idPaymentProfile) {
        this.idPaymentProfile = idPaymentProfile;
    }

    public long getIdPaymentProfile() {
        return idPaymentProfile;
    }

    public void setOriginAddressString(String originAddressString) {
        this.originAddressString = originAddressString;
    }

    public String getOriginAddressString() {
        return originAddressString;
    }

    /**
     * The origin setters follow the same invalidation rule as the destination setters.
     */
    public void setOriginLat(double originLat) {
        if (!ComparationUtils.equivCoord(this.originLat, originLat)) {
            // si cambia lo destruimos el polylineoption...
            this.overviewPolyline = null;
            this.encodedOverviewPolyline = null;
        }
        this.originLat = originLat;
    }

    public double getOriginLat() {
        return originLat;
    }

    public void setOriginLon(double originLon) {
        if (!ComparationUtils.equivCoord(this.originLon, originLon)) {
            // si cambia lo destruimos el polylineoption...
            this.overviewPolyline = null;
            this.encodedOverviewPolyline = null;
        }
        this.originLon = originLon;
    }

    public double getOriginLon() {
        return originLon;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setRouteWayPoints(String routeWayPoints) {
        this.routeWayPoints = routeWayPoints;
    }

    public String getRouteWayPoints() {
        return routeWayPoints;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusText() {
        return statusText;

    }

    public void setStatusTextShort(String statusTextShort) {
        this.statusTextShort = statusTextShort;
    }

    public String getStatusTextShort() {
        return statusTextShort;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeStart() {
        return timeStart;
    }

    /**
     * Null clears the finish time.
     */
    public void setTimeFinish(Long timeFinish) {
        this.timeFinish = timeFinish;
    }

    public Long getTimeFinish() {
        return timeFinish;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setBookingBreaks(BookingBreak[] bookingBreaks) {
        this.bookingBreaks = bookingBreaks;
    }

    /**
     * Synchronized so two threads cannot both build the list. The first call builds exactly two
     * entries, origin at index 0 and destination at index 1, from the current address strings and
     * coordinates. Later setter calls do not refresh the list, and the same mutable list is
     * returned each time. After setAddresses(null), the next call rebuilds it.
     */
    public synchronized ArrayList<BookingAddress> getAddresses() {
        if (addresses == null) {
            addresses = new ArrayList<>(2);
            BookingAddress bo = new BookingAddress();
            bo.setDesc(getOriginAddressString());
            bo.setLatitude(getOriginLat());
            bo.setLongitude(getOriginLon());
            addresses.add(bo);
            BookingAddress bd = new BookingAddress();
            bd.setDesc(getDestinationAddressString());
            bd.setLatitude(getDestinationLat());
            bd.setLongitude(getDestinationLon());
            addresses.add(bd);
        }
        return addresses;
    }

    /**
     * Replaces the list outright; the coordinate and address-string fields are not updated from
     * it.
     */
    public synchronized void setAddresses(ArrayList<BookingAddress> addresses) {
        this.addresses = addresses;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public BookingBreak[] getBookingBreaks() {
        return bookingBreaks;
    }

    public SharedRouteCompanionUser[] getCompanionUsers() {
        return companionUsers;
    }

    public void setCompanionUsers(SharedRouteCompanionUser[] companionUsers) {
        this.companionUsers = companionUsers;
    }

    /**
     * TimeZone.getTimeZone returns the GMT zone for an id it does not recognise. If the lookup
     * throws, for example on a null id, a warning is logged and the device default zone is used.
     * Every caller gets the same Calendar instance, so a caller that changes its time changes it
     * for all.
     */
    public synchronized Calendar _getCalendar() {
        if (this._cal == null) {
            TimeZone tz = null;
            try {
                tz = TimeZone.getTimeZone(getTimeZoneId());
            } catch (Exception ex) {
                Debug.w("DriverRoute._getCalendar: Error parsing TZ [" + getTimeZoneId() + "]", ex);
            }
            this._cal = tz != null ? Calendar.getInstance(tz) : Calendar.getInstance();
        }
        return this._cal;
    }

    /**
     * Sets all three polyline values together. A later coordinate change nulls the polyline and
     * its encoded string but leaves the estimated flag as it was.
     */
    public void setOverviewPolyline(String encodedOverviewPolyline, PolylineOptions o, boolean overviewPolylineIsEstimated) {
        this.encodedOverviewPolyline = encodedOverviewPolyline;
        this.overviewPolyline = o;
        this.overviewPolylineIsEstimated = overviewPolylineIsEstimated;
    }

    public PolylineOptions getOverviewPolyline() {
        return overviewPolyline;
    }

    public String _getEncodedOverviewPolyline() {
        return encodedOverviewPolyline;
    }

    /**
     * True for any non-null, non-empty breaks array, whatever the status.
     */
    public boolean hasBBreaks() {
        return bookingBreaks != null && bookingBreaks.length > 0;
    }

    /**
     * Two breaks with status 250 give true, the same breaks with status 300 give false, and status
     * 200 with an empty array gives false.
     */
    public boolean needsBBreaks() {
        return bookingBreaks != null && bookingBreaks.length > 0 && (status == DriverRoute.STATUS_OK_BUT_PENDING_BREAKS || status == DriverRoute.STATUS_OK_BUT_PENDING_BREAKS_EDITABLE);
    }

    public boolean isOverviewPolylineFromEstimation() {
        return overviewPolylineIsEstimated;
    }

    /**
     * GeoUtils parses the raw waypoint string on every call; nothing is cached here.
     */
    public double[] getWaypointsCoords() {
        return GeoUtils.getWaypointsCoords(routeWayPoints);
    }

    /**
     * Debug text only; addresses shows null until getAddresses or setAddresses has set the list.
     */
    @Override
    public String toString() {
        return "DriverRoute{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", destinationAddressString='" + destinationAddressString + '\'' +
                ", destinationLat=" + destinationLat +
                ", destinationLon=" + destinationLon +
                ", deviceTripId=" + deviceTripId +
                ", distanceEstimatedMeters=" + distanceEstimatedMeters +
                ", distanceMeters=" + distanceMeters +
                ", distanceTrackedMeters=" + distanceTrackedMeters +
                ", distanceType=" + distanceType +
                ", editable=" + editable +
                ", entryChannel=" + entryChannel +
                ", idTravelProgram=" + idTravelProgram +
                ", idPaymentProfile=" + idPaymentProfile +
                ", originAddressString='" + originAddressString + '\'' +
                ", originLat=" + originLat +
                ", originLon=" + originLon +
                ", platform='" + platform + '\'' +
                ", status=" + status +
                ", statusText='" + statusText + '\'' +
                ", statusTextShort='" + statusTextShort + '\'' +
                ", timeStart=" + timeStart +
                ", distanceMeters=" + distanceMeters +
                ", platform='" + platform + '\'' +
                ", companionUsers=" + Arrays.toString(companionUsers) +
                ", timeFinish=" + timeFinish +
                ", tripId='" + tripId + '\'' +
                ", timeZoneId='" + timeZoneId + '\'' +
                ", addresses=" + addresses +
                '}';
    }


    public boolean isTimeStartEditedByUser() {
        return timeStartEditedByUser;
    }

    public void setTimeStartEditedByUser(boolean b) {
        timeStartEditedByUser = b;
    }

    /**
     * Exactly 0.0 for both coordinates counts as unset: (0.0, 0.0) gives false and (0.0, 12.5)
     * gives true.
     */
    public boolean hasOrigin() {
        return originLat != 0.0 || originLon != 0.0;
    }

    public boolean hasDestination() {
        return destinationLat != 0.0 || destinationLon != 0.0;
    }

    /**
     * A null companion array counts as zero.
     */
    public int getCompanionUserCount() {
        return companionUsers == null ? 0 : companionUsers.length;
    }

    /**
     * A null platform marks the route as manual; JsonIgnore keeps Jackson from writing this
     * derived value as a property.
     */
    @JsonIgnore
    public boolean isManual() {
        return platform == null;
    }
}
