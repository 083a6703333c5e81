/*
 * Holds the client-side state of one vehicle-sharing booking as many independently settable
 * fields, from vehicle and payment details to road distance, timing and coordinates. An integer
 * status drives the is* queries, and the constants below define its known values. The booking
 * start time feeds the ordering hooks inherited from AbstractBooking. Equality rests on the id, or
 * on the start time while no id is set. Fields are volatile, so each single read sees the latest
 * write from any thread, but nothing groups several fields into one atomic update.
 */
package com.caldalio.umabase.model.mobility;

import com.caldalio.umabase.model.booking.AbstractBooking;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;

import java.util.Arrays;

/**
 * Extends AbstractBooking and supplies both of its ordering timestamps further down.
 */
public class MobilityBooking extends AbstractBooking {
    /**
     * Volatile covers only the array reference: swapping in a new array is seen by other threads,
     * but writes into its elements get no such guarantee.
     */
    private volatile MobilityServiceAction[] actionList;
    private volatile String damageDescription;
    private volatile String displayFinishPrice;
    private volatile String displayFuelStatePercentage;
    private volatile String displayRoadDistance;
    private volatile String displayRoadTime;
    /**
     * Numeric distances sit beside preformatted display strings such as displayRoadDistance, and
     * nothing here keeps the two in step, so setting one leaves the other unchanged.
     */
    private volatile double distanceEstimatedMeters;
    private volatile double distanceMeters;
    /**
     * A float with a separate display string, displayFuelStatePercentage; the two are set
     * independently.
     */
    private volatile float fuelStatePercentage;
    private volatile int helmets;
    /**
     * Zero means no id yet, and in that case equals compares timeInitBooking instead.
     */
    private volatile long id;
    private volatile long idTravelProgram;
    private volatile long idUserPaymentProfile;
    private volatile String initialAddress;
    /**
     * Like actionList, only the reference is volatile, and the getter hands out the stored array
     * itself.
     */
    private volatile MobilityServiceNotification[] notificationList;
    private volatile String paymentMethodDescription;
    private volatile String paymentMethodIconURL;
    private volatile String provider;
    private volatile String vehicleBrand;
    private volatile String vehicleImageUrl;
    private volatile String vehicleSign;
    private volatile String displayWalkingDistance;
    private volatile double roadDistanceMeters;
    private volatile int roadTimeSeconds;
    /**
     * Expected to hold one of the STATUS_ constants; a new instance starts at 0, which matches
     * none of them, yet isActive reports it as active.
     */
    private volatile int status;
    private volatile long timeEndBooking;
    private volatile int timeEstimatedArrival;
    /**
     * Also returned by getPrimaryOrderTS, so changing it moves this booking in any ordering built
     * on that value and changes equality while id is 0.
     */
    private volatile long timeInitBooking;
    private volatile long timeValidUntil;
    /**
     * Current vehicle position, kept apart from the origin and destination pairs below.
     */
    private volatile double vehicleLat;
    private volatile double vehicleLon;
    private volatile String idVehicle;
    /**
     * Origin and destination coordinates default to 0, so an unset pair reads as 0,0.
     */
    private volatile double originVehicleLat;
    private volatile double originVehicleLon;
    private volatile double destinationVehicleLat;
    private volatile double destinationVehicleLon;
    private volatile String availableKms;
    private volatile String providerImageURL;

    /**
     * Returns the stored array without copying, so callers share it with this booking.
     */
    public MobilityServiceAction[] getActionList() {
        return actionList;
    }

    public void setActionList(MobilityServiceAction[] actionList) {
        this.actionList = actionList;
    }

    public String getDamageDescription() {
        return damageDescription;
    }

    public void setDamageDescription(String damageDescription) {
        this.damageDescription = damageDescription;
    }

    public String getDisplayFinishPrice() {
        return displayFinishPrice;
    }

    public void setDisplayFinishPrice(String displayFinishPrice) {
        this.displayFinishPrice = displayFinishPrice;
    }

    public String getDisplayFuelStatePercentage() {
        return displayFuelStatePercentage;
    }

    public void setDisplayFuelStatePercentage(String displayFuelStatePercentage) {
        this.displayFuelStatePercentage = displayFuelStatePercentage;
    }

    public String getDisplayRoadDistance() {
        return displayRoadDistance;
    }

    public void setDisplayRoadDistance(String displayRoadDistance) {
        this.displayRoadDistance = displayRoadDistance;
    }

    public String getDisplayRoadTime() {
        return displayRoadTime;
    }

    public void setDisplayRoadTime(String displayRoadTime) {
        this.displayRoadTime = displayRoadTime;
    }

    public double getDistanceEstimatedMeters() {
        return distanceEstimatedMeters;
    }

