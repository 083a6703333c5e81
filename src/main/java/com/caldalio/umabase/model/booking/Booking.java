/*
 * Holds one taxi booking's data: addresses, user and server pickup times, payment, contact and
 * offer details. Much of it is plain getters and setters, while fields marked @JsonIgnore hold
 * runtime-only values such as ETAs, cab distances and cached taxi features. The lifecycle is read
 * from two numbers, the STATE_* state and a numeric dispatchStatus. Predicates such as isAlive,
 * isTrackingAvailable and needsToBeRefreshed combine these with the sync and pickup timestamps to
 * decide what applies and when to resync. Equality depends only on id, and choosing a product type
 * restores that type's cached taxi features.
 */
package com.caldalio.umabase.model.booking;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.user.Authorization;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

public class Booking extends AbstractBooking {

    /**
     * 480000 ms is 8 minutes; getCalculatedPickupTS adds it to creationTS when the user has set no
     * pickup time.
     */
    private static final long PICKUP_MARGIN_MS = 480000L;

    /**
     * isAlive treats INITIAL, SENT and CONFIRMED as alive and CANCELLED and DONE as ended.
     */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_CONFIRMED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_DONE = 4;

    private long id;

    private volatile long pickupTS;  // preference set by the user. 0 or user selected date

    private long serverPickupTS; // pickup date assigned by the server, 0 when not set

    /**
     * needsToBeRefreshed never asks for a refresh while this is still 0, so a booking that was
     * never synced is not polled.
     */
    private long lastSyncTS;    // last sync with booking refresh timestamp

    /**
     * Any value outside the three listed states returns false, including codes that match no
     * constant.
     */
    public static boolean isAlive(int bookingState) {
        switch (bookingState) {
            case STATE_CONFIRMED:
            case STATE_SENT:
            case STATE_INITIAL:
                return true;
        }


        return false;
    }

    private volatile BookingAddress pickup;

    private volatile BookingAddress destination;

    @JsonIgnore
    private transient volatile BookingAddress tempSearchAddressResult; // temporarily stored address selected in a search

    private int paymentMethod;

    private long creationTS;

    /**
     * Starts as STATE_INITIAL, so a newly built booking already counts as alive.
     */
    private int state = STATE_INITIAL;

    private FleetBookingOffer[] fleetOffers;

    private FleetBookingOffer selectedFleetBookingOffer;    // a selected offer

    private String comments;

    private long fleetPickupTS;

    private Authorization authorization;

    private BookingBreak[] bookingBreaks;

    private String phoneNumberSupplier;

    private String phoneNumberTaxiDriver;

    private String passengerName;

    private String phoneNumberPassenger;

    private int externalFleetId;

    private String externalBookingId;

    private boolean shared;

    private transient String passengerEmail;

    /**
     * Holds -1 until setPickupETAMins is called; destinationETAMins below starts the same way.
     */
    @JsonIgnore
    private transient volatile int pickupETAMins = -1;

    @JsonIgnore
    private transient volatile int destinationETAMins = -1;

    /**
     * Written together with lastAssignedCabLon by setLastAssignedCabLocation as two separate
     * volatile writes, not one atomic pair.
     */
    @JsonIgnore
    private transient volatile double lastAssignedCabLat = 0;

    @JsonIgnore
    private transient volatile double lastAssignedCabLon = 0;

    private String pickupTimezoneName;

    public static final String RATING_PROBLEM_TAG_CARSTATUS = "carStatus";
    public static final String RATING_PROBLEM_TAG_DRIVERSTATUS = "driverStatus";
    public static final String RATING_PROBLEM_TAG_ROUTESTATUS = "routeStatus";
    public static final String RATING_PROBLEM_TAG_TIMESTART = "timeStart";
    public static final String RATING_PROBLEM_TAG_PRICE = "price";
    public static final String RATING_PROBLEM_TAG_OTHER = "other";

