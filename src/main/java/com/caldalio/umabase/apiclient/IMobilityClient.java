/*
 * Declares server calls for vehicle bookings. They cover listing vehicles inside a bounding box,
 * creating, cancelling and inspecting bookings, and moving a trip through start, pause, resume and
 * finish. Each trip-step call returns a MobilityBookingStateUpdate wrapped in GetObjectResult.
 * Identity documents, extra user info, parking zones and booking breaks are handled here as well.
 * Every call after init takes a Context, except close.
 */
package com.caldalio.umabase.apiclient;

import android.content.Context;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.mobility.IDDocument;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityBookingRequest;
import com.caldalio.umabase.model.mobility.MobilityBookingStateUpdate;
import com.caldalio.umabase.model.mobility.MobilityParkingGeoAreasResponse;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.ExtraUserInfo;
import com.caldalio.umabase.util.net.GetObjectResult;

public interface IMobilityClient {

    void init(AppController controller);

    GetObjectResult<MobilityBookingStateUpdate> cancelBooking(Context context, long bookingId) throws Exception;

    String findBookingVehicle(Context context, long bookingId) throws Exception;

    GetObjectResult<MobilityBooking> getBookingDetail(Context context, long bookingId, double lat, double lon) throws Exception;

    GetObjectResult<MobilityBookingStateUpdate> createBooking(Context context, MobilityBookingRequest bookingRequest) throws Exception;

    /**
     * plateCode is a boxed Long so it may be null, while the centre point and all four bounds are
     * primitives that must always be given.
     */
    GetObjectResult<MobilityVehicleList> getVehicleList(Context context, long zoneId, Long plateCode, double lat, double lon, double northBound, double southBound, double eastBound, double westBound) throws Exception;

    GetObjectResult<MobilityVehicle> getVehicleDetail(Context context, String vehicleCode, long zoneId, double lat, double lon) throws Exception;

    /**
     * Of the trip steps, only startTrip sends a position. Pause, resume and finish take just the
     * booking id.
     */
    GetObjectResult<MobilityBookingStateUpdate> startTrip(Context context, long bookingId, double lat, double lon) throws Exception;

    GetObjectResult<MobilityBookingStateUpdate> finishTrip(Context context, long bookingId) throws Exception;

    GetObjectResult<MobilityBooking[]> getActiveBookings(Context context) throws Exception;

    GetObjectResult<MobilityBookingStateUpdate> pauseTrip(Context context, long bookingId) throws Exception;

    GetObjectResult<MobilityBookingStateUpdate> resumeTrip(Context context, long bookingId) throws Exception;

    void close();

    GetObjectResult<BookingBreak[]> getBookingBreaks(Context context, long startTime, long endTime) throws Exception;

    String updateExtraUserInfo(Context context, ExtraUserInfo eui) throws Exception;

    String uploadDocument(Context context, IDDocument document) throws Exception;

    /**
     * Two versions of the parking zone lookup, both keyed by a city String. The first returns
     * plain strings and the V2 call returns a MobilityParkingGeoAreasResponse.
     */
    GetObjectResult<String[]> getParkingZones(Context context, String city) throws Exception;

    GetObjectResult<MobilityParkingGeoAreasResponse> getParkingZonesV2(Context context, String city) throws Exception;

    /**
     * openSeat and openTrunk return a bare String rather than a GetObjectResult, unlike the
     * trip-step calls.
     */
    String openSeat(Context context, long bookingId) throws Exception;

    String openTrunk(Context context, long bookingId) throws Exception;
}
