package com.caldalio.umabase.ui.scenes.transferbooking;

import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.planner.PlannerCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.POIInfo;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerRequest;
import com.caldalio.umabase.model.planner.TransferPlannerSection;
import com.caldalio.umabase.model.planner.TransferProductTypePlannerItem;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Scene for managing Pickup/Destination locations on map.
 */
public class ConfirmAddressMapScene extends AbstractBookingMapScene implements ILocationScene, IBackCapableScene, View.OnClickListener,
		MapHelper.MapHelperCallback, GoogleMap.OnCameraChangeListener, LocationSource, GoogleMap.OnCameraIdleListener, AddressSelectionListener, PlannerCallback, GoogleMap.OnMarkerClickListener {

	private final boolean isDestination;

	private final boolean choosePOIMode;

	// points of interest
	private final POIInfo[] pois;

	// selected POI
	private volatile POIInfo selectedPOI;

	private final Booking booking;

	/**
	 * Single-slot mailbox shared with AddressResolverTask, and also its lock. Only the newest
	 * address is kept, so a newer camera position replaces one still waiting.
	 */
	private final BookingAddress[] addressToProcess = new BookingAddress[1];

	private BookingAddress currentAddress;

	// thread that respond to the address resolution
	private Thread addressResolverThread;

	// address resolver task
	private AddressResolverTask addressResolverTask;

	private MapView mapView;

	// map helper
	private MapHelper mapHelper;

	// indicates if the scene has been closed
	private volatile boolean closed = false;

	// loading icon
	private final ProgressBar progress;

	// "Confirm" button
	private Button btnConfirm;

	// text field for holding the address of the marker
	private TextView txtMarkerAddress;

	// text field for holding the current address
	private TextView txtAddress;

	// text field for holding the address instructions
	private TextView txtDescription;

	// text field for holding notification
	private TextView txtNotification;

	// marker info panel
	private ViewGroup panelMarkerInfo;

	// indicates if we are updating the booking
	private volatile boolean updatingBooking;

	// the map
	private volatile GoogleMap map;

	// location changes listener
	private OnLocationChangedListener locationChangedListener;

	// used to move the camera to the current user location
	private ImageButton btnMyLocation;

	// id of the company
	private final long idCompany;

	private final BookingAddress selectedAddress;

	public ConfirmAddressMapScene(TakseeUIController uiController, Booking booking, boolean isDestination) {
		// Starts at the booking's current address for this side, with the company taken from the
		// payment profile.
		this(uiController, booking, isDestination, _getIdCompany(uiController, booking), (POIInfo[]) null, null, isDestination ? booking.getDestination() : booking.getPickup());
	}

	public ConfirmAddressMapScene(TakseeUIController uiController, Booking booking, boolean isDestination, POIInfo[] pois, POIInfo selectedPOI) {
		// POI mode uses company 0 and no selected address, unless a pending search result
		// overrides it.
		this(uiController, booking, isDestination, 0, pois, selectedPOI, null);
	}

	private ConfirmAddressMapScene(TakseeUIController uiController, Booking booking, boolean isDestination, long idCompany, POIInfo[] pois, POIInfo selectedPOI, BookingAddress selectedAddress) {
		super(uiController, R.layout.scn_confirmaddresmap, 0, -1, 0, false);
		this.booking = booking;
		this.isDestination = isDestination;
		this.idCompany = idCompany;

		// POI mode only when at least one POI is given; an empty array behaves like null.
		this.choosePOIMode = (pois != null && pois.length > 0);
		this.pois = pois;
		this.selectedPOI = selectedPOI;

		if (this.choosePOIMode && selectedPOI == null) {
			final BookingAddress otherAddress = isDestination ? booking.getDestination() : booking.getPickup();
			// we try to choose automatically the nearest poi to the address
			if (otherAddress != null) {
				// Stores the nearest POI in the parameter, not the field; the check below reads
				// that parameter and _selectPOI then copies it into the field. The address used is
				// the booking's current one for this same side.
				selectedPOI = this._findNearestPOI(otherAddress.getLatitude(), otherAddress.getLongitude());
			}
		}

		// booking.getTempSearchAddressResult() has values when we selected one address search result
		if (booking.getTempSearchAddressResult() != null) {
			// A search result left by onAddressSelection takes priority over the constructor
			// argument. It is cleared at once, so only the next scene built for this booking sees
			// it.
			this.selectedAddress = booking.getTempSearchAddressResult();
			// just delete previous it
			booking.setTempSearchAddressResult(null);
		} else {
			this.selectedAddress = selectedAddress;
		}

		mapView = (MapView) this.findViewById(R.id.confirmaddressmap_map);
		mapHelper = new MapHelper(uiController, mapView, this);
		progress = (ProgressBar) this.findViewById(R.id.confirmaddressmap_progress);
		this._hideProgress();

		btnConfirm = (Button) this.findViewById(R.id.confirmaddressmap_btn_confirm);
		btnConfirm.setOnClickListener(this);

		this.txtMarkerAddress = (TextView) this.findViewById(R.id.confirmaddressmap_txt_markerinfo_address);
		this.txtAddress = (TextView) this.findViewById(R.id.confirmaddressmap_txt_address);
		this.txtDescription = (TextView) this.findViewById(R.id.confirmaddressmap_txt_description);
		this.txtNotification = (TextView) this.findViewById(R.id.confirmaddressmap_txt_notification);

		this.findViewById(R.id.confirmaddressmap_btn_back).setOnClickListener(this);

		this.panelMarkerInfo = (ViewGroup) this.findViewById(R.id.confirmaddressmap_panel_markerinfo);
		if (choosePOIMode) {
			this.findViewById(R.id.confirmaddressmap_panel_markerbg).setBackgroundResource(R.drawable.bg_confirmpickup_mapmarker_poi);
			this.findViewById(R.id.confirmaddressmap_img_markerinfo_next).setVisibility(View.GONE);
			this.txtMarkerAddress.setTextColor(Color.WHITE);
			this.txtNotification.setText(R.string.confirmaddress_notification_poimode);
		} else {
			// Only outside POI mode does the marker panel open the address selector.
			this.panelMarkerInfo.setOnClickListener(this);
			this.txtNotification.setText(R.string.confirmaddress_notification_userlocationmode);
			this.txtDescription.setText(R.string.confirmaddress_instructions_userlocationmode);
		}

		this.btnMyLocation = (ImageButton) this.findViewById(R.id.confirmaddressmap_btn_mylocation);
		btnMyLocation.setOnClickListener(this);
		// Hidden without location permission, and always in POI mode, where the camera snaps to
		// POIs.
		if (!uiController.hasLocationPermission() || choosePOIMode) {
			this.btnMyLocation.setVisibility(View.INVISIBLE);
		}

		if (choosePOIMode && selectedPOI != null) {
			this._selectPOI(selectedPOI, true);
		} else if (this.selectedAddress != null) {
			// show the selected address
			txtMarkerAddress.setText(this.selectedAddress.getDesc());
			txtAddress.setText(this.selectedAddress.getDesc());
		} else {
			txtMarkerAddress.setText("");
			txtAddress.setText("");
			txtDescription.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirmaddressmap_btn_confirm) {
			// "Confirm" button
			this._confirmCurrentAddress();
		} else if (v.getId() == R.id.confirmaddressmap_btn_mylocation) {
			// "my location" button
			this._showCurrentUserLocation();
		} else if (v.getId() == R.id.confirmaddressmap_btn_back) {
			// "Back" button
			this.onBack();
		} else if (v.getId() == R.id.confirmaddressmap_panel_markerinfo) {
			// "change location" panel
			// open the address selector
			this.tuiController.getNavigationController().gotoStdAddressSelector(this.getString(R.string.bookingmap_pickupHint), selectedAddress, this, null, isDestination, idCompany, false, this._getRefDestinationLat(), this._getRefDestinationLon());
		}
	}


	/**
	 * Returns the latitude of the reference point: the selected address, or else the last known location
	 *
	 * @return The latitude of the reference point
	 */
	private double _getRefDestinationLat() {
		// return latitude of the selectedAddress

		double lat = 0;
		// Returns 0 when there is neither a selected address nor a last location.
		if (this.selectedAddress != null) {
			lat = this.selectedAddress.getLatitude();
		} else {
			Location lastLocation = this.tuiController.getLastLocation();
			if (lastLocation != null) {
				lat = lastLocation.getLatitude();
			}
		}
		return lat;
	}

	/**
	 * Returns the longitude of the reference point: the selected address, or else the last known location
	 *
	 * @return The longitude of the reference point
	 */
	private double _getRefDestinationLon() {
		// return longitude of selectedAddress

		double lon = 0;
		if (this.selectedAddress != null) {
			lon = this.selectedAddress.getLongitude();
		} else {
			Location lastLocation = this.tuiController.getLastLocation();
			if (lastLocation != null) {
				lon = lastLocation.getLongitude();
			}
		}
		return lon;
	}

	/**
	 * Confirms the current address on the map
	 */
	private void _confirmCurrentAddress() {
		final ConfirmAddressMapScene callback = this;
		// Guards against double taps while the planner runs. Only onPlannerError resets it; on
		// success the scene navigates away, so it stays set.
		if (!this.updatingBooking) {
			this.updatingBooking = true;
			this.btnConfirm.setEnabled(false);
			this._showProgress();

			this.tuiController.getAppController().getUsageStatsManager().trackEvent("taxi_adress_confirm");

			// Set the booking address
			if(choosePOIMode){
				// With no POI selected, the booking's pickup or destination is set to null.
				BookingAddress poiAddress = null;
				if(this.selectedPOI != null){
					poiAddress = new BookingAddress(this.selectedPOI.getName(), this.selectedPOI.getLat(), this.selectedPOI.getLon());
					poiAddress.setIdPoi(this.selectedPOI.getId());
					poiAddress.setAlias(this.selectedPOI.getName());
				}
				if(this.isDestination){
					this.booking.setDestination(poiAddress);
				}else{
					this.booking.setPickup(poiAddress);
				}
			}else{
				if (this.isDestination) {
					this.booking.setDestination(this.currentAddress);
				} else {
					// A pickup confirmed on the map no longer follows the user's location.
					this.booking.setPickupBasedOnUserLocation(false);
					this.booking.setPickup(this.currentAddress);
				}
			}

			final int plannerReqId = this.tuiController.getAppController().getCommonBookingManager().nextCurrentPlannerRequestId();
			final PlannerRequest plannerReq = new PlannerRequest(this.booking, this.booking.getPaymentProfileId(), null, plannerReqId);

			// Set the user's location
			Location lastLocation = this.tuiController.getLastLocation();
			if (lastLocation != null) {
				plannerReq.setUserLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
			}

			// remember the product type selected before the planning
			this.prevSelectedProductTypeId = this.booking.getSelectedProductTypeId();

			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					plannerReq.setReqTypeFast();
					tuiController.getAppController().getCommonBookingManager().getPlanning(getContext(), plannerReq, callback);
				}
			});
		}
	}

	@Override
	public void onPlannerOK(final PlannerItemsByType plannerByType, int requestId, int requestCode, final int requestType) {
		// Only results with request type 1 are handled; any other type is ignored here.
		if (requestType == 1) {
			this.tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					boolean somethingChanged = false;
					boolean priceChanged = false;

					if (plannerByType != null && plannerByType.getTransferSections() != null) {
						if (booking.getSelectedProductTypeId().longValue() != 0L) {
							// id of the selected product type
							long selectedProductTypeId = prevSelectedProductTypeId != null ? prevSelectedProductTypeId : booking.getSelectedProductTypeId();
							// previous data of the selected product type
							ProductType prevSelectedProdType = booking.getProductType(selectedProductTypeId);
							// Both loops stop at the first product type with a matching id.
							for (int i = 0; !somethingChanged && i < plannerByType.getTransferSections().size(); i++) {
								TransferPlannerSection section = plannerByType.getTransferSections().get(i);
								if (section != null && section.getProductTypes() != null && section.getProductTypes().size() > 0) {
									for (int j = 0; !somethingChanged && j < section.getProductTypes().size(); j++) {
										TransferProductTypePlannerItem prodTypePlannerItem = section.getProductTypes().get(j);
										if (prodTypePlannerItem != null && prodTypePlannerItem.getProductType() != null) {
											if (prodTypePlannerItem.getProductType().getId() == selectedProductTypeId) {
												// The booking keeps only the matched product type,
												// replacing its previous list.
												booking.setProductTypes(new ProductType[]{prodTypePlannerItem.getProductType()});
												booking.setSelectedProductTypeId(prodTypePlannerItem.getProductType().getId());
												// does the price change?
												priceChanged = prevSelectedProdType == null || !ComparationUtils.equalStrings(prevSelectedProdType.getPrice(), prodTypePlannerItem.getProductType().getPrice());
												somethingChanged = true;
											}
										}
									}
								}
							}
						}
					}
					_hideProgress();

					// If the selected product type was found, go to the Booking Summary screen - otherwise back to the planner
					if (!somethingChanged) {
						tuiController.getNavigationController().gotoPlanner();
					} else {
						tuiController.getNavigationController().gotoTransferBookingSummary(priceChanged);
					}
					// remove state 55 from the navigation stack
					tuiController.removeStateFromNavStack(TakseeUIController.STATE_CONFIRM_ADDRESS);
				}
			});
		}
	}

	@Override
	public void onPlannerError(final String errorMessage, int requestId, int requestType) {
		if (requestType == 1) {
			this.tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					_hideProgress();
					updatingBooking = false;
					btnConfirm.setEnabled(true);
					tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
				}
			});
		}
	}

	@Override
	public void onPlannerObsoleteRequestResult(int requestId) {
	}

	/**
	 * Makes the progress visible (and in progress mode)
	 */
	private void _showProgress() {
		this.progress.setVisibility(View.VISIBLE);
		this.progress.setIndeterminate(true);
	}

	/**
	 * Hides the progress (and progress mode disabled)
	 */
	private void _hideProgress() {
		this.progress.setIndeterminate(false);
		this.progress.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onBack() {
		// go back
		this.tuiController.backToPrevState();
		return true;
	}

	@Override
	public void pauseScene() {
		super.pauseScene();
		this.tuiController.stopUILocationTracking();
		if (mapHelper != null) {
			this.mapHelper.onPause();
		}
	}

	@Override
	public void resumeScene() {
		// A scene that was closed before resuming returns to the previous state instead of
		// restarting tracking.
		if (this.closed) {
			this.tuiController.backToPrevState();
		} else if (this.mapView != null) {
			this.tuiController._requestUILocationTracking();
			if (mapHelper != null) {
				this.mapHelper.onStart();
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap, boolean onReady) {
		this.map = googleMap;
		if (onReady) {
			// setting listeners
			this.map.setOnCameraChangeListener(this);
			this.map.setOnCameraIdleListener(this);
			this.map.setOnMarkerClickListener(this);
			// setting location System
			if (this.tuiController.hasLocationPermission()) {
				this.map.setMyLocationEnabled(true);
			}
			// Map location updates come from this scene through locationChanged, not from the
			// map's default provider.
			this.map.setLocationSource(this);
			// setting UiSettings
			UiSettings settings = this.map.getUiSettings();
			// The map's own location button is disabled; btnMyLocation replaces it and is shown or
			// hidden in onCameraChange.
			settings.setMyLocationButtonEnabled(false);
			settings.setZoomControlsEnabled(false);
			settings.setCompassEnabled(false);
			settings.setRotateGesturesEnabled(false);
			settings.setTiltGesturesEnabled(false);

			// camera to the last location and select an address
			final Location lastLocation = this.tuiController.getLastLocation();

			// address resolver
			this.addressResolverTask = new AddressResolverTask(this.addressToProcess);
			this.addressResolverThread = new Thread(this.addressResolverTask, "Address resolver");
			this.addressResolverThread.start();

			// Camera start order: selected POI, then selected address, then last location. With
			// none of these the map keeps its default position.
			if (this.selectedPOI != null) {
				this._zoomCameraTo(this.selectedPOI.getLat(), this.selectedPOI.getLon(), false);
			} else if (selectedAddress != null) {
				this._zoomCameraTo(selectedAddress.getLatitude(), selectedAddress.getLongitude(), false);
			} else if (lastLocation != null) {
				this._zoomCameraTo(lastLocation.getLatitude(), lastLocation.getLongitude(), false);
			}

			this._checkLocationProviderStatus();

			if (this.pois != null && this.pois.length > 0) {
				for (POIInfo poi : this.pois) {
					mapHelper.addMapMarker(new MapMarker(poi.getLat(), poi.getLon(), BitmapDescriptorFactory.fromResource(R.drawable.ic_poi), MapMarker.TYPE_PICKUP));
				}
			}

			// requesting ui location tracking
			this.tuiController.requestUILocationTracking(R.string.permissionRequests_location_newbooking);
		}
	}

	@Override
	protected void _onResolvedAddress(final BookingAddress a) {
		// Compared by identity, so results for addresses the camera has already left are ignored.
		// The check is repeated on the UI thread because currentAddress may change before the
		// Runnable runs.
		if (a == this.currentAddress) {
			this.tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					// only show it if it is still the current address
					if (currentAddress != null && currentAddress == a && currentAddress.getDesc() != null) {
						txtAddress.setText(currentAddress.getDesc());
						txtMarkerAddress.setText(currentAddress.getDesc());
					}
				}
			});
		}
		// Always cleared, even for stale results, so onCameraChange can retry an address that
		// resolved with an empty description.
		if (a != null) {
			a.setResolving(false);
		}
	}

	/**
	 * Shows the user's current location
	 */
	private void _showCurrentUserLocation() {
		Location lastLocation = this.tuiController.getLastLocation();
		// A fix of exactly 0,0 is treated as no location.
		if (lastLocation != null && (lastLocation.getLatitude() != 0 || lastLocation.getLongitude() != 0)) {
			this.mapHelper.moveCamera(lastLocation.getLatitude(), lastLocation.getLongitude(), true, true);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (cameraPosition != null && !this.choosePOIMode) {
			// we hide the "center" button if the zoom is too low or the camera is already close to the last location
			Location lastLocation = this.tuiController.getLastLocation();
			// At zoom 13 or lower the button is hidden and no address is resolved, so a zoomed-out
			// view never changes currentAddress.
			if (cameraPosition.zoom <= 13.0F) {
				this.btnMyLocation.setVisibility(View.INVISIBLE);
			} else if (lastLocation != null && !_cameraIsFarEnoughtFromCurrentAddress(cameraPosition, lastLocation.getLatitude(), lastLocation.getLongitude(), 0.002)) {
				this.btnMyLocation.setVisibility(View.INVISIBLE);
			} else if (this.tuiController.hasLocationPermission()) {
				this.btnMyLocation.setVisibility(View.VISIBLE);
			}

			// resolve address if necessary
			if (cameraPosition.zoom > 13.0F) {
				// Resolves again only if there is no address yet, the last one finished without a
				// description, or the camera moved far enough from it.
				if (this.currentAddress == null || (!this.currentAddress.isResolving() && (ValidationUtils.isEmpty(this.currentAddress.getDesc()))) || _cameraIsFarEnoughtFromCurrentAddress(cameraPosition, this.currentAddress)) {
					this.currentAddress = new BookingAddress(null, cameraPosition.target.latitude, cameraPosition.target.longitude);
					this.currentAddress.setResolving(true);
					// notify to the resolver that an address should be processed
					synchronized (this.addressToProcess) {
						if (this.currentAddress.isResolving()) {
							this.addressToProcess[0] = this.currentAddress;
							this.addressToProcess.notifyAll();
						}
					}
				}
			}
		}
	}

	@Override
	public void close() {
		this.closed = true;
		this._stopAddressResolver();
		this.tuiController.stopUILocationTracking();
		if (this.map != null) {
			this.mapHelper.onPause();
			this.map.setLocationSource(null);
			this.map.setMyLocationEnabled(false);
			this.map = null;
		}
		// Only a hint to the runtime; it is not guaranteed to collect anything.
		System.gc();
	}

	/**
	 * Stops the address resolver
	 */
	private void _stopAddressResolver() {
		if (this.addressResolverTask != null) {
			this.addressResolverTask.stop();
			try {
				// Interrupting wakes the resolver if it is blocked waiting for an address.
				this.addressResolverThread.interrupt();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	@Override
	public synchronized void activate(OnLocationChangedListener listener) {
		this.locationChangedListener = listener;
	}

	@Override
	public synchronized void deactivate() {
		this.locationChangedListener = null;
	}

	@Override
	public void locationChanged(Location location) {
		if (location != null) {
			// The listener is read once, so a deactivate between the null check and the call
			// cannot null it.
			OnLocationChangedListener listener = this.locationChangedListener;
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	}

	@Override
	public void onCameraIdle() {
		if (choosePOIMode) {
			final double lat = this.map.getCameraPosition().target.latitude;
			final double lon = this.map.getCameraPosition().target.longitude;
			POIInfo poiNearest = _findNearestPOI(lat, lon);
			if (poiNearest != null) {
				// Re-selects only when the camera is not already on the nearest POI. The camera
				// snaps only when that POI differs from the selected one; otherwise just the texts
				// are refreshed.
				if (!ComparationUtils.equivCoord(poiNearest.getLat(), lat) || !ComparationUtils.equivCoord(poiNearest.getLon(), lon)) {
					_selectPOI(poiNearest, selectedPOI != poiNearest);
				}
			}
		}
	}

	/**
	 * Finds the nearest POI to given location.
	 *
	 * @param lat Latitude value
	 * @param lon Longitude value
	 * @return POIInfo with values of nearest POI, <b>null</b> if there is no POIs data
	 */
	private POIInfo _findNearestPOI(double lat, double lon) {
		POIInfo poiNearest = null;
		if (this.pois != null && this.pois.length > 0) {
			// Starts at the maximum, so any real distance wins. Strict < keeps the first of
			// equally distant POIs. Returns null when there are no POIs.
			int minDist = Integer.MAX_VALUE;
			for (POIInfo poi : this.pois) {
				int dist = GeoUtils.getDistanceM(lat, lon, poi.getLat(), poi.getLon());
				if (dist < minDist) {
					minDist = dist;
					poiNearest = poi;
				}
			}
		}
		return poiNearest;
	}

	/**
	 * Selects given POI.
	 *
	 * @param poi       POI to select
	 * @param moveCamera <b>true</b> to move map's camera to POI position, <b>false</b> otherwise
	 */
	private void _selectPOI(POIInfo poi, boolean moveCamera) {
		this.selectedPOI = poi;
		if (moveCamera) {
			this._zoomCameraTo(this.selectedPOI.getLat(), this.selectedPOI.getLon(), true);
		}
		this.txtAddress.setText(this.selectedPOI.getName());
		this.txtMarkerAddress.setText(this.selectedPOI.getName());
		this.txtDescription.setText(this.selectedPOI.getInstructions());
	}

	/**
	 * Sets camera position to given coords and zoom value.
	 *
	 * @param lat      Latitude value
	 * @param lon      Longitude value
	 * @param animated <b>true</b> to animate map's camera on transition to given coords, <b>false</b> otherwise
	 */
	private void _zoomCameraTo(double lat, double lon, boolean animated) {
		try {
			// Fixed zoom 18.5 with no tilt or bearing. Exceptions are swallowed: when called from
			// the constructor, map is still null, and onMapReady positions the camera later from
			// selectedPOI.
			final CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), 18.5F, 0, 0));
			if (animated) {
				this.map.animateCamera(update);
			} else {
				this.map.moveCamera(update);
			}
		} catch (Throwable t) {
			// ignore exceptions
		}
	}

	@Override
	public void onAddressSelection(BookingAddress address, boolean near) {
		if (address != null) {
			// Marked and stashed on the booking; the constructor of this scene reads and clears
			// it.
			address.markAsSearchResult(true);
			this.booking.setTempSearchAddressResult(address);
		}
		// go back to confirm map
		this.tuiController.backToPrevState();
	}

	private volatile Long prevSelectedProductTypeId;

	/**
	 * Returns the ID of the company responsible for the booking
	 *
	 * @param uiController Controller of the UI
	 * @param booking      Booking object
	 * @return Company ID or 0
	 */
	private static long _getIdCompany(TakseeUIController uiController, Booking booking) {
		// Stays 0 when there is no booking, user or matching payment profile.
		long idCompany = 0;
		if (booking != null) {
			User currentUser = uiController.getCurrentUser();
			if (currentUser != null) {
				PaymentProfile profile = currentUser.getPaymentProfile(booking.getPaymentProfileId());
				if (profile != null) {
					idCompany = profile.getIdCompany();
				}
			}
		}
		return idCompany;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (choosePOIMode) {
			POIInfo clickedPOI = _findNearestPOI(marker.getPosition().latitude, marker.getPosition().longitude);
			if (clickedPOI != null) {
				_selectPOI(clickedPOI, selectedPOI != clickedPOI);
			}
		}
		// Returning true consumes the click, so the map does not run its default marker behaviour.
		return true;
	}

}