    private long paymentProfileId;

    /**
     * whether this is a business booking
     */
    private boolean businessBooking;

    /**
     * serverPickupTS is 0 until the server assigns a pickup, so such bookings report 0 as their
     * primary order value.
     */
    @Override
    public long getPrimaryOrderTS() {
        return serverPickupTS;
    }

    /**
     * creationTS serves as the secondary ordering value.
     */
    @Override
    public long getSecondaryOrderTS() {
        return creationTS;
    }


    public void setBusinessBooking(boolean businessBooking) {
        this.businessBooking = businessBooking;
    }

    public boolean isBusinessBooking() {
        return businessBooking;
    }


    public BookingAddress getPickup() {
        return pickup;
    }

    /**
     * The only update refused is an unresolved current-location pickup arriving while a resolved
     * pickup is set. Example: the user picked an address, then a current-location request comes
     * in; the first three tests are false and the last is false, so the user's address is kept.
     * Null in either place always overwrites.
     */
    public void setPickup(BookingAddress pickup) {


        // sync pickup current user location request while it is not changed by the user
        if (this.pickup == null || pickup == null || this.pickup.isUnsolvedCurrentUserLocation() || !pickup.isUnsolvedCurrentUserLocation()
        ) {
            this.pickup = pickup;
        }

    }

    public BookingAddress getDestination() {
        return destination;
    }

    public void setDestination(BookingAddress destination) {
        this.destination = destination;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }


    public void setCreationTS(long creationTS) {
        this.creationTS = creationTS;
    }

    public long getCreationTS() {
        return creationTS;
    }

    /**
     * 0 means the user chose no time; getCalculatedPickupTS then derives one from creationTS.
     */
    public void setPickupTS(long pickupTS) {
        this.pickupTS = pickupTS;
    }

    public long getPickupTS() {
        return pickupTS;
    }

    public void setFleetPickupTS(long fleetPickupTS) {
        this.fleetPickupTS = fleetPickupTS;
    }

    public long getFleetPickupTS() {
        return fleetPickupTS;
    }

    public void setId(long id) {
        this.id = id;

    }

    public long getId() {
        return id;
    }

    public void setFleetOffers(FleetBookingOffer[] offers) {
        this.fleetOffers = offers;
    }

    public FleetBookingOffer[] getFleetOffers() {
        return fleetOffers;
    }


    /**
     * set the offer selected by the user
     */
    public void _setSelectedOffer(FleetBookingOffer selectedFleetBookingOffer) {
        this.selectedFleetBookingOffer = selectedFleetBookingOffer;
    }

    public FleetBookingOffer _getSelectedFleetBookingOffer() {
        return selectedFleetBookingOffer;
    }


    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public Authorization getAuthorization() {
        return authorization;
    }


    public int getState() {
        return state;
    }

    /**
     * Stores any int without checking it against the STATE_* constants.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Delegates to the static check using this booking's current state.
     */
    @JsonIgnore
    public boolean isAlive() {
        return isAlive(state);
    }

    public void setBookingBreaks(BookingBreak[] breaks) {
        this.bookingBreaks = breaks;
    }

    public BookingBreak[] getBookingBreaks() {
        return bookingBreaks;
    }

    public String getPhoneNumberSupplier() {
        return phoneNumberSupplier;
    }

    public void setPhoneNumberSupplier(String phoneNumberSupplier) {
        this.phoneNumberSupplier = phoneNumberSupplier;
    }

    public String getPhoneNumberTaxiDriver() {
        return phoneNumberTaxiDriver;
    }

