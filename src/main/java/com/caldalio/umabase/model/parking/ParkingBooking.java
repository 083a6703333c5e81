/*
 * Holds one parking booking, both as a stored record and as the state of a booking being searched.
 * The stored part covers dates, customer and payment data, supplier and customer prices, status
 * and actions. The search part covers the chosen time window, parking, vehicle and booking breaks.
 * Equality and hashing rest on the numeric id only when it is positive; otherwise an instance
 * equals only itself. As an AbstractBooking it supplies the start and end timestamps as its
 * primary and secondary ordering keys. Two checks read the suffix of the string idParking.
 */
package com.caldalio.umabase.model.parking;

import android.content.Context;

import com.caldalio.umabase.model.booking.AbstractBooking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.UserVehicle;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Extends AbstractBooking and supplies its ordering keys through getPrimaryOrderTS and
 * getSecondaryOrderTS.
 */
public class ParkingBooking extends AbstractBooking {

    /**
     * Values for status; a new instance starts at 0, which equals STATE_INITIAL, since an int
     * field defaults to zero.
     */
    public static final int STATE_CONFIRMED     = 1;
    public static final int STATE_INITIAL       = 0;
    public static final int STATE_CANCELLED     = -1;

    /**
     * Drives equals and hashCode; only a value above zero makes two distinct instances equal.
     */
    private long id;

    /**
     * String form of the parking id, unlike the long idParking in Parking; its suffix decides
     * isParkimeterProtocol and isQoobProtocol.
     */
    private String idParking;
    private String parkingName;

    /**
     * Start timestamp, also returned as the primary ordering key.
     */
    private long dateInitTS;
    /**
     * End timestamp, also returned as the secondary ordering key.
     */
    private long dateEndTS;

    private String customerName;
    private String customerEmail;
    private String customerPhone;

    private String accessInfo;
    /**
     * Compared against the STATE_ constants; only STATE_CANCELLED makes isCancelled true.
     */
    private int status;

    private String parkingAddress;
    private double parkingLat;
    private double parkingLon;
    /**
     * The supplier and customer prices are separate values; priceFormatted is a distinct display
     * string and is not computed from either here.
     */
    private double priceSupplier;
    private double priceCustomer;

    private String locality;

    private int entryChannel;
    private String transportationType;

    /**
     * Display strings stored as given; nothing here derives them from dateInitTS or dateEndTS.
     */
    private String dateInitFormatted;
    private String dateEndFormatted;
    private String paymentMethodDescription;
    private String paymentMethodIconURL;

    private long idSupplierBooking;
    private String providerContactPhone;
    private String priceFormatted;
    private String timeZone;
    private String passengerNotes;
    private String statusText;
    private long creationTS;

    /**
     * Stored flag, independent of status: a booking can hold cancellable true while its status is
     * STATE_CANCELLED if both are set that way.
     */
    private boolean cancellable;
    private boolean thereIsParkingDetail;
    private String cancellationTerms;

    private UserVehicle userVehicle;
    /**
     * Volatile makes a newly set array reference visible to other threads, but not later writes
     * into its elements.
     */
    private volatile MobilityServiceAction[] actions;

    private long lastSyncTS;

    private long paymentProfileId;

    /**
     * Stored as given; no code here checks it against defaultTravelProgram.
     */
    private long travelProgramId;
    private BookingAddress searchAddress;
    private boolean defaultTravelProgram;

    private String userName;
    private String userPhoneNumber;

    // Search booking fields

    private long selectedStartTS;
    /**
     * Read together with selectedStartTS by hasDates; zero means not set.
     */
    private long selectedEndTS;

    /**
     * Transient, so Java serialization leaves it out and it is null after deserialization;
     * volatile so a reference set on one thread is visible on others.
     */
    private transient volatile Parking selectedParking;

    /**
     * Same transient and volatile handling as selectedParking.
     */
    private transient volatile UserVehicle selectedVehicle;

    /**
     * Volatile but not transient, so unlike the other selections it stays in serialized form.
     */
    private volatile BookingBreak[] selectedBookingBreaks;

    /**
     * Returned by getDetailsDeepLink.
     */
    private String deepLinkURL;

    /**
     * Transient, so it is null after deserialization and must be set again.
     */
    private transient volatile Calendar defaultStartTS;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdParking() {
        return idParking;
    }

    public void setIdParking(String idParking) {
        this.idParking = idParking;
    }

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public long getDateInitTS() {
        return dateInitTS;
    }

    public void setDateInitTS(long dateInitTS) {
        this.dateInitTS = dateInitTS;
    }

    public long getDateEndTS() {
        return dateEndTS;
    }

