/*
 * Describes one mobility vehicle for display: provider and model names, image and icon URLs, an
 * address, walking time and distance, price text, position, fuel level, helmets, availability
 * counts, and nested notification and action arrays. Several values come as display strings, and
 * numeric counterparts such as walkingTimeInSeconds and distanceMeters sit alongside them.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceNotificationBean;

import java.util.Arrays;

public class MobilityVehicleBean {

    public String provider;
    public String manufacturer;
    public String model;
    public String sign;

    public String idInternal;

    public String vehicleImageURL;
    public String providerImageURL;
    public String addressString;
    public String plannerIconURL;

    /**
     * walkingTime and walkingDistance are text and are separate from the numeric
     * walkingTimeInSeconds and distanceMeters below, so setting one does not change the other.
     */
    public String walkingTime;
    public String walkingDistance;
    public String description;
    public String damageDescription;
    public String displayPrice;

    /**
     * Primitive numbers default to 0 when unset, so a vehicle with no position reads as lat 0.0,
     * lon 0.0 and cannot be told apart from that real point.
     */
    public double lat;
    public double lon;

    public float fuelStatePercentage;
    public int helmets;
    public long timeInitBooking;
    public int  walkingTimeInSeconds;
    public float distanceMeters;
    public String availableKms;
    public int availableVehicles;
    public int availableBases;

    public String light;

    /**
     * Both arrays may be null. toString prints null for a null array, [] for an empty one, and
     * otherwise each element's own toString.
     */
    public MobilityServiceNotificationBean[] notifications;

    public MobilityServiceActionBean[] actions;




    /**
     * Prints the fields in declaration order up to actions but leaves out availableVehicles,
     * availableBases and light, which must be read from the fields directly.
     */
    @Override
    public String toString() {
        return "MobilityVehicleBean{" +
                "provider='" + provider + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", sign='" + sign + '\'' +
                ", idInternal='" + idInternal + '\'' +
                ", vehicleImageURL='" + vehicleImageURL + '\'' +
                ", providerImageURL='" + providerImageURL + '\'' +
                ", addressString='" + addressString + '\'' +
                ", plannerIconURL='" + plannerIconURL + '\'' +
                ", walkingTime='" + walkingTime + '\'' +
                ", walkingDistance='" + walkingDistance + '\'' +
                ", description='" + description + '\'' +
                ", damageDescription='" + damageDescription + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", fuelStatePercentage=" + fuelStatePercentage +
                ", helmets=" + helmets +
                ", timeInitBooking=" + timeInitBooking +
                ", walkingTimeInSeconds=" + walkingTimeInSeconds +
                ", distanceMeters=" + distanceMeters +
                ", availableKms=" + availableKms +
                ", notifications=" + Arrays.toString(notifications) +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }
}
