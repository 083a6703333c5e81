/*
 * Runs the map screen where a user sets up a car transfer booking: the map centre picks the pickup
 * or destination, and the screen also sets the pickup time and payment profile and then submits a
 * pre-booking. Camera moves create new BookingAddress objects and pass them to a background
 * resolver thread through the one-slot addressToProcess array; _onResolvedAddress applies results
 * on the UI thread. currentAddressIsPickup decides which booking address the map centre edits, and
 * _switchAddress swaps it. Sync and pre-booking results arrive as callbacks that post UI work
 * through runOnUIThread. onMapReady must run before the resolver thread exists, and close stops it
 * and destroys the MapView.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.PreBookingProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.SyncBookingsProcessCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.BookingValidation;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBookingPaymentMethodUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfilesScene;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.ui.util.SceneAnimationUtils;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.TimeUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One instance serves as the map's location source, camera listener, click and focus handler, and
 * callback for pre-booking, booking sync, payment profile and address selection, so every one of
 * those paths reads and writes the same fields below.
 */
public class StdHomeScene2 extends AbstractBookingMapScene implements LocationSource, GoogleMap.OnCameraChangeListener, View.OnClickListener,
		View.OnFocusChangeListener, PreBookingProcessCallback, StdPaymentProfilesScene.OnPaymentProfileSelectionListener, OnMapReadyCallback, AddressSelectionListener, IBookingPaymentMethodUpdateListenerScene, IBookingUpdateListenerScene, SyncBookingsProcessCallback, ILocationScene {

	/**
	 * Set by close; read by resumeScene and by onSyncBookingsOK, which posts its UI work to the UI
	 * thread and so may be called from another thread. Once true, resumeScene navigates back
	 * instead of reviving the map.
	 */
	volatile boolean closed = false;
	/**
	 * The open pickup-time dialog, or null; the dialog's OK and ASAP buttons dismiss it and clear
	 * this field in onClick.
	 */
	private AlertDialog dialogWhen;
	/**
	 * Time last reported by the picker, or null if the user has not moved it since the dialog
	 * opened; 0 stands for "as soon as possible".
	 */
	private Long selectedTS;

	
	private MapView mapView;
	/**
	 * False until the first _moveCamera, which always jumps without animation at the default zoom
	 * whatever flags it was given.
	 */
	private boolean cameraInitialized;
	
	
	private View panelMarkerInfo;
	/**
	 * Listener handed over by the map through activate and cleared by deactivate; locationChanged
	 * forwards each fix to it so the map can draw the user's position.
	 */
	private OnLocationChangedListener locationChangedListener;
	/**
	 * Once true, location fixes no longer move the camera; onMapReady sets it when the booking
	 * already has a pickup.
	 */
	private boolean userEnteredLocation;
	/**
	 * One-slot mailbox shared with the resolver thread and also used as its monitor; a newer
	 * camera position overwrites a pending older one, so only the latest address waits to be
	 * resolved.
	 */
	private final BookingAddress[] addressToProcess = new BookingAddress[1];
	
	private Thread addressResolverThread;
	private GoogleMap map;

	/**
	 * True while the map centre edits the pickup, false while it edits the destination.
	 */
	private boolean currentAddressIsPickup;
	private ProgressDialog progressDialog;
	/**
	 * Blocks a second submission while one is in flight; change it only through
	 * setProcessingPrebooking so the Next button's enabled state stays in step.
	 */
	private boolean processingPrebooking = false;
	private AddressResolverTask addressResolverTask;

	
	private ViewGroup panelOptions;

	
	private Booking booking;
	private TextView txtPaymenMethodName;
	private TextView txtPaymenMethodSubtitle;
	private ImageView imgPaymenMethodIcon;
	private Button btnPreBooking;
	
	private TextView txtMarkerTitle;
	private TextView txtMarkerSubtitle;
	private ImageButton btnMyLocation;
	private ImageView imgWhen;
	private ImageView imgMapMarker;
	private TextView etPickup;
	private TextView etDest;
	private ViewGroup panelDest;
	/**
	 * Address under the map centre for the field being edited. Camera moves replace it with a new
	 * object rather than changing it in place, which lets _onResolvedAddress drop results for an
	 * address that is no longer current.
	 */
	private BookingAddress currentAddress;
	private TextView txtMenuIconBadge;

	
	// Methods.
	
	public StdHomeScene2(final TakseeUIController tuiController) {
		super(tuiController, R.layout.scn_std_home2, 0, -1, 0, false);
		
		// Reuses the controller's booking in progress or starts one; if both give null, the rest
		// of the constructor is skipped and no view is bound.
		this.booking = tuiController.getCurrentBooking();
		if (this.booking == null) {
			this.booking = tuiController.startNewBooking();
		}
		if (this.booking != null) {

			// Google Maps.

			this.mapView = (MapView) findViewById(R.id.bookingmap2_map);
			// A MapView needs its host's lifecycle calls forwarded; here it gets onCreate with no
			// saved state and is resumed at once, and pauseScene, resumeScene, onLowMemory and
			// close forward the rest.
			this.mapView.onCreate(null);
			this.mapView.onResume();

			try {
				// Initialize the map as soon as we can, instead of waiting for the UI to load
				MapsInitializer.initialize(getContext());
			} catch (Exception e) {
				Debug.e("Error initializing map 1", e);
			}

			findViewById(R.id.bookingmap2_btn_menu).setOnClickListener(this);

			this.btnMyLocation = (ImageButton) findViewById(R.id.bookingmap2_btn_mylocation);
			this.btnMyLocation.setOnClickListener(this);
			this.btnMyLocation.setImageDrawable(SceneUtils.tintDrawableWithPrimaryColor(getContext(), R.drawable.ic_map_mylocation));
			// With location permission already granted the my-location button starts hidden;
			// onCameraChange shows it once the camera is zoomed in and away from the user's last
			// fix.
			if (this.tuiController.hasLocationPermission()) {
				this.btnMyLocation.setVisibility(View.INVISIBLE);
			}


			ImageButton imgbtHelp = (ImageButton) findViewById(R.id.bookingmap2_btn_help);
			// The help button appears only when the customization enables it; a custom icon id of
			// 0 means none, so the tinted default icon is used.
			if (tuiController.getUICustomization().isEnableHelpOnMapScene()) {
				imgbtHelp.setOnClickListener(this);
				int customHelpIconResId = tuiController.getUICustomization().getCustomHelpIconResId();
				if (customHelpIconResId != 0) {
					imgbtHelp.setImageResource(customHelpIconResId);
				} else {
					imgbtHelp.setImageDrawable(SceneUtils.tintDrawableWithPrimaryColor(getContext(), R.drawable.ic_map_help));
				}
			} else {
				imgbtHelp.setVisibility(View.GONE);
			}
			
			findViewById(R.id.bookingmap2_panel_pickup).setOnClickListener(this);
			findViewById(R.id.bookingmap2_img_pickup_icon).setOnClickListener(this);
			findViewById(R.id.bookingmap2_img_dest_icon).setOnClickListener(this);
			
			this.panelDest = (ViewGroup) findViewById(R.id.bookingmap2_panel_dest);
			this.panelDest.setOnClickListener(this);
			
			this.panelOptions = (ViewGroup) findViewById(R.id.bookingmap2_panel_options);
			
			this.imgWhen = (ImageView) findViewById(R.id.bookingmap2_btn_when);
			this.imgWhen.setOnClickListener(this);
			
			this.btnPreBooking = (Button) findViewById(R.id.bookingmap2_btn_next);
			this.btnPreBooking.setOnClickListener(this);

			this.txtMarkerTitle = (TextView) findViewById(R.id.bookingmap2_txt_markerinfo_title);
			this.txtMarkerSubtitle = (TextView) findViewById(R.id.bookingmap2_txt_markerinfo_subtitle);
			this.panelMarkerInfo = findViewById(R.id.bookingmap2_panel_markerinfo);
			this.panelMarkerInfo.setOnClickListener(this);

			// Must come after the marker views and btnPreBooking are bound, because _updateWhen
			// writes the time into txtMarkerTitle and then relabels the Next button.
			_setBookingTime(booking.getPickupTS());
			_updateWhen();
			

			this.txtPaymenMethodName = (TextView) findViewById(R.id.bookingmap2_txt_pm_name);
			this.txtPaymenMethodName.setOnClickListener(this);
			this.txtPaymenMethodSubtitle = (TextView) findViewById(R.id.bookingmap2_txt_pm_subtitle);
			this.txtPaymenMethodSubtitle.setOnClickListener(this);
			this.imgPaymenMethodIcon = (ImageView) findViewById(R.id.bookingmap2_img_pm_icon);
			this.imgPaymenMethodIcon.setOnClickListener(this);
			findViewById(R.id.bookingmap2_pnl_pm).setOnClickListener(this);
			// Runs with checkDebt false, so opening the screen neither triggers a payment-debt
			// check nor clears the default travel program flag.
			_updatePP(booking.getPaymentProfileId(), false);

			this.etPickup = (TextView) findViewById(R.id.bookingmap2_et_pickup);
			this.etPickup.setOnFocusChangeListener(this);
			
			// Si ya tenemos una dirección de recogida introducida...
			if (booking.getPickup() != null && booking.getPickup().hasCoords() && ValidationUtils.isNoEmpty(booking.getPickup().getDesc())) {
				this.currentAddress = booking.getPickup();
				this.etPickup.setText(booking.getPickup().getDesc());
				if (!tuiController.askForDestination(booking)) {
					this.panelOptions.setVisibility(View.VISIBLE);
					this.btnPreBooking.setVisibility(View.VISIBLE);
				}
			}

			this.etDest = (TextView) findViewById(R.id.bookingmap2_et_dest);
			this.etDest.setOnFocusChangeListener(this);
			
			// Si ya tenemos un destino introducido...
			if (booking.getDestination() != null && booking.getDestination().hasCoords() && ValidationUtils.isNoEmpty(booking.getDestination().getDesc())) {
				this.panelDest.setVisibility(View.VISIBLE);
				this.etDest.setVisibility(View.VISIBLE);
				this.etDest.setText(booking.getDestination().getDesc());
			}
			// When a destination is asked for, the destination panel, options and Next button are
			// visible from the start whether or not a pickup exists.
			if (tuiController.askForDestination(booking)) {
				this.panelDest.setVisibility(View.VISIBLE);
				this.panelOptions.setVisibility(View.VISIBLE);
				this.btnPreBooking.setVisibility(View.VISIBLE);
			}

			this.imgMapMarker = (ImageView) findViewById(R.id.bookingmap2_img_mapMarker);
	        
			// onMapReady is called later and asynchronously; map setup, the resolver thread and
			// location tracking all wait for it.
			this.mapView.getMapAsync(this);
			
			this.txtMenuIconBadge = (TextView) findViewById(R.id.bookingmap2_txt_btnmenubadge);
			_updateActiveBookingsCount(tuiController.getCountActiveBookings());
			
			// Bookings are synced once; onSyncBookingsOK marks them synchronized, and this scene
			// never sets that flag on error, so a later construction tries again. This scene is
			// the callback.
			if (!tuiController.areBookingsSynchronized()) {
				// Synch active bookings in background.
				final StdHomeScene2 callback = this;
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						tuiController.getAppController().getTransferBookingManager().processSyncActiveBookings(callback, getContext(), true);
					}
				});
			}
			
		}
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// A null map disables address entry and submission and reports the error after layout; an
		// exception from map initialization takes the same error path. Either way ok is false, so
		// the resolver thread never starts.
		this.map = map;
		boolean ok = true;

		// Check if we were successful in obtaining the map.
		if (this.map == null) {
			etPickup.setEnabled(false);
			etDest.setEnabled(false);
			btnPreBooking.setEnabled(false);
			_processMapErrorOnSceneLoadCompleted();
			ok = false;
		} else {
			try {
				// Initialize the maps; exceptions are handled below.
				MapsInitializer.initialize(getContext());
				this.map.setOnCameraChangeListener(this);
			} catch (Exception e) {
				Debug.e("GooglePlayServicesNotAvailable", e);
				ok = false;
				_processMapErrorOnSceneLoadCompleted();
			}
		}

		if (ok) {
        	
			if (this.tuiController.hasLocationPermission()) {
				// The blue location dot needs location permission; onRequestPermissionsResult
				// turns it on later if permission is granted after this point.
				this.map.setMyLocationEnabled(true);
			}
			// Making this scene the location source means the map gets fixes only through
			// locationChanged, fed by the controller's tracking.
			this.map.setLocationSource(this);

			// The built-in my-location button is off because btnMyLocation replaces it; rotation
			// and tilt are off so the camera keeps the zero bearing and tilt that _moveCamera
			// sets.
			final UiSettings uiSettings = this.map.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setCompassEnabled(false);
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);

			final Location loc = this.tuiController.getLastLocation();

			// A pickup already in the booking counts as the user's choice, so location fixes will
			// not pull the camera away from it.
			if (this.booking.getPickup() != null) {
				this.userEnteredLocation = true;
			}

			// Mostramos la localización actual (si está disponible) una vez se cargue el layout
			final ViewGroup root = (ViewGroup) findViewById(R.id.bookingmap2_root);
			final ViewTreeObserver vto = root.getViewTreeObserver();
			// The first camera move waits until the layout is done so the map has a size; the
			// listener removes itself so it runs once, and a failure to remove it is ignored.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					try {
						vto.removeGlobalOnLayoutListener(this);
					} catch (Exception e1) {
					}

					if (loc != null) {
						StdHomeScene2.this.locationChanged(loc);
					}
					StdHomeScene2.this._checkLocationProviderStatus();
				}
			});

			// Editing always starts on the pickup; _switchAddress below may move to the
			// destination.
			this.currentAddressIsPickup = true;
			_updateWhen();

			// The resolver thread exists only from here on; it reads addressToProcess, and
			// _stopAddressResolver ends it when the scene closes.
			this.addressResolverTask = new AddressResolverTask(this.addressToProcess);
			this.addressResolverThread = new Thread(this.addressResolverTask, "Address resolver");
			this.addressResolverThread.start();

			

			// Si por algun motivo ya tenemos una dirección...
			if (booking.getPickup() != null && !booking.getPickup().isUnsolvedCurrentUserLocation()) {
				_setAddressFromSearchResult(booking.getPickup().getDesc(), booking.getPickup().getLatitude(), booking.getPickup().getLongitude(), true, booking.getPickup().getIdPoi());
			}


			// The controller remembers whether the destination was being edited, so the scene
			// returns to that field without opening the address selector again.
			if (this.tuiController.askForDestination(booking) && tuiController.isAddressToEditIsDestination()) {
				_switchAddress(false, false);
			}

			// Starts location tracking; the string resource is the reason shown if permission must
			// be requested.
			this.tuiController.requestUILocationTracking(R.string.permissionRequests_location_newbooking);

		}
	}
	
	@Override
	protected void _checkLocationProviderStatus() {
		// Alerts only while the provider is off and the controller still allows the alert. Cancel
		// clears that permission so the alert does not come back; Settings opens system location
		// settings and finishes the app.
		if (!this.tuiController.isLocationProviderEnabled() && this.tuiController.isAlertAboutDisabledLocationProvider()) {
			android.app.AlertDialog.Builder alertBuilder = DialogUtils.getAlertBuilder(tuiController.getActivity());
			alertBuilder.setTitle(R.string.bookingmap_locationProviderDisabled_title);
			alertBuilder.setMessage(R.string.bookingmap_locationProviderDisabled_msg);
			alertBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					tuiController.setAlertAboutDisabledLocationProvider(false);
				}
			});
			alertBuilder.setPositiveButton(R.string.bookingmap_locationProviderDisabled_settings, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					tuiController.openSystemLocationSettings();
					tuiController._finishApp();
				}
			});
			alertBuilder.show();
		}
	}
	
	private void _processMapErrorOnSceneLoadCompleted() {
		final ViewGroup root = (ViewGroup) findViewById(R.id.bookingmap2_root);
		// Deferred to the next layout pass so the toast or dialog appears once the scene is on
		// screen; the listener removes itself so it fires once.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				try {
					// Throws when Play Services are unavailable, which shows the services' own
					// error dialog for that code; if it returns, only the generic no-map toast is
					// shown.
					tuiController.areGooglePlayServicesAvailable();
					tuiController.showToast(R.string.bookingmap_errorNoMap, true, TakseeUIController.MSGTYPE_ERROR);
				} catch (GooglePlayServicesNotAvailableException e) {
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(e.errorCode, tuiController.getActivity(), 3);
					dialog.show();
				}
			}
		});
	}
	
	@Override
	public void close() {

		// Mark as closed.
		this.closed = true;
		
		// Stop address resolver.
		_stopAddressResolver();
		
		// Stop location tracking.
		this.tuiController.stopUILocationTracking();
		
		// Deactivate map.
		if (this.map != null) {
			this.map.setLocationSource(null);
			this.map.setMyLocationEnabled(false);
			this.map = null;
		}
		
		// Dispose by hand the view with the map.
		if (this.mapView != null) {
			final ViewGroup root = (ViewGroup) findViewById(R.id.bookingmap2_root);
			// The view is removed from the layout before onDestroy, and the field is nulled so
			// pauseScene, resumeScene and onLowMemory skip it from now on.
			root.removeView(this.mapView);
			this.mapView.onLowMemory();
			this.mapView.onDestroy();
			this.mapView = null;
		}
		
		// Memory cleanup.
		System.gc();
	}

	@Override
	public void pauseScene() {
		super.pauseScene();
		// Tracking stops while the scene is paused; resumeScene starts it again.
		this.tuiController.stopUILocationTracking();
		if (this.mapView != null) {
			this.mapView.onPause();
		}
	}
	
	@Override
	public void resumeScene() {
		// A closed scene leaves at once. Otherwise the booking is restored into the manager (or
		// started again if missing), the badge is refreshed, tracking restarts and the map
		// resumes; with a null mapView nothing else happens.
		if (this.closed) {
			this.tuiController.backToPrevState();
		}
		else if (this.mapView != null) {

			if (this.booking == null) {
				this.booking = tuiController.startNewBooking();
			} else {
				tuiController.getAppController().getTransferBookingManager()._restoreCurrentBooking(this.booking);
			}

			onBookingUpdated(this.booking, null, false);

			// Start location tracking again for this map scene.
			this.tuiController._requestUILocationTracking();

			this.mapView.onResume();
		}
	}

	@Override
	public void onLowMemory() {
		if (this.mapView != null) {
			this.mapView.onLowMemory();
		}
	}
	
	// LocationSource.
	
	@Override
	public synchronized void locationChanged(final Location loc) {
		if (loc != null) {
			if (this.locationChangedListener != null) {
				this.locationChangedListener.onLocationChanged(loc);
			}
			if (!this.userEnteredLocation) {
				_moveCamera(loc.getLatitude(), loc.getLongitude(), true, true);
			}
		}
	}
	
	/**
	 * Does nothing before the map is ready or after close. After the first call, resetZoom sets
	 * zoom 16.8 with zero tilt and bearing, while without it only the centre moves at the current
	 * zoom. For example, _setAddressFromSearchResult passes true and false, giving an immediate
	 * jump at zoom 16.8.
	 */
	private void _moveCamera(final double latitude, final double longitude, final boolean resetZoom, final boolean animate) {
		if (this.map != null) {
			final LatLng coords = new LatLng(latitude, longitude);

			if (this.cameraInitialized) {
				CameraUpdate camUpdate;
				if (resetZoom) {
					CameraPosition curPos = new CameraPosition(coords, 16.8F, 0F, 0F);
					camUpdate = CameraUpdateFactory.newCameraPosition(curPos);
				} else {
					camUpdate = CameraUpdateFactory.newLatLng(coords);
				}
				if (animate) {
					this.map.animateCamera(camUpdate);
				} else {
					this.map.moveCamera(camUpdate);
				}
			} else {
				this.cameraInitialized = true;
				CameraPosition curPos = new CameraPosition(coords, 16.8F, 0F, 0F);
				CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(curPos);
				this.map.moveCamera(camUpdate);
			}
		}
	}
	
	private void _stopAddressResolver() {
		// Runs only if onMapReady created the resolver. The stop flag is set before the interrupt
		// so a thread woken from waiting on the slot can see it and exit; errors from interrupt
		// are ignored.
		if (this.addressResolverTask != null) {
			this.addressResolverTask.stop();
			try {
				this.addressResolverThread.interrupt();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public synchronized void activate(final OnLocationChangedListener listener) {
		// Called by the map once this scene is set as its location source.
		this.locationChangedListener = listener;
	}

	@Override
	public synchronized void deactivate() {
		this.locationChangedListener = null;
	}

	// OnCameraChangeListener.
	

	@Override
	public void onCameraChange(final CameraPosition newCamPos) {

		// Button visibility goes first: zoom 13 or lower hides it, a camera within 0.002 of the
		// last fix hides it, and otherwise it shows only with location permission. If none of
		// these match, the visibility is left as it was.
		if (newCamPos == null) return;

		// Mostrar/ocultar el botón de reseteo.
		final Location loc = this.tuiController.getLastLocation();
		if (newCamPos.zoom <= 13.0F) {
			this.btnMyLocation.setVisibility(View.INVISIBLE);
		} else if (loc != null && !_cameraIsFarEnoughtFromCurrentAddress(newCamPos, loc.getLatitude(), loc.getLongitude(), 0.002)) {
			this.btnMyLocation.setVisibility(View.INVISIBLE);
		} else if (this.tuiController.hasLocationPermission()) {
			this.btnMyLocation.setVisibility(View.VISIBLE);
		}

		// Resolver la dirección correspondiente a cada cambio on Pickup/Dest.
		
		if (newCamPos.zoom > 13.0F) {
			// With a known location and no pickup yet, the camera target gets the "my location"
			// label, is marked unresolved, and is applied directly without geocoding.
			if (loc != null && this.currentAddress == null && this.currentAddressIsPickup) {
                this.currentAddress = new BookingAddress(getString(R.string.addressselection_header_mylocation), newCamPos.target.latitude, newCamPos.target.longitude);
                this.currentAddress.setUnsolvedCurrentUserLocation(true);
                // Si tiene el foco la dirección de pickup, dejamos de resolver la dirección.
			    _onResolvedAddress(this.currentAddress);
            } else if (loc != null && this.currentAddressIsPickup && this.currentAddress.isUnsolvedCurrentUserLocation() && !_cameraIsFarEnoughtFromCurrentAddress(newCamPos, loc.getLatitude(), loc.getLongitude(), 0.0003)) {
				this.currentAddress = new BookingAddress(getString(R.string.addressselection_header_mylocation), newCamPos.target.latitude, newCamPos.target.longitude);
                this.currentAddress.setUnsolvedCurrentUserLocation(true);
                // Si tiene el foco la dirección de pickup, dejamos de resolver la dirección.
			    _onResolvedAddress(this.currentAddress);
			} else if (this.currentAddress == null || (!this.currentAddress.isResolving() && ValidationUtils.isEmpty(this.currentAddress.getDesc())) || _cameraIsFarEnoughtFromCurrentAddress(newCamPos, this.currentAddress)) {
				this.currentAddress = new BookingAddress(null, newCamPos.target.latitude, newCamPos.target.longitude);
				
				// Mark that the address needs to be resolved.
				this.currentAddress.setResolving(true);
				
				// Notify the background address resolver process.
				synchronized (this.addressToProcess) {
					if (this.currentAddress.isResolving()) {
						// The new address overwrites any pending one in the slot, and notifyAll
						// wakes the resolver waiting on the array.
						this.addressToProcess[0] = this.currentAddress;
						this.addressToProcess.notifyAll();
					}
				}
			}
		}
	}
	
	@Override
	protected void _onResolvedAddress(final BookingAddress address) {
		// The identity is checked before posting and again on the UI thread, because a camera move
		// may replace currentAddress in between; a null description is not applied.
		if (address == this.currentAddress) {
			this.tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (StdHomeScene2.this.currentAddress != null && StdHomeScene2.this.currentAddress == address && StdHomeScene2.this.currentAddress.getDesc() != null) {
						if (StdHomeScene2.this.currentAddressIsPickup) {
							_updatePickupAddress(StdHomeScene2.this.currentAddress);
						} else {
							_updateDestAddress(StdHomeScene2.this.currentAddress);
						}
					}
				}
			});
		}
		// The resolving flag is cleared even for stale results, so an empty result stops counting
		// as in progress and the next camera move can retry it.
		if (address != null) {
			address.setResolving(false);
		}
	}
	
	private void _updatePickupAddress(BookingAddress address) {
		// Must run on the UI thread; it sets the field text, stores the address as the booking
		// pickup and animates the reveal or change.
		this.etPickup.setText(address.getDesc());
		this.booking.setPickup(address);
		_pickupAddressUpdated();
	}

	private void _updateDestAddress(BookingAddress address) {
		this.etDest.setText(address.getDesc());
		this.booking.setDestination(address);
		_destAddressUpdated();
	}

	protected void _pickupAddressUpdated() {
		// The first pickup reveals the rest of the form. With a destination step, the destination
		// panel animates in first and the options and Next button follow when that animation ends;
		// otherwise they appear together. Once the options are visible, later updates only pulse
		// the pickup field.
		if (this.panelOptions.getVisibility() != View.VISIBLE) {
			if (this.tuiController.askForDestination(this.booking)) {
				this.panelDest.setVisibility(View.VISIBLE);
				SceneAnimationUtils.animateNewViewAvailable(panelDest, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						StdHomeScene2.this.panelOptions.setVisibility(View.VISIBLE);
						SceneAnimationUtils.animateNewViewAvailable(StdHomeScene2.this.panelOptions, null);
						StdHomeScene2.this.btnPreBooking.setVisibility(View.VISIBLE);
						SceneAnimationUtils.animateNewViewAvailable(StdHomeScene2.this.btnPreBooking, null);
					}
				});
			} else {
				this.panelOptions.setVisibility(View.VISIBLE);
				SceneAnimationUtils.animateNewViewAvailable(panelOptions, null);
				this.btnPreBooking.setVisibility(View.VISIBLE);
				SceneAnimationUtils.animateNewViewAvailable(btnPreBooking, null);
			}
		} else {
			SceneAnimationUtils.animateContentUpdated(this.etPickup);
		}
	}

	protected void _destAddressUpdated() {
		SceneAnimationUtils.animateContentUpdated(etDest);
	}

	// Listener methods.
	
	@Override
	public void onClick(View sender) {
		// Dispatches by view id. The four payment views open the profile selector; the clock and
		// marker panel open the time dialog, whose OK and ASAP buttons also come back here because
		// _openBookingTimeSelector registers this scene as their listener.
		int senderId = sender.getId();
		if (senderId == R.id.bookingmap2_btn_next) {
			_processBooking(true);
		} else if (senderId == R.id.bookingmap2_txt_pm_name) {
			_openPaymentProfileSelector();
		} else if (senderId == R.id.bookingmap2_txt_pm_subtitle) {
			_openPaymentProfileSelector();
		} else if (senderId == R.id.bookingmap2_pnl_pm) {
			_openPaymentProfileSelector();
		} else if (senderId == R.id.bookingmap2_img_pm_icon) {
			_openPaymentProfileSelector();
		} else if (senderId == R.id.bookingmap2_btn_when) {
			_openBookingTimeSelector();
		} else if (senderId == R.id.bookingmap2_panel_markerinfo) {
			_openBookingTimeSelector();
		} else if (senderId == R.id.bookingtime_btn_ok) {
			// OK applies a time only if the picker reported a change; otherwise the booking keeps
			// its time.
			if (this.selectedTS != null) {
				_setBookingTime(this.selectedTS);
			}
			if (this.dialogWhen != null) {
				this.dialogWhen.dismiss();
				this.dialogWhen = null;
			}
		} else if (senderId == R.id.bookingtime_btn_asap) {
			_setBookingTime(0);
			if (this.dialogWhen != null) {
				this.dialogWhen.dismiss();
				this.dialogWhen = null;
			}
		} else if (senderId == R.id.bookingmap2_panel_pickup) {
			// A tap on the field already being edited opens the address selector; a tap on the
			// other field switches to it and opens no selector for the pickup.
			if (this.currentAddressIsPickup) {
				// Pickup search gets the destination coordinates as a reference and the payment
				// profile's company id.
				this.tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_pickupHint), this.currentAddress, this, null, false, _getPaymentAccountForAddressSelector(), _getRefDestinationLat(this.booking), _getRefDestinationLon(this.booking));
			} else {
				_switchAddress(true, true);
			}
		} else if (senderId == R.id.bookingmap2_panel_dest) {
			if (!this.currentAddressIsPickup) {
				// Destination search gets the pickup as its reference location and no destination
				// coordinates.
				this.tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_destHint), this.currentAddress, this, _getReferenceLocationForDestSearch(), true, _getPaymentAccountForAddressSelector(), 0, 0);
			} else {
				_switchAddress(false, true);
			}
		} else if (senderId == R.id.bookingmap2_img_pickup_icon) {
			if (this.currentAddressIsPickup) {
				this.tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_pickupHint), this.currentAddress, this, null, false, _getPaymentAccountForAddressSelector(), _getRefDestinationLat(this.booking), _getRefDestinationLon(this.booking));
			} else {
				_switchAddress(true, true);
			}
		} else if (senderId == R.id.bookingmap2_img_dest_icon) {
			if (!this.currentAddressIsPickup) {
				this.tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_destHint), this.currentAddress, this, _getReferenceLocationForDestSearch(), true, _getPaymentAccountForAddressSelector(), 0, 0);
			} else {
				_switchAddress(false, true);
			}
		} else if (senderId == R.id.bookingmap2_btn_menu) {
			this.tuiController.openNavMenu();
		} else if (senderId == R.id.bookingmap2_btn_mylocation) {
			_showCurrentUserLocation();
		} else if (senderId == R.id.bookingmap2_btn_help) {
			this.tuiController.getUICustomization().showCustomHelp(this.tuiController);
		}
	}

	private void _openPaymentProfileSelector() {
		this.tuiController.getNavigationController().gotoStdSelectPaymentProfile(this, this.booking.getPaymentProfileId());
	}

	private long _getPaymentAccountForAddressSelector() {
		// Company id of the booking's payment profile, or 0 when there is no booking, no user or
		// no matching profile.
		if (this.booking != null) {
			User user = this.tuiController.getCurrentUser();
			if (user != null) {
				PaymentProfile pp = user.getPaymentProfile(this.booking.getPaymentProfileId());
				if (pp != null) {
					return pp.getIdCompany();
				}
			}
		}
		return 0;
	}
	
	private void _showCurrentUserLocation() {
		Location location = this.tuiController.getLastLocation();
		// A missing fix or one at exactly (0, 0) is ignored. userEnteredLocation is left
		// unchanged, so this recentres the camera but does not make it follow later fixes.
		if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
			_moveCamera(location.getLatitude(), location.getLongitude(), true, true);
		}
	}

	private void _processBooking(final boolean checkDuplicates) {
		
		// If the current user must exec custom authentication steps...
		String webAuthURL = _getWebAuthURL(this.booking);
		if (webAuthURL != null) {
			this.tuiController.getNavigationController().gotoWebAuthentication(webAuthURL, null, null, false);
		} else if (!this.processingPrebooking) {

			// Mark we're processing a prebooking request.
			setProcessingPrebooking(true);
	
			// A destination is dropped when the flow does not ask for one, so a leftover address
			// is not sent.
			if (!this.tuiController.askForDestination(booking)) {
				booking.setDestination(null);
			}
			if (!this.tuiController.isUserLoggedIn()) {
				setProcessingPrebooking(false);

				android.app.AlertDialog.Builder alertBuilder = DialogUtils.getAlertBuilder(this.tuiController.getActivity());
				alertBuilder.setTitle(R.string.bookingmap_error_noUser_title);
				alertBuilder.setMessage(getString(R.string.bookingmap_error_noUser_msg));
				alertBuilder.setIcon(R.drawable.ic_dialog_warn);
				alertBuilder.setPositiveButton(R.string.bookingmap_error_noUser_loginAction, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tuiController.getNavigationController().goToLogin(null, false);
					}
				});
				alertBuilder.setNegativeButton(R.string.bookingmap_error_noUser_signupAction, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tuiController.getNavigationController().goToSignUpStart(null);
					}
				});
				alertBuilder.show();
	
			} else if (!this.tuiController.getCurrentUser().isValidated()) {
				setProcessingPrebooking(false);
				this.tuiController.showAlert(R.string.bookingmap_error_userNotValidated_title, getString(R.string.bookingmap_error_userNotValidated_msg), TakseeUIController.MSGTYPE_WARNING, new Runnable() {
					@Override
					public void run() {
						tuiController.getNavigationController().goToSignUpConfirmationCodeStep();
					}
				});
			} else {
				// A profile-incomplete error gets its own dialog tied to the payment profile; any
				// other validation error is shown as a toast.
				BookingValidation bv = validateBooking(this.booking, true);
				String error = bv.getError();
				if (error != null) {
					setProcessingPrebooking(false);
					if (bv.isProfileIncompleteError()) {
						BookingStateHelper.showProfileIncompleteBookingError(this.tuiController, bv.getError(), this.booking.getPaymentProfileId());
					} else {
						this.tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
					}
				} else {
					// The progress dialog is shown before the background work starts and is
					// dismissed by whichever pre-booking callback comes back; checkDuplicates is
					// false only on the resubmit from the duplicate dialog.
					this.progressDialog = new ProgressDialog(getContext());
					this.progressDialog.setMessage(getString(R.string.common_sendingRequest));
					this.progressDialog.show();
					
					final PreBookingProcessCallback callback = this;
					AsyncUtils.execute(new Runnable() {
						@Override
						public void run() {
							tuiController.getAppController().getTransferBookingManager().processPreBooking(callback, getContext(), checkDuplicates);
						}
					});
				}
			}

		}
	}
	
	// OnFocusChangeListener.

	@Override
	public void onFocusChange(View sender, boolean hasFocus) {
		// Only gaining focus counts; losing it changes nothing.
		if (hasFocus) {
			int senderId = sender.getId();
			if (senderId == R.id.bookingmap2_et_pickup) {
				_switchAddress(true, true);
			} else if (senderId == R.id.bookingmap2_et_dest) {
				_switchAddress(false, true);
			}
		}
	}

	private void _switchAddress(boolean pickup, boolean launchAddressSelector) {
		// Does nothing if the requested field is already active, so repeated focus or taps do not
		// swap the addresses again. The choice is saved in the controller so onMapReady can
		// restore it.
		if (this.currentAddressIsPickup != pickup) {
			this.currentAddressIsPickup = pickup;

			// We're gonna change the pickup or destination searchbox.
			tuiController.setAddressToEditIsDestination(!this.currentAddressIsPickup);

			// Switching to pickup saves the address under the map centre as the destination before
			// currentAddress is replaced by the booking's pickup; doing it the other way round
			// would lose that address.
			if (pickup) {
				imgMapMarker.setImageResource(R.drawable.ic_location_pickup2);
				this.booking.setDestination(this.currentAddress);
				_destAddressUpdated();
				this.currentAddress = this.booking.getPickup();
				
			} else {
				imgMapMarker.setImageResource(R.drawable.ic_location_dest2);
				
				// Keep the current address as the booking pickup.
				this.booking.setPickup(this.currentAddress);
				_pickupAddressUpdated();

				// If the pickup is the unresolved user location, resolve its address in background.
				if (this.currentAddress != null && this.currentAddress.isUnsolvedCurrentUserLocation()) {
					final double lat = currentAddress.getLatitude();
					final double lon = currentAddress.getLongitude();
					AsyncUtils.execute(new Runnable() {
						@Override
						public void run() {
							final String result = tuiController.getAppController().getGeoCoderManager().geoCoderInverseLookup(lat, lon);
							tuiController.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									BookingAddress address = new BookingAddress(result, lat, lon);
									_updatePickupAddress(address);
								}
							});
						}
					});
				}
				
				// Retrieve the booking destination if it exists already.
				this.currentAddress = this.booking.getDestination();
				// With no destination yet and launchAddressSelector true, the selector opens at
				// once with the pickup as its reference; onMapReady passes false, so a restore
				// never opens it.
				if (this.currentAddress == null && launchAddressSelector) {
					// There is no destination. Select it now.
					this.tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_destHint), null, this, _getReferenceLocationForDestSearch(), true, _getPaymentAccountForAddressSelector(), 0, 0);
				}
			}

			// The camera moves to the newly active address; if there is none it stays put, and the
			// next camera change above zoom 13 creates one.
			if (this.currentAddress != null) {			
				_moveCamera(currentAddress.getLatitude(), currentAddress.getLongitude(), true, true);
			}
			
			SceneAnimationUtils.animateFadeOutFadeIn(this.imgMapMarker);

			_updateWhen();

		}
	}
	
	private Location _getReferenceLocationForDestSearch() {
		if (this.booking != null) {
			BookingAddress address = this.booking.getPickup();
			if (address != null && address.hasCoords()) {
				// Wraps the pickup coordinates in a Location under the provider name "gps"; with
				// no pickup coordinates the search gets null.
				Location location = new Location("gps");
				location.setLatitude(address.getLatitude());
				location.setLongitude(address.getLongitude());
				return location;
			}
		}
		return null;
	}
	
	@Override
	public void onPaymentProfileSelected(long paymentProfileId) {
		_updatePP(paymentProfileId, true);
	}
	
	private void _openBookingTimeSelector() {
		// Cleared so that pressing OK without touching the picker keeps the current time.
		this.selectedTS = null;
		this.tuiController.trackUsageScene("a-PickupTimeSelection");
		View layoutView = this.uiController.inflateView(R.layout.dlg_bookingtime2);
		layoutView.findViewById(R.id.bookingtime_btn_ok).setOnClickListener(this);
		// ASAP is offered only when a scheduled time is already set; otherwise the button is
		// hidden.
		if (this.booking.getPickupTS() > 0) {
			layoutView.findViewById(R.id.bookingtime_btn_asap).setOnClickListener(this);
		} else {
			layoutView.findViewById(R.id.bookingtime_btn_asap).setVisibility(View.GONE);
		}
		SingleDateAndTimePicker datetimePicker = (SingleDateAndTimePicker) layoutView.findViewById(R.id.bookingtime_picker_datetime);

		Date minDate = TimeUtils.getRoundedFutureTime(15, 5);
		Calendar minCal = GregorianCalendar.getInstance();
		// The upper bound is 60 days from now. The same calendar is shifted back and then set to
		// the booking's time, or to the earliest allowed time for an ASAP booking, to choose the
		// first shown value.
		minCal.add(Calendar.DATE, 60);
		Date maxDate = minCal.getTime();
		minCal.add(Calendar.DATE, -60);
		long ts = this.booking.getPickupTS();
		if (ts > 0) {
			minCal.setTimeInMillis(ts);
		} else {
			minCal.setTime(minDate);
		}
		datetimePicker.setCurved(false);
		datetimePicker.setCyclic(true);
		datetimePicker.setMustBeOnFuture(true);
		datetimePicker.setVisibleItemCount(3);
		datetimePicker.setStepSizeMinutes(5);
		datetimePicker.setIsAmPm(false);
		datetimePicker.setMaxDate(maxDate);
		datetimePicker.selectDate(minCal);
		datetimePicker.setMinDate(minDate);
		datetimePicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final String displayed, final Date date) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(date);
				long time = cal.getTimeInMillis();
				long curTime = System.currentTimeMillis();
				// A pick in the past or within 60000 ms (one minute) of now counts as ASAP. For
				// example, at 10:00:00 a pick of 10:00:30 differs by 30000 ms and becomes 0.
				if (time < curTime || Math.abs(time - curTime) < 60000) {
					time = 0;
				}
				StdHomeScene2.this.selectedTS = time;
            }
        });
		
		AlertDialog.Builder dialogBuilder = DialogUtils.getCompatAlertBuilder(this.tuiController.getActivity());
		dialogBuilder.setTitle(R.string.bookingtime_title);
		dialogBuilder.setView(layoutView);
		dialogBuilder.setCancelable(true);
		this.dialogWhen = dialogBuilder.create();
		this.dialogWhen.show();
	}
	
	private void _updatePP(long newPP, boolean checkDebt) {
		User user = this.tuiController.getCurrentUser();
		// Whether the profile changed is worked out before the booking is overwritten below.
		boolean changedPP = newPP != this.booking.getPaymentProfileId(); 
		// A profile is looked up only with a user and a positive id; otherwise pp is null and the
		// screen shows the "add a payment method" text and the warning icon.
		PaymentProfile pp = user == null || newPP <= 0 ? null : user.getPaymentProfile(newPP);
		TravelProgram travelProgram = pp == null ? null : pp.findFirstTransferTravelProgram();
		this.booking.setPaymentProfileId(newPP);
		long oldTPId = this.booking.getTravelProgramId();
		// The travel program is the profile's first transfer program, or 0 when there is none; the
		// business flag follows the profile.
		this.booking.setTravelProgramId(travelProgram == null ? 0 : travelProgram.getId());
		this.booking.setBusinessBooking(pp == null ? false : pp.isBusinessProfile());
		// Only on a user selection: a booking on the default program stops being default when the
		// new program is non-zero and differs. For example, old 5 and new 7 clears the flag, but
		// old 5 and new 5 keeps it.
		if (checkDebt && this.booking.isDefaultTravelProgram() && travelProgram != null && travelProgram.getId() > 0 && (travelProgram.getId() != oldTPId)) {
			this.booking.setDefaultTravelProgram(false);
		}
		this.txtPaymenMethodName.setText(pp == null ? getString(R.string.home_mustAddPM) : pp.getName());
		this.txtPaymenMethodSubtitle.setText(pp == null ? getString(R.string.home_noPMsubtitle) : pp.getSubtitle());
		// The subtitle is red when the profile is missing or incomplete.
		this.txtPaymenMethodSubtitle.setTextColor(getContext().getResources().getColor(pp == null || !pp.isComplete() ? R.color.booking_red : R.color.text_normal));
		
		_updateContinueBookingButton();
		
		if (pp == null) {
			this.imgPaymenMethodIcon.setImageResource(R.drawable.ic_dialog_warn);
		} else if (StringUtils.isNoEmpty(pp.getIconURL())) {
			final RemoteFilesCache cache = RemoteFilesCache.getInstance(getContext());
			final String url = pp.getIconURL();
			// The icon is loaded through the remote file cache; when it is ready, the bitmap is
			// read from the cache again on the UI thread, and a null bitmap leaves the icon as it
			// was.
			SceneUtils.setIconFromURL(this.tuiController, cache, this.imgPaymenMethodIcon, url, null, -1, new SceneUtils.OnImageReadyListenter() {
				@Override
				public void onImageReady(boolean imageAvailable, boolean fromCache) {
					if (imageAvailable) {
						StdHomeScene2.this.tuiController.runOnUIThread(new Runnable() {
								@Override
							public void run() {
								Bitmap bitmap = cache.getCachedBitmap(url, StdHomeScene2.this.getContext(), false);
								if (bitmap != null) {
									BitmapDrawable bmpDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
									StdHomeScene2.this.imgPaymenMethodIcon.setImageDrawable(bmpDrawable);
								}
							}
						});
					}
				}
			});
		} else {
			this.imgPaymenMethodIcon.setImageDrawable(null);
		}
		
		// The debt check runs only for a user selection of a different profile. It waits one
		// second on a background thread and then runs on the UI thread; an interruption skips it
		// silently.
		if (pp != null && changedPP && checkDebt) {
			final PaymentProfile auxPP = pp;
			AsyncUtils.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						tuiController.runOnUIThread(new Runnable() {
							
							@Override
							public void run() {
								tuiController.getAppController().getCommonBookingManager().checkForPaymentDebt(auxPP);
							}
						});
					} catch (Exception e) {
						
					}
					
				}
			});
		}
	}
	
	private void _setBookingTime(long newTS) {
		// 0 means "as soon as possible"; the marker text and Next button are refreshed from the
		// new value.
		this.booking.setPickupTS(newTS);
		_updateWhen();
	}
	
	private void _updateWhen() {
		// ASAP shows the ASAP title with an empty subtitle; a scheduled time shows the formatted
		// date and HH:MM. The clock icon is outlined for ASAP and filled otherwise, and both cases
		// relabel the Next button.
		if (this.booking.getPickupTS() == 0) {
			this.txtMarkerTitle.setText(R.string.bookingmap_when_asaptitle);
			this.txtMarkerSubtitle.setText("");
		} else {
			GregorianCalendar gcWhen = new GregorianCalendar();
			gcWhen.setTimeInMillis(this.booking.getPickupTS());
			this.txtMarkerTitle.setText(FormatterUtils.formatPickupDate(getContext(), gcWhen));
			this.txtMarkerSubtitle.setText(FormatterUtils.formatDateTimeHHMM(gcWhen));
		}
		if (this.booking.getPickupTS() == 0) {
			this.imgWhen.setImageResource(R.drawable.ic_clock2);
			_updateContinueBookingButton();
		} else {
			this.imgWhen.setImageResource(R.drawable.ic_clock2_fill);
			_updateContinueBookingButton();
		}
	}

	private void _updateContinueBookingButton() {
		String webAuthURL = _getWebAuthURL(this.booking);
		// A required web authentication step relabels the button to validate the profile;
		// otherwise it reads "next" with the helper's pickup subtitle, and both time branches
		// build the same text.
		if (webAuthURL != null) {
			this.btnPreBooking.setText(R.string.bookingmap_validateUserProfile);
		} else if (this.booking.getPickupTS() == 0 ) {
			String subtitle = BookingStateHelper.getPickpDateSubtitle(this.booking, getContext());
			this.btnPreBooking.setText(FormUtils.buildTitleAndSubtitle(getString(R.string.bookingmap_actionNext), subtitle));
		} else {
			String subtitle = BookingStateHelper.getPickpDateSubtitle(this.booking, getContext());
			this.btnPreBooking.setText(FormUtils.buildTitleAndSubtitle(getString(R.string.bookingmap_actionNext), subtitle));
		}
	}
	
	// SyncBookingsProcessCallback.

	@Override
	public void onSyncBookingsOK() {
		// The flag is set even after close so other scenes skip the sync; the badge refresh and
		// the scene validity check happen only while this scene is open.
		this.tuiController.setBookingsSynchronized(true);
		
		if (!this.closed) {
			onBookingUpdated(null, null, false);
			tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					StdHomeScene2.this.tuiController.checkCurrentSceneValidity();
				}
			});
		}
		
	}

	@Override
	public void onSyncBookingsError(String error) {
	}

	// IBookingPaymentMethodUpdateListenerScene.

	@Override
	public void onBookingPaymentMethodUpdated(final Booking updatedBooking) {
		// Only the booking this scene edits counts; it is refreshed without a debt check.
		if (updatedBooking == this.booking) {
			this.tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					_updatePP(updatedBooking.getPaymentProfileId(), false);
				}
			});
		}
	}
	
	// IBookingUpdateListenerScene.

	@Override
	public void onTaxiTrackingAvailable(Booking booking, String message) {
		// Handled the same way as any booking update, which only refreshes the badge.
		onBookingUpdated(booking, message, false);
	}
	
	@Override
	public void onBookingUpdated(Booking booking, String message, boolean playSound) {
		// The arguments are ignored; only the badge count is recomputed on the UI thread, which is
		// why the sync callback can pass null.
		this.tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_updateActiveBookingsCount(StdHomeScene2.this.tuiController.getCountActiveBookings());
			}
		});
	}

	private void _updateActiveBookingsCount(int count) {
		// Zero or a negative count hides the badge.
		if (count <= 0) {
			this.txtMenuIconBadge.setVisibility(View.INVISIBLE);
		} else {
			this.txtMenuIconBadge.setText(Integer.toString(count));
			this.txtMenuIconBadge.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPreBookingOk() {
		// The progress dialog is dismissed and the screen goes to confirmation;
		// processingPrebooking is left set because the scene is leaving.
		this.tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (StdHomeScene2.this.progressDialog != null) {
					StdHomeScene2.this.progressDialog.dismiss();
					StdHomeScene2.this.progressDialog = null;
				}
				StdHomeScene2.this.tuiController.getNavigationController().goToBookingConfirmation();
			}
		});
	}

	@Override
	public void onPreBookingError(final String error, final boolean userLoginFailed, final boolean userValidationFailed, final boolean needsToRestartBooking) {
		// Login failure wins over validation failure, and both win over the generic booking error
		// dialog. When the booking must restart, the current scene is repainted after the dialog
		// is shown.
		this.tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (StdHomeScene2.this.progressDialog != null) {
					StdHomeScene2.this.progressDialog.dismiss();
					StdHomeScene2.this.progressDialog = null;
				}
				setProcessingPrebooking(false);
				if (userLoginFailed) {
					StdHomeScene2.this.tuiController.showAlert(R.string.bookingmap_error_noUser_title, getString(R.string.bookingmap_error_noUser_msg), TakseeUIController.MSGTYPE_WARNING, new Runnable() {
						@Override
						public void run() {
							StdHomeScene2.this.tuiController.getNavigationController().goToLogin(null, false);
						}
					});
				} else if (userValidationFailed) {
					StdHomeScene2.this.tuiController.showAlert(R.string.bookingmap_error_userNotValidated_title, getString(R.string.bookingmap_error_userNotValidated_msg), TakseeUIController.MSGTYPE_WARNING, new Runnable() {
						@Override
						public void run() {
							StdHomeScene2.this.tuiController.getNavigationController().goToSignUpConfirmationCodeStep();
						}
					});
				} else {
					StdHomeScene2.this.tuiController.getUICustomization().showOnBookingErrorDialog(StdHomeScene2.this.tuiController, error);
					if (needsToRestartBooking) {
						StdHomeScene2.this.tuiController.repaintCurrentScene(false);
					}
				}
			}
		});
	}

	@Override
	public void onBookingDuplicateDetected(final Booking existingBooking) {
		this.tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				setProcessingPrebooking(false);
				if (StdHomeScene2.this.progressDialog != null) {
					StdHomeScene2.this.progressDialog.dismiss();
					StdHomeScene2.this.progressDialog = null;
				}

				// Without an existing booking the message stays empty. Otherwise the pickup time
				// is shown as HH:MM in the server's pickup timezone, so a pickup at 14:05 there
				// reads "14:05" whatever the device's zone.
				String message = "";
				if (existingBooking != null) {
					Calendar existingBookingPickupDateCal = Calendar.getInstance(existingBooking.getServerPickupTimezone());
					existingBookingPickupDateCal.setTimeInMillis(existingBooking.getServerPickupTS());
					String timeStr = String.format("%1$tH:%1$tM", existingBookingPickupDateCal);
					message = getString(R.string.bookingmap_confirm_duplicatebooking_desc, existingBooking.getPickup().getDesc(), timeStr);
				}

				String leftButtonText = getString(R.string.bookingmap_confirm_duplicatebooking_duplicate);
				String rightButtonText = getString(R.string.bookingmap_confirm_duplicatebooking_cancel);

				// The left button resubmits with the duplicate check off; the right one opens the
				// existing booking's details instead of submitting.
				StdHomeScene2.this.tuiController.askForConfirmation(R.string.bookingmap_confirm_duplicatebooking_title, message, leftButtonText, rightButtonText, new Runnable() {
					@Override
					public void run() {
						// User wants to create a new booking.
						StdHomeScene2.this.tuiController.trackUsageEvent("[CREATENEW] PotentialBookingDuplicate");
						_processBooking(false);
					}
				}, new Runnable() {
					@Override
					public void run() {
						// User preferes to cancel.
						StdHomeScene2.this.tuiController.trackUsageEvent("[CANCEL] PotentialBookingDuplicate");
						StdHomeScene2.this.tuiController.getNavigationController().gotoBookingDetails(existingBooking);
					}
				});
			}
		});
	}
	
	private void setProcessingPrebooking(boolean processingPrebooking) {
		this.processingPrebooking = processingPrebooking;
		// The Next button is disabled exactly while a submission is in progress.
		this.btnPreBooking.setEnabled(!processingPrebooking);
	}
	
	private void _setAddressFromSearchResult(String description, double latitude, double longitude, boolean pickup, long idPOI) {
		TextView searchEditText = _getSearchEditText(pickup);
		searchEditText.setText(description);
		// The new address carries the POI id and is marked as a search result. It is stored in the
		// booking for the chosen field, the matching animation runs, and the camera jumps there
		// without animation.
		this.currentAddress = new BookingAddress(description, latitude, longitude);
		this.currentAddress.setIdPoi(idPOI);
		this.currentAddress.markAsSearchResult(true);

		if (pickup) {
			this.booking.setPickup(this.currentAddress);
			this._pickupAddressUpdated();
		} else {
			this.booking.setDestination(this.currentAddress);	
			this._destAddressUpdated();
		}
		
		_moveCamera(latitude, longitude, true, false);
	}
	
	private TextView _getSearchEditText(boolean pickup) {
		return pickup ? etPickup : etDest;
	}

	@Override
	public void onAddressSelection(BookingAddress address, boolean searchResult) {
		// The address goes into whichever field is being edited and is always marked as a search
		// result, whatever searchResult says. Text fields and camera are not touched here before
		// returning to the previous state.
		this.currentAddress = address;
		currentAddress.markAsSearchResult(true);
		if (this.currentAddressIsPickup) {
			this.booking.setPickup(this.currentAddress);
		} else {
			this.booking.setDestination(this.currentAddress);
		}
		this.tuiController.backToPrevState();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 1: location access.
		if (requestCode == TakseeUIController.REQUEST_PERMISSION_LOCATION_STARTTRACKING && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (map != null && tuiController.hasLocationPermission()) {
						map.setMyLocationEnabled(true);
					}
					Location loc = tuiController.getLastLocation();
					if (loc != null) {
						locationChanged(loc);
					}
				}
			});
		}
	}
	
}
