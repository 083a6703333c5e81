/*
 * Each request runs the same way: it calls the client inside a try, turns any thrown error into
 * the generic booking error string, and then either hands the result to the callback or reports
 * the message through the controller's usage tracking before passing it on. init must run before
 * any other method, because it creates the client and fills the cache from persistence; close
 * releases the client. The active-bookings list is read and swapped under one lock, and each swap
 * through _updateActiveBookingsCache is written back to PersistenceManager outside that lock. The
 * cache's freshness is judged by the time of the last fetch, which onUserLogout resets along with
 * the list. Booking detail, creation and state changes feed any returned booking back into the
 * same cache that BookingRefresher's polling fills.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.IMobilityClient;
import com.caldalio.umabase.apiclient.impl.t.TMobilityClient;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.mobility.CreateMobilityBookingCallback;
import com.caldalio.umabase.controller.callbacks.mobility.FindMobilityBookingVehicleCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetActiveMobilityBokingsCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityBookingDetailCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityVehicleDetailCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityVehicleListCallback;
import com.caldalio.umabase.controller.callbacks.mobility.MobilityBookingChangeStatusCallback;
import com.caldalio.umabase.controller.callbacks.mobility.ProcessUpdateExtraUserInfoCallback;
import com.caldalio.umabase.controller.callbacks.mobility.ProcessUploadMobilityDocumentCallback;
import com.caldalio.umabase.controller.callbacks.mobility.RequestMobilityParkingZonesV2Callback;
import com.caldalio.umabase.controller.callbacks.user.GetBookingBreaksCallback;
import com.caldalio.umabase.model.mobility.IDDocument;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityBookingRequest;
import com.caldalio.umabase.model.mobility.MobilityBookingStateUpdate;
import com.caldalio.umabase.model.mobility.MobilityParkingGeoAreasResponse;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.ExtraUserInfo;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared vehicles (cars, motos): vehicle search, booking and trip actions through IMobilityClient,
 * plus the cache of the user's active mobility bookings, persisted by PersistenceManager. Every
 * request method calls the client synchronously and invokes its callback on the calling thread;
 * callers run them off the UI thread. A state change that returns a booking updates the cache.
 */
public class MobilityManager {

    /**
     * Active bookings are refreshed more often while there are any: a trip changes state through
     * this app, but also when it expires or is ended on the vehicle.
     */
    private static final long ACTIVE_BOOKINGS_NONEMPTY_CACHE_TIMEOUT_MS = 30 * 1000L;
    /**
     * With no cached active bookings the server is asked at most once a minute, twice as long as
     * with some; for example, an empty answer fetched at time t is reused until just after t +
     * 60000 ms.
     */
    private static final long ACTIVE_BOOKINGS_EMPTY_CACHE_TIMEOUT_MS = 60 * 1000L;

    /**
     * Set once in init; used for persistence, usage tracking and nothing else here.
     */
    private volatile AppController controller;

    /**
     * Created and initialised in init; every server call in this class goes through it.
     */
    private volatile IMobilityClient client;

    /**
     * The time in ms when the last active-bookings fetch started; 0 means none yet, so the next
     * request goes to the server whatever the cache holds. It is stamped before the call, so a
     * failed fetch also counts, and a non-forced retry waits a full timeout.
     */
    private volatile long lastActiveBookingsRequestTS;
    /**
     * Guards the activeBookings reference and its contents; it is held only for list copies and
     * swaps, never during client or persistence calls.
     */
    private final Object activeBookingsLock = new Object();
    /**
     * Guarded by activeBookingsLock, never null after init.
     */
    private ArrayList<MobilityBooking> activeBookings;

