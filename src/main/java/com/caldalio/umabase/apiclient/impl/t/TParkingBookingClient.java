/*
 * Connects the app's parking screens to a remote booking API. Each public method turns domain
 * models such as ParkingBooking, UserVehicle or BookingBreak into a request bean, then sends it as
 * a GET, POST, PUT or DELETE through the inherited _processRequest or processAPICall helpers. It
 * turns the parsed response beans back into domain models through the private and static builders
 * near the end. Two kinds of state are kept between calls: endpoint URI templates, built lazily
 * from string resources and the white label, and a single-entry cache holding the last parking
 * search result together with the request that produced it. Failures reach the caller in three
 * ways depending on the method: as a returned error string, as the error inside a GetObjectResult,
 * or as a thrown Exception.
 */
package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.IParkingBookingClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserVehicleBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.StartQoobBookingRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.requests.CheckCanParkHereRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.requests.GetParkingsRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.requests.NewParkingBookingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.requests.NewVehicleRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.requests.OpenParkingDoorRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.requests.SendBookingBreaksByUUIDBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.CanParkHereAvailabilityBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.CanParkHereResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.CancelParkingBookingResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.CreateNewVehicleResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.GetBookingBreaksResponseWrapper;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.GetParkingDetailResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.GetParkingsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.ParkingBookingDetailsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.ParkingBookingListResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.responses.QoobVehicleModelBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingBookingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingDoorBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingEntranceBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingFeatureBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingTagBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.TransportationFieldBean;
import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.TransportationFieldMessageBean;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentProfileIncompleteException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentValidationWebException;
import com.caldalio.umabase.apiclient.impl.t.processors.GetObjectResponseProcessor;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.model.parking.CanParkHereResult;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.parking.ParkingDoor;
import com.caldalio.umabase.model.parking.ParkingEntrance;
import com.caldalio.umabase.model.parking.ParkingFeature;
import com.caldalio.umabase.model.parking.ParkingTag;
import com.caldalio.umabase.model.parking.TransportationField;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Client for the parking booking API
 */
