package com.caldalio.umabase.apiclient;

import android.content.Context;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingCancelInfo;
import com.caldalio.umabase.model.booking.BookingListSet;
import com.caldalio.umabase.model.booking.TaxiTraking;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.ArrayList;

/**
 * Taxi booking calls. Most methods take the Booking, the User and a Context, in an order that
 * varies between methods.
 */
public interface ITransferBookingClient {

    /**
     * Unlike the other clients, init here also receives the ICommonClient, so it can be handed the
     * common calls.
     */
    void init(AppController controller, ICommonClient genericClient);

    /**
     * Obtiene las reservas pendientes en caso de tenerlas
     *
     * @throws Exception
     */
    BookingListSet getLastBookings(User user, Context context, boolean includeActive, boolean includeHistoric) throws Exception;

    /**
     * Procesa una pre-reserva de taxi
     *
     * @throws Exception
     */
    String processPreBooking(Booking booking, User user, Context context) throws Exception;

    /**
     * Cancelamos una reserva
     *
     * @param booking
     * @param user
     * @param cancelReason
     * @param comment
     * @param context
     * @return
     */
    String processCancelBooking(Booking booking, User user, String cancelReason, String comment, Context context) throws Exception;



    /**
     * lmId and sbId are two separate long ids sent with the event name.
     */
    void trackSharedBookingEvent(User user, Context context, String event, long lmId, long sbId) throws Exception;

    TaxiTraking requestTaxiLocation(Booking booking, Context context) throws Exception;

    /**
     * Returns a plain list of other bookings rather than a GetObjectResult.
     */
    ArrayList<Booking> requestSharedCompatibleBookings(Booking booking, User userObj, Context context) throws Exception;

    /**
     * Process the booking rating
     *
     * @param user
     * @param context
     * @param rating
     * @param comment
     * @throws Exception
     */
    String processSendBookingRating(Context context, User user, Booking booking, int rating, ArrayList<String> ratingItems, String comment) throws Exception;

    /**
     * shareText is a caller-owned StringBuilder that the implementation can write into, beside the
     * String it returns. processRequestCallFromDriver takes returnedError the same way.
     */
    String processGetBookingShareText(Booking booking, User user, Context context, StringBuilder shareText) throws Exception;

    String processBookingEdition(Booking booking, User user, Context context) throws Exception;

    /**
     * fromDate is a long. requestTrackingInfo chooses whether tracking data is also requested.
     */
    Booking getBookingDetails(User user, Booking booking, long fromDate, Context context, boolean requestTrackingInfo) throws Exception;

    /**
     * Process the request call from driver for a given booking
     *
     * @param user
     * @param context
     * @param returnedError
     * @throws Exception
     */
    public String processRequestCallFromDriver(Booking booking, User user, Context context, StringBuilder returnedError) throws Exception;

    /**
     * Procesa la reserva de taxi
     *
     * @throws Exception
     */
    String processBooking(Booking booking, User user, Context context) throws Exception;

    /**
     * Unlike processCancelBooking, this call takes no reason or comment and returns a
     * BookingCancelInfo.
     */
    GetObjectResult<BookingCancelInfo> processPreCancelBooking(Booking booking, User user, Context context) throws Exception;

    public void close();
}
