/*
 * Plain data holder for one mobility booking: every field is public and mutable and nothing is
 * validated, so callers read and write the fields directly. Numeric fields start at zero and
 * reference fields at null until something assigns them. Its only behaviour is toString, which
 * renders most of the fields on one line for logging.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceNotificationBean;

import java.util.Arrays;

public class MobilityBookingBean {
    /**
     * Primitive long, so an unset id reads as 0 rather than null, and a missing id cannot be told
     * apart from a real zero.
     */
    public long id;

    public String damageDescription;
    /**
     * The display strings sit beside numeric counterparts such as roadDistance, roadTime and
     * fuelStatePercentage, and nothing in this class keeps the text and the numbers in step.
     */
    public String displayFinishPrice;
    public String displayFuelStatePercentage;
    public String displayRoadDistance;
    public String displayRoadTime;
    public double distanceEstimated;
    public double distanceMeters;
    public double fuelStatePercentage;
    public int helmets;
    public long idTravelProgram;
    public long idUserPaymentProfile;
    public String initialAddress;
    /**
     * May be null; toString prints it with Arrays.toString, which gives "null" for a null array
     * and otherwise lists each element through its own toString.
     */
    public MobilityServiceNotificationBean[] notificationList;
    public String paymentMethodDescription;
    public String paymentMethodIconURL;
    public String provider;
    public String vehicleBrand;
    public String vehicleImageUrl;
    public String vehicleSign;
    public String walkingDistance;

    public double roadDistance;
    public int roadTime;
    public int status;
    public long timeEndBooking;
    public int timeEstimatedArrival;
    public long timeInitBooking;
    public long timeValidUntil;
    /**
     * The current, origin and destination positions are each split into separate lat and lon
     * doubles, so a position with only one half set is possible.
     */
    public double vehicleLat;
    public double vehicleLon;
    /**
     * Held as a String here, unlike the long vehicle ids in the parking request beans.
     */
    public String idVehicle;
    public double originVehicleLat;
    public double originVehicleLon;
    public double destinationVehicleLat;
    public double destinationVehicleLon;
    public String availableKms;
    public String providerImageURL;

    public MobilityServiceActionBean[] actionList;
    /**
     * Declared as Object, so it can hold any value the caller assigns, and toString leaves it out.
     */
    public Object cost;

    /**
     * String fields are wrapped in single quotes and arrays are expanded element by element, so
     * helmets=2 prints as a bare number while provider prints as provider='...' and a null string
     * as 'null'.
     */
    @Override
    public String toString() {
        return "MobilityBookingBean{"
                + "id=" + id
                + ", damageDescription='" + damageDescription + '\''
                + ", displayFinishPrice='" + displayFinishPrice + '\''
                + ", displayFuelStatePercentage='" + displayFuelStatePercentage + '\''
                + ", displayRoadDistance='" + displayRoadDistance + '\''
                + ", displayRoadTime='" + displayRoadTime + '\''
                + ", distanceEstimated=" + distanceEstimated
                + ", distanceMeters=" + distanceMeters
                + ", fuelStatePercentage=" + fuelStatePercentage
                + ", helmets=" + helmets
                + ", idTravelProgram=" + idTravelProgram
                + ", idUserPaymentProfile=" + idUserPaymentProfile
                + ", initialAddress='" + initialAddress + '\''
                + ", notificationList=" + Arrays.toString(notificationList)
                + ", paymentMethodDescription='" + paymentMethodDescription + '\''
                + ", paymentMethodIconURL='" + paymentMethodIconURL + '\''
                + ", provider='" + provider + '\''
                + ", vehicleBrand='" + vehicleBrand + '\''
                + ", vehicleImageUrl='" + vehicleImageUrl + '\''
                + ", vehicleSign='" + vehicleSign + '\''
                + ", walkingDistance='" + walkingDistance + '\''
                + ", roadDistance=" + roadDistance
                + ", roadTime=" + roadTime
                + ", status=" + status
                + ", timeEndBooking=" + timeEndBooking
                + ", timeEstimatedArrival=" + timeEstimatedArrival
                + ", timeInitBooking=" + timeInitBooking
                + ", timeValidUntil=" + timeValidUntil
                + ", vehicleLat=" + vehicleLat
                + ", vehicleLon=" + vehicleLon
                + ", idVehicle='" + idVehicle + '\''
                + ", originVehicleLat=" + originVehicleLat
                + ", originVehicleLon=" + originVehicleLon
                + ", destinationVehicleLat=" + destinationVehicleLat
                + ", destinationVehicleLon=" + destinationVehicleLon
                + ", availableKms='" + availableKms + '\''
                + ", providerImageURL='" + providerImageURL + '\''
                + ", actionList=" + Arrays.toString(actionList)
                + '}';
    }
}
