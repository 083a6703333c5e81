/*
 * Manages the current user's parking bookings on top of an IParkingBookingClient that talks to the
 * server. It holds the booking being composed, a cached list of active bookings kept in start-date
 * order and saved through PersistenceManager, a per-UUID cache of booking breaks, and the chosen
 * Qoob vehicle model. init must run before any other method, because it sets the controller, the
 * persistence manager and the client, and it makes the active list non-null.
 * getActiveParkingBookings and saveSelectedQoobVehicleModel hand work to AsyncUtils. The other
 * server operations call the client on the caller's thread and then report the outcome to the
 * given callback. The active list is read and written under activeParkingBookingsLock, and the
 * breaks cache through synchronized methods.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.IParkingBookingClient;
import com.caldalio.umabase.apiclient.impl.t.TParkingBookingClient;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentProfileIncompleteException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentValidationWebException;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.parking.CheckCanParkHereCallback;
import com.caldalio.umabase.controller.callbacks.parking.CreateNewVehicleCallback;
import com.caldalio.umabase.controller.callbacks.parking.DeleteVehicleCallback;
import com.caldalio.umabase.controller.callbacks.parking.FetchParkingBookingsCallback;
import com.caldalio.umabase.controller.callbacks.parking.GetParkingDetailCallback;
import com.caldalio.umabase.controller.callbacks.parking.ParkingBookingCallback;
import com.caldalio.umabase.controller.callbacks.parking.ParkingBookingCancellationProcessCallback;
import com.caldalio.umabase.controller.callbacks.parking.RequestOpenParkingDoorCallback;
import com.caldalio.umabase.controller.callbacks.parking.SearchParkingsForBookingCallback;
import com.caldalio.umabase.controller.callbacks.parking.SendBokingBreaksByUUIDCallback;
import com.caldalio.umabase.controller.callbacks.qoob.FinishQoobBookingCallback;
import com.caldalio.umabase.controller.callbacks.qoob.GetQoobVehicleModelsCallback;
import com.caldalio.umabase.controller.callbacks.qoob.StartQoobBookingCallback;
import com.caldalio.umabase.controller.callbacks.user.GetBookingBreaksCallback;
import com.caldalio.umabase.model.parking.CanParkHereResult;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.parking.ParkingDoor;
import com.caldalio.umabase.model.parking.TransportationField;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ParkingBookingStartDateComparator;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;
import com.caldalio.umabase.util.net.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ParkingBookingManager {

	/**
	 * Source of the context, the current user, the persistence manager, the UI listener and usage
	 * tracking. It is assigned only in init.
	 */
	private volatile AppController controller;

	/**
	 * The booking being composed. createNewParkingBooking sets it, and a successful
	 * processParkingBooking or onUserLogout clears it.
	 */
	private volatile ParkingBooking currentParkingBooking;
	
	/**
	 * Created and initialised in init, and released by close. Every server request in this class
	 * goes through it.
	 */
	private volatile IParkingBookingClient client;
	
	private volatile PersistenceManager persistenceManager;
	
	/**
	 * Guards activeParkingBookings. Loads, replacements and additions re-sort the list with
	 * ParkingBookingStartDateComparator, and removals keep the existing order.
	 */
	private final Object activeParkingBookingsLock = new Object();
	private volatile ArrayList<ParkingBooking> activeParkingBookings;
	/**
	 * Stays zero until the first fetch starts, so before that the cache is always treated as
	 * stale.
	 */
	private volatile long lastActiveParkingBookingsRequestTS;
	
	/**
	 * An empty cache is rechecked after 60000 ms and a non-empty one after 30000 ms, so new
	 * bookings are looked for less often when there are none.
	 */
	private static final long ACTIVE_PARKINGBOOKINGS_EMPTY_CACHE_TIMEOUT_MS = 60*1000; // 1 minute
	private static final long ACTIVE_PARKINGBOOKINGS_NONEMPTY_CACHE_TIMEOUT_MS = 30*1000; // 30 seconds
	
	/**
	 * The transportation-field keys whose values can be filled from the booking's selected
	 * vehicle. All three go into transportationFieldSpecialKeys in init.
	 */
	private static final String TF_SPECIALKEY_VEHICLE_PLATE = "registration_plate";
	private static final String TF_SPECIALKEY_VEHICLE_BRANDANDMODEL = "vehicle_model";
	private static final String TF_SPECIALKEY_VEHICLE_COLOR = "vehicle_color";
	private volatile HashSet<String> transportationFieldSpecialKeys;
	
	/**
	 * Created lazily and read or written only through the synchronized cache methods. Entries are
	 * keyed by booking UUID.
	 */
	private HashMap<String, BookingBreak[]> bBreaksByUUIDCache;
	
	/**
	 * Loaded in init. saveSelectedQoobVehicleModel updates it in memory at once and persists it in
	 * the background.
	 */
	private volatile QoobVehicleModel selectedQoobVehicleModel;

	
	/**
	 * A failure while loading persisted bookings or the Qoob model is logged and swallowed. The
	 * manager then starts with an empty active list and a null model.
	 */
	public void init(AppController controller) {
		this.controller = controller;
		
		this.transportationFieldSpecialKeys = new HashSet<String>(3);
		this.transportationFieldSpecialKeys.add(TF_SPECIALKEY_VEHICLE_PLATE);
		this.transportationFieldSpecialKeys.add(TF_SPECIALKEY_VEHICLE_BRANDANDMODEL);
		this.transportationFieldSpecialKeys.add(TF_SPECIALKEY_VEHICLE_COLOR);
		
		// The persistence manager must be fetched before the persisted bookings are loaded below.
		this.persistenceManager = controller.getPersistenceManager();
		
		this.client = new TParkingBookingClient();
		this.client.init(controller);
				
		try {
			this.activeParkingBookings = this.persistenceManager.loadActiveParkingBookings();
			// The list is sorted only when it has two or more entries, because a shorter list is
			// already in order.
			if (this.activeParkingBookings != null && this.activeParkingBookings.size() > 1)
				Collections.sort(this.activeParkingBookings, new ParkingBookingStartDateComparator());
		} catch (Throwable ex) {
			Debug.e("Error loading active parking bookings", ex);
		}
		
		// After this point the field is never null. _addToActiveBookings,
		// _removeActiveParkingBooking and the staleness check all call it without a null check.
		if (this.activeParkingBookings == null)
			this.activeParkingBookings = new ArrayList<ParkingBooking>(0);
		
		try {
			this.selectedQoobVehicleModel = this.persistenceManager.loadsSelectedQoobVehicleModel();
		} catch (Throwable ex) {
			Debug.e("Error loading selected Qoob vehicle model", ex);
		}
	}

	/**
	 * Only the client is released. The cached bookings stay in memory.
	 */
	public void close() {
		this.client.close();
	}
	
	
	public ParkingBooking getCurrentParkingBooking() {
		return currentParkingBooking;
	}

	public void setCurrentParkingBooking(ParkingBooking currentParkingBooking) {
		this.currentParkingBooking = currentParkingBooking;
	}
	

	
	
	
	
	/**
	 * Forces a background fetch and passes no callback, so the refreshed list is only stored and
	 * persisted.
	 */
	public void refreshActiveParkingBookings() {
		getActiveParkingBookings(null, true);
	}
	
	/**
	 * If a refresh is forced or the cache is stale, fetches in the background and calls the
	 * callback from that thread with true. True is passed even when the fetch failed and the old
	 * list comes back. Otherwise it calls the callback at once on the caller's thread with a copy
	 * of the cache and false. A null callback is allowed in both cases.
	 */
	public void getActiveParkingBookings(final FetchParkingBookingsCallback callback, boolean forceRefresh) {

		if (forceRefresh || _needsToUpdateActiveParkingBookingsCache()) {
			// The context is read on the caller's thread before the work is handed to AsyncUtils.
			final Context context = this.controller.getContext();
			AsyncUtils.execute(new Runnable() { public void run() {
				// The timestamp is set before the server call, so calls made while a fetch is
				// running treat the cache as fresh and start no second fetch. A failed fetch still
				// counts, so the next retry waits for the cache timeout.
				lastActiveParkingBookingsRequestTS = System.currentTimeMillis();
				ArrayList<ParkingBooking> actBookings = _getActiveParkingBookigsFromServer(context);
				// A null result means the fetch failed; the cached bookings are then kept as they
				// are.
				if (actBookings != null)
					_updateActiveParkingBookingsCache(actBookings);
				// The callback gets a copy, so it can change or iterate the list without holding
				// the lock.
				if (callback != null)
					callback.onListParkingBookings(getCachedActiveParkingBookings(), true);
			}});	
		} else {
			if (callback != null)
				callback.onListParkingBookings(getCachedActiveParkingBookings(), false);
		}
		
	}
	
	/**
	 * Returns null when the client throws. The caller takes that as a failed fetch, not as an
	 * empty result.
	 */
	private ArrayList<ParkingBooking> _getActiveParkingBookigsFromServer(Context context) {
		ArrayList<ParkingBooking> bookings = null;
		try {
			bookings = this.client.getActiveParkingBookings(getCurrentUser(), context);
		} catch (Exception ex) {
			Debug.e("Error fetching active parking bookins from server", ex);
		}
		return bookings;
	}
	
	private User getCurrentUser() {
		return this.controller.getCurrentUser();
	}
	
	private void _updateActiveParkingBookingsCache(ArrayList<ParkingBooking> activeBookings) {
		
		// A null list, from deleteActiveParkingBookings, clears the list in
		// place instead of replacing it. This keeps activeParkingBookings non-null, which the
		// unguarded size() call in _needsToUpdateActiveParkingBookingsCache relies on. The null is
		// still passed to persistence below.
		if (activeBookings == null) {
			synchronized (this.activeParkingBookingsLock) {
				if (this.activeParkingBookings != null)
					this.activeParkingBookings.clear();
			}
		} else {
			// The caller's list becomes the cache itself, without a copy, and is sorted in place.
			// syncParkingBooking passes a copy made by getCachedActiveParkingBookings, so no other
			// reference to the cache exists.
			synchronized (this.activeParkingBookingsLock) {
				this.activeParkingBookings = activeBookings;
				if (this.activeParkingBookings != null && this.activeParkingBookings.size() > 1)
					Collections.sort(this.activeParkingBookings, new ParkingBookingStartDateComparator());
			}
		}
		
		// Saving happens outside the lock. A save failure is only logged, so the in-memory list
		// and the stored list can differ until the next save.
		try {
			this.persistenceManager.saveActiveParkingBookings(activeBookings);
		} catch (Exception ex) {
			Debug.e("Error saving active parking bookings", ex);
		}
	}
	
	/**
	 * Decides staleness with a strict comparison. For example, with a non-empty cache and the last
	 * request at 1,000,000 ms, the cache is still fresh at 1,030,000 ms, because 1,030,000 <
	 * 1,030,000 is false. It is stale at 1,030,001 ms.
	 */
	private boolean _needsToUpdateActiveParkingBookingsCache() {
		
		boolean r = true;
		
		if (this.lastActiveParkingBookingsRequestTS > 0) {
			boolean isNonEmptyCache;
			// Only the size is read under the lock. The timestamp is a volatile field and is read
			// outside it.
			synchronized (this.activeParkingBookingsLock) {
				isNonEmptyCache = this.activeParkingBookings.size() > 0;
			}
			if (isNonEmptyCache) {
				if (this.lastActiveParkingBookingsRequestTS + ACTIVE_PARKINGBOOKINGS_NONEMPTY_CACHE_TIMEOUT_MS < System.currentTimeMillis()) {
					// Cache expired
					r = true;
				} else {
					// Valid cached data, no need to update
					r = false;
				}
			} else {
				if (this.lastActiveParkingBookingsRequestTS + ACTIVE_PARKINGBOOKINGS_EMPTY_CACHE_TIMEOUT_MS < System.currentTimeMillis()) {
					// Cache expired
					r = true;
				} else {
					// Valid cached data, no need to update
					r = false;
				}
			}
		}
		
		return r;
	}
	
	/**
	 * Returns a snapshot, so callers can iterate it without racing against background updates. It
	 * returns null only if the field is null, which init prevents.
	 */
	public ArrayList<ParkingBooking> getCachedActiveParkingBookings() {
		
		synchronized (this.activeParkingBookingsLock) {
			return this.activeParkingBookings == null ? null : new ArrayList<ParkingBooking>(this.activeParkingBookings);
		}
	}
	
	/**
	 * Clears the list in memory and passes null to persistence. See
	 * _updateActiveParkingBookingsCache.
	 */
	public void deleteActiveParkingBookings() {
		_updateActiveParkingBookingsCache(null);
	}
	
	/**
	 * Matches the booking with ParkingBooking.equals. The list is saved even when no entry
	 * matched, and it is saved while the lock is held so no other update can interleave.
	 */
	private void _removeActiveParkingBooking(ParkingBooking pb) {
		synchronized (this.activeParkingBookingsLock) {
			this.activeParkingBookings.remove(pb);
			try {
				this.persistenceManager.saveActiveParkingBookings(this.activeParkingBookings);
			} catch (Exception ex) {
				Debug.e("Error saving active parking bookings", ex);
			}
		}
	}
	

	
	/**
	 * The client returns null for success or an error message. An exception becomes the localised
	 * generic cancellation error. On success, the booking leaves the cache before the callback
	 * runs, so the callback sees the updated list.
	 */
	public void processCancelParkingBooking(ParkingBookingCancellationProcessCallback callback, Context context, final ParkingBooking pb, String cancelReason) {
		
		String error = null;
		
		try {
			error = this.client.processCancelParkingBooking(pb, context, cancelReason);
		} catch (Exception ex) {
			Debug.e("ControllerService.processCancelParkingBooking: Error processing request", ex);
			error = context.getString(R.string.cancelbooking_error_generalErrorProcessingCancelBooking);
		}
		
		if (error == null) {
			this.controller.trackUsageEvent("CANCEL_Parking_booking");
			_removeActiveParkingBooking(pb);
			callback.onParkingBookingCancellationOk(pb);
		} else {
			callback.onParkingBookingCancellationError(pb, error);
		}
		
	}
	
	/**
	 * Fetches fresh details and finds the matching entry in a copy of the cache with indexOf,
	 * which uses equals. It swaps in the new booking and installs the copy as the cache, which
	 * re-sorts and persists it. The UI listener is told even when the booking is not cached.
	 * Client exceptions propagate to the caller.
	 */
	public void syncParkingBooking(final ParkingBooking pb) throws Exception {
		
		ParkingBooking pb2 = this.client.getParkingBookingDetails(this.controller.getContext(), this.getCurrentUser(), pb, pb.getId());
		
		ArrayList<ParkingBooking> activeB = this.getCachedActiveParkingBookings();
		if (activeB != null && activeB.size() > 0) {
			int index = activeB.indexOf(pb2); 
			if (index >= 0) {
				activeB.set(index, pb2);
				this._updateActiveParkingBookingsCache(activeB);
			}
		}
		
		if (this.controller.getUIListener() != null)
			this.controller.getUIListener().onParkingBookingUpdated(pb2);
	}

	/**
	 * Passes null as the booking object, so the client works from the id alone.
	 */
	public ParkingBooking getParkingBookingFromServer(long idParkingBooking) throws Exception {
		return this.client.getParkingBookingDetails(this.controller.getContext(), this.getCurrentUser(), null, idParkingBooking);
	}
	
	
	
	/**
	 * Clears the cached and persisted bookings, the draft booking, and the stored Qoob model, in
	 * that order.
	 */
	public void onUserLogout() {
		deleteActiveParkingBookings();
		setCurrentParkingBooking(null);
		saveSelectedQoobVehicleModel(null);
	}
	
	/**
	 * Picks the first payment profile with parking booking enabled. The loop stops once idPP is
	 * non-zero. For example, profiles [disabled, enabled id 7, enabled id 9] give 7. With no such
	 * profile idPP stays 0, and the overload then returns null. The travel program id is always 0
	 * here.
	 */
	public String getNewParkingBookingURL(boolean extraWebview) {
		
		String baseURI = this.controller.getString(R.string.tBookingClient_parkingWeb_baseURI);
		
		long idPP = 0;
		
		User usr = this.getCurrentUser();
		if (usr != null) {
			
			PaymentProfile[] pp = usr.getPaymentProfiles();
			if (pp != null && pp.length > 0) {
				for (int i = 0; idPP == 0 && i < pp.length; i++) {
					if (pp[i].isEnableParkingBooking())
						idPP = pp[i].getId();
				}
			}
		}
		
		return getNewParkingBookingURL(baseURI, idPP, 0, extraWebview);
	}
	
	/**
	 * Returns null when baseURI is empty, when there is no API token, when idPP is not positive,
	 * or when encoding fails. Otherwise it appends the new-booking path and encodes the token, the
	 * payment profile, the travel program, an optional webview flag and any last location as query
	 * parameters.
	 */
	public String getNewParkingBookingURL(String baseURI, long idPP, long idTP, boolean extraWebview) {
		String baseURI2 = null;
		if (ValidationUtils.isNoEmpty(baseURI)) {
			baseURI2 = baseURI + this.controller.getString(R.string.tBookingClient_parkingWeb_newBookingURI);
			String uuid = this.controller.getCommonBookingManager().getCurrentUserAPIAuthToken();
			if (uuid != null && idPP > 0) {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(4);
				params.add(new NameValuePair("t", uuid));
				params.add(new NameValuePair("p", Long.toString(idPP)));
				params.add(new NameValuePair("idTravelProgram", Long.toString(idTP)));
				if (extraWebview)
					params.add(new NameValuePair("webview", "true"));
				
				Location l = this.controller.getLastLocation();
				// A location at exactly latitude 0 and longitude 0 is treated as having no
				// position, and no coordinates are sent.
				if (l != null && (l.getLatitude() != 0 || l.getLongitude() != 0)) {
					params.add(new NameValuePair("lat", Double.toString(l.getLatitude())));
					params.add(new NameValuePair("lon", Double.toString(l.getLongitude())));
				}
				
				try {					
					// A failure to encode with UTF-8 turns the whole result into null rather than
					// returning an unencoded URL.
					baseURI2 = URLEncodedUtils.encodeURL(baseURI2, params, "UTF-8");
			    } catch (UnsupportedEncodingException ex) {
					Debug.e("Error preparing new parking booking uri", ex);
					baseURI2 = null;
				}
			} else
				baseURI2 = null;
		}
		return baseURI2;
	}
	
	/**
	 * The new default booking also becomes the current booking, replacing any draft.
	 */
	public ParkingBooking createNewParkingBooking(long idPP, long idTP) {
		ParkingBooking pb = createNewDefaultParkingBooking(idPP, idTP);
		setCurrentParkingBooking(pb);
		
		return pb;
	}
	
	/**
	 * Sets the creation time and status 0. With a logged-in user, a positive idTP uses the given
	 * profile and travel program. Otherwise idPP is ignored and the user's defaults are applied.
	 * The phone number is the prefix followed by the phone, and it is set only when the phone is
	 * non-null.
	 */
	private ParkingBooking createNewDefaultParkingBooking(long idPP, long idTP) {
		
		ParkingBooking pb = new ParkingBooking();
		pb.setCreationTS(System.currentTimeMillis());
		pb.setStatus(0);
		
		User usr = this.controller.getCurrentUser();
		if (usr != null) {
			
			if (idTP > 0) {
				pb.setPaymentProfileId(idPP);
				pb.setTravelProgramId(idTP);
			} else {
				_applyDefaultPMToBooking(pb);
			}

			pb.setUserName(usr.getName());
			
			if (usr.getPhone() != null)
				pb.setUserPhoneNumber(StringUtils.noNull(usr.getPhonePrefix()) + StringUtils.noNull(usr.getPhone()));
		}
		
		return pb;
	}
	
	/**
	 * Sets the user's default travel program. It scans the profiles in order for one that supports
	 * that program as a parking-booking type, and the first match wins and ends the scan. When the
	 * default program is 0, the first enabled profile is kept as a fallback. Example: default 5,
	 * P1 (id 10) has program 5 but not parking type, P2 (id 20) has program 5 with parking type,
	 * so the result is 20.
	 */
	public void _applyDefaultPMToBooking(ParkingBooking pb) {
		
		User usr = getCurrentUser();
		
		if (usr != null) {
			
			long idDefaultTP = usr.getIdDefaultTravelProgram();
		
			pb.setTravelProgramId(idDefaultTP);
			
			PaymentProfile[] pp = usr.getPaymentProfiles();
			if (pp != null && pp.length > 0) {
				
				long idPPD = 0;
				boolean foundPP = false;
				
				for (int i = 0; !foundPP && i < pp.length; i++) {
					
					PaymentProfile p = pp[i];
					
					if (idDefaultTP == 0 && idPPD == 0 && p.isEnableParkingBooking()) {
						idPPD = p.getId();
					}
					
					TravelProgram[] xtp = p.getSupportedTravelPrograms();
					if (xtp != null && xtp.length > 0) {
						for (int j = 0; !foundPP && j < xtp.length; j++) {
							TravelProgram t = xtp[j];
							if (t.getId() == idDefaultTP) {								
								if (t.isParkingBookingType()) {
									foundPP = true;
									idPPD = p.getId();
								}
							}
						}
					}				
				}
				
				// idPPD stays 0 when the default program is non-zero and no profile matched. The
				// booking is still marked as using the default program.
				pb.setPaymentProfileId(idPPD);
				pb.setDefaultTravelProgram(true);
				
				// The UI listener is told only when the user has at least one payment profile.
				if (this.controller.getUIListener() != null)
					this.controller.getUIListener().onParkingBookingPaymentMethodUpdated(pb);
			}
		}
	}
	
	/**
	 * Any Throwable is logged and swallowed, and the callback then gets null for both the result
	 * and the error. The travel program id is 0 when no booking is given.
	 */
	public void searchParkingsForBooking(Context context, ParkingBooking pb, SearchParkingsForBookingCallback callback) {
		
		ArrayList<Parking> result = null;
		String error = null;
		
		try {
			GetObjectResult<ArrayList<Parking>> getObjResult = this.client.searchParkingsForBooking(context, pb);
			
			if (getObjResult != null) {
				result = getObjResult.getRequestedObject();
				error = getObjResult.getError();
			}
		} catch (Throwable ex) {
			Debug.e("ParkingBookingManager.searchParkingsForBooking: Error processing request", ex);
		}

		callback.onParkingsSearchResult(result, error, pb == null ? 0 : pb.getTravelProgramId());		
	}
	
	
	
	/**
	 * Failures are treated the same way as in searchParkingsForBooking. The callback gets the
	 * requested parkingId back along with a null result and a null error.
	 */
	public void getParkingDetail(Context context, String parkingId, ParkingBooking pb, GetParkingDetailCallback callback, long idTravelProgram) {
		
		Parking result = null;
		String error = null;
		
		try {
			GetObjectResult<Parking> getObjResult = this.client.getParkingDetail(context, parkingId, pb, idTravelProgram);
			
			if (getObjResult != null) {
				result = getObjResult.getRequestedObject();
				error = getObjResult.getError();
			}
		} catch (Throwable ex) {
			Debug.e("ParkingBookingManager.getParkingDetail: Error processing request", ex);
		}

		callback.onGetParkingDetail(parkingId, result, error);	
	}
	
	
	
	/**
	 * The client returns null for success. An exception becomes the localised vehicle-creation
	 * error.
	 */
	public void requestNewVehicleCreation(Context context, UserVehicle v, CreateNewVehicleCallback callback) {
		
		String error;
		
		try {
			error = this.client.processNewVehicleCreation(context, v);
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.requestNewVehicleCreation: Error processing request", ex);
			error = context.getString(R.string.newvehicle_error_generalErrorCreatingVehicle);
		}
		
		if (error == null) {
			callback.onVehicleCreatedOk();
		} else {
			callback.onVehicleCreationError(error);
		}
	}
	
	/**
	 * The callback receives the deleted id on success. Errors are handled as in
	 * requestNewVehicleCreation, with the deletion message.
	 */
	public void requestDeleteVehicle(Context context, long idVehicle, DeleteVehicleCallback callback) {
		
		String error;
		
		try {
			error = this.client.processDeleteVehicle(context, idVehicle);
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.requestDeleteVehicle: Error processing request", ex);
			error = context.getString(R.string.newvehicle_error_generalErrorDeletingVehicle);
		}
		
		if (error == null) {
			callback.onVehicleDeletedOk(idVehicle);
		} else {
			callback.onVehicleDeleteError(error);
		}
	}
	
	
	/**
	 * A TransportationField whose key is null is not special, because only the three fixed keys
	 * are in the set.
	 */
	public boolean isSpecialField(TransportationField tf) {
		return this.transportationFieldSpecialKeys.contains(tf.getKey());
	}
	
	/**
	 * Maps each special key to the matching attribute of the booking's selected vehicle. It
	 * returns null for any other key, a null key, a null booking or no selected vehicle. The
	 * Parking argument is not read.
	 */
	public String getDefaultValueForSpecialTransportationField(TransportationField tf, ParkingBooking pb, Parking p) {
		
		String r = null;
		
		String tfKey = tf.getKey();
		UserVehicle v = pb == null ? null : pb.getSelectedVehicle();
		
		if (tfKey != null) {
			if (tfKey.equals(TF_SPECIALKEY_VEHICLE_BRANDANDMODEL)) {
				r = v == null ? null : v.getBrandAndModel();
			} else if (tfKey.equals(TF_SPECIALKEY_VEHICLE_PLATE)) {
				r = v == null ? null : v.getPlate();
			} else if (tfKey.equals(TF_SPECIALKEY_VEHICLE_COLOR)) {
				r = v == null ? null : v.getColor();
			}
		}
		
		return r;
	}
	
	/**
	 * A non-null error always wins, even if a result came back. If the client returns no
	 * GetObjectResult, the success callback runs with a null array.
	 */
	public void getBookingBreaks(Context context, long travelProgramId, long idParkingChild, GetBookingBreaksCallback callback) {
		
		BookingBreak[] result = null;
		String error = null;
		
		try {
			GetObjectResult<BookingBreak[]> getObjResult = this.client.getBookingBreaks(context, travelProgramId, idParkingChild);
			
			if (getObjResult != null) {
				result = getObjResult.getRequestedObject();
				error = getObjResult.getError();
			}
		} catch (Throwable ex) {
			Debug.e("CommonBookingManager.getBookingBreaks: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		// If the client call throws, onGetBookingBreaksError receives a generic error message.
		if (error != null)
			callback.onGetBookingBreaksError(error);
		else
			callback.onGetBookingBreaksOk(result);		
	}
	
	
	
	/**
	 * Has three outcomes. A payment-validation exception sends the validation URL and the booking
	 * from the exception's response content. Success needs no error and a returned booking.
	 * Anything else goes to the error callback, and the error can be null there when the server
	 * returned neither an error nor a booking.
	 */
	public void processParkingBooking(Context context, ParkingBooking pb, ParkingBookingCallback callback) {
		
		GetObjectResult<ParkingBooking> getObjResult = null;
		String urlValidation = null;
		ParkingBooking pbValidation = null;
		String error = null;
		
		try {
			
			getObjResult = this.client.processParkingBooking(context, pb);
			if (getObjResult != null) {
				error = getObjResult.getError();
			}
			
		} catch (PaymentValidationWebException ex) {
			urlValidation = ex.getValidationURL();
			pbValidation = (ParkingBooking)ex.getResponseContent();
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.processParkingBooking: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_generalErrorCreatingParkingBooking);
		}
		
		if (urlValidation != null) {
			callback.onParkingBookingPaymentValidationRequired(urlValidation, pbValidation);
		} else if (error == null && getObjResult != null && getObjResult.getRequestedObject() != null) {
			// The booking is cached and the draft cleared before the callback, so the callback
			// sees the new state.
			_addToActiveBookings(getObjResult.getRequestedObject());
			setCurrentParkingBooking(null); // We clear the current booking
			
			ParkingBooking pb2 = getObjResult.getRequestedObject();
			// Completion stats use the server's booking, not the draft, so they carry the final
			// price and profile.
			if (pb2 != null)
				this.controller.getUsageStatsManager().trackParkingBookingCompletedOk(pb2.getPriceFormatted(), pb2.getPaymentProfileId(), pb2.getLocality());
			
			callback.onParkingBookingOk(getObjResult.getRequestedObject());
			
			// Follow-up events run after the callback, so an exception in them cannot stop the
			// caller from learning that the booking succeeded.
			_processNewParkingBookingEvents(getObjResult.getRequestedObject());
		} else {
			callback.onParkingBookingError(error);
		}
	}
	
	/**
	 * Invalidates cached promotion info for the booking's payment profile. When the selected
	 * parking's name contains a fixed marker text, it also notifies the manager from
	 * getIntercomManager, if there is one.
	 */
	private void _processNewParkingBookingEvents(ParkingBooking pb) {
		
		if (pb != null)
			this.controller.getCommonBookingManager().invalidateCachedPromosInfo(pb.getPaymentProfileId());
		
		if (pb != null && pb.getSelectedParking() != null && pb.getSelectedParking().getParkingName() != null && pb.getSelectedParking().getParkingName().contains("AENA")) {
			IntercomManager i = this.controller.getIntercomManager();
			if (i != null)
				i.onNewAENAPArkingBooking();
		}
	}
	
	/**
	 * The booking is inserted at the front, then the whole list is sorted by start date, so its
	 * final position comes from the comparator. No duplicate check is made. The list is saved
	 * while the lock is held.
	 */
	private void _addToActiveBookings(ParkingBooking pb) {
		
		synchronized (this.activeParkingBookingsLock) {
			this.activeParkingBookings.add(0, pb);
			Collections.sort(this.activeParkingBookings, new ParkingBookingStartDateComparator());
			try {
				this.persistenceManager.saveActiveParkingBookings(this.activeParkingBookings);
			} catch (Exception ex) {
				Debug.e("Error saving active parking bookings", ex);
			}
		}
	}
	
	

	
	/**
	 * On success the callback receives the same array that was sent. Errors follow the
	 * null-means-success rule used by the other client calls.
	 */
	public void sendBookingBreaksByUUID(Context context, String bookingUUID, BookingBreak[] bbs, SendBokingBreaksByUUIDCallback callback) {
		
		String error = null;
		
		try {
			error = this.client.sendBookingBreaksByUUID(context, bookingUUID, bbs);
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.sendBookingBreaksByUUID: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_genericError);
		}
		
		if (error == null) {
			callback.onSendBookingBreaksByUUIDOk(bbs);
		} else {
			callback.onSendBookingBreaksByUUIDOkError(error);
		}
	}
	
	
	/**
	 * An incomplete payment profile is reported with the exception's message and
	 * mustTryAddPaymentProfile set to true. Other exceptions give a generic error with the flag
	 * false. Success needs a non-null result and no error, so an empty response goes to the error
	 * callback with a null error.
	 */
	public void checkCanParkHere(Context context, double lat, double lng, long parkingId, CheckCanParkHereCallback callback) {
		CanParkHereResult result = null;
		String error = null;
		boolean mustTryAddPaymentProfile = false;
		
		try {
			GetObjectResult<CanParkHereResult> getObjResult = this.client.checkCanParkHere(context, lat, lng, parkingId);
			
			if (getObjResult != null) {
				result = getObjResult.getRequestedObject();
				error = getObjResult.getError();
			}
		} catch (PaymentProfileIncompleteException ex) {
			error = ex.getMessage();
			mustTryAddPaymentProfile = true;
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.checkCanParkHere: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_genericError);
		}
		
		
		if (error == null && result != null) {
			callback.onCheckCanParkHereResult(result, parkingId, lat, lng);
		} else {
			callback.onCheckCanParkHereError(error, mustTryAddPaymentProfile, parkingId, lat, lng);
		}		
	}
	
	
	
	/**
	 * Returns null when the cache was never created or the UUID has no entry.
	 */
	public synchronized BookingBreak[] getCachedBookingBreaksByUUID(String bookingUUID) {
		BookingBreak[] r = null;
		if (this.bBreaksByUUIDCache != null)
			r = this.bBreaksByUUIDCache.get(bookingUUID);
		return r;
	}
	
	/**
	 * The map is created on first use. A later call with the same UUID overwrites the earlier
	 * breaks.
	 */
	public synchronized void putCachedBookingBreaksByUUID(String bookingUUID, BookingBreak[] bbs) {
		
		if (this.bBreaksByUUIDCache == null)
			this.bBreaksByUUIDCache = new HashMap<String, BookingBreak[]>(2);
		
		this.bBreaksByUUIDCache.put(bookingUUID, bbs);		
	}
	
	
	
	/**
	 * Scans a snapshot in start-date order and returns the first booking that uses the Qoob
	 * protocol, or null when there is none.
	 */
	public ParkingBooking getActiveQoobBooking() {
		
		ParkingBooking result = null;
		ArrayList<ParkingBooking> activepbs = this.getCachedActiveParkingBookings();
		if (activepbs != null && activepbs.size() > 0) {
			for (Iterator<ParkingBooking> iter = activepbs.iterator(); result == null && iter.hasNext();) {
				ParkingBooking act = iter.next();
				if (act.isQoobProtocol()) {
					result = act;
				}
			}
		}
		
		return result;
	}
	
	

	public QoobVehicleModel getSelectedQoobVehicleModel() {
		return selectedQoobVehicleModel;
	}
	
	/**
	 * The field changes at once, so getSelectedQoobVehicleModel reflects the new value before
	 * persistence finishes. Passing null clears the stored model, which onUserLogout relies on.
	 */
	public void saveSelectedQoobVehicleModel(final QoobVehicleModel v) {
		
		this.selectedQoobVehicleModel = v;
		
		// We execute a thread to be able to do this operation asynchronously
		AsyncUtils.execute(new Runnable() { public void run() {

			try {
				persistenceManager.saveSelectedQoobVehicleModel(v);
			} catch (Exception ex) {
				Debug.e("ParkingBookingManager.saveSelectedQoobVehicleModel: Error saving selected model", ex);
			}
			
		}});
	}
	

	
	/**
	 * Success needs a returned result with no error. The array passed to the success callback can
	 * still be null.
	 */
	public void requestQoobVehicleModels(Context context, GetQoobVehicleModelsCallback callback) {
		
		GetObjectResult<QoobVehicleModel[]> gResult = null;
		String error = null;
		
		try {
			gResult = this.client.requestQoobVehicleModels(context);
			if (gResult != null)
				error = gResult.getError();
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.requestQoobVehicleModels: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		if (error == null && gResult != null)
			callback.onGetQoobVehiclModelsOk(gResult.getRequestedObject());
		else
			callback.onGetQoobVehiclModelsError(error);	
	}
	
	
	/**
	 * Passes every argument through to the client. The returned booking is not added to the
	 * active-bookings cache.
	 */
	public void startQoobBooking(Context context,
			long parkingId, long idPP, String vehicleId, QoobVehicleModel vModel, User user, Location location,
			StartQoobBookingCallback callback) {
		
		
		GetObjectResult<ParkingBooking> gResult = null;
		String error = null;
		
		try {
			gResult = this.client.startQoobBooking(context, parkingId, idPP, vehicleId, vModel, user, location);
			if (gResult != null)
				error = gResult.getError();
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.startQoobBooking: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		if (error == null && gResult != null)
			callback.onStartQoobBookingOk(gResult.getRequestedObject());
		else
			callback.onStartQoobBookingError(error);
		
	}
	
	
	
	/**
	 * The booking returned by the server is not used, and the active-bookings cache is left
	 * unchanged.
	 */
	public void finishQoobBooking(Context context, ParkingBooking pb, FinishQoobBookingCallback callback) {
		
		
		GetObjectResult<ParkingBooking> gResult = null;
		String error = null;
		
		try {
			gResult = this.client.finishQoobBooking(context, pb);
			if (gResult != null)
				error = gResult.getError();
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.finishQoobBooking: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		if (error == null && gResult != null)
			callback.onFinishQoobBookingOk();
		else
			callback.onFinishQoobBookingError(error);	
	}
	
	

	
	/**
	 * Only the error matters here. The returned object is ignored, and a missing result is
	 * reported as an error with a null message.
	 */
	public void requestOpenParkingDoor(Context context, String parkingId, Long idBooking, ParkingDoor d, RequestOpenParkingDoorCallback callback) {
		
		
		GetObjectResult<Object> gResult = null;
		String error = null;
		
		try {
			gResult = this.client.requestOpenParkingDoor(context, parkingId, idBooking, d);
			if (gResult != null)
				error = gResult.getError();
		} catch (Exception ex) {
			Debug.e("ParkingBookingManager.requestOpenParkingDoor: Error processing request", ex);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		if (error == null && gResult != null)
			callback.onOpenParkingDoorOk();
		else
			callback.onOpenParkingDoorError(error);	
	}
	
}