    public void setDistanceEstimatedMeters(double distanceEstimatedMeters) {
        this.distanceEstimatedMeters = distanceEstimatedMeters;
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(double distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public float getFuelStatePercentage() {
        return fuelStatePercentage;
    }

    public void setFuelStatePercentage(float fuelStatePercentage) {
        this.fuelStatePercentage = fuelStatePercentage;
    }

    public int getHelmets() {
        return helmets;
    }

    public void setHelmets(int helmets) {
        this.helmets = helmets;
    }

    public long getId() {
        return id;
    }

    /**
     * Setting a non-zero id changes how equals behaves: after this call the start time no longer
     * counts.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getIdTravelProgram() {
        return idTravelProgram;
    }

    public void setIdTravelProgram(long idTravelProgram) {
        this.idTravelProgram = idTravelProgram;
    }

    public long getIdUserPaymentProfile() {
        return idUserPaymentProfile;
    }

    public void setIdUserPaymentProfile(long idUserPaymentProfile) {
        this.idUserPaymentProfile = idUserPaymentProfile;
    }

    public String getInitialAddress() {
        return initialAddress;
    }

    public void setInitialAddress(String initialAddress) {
        this.initialAddress = initialAddress;
    }

    public MobilityServiceNotification[] getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(MobilityServiceNotification[] notificationList) {
        this.notificationList = notificationList;
    }

    public String getPaymentMethodDescription() {
        return paymentMethodDescription;
    }

    public void setPaymentMethodDescription(String paymentMethodDescription) {
        this.paymentMethodDescription = paymentMethodDescription;
    }

    public String getPaymentMethodIconURL() {
        return paymentMethodIconURL;
    }

    public void setPaymentMethodIconURL(String paymentMethodIconURL) {
        this.paymentMethodIconURL = paymentMethodIconURL;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public String getVehicleImageUrl() {
        return vehicleImageUrl;
    }

    public void setVehicleImageUrl(String vehicleImageUrl) {
        this.vehicleImageUrl = vehicleImageUrl;
    }

    public String getVehicleSign() {
        return vehicleSign;
    }

    public void setVehicleSign(String vehicleSign) {
        this.vehicleSign = vehicleSign;
    }

    public String getDisplayWalkingDistance() {
        return displayWalkingDistance;
    }

    public void setDisplayWalkingDistance(String displayWalkingDistance) {
        this.displayWalkingDistance = displayWalkingDistance;
    }

    public double getRoadDistanceMeters() {
        return roadDistanceMeters;
    }

    public void setRoadDistanceMeters(double roadDistanceMeters) {
        this.roadDistanceMeters = roadDistanceMeters;
    }

    public int getRoadTimeSeconds() {
        return roadTimeSeconds;
    }

    public void setRoadTimeSeconds(int roadTimeSeconds) {
        this.roadTimeSeconds = roadTimeSeconds;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No check is made that the value is one of the STATUS_ constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimeEndBooking() {
        return timeEndBooking;
    }

    public void setTimeEndBooking(long timeEndBooking) {
        this.timeEndBooking = timeEndBooking;
    }

    public int getTimeEstimatedArrival() {
        return timeEstimatedArrival;
    }

    public void setTimeEstimatedArrival(int timeEstimatedArrival) {
        this.timeEstimatedArrival = timeEstimatedArrival;
    }

    public long getTimeInitBooking() {
        return timeInitBooking;
    }

    public void setTimeInitBooking(long timeInitBooking) {
        this.timeInitBooking = timeInitBooking;
    }

    public long getTimeValidUntil() {
        return timeValidUntil;
    }

    public void setTimeValidUntil(long timeValidUntil) {
        this.timeValidUntil = timeValidUntil;
    }

    public double getVehicleLat() {
        return vehicleLat;
    }

    public void setVehicleLat(double vehicleLat) {
        this.vehicleLat = vehicleLat;
    }

    public double getVehicleLon() {
        return vehicleLon;
    }

    public void setVehicleLon(double vehicleLon) {
        this.vehicleLon = vehicleLon;
    }

    public String getIdVehicle() {
        return idVehicle;
    }

    public void setIdVehicle(String idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setOriginVehicleLat(double originVehicleLat) {
        this.originVehicleLat = originVehicleLat;
    }

    public double getOriginVehicleLat() {
        return originVehicleLat;
    }

    public void setOriginVehicleLon(double originVehicleLon) {
        this.originVehicleLon = originVehicleLon;
    }

    public double getOriginVehicleLon() {
        return originVehicleLon;
    }

    public void setDestinationVehicleLat(double destinationVehicleLat) {
        this.destinationVehicleLat = destinationVehicleLat;
    }

    public double getDestinationVehicleLat() {
        return destinationVehicleLat;
    }

    public void setDestinationVehicleLon(double destinationVehicleLon) {
        this.destinationVehicleLon = destinationVehicleLon;
    }

    public double getDestinationVehicleLon() {
        return destinationVehicleLon;
    }

    public void setAvailableKms(String availableKms) {
        this.availableKms = availableKms;
    }

    public String getAvailableKms() {
        return availableKms;
    }

    public void setProviderImageURL(String providerImageURL) {
        this.providerImageURL = providerImageURL;
    }

    public String getProviderImageURL() {
        return providerImageURL;
    }

    @Override
    public String toString() {
        // Reads each volatile field in turn, so while other threads write, the text can mix values
        // from before and after an update; null arrays print as null through Arrays.toString.
        return "MobilityBooking{" + "actionList=" + Arrays.toString(actionList) + ", damageDescription='" + damageDescription + '\'' + ", displayFinishPrice='" + displayFinishPrice + '\'' + ", displayFuelStatePercentage='" + displayFuelStatePercentage + '\'' + ", displayRoadDistance='" + displayRoadDistance + '\'' + ", displayRoadTime='" + displayRoadTime + '\'' + ", distanceEstimatedMeters=" + distanceEstimatedMeters + ", distanceMeters=" + distanceMeters + ", fuelStatePercentage=" + fuelStatePercentage + ", helmets=" + helmets + ", id=" + id + ", idTravelProgram=" + idTravelProgram + ", idUserPaymentProfile=" + idUserPaymentProfile + ", initialAddress='" + initialAddress + '\'' + ", notificationList=" + Arrays.toString(notificationList) + ", paymentMethodDescription='" + paymentMethodDescription + '\'' + ", paymentMethodIconURL='" + paymentMethodIconURL + '\'' + ", provider='" + provider + '\'' + ", vehicleBrand='" + vehicleBrand + '\'' + ", vehicleImageUrl='" + vehicleImageUrl + '\'' + ", vehicleSign='" + vehicleSign + '\'' + ", displayWalkingDistance='" + displayWalkingDistance + '\'' + ", roadDistanceMeters=" + roadDistanceMeters + ", roadTimeSeconds=" + roadTimeSeconds + ", status=" + status + ", timeEndBooking=" + timeEndBooking + ", timeEstimatedArrival=" + timeEstimatedArrival + ", timeInitBooking=" + timeInitBooking + ", timeValidUntil=" + timeValidUntil + ", vehicleLat=" + vehicleLat + ", vehicleLon=" + vehicleLon + ", idVehicle='" + idVehicle + '\'' + ", originVehicleLat=" + originVehicleLat + ", originVehicleLon=" + originVehicleLon + ", destinationVehicleLat=" + destinationVehicleLat + ", destinationVehicleLon=" + destinationVehicleLon + ", availableKms=" + availableKms + ", providerImageURL=" + providerImageURL + '}';
    }

    /**
     * Values 1 to 5 are positive codes, and three further codes are negative; isActive treats
     * every value other than finished, cancelled and expired as active.
     */
    public static final int STATUS_INITIAL = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_CANCELLED = 5;
    public static final int STATUS_EXPIRED = -1;
    public static final int STATUS_OPENTRUNK = -1000;
    public static final int STATUS_OPENSEAT = -1001;

    /**
     * The single-state checks each test for one exact constant, so STATUS_OPENTRUNK or
     * STATUS_OPENSEAT make them all false while isActive stays true.
     */
    public boolean isStarted() {
        return status == STATUS_STARTED;
    }

    public boolean isPaused() {
        return status == STATUS_PAUSED;
    }

    /**
     * Defined by exclusion: status 2, -1000 or 0 all return true, while 4, 5 and -1 return false.
     */
    public boolean isActive() {
        return (status != STATUS_FINISHED && status != STATUS_CANCELLED && status != STATUS_EXPIRED);
    }

    public boolean isFinished() {
        return status == STATUS_FINISHED;
    }

    public boolean isExpired() {
        return status == STATUS_EXPIRED;
    }

    public boolean isInitial() {
        return status == STATUS_INITIAL;
    }

    /**
     * Supplies timeInitBooking as the main ordering key for AbstractBooking.
     */
    @Override
    public long getPrimaryOrderTS() {
        return timeInitBooking;
    }

    /**
     * Always 0, so two bookings with the same start time are not separated by this second key.
     */
    @Override
    public long getSecondaryOrderTS() {
        return 0;
    }

    /**
     * Null and identity are checked before the type test; any MobilityBooking, subclasses
     * included, is passed on to _eq.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MobilityBooking)) {
            return false;
        }
        return _eq((MobilityBooking) obj);
    }

    /**
     * Compares only the id and, when the id is 0, the start timestamp; all other fields are
     * ignored, so two objects with different statuses or prices can still be equal.
     */
    private boolean _eq(final MobilityBooking b) {
        // a booking without an id yet is compared by its init timestamp
        if (id == 0) {
            // Example: this has id 0 and timeInitBooking 1000; another with id 0 and 1000 is
            // equal, one with id 0 and 2000 is not, and one with id 9 is not, whatever its time.
            if ((b.getId() != 0) || (this.getTimeInitBooking() != b.getTimeInitBooking())) {
                return false;
            }
            return true;
        } else {
            // Example: id 7 against id 7 is equal even if the start times differ; id 7 against id
            // 0 is not, which matches the reverse check above and keeps the relation symmetric.
            if (id != b.getId()) {
                return false;
            }
            return true;
        }
    }
}
