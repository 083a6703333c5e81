/*
 * Carries one parking booking as plain public fields that pair raw values with display text:
 * dateInit and dateEnd with dateInitValue and dateEndValue, status with statusText, and the two
 * prices with priceFormatted. No code here derives one side from the other, so whoever fills the
 * bean must set both. It refers to the shared UserVehicleBean and MobilityServiceActionBean types.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserVehicleBean;

import java.util.Arrays;

public class ParkingBookingBean {

    public long id;
    /**
     * The booking's own id is a long, but the parking identifier is held as a String.
     */
    public String idParking;
    public String parkingName;
    public long dateInit;
    public long dateEnd;
    public String customerName;
    public String customerEmail;
    public String customerPhone;
    public String accessInfo;
    public int status;
    public String parkingAddress;
    /**
     * Coordinates are primitive doubles, so an unset value reads as 0.0, which is itself a valid
     * position and cannot by itself mark missing data.
     */
    public double parkingLat;
    public double parkingLon;
    public double priceSupplier;
    public double priceCustomer;
    public String locality;
    public int entryChannel;
    public String transportationType;
    public String dateInitValue;
    public String dateEndValue;
    public String paymentMethodDescription;
    public String paymentMethodIconURL;
    public long idSupplierBooking;
    public String timeZone;
    public String passengerNotes;
    public String statusText;
    public String priceFormatted;
    public UserVehicleBean userVehicle;
    /**
     * Primitive boolean, so an unset value reads as false rather than null.
     */
    public boolean cancellable;
    public long idUserPaymentProfile;
    public String phoneNumberSupplier;
    /**
     * A Boolean wrapper rather than a boolean, so it can be true, false or null when never set;
     * unboxing it into a boolean while it is null throws NullPointerException.
     */
    public Boolean parkingDetailNeeded;
    public MobilityServiceActionBean[] actions;
    public String deepLinkURL;
    public long idTravelProgram;
    public String cancellationTerms;

    @Override
    public String toString() {
        // Concatenates the fields in a fixed order with string fields quoted: a null customerEmail
        // prints as customerEmail='null', parkingDetailNeeded prints unquoted as null, and actions
        // goes through Arrays.toString.
        return "ParkingBookingBean{" +
                "id=" + id +
                ", idParking='" + idParking + '\'' +
                ", parkingName='" + parkingName + '\'' +
                ", dateInit=" + dateInit +
                ", dateEnd=" + dateEnd +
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
                ", dateInitValue='" + dateInitValue + '\'' +
                ", dateEndValue='" + dateEndValue + '\'' +
                ", paymentMethodDescription='" + paymentMethodDescription + '\'' +
                ", paymentMethodIconURL='" + paymentMethodIconURL + '\'' +
                ", idSupplierBooking=" + idSupplierBooking +
                ", timeZone='" + timeZone + '\'' +
                ", passengerNotes='" + passengerNotes + '\'' +
                ", statusText='" + statusText + '\'' +
                ", priceFormatted='" + priceFormatted + '\'' +
                ", cancellable=" + cancellable +
                ", phoneNumberSupplier='" + phoneNumberSupplier + '\'' +
                ", deepLinkURL='" + deepLinkURL + '\'' +
                ", parkingDetailNeeded=" + parkingDetailNeeded +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }
}