    public void setPhoneNumberTaxiDriver(String phoneNumberTaxiDriver) {
        this.phoneNumberTaxiDriver = phoneNumberTaxiDriver;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPhoneNumberPassenger() {
        return phoneNumberPassenger;
    }

    /**
     * A "+" is added only when the number is not empty, its trimmed length is over 9, and it does
     * not start with "+" or "00". Example: "34600111222" (11 chars) becomes "+34600111222", while
     * "600111222" (9 chars) and "0034600111222" are stored unchanged.
     */
    public void setPhoneNumberPassenger(String phoneNumberPassenger) {

        if (ValidationUtils.isNoEmpty(phoneNumberPassenger) && phoneNumberPassenger.trim().length() > 9 && !phoneNumberPassenger.startsWith("+") && !phoneNumberPassenger.startsWith("00")) {
            phoneNumberPassenger = "+" + phoneNumberPassenger;
        }
        this.phoneNumberPassenger = phoneNumberPassenger;

    }

    public int getExternalFleetId() {
        return externalFleetId;
    }

    public void setExternalFleetId(int externalFleetId) {
        this.externalFleetId = externalFleetId;
    }

    public String getExternalBookingId() {
        return externalBookingId;
    }

    public void setExternalBookingId(String externalBookingId) {
        this.externalBookingId = externalBookingId;
    }


    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isShared() {
        return shared;
    }

    public void setPassengerEmail(String passengerEmail) {
        this.passengerEmail = passengerEmail;
    }

    public String getPassengerEmail() {
        return passengerEmail;
    }


    /**
     * Arrays go through Arrays.toString, so offers and breaks print element by element instead of
     * as array identities.
     */
    @Override
    public String toString() {
        return "Booking{" +
                "businessBooking=" + businessBooking +
                ", id=" + id +
                ", state=" + state +
                ", serverPickupTS=" + serverPickupTS +
                ", lastSyncTS=" + lastSyncTS +
                ", pickupTS=" + pickupTS +
                ", pickup=" + pickup +
                ", destination=" + destination +
                ", creationTS=" + creationTS +
                ", fleetOffers=" + Arrays.toString(fleetOffers) +
                ", selectedFleetBookingOffer=" + selectedFleetBookingOffer +
                ", comments='" + comments + '\'' +
                ", fleetPickupTS=" + fleetPickupTS +
                ", bookingBreaks=" + Arrays.toString(bookingBreaks) +
                ", phoneNumberSupplier='" + phoneNumberSupplier + '\'' +
                ", phoneNumberTaxiDriver='" + phoneNumberTaxiDriver + '\'' +
                ", passengerName='" + passengerName + '\'' +
                ", phoneNumberPassenger='" + phoneNumberPassenger + '\'' +
                ", externalFleetId=" + externalFleetId +
                ", externalBookingId='" + externalBookingId + '\'' +
                ", shared=" + shared +
                ", passengerEmail='" + passengerEmail + '\'' +
                ", pickupETAMins=" + pickupETAMins +
                ", destinationETAMins=" + destinationETAMins +
                ", pickupTimezoneName='" + pickupTimezoneName + '\'' +
                ", dispatchStatus=" + dispatchStatus +
                ", assignedCarId=" + assignedCarId +
                ", assignedCarDesc='" + assignedCarDesc + '\'' +
                '}';
    }

    /**
     * Numeric dispatch code tested by the predicates below: 1300 in isCommitted, 1500 in
     * isDispatching, 2300 in isCabAtDoor, 2500 in isCustomerTravelling, and the range from 2000 up
     * to 2499 in isTrackingAvailable.
     */
    private int dispatchStatus;

    private String assignedCarId;
    private String assignedCarDesc;

    public void setAssignedCarDesc(String assignedCarDesc) {
        this.assignedCarDesc = assignedCarDesc;
    }

    public String getAssignedCarId() {
        return assignedCarId;
    }

    public void setAssignedCarId(String assignedCarId) {
        this.assignedCarId = assignedCarId;
    }

    /**
     * Replaces both cab coordinates in one call; there is no separate setter for either value.
     */
    public void setLastAssignedCabLocation(double lat, double lon) {
        lastAssignedCabLat = lat;
        lastAssignedCabLon = lon;
    }


    public int getPickupETAMins() {
        return pickupETAMins;
    }

    public void setPickupETAMins(int pickupETAMins) {
        this.pickupETAMins = pickupETAMins;
    }


    public int getDestinationETAMins() {
        return destinationETAMins;
    }

    public void setDestinationETAMins(int destinationETAMins) {
        this.destinationETAMins = destinationETAMins;
    }


    public void setDispatchStatus(int dispatchStatus) {
        this.dispatchStatus = dispatchStatus;
    }

    public int getDispatchStatus() {
        return dispatchStatus;
    }

    /**
     * Both conditions are needed: dispatch code 1300 with any state other than SENT returns false.
     */
    public boolean isCommitted() {
        return state == STATE_SENT && dispatchStatus == 1300;
    }

    /**
     * Needs CONFIRMED together with 2500; needsToBeRefreshed uses this to slow polling to every 10
     * minutes.
     */
    public boolean isCustomerTravelling() {
        return state == STATE_CONFIRMED && dispatchStatus == 2500;
    }

    public boolean isCabAtDoor() {
        return state == STATE_CONFIRMED && dispatchStatus == 2300;
    }

    /**
     * True for codes 2000 through 2499 in any state except CANCELLED or DONE. Example: 2300, the
     * cab-at-door code, counts as tracking, while 2500 does not.
     */
    public boolean isTrackingAvailable() {
        return dispatchStatus >= 2000 && dispatchStatus < 2500 && state != STATE_CANCELLED && state != STATE_DONE;
    }

    /**
     * Example: a CONFIRMED booking with code 2500 is alive but no longer requested; a SENT booking
     * with code 0 is requested.
     */
    public boolean isRequested() {
        return isAlive() && dispatchStatus < 2500;
    }

    /**
     * Looks only at the dispatch code and ignores state, so a cancelled booking with code 1500
     * still returns true.
     */
    public boolean isDispatching() {
        return dispatchStatus == 1500;
    }

    /**
     * Falls back to the JVM default zone only when no name is stored. TimeZone.getTimeZone returns
     * GMT for an ID it does not recognise instead of returning null, so an unknown name yields
     * GMT.
     */
    public TimeZone getServerPickupTimezone() {
        TimeZone tz = null;
        if (pickupTimezoneName != null)
            try {
                tz = TimeZone.getTimeZone(pickupTimezoneName);
            } catch (Exception e) {
                // The failure is logged, and tz stays null so the default-zone fallback below
                // still applies.
                Debug.e("Error parsing TZ " + pickupTimezoneName,e);
            }
        if (tz == null)
            tz = TimeZone.getDefault();
        return tz;
    }

    public long getServerPickupTS() {
        return serverPickupTS;
    }

    public void setServerPickupTS(long serverPickupTS) {
        this.serverPickupTS = serverPickupTS;
    }

    public void setPickupTimezoneName(String tzname) {
        pickupTimezoneName = tzname;
    }

    public String getPickupTimezoneName() {
        return pickupTimezoneName;
    }

    public String getAssignedCarDesc() {
        return assignedCarDesc;
    }

    @JsonIgnore
    private transient volatile long pickupCabDistM;
    public void setPickupCabDistM(long pickupCabDistM) {
        this.pickupCabDistM = pickupCabDistM;
    }
    public long getPickupCabDistM() {
        return pickupCabDistM;
    }

    @JsonIgnore
    private transient volatile long destCabDistM;
    public void setDestCabDistM(long destCabDistM) {
        this.destCabDistM = destCabDistM;
    }
    public long getDestCabDistM() {
        return destCabDistM;
    }

    /**
     * Strict comparison against serverPickupTS plus 20 minutes (1,200,000 ms). Example: with
     * serverPickupTS = T, now = T + 1,200,000 gives false and T + 1,200,001 gives true. An
     * unassigned pickup (0) always gives false.
     */
    public boolean shouldBeStarted(long now) {
        return serverPickupTS > 0 && serverPickupTS + 20 * 60000L < now;
    }

    public long getLastSyncTS() {
        return lastSyncTS;
    }

    public void setLastSyncTS(long lastSyncTS) {
        this.lastSyncTS = lastSyncTS;
    }


    /**
     * Also resolves the zone through getServerPickupTimezone, so it shows the zone actually used
     * and not only the stored name.
     */
    public String getDebugTZ() {
        return "Booking{" +
                "id=" + id +
                ", creationTS=" + creationTS +
                ", pickupTS=" + pickupTS +
                ", serverPickupTS=" + serverPickupTS +
                ", pickupTimezoneName='" + pickupTimezoneName + '\'' +
                ", pickupTimezone='" + getServerPickupTimezone() + '\'' +

                ", selectedFleetBookingOffer=" + selectedFleetBookingOffer +
                '}';
    }

    /**
     * Refreshes only bookings that have been synced at least once and are alive; INITIAL bookings
     * fall through the switch and return false. SENT with tracking polls every 2 minutes;
     * CONFIRMED polls every 10 minutes while travelling and every 2 minutes otherwise.
     */
    public boolean needsToBeRefreshed() {
        if (lastSyncTS > 0 && isAlive()) {
            switch (state) {
                case STATE_SENT:
                    if (isTrackingAvailable()) {
                        return lastSyncTS + 2 * 60000L < System.currentTimeMillis();
                    } else {
                        // This local hides the field of the same name but holds the same value,
                        // read through the getter.
                        long serverPickupTS = getServerPickupTS();
                        if (serverPickupTS > 0) {
                            // refresh only when the pickup time is near
                            if (System.currentTimeMillis() > serverPickupTS - 13 * 60000L) {
                                return lastSyncTS + 60000L < System.currentTimeMillis();
                            }
                        }
                    }
                    break;
                case STATE_CONFIRMED:
                    if (isCustomerTravelling()) {
                        return lastSyncTS + 10 * 60000L < System.currentTimeMillis();
                    } else {
                        return lastSyncTS + 2 * 60000L < System.currentTimeMillis();
                    }
            }
        }
        return false;
    }

    /**
     * get the pickup time, or the creation time plus a margin when no pickup time is set
     */
    public long getCalculatedPickupTS() {
        return getPickupTS() > 0 ? getPickupTS() : getCreationTS() + PICKUP_MARGIN_MS;
    }

    @JsonIgnore
    private transient volatile boolean flagAsNotRetryToSend;

    public void setFlagAsNotRetryToSend(boolean flagAsNotRetryToSend) {
        this.flagAsNotRetryToSend = flagAsNotRetryToSend;
    }

    public boolean isFlagAsNotRetryToSend() {
        return flagAsNotRetryToSend;
    }

    private String statusText;

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusText() {
        return statusText;
    }

    private Long bankCardId;

    public Long getBankCardId() {
        return bankCardId;
    }

    public void setBankCardId(Long bankCardId) {
        this.bankCardId = bankCardId;
    }

    private String priceStr;

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    private volatile String formattedPickupTime;

    public String getFormattedPickupTime() {
        return formattedPickupTime;
    }

    public void setFormattedPickupTime(String formattedPickupTime) {
        this.formattedPickupTime = formattedPickupTime;
    }

    private String pickupDescription;

    /**
     * the full description of the pickup zone
     */
    public String getPickupDescription() {
        return pickupDescription;
    }

    /**
     * set the full description of the pickup zone
     */
    public void setPickupDescription(String pickupDescription) {
        this.pickupDescription = pickupDescription;
    }

    /**
     * the payment method description
     */
    private String paymentMethodDescription;

    public void setPaymentMethodDescription(String paymentMethodDescription) {
        this.paymentMethodDescription = paymentMethodDescription;
    }

    public String getPaymentMethodDescription() {
        return paymentMethodDescription;
    }

    /**
     * the list of product types associated to this booking
     */
    private volatile ProductType[] productTypes;

    public void setProductTypes(ProductType[] productTypes) {
        this.productTypes = productTypes;
    }

    public ProductType[] getProductTypes() {
        return productTypes;
    }

    /**
     * selection of the product type id in the list above
     */
    private volatile Long selectedProductTypeId;

    /**
     * A null id is passed as 0, so clearing the selection restores whatever list is cached under
     * key 0.
     */
    public void setSelectedProductTypeId(Long selectedProductTypeId) {
        this.selectedProductTypeId = selectedProductTypeId;

        _restoreSelectedProductTypeTaxiFeatures(selectedProductTypeId == null ? 0 : selectedProductTypeId);

    }

    public Long getSelectedProductTypeId() {
        return selectedProductTypeId;
    }

    public long getPaymentProfileId() {
        return paymentProfileId;
    }

    public void setPaymentProfileId(long paymentProfileId) {
        this.paymentProfileId = paymentProfileId;
    }

    /**
     * Only ids are compared, so subclass instances and any two bookings that both still have id 0
     * count as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof Booking)) {
            return false;
        }

        return this.id == ((Booking) object).id;

    }

    /**
     * Folds the 64-bit id into 32 bits the same way Long.hashCode does, matching equals, which
     * also looks only at id.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    private String paymentMethodIconURL;

    public void setPaymentMethodIconURL(String paymentMethodIconURL) {
        this.paymentMethodIconURL = paymentMethodIconURL;
    }

    public String getPaymentMethodIconURL() {
        return paymentMethodIconURL;
    }

    private boolean enableRequestCallFromDriver;

    public boolean isEnableRequestCallFromDriver() {
        return enableRequestCallFromDriver;
    }

    public void setEnableRequestCallFromDriver(boolean enableRequestCallFromDriver) {
        this.enableRequestCallFromDriver = enableRequestCallFromDriver;
    }

    private long travelProgramId;

    public void setTravelProgramId(long travelProgramId) {
        this.travelProgramId = travelProgramId;
    }

    public long getTravelProgramId() {
        return travelProgramId;
    }

    @JsonIgnore
    private volatile boolean defaultTravelProgram;

    public boolean isDefaultTravelProgram() {
        return defaultTravelProgram;
    }

    public void setDefaultTravelProgram(boolean flag) {
        this.defaultTravelProgram = flag;
    }

    private boolean needsRating;

    public boolean isNeedsRating() {
        return needsRating;
    }

    public void setNeedsRating(boolean needsRating) {
        this.needsRating = needsRating;
    }

    private int ratingScore;

    public int getRatingScore() {
        return ratingScore;
    }

    public void setRatingScore(int ratingScore) {
        this.ratingScore = ratingScore;
    }

    private String displayPickupETAMins;

    public void setDisplayPickupETAMins(String displayPickupETAMins) {
        this.displayPickupETAMins = displayPickupETAMins;
    }

    public String getDisplayPickupETAMins() {
        return displayPickupETAMins;
    }

    private String displayPickupCabDist;

    public void setDisplayPickupCabDist(String displayPickupCabDist) {
        this.displayPickupCabDist = displayPickupCabDist;
    }

    public String getDisplayPickupCabDist() {
        return displayPickupCabDist;
    }

    private String displayDestinationETAMins;

    public String getDisplayDestinationETAMins() {
        return displayDestinationETAMins;
    }

    public void setDisplayDestinationETAMins(String displayDestinationETAMins) {
        this.displayDestinationETAMins = displayDestinationETAMins;
    }

    private String displayDestinationCabDist;


    public String getDisplayDestinationCabDist() {
        return displayDestinationCabDist;
    }

    public void setDisplayDestinationCabDist(String displayDestinationCabDist) {
        this.displayDestinationCabDist = displayDestinationCabDist;
    }

    private String flightNumber;

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    @JsonIgnore
    private transient volatile ValidateWalletPaymentCallback.WalletPaymentValidationResult selectedWalletPaymentValidation;

    public ValidateWalletPaymentCallback.WalletPaymentValidationResult getSelectedWalletPaymentValidation() {
        return selectedWalletPaymentValidation;
    }

    public void setSelectedWalletPaymentValidation(ValidateWalletPaymentCallback.WalletPaymentValidationResult selectedWalletPaymentValidation) {
        this.selectedWalletPaymentValidation = selectedWalletPaymentValidation;
    }

    /**
     * Linear scan that stops at the first element whose id matches; null elements are skipped.
     * Returns null when the array is null or empty, when productTypeId is 0 or negative, or when
     * nothing matches. Example: ids [3, 7] with productTypeId 7 return the second element.
     */
    public ProductType getProductType(long productTypeId) {
        ProductType[] values = getProductTypes();
        ProductType pt = null;
        if (values != null && values.length > 0 && productTypeId > 0) {

            for (int i = 0 ; pt == null && i < values.length ; i++ ) {
                pt = values[i];
                if (pt != null && pt.getId() != productTypeId) {
                    pt = null;
                }
            }
        }
        return pt;

    }

    /**
     * Only DONE counts as finished; a CANCELLED booking returns false.
     */
    public boolean isFinished() {
        return state == STATE_DONE;
    }

    public void setTempSearchAddressResult(BookingAddress tempSearchAddressResult) {
        this.tempSearchAddressResult = tempSearchAddressResult;
    }

    public BookingAddress getTempSearchAddressResult() {
        return tempSearchAddressResult;
    }


    @JsonIgnore
    private transient volatile boolean pickupBasedOnUserLocation;

    public void setPickupBasedOnUserLocation(boolean pickupBasedOnUserLocation) {
        this.pickupBasedOnUserLocation = pickupBasedOnUserLocation;
    }

    public boolean isPickupBasedOnUserLocation() {
        return pickupBasedOnUserLocation;
    }


    /**
     * Read and written only through synchronized methods on this booking.
     */
    @JsonIgnore
    private transient  ArrayList<Integer> selectedProductTypeTaxiFeatures;

    /**
     * Created on first use; maps a product type id to the feature list last set for it.
     */
    @JsonIgnore
    private transient HashMap<Long, ArrayList<Integer>> productTypeTaxiFeaturesCache;
    
    /**
     * Records the list as current and caches it under the id, so selecting the id again restores
     * it. Example: after set(7, [1, 2]), choosing id 9 leaves the features null, and choosing 7
     * again brings back [1, 2].
     */
    public synchronized void  setSelectedProductTypeTaxiFeatures(long productTypeId, ArrayList<Integer> taxiFeatures) {
        this.selectedProductTypeTaxiFeatures = taxiFeatures;

        if (productTypeTaxiFeaturesCache == null) {
            productTypeTaxiFeaturesCache = new HashMap<>();
        }
        productTypeTaxiFeaturesCache.put(productTypeId, taxiFeatures);
    }

    public synchronized  ArrayList<Integer> getSelectedProductTypeTaxiFeatures() {
        return selectedProductTypeTaxiFeatures;
    }


    /**
     * On a cache miss the current features become null, and the call stores a null entry for that
     * id. Until the first call to setSelectedProductTypeTaxiFeatures there is no cache, and the
     * current list is kept as it is.
     */
    private synchronized void _restoreSelectedProductTypeTaxiFeatures(long selectedProductTypeId) {
        if (productTypeTaxiFeaturesCache != null) {
            // Calling the synchronized setter from here works because Java monitors are reentrant
            // and this method already holds the lock.
            setSelectedProductTypeTaxiFeatures(selectedProductTypeId, productTypeTaxiFeaturesCache.get(selectedProductTypeId));
        }
    }
}