    /**
     * Must run before the cache getters, which iterate activeBookings directly and rely on it
     * being set here.
     */
    public void init(AppController controller) {
        this.controller = controller;

        this.client = new TMobilityClient();
        this.client.init(controller);

        try {
            // A load failure is only logged; the empty list below takes over, so the app starts
            // with no cached bookings instead of failing.
            this.activeBookings = controller.getPersistenceManager().loadActiveMobilityBookings();
        } catch (Throwable e) {
            Debug.e("Error loading active mobility bookings", e);
        }
        // Covers both a failed load and a load that returned null, keeping activeBookings non-null
        // from here on.
        if (this.activeBookings == null) {
            this.activeBookings = new ArrayList<>(0);
        }
    }

    public void close() {
        // Only the client is released; the cached list and its persisted copy are left as they
        // are.
        this.client.close();
    }

    public void onUserLogout() {
        // Zeroing the timestamp makes the next non-forced requestActiveBookings go to the server,
        // so the next user's first answer is fetched and not taken from the cache.
        this.lastActiveBookingsRequestTS = 0;
        // Clears the in-memory list and persists an empty one through the same path as any other
        // update.
        this._updateActiveBookingsCache(null);
    }

    // active bookings cache

    /**
     * The first cached booking that is still active, or null.
     */
    public MobilityBooking getActiveMobilityBooking() {
        // The lock is held for the whole scan, which runs in list order, so a booking that
        // _updateCachedBooking put at index 0 is found before older ones.
        synchronized (this.activeBookingsLock) {
            for (MobilityBooking b : this.activeBookings) {
                // Null entries are skipped, and a cached booking whose isActive has turned false
                // since the last fetch is passed over rather than returned.
                if (b != null && b.isActive()) {
                    return b;
                }
            }
        }
        return null;
    }

    public boolean isThereAnyActiveMobilityBooking() {
        return this.getActiveMobilityBooking() != null;
    }

    /**
     * A copy, so callers can iterate it without holding the lock.
     */
    public ArrayList<MobilityBooking> getCachedActiveMobilityBookings() {
        synchronized (this.activeBookingsLock) {
            return new ArrayList<>(this.activeBookings);
        }
    }

    /**
     * cb may be null, as in the background refresh. A cached answer is flagged false as the second
     * argument, a fresh one true. On error the cache is kept.
     */
    public void requestActiveBookings(Context context, GetActiveMobilityBokingsCallback cb, boolean forceCacheUpdate) {
        // The cache path is taken only when the call is not forced and the timeout for the current
        // cache size has not passed; with a null cb it does nothing at all, so a background round
        // costs no request.
        if (!forceCacheUpdate && !this._needsToUpdateActiveBookingsCache()) {
            if (cb != null) {
                ArrayList<MobilityBooking> bookings = this.getCachedActiveMobilityBookings();
                cb.onGetActiveMobilityBookingsOk(bookings.toArray(new MobilityBooking[bookings.size()]), false);
            }
        } else {
            // Stamping before the call means that another caller arriving during the request sees
            // a fresh timestamp and answers from the cache instead of starting a second fetch.
            this.lastActiveBookingsRequestTS = System.currentTimeMillis();
            MobilityBooking[] bookings = null;
            String errorMsg;
            try {
                GetObjectResult<MobilityBooking[]> resp = this.client.getActiveBookings(context);
                bookings = resp.getRequestedObject();
                errorMsg = resp.getError();
            } catch (Throwable e) {
                Debug.e("MobilityManager.requestActiveBookings: Error processing request", e);
                // Any thrown error, a null response included, becomes the generic booking error
                // string; the exception itself never reaches the caller.
                errorMsg = context.getString(R.string.tbooking_error_genericError);
            }

            // A success, even with a null array, replaces the whole cache, so bookings missing
            // from the answer (for example trips ended on the vehicle) leave the cache here.
            if (errorMsg == null) {
                ArrayList<MobilityBooking> aux = new ArrayList<>(bookings == null ? 0 : bookings.length);
                if (bookings != null) {
                    aux.addAll(Arrays.asList(bookings));
                }
                // The cache keeps aux itself, so the callback gets a separate array built from it
                // next.
                this._updateActiveBookingsCache(aux);
                if (cb != null) {
                    cb.onGetActiveMobilityBookingsOk(aux.toArray(new MobilityBooking[aux.size()]), true);
                }
            } else {
                // The error is tracked as an Alert_Error usage event before the callback sees it;
                // with a null cb it is only tracked.
                this._trackBookingClientError("requestActiveBookings: [" + errorMsg + "]");
                if (cb != null) {
                    cb.onGetActiveMobilityBookingsError(errorMsg);
                }
            }
        }
    }