public class TParkingBookingClient
        extends TBaseAPIClient
        implements IParkingBookingClient {

    /**
     * Endpoint templates, each built on first use by its getter from the base URI resource plus an
     * endpoint resource. Templates with no per-call id are stored already formatted with the white
     * label. The others are stored unformatted and receive the white label and an id on every
     * call.
     */
    private volatile String activeParkingBookingsURI;
    private volatile String parkingBookingDetailURI;
    private volatile String cancelParkingBookingsURI;
    private volatile String newVehicleURI;
    private volatile String deleteVehicleURI;
    private volatile String getBookingBreaksURI;
    private volatile String getParkingsURI;
    private volatile String getParkingDetailURI;
    private volatile String newParkingBookingURI;
    private volatile String sendBookingBreaksByUUIDURI;
    private volatile String canParkHereURI;
    private volatile String getQoobVehicleModelsURI;
    private volatile String startQoobBookingURI;
    private volatile String finishQoobBookingURI;
    private volatile String openParkingDoorURI;

    /**
     * Parking list from the last search whose response held at least one parking bean. It is
     * handed back as the same ArrayList instance on a cache hit, so every caller that hits the
     * cache shares one list object.
     */
    private volatile ArrayList<Parking> parkingListCache;
    /**
     * Request bean that produced parkingListCache; a new search reuses the cache only when this
     * bean reports isEquivalent to the new request and the list is non-null.
     */
    private volatile GetParkingsRequestBean parkingListCacheRequest;

    //
    // PUBLIC METHODS
    //

    public TParkingBookingClient() {
    }

    /**
     * Sends a DELETE for the booking's id and returns null on success or a user-facing error
     * string otherwise. On success it also changes pBooking in place and fires the Intercom and
     * usage-stats events. Exceptions from the request are caught so the parameter bag can note
     * them, then rethrown without any tracking.
     */
    @Override
    public String processCancelParkingBooking(
            final ParkingBooking pBooking,
            final Context pContext,
            final String pBaseURL) throws Exception {

        // A null responseError means success. internalException holds a caught exception until the
        // bag has been annotated, so it can be rethrown afterwards.
        String responseError = null;
        // Analytics key/value bag passed to _processRequest and processMeta, then sent with
        // trackEvent; the "Response" entries written below describe failures.
        final HashMap<String, String> parameterBag = new HashMap<>(1);
        Exception internalException = null;

        try {
            final Object okResponse = _processRequest(
                    TRequest.newDeleteRequest(
                            _getCancelParkingBookingURI(pContext, pBooking.getId()),
                            new DefaultResponseBeanParser(CancelParkingBookingResponseWrapperBean.class)),
                    parameterBag);

            // A null response from _processRequest becomes the "no response, try later" string
            // resource rather than an exception.
            if (okResponse == null) {
                Debug.e("TBookingClient.processCancelParkingBooking: No response");
                responseError = pContext.getString(R.string.tbooking_error_noResponseTryLater);
            } else {
                if (okResponse instanceof CancelParkingBookingResponseWrapperBean) {
                    final CancelParkingBookingResponseWrapperBean response = (CancelParkingBookingResponseWrapperBean) okResponse;
                    // processMeta returning true is the success test. The local booking is then
                    // marked with status -1 and made non-cancellable; no fresh booking is fetched
                    // here.
                    if (processMeta(response.meta, parameterBag)) {
                        pBooking.setStatus(-1);
                        pBooking.setCancellable(false);
                    } else {
                        Debug.e("TBookingClient.processCancelParkingBooking: Response has error code: " + response);
                        // The server's errorMessage is preferred when meta exists and the message
                        // is non-empty; otherwise the generic cancel-error resource is returned.
                        if ((response.meta != null) && (ValidationUtils.isNoEmpty(response.meta.errorMessage))) {
                            responseError = response.meta.errorMessage;
                        } else {
                            responseError = pContext.getString(R.string.cancelbooking_error_generalErrorProcessingCancelBooking);
                        }
                    }
                } else {
                    Debug.e("TBookingClient.processCancelParkingBooking: Unexpected response structure: " + okResponse);
                    responseError = pContext.getString(R.string.tbooking_error_serverError);
                    // Any parsed object of another type is a server error; the bag records the
                    // unexpected structure for analytics.
                    parameterBag.put("Response", "[Error]-Unexpected JSON structure");
                }
            }

        } catch (final Exception e) {
            // Only the message of the exception is stored; the exception itself is kept so it can
            // be rethrown once the try block is left.
            internalException = e;
            parameterBag.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        // The rethrow comes before tracking, so no events are sent on the exception path, and the
        // Intercom and usage events fire only when no error string was set.
        if (internalException != null) {
            throw internalException;
        } else {
            if (responseError == null) {
                controller.getIntercomManager().onEventCancelParkingBooking(pBooking);
                controller.getUsageStatsManager().trackEvent("Request_Cancel_Parking_Booking", parameterBag);
            }
        }

        return responseError;
    }

    /**
     * Fetches one booking by id and returns it fully built, including the vehicle and sync time.
     * Every failure becomes a thrown Exception whose message is the error text, never a null
     * return. Exceptions from _processRequest are not caught here, so they propagate before any
     * tracking happens.
     */
    @Override
    public ParkingBooking getParkingBookingDetails(
            final Context pContext,
            final User pUser,
            final ParkingBooking pTransportationBooking,
            final long pBookingId)
            throws Exception {

        ParkingBooking booking = null;
        final HashMap<String, String> parameterBag = new HashMap<>(1);
        String responseError = null;
        // Empty query list; the booking id travels in the path built by
        // _getParkingBookingDetailsURI.
        final ArrayList<NameValuePair> params = new ArrayList<>(0);

        final Object okResponse = _processRequest(
                TRequest.newGetRequest(
                        _getParkingBookingDetailsURI(pContext, pBookingId),
                        params,
                        new DefaultResponseBeanParser(ParkingBookingDetailsResponseWrapperBean.class)),
                parameterBag);

        if (okResponse == null) {
            Debug.e("TBookingClient.getParkingBookingDetails: No response");
            responseError = pContext.getString(R.string.tbooking_error_noResponseTryLater);
        } else {
            if (okResponse instanceof ParkingBookingDetailsResponseWrapperBean) {
                final ParkingBookingDetailsResponseWrapperBean response = (ParkingBookingDetailsResponseWrapperBean) okResponse;
                if (processMeta(response.meta, parameterBag)) {
                    // Guards against a missing response body; a null body and a null booking both
                    // lead to the "No parking booking" error.
                    final ParkingBookingBean pBookingBean = (response.response == null) ? null : response.response.booking;
                    if (pBookingBean != null) {
                        // When the caller passes a booking, that same object is filled in place,
                        // so other references to it see the new fields; a new ParkingBooking is
                        // made only when none is given.
                        booking = pTransportationBooking;
                        if (booking == null) {
                            booking = new ParkingBooking();
                        }
                        _buildParkingBooking(pBookingBean, pUser, booking, true);
                    } else {
                        responseError = "No parking booking";
                    }
                } else {
                    // A failing meta produces the literal "Response bad code" message, not a
                    // string resource, even when the server sent an errorMessage.
                    Debug.e("TBookingClient.getParkingBookingDetails: Response contains no data: " + response);
                    responseError = "Response bad code";
                }
            } else {
                Debug.e("TBookingClient.getParkingBookingDetails: Unexpected response structure: " + okResponse);
                responseError = pContext.getString(R.string.tbooking_error_serverError);
                parameterBag.put("Response", "[Error]-Unexpected JSON structure");
            }
        }

        // The event is tracked whether or not an error was found, unlike the cancel and search
        // methods, which track only on success.
        controller.getUsageStatsManager().trackEvent("Request_Get_parking_booking_details", parameterBag);

        // Throw an exception so the caller can take action
        if (responseError != null) {
            throw new Exception(responseError);
        }

        return booking;
    }

    /**
     * Builds a "booking" search from the intent's address, times and travel program, serves it
     * from the single-entry cache when an equivalent request was seen, and otherwise POSTs it as
     * JSON and builds Parking models. The result carries the error string and the list; the list
     * stays null on error or when no parkings come back.
     */
    @Override
    public GetObjectResult<ArrayList<Parking>> searchParkingsForBooking(
            final Context pContext,
            final ParkingBooking pBookingIntent)
            throws Exception {

        ArrayList<Parking> parkings = null;
        String responseError = null;
        final HashMap<String, String> parameterBag = new HashMap<>(1);
        final GetObjectResult<ArrayList<Parking>> result = new GetObjectResult<>();
        Exception internalException = null;

        try {

            final GetParkingsRequestBean request = new GetParkingsRequestBean();
            request.type = "booking";
            // Coordinates are sent only when the search address exists and has coordinates. The
            // description goes in "ori" only in that same case and only when it is non-empty.
            if ((pBookingIntent.getSearchAddress() != null) && (pBookingIntent.getSearchAddress().hasCoords())) {
                request.latitude = pBookingIntent.getSearchAddress().getLatitude();
                request.longitude = pBookingIntent.getSearchAddress().getLongitude();
                if (StringUtils.isNoEmpty(pBookingIntent.getSearchAddress().getDesc())) {
                    request.ori = pBookingIntent.getSearchAddress().getDesc();
                }
            }
            // Start and end timestamps of zero or less are treated as unset and leave arrival and
            // departure out of the request.
            if (pBookingIntent.getSelectedStartTS() > 0) {
                request.arrival = _formatBookingTime(pBookingIntent.getSelectedStartTS());
            }
            if (pBookingIntent.getSelectedEndTS() > 0) {
                request.departure = _formatBookingTime(pBookingIntent.getSelectedEndTS());
            }
            request.idTravelProgram = pBookingIntent.getTravelProgramId();

            // Reuse the cached list when the previous request is equivalent
            if ((parkingListCache != null) && (parkingListCacheRequest != null) && (parkingListCacheRequest.isEquivalent(request))) {
                // On a hit no request is made, so the parameter bag stays empty, and the success
                // event below is still tracked with that empty bag.
                parkings = parkingListCache;
                if (Debug.DEBUG) {
                    Debug.d("TParkingBookingClient.searchParkingsForBooking: Parking list cache HIT");
                }
            } else {

                if (Debug.DEBUG) {
                    Debug.d("TParkingBookingClient.searchParkingsForBooking: Parking list cache FAIL");
                }
                // Both cache fields are cleared before the request, so a failed or empty search
                // leaves no earlier result behind.
                parkingListCache = null;
                parkingListCacheRequest = null;

                final Object okResponse = _processRequest(
                        TRequest.newPostRequest(
                                _getSearchParkingsURI(pContext),
                                JSONUtils.writeBean(request),
                                new DefaultResponseBeanParser(GetParkingsResponseWrapperBean.class)),
                        parameterBag);

                if (okResponse == null) {
                    Debug.e("TParkingBookingClient.searchParkingsForBooking: No response");
                    responseError = pContext.getString(R.string.tbooking_error_noResponseTryLater);
                } else {
                    if (okResponse instanceof GetParkingsResponseWrapperBean) {
                        final GetParkingsResponseWrapperBean response = (GetParkingsResponseWrapperBean) okResponse;
                        if (processMeta(response.meta, parameterBag)) {
                            // The response body is read without a null check on response.response
                            // here, unlike the details and active-bookings paths.
                            final ParkingBean[] pParkingBeans = response.response.parkings;
                            if ((pParkingBeans != null) && (pParkingBeans.length > 0)) {
                                final int n = pParkingBeans.length;
                                for (int i = 0; i < n; i++) {
                                    final Parking pParking = _buildParking(pParkingBeans[i]);
                                    if (pParking != null) {
                                        // The list is created on the first non-null Parking. If
                                        // the bean array holds only nulls, parkings stays null,
                                        // and the cache check above then misses because the list
                                        // is null.
                                        if (parkings == null) {
                                            parkings = new ArrayList<>(pParkingBeans.length);
                                        }
                                        parkings.add(pParking);
                                    }
                                }
                                // Caching happens only when the server returned at least one bean.
                                // An empty array is not cached, so the next identical search asks
                                // the server again.
                                parkingListCache = parkings;
                                parkingListCacheRequest = request;
                            }
                        } else {
                            Debug.e("TParkingBookingClient.searchParkingsForBooking: Response has error code: " + response);
                            // The server's errorMessage is taken as the error text without falling
                            // back to a string resource.
                            responseError = response.meta.errorMessage;
                        }
                    } else {
                        Debug.e("TParkingBookingClient.searchParkingsForBooking: Unexpected response structure: " + okResponse);
                        responseError = pContext.getString(R.string.tbooking_error_serverError);
                        parameterBag.put("Response", "[Error]-Unexpected JSON structure");
                    }
                }
            }

        } catch (final Exception e) {
            internalException = e;
            parameterBag.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        // As in the cancel path, an exception is rethrown before tracking, and the event is
        // tracked only when no error string was set.
        if (internalException != null) {
            throw internalException;
        } else {
            if (responseError == null) {
                controller.getUsageStatsManager().trackEvent("Request_Get_parkings", parameterBag);
            }
        }

        // On a cache hit or a success the error is null; on any error path parkings is still null,
        // so the result carries only the error.
        result.setError(responseError);
        result.setRequestedObject(parkings);
        return result;
    }

    /**
     * Loads a single parking by id through processAPICallWithObjectResult. The query holds arrival
     * and departure only when an intent with positive timestamps is given, always holds the
     * payment profile id, and sets showActions to whether an intent was passed. For example, a
     * null intent with profile 7 sends idPaymentProfile=7 and showActions=false and nothing else.
     */
    @Override
    public GetObjectResult<Parking> getParkingDetail(
            final Context pContext,
            final String pParkingId,
            final ParkingBooking pBookingIntent,
            final long pIdPaymentProfile)
            throws Exception {

        final ArrayList<NameValuePair> params = new ArrayList<>(0);
        if ((pBookingIntent != null) && (pBookingIntent.getSelectedStartTS() > 0)) {
            params.add(new NameValuePair("arrival", _formatBookingTime(pBookingIntent.getSelectedStartTS())));
        }
        if ((pBookingIntent != null) && (pBookingIntent.getSelectedEndTS() > 0)) {
            params.add(new NameValuePair("departure", _formatBookingTime(pBookingIntent.getSelectedEndTS())));
        }
        params.add(new NameValuePair("idPaymentProfile", Long.toString(pIdPaymentProfile)));
        params.add(new NameValuePair("showActions", Boolean.toString(pBookingIntent != null)));

        return processAPICallWithObjectResult(
                pContext,
                TRequest.newGetRequest(
                        _getParkingDetailURI(pContext, pParkingId),
                        params,
                        new DefaultResponseBeanParser(GetParkingDetailResponseWrapperBean.class)),
                (GetParkingDetailResponseWrapperBean pResponse, GetObjectResult<Parking> pResult) -> {
                    // The callback builds the Parking from response.response.parking; when that
                    // bean is null the requested object is left unset.
                    final ParkingBean pParkingBean = pResponse.response.parking;
                    if (pParkingBean != null) {
                        pResult.setRequestedObject(_buildParking(pParkingBean));
                    }
                });
    }

    /**
     * Formats epoch milliseconds as day/month/four-digit-year hours:minutes, zero-padded and on a
     * 24-hour clock. The Calendar comes from Calendar.getInstance, so the device's default time
     * zone decides the fields. For example, 7 minutes past 9 on the 5th of month 3 yields "05/03/"
     * followed by the year, then " 09:07". The same format is used for search, detail and
     * new-booking requests.
     */
    private String _formatBookingTime(final long pTimestamp) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTimestamp);
        return (String.format("%1$td/%1$tm/%1$tY %1$tH:%1$tM", cal));
    }

    /**
     * Returns an empty list rather than null when the server sends no bookings. Bookings are built
     * without passenger info, so vehicle and sync time stay unset.
     */
    @Override
    public ArrayList<ParkingBooking> getActiveParkingBookings(
            final User pUser,
            final Context pContext) throws Exception {

        // A GET with no query parameters. Only the requested object is unwrapped from the
        // GetObjectResult and returned, so the caller receives the list itself rather than the
        // result wrapper.
        return processAPICallWithObjectResult(
                pContext,
                TRequest.newGetRequest(
                        _getActiveParkingBookingsURI(pContext),
                        null,
                        new DefaultResponseBeanParser(ParkingBookingListResponseWrapperBean.class)),
                (ParkingBookingListResponseWrapperBean pResponse, GetObjectResult<ArrayList<ParkingBooking>> pResult) -> {
                    // A missing response body is treated like an empty booking array and falls
                    // through to the empty-list branch.
                    final ParkingBookingBean[] pBookingBeans = (pResponse.response == null) ? null : pResponse.response.bookings;
                    if ((pBookingBeans != null) && (pBookingBeans.length > 0)) {
                        final ArrayList<ParkingBooking> bookings = new ArrayList<>(pBookingBeans.length);
                        final int n = pBookingBeans.length;
                        for (int i = 0; i < n; i++) {
                            final ParkingBookingBean pBean = pBookingBeans[i];
                            // Each bean gets its own new ParkingBooking, and the list keeps the
                            // server's order.
                            final ParkingBooking booking = new ParkingBooking();
                            _buildParkingBooking(pBean, pUser, booking, false);
                            bookings.add(booking);
                        }

                        pResult.setRequestedObject(bookings);
                    } else {
                        pResult.setRequestedObject(new ArrayList<ParkingBooking>(0));
                    }
                }).getRequestedObject();
    }

    /**
     * POSTs the vehicle's plate, brand, model, colour and type as JSON and returns the error
     * string produced by processAPICallWithErrorResult. The callback re-fetches the remote user
     * data through the common booking manager so the locally held user data is reloaded after the
     * creation.
     */
    @Override
    public String processNewVehicleCreation(
            final Context pContext,
            final UserVehicle pVehicle) throws Exception {

        final NewVehicleRequestBean vehicleRequestBean = new NewVehicleRequestBean();
        vehicleRequestBean.plate = pVehicle.getPlate();
        vehicleRequestBean.brand = pVehicle.getBrand();
        vehicleRequestBean.model = pVehicle.getModel();
        vehicleRequestBean.color = pVehicle.getColor();
        vehicleRequestBean.type = pVehicle.getType();

        // The callback returns null as its own result; the vehicle id the server assigns is not
        // read from CreateNewVehicleResponseWrapperBean here.
        return processAPICallWithErrorResult(
                pContext,
                TRequest.newPostRequest(
                        _getNewVehicleURI(pContext),
                        JSONUtils.writeBean(vehicleRequestBean),
                        new DefaultResponseBeanParser(CreateNewVehicleResponseWrapperBean.class)),
                pResponse -> {
                    controller.getCommonBookingManager()._refreshRemoteUserData();
                    return null;
                });
    }

    /**
     * Sends a DELETE for the vehicle id and, through the callback, waits and then refreshes the
     * remote user data; the method returns the error string from processAPICallWithErrorResult.
     */
    @Override
    public String processDeleteVehicle(
            final Context pContext,
            final long pVehicleId) throws Exception {

        return processAPICallWithErrorResult(
                pContext,
                TRequest.newDeleteRequest(
                        _getDeleteVehicleURI(pContext, pVehicleId),
                        new DefaultResponseBeanParser(SimpleResponseBean.class)),
                pResponse -> {
                    // Thread.sleep blocks the calling thread for the full second, and an interrupt
                    // during the wait surfaces as an InterruptedException, which the callback is
                    // allowed to throw.
                    Thread.sleep(1000L); // Short wait before refreshing the remote user data
                    controller.getCommonBookingManager()._refreshRemoteUserData();
                    return (null);
                });
    }

    @Override
    public GetObjectResult<BookingBreak[]> getBookingBreaks(
            final Context pContext,
            final long pBookingId,
            final long pIdTravelProgram) throws Exception {

        // The travel program goes in the query string, while the booking id is placed in the path
        // by _getGetBookingBreaksURI.
        final ArrayList<NameValuePair> params = new ArrayList<>(1);
        params.add(new NameValuePair("idTravelProgram", Long.toString(pIdTravelProgram)));

        return processAPICallWithObjectResult(
                pContext,
                TRequest.newGetRequest(
                        _getGetBookingBreaksURI(pContext, pBookingId),
                        params,
                        new DefaultResponseBeanParser(GetBookingBreaksResponseWrapper.class)),
                (GetBookingBreaksResponseWrapper pResponse, GetObjectResult<BookingBreak[]> pResult) -> {
                    // A null from _buildBookingBreaks is replaced by an empty array, so a
                    // successful result never carries a null array.
                    final BookingBreak[] bbs = _buildBookingBreaks(pResponse.response.bookingBreaks);
                    pResult.setRequestedObject((bbs == null) ? (new BookingBreak[0]) : bbs);
                });
    }

    /**
     * Creates a booking on the server from the chosen parking, vehicle, customer data, times and
     * booking breaks. The selected parking and selected vehicle are dereferenced without checks,
     * so both must be set. A custom processor fills pBooking in place on success. When the meta
     * error matches the payment-validation case, it fills pBooking and throws
     * PaymentValidationWebException; any other meta error is left to
     * processAPICallWithObjectResult by returning false.
     */
    @Override
    public GetObjectResult<ParkingBooking> processParkingBooking(
            final Context pContext,
            final ParkingBooking pBooking) throws Exception {

        final NewParkingBookingBean bean = new NewParkingBookingBean();
        bean.idUserPaymentProfile = pBooking.getPaymentProfileId();
        bean.idTravelProgram = pBooking.getTravelProgramId();
        bean.idParking = pBooking.getSelectedParking().getId();
        bean.idUserVehicle = pBooking.getSelectedVehicle().getId();
        bean.customerEmail = pBooking.getCustomerEmail();
        bean.customerName = pBooking.getCustomerName();
        bean.customerPhone = pBooking.getCustomerPhone();
        // Unlike the search path, both times are formatted without checking that they are
        // positive, so an unset zero timestamp is sent as the formatted epoch instant in the local
        // zone.
        bean.dateInitValue = _formatBookingTime(pBooking.getSelectedStartTS());
        bean.dateEndValue = _formatBookingTime(pBooking.getSelectedEndTS());
        // Two-letter style language code of the device's default Locale, for example "en".
        bean.language = Locale.getDefault().getLanguage();
        // Same fixed entry channel value as in startQoobBooking.
        bean.entryChannel = 12;
        bean.locality = pBooking.getSelectedParking().getLocalityName();
        bean.priceSupplier = pBooking.getSelectedParking().getPrice();
        bean.transportationType = pBooking.getSelectedParking().getTransportationType();
        bean.timeZone = pBooking.getSelectedParking().getTimeZone();
        // Breaks are sent only when some are selected; _buildBookingBreakBeans then also drops
        // null and invisible entries, so the array sent can be shorter or empty.
        if ((pBooking.getSelectedBookingBreaks() != null) && (pBooking.getSelectedBookingBreaks().length > 0)) {
            bean.bookingBreaks = _buildBookingBreakBeans(pBooking.getSelectedBookingBreaks());
        }
        // Each transportation field of the selected parking is sent as its key and the value
        // currently selected on it.
        if ((pBooking.getSelectedParking().getTransportationFields() != null) && (pBooking.getSelectedParking().getTransportationFields().length > 0)) {
            bean.transportationFields = _buildTransportationFieldsBeans(pBooking.getSelectedParking().getTransportationFields());
        }

        return processAPICallWithObjectResult(
                pContext,
                TRequest.newPostRequest(
                        _getNewParkingBookingURI(pContext),
                        JSONUtils.writeBean(bean),
                        new DefaultResponseBeanParser(ParkingBookingDetailsResponseWrapperBean.class)),
                new GetObjectResponseProcessor<ParkingBookingDetailsResponseWrapperBean, ParkingBooking>() {
                    @Override
                    public void processResponseOk(
                            final ParkingBookingDetailsResponseWrapperBean pResponseWrapper,
                            final GetObjectResult<ParkingBooking> pResult) throws Exception {

                        // Rebuilds pBooking from the returned bean with passenger info, using the
                        // controller's current user rather than a passed one, then returns that
                        // same object.
                        _buildParkingBooking(pResponseWrapper.response.booking, controller.getCurrentUser(), pBooking, true);
                        pResult.setRequestedObject(pBooking);
                    }

                    @Override
                    public boolean processResponseMetaCodeError(
                            final ParkingBookingDetailsResponseWrapperBean pResponseWrapper,
                            final GetObjectResult<ParkingBooking> pResult) throws Exception {

                        // Only meta code 449 with a non-null validationURL is handled here. The
                        // booking is filled before the throw, so the exception carries the
                        // server's booking data along with the URL, and the throw replaces any
                        // normal result.
                        if ((pResponseWrapper.meta.code == 449) && (pResponseWrapper.meta.validationURL != null)) {
                            _buildParkingBooking(pResponseWrapper.response.booking, controller.getCurrentUser(), pBooking, true);
                            throw new PaymentValidationWebException(pResponseWrapper.meta.validationURL, pBooking);
                        }

                        // Not processed in this method
                        return false;
                    }
                });
    }

    /**
     * POSTs a UUID plus the negotiated booking breaks. Breaks are omitted when the array is null
     * or empty and filtered of null and invisible entries otherwise. No response callback is
     * given, so the result is only the error string from processAPICallWithErrorResult.
     */
    @Override
    public String sendBookingBreaksByUUID(
            final Context pContext,
            final String pUUID,
            final BookingBreak[] pNegotiatedBbs) throws Exception {

        final SendBookingBreaksByUUIDBean bean = new SendBookingBreaksByUUIDBean();
        bean.uuid = pUUID;
        if ((pNegotiatedBbs != null) && (pNegotiatedBbs.length > 0)) {
            bean.bookingBreaks = _buildBookingBreakBeans(pNegotiatedBbs);
        }

        return processAPICallWithErrorResult(
                pContext,
                TRequest.newPostRequest(
                        _getSendBookingBreaksByUUIDURI(pContext),
                        JSONUtils.writeBean(bean),
                        new DefaultResponseBeanParser(SimpleResponseBean.class)),
                null);
    }

    /**
     * The coordinates travel in the JSON body, while the payment profile id is placed in the URL
     * by _getCanParkHereURI.
     */
    @Override
    public GetObjectResult<CanParkHereResult> checkCanParkHere(
            final Context pContext,
            final double pLat,
            final double pLon,
            final long pIdPaymentProfile) throws PaymentProfileIncompleteException, Exception {

        final CheckCanParkHereRequestBean bean = new CheckCanParkHereRequestBean();
        bean.lat = pLat;
        bean.lon = pLon;

        return processAPICallWithObjectResult(
                pContext,
                TRequest.newPostRequest(
                        _getCanParkHereURI(pContext, pIdPaymentProfile),
                        JSONUtils.writeBean(bean),
                        new DefaultResponseBeanParser(CanParkHereResponseWrapperBean.class)),
                (CanParkHereResponseWrapperBean pResponseWrapper, GetObjectResult<CanParkHereResult> pResult) -> {
                    // Reads response.response.availability and converts it, so the result holds
                    // the actions and the on-street flag from that bean.
                    pResult.setRequestedObject(_buildCanParkHereResult(pResponseWrapper.response.availability));
                });

    }

    /**
     * Fetches the vehicle model catalogue, which arrives as a bare JSON array with no meta block,
     * so no processMeta check is made. An empty or missing array yields a null model array rather
     * than an empty one. This method sends no usage-stats event.
     */
    @Override
    public GetObjectResult<QoobVehicleModel[]> requestQoobVehicleModels(
            final Context pContext) throws Exception {

        String responseError = null;
        final HashMap<String, String> parameterBag = new HashMap<>(1);
        final GetObjectResult<QoobVehicleModel[]> result = new GetObjectResult<>();
        Exception internalException = null;

        try {
            // The extra null, false and true arguments select an overload of _processRequest that
            // differs from the two-argument form used elsewhere in this client.
            final Object okResponse = _processRequest(
                    TRequest.newGetRequest(
                            _getQoobVehicleModelsURI(pContext),
                            null,
                            new DefaultResponseBeanParser(QoobVehicleModelBean[].class)),
                    parameterBag,
                    null,
                    false,
                    true);

            if (okResponse == null) {
                Debug.e("TParkingBookingClient.requestQoobVehicleModels: No response");
                responseError = pContext.getString(R.string.tbooking_error_noResponseTryLater);
            } else {
                // The parser was given the array class, so success is recognised by an instanceof
                // check on the array type.
                if (okResponse instanceof QoobVehicleModelBean[]) {
                    final QoobVehicleModelBean[] _response = (QoobVehicleModelBean[]) okResponse;
                    final QoobVehicleModel[] _models = _buildQoobVehicleModels(_response);
                    result.setRequestedObject(_models);
                } else {
                    Debug.e("TParkingBookingClient.requestQoobVehicleModels: Unexpected response structure: " + okResponse);
                    parameterBag.put("Response", "[Error]-Unexpected JSON structure");
                    responseError = pContext.getString(R.string.tbooking_error_serverError);
                }
            }

        } catch (final Exception e) {
            // Unlike search and cancel, the exception path also sets the server-error string,
            // which is written to the result before the rethrow.
            internalException = e;
            parameterBag.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            responseError = pContext.getString(R.string.tbooking_error_serverError);
        }

        result.setError(responseError);
        if (internalException != null) {
            throw internalException;
        }

        return result;
    }

    /**
     * Starts a booking from QR content, the chosen vehicle model, payment profile, travel program
     * and user. The origin coordinates are optional. The booking is built without passenger info
     * into a new object and is returned only when its id is positive; otherwise the result holds
     * no object.
     */
    @Override
    public GetObjectResult<ParkingBooking> startQoobBooking(
            final Context pContext,
            final long pIdUserPaymentProfile,
            final long pIdTravelProgram,
            final String pQrContent,
            final QoobVehicleModel pQoobVehicle,
            final User pUser,
            final Location pOriCoords)
            throws Exception {

        final StartQoobBookingRequestBean bean = new StartQoobBookingRequestBean();
        bean.idUser = pUser.getId();
        // Same fixed entry channel value as in processParkingBooking.
        bean.entryChannel = 12;
        bean.idTravelProgram = pIdTravelProgram;
        bean.idUserPaymentProfile = pIdUserPaymentProfile;
        bean.qrContent = pQrContent;
        bean.idVehicle = pQoobVehicle.getId();
        bean.typeVehicle = pQoobVehicle.getType();
        bean.voltageVehicle = pQoobVehicle.getVoltage();
        bean.parkingName = pQoobVehicle.getName();
        // Without a Location, parkingLat and parkingLon keep whatever defaults the bean declares.
        if (pOriCoords != null) {
            bean.parkingLat = pOriCoords.getLatitude();
            bean.parkingLon = pOriCoords.getLongitude();
        }

        return processAPICallWithObjectResult(
                pContext,
                TRequest.newPostRequest(
                        _getStartQoobBookingURI(pContext),
                        JSONUtils.writeBean(bean),
                        new DefaultResponseBeanParser(ParkingBookingDetailsResponseWrapperBean.class)),
                (ParkingBookingDetailsResponseWrapperBean pResponseWrapper, GetObjectResult<ParkingBooking> pResult) -> {
                    final ParkingBooking booking = new ParkingBooking();
                    _buildParkingBooking(pResponseWrapper.response.booking, pUser, booking, false);
                    // A non-positive id leaves the requested object unset, so callers see a result
                    // with no booking even when no error was reported.
                    if (booking.getId() > 0) {
                        pResult.setRequestedObject(booking);
                    }
                });

    }

    /**
     * Sends a PUT with no body to the booking's finish endpoint. It builds the returned booking
     * into a new object instead of updating pBooking, uses the controller's current user, and sets
     * the object only when its id is positive.
     */
    @Override
    public GetObjectResult<ParkingBooking> finishQoobBooking(
            final Context pContext,
            final ParkingBooking pBooking)
            throws Exception {

        return processAPICallWithObjectResult(
                pContext,
                TRequest.newPutRequest(
                        _getFinishQoobBookingURI(pContext, pBooking.getId()),
                        null,
                        new DefaultResponseBeanParser(ParkingBookingDetailsResponseWrapperBean.class)),
                (ParkingBookingDetailsResponseWrapperBean response, GetObjectResult<ParkingBooking> result) -> {
                    final ParkingBooking booking = new ParkingBooking();
                    _buildParkingBooking(response.response.booking, controller.getCurrentUser(), booking, false);
                    if (booking.getId() > 0) {
                        result.setRequestedObject(booking);
                    }
                });
    }

    /**
     * Asks the server to open one door of a parking. The result's object is never set, so callers
     * learn only the error string, which is null on success. The parking id goes in the path, and
     * the door id plus the optional booking id go in the body.
     */
    @Override
    public GetObjectResult<Object> requestOpenParkingDoor(
            final Context pContext,
            final String pIdParking,
            final Long pIdBooking,
            final ParkingDoor pDoor)
            throws Exception {

        String responseError = null;
        final HashMap<String, String> parameterBag = new HashMap<>(1);
        final GetObjectResult<Object> result = new GetObjectResult<>();
        Exception internalException = null;

        final OpenParkingDoorRequestBean request = new OpenParkingDoorRequestBean();
        // The boxed booking id is copied only when given; otherwise the field keeps the default
        // from OpenParkingDoorRequestBean.
        if (pIdBooking != null) {
            request.idBooking = pIdBooking;
        }
        request.idDoor = pDoor.getId();

        try {
            final Object okResponse = _processRequest(
                    TRequest.newPostRequest(
                            _getOpenParkingDoorURI(pContext, pIdParking),
                            JSONUtils.writeBean(request),
                            new DefaultResponseBeanParser(SimpleResponseBean.class)),
                    parameterBag);

            if (okResponse == null) {
                Debug.e("TParkingBookingClient.requestOpenParkingDoor: No response");
                responseError = pContext.getString(R.string.tbooking_error_noResponseTryLater);
            } else {
                if (okResponse instanceof SimpleResponseBean) {
                    final SimpleResponseBean response = (SimpleResponseBean) okResponse;
                    // A failing meta records a "No data" entry in the bag and prefers the server's
                    // non-empty errorMessage over the literal "Response bad code".
                    if (!processMeta(response.meta, parameterBag)) {
                        Debug.e("TParkingBookingClient.requestOpenParkingDoor: Response contains no data: " + response);
                        parameterBag.put("Response", "[Error]-JSON-No data");
                        if ((response != null) && (response.meta != null) && (StringUtils.isNoEmpty(response.meta.errorMessage))) {
                            responseError = response.meta.errorMessage;
                        } else {
                            responseError = "Response bad code";
                        }
                    }
                } else {
                    Debug.e("TParkingBookingClient.requestOpenParkingDoor: Unexpected response structure: " + okResponse);
                    parameterBag.put("Response", "[Error]-Unexpected JSON structure");
                    responseError = pContext.getString(R.string.tbooking_error_serverError);
                }
            }

        } catch (final Exception e) {
            internalException = e;
            parameterBag.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            responseError = pContext.getString(R.string.tbooking_error_serverError);
        }

        // The error is placed on the result first; on the exception path the result is then not
        // returned, because the caught exception is rethrown. No tracking event is sent here.
        result.setError(responseError);
        if (internalException != null) {
            throw internalException;
        }

        return result;
    }

    //
    // PRIVATE METHODS
    //

    //
    // Parsers
    //

    private QoobVehicleModel[] _buildQoobVehicleModels(final QoobVehicleModelBean[] pBeans) {
        // Returns null for a null or empty bean array; otherwise it builds one model per bean in
        // the same order and at the same length.
        QoobVehicleModel[] models = null;
        if ((pBeans != null) && (pBeans.length > 0)) {
            models = new QoobVehicleModel[pBeans.length];
            for (int i = 0; i < pBeans.length; i++) {
                models[i] = _buildQoobVehicleModel(pBeans[i]);
            }
        }
        return models;
    }

    private QoobVehicleModel _buildQoobVehicleModel(final QoobVehicleModelBean pBean) {
        final QoobVehicleModel model = new QoobVehicleModel();
        model.setId(pBean.id);
        model.setImageUrl(pBean.imageUrl);
        model.setName(pBean.name);
        model.setType(pBean.type);
        model.setVoltage(pBean.voltage);
        return model;
    }

    /**
     * The result holds the converted actions and the onstreetAvailable flag from the availability
     * bean.
     */
    private CanParkHereResult _buildCanParkHereResult(final CanParkHereAvailabilityBean pBean) {
        final CanParkHereResult result = new CanParkHereResult();
        result.setActions(_buildMobilityActions(pBean.actions));
        result.setOnStreetAvailable(pBean.onstreetAvailable);
        return result;
    }

    /**
     * Builds one message bean per field at the same index, carrying only the key and the selected
     * value.
     */
    private TransportationFieldMessageBean[] _buildTransportationFieldsBeans(final TransportationField[] pFields) {
        final TransportationFieldMessageBean[] beans = new TransportationFieldMessageBean[pFields.length];
        for (int i = 0; i < pFields.length; i++) {
            beans[i] = _buildTransportationFieldsBean(pFields[i]);
        }
        return beans;
    }

    private TransportationFieldMessageBean _buildTransportationFieldsBean(final TransportationField pField) {
        final TransportationFieldMessageBean bean = new TransportationFieldMessageBean();
        bean.key = pField.getKey();
        bean.value = pField.getSelectedValue();
        return bean;
    }

    /**
     * Skips null entries and entries marked invisible while keeping the order. For example, [a,
     * null, b (invisible), c] becomes [a', c'] of length 2.
     */
    private BookingBreakBean[] _buildBookingBreakBeans(final BookingBreak[] pBookingBreaks) {
        final ArrayList<BookingBreakBean> beans = new ArrayList<>(pBookingBreaks.length);
        for (int i = 0; i < pBookingBreaks.length; i++) {
            if (pBookingBreaks[i] != null) {
                if (!pBookingBreaks[i].isInvisible()) {
                    beans.add(_buildBookingBreakBean(pBookingBreaks[i]));
                }
            }
        }
        // Converts the filtered list to an array sized to the kept entries, so the array has no
        // trailing nulls.
        return beans.toArray(new BookingBreakBean[beans.size()]);
    }

    private BookingBreakBean _buildBookingBreakBean(final BookingBreak pBb) {
        final BookingBreakBean bean = new BookingBreakBean();
        bean.id = pBb.getId();
        bean.value = pBb.getValue();
        bean.idBookingBreakConfig = pBb.getIdBookingBreakConfig();
        return bean;
    }

    /**
     * Copies the response bean into the given booking in place, overwriting every plain field with
     * the bean's value even when that value is null. The travel program and payment profile ids
     * are overwritten only when the bean carries a positive value, so ids already set on the
     * booking survive a response that sends 0. The flag decides whether the vehicle and the
     * last-sync time are also set.
     */
    private void _buildParkingBooking(
            final ParkingBookingBean pBookingBean,
            final User pUser,
            final ParkingBooking pTransportationBooking,
            final boolean pIncludePassengerInfo) {

        pTransportationBooking.setAccessInfo(pBookingBean.accessInfo);
        pTransportationBooking.setCustomerEmail(pBookingBean.customerEmail);
        pTransportationBooking.setCustomerName(pBookingBean.customerName);
        pTransportationBooking.setCustomerPhone(pBookingBean.customerPhone);
        pTransportationBooking.setDateEndFormatted(pBookingBean.dateEndValue);
        pTransportationBooking.setDateEndTS(pBookingBean.dateEnd);
        pTransportationBooking.setDateInitFormatted(pBookingBean.dateInitValue);
        pTransportationBooking.setDateInitTS(pBookingBean.dateInit);
        pTransportationBooking.setEntryChannel(pBookingBean.entryChannel);
        pTransportationBooking.setId(pBookingBean.id);
        pTransportationBooking.setIdParking(pBookingBean.idParking);
        pTransportationBooking.setIdSupplierBooking(pBookingBean.idSupplierBooking);
        pTransportationBooking.setLocality(pBookingBean.locality);
        pTransportationBooking.setParkingAddress(pBookingBean.parkingAddress);
        pTransportationBooking.setParkingLat(pBookingBean.parkingLat);
        pTransportationBooking.setParkingLon(pBookingBean.parkingLon);
        pTransportationBooking.setParkingName(pBookingBean.parkingName);
        pTransportationBooking.setPaymentMethodDescription(pBookingBean.paymentMethodDescription);
        pTransportationBooking.setPaymentMethodIconURL(pBookingBean.paymentMethodIconURL);
        pTransportationBooking.setPriceCustomer(pBookingBean.priceCustomer);
        pTransportationBooking.setPriceSupplier(pBookingBean.priceSupplier);
        pTransportationBooking.setStatus(pBookingBean.status);
        pTransportationBooking.setTransportationType(pBookingBean.transportationType);
        pTransportationBooking.setStatusText(pBookingBean.statusText);
        pTransportationBooking.setPassengerNotes(pBookingBean.passengerNotes);
        pTransportationBooking.setPriceFormatted(pBookingBean.priceFormatted);
        pTransportationBooking.setTimeZone(pBookingBean.timeZone);
        pTransportationBooking.setCancellable(pBookingBean.cancellable);
        pTransportationBooking.setCancellationTerms(pBookingBean.cancellationTerms);
        // The supplier's phone number from the bean becomes the booking's provider contact phone.
        pTransportationBooking.setProviderContactPhone(pBookingBean.phoneNumberSupplier);
        pTransportationBooking.setDeepLinkURL(pBookingBean.deepLinkURL);
        // A missing parkingDetailNeeded defaults to true, so a parking detail is assumed to exist
        // unless the server sends false.
        pTransportationBooking.setThereIsParkingDetail((pBookingBean.parkingDetailNeeded == null) ? true : pBookingBean.parkingDetailNeeded);

        if (pBookingBean.idTravelProgram > 0) {
            pTransportationBooking.setTravelProgramId(pBookingBean.idTravelProgram);
        }
        if (pBookingBean.idUserPaymentProfile > 0) {
            pTransportationBooking.setPaymentProfileId(pBookingBean.idUserPaymentProfile);
        }

        // Without passenger info the vehicle and last-sync time are not touched, so a reused
        // booking keeps its earlier values for them.
        if (pIncludePassengerInfo) {
            pTransportationBooking.setUserVehicle(_buildUserVehicle(pBookingBean.userVehicle));
            // The sync time is the device clock in epoch milliseconds at build time.
            pTransportationBooking.setLastSyncTS(System.currentTimeMillis());
        }

        // Actions are rebuilt on every call, whatever the passenger-info flag.
        pTransportationBooking.setActions(_buildMobilityActions(pBookingBean.actions));
    }

    /**
     * Returns null for a null bean; otherwise it copies the nine vehicle fields into a new
     * UserVehicle.
     */
    private UserVehicle _buildUserVehicle(final UserVehicleBean pVehicle) {
        UserVehicle vehicle = null;
        if (pVehicle != null) {
            vehicle = new UserVehicle();
            vehicle.setBrand(pVehicle.brand);
            vehicle.setColor(pVehicle.color);
            vehicle.setDateCreated(pVehicle.dateCreated);
            vehicle.setId(pVehicle.id);
            vehicle.setIdUser(pVehicle.idUser);
            vehicle.setModel(pVehicle.model);
            vehicle.setPlate(pVehicle.plate);
            vehicle.setStatus(pVehicle.status);
            vehicle.setType(pVehicle.type);
        }
        return vehicle;
    }

    /**
     * Static and public, so it can be called without an instance. Because it is static, every
     * helper it calls unqualified, including _buildMobilityNotifications and
     * _buildMobilityActions, must be static too. A null bean gives null. Nested arrays come from
     * the static builders below, each returning null for a missing or empty array.
     */
    public static Parking _buildParking(final ParkingBean pBean) {
        Parking pParking = null;
        if (pBean != null) {
            pParking = new Parking();
            pParking.setId(pBean.id);
            pParking.setIdParking(pBean.idParking);
            pParking.setAddress(pBean.address);
            pParking.setAllowsBooking(pBean.allowsBooking);
            pParking.setAllowsPayAsYouGo(pBean.allowsPayg);
            pParking.setAvailable(pBean.available);
            pParking.setBookingMinimumHours(pBean.bookingMinimumHours);
            pParking.setCurrency(pBean.currency);
            pParking.setDistanceKm(pBean.distanceKm);
            pParking.setDisplayDistance(pBean.displayDistance);
            pParking.setEntrances(_buildParkingEntrances(pBean.entrances));
            pParking.setImageThumbURL(pBean.imageThumb);
            pParking.setImageURLs(pBean.imageURLs);
            pParking.setLocalityName(pBean.localityName);
            pParking.setNotifications(_buildMobilityNotifications(pBean.notifications));
            pParking.setParkingName(pBean.parkingName);
            pParking.setParkingTags(_buildParkingTags(pBean.parkingTags));
            pParking.setPostalCode(pBean.postalCode);
            pParking.setDisplayPrice(pBean.displayPrice);
            pParking.setPrice(pBean.price);
            pParking.setTimeToCancelWarning(pBean.timeToCancelWarning);
            pParking.setTimeZone(pBean.timeZone);
            pParking.setTransportationType(pBean.transportationType);
            pParking.setDescription(pBean.description);
            // The bean's timetable description is stored as the parking's opening hours.
            pParking.setOpeningHours(pBean.timeTableDescription);
            pParking.setFeatures(_buildParkingFeatures(pBean.parkingFeatures));
            pParking.setTransferDescription(pBean.transferDescription);
            pParking.setTransferType(pBean.transferType);
            // Fields are built without a selected value; _buildTransportationFieldsBean later
            // reads that value back when a booking is sent.
            pParking.setTransportationFields(_buildTransportationFields(pBean.transportationFields));
            pParking.setActions(_buildMobilityActions(pBean.actions));
            pParking.setDoors(_buildParkingDoors(pBean.doors));
        }
        return pParking;
    }

    /**
     * Returns null for a null or empty array; a null entry inside the array stays a null element
     * because _buildParkingDoor returns null for it.
     */
    private static ParkingDoor[] _buildParkingDoors(final ParkingDoorBean[] pBeans) {
        ParkingDoor[] doors = null;
        if ((pBeans != null) && (pBeans.length > 0)) {
            doors = new ParkingDoor[pBeans.length];
            for (int i = 0; i < pBeans.length; i++) {
                doors[i] = _buildParkingDoor(pBeans[i]);
            }
        }
        return doors;
    }

    /**
     * Copies id, type, name, colour and beacon serial; the door id is what requestOpenParkingDoor
     * sends.
     */
    private static ParkingDoor _buildParkingDoor(final ParkingDoorBean pBean) {
        ParkingDoor door = null;
        if (pBean != null) {
            door = new ParkingDoor();
            door.setId(pBean.id);
            door.setType(pBean.type);
            door.setName(pBean.name);
            door.setColor(pBean.color);
            door.setBeaconSerial(pBean.beaconSerial);
        }
        return door;
    }

    /**
     * Returns null for a null or empty array, otherwise one field per bean at the same index.
     */
    private static TransportationField[] _buildTransportationFields(final TransportationFieldBean[] pBeans) {
        TransportationField[] fields = null;
        if ((pBeans != null) && (pBeans.length > 0)) {
            fields = new TransportationField[pBeans.length];
            for (int i = 0; i < pBeans.length; i++) {
                fields[i] = _buildTransportationField(pBeans[i]);
            }
        }
        return fields;
    }

    /**
     * Maps key, field type, hint, regex, required flag and title; no selected value is set here.
     */
    private static TransportationField _buildTransportationField(final TransportationFieldBean pBean) {
        final TransportationField field = new TransportationField();
        field.setKey(pBean.key);
        field.setFieldType(pBean.fieldType);
        field.setHint(pBean.hint);
        field.setRegex(pBean.regex);
        field.setRequired(pBean.required);
        field.setTitle(pBean.title);
        return field;
    }

    /**
     * Returns null for a null or empty array, otherwise one feature per bean in order.
     */
    private static ParkingFeature[] _buildParkingFeatures(final ParkingFeatureBean[] pBeans) {
        ParkingFeature[] features = null;
        if ((pBeans != null) && (pBeans.length > 0)) {
            features = new ParkingFeature[pBeans.length];
            for (int i = 0; i < pBeans.length; i++) {
                features[i] = _buildParkingFeature(pBeans[i]);
            }
        }
        return features;
    }

    /**
     * The bean's urlIcon becomes the icon URL and its text becomes the feature name.
     */
    private static ParkingFeature _buildParkingFeature(final ParkingFeatureBean pBean) {
        final ParkingFeature feature = new ParkingFeature();
        feature.setIconURL(pBean.urlIcon);
        feature.setName(pBean.text);
        return feature;
    }

    /**
     * Returns null for a null or empty array; null entries stay null elements because
     * _buildParkingTag returns null for them.
     */
    private static ParkingTag[] _buildParkingTags(final ParkingTagBean[] pBeans) {
        ParkingTag[] tags = null;
        if ((pBeans != null) && (pBeans.length > 0)) {
            tags = new ParkingTag[pBeans.length];
            for (int i = 0; i < pBeans.length; i++) {
                tags[i] = _buildParkingTag(pBeans[i]);
            }
        }
        return tags;
    }

    /**
     * Copies the background colour, opacity, text colour and tag text; a null bean gives null.
     */
    private static ParkingTag _buildParkingTag(final ParkingTagBean pBean) {
        ParkingTag tag = null;
        if (pBean != null) {
            tag = new ParkingTag();
            tag.setBackgroundColor(pBean.backgroundColor);
            tag.setOpacity(pBean.opacity);
            tag.setTextColor(pBean.textColor);
            tag.setTextTag(pBean.textTag);
        }
        return tag;
    }

    /**
     * Returns null for a null or empty array; null entries stay null elements.
     */
    private static ParkingEntrance[] _buildParkingEntrances(final ParkingEntranceBean[] pBeans) {
        ParkingEntrance[] entrances = null;
        if ((pBeans != null) && (pBeans.length > 0)) {
            entrances = new ParkingEntrance[pBeans.length];
            for (int i = 0; i < pBeans.length; i++) {
                entrances[i] = _buildParkingEntrance(pBeans[i]);
            }
        }
        return entrances;
    }

    /**
     * The bean's latitude and longitude become the entrance's lat and lon.
     */
    private static ParkingEntrance _buildParkingEntrance(final ParkingEntranceBean pBean) {
        ParkingEntrance entrance = null;
        if (pBean != null) {
            entrance = new ParkingEntrance();
            entrance.setAddress(pBean.address);
            entrance.setLat(pBean.latitude);
            entrance.setLon(pBean.longitude);
        }
        return entrance;
    }

    //
    // Resource names and formatting
    //

    private synchronized String _getActiveParkingBookingsURI(final Context pContext) {
        // Each getter in this section is synchronized, so one thread builds and stores a template
        // while others wait. This one stores the template already formatted with the white label,
        // so the white label in effect on the first call is kept for the life of this client.
        if (activeParkingBookingsURI == null) {
            activeParkingBookingsURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_activeBookingsURI);
            activeParkingBookingsURI = String.format(activeParkingBookingsURI, getWhiteLabel(pContext));
        }
        return activeParkingBookingsURI;
    }

    private synchronized String _getParkingBookingDetailsURI(final Context pContext, final long pBookingId) {
        // Stored unformatted; each call formats it with the white label first and the booking id
        // second, so the resource must take its arguments in that order.
        if (parkingBookingDetailURI == null) {
            parkingBookingDetailURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_parkingBookingDetailURI);
        }
        return String.format(parkingBookingDetailURI, getWhiteLabel(pContext), pBookingId);
    }

    private synchronized String _getCancelParkingBookingURI(final Context pContext, final long pIdParkingBooking) {
        // The cancel template is formatted on each call with the white label and then the booking
        // id.
        if (cancelParkingBookingsURI == null) {
            cancelParkingBookingsURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_cancelBookingsURI);
        }
        return String.format(cancelParkingBookingsURI, getWhiteLabel(pContext), pIdParkingBooking);
    }

    private synchronized String _getSearchParkingsURI(final Context pContext) {
        // Formatted once with the white label and then reused as is, like the active-bookings URI.
        if (getParkingsURI == null) {
            getParkingsURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_getParkingsURI);
            getParkingsURI = String.format(getParkingsURI, getWhiteLabel(pContext));
        }
        return getParkingsURI;
    }

    private synchronized String _getParkingDetailURI(final Context pContext, final String pParkingId) {
        // Formatted on each call with the white label and then the parking id string.
        if (getParkingDetailURI == null) {
            getParkingDetailURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_getParkingDetailURI);
        }
        return String.format(getParkingDetailURI, getWhiteLabel(pContext), pParkingId);
    }

    private synchronized String _getNewVehicleURI(final Context pContext) {
        // Formatted once with the white label and then reused.
        if (newVehicleURI == null) {
            newVehicleURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_newVehicleURI);
            newVehicleURI = String.format(newVehicleURI, getWhiteLabel(pContext));
        }
        return newVehicleURI;
    }

    private synchronized String _getDeleteVehicleURI(
            final Context pContext,
            final long pIdUserVehicle) {

        // Formatted on each call with the white label and then the vehicle id.
        if (deleteVehicleURI == null) {
            deleteVehicleURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_deleteVehicleURI);
        }
        return String.format(deleteVehicleURI, getWhiteLabel(pContext), pIdUserVehicle);
    }

    private synchronized String _getGetBookingBreaksURI(final Context pContext, final long pBookingId) {
        // Formatted on each call with the white label and then the booking id.
        if (getBookingBreaksURI == null) {
            getBookingBreaksURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_getBookingBreaksURI);
        }
        return String.format(getBookingBreaksURI, getWhiteLabel(pContext), pBookingId);
    }

    private synchronized String _getNewParkingBookingURI(final Context pContext) {
        // Formatted once with the white label and then reused.
        if (newParkingBookingURI == null) {
            newParkingBookingURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_newParkingBookingURI);
            newParkingBookingURI = String.format(newParkingBookingURI, getWhiteLabel(pContext));
        }
        return newParkingBookingURI;
    }

    private synchronized String _getSendBookingBreaksByUUIDURI(final Context pContext) {
        // Formatted once with the white label and then reused.
        if (sendBookingBreaksByUUIDURI == null) {
            sendBookingBreaksByUUIDURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_sendBookingBreaksByUUIDURI);
            sendBookingBreaksByUUIDURI = String.format(sendBookingBreaksByUUIDURI, getWhiteLabel(pContext));
        }
        return sendBookingBreaksByUUIDURI;
    }

    private synchronized String _getCanParkHereURI(final Context pContext, final long pIdUserPaymentProfile) {
        // Formatted on each call with the white label and then the payment profile id.
        if (canParkHereURI == null) {
            canParkHereURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_canParkHereURI);
        }
        return String.format(canParkHereURI, getWhiteLabel(pContext), pIdUserPaymentProfile);
    }

    /**
     * Unlike its neighbours, this getter is not synchronized and uses a single resource with no
     * base URI and no white-label formatting; the resource value is returned as is.
     */
    private String _getQoobVehicleModelsURI(final Context pContext) {
        if (getQoobVehicleModelsURI == null) {
            getQoobVehicleModelsURI = pContext.getString(R.string.tBookingClient_parking_getQoobVehicleModelsURI);
        }
        return getQoobVehicleModelsURI;
    }

    private synchronized String _getStartQoobBookingURI(final Context pContext) {
        // Formatted once with the white label and then reused.
        if (startQoobBookingURI == null) {
            startQoobBookingURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_startQoobBookingURI);
            startQoobBookingURI = String.format(startQoobBookingURI, getWhiteLabel(pContext));
        }
        return startQoobBookingURI;
    }

    private synchronized String _getFinishQoobBookingURI(
            final Context pContext,
            final long pBookingId) {
        // Formatted on each call with the white label and then the booking id.
        if (finishQoobBookingURI == null) {
            finishQoobBookingURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_finishQoobBookingURI);
        }
        return String.format(finishQoobBookingURI, getWhiteLabel(pContext), pBookingId);
    }

    private synchronized String _getOpenParkingDoorURI(final Context pContext, final String pIdParking) {
        // Formatted on each call with the white label and then the parking id string.
        if (openParkingDoorURI == null) {
            openParkingDoorURI = pContext.getString(R.string.tBookingClient_parking_baseURI) + pContext.getString(R.string.tBookingClient_parking_openParkingDoorURI);
        }
        return String.format(openParkingDoorURI, getWhiteLabel(pContext), pIdParking);
    }

}
