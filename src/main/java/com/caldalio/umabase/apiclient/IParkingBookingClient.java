package com.caldalio.umabase.apiclient;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentProfileIncompleteException;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.parking.CanParkHereResult;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.parking.ParkingDoor;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.ArrayList;

/**
 * Parking calls. Parkings are identified by a String in getParkingDetail and
 * requestOpenParkingDoor, but by a long in startQoobBooking.
 */
public interface IParkingBookingClient {
    /**
     * Inicializa el cliente de parking con la referencia al AppController, para poderse comunicar con el
     *
     * @param controller
     */
    void init(AppController controller);

    /**
     * Lanza la busqueda de parkings para el ParkingBooking pasado como parametro
     *
     * @param context
     * @param lastBooking
     * @return
     */
    GetObjectResult<ArrayList<Parking>> searchParkingsForBooking(Context context, ParkingBooking lastBooking) throws Exception;

    /**
     * Creamos un vehiculo de usuario para los bookings de parking
     *
     * @param context
     * @param vehicle
     * @return
     */
    String processNewVehicleCreation(Context context, UserVehicle vehicle) throws Exception;

    /**
     * Several booking breaks are sent in one call, grouped under uuidHash.
     */
    String sendBookingBreaksByUUID(Context context, String uuidHash, BookingBreak[] bookingBreak) throws Exception;

    /**
     * Obtenemos el listado de bloqueos de saldo para un usuario entre las fechas dadas
     *
     * @param context
     * @return
     */
    GetObjectResult<BookingBreak[]> getBookingBreaks(Context context, long fromDate, long toDate) throws Exception;

    public void close();

    /**
     * PaymentProfileIncompleteException is listed apart from Exception, so callers can catch it
     * before the general case.
     */
    GetObjectResult<CanParkHereResult> checkCanParkHere(Context context, double lat, double lon, long zoneId) throws PaymentProfileIncompleteException, Exception;

    GetObjectResult<Parking> getParkingDetail(Context context, String parkingId, ParkingBooking booking, long requestEta) throws Exception;

    /**
     * status is a long. The call returns the ParkingBooking itself, not a GetObjectResult.
     */
    ParkingBooking getParkingBookingDetails(Context context, User user, ParkingBooking bookingRequest, long status) throws Exception;

    /**
     * This call takes User before Context, the reverse of most methods here, and returns the list
     * directly.
     */
    ArrayList<ParkingBooking> getActiveParkingBookings(User user, Context context) throws Exception;

    String processDeleteVehicle(Context context, long vehicleId) throws Exception;

    GetObjectResult<ParkingBooking> processParkingBooking(Context context, ParkingBooking out) throws Exception;

    String processCancelParkingBooking(ParkingBooking lastBooking, Context context, String cancelReason) throws Exception;

    /**
     * bookingId is a boxed Long, so it may be null while parkingId is still given. The result type
     * is Object.
     */
    GetObjectResult<Object> requestOpenParkingDoor(Context context, String parkingId, Long bookingId, ParkingDoor door) throws Exception;

    GetObjectResult<QoobVehicleModel[]> requestQoobVehicleModels(Context context) throws Exception;

    /**
     * Starting a Qoob booking needs the plate, a vehicle model from requestQoobVehicleModels, and
     * the current Location.
     */
    GetObjectResult<ParkingBooking> startQoobBooking(Context context, long parkingId, long zoneId, String plate, QoobVehicleModel vehicleModel, User user, Location location) throws Exception;

    GetObjectResult<ParkingBooking> finishQoobBooking(Context context, ParkingBooking parkingBooking) throws Exception;
}