    public void setDateEndTS(long dateEndTS) {
        this.dateEndTS = dateEndTS;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getAccessInfo() {
        return accessInfo;
    }

    public void setAccessInfo(String accessInfo) {
        this.accessInfo = accessInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getParkingAddress() {
        return parkingAddress;
    }

    public void setParkingAddress(String parkingAddress) {
        this.parkingAddress = parkingAddress;
    }

    public double getParkingLat() {
        return parkingLat;
    }

    public void setParkingLat(double parkingLat) {
        this.parkingLat = parkingLat;
    }

    public double getParkingLon() {
        return parkingLon;
    }

    public void setParkingLon(double parkingLon) {
        this.parkingLon = parkingLon;
    }

    public double getPriceSupplier() {
        return priceSupplier;
    }

    public void setPriceSupplier(double priceSupplier) {
        this.priceSupplier = priceSupplier;
    }

    public double getPriceCustomer() {
        return priceCustomer;
    }

    public void setPriceCustomer(double priceCustomer) {
        this.priceCustomer = priceCustomer;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public int getEntryChannel() {
        return entryChannel;
    }

    public void setEntryChannel(int entryChannel) {
        this.entryChannel = entryChannel;
    }

    public String getTransportationType() {
        return transportationType;
    }

    public void setTransportationType(String transportationType) {
        this.transportationType = transportationType;
    }

    public String getDateInitFormatted() {
        return dateInitFormatted;
    }

    public void setDateInitFormatted(String dateInitFormatted) {
        this.dateInitFormatted = dateInitFormatted;
    }

    public String getDateEndFormatted() {
        return dateEndFormatted;
    }

    public void setDateEndFormatted(String dateEndFormatted) {
        this.dateEndFormatted = dateEndFormatted;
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

    public long getIdSupplierBooking() {
        return idSupplierBooking;
    }

    public void setIdSupplierBooking(long idSupplierBooking) {
        this.idSupplierBooking = idSupplierBooking;
    }

    public String getProviderContactPhone() {
        return providerContactPhone;
    }

    public void setProviderContactPhone(String providerContactPhone) {
        this.providerContactPhone = providerContactPhone;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getPassengerNotes() {
        return passengerNotes;
    }

    public void setPassengerNotes(String passengerNotes) {
        this.passengerNotes = passengerNotes;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public String getCancellationTerms() {
        return cancellationTerms;
    }

    public void setCancellationTerms(String cancellationTerms) {
        this.cancellationTerms = cancellationTerms;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    @Override
    public boolean equals(Object object) {

        // A null argument is never equal; checked first so the instanceof test below never sees
        // null.
        if (object == null)
            return false;

        // Identity check first: an instance with id 0 or below still equals itself, since _equals
        // would fail for it.
        if (object == this)
            return true;

        // Subclass instances pass instanceof, so equality is by id alone, whatever the runtime
        // type.
        return (object instanceof ParkingBooking) && _equals((ParkingBooking) object);
    }

    private boolean _equals(ParkingBooking value) {
        // Needs a positive id on this side; because the ids must then match, the other side's id
        // is positive too.
        return id > 0 && id == value.getId();
    }

    @Override
    public int hashCode() {
        // Uses the same folding as Long.hashCode for positive ids, so equal bookings hash alike:
        // id 5 gives 5, and id 4294967297 gives (4294967297 ^ 1) cast to int, which is 0. Ids of 0
        // or below fall back to the identity hash, matching the identity-only equality above.
        // Changing id after the object is in a hash-based collection changes its hash.
        return id > 0 ? (int) (id ^ (id >>> 32)) : System.identityHashCode(this);
    }

    //AbstractBooking methods

    @Override
    public long getPrimaryOrderTS() {
        // dateInitTS serves as the main ordering key for AbstractBooking.
        return dateInitTS;
    }

    @Override
    public long getSecondaryOrderTS() {
        // dateEndTS serves as the secondary ordering key.
        return dateEndTS;
    }

    public boolean isCancelled() {
        // True only for status -1; STATE_INITIAL and any other value give false.
        return status == STATE_CANCELLED;
    }

    public boolean isParkimeterProtocol() {
        // Null-safe suffix test: "123@1" gives true, while "123@10" gives false because its last
        // two characters are "10".
        return idParking != null && idParking.endsWith("@1");
    }

    public boolean isQoobProtocol() {
        // Same null-safe suffix test with "@3"; a suffix can match at most one of the two checks.
        return idParking != null && idParking.endsWith("@3");
    }

    public void setUserVehicle(UserVehicle userVehicle) {
        this.userVehicle = userVehicle;
    }

    public UserVehicle getUserVehicle() {
        return userVehicle;
    }

    @Override
    public String toString() {
        // Arrays are printed with Arrays.toString, and userVehicle through its own toString inside
        // quotes, or as null.
        return "ParkingBooking{" +
                "id=" + id +
                ", idParking='" + idParking + '\'' +
                ", parkingName='" + parkingName + '\'' +
                ", dateInitTS=" + dateInitTS +
                ", dateEndTS=" + dateEndTS +
                ", customerName='" + customerName + '\'' +
                ", customerEmail='" + customerEmail + '\'' +
                ", customerPhone='" + customerPhone + '\'' +
                ", accessInfo='" + accessInfo + '\'' +
                ", status=" + status +
                ", parkingAddress='" + parkingAddress + '\'' +
                ", parkingLat=" + parkingLat +
                ", parkingLon=" + parkingLon +
                ", priceSupplier=" + priceSupplier +
                ", priceCustomer=" + priceCustomer +
                ", locality='" + locality + '\'' +
                ", entryChannel=" + entryChannel +
                ", transportationType='" + transportationType + '\'' +
                ", dateInitFormatted='" + dateInitFormatted + '\'' +
                ", dateEndFormatted='" + dateEndFormatted + '\'' +
                ", paymentMethodDescription='" + paymentMethodDescription + '\'' +
                ", paymentMethodIconURL='" + paymentMethodIconURL + '\'' +
                ", idSupplierBooking=" + idSupplierBooking +
                ", providerContactPhone='" + providerContactPhone + '\'' +
                ", priceFormatted='" + priceFormatted + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", passengerNotes='" + passengerNotes + '\'' +
                ", statusText='" + statusText + '\'' +
                ", cancellable=" + cancellable +
                ", thereIsParkingDetail=" + thereIsParkingDetail +
                ", cancellationTerms='" + cancellationTerms + '\'' +
                ", userVehicle='" + userVehicle + '\'' +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }

    public long getLastSyncTS() {
        return lastSyncTS;
    }

    public void setLastSyncTS(long lastSyncTS) {
        this.lastSyncTS = lastSyncTS;
    }

    public long getPaymentProfileId() {
        return paymentProfileId;
    }

    public void setPaymentProfileId(long paymentProfileId) {
        this.paymentProfileId = paymentProfileId;
    }

    public long getTravelProgramId() {
        return travelProgramId;
    }

    public void setTravelProgramId(long travelProgramId) {
        this.travelProgramId = travelProgramId;
    }

    public BookingAddress getSearchAddress() {
        return searchAddress;
    }

    public void setSearchAddress(BookingAddress searchAddress) {
        this.searchAddress = searchAddress;
    }

    public void setDefaultTravelProgram(boolean defaultTravelProgram) {
        this.defaultTravelProgram = defaultTravelProgram;
    }

    public boolean isDefaultTravelProgram() {
        return defaultTravelProgram;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setCreationTS(long creationTS) {
        this.creationTS = creationTS;
    }

    public long getCreationTS() {
        return creationTS;
    }

    /* Search booking methods */

    public void setSelectedStartTS(long selectedStartTS) {
        // A value of 0 or below makes hasDates false.
        this.selectedStartTS = selectedStartTS;
    }

    public long getSelectedStartTS() {
        return selectedStartTS;
    }

    public void setSelectedEndTS(long selectedEndTS) {
        this.selectedEndTS = selectedEndTS;
    }

    public long getSelectedEndTS() {
        return selectedEndTS;
    }

    public boolean hasDates() {
        // Both timestamps must be above zero; a start of 1000 with an end of 0 gives false. Their
        // order is not checked, so an end before the start still gives true.
        return selectedStartTS > 0 && selectedEndTS > 0;
    }

    public void setSelectedParking(Parking selectedParking) {
        this.selectedParking = selectedParking;
    }

    public Parking getSelectedParking() {
        return selectedParking;
    }

    public void setSelectedVehicle(UserVehicle selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
    }

    public UserVehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    public void setSelectedBookingBreaks(BookingBreak[] selectedBookingBreaks) {
        this.selectedBookingBreaks = selectedBookingBreaks;
    }

    public BookingBreak[] getSelectedBookingBreaks() {
        return selectedBookingBreaks;
    }

    public String getDetailsDeepLink(Context c) {
        // Returns the URL last stored by setDeepLinkURL, or null if none was set.
        return deepLinkURL;
    }

    public void setDeepLinkURL(String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
    }

    public void setDefaultStartTS(Calendar defaultStartTS) {
        // Stores the caller's Calendar reference, so later changes to that Calendar are visible
        // here.
        this.defaultStartTS = defaultStartTS;
    }

    public Calendar getDefaultStartTS() {
        return defaultStartTS;
    }

    public void setThereIsParkingDetail(boolean thereIsParkingDetail) {
        this.thereIsParkingDetail = thereIsParkingDetail;
    }

    public boolean getThereIsParkingDetail() {
        // Plain stored flag, also printed by toString.
        return thereIsParkingDetail;
    }
}
