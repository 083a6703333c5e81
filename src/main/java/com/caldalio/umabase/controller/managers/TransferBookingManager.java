/*
 * Keeps the app's transfer bookings: the booking the user is building, a cache of active bookings
 * sorted by pickup date, a cache of historic bookings and a list of bookings awaiting rating, each
 * list guarded by its own lock object. init must run first, since it creates the booking client
 * and loads both persisted lists. Server calls (pre-booking, booking, cancel, edit, rating, sync)
 * run synchronously on the caller's thread and report through callbacks, while list fetches move
 * to AsyncUtils only when the cache is stale. Server results update the caches: a confirmed
 * booking joins the active list, a cancelled one goes to historic, and a sync merges server fields
 * into the existing local objects, matched by id. Push-driven updates coming through the service
 * refresh a single booking and move it to the historic list when its state is no longer alive.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.ITransferBookingClient;
import com.caldalio.umabase.apiclient.impl.t.TTransferBookingClient;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentDebtException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentProfileIncompleteException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentValidationWebException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentWalletLowBalanceException;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.SendBookingRatingCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingCancellationProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingPotentialDuplicatesCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.EditBookingCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.FetchBookingsCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.PreBookingProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.PreCancelBookingRequestCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.RequestCallFromDriverCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.ShareBookingTextRequestCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.SharedCompatibleBookingsCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.SyncBookingsProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.TrackingTaxiCallback;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.BookingCancelInfo;
import com.caldalio.umabase.model.booking.BookingListSet;
import com.caldalio.umabase.model.booking.TaxiTraking;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.BookingPickupDateComparator;
import com.caldalio.umabase.util.comparators.ByDateInverseBookingComparator;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class TransferBookingManager {

	/**
	 * An active list with bookings goes stale after 20,000 ms and an empty one after 300,000 ms,
	 * so bookings that can change state are polled more often than an empty list.
	 */
	private static final long ACTIVE_BOOKINGS_NONEMPTY_CACHE_TIMEOUT_MS = 1000 * 20;
	private static final long ACTIVE_BOOKINGS_EMPTY_CACHE_TIMEOUT_MS = 1000 * 60 * 5;
	/**
	 * The historic list goes stale after 300,000 ms, whatever its size.
	 */
	private static final long HISTORIC_BOOKINGS_CACHE_TIMEOUT_MS = 1000 * 60 * 5;
	private static final long BOOKING_EXPIRATION_TIME = 1000 * 60 * 60 * 2;	// 2hrs

	/**
	 * Set by init. The methods below assume these are non-null, so nothing else may be called
	 * before init.
	 */
	private volatile AppController controller;												
	private volatile PersistenceManager persistenceManager;
	private volatile ITransferBookingClient client;

	// Current booking being created
	private volatile Booking currentBooking;

	// Access to shared structures
	private final Object activeBookingsLock = new Object();
	/**
	 * Each lock guards only its own list. No method shown holds two of these locks at once.
	 */
	private final Object historicBookingsLock = new Object();
	private final Object pendingRatingBookingsLock = new Object();

	/**
	 * Time at which the last fetch started, or 0 when no fetch has happened. A failed active fetch
	 * resets its value to 0 so that the next request fetches again.
	 */
	private volatile long lastActiveBookingsRequestTS;
	private volatile long lastHistoricBookingsRequestTS;

	/**
	 * init makes both lists non-null. Readers receive copies through getCachedActiveBookings and
	 * getCachedHistoricBookings, but the manager changes these list objects in place.
	 */
	private volatile ArrayList<Booking> activeBookings;
	private volatile ArrayList<Booking> historicBookings;
	/**
	 * Stays null until a sync or fetch asks for pending ratings. After that it is replaced as a
	 * whole with whatever list the server returned.
	 */
	private volatile ArrayList<Booking> pendingRatingBookings;

	public TransferBookingManager() {
		super();
	}
	
	/**
	 * A failed load and a null load both end with an empty list. If the load returns null,
	 * Collections.sort throws, the Throwable is logged, and the list is then replaced with an
	 * empty one.
	 */
	public void init(AppController ctrl, ICommonClient commonClient) {
		this.controller = ctrl;
		this.persistenceManager = ctrl.getPersistenceManager();
		
		// The client has to be initialised with the controller and the common client before any
		// request goes through it.
		client = new TTransferBookingClient();
		client.init(ctrl, commonClient);
		
		try {
			activeBookings = persistenceManager.loadActiveBookings();
			Collections.sort(activeBookings, new BookingPickupDateComparator());
		} catch (Throwable e) {
			Debug.e("Error loading active bookings", e);
		}

		if (activeBookings == null) {
			activeBookings = new ArrayList<Booking>(0);
		}

		try {
			historicBookings = persistenceManager.loadHistoricBookings();
		} catch (Throwable e) {
			Debug.e("Error loading historic bookings", e);
		}

		if (historicBookings == null) {
			historicBookings = new ArrayList<Booking>(0);
		}
	}
	
	/**
	 * Closes only the client, so init must have run. The cached lists stay in memory.
	 */
	public void close() {
		client.close();
	}

	public Booking getCurrentBooking() {
		return this.currentBooking;
	}

	private void setCurrentBooking(Booking currentBooking) {
		this.currentBooking = currentBooking;
	}

	/**
	 * Passing 0 as the travel program id makes _createNewDefaultBooking apply the user's default
	 * payment method.
	 */
	public Booking createNewBooking() {
		Booking b = _createNewDefaultBooking(0, 0);
		setCurrentBooking(b);

		return b;
	}

	/**
	 * When tpId is greater than 0, both ids are copied to the booking unchanged. This lets a reset
	 * keep the previous payment choice.
	 */
	public Booking createNewBooking(long ppId, long tpId) {
		Booking b = _createNewDefaultBooking(ppId, tpId);
		setCurrentBooking(b);

		return b;
	}

	/**
	 * Returns false, and leaves the current booking untouched, when a reversed repeat is asked for
	 * but the source has no destination to use as the new pickup.
	 */
	public boolean createNewBooking(final Booking bookingSrc, boolean invierte) {
		Booking b = _createNewRepeatedBooking(bookingSrc, invierte);
		
		if (b != null) {
			setCurrentBooking(b);
		}
		
		return b != null;
	}

	public void getActiveBookings(final FetchBookingsCallback callback, final boolean includeRatingPendingBookings) {
		getActiveBookings(callback, false, includeRatingPendingBookings);
	}

	/**
	 * When the cache is fresh, the callback runs at once on the caller's thread with a copy of the
	 * cache and false. Otherwise it runs later on the AsyncUtils thread with the refreshed copy
	 * and true. A null callback is allowed in both cases.
	 */
	public void getActiveBookings(final FetchBookingsCallback callback, boolean forceRefresh,
			final boolean includeRatingPendingBookings) {
		boolean needsToUpdate = forceRefresh || _needsToUpdateActiveBookingsCache();

		if (!needsToUpdate) {
			if (callback != null) {
				callback.onListBookings(this.getCachedActiveBookings(), false);
			}
		} else {
			final Context ctx = this.controller.getContext();
			AsyncUtils.execute(new Runnable() {

				@Override
				public void run() {
					// The timestamp is set before the fetch, so calls that arrive while it runs
					// find the cache fresh and do not start a second fetch.
					lastActiveBookingsRequestTS = System.currentTimeMillis();

					// Returns the cached list when the fetch fails, and a null list clears the cached
					// active bookings.
					ArrayList<Booking> newList = _getActiveBookigsFromServer(ctx, includeRatingPendingBookings);

					_updateActiveBookingsCache(newList);

					if (callback != null) {
						callback.onListBookings(getCachedActiveBookings(), true);
					}
				}
			});
		}
	}

	/**
	 * A null argument clears the current list in place, so the same list object stays in use. A
	 * non-null argument becomes the cache itself, without a copy, and is sorted by pickup date
	 * when it has two or more entries.
	 */
	private void _updateActiveBookingsCache(ArrayList<Booking> activeBookings) {
		if (activeBookings == null) {
			synchronized (activeBookingsLock) {
				if (this.activeBookings != null) {
					this.activeBookings.clear();
				}
			}
		} else {
			synchronized (activeBookingsLock) {
				this.activeBookings = activeBookings;

				if (this.activeBookings != null && this.activeBookings.size() > 1) {
					Collections.sort(this.activeBookings, new BookingPickupDateComparator());
				}
			}
		}

		// Persist if needed
		try {
			// Runs outside the lock and receives the argument itself, which is null when the cache
			// was cleared.
			persistenceManager.saveActiveBookings(activeBookings);
		} catch (Exception e) {
			Debug.e("Error saving active bookings", e);
		}
	}

	/**
	 * Same contract as the active version, except that the list is not sorted here.
	 */
	private void _updateHistoricBookingsCache(ArrayList<Booking> historicBookings) {
		if (historicBookings == null) {
			synchronized (historicBookingsLock) {
				if (this.historicBookings != null) {
					this.historicBookings.clear();
				}
			}
		} else {
			synchronized (historicBookingsLock) {
				this.historicBookings = historicBookings;
			}
		}

		// Persist if needed
		try {
			persistenceManager.saveHistoricBookings(historicBookings);
		} catch (Exception e) {
			Debug.e("Error saving historic bookings", e);
		}
	}

	/**
	 * Example: a fetch started at T that left 3 bookings needs refreshing once now passes T+20,000
	 * ms. If it left an empty list, the limit is T+300,000 ms.
	 */
	private boolean _needsToUpdateActiveBookingsCache() {
		boolean needsToUpdate = false;

		if (lastActiveBookingsRequestTS <= 0) {
			needsToUpdate = true;
		} else {
			boolean isEmpty = false;

			synchronized (activeBookingsLock) {
				// Reads the size under the lock. The list is never null here because init always
				// creates it.
				isEmpty = activeBookings.size() <= 0;
			}

			needsToUpdate = lastActiveBookingsRequestTS + (isEmpty ? ACTIVE_BOOKINGS_EMPTY_CACHE_TIMEOUT_MS
					: ACTIVE_BOOKINGS_NONEMPTY_CACHE_TIMEOUT_MS) < System.currentTimeMillis();
		}

		return needsToUpdate;
	}

	/**
	 * True when no fetch has started yet, or when more than 300,000 ms have passed since the last
	 * one started.
	 */
	private boolean _needsToUpdateHistoricBookingsCache() {
		boolean needsToUpdate = lastHistoricBookingsRequestTS <= 0
				|| lastHistoricBookingsRequestTS + HISTORIC_BOOKINGS_CACHE_TIMEOUT_MS < System.currentTimeMillis();
		return needsToUpdate;
	}

	/**
	 * Returns a new list, so callers can iterate or change it without holding the lock. The
	 * Booking objects inside are shared with the cache.
	 */
	public ArrayList<Booking> getCachedActiveBookings() {
		synchronized (activeBookingsLock) {
			return activeBookings != null ? new ArrayList<Booking>(activeBookings) : null;
		}
	}

	public ArrayList<Booking> getCachedHistoricBookings() {
		synchronized (historicBookingsLock) {
			// No null check is made here, because init and the historic setters always keep the
			// list non-null.
			return new ArrayList<Booking>(historicBookings);
		}
	}

	public void deleteActiveBookings() {
		// Clears in place and then asks the persistence manager to save null.
		_updateActiveBookingsCache(null);
	}

	public void deleteHistoricBookings() {
		// Clears in place and saves the now empty list.
		_setHistoricBookings(null);
	}

	/**
	 * Unlike getActiveBookings, this callback must not be null. If the fetch fails, the cached
	 * copy comes back and the timestamp is kept, so the next attempt waits the full 300,000 ms.
	 */
	public void getHistoryBookings(final FetchBookingsCallback callback, boolean forceRefresh) {

		if (!forceRefresh && !_needsToUpdateHistoricBookingsCache()) {
			callback.onListBookings(this.getCachedHistoricBookings(), false);
		} else {
			final Context ctx = this.controller.getContext();
			AsyncUtils.execute(new Runnable() {

				@Override
				public void run() {
					lastHistoricBookingsRequestTS = System.currentTimeMillis();

					ArrayList<Booking> novaLlista = _getHistoricBookigsFromServer(ctx);

					// A null list from the server empties the historic cache.
					_updateHistoricBookingsCache(novaLlista);

					callback.onListBookings(getCachedHistoricBookings(), true);
				}
			});
		}
	}

	/**
	 * Returns the cached object itself, not a copy, so changes to it affect the cache. The scan
	 * stops at the first matching id and returns null when there is none.
	 */
	public Booking findActiveBooking(long bookingId) {
		Booking result = null;
		
		synchronized (activeBookingsLock) {
			if (activeBookings != null) {
				Iterator<Booking> iter = activeBookings.iterator();
				
				while (result == null && iter.hasNext()) {
					Booking b = iter.next();

					if (b.getId() == bookingId) {
						result = b;
					}
				}
			}
		}
		
		return result;
	}	

	/**
	 * Defaults depend on the logged-in user. With no user, the booking only has its creation time
	 * and the initial state.
	 */
	private Booking _createNewDefaultBooking(long ppId, long tpId) {
		Booking b = new Booking();

		b.setCreationTS(System.currentTimeMillis());
		b.setState(Booking.STATE_INITIAL);

		User user = controller.getCurrentUser();

		if (user != null) {
			// Get a valid payment profile/travel program to use as defaults
			if (tpId > 0) {
				// ppId is used as given here, even when it is 0.
				b.setPaymentProfileId(ppId);
				b.setTravelProgramId(tpId);
			} else {
				_applyDefaultPMToBooking(b);
			}

			// Repetir passanger name
			b.setPassengerName(user.getName());

			// Repetir telefono pasajero
			if (user.getPhone() != null) {
				// The phone is built from the prefix followed by the number, with no separator
				// between them.
				b.setPhoneNumberPassenger(StringUtils.noNull(user.getPhonePrefix())
						+ StringUtils.noNull(user.getPhone()));
			}
		}

		return b;
	}

	/**
	 * The search stops as soon as any profile offers a travel program whose id equals the user's
	 * default. If none does, the first transfer-type program found is used, and the first
	 * non-transfer one only when no transfer-type program exists. Example: profiles A with
	 * non-transfer program 5 and B with transfer program 7, default 9, gives B and 7. Default 5
	 * gives A and 5, and the search stops there. Nothing happens when there is no user or the user
	 * has no profiles.
	 */
	public void _applyDefaultPMToBooking(Booking b) {

		User user = getCurrentUser();

		if (user != null) {

			final long defPMTPId = user.getIdDefaultTravelProgram();

			PaymentProfile[] profiles = user.getPaymentProfiles();
			if (profiles != null && profiles.length > 0) {

				PaymentProfile ppFound = null;
				TravelProgram tpFound = null;

				boolean flagDefTPFound = false;
				boolean flagPPTransfer = false;

				// Both loops check flagDefTPFound, so an exact match on the default id ends the
				// whole search.
				for (int checkIdx = 0; !flagDefTPFound && checkIdx < profiles.length; checkIdx++) {
					PaymentProfile pr = profiles[checkIdx];

					TravelProgram[] supportedTPs = pr.getSupportedTravelPrograms();
					if (supportedTPs != null && supportedTPs.length > 0) {
						for (int tpIdx = 0; !flagDefTPFound && tpIdx < supportedTPs.length; tpIdx++) {
							TravelProgram tp = supportedTPs[tpIdx];

							if (!tp.isTransferType()) {
								if (tp.getId() == defPMTPId) {
									ppFound = pr;
									tpFound = tp;
									
									flagDefTPFound = true;
									flagPPTransfer = false;
								} else {
									// A non-transfer program is taken as a fallback only while
									// nothing usable has been chosen, meaning the choice is null
									// or has id 0.
									if (tpFound == null || tpFound.getId() == 0) {
										ppFound = pr;
										tpFound = tp;
										
										flagPPTransfer = false;
									}	
								}
							} else {
								if (tp.getId() == defPMTPId) {
									ppFound = pr;
									tpFound = tp;
									
									flagDefTPFound = true;
									flagPPTransfer = true;
								} else {
									// A transfer-type program also replaces an earlier
									// non-transfer fallback. This is how transfer types win over
									// non-transfer ones.
									if (tpFound == null || tpFound.getId() == 0 || !flagPPTransfer) {
										ppFound = pr;
										tpFound = tp;
										
										flagPPTransfer = true;
									}	
								}								
							}
						}
					}
				}

				// When no program was found, both ids become 0, yet the booking is still marked as
				// using the default travel program.
				b.setPaymentProfileId(ppFound != null ? ppFound.getId() : 0);
				b.setTravelProgramId(tpFound != null ? tpFound.getId() : 0);
				b.setDefaultTravelProgram(true);
				
				// The UI is told about every booking this method reaches, including repeated
				// bookings that are not yet the current booking.
				if (controller.getUIListener() != null) {
					// Notify to UIs listening that the booking payment method has changed
					controller.getUIListener().onBookingPaymentMethodUpdated(b);
				}
			}
		}
	}
		
	private User getCurrentUser() {
		return this.controller.getCurrentUser();
	}

	/**
	 * Repeats or reverses a past booking. It copies the comments and both addresses, swapping them
	 * when invierte is true, and takes the passenger name and phone from the source, falling back
	 * to the user's own values. The payment method is always the current default, never the
	 * source's.
	 */
	private Booking _createNewRepeatedBooking(final Booking bookingSrc, boolean invierte) {
		if (invierte && bookingSrc.getDestination() == null) {
			// Nothing to prepare as a repeated or reverted booking, return null so the UI knows this
			return null;
		} else {
			// Report repeat event
			controller.getIntercomManager().onEventRepeatBooking(bookingSrc);

			User user = getCurrentUser();

			Booking b = new Booking();

			b.setCreationTS(System.currentTimeMillis());
			_applyDefaultPMToBooking(b);

			b.setState(Booking.STATE_INITIAL);

			b.setComments(bookingSrc.getComments());

			// Check if reverted
			if (invierte) {
				b.setPickup(bookingSrc.getDestination());
				b.setDestination(bookingSrc.getPickup());
			} else {
				b.setPickup(bookingSrc.getPickup());
				b.setDestination(bookingSrc.getDestination());
			}

			// First we use just the srcbooking passanger name
			b.setPassengerName(bookingSrc.getPassengerName());

			// First we use just the srcbooking passanger phone #
			b.setPhoneNumberPassenger(bookingSrc.getPhoneNumberPassenger());

			if (user != null) {
				// Repetir passanger name
				if (b.getPassengerName() == null) {
					b.setPassengerName(user.getName());
				}

				// Repetir telefono pasajero
				if (b.getPhoneNumberPassenger() == null && user.getPhone() != null) {
					b.setPhoneNumberPassenger(StringUtils.noNull(user.getPhonePrefix())
							+ StringUtils.noNull(user.getPhone()));
				}
			}

			// Overrides the true value that _applyDefaultPMToBooking set above.
			b.setDefaultTravelProgram(false);

			return b;
		}
	}
	
	/**
	 * Inserts and then sorts, so the starting position has no effect. Saving happens inside the
	 * lock, which means the persisted list matches the cache.
	 */
	private void _addToActiveBookings(Booking b) {
		synchronized (activeBookingsLock) {
			activeBookings.add(0, b);
			Collections.sort(activeBookings, new BookingPickupDateComparator());
			
			// Persist if needed
			try {
				persistenceManager.saveActiveBookings(activeBookings);
			} catch (Exception e) {
				Debug.e("Error saving active bookings", e);
			}
		}		
	}
	
	/**
	 * Removal uses Booking's equals. Nothing changes when no equal entry is present, but the list
	 * is saved anyway.
	 */
	private void _removeActiveBooking(Booking b) {
		synchronized (activeBookingsLock) {
			activeBookings.remove(b);

			// Persist if needed
			try {
				persistenceManager.saveActiveBookings(activeBookings);
			} catch (Exception e) {
				Debug.e("Error saving active bookings", e);
			}
		}		
	}	

	// ************************************************************************************************************
	// Funciones que ejecutan contra el servidor
	// ************************************************************************************************************
	public void processBooking(final BookingProcessCallback callback, final Context context) {
		// A null result from the client means success. The typed payment exceptions set flags, and
		// only the profile-incomplete and low-balance cases carry a payment profile id. The
		// branches below are tested in a fixed order: payment errors, then payment validation,
		// then success, then any other error message.
		String result = null;

		String validationURL = null;
		long bookingId = 0;

		long paymentProfileId = 0;
		boolean paymentDebtError = false;
		boolean paymentProfileImcompleteError = false;
		boolean paymentWalletLowError = false;

		try {
			User user = controller.getCurrentUser();
			if (user == null) {
				result = context.getString(R.string.prebooking_error_nouser);
			} else {
				Booking currentBooking = getCurrentBooking();

				if (currentBooking == null) {
					result = getString(R.string.bookingconfirm_error_noBookingToProcess);
				} else {
					// Runs synchronously on the caller's thread, so callers should not invoke this
					// method from the UI thread.
					result = client.processBooking(currentBooking, user, context);

					// Actualizamos el CreationTS por si ha estado mucho rato en esta pantalla y afectara al tiempo
					// total que daría
					if (result != null) {
						getCurrentBooking().setCreationTS(System.currentTimeMillis());
					}
				}
			}
		} catch (PaymentDebtException e) {
			paymentDebtError = true;
			result = e.getMessage();
		} catch (PaymentProfileIncompleteException e) {
			paymentProfileImcompleteError = true;
			result = e.getMessage();
			paymentProfileId = e.getPaymentProfileId();
		} catch (PaymentWalletLowBalanceException e) {
			paymentWalletLowError = true;
			result = e.getMessage();
			paymentProfileId = e.getPaymentProfileId();
		} catch (PaymentValidationWebException e) {
			// Clears result so that the validation branch below is chosen instead of the generic
			// error branch.
			result = null;
			validationURL = e.getValidationURL();
			bookingId = e.getBookingId();
		} catch (Exception e) {
			Debug.e("ControllerService.processBooking: Error processing request", e);
			// Any other failure is shown to the user as a generic localised message, and the
			// exception is only logged.
			result = context.getString(R.string.prebooking_error_generalErrorProcessingPreBooking);
		}

		if (paymentDebtError || paymentProfileImcompleteError || paymentWalletLowError) {
			_trackBookingClientError("processBooking: PaymentError=[" + result + "]");

			callback.onBookingError(result, paymentDebtError, paymentProfileImcompleteError, paymentWalletLowError,
					paymentProfileId);
		} else if (validationURL != null) {
			_trackBookingClientError("processBooking: PaymentValidationRequired");

			callback.onBookingPaymentValidationRequired(validationURL, bookingId);
		} else if (result == null) {
			// Marcamos el evento de booking ok
			this.controller.trackUsageEvent("SUCCESS_Booking");

			// Success path. The booking is added to the active cache at once, so it shows up
			// before the next fetch. Usage stats are recorded, the cached promotions of its
			// payment profile are invalidated, and the current booking is cleared before the
			// callback runs, so getCurrentBooking returns null inside onBookingOK.
			Booking currentBooking = getCurrentBooking();

			// Si no ha habido error, añadir el booking hecho a la lista de reservas activas, para que aparezca ahí
			// (puede que se vuelva a cargar de servidor, pero para que aparezca ya)
			if (currentBooking != null) {
				this._addToActiveBookings(currentBooking);

				// Report to usage stats
				this.controller.getUsageStatsManager().trackTransferBookingCompletedOk(
						currentBooking.getPriceStr(), currentBooking.getPaymentProfileId());

				// Reset Promotions cache
				this.controller.getCommonBookingManager().invalidateCachedPromosInfo(
						currentBooking.getPaymentProfileId());					
			}

			// Limpiar la variable de la reserva "current" pq ya esta tramitada
			setCurrentBooking(null);

			callback.onBookingOK();
		} else {
			_trackBookingClientError("processBooking: [" + result + "]");

			callback.onBookingError(result, paymentDebtError, paymentProfileImcompleteError,
					paymentWalletLowError, paymentProfileId);
		}
	}

	private void _trackBookingClientError(String msg) {
		controller.trackUsageEvent("Alert_Error", "Error", msg);
	}

	/**
	 * The duplicate check runs only when checkDups is true and a current booking exists. When a
	 * duplicate is found the client is not called at all, and only onBookingDuplicateDetected
	 * fires.
	 */
	public void processPreBooking(final PreBookingProcessCallback callback, final Context context, boolean checkDups) {
		String result = null;
		boolean paymentDebtError = false;
		Booking dupBooking = null;

		try {
			User user = getCurrentUser();
			if (user == null) {
				result = context.getString(R.string.prebooking_error_nouser);
			} else {
				Booking currentBooking = getCurrentBooking();

				// Check for potentially duplicated booking requests
				if (checkDups && currentBooking != null) {
					dupBooking = _searchPotentialDuplicatedActiveBooking(currentBooking);
				}

				if (dupBooking == null) {
					if (currentBooking == null) {
						// With no current booking, this flag travels as the fourth argument of
						// onPreBookingError, alongside whatever message the client returns.
						paymentDebtError = true; // Workaround
					}

					result = client.processPreBooking(currentBooking, user, context);
				}
			}
		} catch (Exception e) {
			Debug.e("ControllerService.processPreBooking: Error processing request", e);
			result = context.getString(R.string.prebooking_error_generalErrorProcessingPreBooking);
		}

		if (dupBooking != null) {
			this.controller.trackUsageEvent("PotentialBookingDuplicateFound");

			callback.onBookingDuplicateDetected(dupBooking);
		} else if (result == null) {
			// Do a little modification
			if (currentBooking != null) {
				// Here currentBooking is the field, because the local variable from the try block
				// is out of scope. The shared flag comes from the app customization.
				currentBooking.setShared(AppCustomization.get(controller.getContext()).enableSharedBookings());
			}

			callback.onPreBookingOk();
		} else {
			_trackBookingClientError("processPreBooking: [" + result + "]");

			callback.onPreBookingError(result, false, false, paymentDebtError);
		}
	}

	/**
	 * Runs the same local duplicate search as processPreBooking, without any server call. A
	 * missing user gives an error message, and a missing current booking counts as a passed check.
	 */
	public void checkPotentialDuplicates(Context context, final BookingPotentialDuplicatesCallback callback) {
		String result = null;
		Booking errbooking = null;
		
		try {
			User user = getCurrentUser();
			if (user == null) {
				result = context.getString(R.string.prebooking_error_nouser);
			} else {
				Booking currentBooking = getCurrentBooking();

				// Check for potentially duplicated booking requests
				if (currentBooking != null) {
					errbooking = _searchPotentialDuplicatedActiveBooking(currentBooking);
				}
			}
		} catch (Exception e) {
			// The log and the tracked error reuse the processPreBooking label, so entries from
			// this method cannot be told apart by text.
			Debug.e("ControllerService.processPreBooking: Error processing request", e);
			result = context.getString(R.string.prebooking_error_generalErrorProcessingPreBooking);
		}

		if (errbooking != null) {
			this.controller.trackUsageEvent("PotentialBookingDuplicateFound");

			callback.onBookingDuplicateDetected(errbooking);
		} else if (result == null) {
			callback.onBookingDuplicateCheckOk();
		} else {
			_trackBookingClientError("processPreBooking: [" + result + "]");

			callback.onBookingDuplicateCheckError(result);
		}
	}

	/**
	 * Searches a copy of the active cache and returns the first alive booking that matches, or
	 * null.
	 */
	private Booking _searchPotentialDuplicatedActiveBooking(Booking b) {
		Booking result = null;

		ArrayList<Booking> activeBookings = getCachedActiveBookings();

		if (activeBookings != null && activeBookings.size() > 0) {
			Iterator<Booking> iter = activeBookings.iterator();

			while (result == null && iter.hasNext()) {
				Booking other = iter.next();

				if (other.isAlive() && _isPotentialDuplicate(b, other)) {
					result = other;
				}
			}
		}

		return result;
	}

	/**
	 * A duplicate needs pickup times at most 900,000 ms (15 minutes) apart and equivalent pickups.
	 * Destinations also have to match unless either one is missing. Example: pickups at 10:00 and
	 * 10:14 are 840,000 ms apart and pass. At 10:16 they are 960,000 ms apart and fail.
	 */
	private boolean _isPotentialDuplicate(Booking b1, Booking b2) {
		if (Math.abs(b1.getCalculatedPickupTS() - b2.getCalculatedPickupTS()) <= (1000 * 60 * 15)) {
			if (b1.getPickup() != null && b2.getPickup() != null
					&& areEquivalentAddresses(b1.getPickup(), b2.getPickup())) {

				return b1.getDestination() == null || b2.getDestination() == null
						|| areEquivalentAddresses(b1.getDestination(), b2.getDestination());
			}
		}

		return false;
	}

	/**
	 * Addresses without coordinates never count as equivalent, even when everything else about
	 * them is identical.
	 */
	private boolean areEquivalentAddresses(BookingAddress addr1, BookingAddress addr2) {
		boolean result = false;

		if (addr1.hasCoords() && addr2.hasCoords()) {
			result = _isEquivCoord(addr1.getLatitude(), addr2.getLatitude())
					&& _isEquivCoord(addr1.getLongitude(), addr2.getLongitude());
		}

		return result;
	}

	private boolean _isEquivCoord(double coord1, double coord2) {
		// Each axis is compared on its own with a strict limit of 0.003. Example: latitudes
		// 41.3850 and 41.3875 differ by 0.0025 and match, while a difference of exactly 0.003 does
		// not.
		double EPSILON = 0.003;

		return Math.abs(coord1 - coord2) < EPSILON;
	}

	/**
	 * No user check is made. The callback runs only on success with a non-null list. On failure
	 * the error is tracked and the callback is never told.
	 */
	public void requestSharedCompatibleBookings(SharedCompatibleBookingsCallback callback, Booking b) {
		String result = null;
		ArrayList<Booking> sharedBookings = null;

		try {
			User user = getCurrentUser();

			sharedBookings = client.requestSharedCompatibleBookings(b, user, controller.getContext());
		} catch (Exception e) {
			Debug.e("ControllerService.requestSharedCompatibleBookings: Error processing request", e);
			result = getString(R.string.prebooking_error_generalErrorFetchingCompatibleSharedBookings);
		}

		if (result == null) {
			if (sharedBookings != null) {
				callback.onSharedBookingsFound(sharedBookings);
			}
		} else {
			_trackBookingClientError("requestSharedCompatibleBookings: [" + result + "]");
		}

	}

	/**
	 * On success the booking leaves the active cache and is inserted or replaced in the historic
	 * cache, both persisted, before onBookingCancelledOK runs. On error nothing local changes.
	 */
	public void processCancelBooking(BookingCancellationProcessCallback callback, Context context, Booking cancelBooking,
			String reason, String finalComment) {
		String result = null;

		try {
			User user = getCurrentUser();
			if (user == null) {
				result = context.getString(R.string.prebooking_error_nouser);
			} else {
				result = client.processCancelBooking(cancelBooking, user, reason, finalComment, context);
			}
		} catch (Exception e) {
			Debug.e("ControllerService.processCancelBooking: Error processing request", e);
			result = context.getString(R.string.cancelbooking_error_generalErrorProcessingCancelBooking);
		}

		if (result == null) {
			// Marcamos el evento
			this.controller.trackUsageEvent("CANCEL_Booking");

			// usage stats
			this.controller.getUsageStatsManager().trackCancelTransferBooking(
					cancelBooking.getPaymentProfileId());

			// Si no ha habido error, eliminar la reserva cancelada de la lista de reservas pendientes
			this._removeActiveBooking(cancelBooking);

			// Insertar la reserv. cancelada también en la de hist (al actualizar, no necesariamente aparecería, pero
			// tampoco pasaría nada para que aparezca)
			this._insertUpdateHistoricBooking(cancelBooking);

			// Lanzar el callback
			callback.onBookingCancelledOK();
		} else {
			callback.onBookingCancellationError(result);
		}
	}

	/**
	 * On success it saves the active list as it stands, without taking its lock, and ignores any
	 * save failure. The list itself is not changed here.
	 */
	public void processBookingEdition(final EditBookingCallback callback, Booking b) {
		String result = null;

		try {
			User user = getCurrentUser();

			result = client.processBookingEdition(b, user, this.controller.getContext());
		} catch (Exception e) {
			Debug.e("ControllerService.processBookingEdition: Error processing request", e);
			result = getString(R.string.editbooking_error_generalErrorProcessingEditBooking);
		}

		if (result == null) {
			// Actualizar listados de reservas (por si acaso)
			try {
				persistenceManager.saveActiveBookings(activeBookings);
			} catch (Exception ee) {
			}

			// Lanzar el callback
			callback.onBookingEditionOk(b);
		} else {
			callback.onBookingEditionError(result);
		}
	}

	/**
	 * On success the historic list is saved, with save failures ignored, and the booking is
	 * removed by id from the pending-rating list before the callback runs.
	 */
	public void processSendBookingRating(final SendBookingRatingCallback callback, Booking b, int score,
			final ArrayList<String> tags, final String comment) {
		String result = null;

		try {
			User user = getCurrentUser();

			result = client.processSendBookingRating(this.controller.getContext(), user, b, score, tags, comment);
		} catch (Exception e) {
			Debug.e("ControllerService.processSendBookingRating: Error processing request", e);
			result = getString(R.string.bookingrating_error_generalErrorProcessingRatingBooking);
		}

		if (result == null) {
			// Actualizar listados de reservas (por si acaso)
			try {
				persistenceManager.saveHistoricBookings(historicBookings);
			} catch (Exception ee) {
			}

			// Eliminar de la lista de reservas pendientes de valoración
			_removePendingRatingBooking(b);

			// Lanzar el callback
			callback.onBookingRatingOK(b);
		} else {
			callback.onBookingRatingError(result);
		}
	}

	public void processSyncActiveBookings(final SyncBookingsProcessCallback callback, final Context context,
			boolean reqPendingRatingBookings) {
		_processSyncBookings(callback, context, true, reqPendingRatingBookings);
	}

	public void processSyncHistoricBookings(final SyncBookingsProcessCallback callback, final Context context) {
		_processSyncBookings(callback, context, false, false);
	}

	/**
	 * buscarActivas chooses whether active or historic bookings are synced. Pending ratings are
	 * replaced only on an active sync that asked for them. An exception's own message becomes the
	 * error text, falling back to a localised string when the message is null. The merge runs only
	 * when there was no error.
	 */
	private void _processSyncBookings(final SyncBookingsProcessCallback callback, final Context context,
			boolean buscarActivas, boolean syncPendingRatingBookings) {
		String result = null;
		ArrayList<Booking> list2Sync = null;

		try {
			User user = getCurrentUser();
			if (user == null) {
				result = context.getString(R.string.prebooking_error_nouser);
			} else {

				boolean includeHistoric = !buscarActivas;

				BookingListSet lbooking = client.getLastBookings(user, context, includeHistoric,
						syncPendingRatingBookings);

				// A null set from the server yields a null list, which _syncBookings treats as a
				// sync with nothing in it.
				list2Sync = lbooking == null ? null : lbooking.getRequestedBookings();

				if (buscarActivas && syncPendingRatingBookings) {
					// Cargamos la lista de bookings pendientes de valoración
					ArrayList<Booking> list = lbooking == null ? null : lbooking.getPendingRatingBookings();
					// A null set also clears the pending-rating list.
					_setPendingRatingBookings(list);
				}
			}
		} catch (Exception e) {
			Debug.e("ControllerService.processSyncBookings: Error processing request", e);
			result = e.getMessage();
			if (result == null) {
				result = context.getString(R.string.syncbookings_error_generalErrorProcessingFetchingBookings);
			}
		}

		if (result == null) {
			result = _syncBookings(list2Sync, getCurrentUser(), context, buscarActivas);
		}

		if (result == null) {
			callback.onSyncBookingsOK();
		} else {
			callback.onSyncBookingsError(result);
		}
	}

	private void _setPendingRatingBookings(ArrayList<Booking> fetchedBookings) {
		synchronized (pendingRatingBookingsLock) {
			this.pendingRatingBookings = fetchedBookings;
		}
	}

	/**
	 * Returns the live list, not a copy, and it may be null. Changes made by a caller alter the
	 * manager's state.
	 */
	public ArrayList<Booking> getPendingRatingBookings() {
		synchronized (pendingRatingBookingsLock) {
			return pendingRatingBookings;
		}
	}
		
	public boolean areTherePendingRatingBookings() {
		ArrayList<Booking> bookings = getPendingRatingBookings();
		return bookings != null && bookings.size() > 0;
	}
	
	/**
	 * Returns the first pending booking in server order, or null when there is none.
	 */
	public Booking getNextPendingRatingBooking() {
		ArrayList<Booking> bookings = getPendingRatingBookings();
		Booking nextBooking = null;

		if (bookings != null && bookings.size() > 0) {
			nextBooking = bookings.get(0);
		}

		return nextBooking;
	}

	/**
	 * Matches by id rather than equals and removes the first match only.
	 */
	public void _removePendingRatingBooking(Booking b) {
		synchronized (pendingRatingBookingsLock) {
			if (pendingRatingBookings != null && pendingRatingBookings.size() > 0) {
				long bookingId = b.getId();

				boolean removido = false;
				Iterator<Booking> iter = pendingRatingBookings.iterator();

				while (!removido && iter.hasNext()) {
					Booking otro = iter.next();

					if (otro.getId() == bookingId) {
						removido = true;

						iter.remove();
					}
				}
			}
		}
	}

	private void deletePendingRatingBookins() {
		synchronized (pendingRatingBookingsLock) {
			if (pendingRatingBookings != null && pendingRatingBookings.size() > 0) {
				pendingRatingBookings.clear();
			}
		}
	}

	/**
	 * A null set from the server returns null, which makes the caller clear the active cache. A
	 * failure returns a copy of the cache and resets the timestamp to 0, so the next
	 * getActiveBookings call fetches again.
	 */
	private ArrayList<Booking> _getActiveBookigsFromServer(Context context, boolean syncPendingRatingBookings) {
		ArrayList<Booking> items = null;

		try {
			BookingListSet lbooking = client.getLastBookings(getCurrentUser(), context, false,
					syncPendingRatingBookings);

			// Ahora puede que sea nulo
			items = lbooking == null ? null : lbooking.getRequestedBookings();

			// Pending ratings are replaced only when asked for. A null set also clears them.
			if (syncPendingRatingBookings) {
				// Cargamos la lista de bookings pendientes de valoración
				ArrayList<Booking> list = lbooking == null ? null : lbooking.getPendingRatingBookings();
				_setPendingRatingBookings(list);
			}
		} catch (Exception e) {
			Debug.e("Error fetching active bookins from server", e);
			items = getCachedActiveBookings();
			lastActiveBookingsRequestTS = 0;
		}

		return items;
	}

	/**
	 * A failure returns a copy of the cache, so the update that follows leaves the historic list
	 * as it was.
	 */
	private ArrayList<Booking> _getHistoricBookigsFromServer(Context context) {
		ArrayList<Booking> items = null;

		try {
			BookingListSet lbooking = client.getLastBookings(getCurrentUser(), context, true, false);

			// Ahora puede que sea nulo
			items = lbooking == null ? null : lbooking.getRequestedBookings();
		} catch (Exception e) {
			Debug.e("Error fetching historic bookins from server", e);
			items = getCachedHistoricBookings();
		}

		return items;
	}

	/**
	 * Merges a server list into one cache and returns null in every path. Example: local bookings
	 * with ids 0, 3 and 5 and a server list with 3 and 8 give a final list of the id-0 booking,
	 * the merged 3 and the server's 8, while 5 is dropped. _setActiveBookings or
	 * _setHistoricBookings then replaces the cache contents with that list and sorts it.
	 */
	private String _syncBookings(ArrayList<Booking> list2Sync, User currentUser, Context context, boolean activeBookings) {
		String error = null;

		// Works on a copy, so removing entries from localList never touches the cache.
		ArrayList<Booking> localList = activeBookings ? getCachedActiveBookings() : getCachedHistoricBookings();

		ArrayList<Booking> finalList = new ArrayList<Booking>(16);

		if (localList == null) {
			localList = new ArrayList<Booking>(0);
		}

		// An empty or null server list clears the whole cache, including bookings with local id 0.
		if (list2Sync == null || list2Sync.size() == 0) {
			// Nothing to sync, so finalList will b empty and deletes from local list all non persisted bookings -local
			// ids == 0-, eg, new bookings just sent to the server
			if (activeBookings) {
				deleteActiveBookings();
			} else {
				deleteHistoricBookings();
			}
		} else {
			// Hay nuevos datos de servidor
			// 1) Construye mapa con booking local
			HashMap<Long, Booking> localMap = new HashMap<Long, Booking>(localList.size());
			Iterator<Booking> iter0 = localList.iterator();

			while (iter0.hasNext()) {
				Booking book = iter0.next();
				// An id above 0 means the server knows the booking. Other bookings are kept in
				// front and never merged.
				if (book.getId() > 0) {
					localMap.put(book.getId(), book);
				} else {
					// A new booking local, so added to final list
					iter0.remove();
					finalList.add(book);
				}
			}

			// 2) Haz el merge
			Iterator<Booking> iter1 = list2Sync.iterator();

			while (iter1.hasNext()) {
				Booking b = iter1.next();

				Long key = Long.valueOf(b.getId());
				if (localMap.containsKey(key)) {
					Booking old = localMap.get(key);

					// The local object is updated in place and reused, so references held
					// elsewhere see the new server data.
					Booking mrg = _mergeBooking(b, old);
					finalList.add(mrg);

					// Al utilizar el objeto merge eliminamos de localMap y así, sabemos cuáles no estaban en
					// serverList y los podemos eliminar del local
					localMap.remove(key);
				} else {
					// Server booking that was not locally present
					finalList.add(b);
				}
			}

			// 3) QUitamos mapping de locals no encontrados en serverList
			if (localMap.size() > 0) {
				// Removes the local bookings the server no longer listed and persists. The
				// replacement below then overwrites the list contents as well.
				if (activeBookings) {
					_removeActiveBookings(localMap.values());
				} else {
					_removeHistoricBookings(localMap.values());
				}
			}
		}

		// Update context
		if (activeBookings) {
			_setActiveBookings(finalList);
		} else {
			_setHistoricBookings(finalList);
		}

		return error;
	}

	/**
	 * Collects the ids in list order. A null or empty list gives null rather than an empty list.
	 */
	private ArrayList<Long> _getDebugBookingIds(ArrayList<Booking> list) {
		ArrayList<Long> ids = null;

		if (list != null && list.size() > 0) {
			ids = new ArrayList<Long>(list.size());

			Iterator<Booking> iter = list.iterator();

			while (iter.hasNext()) {
				Booking b = iter.next();
				ids.add(b.getId());
			}
		}

		return ids;
	}

	/**
	 * Copies the server-owned fields from newer onto older and returns older. Fields that are not
	 * set here, such as the id, addresses, passenger, phone and comments, keep their local values.
	 * lastSyncTS records when the merge took place.
	 */
	private Booking _mergeBooking(Booking newer, Booking older) {

		// Sync specific info
		older.setState(newer.getState());
		older.setDispatchStatus(newer.getDispatchStatus());

		older.setExternalFleetId(newer.getExternalFleetId());
		older.setExternalBookingId(newer.getExternalBookingId());

		older.setPhoneNumberSupplier(newer.getPhoneNumberSupplier());
		older.setPhoneNumberTaxiDriver(newer.getPhoneNumberTaxiDriver());

		older.setPickupTimezoneName(newer.getPickupTimezoneName());

		older.setAssignedCarDesc(newer.getAssignedCarDesc());
		older.setAssignedCarId(newer.getAssignedCarId());

		older.setServerPickupTS(newer.getServerPickupTS());

		older.setPriceStr(newer.getPriceStr());
		older.setPaymentMethodDescription(newer.getPaymentMethodDescription());
		older.setFormattedPickupTime(newer.getFormattedPickupTime());

		older.setPickupDescription(newer.getPickupDescription());
		older.setStatusText(newer.getStatusText());
		older.setProductTypes(newer.getProductTypes());
		older.setSelectedProductTypeId(newer.getSelectedProductTypeId());

		older.setPaymentProfileId(newer.getPaymentProfileId());
		older.setPaymentMethodIconURL(newer.getPaymentMethodIconURL());
		older.setTravelProgramId(newer.getTravelProgramId());

		// Añadimos el update de si necesita valoración o no
		older.setNeedsRating(newer.isNeedsRating());
		older.setRatingScore(newer.getRatingScore());

		// Update flight number
		older.setFlightNumber(newer.getFlightNumber());		

		// Finally update the sync timestamp
		older.setLastSyncTS(System.currentTimeMillis());

		return older;
	}

	/**
	 * Appends, sorts by pickup date and persists, all under the lock.
	 */
	private void insertActiveBooking(Booking b) {
		synchronized (activeBookingsLock) {
			activeBookings.add(b);
			Collections.sort(activeBookings, new BookingPickupDateComparator());

			// Persist if needed
			try {
				persistenceManager.saveActiveBookings(activeBookings);
			} catch (Exception e) {
				Debug.e("Error saving active bookings", e);
			}
		}
	}

	/**
	 * Replaces an entry equal to b, or appends b, then re-sorts with
	 * ByDateInverseBookingComparator and persists inside the lock.
	 */
	private void _insertUpdateHistoricBooking(Booking b) {
		synchronized (historicBookingsLock) {
			if (historicBookings == null) {
				historicBookings = new ArrayList<Booking>(1);
			}

			int idx = historicBookings.indexOf(b);
			if (idx >= 0) {
				historicBookings.set(idx, b);
			} else {
				historicBookings.add(b);
			}

			Collections.sort(historicBookings, new ByDateInverseBookingComparator());

			// Persist if needed
			try {
				persistenceManager.saveHistoricBookings(historicBookings);
			} catch (Exception e) {
				Debug.e("Error saving historic bookings", e);
			}
		}
	}

	/**
	 * Keeps the same list object and only swaps its contents, which is why readers who hold the
	 * field are unaffected. A null or empty list leaves the cache empty.
	 */
	private void _setActiveBookings(ArrayList<Booking> list) {
		synchronized (activeBookingsLock) {
			activeBookings.clear();
			if (list != null && list.size() > 0) {
				activeBookings.addAll(list);
				Collections.sort(activeBookings, new BookingPickupDateComparator());
			}

			// Persist if needed
			try {
				persistenceManager.saveActiveBookings(activeBookings);
			} catch (Exception e) {
				Debug.e("Error saving active bookings", e);
			}
		}
	}

	/**
	 * Sorts the passed list itself before copying it in. Callers pass copies, since passing the
	 * cache itself would empty it at the clear that comes first.
	 */
	private void _setHistoricBookings(ArrayList<Booking> list) {
		synchronized (historicBookingsLock) {
			historicBookings.clear();
			if (list != null && list.size() > 0) {
				Collections.sort(list, new ByDateInverseBookingComparator());
				historicBookings.addAll(list);
			}
			// Persist if needed
			try {
				persistenceManager.saveHistoricBookings(historicBookings);
			} catch (Exception e) {
				Debug.e("Error saving historic bookings", e);
			}
		}
	}

	/**
	 * Removal uses Booking's equals, and the list is saved once after all removals.
	 */
	private void _removeActiveBookings(Collection<Booking> bookings) {
		if (bookings != null && bookings.size() > 0) {
			Iterator<Booking> iter = bookings.iterator();

			synchronized (activeBookingsLock) {
				while (iter.hasNext()) {
					activeBookings.remove(iter.next());
				}

				// Persist if needed
				try {
					persistenceManager.saveActiveBookings(activeBookings);
				} catch (Exception e) {
					Debug.e("Error saving active bookings", e);
				}
			}
		}
	}

	private void _removeHistoricBookings(Collection<Booking> bookings) {
		if (bookings != null && bookings.size() > 0) {
			Iterator<Booking> iter = bookings.iterator();

			synchronized (historicBookingsLock) {
				while (iter.hasNext()) {
					historicBookings.remove(iter.next());
				}

				// Persist if needed
				try {
					persistenceManager.saveHistoricBookings(historicBookings);
				} catch (Exception e) {
					Debug.e("Error saving historic bookings", e);
				}
			}
		}
	}

	/**
	 * Any exception from the client reaches the caller. An alive booking replaces the equal cached
	 * entry or is added to the active list. A booking that is not alive only replaces an existing
	 * historic entry and is never added to the historic list.
	 */
	public Booking getBookingFromServer(long bookingId, boolean syncPendingRatingBookings) throws Exception {
		Booking result = null;

		result = client.getBookingDetails(getCurrentUser(), null, bookingId, controller.getContext(),
				syncPendingRatingBookings);

		if (result != null) {
			// Guardamos el booking local updateado

			// Determinamos si hay que actualizar existente o insertar nuevo
			boolean actualizar = false;
			
			if (result.isAlive()) {
				ArrayList<Booking> localBookings = getCachedActiveBookings();
				
				if (localBookings != null && localBookings.size() > 0) {
					// indexOf relies on Booking's equals to find the cached copy of the server
					// booking.
					int idx = localBookings.indexOf(result);
					
					if (idx >= 0) {
						localBookings.set(idx, result);
						
						this._updateActiveBookingsCache(localBookings);
						
						actualizar = true;
					}
				}
				
				if (!actualizar) {
					this._addToActiveBookings(result);
				}				
			} else {
				ArrayList<Booking> localBookings = getCachedHistoricBookings();
				
				if (localBookings != null && localBookings.size() > 0) {
					int idx = localBookings.indexOf(result);
					
					if (idx >= 0) {
						localBookings.set(idx, result);
						
						this._setHistoricBookings(localBookings);							
						
						actualizar = true;
					}
				}					
			}
		}

		// Return

		return result;
	}

	/**
	 * Refreshes one booking and merges the result into the caller's object. The merged state then
	 * decides which cache is updated, and that cache is updated only where an equal entry already
	 * exists. Listeners receive the local object and whether anything changed.
	 */
	public void syncBooking(Booking localBooking) throws Exception {
		boolean syncActive = localBooking.isAlive();

		Booking listUpdatedBooking = client.getBookingDetails(getCurrentUser(), localBooking, localBooking.getId(),
				controller.getContext(), !syncActive);

		// Example: the same state with a status text changing from one value to another still
		// counts as a change, and the listener is told so.
		boolean stateChanged = listUpdatedBooking.getState() != localBooking.getState()
				|| !ComparationUtils.equalStrings(listUpdatedBooking.getStatusText(), localBooking.getStatusText());

		// Si hay cambio, si finalizada invalidamos cache
		if (stateChanged && listUpdatedBooking.isFinished()) {
			// Cached promotions are invalidated only on a change into a finished state, for the
			// booking's payment profile.
			controller.getCommonBookingManager().invalidateCachedPromosInfo(listUpdatedBooking.getPaymentProfileId());
		}

		// Copiamos desde el "listUpdatedBooking" los campos que sirve sincronizar al local
		// (todos los "set"), devuelve nuestro bookkng local mergeado y ya sincronizado
		this._mergeBooking(listUpdatedBooking, localBooking);

		// Save booking update
		// Updateamos la lista de reservas creadas (y el record persistido) para chequear solamente las que siguen
		// activas

		// Determinamos si hay que actualizar existente o insertar nuevo
		if (localBooking.isAlive()) {
			ArrayList<Booking> localBookings = getCachedActiveBookings();
			
			if (localBookings != null && localBookings.size() > 0) {
				int idx = localBookings.indexOf(localBooking);
				
				if (idx >= 0) {
					localBookings.set(idx, localBooking);
					
					this._updateActiveBookingsCache(localBookings);						
				}				
			}			
		} else {
			ArrayList<Booking> localBookings = getCachedHistoricBookings();
			
			if (localBookings != null && localBookings.size() > 0) {
				int idx = localBookings.indexOf(localBooking);
				
				if (idx >= 0) {
					localBookings.set(idx, localBooking);
					
					_setHistoricBookings(localBookings);						
				}				
			}			
		}

		// Trigger event listeners about the update
		if (this.controller.getUIListener() != null) {
			this.controller.getUIListener().onBookingUpdated(localBooking, null, stateChanged);
		}
	}

	/**
	 * Walks a copy of the active cache and syncs each booking that reports needing a refresh. A
	 * failure is logged and the loop moves on to the next booking. The active list is saved once
	 * more only if at least one booking was attempted.
	 */
	public void checkForBookingRefresh() {
		ArrayList<Booking> checkUpdateList = getCachedActiveBookings();
		if (checkUpdateList != null) {
			boolean updatedLocalBookings = false;

			Iterator<Booking> iterLocal = checkUpdateList.iterator();
			while (iterLocal.hasNext()) {
				Booking local = iterLocal.next();

				if (local != null) {
					if (local.needsToBeRefreshed()) {
						updatedLocalBookings = true;

						try {
							syncBooking(local);
						} catch (Exception ee) {
							Debug.e("Error refreshing booking " + local.getId(), ee);
						}
					}
				}
			}

			// Save changes on active bookings
			if (updatedLocalBookings) {
				// Updateamos la lista de reservas creadas (y el record persistido) para chequear solamente las que
				// siguen activas
				try {
					persistenceManager.saveActiveBookings(getCachedActiveBookings());
				} catch (Exception e) {
					Debug.e("Error saving current bookings");
				}
			}
		}
	}

	/**
	 * Never overwrites a booking already in progress. It only fills an empty slot.
	 */
	public void _restoreCurrentBooking(Booking currentB) {
		if (this.currentBooking == null) {
			this.currentBooking = currentB;
		}
	}

	/**
	 * Failures are only logged, and the caller is never told.
	 */
	public void trackSharedBookingEvent(String eventName, long etiquetaGuid1, long etiquetaGuid2) {
		try {
			client.trackSharedBookingEvent(getCurrentUser(), this.controller.getContext(), eventName, etiquetaGuid1,
					etiquetaGuid2);
		} catch (Exception e) {
			Debug.e("ControllerService.processAddCard: Error processing request", e);
		}
	}

	public void processPreCancelBooking(PreCancelBookingRequestCallback callback, final Context context,
			final Booking b) {
		// Starts as an empty result. The client's returned object then replaces it, and its error
		// text is used when the call itself did not throw.
		GetObjectResult<BookingCancelInfo> result = new GetObjectResult<BookingCancelInfo>();

		String error = null;
		try {
			result = client.processPreCancelBooking(b, getCurrentUser(), context);
		} catch (Exception e) {
			Debug.e("ControllerService.processPreCancelBooking: Error processing request", e);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		if (error == null) {
			error = result.getError();
		}

		if (error == null) {
			if (callback != null) {
				callback.onPreCancelBookingOK(b, result.getRequestedObject());
			}
		} else {
			_trackBookingClientError("processPreCancelBooking: [" + error + "]");

			if (callback != null) {
				callback.onPreCancelBookingError(b, error);
			}
		}
	}

	/**
	 * The client writes its text into sb and returns an error message or null. The text is passed
	 * on only on success. The callback may be null.
	 */
	public void processRequestCallFromDriver(Context context, RequestCallFromDriverCallback callback, final Booking b) {
		StringBuilder sb = new StringBuilder(256);

		String error = null;
		try {
			error = client.processRequestCallFromDriver(b, getCurrentUser(), context, sb);
		} catch (Exception e) {
			Debug.e("ControllerService.processRequestCallFromDriver: Error processing request", e);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		if (error == null) {
			if (callback != null) {
				callback.onRequestCallFromDriverOk(sb.toString());
			}
		} else {
			_trackBookingClientError("processRequestCallFromDriver: [" + error + "]");

			if (callback != null) {
				callback.onRequestCallFromDriverError(error);
			}
		}
	}

	/**
	 * Works like processRequestCallFromDriver, except that the booking is passed back with either
	 * the text or the error.
	 */
	public void processGetBookingShareText(ShareBookingTextRequestCallback callback, final Context context, final Booking b) {
		StringBuilder sb = new StringBuilder(256);

		String error = null;
		try {
			error = client.processGetBookingShareText(b, getCurrentUser(), context, sb);
		} catch (Exception e) {
			Debug.e("ControllerService.processGetBookingShareText: Error processing request", e);
			error = context.getString(R.string.tbooking_error_genericError);
		}

		if (error == null) {
			if (callback != null) {
				callback.onShareBookingTextOK(b, sb.toString());
			}
		} else {
			_trackBookingClientError("processGetBookingShareText: [" + error + "]");
			
			if (callback != null) {
				callback.onShareBookingTextError(b, error);
			}
		}
	}

	/**
	 * The callback must not be null. It receives null when the request fails.
	 */
	public void requestTaxiLocation(Booking b, TrackingTaxiCallback callback) {
		TaxiTraking tt = null;

		try {
			tt = client.requestTaxiLocation(b, controller.getContext());
		} catch (Exception e) {
			Debug.e("ControllerService.requestTaxiLocation: Error requesting assigned cab location", e);
		}

		callback.onTaxiLocation(tt);
	}

	/**
	 * Tracking needs an alive booking with an external fleet id above 0 and a non-empty external
	 * booking id. Example: an alive booking whose fleet id is 0 gives false.
	 */
	public boolean isTaxiTrackingAvailable(Booking b) {
		boolean result = b != null && b.isAlive();

		result = result && b.getExternalFleetId() > 0 && ValidationUtils.isNoEmpty(b.getExternalBookingId());

		return result;
	}

	/**
	 * Leaves the pending-rating list null, the current booking null and both booking caches empty
	 * and persisted.
	 */
	public void onUserLogout() {
		_setPendingRatingBookings(null);

		// Eliminar booking actual
		setCurrentBooking(null);

		// Eliminar todas las reservas
		deleteActiveBookings();
		deleteHistoricBookings();

		// Delete pending rating bookings
		deletePendingRatingBookins();
	}

	private String getString(int resId) {
		return this.controller.getString(resId);
	}

	// *********************************************************************************************
	// Métodos específicos públicos para gestionar booking desde msg GCM (online)
	// *********************************************************************************************

	/**
	 * Se llama desde service para una actualización de estado de #booking notificado al dev vía GCM
	 * 
	 * @return la reserva procesada, o null si no se ha encontrado
	 */
	public Booking _ext_processGCMBookingStateUpdateOnline(ControllerService srv, long bookingId, int state,
			int dispatchStatus, String statusText) {
		// Determina si el nuevo estado genera una reserva inactiva
		boolean esActiva = Booking.isAlive(state);

		// Search in local bookings
		Booking localBooking = null;

		// The null check happens outside the lock. A missing list is replaced with an empty one
		// before the server is asked.
		if (activeBookings != null) {
			synchronized (activeBookingsLock) {
				Iterator<Booking> iter = activeBookings.iterator();

				while (localBooking == null && iter.hasNext()) {
					Booking b = iter.next();

					if (b.getId() == bookingId) {
						localBooking = b;
					}
				}
			}
		} else {
			activeBookings = new ArrayList<Booking>(0);
		}

		// If the booking is still active we have to refresh from the server in any case
		// (ok is it's new to this device or obsolete if it's local)
		// else, if there's a local booking ish we need to move it to historic or update it if it's not present
		// anymore as active booking
		if (esActiva) {
			// We try to sync with the server
			if (localBooking == null) {
				// An alive booking that is not cached here is downloaded and added to the active
				// list, so later updates can find it locally.
				Debug.w("Received state update for a non local booking");

				// Fetch from the server
				try {
					localBooking = client.getBookingDetails(getCurrentUser(), null, bookingId, srv, false);

					if (localBooking != null) {
						// Insert it in the active bookings list
						insertActiveBooking(localBooking);
					}
				} catch (Exception e) {
					Debug.e("Received state update for a non local booking, but cannot download de server booking", e);
				}
			} else {
				// Refresh local booking from server and update active bookings list
				try {
					// When this refresh fails, the cached object is kept and still treated as
					// alive.
					localBooking = client.getBookingDetails(getCurrentUser(), localBooking, bookingId, srv, false);
				} catch (Exception e) {
					Debug.e("Received state update for local booking, but cannot refresh it from the server", e);
				}

			}

			if (localBooking != null) {
				// After a refresh, the server's state decides whether the booking is alive,
				// overriding the state carried by the push.
				esActiva = Booking.isAlive(localBooking.getState());
			}
		}

		// Result booking reference
		Booking processedBooking = null;

		if (localBooking != null && esActiva) {
			// Ok, actualizamos el estatus de la reserva local

			// Save the updated bookings
			synchronized (activeBookingsLock) {
				try {
					// The whole active list is saved, because the booking was changed or inserted
					// inside it.
					persistenceManager.saveActiveBookings(activeBookings);
				} catch (Exception e) {
					Debug.e("Error saving updated booking", e);
				}

				processedBooking = localBooking;
			}
		} else if (!esActiva) {
			// Ok, se ha convertido en inactiva, pasaremos a ponerla en la lista histórica y quitarla de la
			// lista de activas

			if (localBooking != null) {
				// We have to refresh it before moving it to the historic bookings list
				try {
					// The booking is refreshed with historic details before it leaves the active
					// list.
					localBooking = client.getBookingDetails(getCurrentUser(), localBooking, bookingId, srv, !esActiva);
				} catch (Exception e) {
					Debug.e("Received state update for local booking, but cannot refresh it from the server", e);
				}

				// Move it from active list to historic list
				_removeActiveBooking(localBooking);

				_insertUpdateHistoricBooking(localBooking);

				processedBooking = localBooking;
			} else {
				// A lo mejor no está en la lista de alive local pq ha expirado

				// Search it on the historic list first
				localBooking = null;

				// A booking that is not alive and not in the active list is looked up in the
				// historic list, then refreshed there or downloaded from the server.
				if (historicBookings != null) {
					synchronized (historicBookingsLock) {
						Iterator<Booking> iter = historicBookings.iterator();

						while (localBooking == null && iter.hasNext()) {
							Booking b = iter.next();

							if (b.getId() == bookingId) {
								localBooking = b;
							}
						}
					}
				}

				if (localBooking == null) {
					// On second thought.... we have never see this booking (no active, no historic)

					// Fetch from the server
					Debug.w("Received state update for a non local historic booking");

					try {
						localBooking = client.getBookingDetails(getCurrentUser(), null, bookingId, srv, !esActiva);
					} catch (Exception e) {
						Debug.e(
								"Received state update for a non local hist booking, but cannot download de server booking",
								e);
					}
				} else {
					try {
						localBooking = client.getBookingDetails(getCurrentUser(), localBooking, bookingId, srv,
								!esActiva);
					} catch (Exception e) {
						Debug.e("Received state update for local booking, but cannot refresh it from the server", e);
					}
				}

				// A booking that could not be found locally or downloaded leaves nothing to
				// insert, and the method returns null.
				if (localBooking != null) {
					_insertUpdateHistoricBooking(localBooking);
				}

				processedBooking = localBooking;
			}
		} else {
			// Will not "touch" it, maybe the last booking inactive!!!
			Debug.i("ControllerService._ext_processGCMBookingStateUpdate: Booking not found");
		}

		return processedBooking;
	}

	/**
	 * Like the state update above, but the booking is always treated as active. It is refreshed or
	 * downloaded into the active list and returned, or null when nothing could be obtained.
	 */
	public Booking _ext_processGCMBookingTaxiTrackingOnline(ControllerService service, long bookingId) {
		// Search in local bookings
		Booking localBooking = null;

		if (activeBookings != null) {
			synchronized (activeBookingsLock) {
				Iterator<Booking> iter = activeBookings.iterator();

				while (localBooking == null && iter.hasNext()) {
					Booking b = iter.next();

					if (b.getId() == bookingId) {
						localBooking = b;
					}
				}
			}
		} else {
			activeBookings = new ArrayList<Booking>(0);
		}

		// We try to sync with the server
		if (localBooking == null) {
			Debug.w("Received track avail for a non local booking");

			// Fetch from the server
			try {
				localBooking = client.getBookingDetails(getCurrentUser(), null, bookingId, service, false);

				if (localBooking != null) {
					// Insert it in the active bookings list
					insertActiveBooking(localBooking);
				}
			} catch (Exception e) {
				Debug.e("Received track avail for a non local booking, but cannot download de server booking", e);
			}
		} else {
			// Refresh local booking from server and update active bookings list
			try {
				localBooking = client.getBookingDetails(getCurrentUser(), localBooking, bookingId, service, false);
			} catch (Exception e) {
				Debug.e("Received track avail for local booking, but cannot refresh it from the server", e);
			}

		}

		if (localBooking != null) {
			// Ok, actualizamos el estatus de la reserva local

			// Save the updated bookings
			synchronized (activeBookingsLock) {
				try {
					persistenceManager.saveActiveBookings(activeBookings);
				} catch (Exception e) {
					Debug.e("Error saving updated booking", e);
				}
			}
		} else {
			// Will not "touch" it, maybe the last booking inactive!!!
			Debug.i("ControllerService._ext_processGCMBookingTaxiTrackingOnline: Booking not found or tracking not available");
		}

		return localBooking;
	}

	/**
	 * Starts a fresh booking that keeps the previous payment profile and travel program ids.
	 * Example: profile 12 with program 4 carries over unchanged, while program 0 makes the default
	 * payment method apply again. createNewBooking has already stored the new booking, and this
	 * assignment stores the same object.
	 */
	public void resetCurrentBooking() {
		if (this.currentBooking != null) {
			// Guarda los datos de la prevBooking necesarios para repetir con la nueva => PP, TPId
			long ppId = this.currentBooking.getPaymentProfileId();
			long tpId = this.currentBooking.getTravelProgramId();

			this.currentBooking = createNewBooking(ppId, tpId);
		} else {
			this.currentBooking = null;
		}

	}

}
