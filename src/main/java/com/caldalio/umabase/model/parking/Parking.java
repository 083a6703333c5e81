/*
 * Holds the data of one parking place as a plain bean whose fields are filled through setters and
 * read back through getters. The transfer and transportation type strings are kept raw, and four
 * static checks classify them by exact string match. Each instance check forwards its own field to
 * the matching static check, so a caller can classify either a Parking or a bare string. Array
 * fields are stored and returned as the same references, with no copy. The class acts as an
 * ObjectWithKey for ResultsByTravelProgram through getIdKey, which returns the string id.
 */
package com.caldalio.umabase.model.parking;

import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.util.ResultsByTravelProgram;

import java.util.Arrays;

/**
 * getIdKey returns the String id field, not the numeric idParking, so a Parking with no id set has
 * a null key.
 */
public class Parking implements ResultsByTravelProgram.ObjectWithKey {

    /**
     * Values compared by the is...TransportationType checks with String.equals, so matching is
     * exact and case-sensitive: "Airport" matches neither constant.
     */
    private static final String TRANSPORT_TYPE_AIRPORT = "airport";
    private static final String TRANSPORT_TYPE_CITY = "city";

    /**
     * Values compared by the is...TransferType checks, also exact and case-sensitive; any other
     * value, or null, makes both checks false.
     */
    private static final String TRANSFER_TYPE_VALET = "valet";
    private static final String TRANSFER_TYPE_SHUTTLE = "shuttle";

    /**
     * String key returned by getIdKey; it is kept apart from idParking and no code here ties the
     * two together.
     */
    private String id;
    /**
     * Numeric id, separate from the string id; the type holds no check that the two agree.
     */
    private long idParking;
    private String address;
    private boolean allowsBooking;
    private boolean allowsPayAsYouGo;
    private boolean available;
    private int bookingMinimumHours;
    /**
     * Numeric distance; displayDistance holds a ready-made string, and neither is computed from
     * the other here.
     */
    private float distanceKm;
    /**
     * Arrays such as this one may be null; toString prints a null array as "null" through
     * Arrays.toString.
     */
    private ParkingEntrance[] entrances;
    private String imageThumbURL;
    private String localityName;
    private String parkingName;
    private String timeZone;
    private ParkingTag[] parkingTags;
    private String postalCode;
    private String timeToCancelWarning;
    private String transportationType;
    /**
     * Display text for the price; the numeric price field is set on its own and never formatted
     * into this string by this class.
     */
    private String displayPrice;
    private String currency;

    private String displayDistance;
    private String description;
    private String openingHours;

    private ParkingFeature[] features;
    private ParkingDoor[] doors;

    private MobilityServiceNotification[] notifications;
    /**
     * Raw transfer type, classified only through isValetTransferType and isShuttleTransferType.
     */
    private String transferType;
    private String transferDescription;

    private String[] imageURLs;

    private TransportationField[] transportationFields;
    private MobilityServiceAction[] actions;

    /**
     * Numeric price, independent of displayPrice and currency.
     */
    private double price;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIdParking(long idParking) {
        this.idParking = idParking;
    }

