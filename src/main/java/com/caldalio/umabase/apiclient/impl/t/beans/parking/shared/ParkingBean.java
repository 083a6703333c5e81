/*
 * Holds one parking's data as public fields with no logic beyond toString, so any field left unset
 * keeps Java's default: null for strings and arrays, 0 for numbers and false for booleans. Nested
 * arrays tie it to this package's entrance, tag, feature, door and transportation-field beans and
 * to the shared action and notification beans.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceNotificationBean;

import java.util.Arrays;

public class ParkingBean {

    public String id;
    /**
     * Numeric identifier kept beside the string id; it prints unquoted in toString, where an unset
     * value shows as 0.
     */
    public long idParking;
    public String parkingName;
    public String localityName;
    public String address;
    public String postalCode;
    public String timeZone;
    public boolean allowsBooking;
    public boolean allowsPayg;
    public boolean available;
    public String dailyRateType;
    /**
     * The numeric price and its display text are separate fields, and nothing here keeps them in
     * step, so setting one leaves the other unchanged.
     */
    public double price;
    public String displayPrice;
    public float distanceKm;
    public String displayDistance;
    public String imageThumb;
    public MobilityServiceActionBean[] actions;
    public String description;
    public int bookingMinimumHours;
    public String currency;
    public ParkingEntranceBean[] entrances;
    public MobilityServiceNotificationBean[] notifications;
    /**
     * ParkingTagBean has no toString, so inside this bean's toString each tag prints in Object's
     * default class-name-and-hash form.
     */
    public ParkingTagBean[] parkingTags;
    public ParkingFeatureBean[] parkingFeatures;
    public String timeToCancelWarning;
    public String transferDescription;
    public String transferType;
    public String timeTableDescription;
    public String[] imageURLs;
    public ParkingDoorBean[] doors;
    public String transportationType;
    public TransportationFieldBean[] transportationFields;

    @Override
    public String toString() {
        // Builds the text by concatenation, so a null string field shows as 'null' inside quotes.
        // Each array goes through Arrays.toString, which gives null for a null array and otherwise
        // [a, b] from each element's own toString.
        return "ParkingBean{" +
                "id='" + id + '\'' +
                ", idParking=" + idParking +
                ", parkingName='" + parkingName + '\'' +
                ", localityName='" + localityName + '\'' +
                ", address='" + address + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", allowsBooking=" + allowsBooking +
                ", allowsPayg=" + allowsPayg +
                ", available=" + available +
                ", dailyRateType='" + dailyRateType + '\'' +
                ", price=" + price +
                ", displayPrice='" + displayPrice + '\'' +
                ", distanceKm=" + distanceKm +
                ", displayDistance='" + displayDistance + '\'' +
                ", imageThumb='" + imageThumb + '\'' +
                ", description='" + description + '\'' +
                ", transportationType='" + transportationType + '\'' +
                ", bookingMinimumHours=" + bookingMinimumHours +
                ", currency='" + currency + '\'' +
                ", timeToCancelWarning='" + timeToCancelWarning + '\'' +
                ", entrances=" + Arrays.toString(entrances) +
                ", notifications=" + Arrays.toString(notifications) +
                ", parkingTags=" + Arrays.toString(parkingTags) +
                ", parkingFeatures=" + Arrays.toString(parkingFeatures) +
                ", transferDescription='" + transferDescription + '\'' +
                ", transferType='" + transferType + '\'' +
                ", timeTableDescription='" + timeTableDescription + '\'' +
                ", imageURLs=" + Arrays.toString(imageURLs) +
                '}';
    }
}