    private boolean _needsToUpdateActiveBookingsCache() {
        // True before the first fetch since init or since the last logout.
        if (this.lastActiveBookingsRequestTS <= 0) {
            return true;
        }
        boolean hasActiveBookings;
        // Only the size is read under the lock; the timestamp is volatile and is read without it.
        synchronized (this.activeBookingsLock) {
            hasActiveBookings = this.activeBookings.size() > 0;
        }
        // Example: the last fetch started at 100000 ms with one cached booking, so the cache
        // expires after 130000; at 130001 the server is asked again, while at exactly 130000 the
        // strict comparison still returns false.
        return this.lastActiveBookingsRequestTS + (hasActiveBookings ? ACTIVE_BOOKINGS_NONEMPTY_CACHE_TIMEOUT_MS
                : ACTIVE_BOOKINGS_EMPTY_CACHE_TIMEOUT_MS) < System.currentTimeMillis();
    }

    /**
     * A null list clears the cache. The list is stored as given, then persisted.
     */
    private void _updateActiveBookingsCache(ArrayList<MobilityBooking> newActiveBookings) {
        ArrayList<MobilityBooking> toSave;
        synchronized (this.activeBookingsLock) {
            this.activeBookings = newActiveBookings == null ? new ArrayList<MobilityBooking>(0) : newActiveBookings;
            // A copy is taken under the lock so that the save below runs without holding it and
            // readers are not blocked during the persistence call.
            toSave = new ArrayList<>(this.activeBookings);
        }
        // A save failure is only logged; the in-memory cache already holds the new list, so the
        // persisted copy may lag until the next successful save.
        try {
            this.controller.getPersistenceManager().saveActiveMobilityBookings(toSave);
        } catch (Exception e) {
            Debug.e("Error saving active mobility bookings", e);
        }
    }

    /**
     * An active booking replaces its cached copy (or is added); a booking no longer active leaves
     * the cache.
     */
    private void _updateCachedBooking(MobilityBooking booking) {
        if (booking == null) {
            // Null comes from a success that carried no booking; the cache is left untouched.
            return;
        }
        // Works on a copy and swaps it in whole, so readers never see a half-edited list.
        ArrayList<MobilityBooking> aux = this.getCachedActiveMobilityBookings();
        // indexOf matches entries through MobilityBooking.equals, so what counts as the same
        // booking is whatever that method defines.
        int idx = aux.indexOf(booking);
        if (booking.isActive()) {
            if (idx >= 0) {
                aux.set(idx, booking);
            } else {
                // A new active booking goes to the front, so getActiveMobilityBooking finds it
                // before older ones.
                aux.add(0, booking);
            }
        } else if (idx >= 0) {
            aux.remove(idx);
        } else {
            // An inactive booking that was not cached changes nothing, and no save is made.
            return;
        }
        this._updateActiveBookingsCache(aux);
    }

    // vehicles

