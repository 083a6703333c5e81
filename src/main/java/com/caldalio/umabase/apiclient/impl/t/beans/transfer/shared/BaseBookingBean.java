/*
 * Shared booking fields, extended by BookingBean and BookingDetailsBean. Each subclass adds its
 * own fleet-related fields and wraps this class's toString inside its own braces. All fields are
 * public, with no accessors or validation. Primitive fields such as id, status and paymentMethod
 * read 0 or false when unset, while boxed ones such as idAuthorization, asap and ratingScore stay
 * null. So a caller can tell "absent" apart from zero only for the boxed fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.AddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;

import java.util.Arrays;

public class BaseBookingBean {

    public long id;
    public long idUser;
    public Long idAuthorization;
    public Long idRoute;
    /**
     * status and statusEmail are int codes with no range check here. statusDispatch is boxed, so
     * it can be null while these default to 0.
     */
    public int status;
    public int statusEmail;

    public Integer statusDispatch;

    public String statusText;

    public AddressBean origin;
    public AddressBean destination;

    public int entryChannel;
    /**
     * The start time is kept both as this String and, in timeBookingStartTimestamp, as a Long;
     * nothing in this class keeps the two consistent.
     */
    public String timeBookingStart;
	public Boolean asap;

    public int paymentMethod;
    public String paymentMethodDescription;

    /**
     * Prices are kept as strings, a raw total and a formatted one, so this class does no
     * arithmetic or rounding on them.
     */
    public String priceCustomerTotal;
    public String priceCustomerTotalFormatted;

    public Long timeBookingStartTimestamp;

    public String passengerName;
    public String phoneNumberPassenger;
    public String phoneNumberSupplier;
    public String phoneNumberTaxiDriver;

    public String paymentMethodIconURL;

    /**
     * toString prints this through Arrays.toString, which shows null for a missing array rather
     * than throwing.
     */
    public BookingBreakBean[] bookingBreaks;

    public String pickupDescription;

	public String idSupplierService;
	public Integer idSupplierFleet;
	public String supplierTaxiDescription;

	public Boolean shared;
    public String emailPassenger;
    public String timeZone;

    public String idSupplierTaxi;
    public Long idCard;

    /**
     * Unlike the boxed ids around it, this is a primitive long, so an unset value reads as 0
     * rather than null.
     */
    public long idSelectedTravelProgram;
	public boolean canRequestCallFromDriver;

	public Long idSelectedProductType;

	public Long idUserPaymentProfile;

	public String flightNumber;

	public Integer ratingScore;

	public Double userLat;  //Latitude
	public Double userLon;  //Longitude

    @Override
    public String toString() {
	    // Builds a comma-separated field list with no class name or braces, so subclasses can
	    // embed it. The buffer starts at 512 characters and grows if needed. Six fields are not
	    // printed: paymentMethodIconURL, pickupDescription, idSelectedTravelProgram,
	    // idUserPaymentProfile, flightNumber and ratingScore.
	    return new StringBuilder(512)
            .append("id=").append(id)
            .append(", idUser=").append(idUser)
            .append(", idAuthorization=").append(idAuthorization)
            .append(", idRoute=").append(idRoute)
            .append(", status=").append(status)
            .append(", statusEmail=").append(statusEmail)
            .append(", origin=").append(origin)
            .append(", destination=").append(destination)
            .append(", entryChannel=").append(entryChannel)
            .append(", timeBookingStart='").append(timeBookingStart).append('\'')
            .append(", asap=").append(asap)
            .append(", paymentMethod=").append(paymentMethod)
            .append(", priceCustomerTotal='").append(priceCustomerTotal).append('\'')
            .append(", timeBookingStartTimestamp=").append(timeBookingStartTimestamp)
            .append(", passengerName='").append(passengerName).append('\'')
            .append(", phoneNumberPassenger='").append(phoneNumberPassenger).append('\'')
            .append(", phoneNumberSupplier='").append(phoneNumberSupplier).append('\'')
            .append(", phoneNumberTaxiDriver='").append(phoneNumberTaxiDriver).append('\'')
            .append(", bookingBreaks=").append(Arrays.toString(bookingBreaks))
            .append(", idSupplierService='").append(idSupplierService).append('\'')
            .append(", idSupplierFleet=").append(idSupplierFleet)
            .append(", shared=").append(shared)
            .append(", emailPassenger='").append(emailPassenger).append('\'')
            .append(", timeZone='").append(timeZone).append('\'')
            .append(", statusDispatch=").append(statusDispatch)
            .append(", supplierTaxiDescription='").append(supplierTaxiDescription).append('\'')
            .append(", idSupplierTaxi=").append(idSupplierTaxi)
            .append(", statusText=").append(statusText)
            .append(", idCard=").append(idCard)
            .append(", priceCustomerTotalFormatted=").append(priceCustomerTotalFormatted)
            .append(", paymentMethodDescription=").append(paymentMethodDescription)
            .append(", canRequestCallFromDriver=").append(canRequestCallFromDriver)
            .append(", idSelectedProductType=").append(idSelectedProductType)
            .append(", userLat=").append(userLat)
            .append(", userLon=").append(userLon)
            .toString();
    }

}