    public long getIdParking() {
        return idParking;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAllowsBooking(boolean allowsBooking) {
        this.allowsBooking = allowsBooking;
    }

    public boolean isAllowsBooking() {
        return allowsBooking;
    }

    public void setAllowsPayAsYouGo(boolean allowsPayAsYouGo) {
        this.allowsPayAsYouGo = allowsPayAsYouGo;
    }

    public boolean isAllowsPayAsYouGo() {
        return allowsPayAsYouGo;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setBookingMinimumHours(int bookingMinimumHours) {
        this.bookingMinimumHours = bookingMinimumHours;
    }

    public int getBookingMinimumHours() {
        return bookingMinimumHours;
    }

    public void setDistanceKm(float distanceKm) {
        this.distanceKm = distanceKm;
    }

    public float getDistanceKm() {
        return distanceKm;
    }

    /**
     * Keeps the caller's array reference, so later changes to its elements show through
     * getEntrances.
     */
    public void setEntrances(ParkingEntrance[] entrances) {
        this.entrances = entrances;
    }

    public ParkingEntrance[] getEntrances() {
        return entrances;
    }

    public void setImageThumbURL(String imageThumbURL) {
        this.imageThumbURL = imageThumbURL;
    }

    public String getImageThumbURL() {
        return imageThumbURL;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingTags(ParkingTag[] parkingTags) {
        this.parkingTags = parkingTags;
    }

    public ParkingTag[] getParkingTags() {
        return parkingTags;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setTimeToCancelWarning(String timeToCancelWarning) {
        this.timeToCancelWarning = timeToCancelWarning;
    }

    public String getTimeToCancelWarning() {
        return timeToCancelWarning;
    }

    public void setTransportationType(String transportationType) {
        this.transportationType = transportationType;
    }

    public String getTransportationType() {
        return transportationType;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDisplayDistance() {
        return displayDistance;
    }

    public void setDisplayDistance(String displayDistance) {
        this.displayDistance = displayDistance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setFeatures(ParkingFeature[] features) {
        this.features = features;
    }

    public ParkingFeature[] getFeatures() {
        return features;
    }

    public void setNotifications(MobilityServiceNotification[] notifications) {
        this.notifications = notifications;
    }

    public MobilityServiceNotification[] getNotifications() {
        return notifications;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferDescription(String transferDescription) {
        this.transferDescription = transferDescription;
    }

    public String getTransferDescription() {
        return transferDescription;
    }

    /**
     * Reads the current transferType on each call, so the result follows later setTransferType
     * calls.
     */
    public boolean isValetTransferType() {
        return isValetTransferType(transferType);
    }

    public boolean isShuttleTransferType() {
        return isShuttleTransferType(transferType);
    }

    /**
     * Same delegation as the transfer checks, using transportationType.
     */
    public boolean isCityTransportationType() {
        return isCityTransportationType(transportationType);
    }

    public boolean isAirportTransportationType() {
        return isAirportTransportationType(transportationType);
    }

    /**
     * Calls equals on the constant, so a null argument returns false instead of throwing; "valet"
     * gives true, "Valet" gives false.
     */
    public static boolean isValetTransferType(String transferType) {
        return TRANSFER_TYPE_VALET.equals(transferType);
    }

    /**
     * Null-safe and case-sensitive in the same way: only the exact string "shuttle" gives true.
     */
    public static boolean isShuttleTransferType(String transferType) {
        return TRANSFER_TYPE_SHUTTLE.equals(transferType);
    }

    /**
     * Only the exact string "city" gives true; null gives false.
     */
    public static boolean isCityTransportationType(String transportationType) {
        return TRANSPORT_TYPE_CITY.equals(transportationType);
    }

    /**
     * Only the exact string "airport" gives true; a field that was never set is null and gives
     * false.
     */
    public static boolean isAirportTransportationType(String transportationType) {
        return TRANSPORT_TYPE_AIRPORT.equals(transportationType);
    }

    public void setImageURLs(String[] imageURLs) {
        this.imageURLs = imageURLs;
    }

    public String[] getImageURLs() {
        return imageURLs;
    }

    public void setTransportationFields(TransportationField[] transportationFields) {
        this.transportationFields = transportationFields;
    }

    public TransportationField[] getTransportationFields() {
        return transportationFields;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Each array is printed with Arrays.toString, which shows its elements through their own
        // toString and a null array as "null".
        return "Parking{" +
                "id='" + id + '\'' +
                ", idParking=" + idParking +
                ", address='" + address + '\'' +
                ", allowsBooking=" + allowsBooking +
                ", allowsPayAsYouGo=" + allowsPayAsYouGo +
                ", available=" + available +
                ", bookingMinimumHours=" + bookingMinimumHours +
                ", distanceKm=" + distanceKm +
                ", entrances=" + Arrays.toString(entrances) +
                ", imageThumbURL='" + imageThumbURL + '\'' +
                ", localityName='" + localityName + '\'' +
                ", parkingName='" + parkingName + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", parkingTags=" + Arrays.toString(parkingTags) +
                ", postalCode='" + postalCode + '\'' +
                ", timeToCancelWarning='" + timeToCancelWarning + '\'' +
                ", transportationType='" + transportationType + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", currency='" + currency + '\'' +
                ", displayDistance='" + displayDistance + '\'' +
                ", description='" + description + '\'' +
                ", openingHours='" + openingHours + '\'' +
                ", features=" + Arrays.toString(features) +
                ", doors=" + Arrays.toString(doors) +
                ", notifications=" + Arrays.toString(notifications) +
                ", transferType='" + transferType + '\'' +
                ", transferDescription='" + transferDescription + '\'' +
                ", imageURLs=" + Arrays.toString(imageURLs) +
                ", transportationFields=" + Arrays.toString(transportationFields) +
                ", price=" + price +
                '}';
    }

    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    @Override
    public String getIdKey() {
        // Returns the string id, so callers keying results by this value see null until setId has
        // been called.
        return this.id;
    }

    public ParkingDoor[] getDoors() {
        return doors;
    }

    public void setDoors(ParkingDoor[] doors) {
        this.doors = doors;
    }

    /**
     * Stored as an opaque string; no parsing or zone check happens here.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