    /**
     * The callback gets back the position, the bounds and the travel program of the request, so a
     * scene can match the answer to what it asked for.
     */
    public void requestVehicleList(Context context, long idPaymentProfile, Long idTravelProgram, double lat, double lon,
                                   double latNE, double lonNE, double latSW, double lonSW, GetMobilityVehicleListCallback cb) {
        // Both start null: if the client throws, resp stays null but errorMsg is set, so resp is
        // read only on the success branch.
        GetObjectResult<MobilityVehicleList> resp = null;
        String errorMsg = null;
        try {
            resp = this.client.getVehicleList(context, idPaymentProfile, idTravelProgram, lat, lon, latNE, lonNE, latSW, lonSW);
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("MobilityManager.requestVehicleList: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            // The request's own coordinates and travel program are echoed back; the object from
            // the client is passed on without a null check.
            cb.onVehicleListOk(resp.getRequestedObject(), lat, lon, latNE, lonNE, latSW, lonSW, idTravelProgram);
        } else {
            this._trackBookingClientError("requestVehicleList: [" + errorMsg + "]");
            // idTravelProgram is echoed on error too and may be null.
            cb.onVehicleListError(errorMsg, idTravelProgram);
        }
    }

    /**
     * Same call-and-report shape as requestVehicleList; the result does not touch the bookings
     * cache.
     */
    public void getVehicleDetail(Context context, String vehicleId, long idPaymentProfile, double userLat, double userLon,
                                 GetMobilityVehicleDetailCallback cb) {
        GetObjectResult<MobilityVehicle> resp = null;
        String errorMsg = null;
        try {
            resp = this.client.getVehicleDetail(context, vehicleId, idPaymentProfile, userLat, userLon);
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("MobilityManager.getVehicleDetail: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            cb.onVehicleDetailOk(resp.getRequestedObject());
        } else {
            this._trackBookingClientError("getVehicleDetail: [" + errorMsg + "]");
            cb.onVehicleDetailError(errorMsg);
        }
    }

    /**
     * zonesKey goes to the client unchanged, and nothing here caches the zones.
     */
    public void requestParkingZonesV2(Context context, String zonesKey, RequestMobilityParkingZonesV2Callback cb) {
        GetObjectResult<MobilityParkingGeoAreasResponse> resp = null;
        String errorMsg = null;
        try {
            resp = this.client.getParkingZonesV2(context, zonesKey);
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("MobilityManager.requestParkingZonesV2: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            cb.onMobilityParkingZonesV2Ok(resp.getRequestedObject());
        } else {
            this._trackBookingClientError("requestParkingZonesV2: [" + errorMsg + "]");
            cb.onMobilityParkingZonesV2Error(errorMsg);
        }
    }

    /**
     * Unlike in requestVehicleList, the travel program is a primitive here and is not echoed back
     * to the callback.
     */
    public void getBookingBreaks(Context context, long idPaymentProfile, long idTravelProgram, GetBookingBreaksCallback cb) {
        GetObjectResult<BookingBreak[]> resp = null;
        String errorMsg = null;
        try {
            resp = this.client.getBookingBreaks(context, idPaymentProfile, idTravelProgram);
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("MobilityManager.getBookingBreaks: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            cb.onGetBookingBreaksOk(resp.getRequestedObject());
        } else {
            this._trackBookingClientError("getBookingBreaks: [" + errorMsg + "]");
            cb.onGetBookingBreaksError(errorMsg);
        }
    }

    // bookings

    /**
     * The new booking joins the active cache.
     */
    public void createBooking(Context context, MobilityBookingRequest request, CreateMobilityBookingCallback cb) {
        GetObjectResult<MobilityBookingStateUpdate> resp = null;
        String errorMsg = null;
        try {
            resp = this.client.createBooking(context, request);
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("MobilityManager.createBooking: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            MobilityBookingStateUpdate update = resp.getRequestedObject();
            // A null update is passed on to the callback without touching the cache.
            if (update != null) {
                // This goes through _updateCachedBooking, so a booking that comes back already
                // inactive is not added.
                this._updateCachedBooking(update.getBooking());
            }
            cb.onCreateMobilityBookingOk(update);
        } else {
            this._trackBookingClientError("createBooking: [" + errorMsg + "]");
            cb.onCreateMobilityBookingError(errorMsg);
        }
    }

    public void requestBookingDetail(Context context, long idBooking, double userLat, double userLon, GetMobilityBookingDetailCallback cb) {
        GetObjectResult<MobilityBooking> resp = null;
        String errorMsg = null;
        try {
            resp = this.client.getBookingDetail(context, idBooking, userLat, userLon);
            errorMsg = resp.getError();
        } catch (Throwable e) {
            Debug.e("MobilityManager.requestBookingDetail: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            // A detail fetch also refreshes the cache: a booking that is no longer active is
            // removed, and an active one replaces its entry or joins the front.
            this._updateCachedBooking(resp.getRequestedObject());
            cb.onGetMobilityBookingDetailOk(resp.getRequestedObject());
        } else {
            this._trackBookingClientError("requestBookingDetail: [" + errorMsg + "]");
            cb.onGetMobilityBookingDetailError(errorMsg);
        }
    }

    /**
     * The state-change methods only catch errors here and hand the outcome to _processStateChange,
     * so logging, tracking and the cache update live in one place.
     */
    public void startTrip(Context context, long idBooking, double userLat, double userLon, MobilityBookingChangeStatusCallback cb) {
        GetObjectResult<MobilityBookingStateUpdate> resp = null;
        Throwable error = null;
        try {
            resp = this.client.startTrip(context, idBooking, userLat, userLon);
        } catch (Throwable e) {
            error = e;
        }
        // STATUS_STARTED is the status reported to the callback on both success and error.
        this._processStateChange(context, "startTrip", MobilityBooking.STATUS_STARTED, resp, error, cb);
    }

    public void pauseTrip(Context context, long idBooking, MobilityBookingChangeStatusCallback cb) {
        GetObjectResult<MobilityBookingStateUpdate> resp = null;
        Throwable error = null;
        try {
            resp = this.client.pauseTrip(context, idBooking);
        } catch (Throwable e) {
            error = e;
        }
        this._processStateChange(context, "pauseTrip", MobilityBooking.STATUS_PAUSED, resp, error, cb);
    }

    public void resumeTrip(Context context, long idBooking, MobilityBookingChangeStatusCallback cb) {
        GetObjectResult<MobilityBookingStateUpdate> resp = null;
        Throwable error = null;
        try {
            resp = this.client.resumeTrip(context, idBooking);
        } catch (Throwable e) {
            error = e;
        }
        // Resuming reports STATUS_STARTED, the same as startTrip, so callbacks cannot tell the two
        // apart by status.
        this._processStateChange(context, "resumeTrip", MobilityBooking.STATUS_STARTED, resp, error, cb);
    }

    public void finishTrip(Context context, long idBooking, MobilityBookingChangeStatusCallback cb) {
        GetObjectResult<MobilityBookingStateUpdate> resp = null;
        Throwable error = null;
        try {
            resp = this.client.finishTrip(context, idBooking);
        } catch (Throwable e) {
            error = e;
        }
        // If the returned booking is no longer active, the cache update in _processStateChange
        // removes it.
        this._processStateChange(context, "finishTrip", MobilityBooking.STATUS_FINISHED, resp, error, cb);
    }

    public void cancelBooking(Context context, long idBooking, MobilityBookingChangeStatusCallback cb) {
        GetObjectResult<MobilityBookingStateUpdate> resp = null;
        Throwable error = null;
        try {
            resp = this.client.cancelBooking(context, idBooking);
        } catch (Throwable e) {
            error = e;
        }
        this._processStateChange(context, "cancelBooking", MobilityBooking.STATUS_CANCELLED, resp, error, cb);
    }

    /**
     * The callback gets the status asked for, on success and on error. A returned booking updates
     * the cache; a success without a state update passes null on.
     */
    private void _processStateChange(Context context, String action, int status, GetObjectResult<MobilityBookingStateUpdate> resp,
                                     Throwable error, MobilityBookingChangeStatusCallback cb) {
        String errorMsg;
        // A thrown error takes precedence; resp is read only when the client call returned
        // normally.
        if (error != null) {
            Debug.e("MobilityManager." + action + ": Error processing request", error);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        } else {
            errorMsg = resp.getError();
        }
        if (errorMsg == null) {
            MobilityBookingStateUpdate update = resp.getRequestedObject();
            if (update != null) {
                this._updateCachedBooking(update.getBooking());
            }
            // status is the value chosen by the calling method, not one read from the returned
            // booking.
            cb.onMobilityStatusChangeOk(status, update);
        } else {
            this._trackBookingClientError(action + ": [" + errorMsg + "]");
            cb.onMobilityStatusChangeError(status, errorMsg);
        }
    }

    public void openTrunk(Context context, long idBooking, MobilityBookingChangeStatusCallback cb) {
        // openTrunk and openSeat share one handler, and the status picks which client call runs.
        this._processVehicleAction(context, "openTrunk", MobilityBooking.STATUS_OPENTRUNK, idBooking, cb);
    }

    public void openSeat(Context context, long idBooking, MobilityBookingChangeStatusCallback cb) {
        this._processVehicleAction(context, "openSeat", MobilityBooking.STATUS_OPENSEAT, idBooking, cb);
    }

    /**
     * The client answers only an error message (null when accepted), so the callback gets no
     * state update.
     */
    private void _processVehicleAction(Context context, String action, int status, long idBooking, MobilityBookingChangeStatusCallback cb) {
        String errorMsg;
        try {
            // Any status other than STATUS_OPENTRUNK calls openSeat, so only these two statuses
            // are meant to reach this method.
            errorMsg = status == MobilityBooking.STATUS_OPENTRUNK ? this.client.openTrunk(context, idBooking)
                    : this.client.openSeat(context, idBooking);
        } catch (Throwable e) {
            Debug.e("MobilityManager." + action + ": Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            // null is passed because these actions return no booking, and the cache is not
            // touched.
            cb.onMobilityStatusChangeOk(status, null);
        } else {
            this._trackBookingClientError(action + ": [" + errorMsg + "]");
            cb.onMobilityStatusChangeError(status, errorMsg);
        }
    }

    /**
     * Asks the booked vehicle to make itself known (lights, horn).
     */
    public void findBookingVehicle(Context context, long idBooking, FindMobilityBookingVehicleCallback cb) {
        String errorMsg;
        try {
            // The client returns null when the request is accepted, as it does for the vehicle
            // actions.
            errorMsg = this.client.findBookingVehicle(context, idBooking);
        } catch (Throwable e) {
            Debug.e("MobilityManager.findBookingVehicle: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            cb.onFindMobilirtBookingVehicleOk();
        } else {
            this._trackBookingClientError("findBookingVehicle: [" + errorMsg + "]");
            cb.onFindMobilirtBookingVehicleError(errorMsg);
        }
    }

    // user data needed by mobility providers

    public void updateExtraUserInfo(Context context, ExtraUserInfo extraUserInfo, ProcessUpdateExtraUserInfoCallback cb) {
        String errorMsg;
        try {
            errorMsg = this.client.updateExtraUserInfo(context, extraUserInfo);
        } catch (Throwable e) {
            Debug.e("MobilityManager.updateExtraUserInfo: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            // On success the callback gets back the same object that was sent, not data read from
            // the server.
            cb.onUpdateExtraUserInfoOk(extraUserInfo);
        } else {
            this._trackBookingClientError("updateExtraUserInfo: [" + errorMsg + "]");
            cb.onUpdateExtraUserInfoError(errorMsg);
        }
    }

    public void uploadDocument(Context context, IDDocument document, ProcessUploadMobilityDocumentCallback cb) {
        String errorMsg;
        try {
            // The whole document, images included, goes to the client in one call; nothing is kept
            // here.
            errorMsg = this.client.uploadDocument(context, document);
        } catch (Throwable e) {
            Debug.e("MobilityManager.uploadDocument: Error processing request", e);
            errorMsg = context.getString(R.string.tbooking_error_genericError);
        }
        if (errorMsg == null) {
            cb.onUploadDocumentOk();
        } else {
            this._trackBookingClientError("uploadDocument: [" + errorMsg + "]");
            cb.onUploadDocumentError(errorMsg);
        }
    }

    private void _trackBookingClientError(String msg) {
        // Every failure path in this class ends here, with messages shaped as "action: [error]" so
        // that events can be grouped by action.
        this.controller.trackUsageEvent("Alert_Error", "Error", msg);
    }
}
