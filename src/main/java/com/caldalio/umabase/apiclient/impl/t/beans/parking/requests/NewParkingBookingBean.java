/*
 * Public-field data for a new parking booking: customer contact details, payment and vehicle ids,
 * locale values, start and end dates, breaks and transportation fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.TransportationFieldMessageBean;

public class NewParkingBookingBean {
    public String customerEmail;
    public String customerName;
    public String customerPhone;
    public double priceSupplier;
    public String transportationType;
    public long idUserPaymentProfile;
    public String language;
    public String locality;
    public String timeZone;
    public long idUserVehicle;
    /**
     * Dates are kept as Strings, so neither their format nor the order of dateInitValue and
     * dateEndValue is checked here.
     */
    public String dateEndValue;
    public String dateInitValue;
    public BookingBreakBean[] bookingBreaks;
    public String idParking;
    public int entryChannel;
    public long idTravelProgram;
    public TransportationFieldMessageBean[] transportationFields;
}
