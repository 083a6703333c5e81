/*
 * Shows shared vehicles on a map and takes the user from picking a vehicle to booking it, then
 * through start, pause, resume, finish or cancel of that booking. When nothing is selected, each
 * camera stop sends a vehicle-list request for the visible area, limited to one every three
 * seconds, and the reply is drawn as markers. Tapping a marker opens a vehicle panel and fetches
 * its details, and the booking actions in those details lead through profile, break and wallet
 * checks to a booking request. Manager calls run on background threads through AsyncUtils and
 * report back through the callback interfaces this class implements, each of which posts its UI
 * work to the UI thread. The shared state is the selected vehicle, the active booking, the last
 * vehicle list and the request flags that block duplicate calls, and two one-second timer threads
 * refresh the booking countdown and the trip clock.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.geo.GetGeoRouteCallback;
import com.caldalio.umabase.controller.callbacks.mobility.CreateMobilityBookingCallback;
import com.caldalio.umabase.controller.callbacks.mobility.FindMobilityBookingVehicleCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetActiveMobilityBokingsCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityBookingDetailCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityVehicleDetailCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityVehicleListCallback;
import com.caldalio.umabase.controller.callbacks.mobility.MobilityBookingChangeStatusCallback;
import com.caldalio.umabase.controller.callbacks.mobility.RequestMobilityParkingZonesCallback;
import com.caldalio.umabase.controller.callbacks.mobility.RequestMobilityParkingZonesV2Callback;
import com.caldalio.umabase.model.geo.GetGeoRouteRequest;
import com.caldalio.umabase.model.geo.GetGeoRouteResult;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityBookingRequest;
import com.caldalio.umabase.model.mobility.MobilityBookingStateUpdate;
import com.caldalio.umabase.model.mobility.MobilityParkingGeoAreasResponse;
import com.caldalio.umabase.model.mobility.MobilityParkingZone;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceActionConfirmation;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentProfileHeaderAdapter;
import com.caldalio.umabase.ui.adapters.mobility.BaseMobilityVehiclePanelHolder;
import com.caldalio.umabase.ui.adapters.mobility.MobilityBookingPanelHolder;
import com.caldalio.umabase.ui.adapters.mobility.MobilityVehiclePanelHolderFactory;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.ITextMessageListenerScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHelper;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqStep;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.DisplayUtils;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.ui.util.SlideButton;
import com.caldalio.umabase.ui.util.SlideButtonListener;
import com.caldalio.umabase.ui.util.ToolbarHelper;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.TimeUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The scene passes itself as the callback for every manager request it makes, so each request's
 * reply arrives through one of the implemented interfaces, usually on a non-UI thread.
 */
@SuppressWarnings("ConstantConditions")
public class MobilityMapScene extends Scene
		implements INavigateUpCapableScene, IBackCapableScene, View.OnClickListener,
		MapHelper.MapHelperCallback, ILocationScene, ToolbarHelper.ToolbarActionProvider,
		GetMobilityVehicleListCallback, GoogleMap.OnMarkerClickListener,
		SlideButtonListener, GetMobilityVehicleDetailCallback, GoogleMap.OnCameraIdleListener,
		CreateMobilityBookingCallback, MobilityBookingChangeStatusCallback,
		GetActiveMobilityBokingsCallback, GetMobilityBookingDetailCallback,
		RequestMobilityParkingZonesCallback, RequestMobilityParkingZonesV2Callback,
		FindMobilityBookingVehicleCallback, ITextMessageListenerScene, GetGeoRouteCallback {
	/**
	 * Zoom used when centring on the user; at 16.5 it is above the 14 threshold in
	 * _showDetailedMapMarkers, so a fresh centre shows detailed, clickable vehicle markers.
	 */
	private static final float DEFAULT_USER_LOCATION_ZOOM = 16.5F;
	/**
	 * Payment profile id; it goes with the travel program id below into vehicle-list, detail and
	 * booking requests, into booking-breaks navigation and into wallet validation.
	 */
	private final long ppId;
	private final long tpId;
	private final MapView mapView;
	private final ViewGroup progressOverlayFrame;
	private final ProgressBar progressOverlayProgress;
	private final TextView progressOverlayTitle;
	private final TextView progressOverlayBody;
	private final ImageView progressOverlayImage;
	private final Button progressOverlayContinueButton;
	private final Button progressOverlayCancelButton;
	private final ViewGroup reportDamagesOverlay;
	private final RemoteFilesCache filesCache;
	private final View btnMenu;
	private final ProgressBar progressBar;
	private final ViewGroup panelContent;
	private final ViewGroup panelDetailContainer;
	private final TextView txtStatus;
	private final TextView txtSlider;
	private final SlideButton slideToBook;
	private final View separatorToolbar;
	private final Button btnMainAction;
	private final ViewGroup panelToolbar;
	private final ViewGroup panelSlider;
	private final ToolbarHelper toolbarHelper;
	private final MapHelper mapHelper;
	/**
	 * Zone polygons now on the map; setShowZones removes and clears them, and the zone callbacks
	 * append to them, always while holding this list's monitor.
	 */
	private final ArrayList<Polygon> zonesPolygons = new ArrayList<>();
	/**
	 * True from the moment a booking is requested until onCreateMobilityBookingOk or
	 * onCreateMobilityBookingError runs; while true, _requestVehicleBooking does nothing.
	 */
	private volatile boolean requestingBooking = false;
	/**
	 * Shared guard for every booking operation: start, finish, pause, resume, cancel, open trunk,
	 * open seat and find vehicle. It is cleared by the status, detail and find callbacks, by the
	 * overlay's cancel button, and by navigate-up while a confirmation is still waiting.
	 */
	private volatile boolean requestingBookingStatusChange;
	/**
	 * Set by _requestVehicleDetail and cleared in both vehicle-detail callbacks, so repeated taps
	 * or text messages cannot stack detail requests.
	 */
	private volatile boolean requestingVehicleDetails = false;
	private volatile boolean showZones;
	/**
	 * State handed in at construction; onMapReady reads it to replay the list, camera and
	 * selection, and the booking checks read its walletValidated flag.
	 */
	private volatile MobilityHomeState restoreState;
	private volatile MobilityVehicle currentVehicle;
	private volatile MobilityVehicleList currentMobilityVehicleList;
	private volatile MobilityBooking currentBooking;
	/**
	 * Time in epoch milliseconds of the last vehicle-list request. 0 means none has been sent yet
	 * or the last one failed; locationChanged then recentres on the user and onCameraIdle skips
	 * the three-second wait.
	 */
	private volatile long lastVehicleRequest;
	/**
	 * Breaks chosen for the next booking, taken from the restored state; null makes a booking
	 * action that asks for breaks open the breaks screen first.
	 */
	private volatile BookingBreak[] bookingBreaks;
	/**
	 * Listener the map gives to the custom LocationSource while the my-location layer is active;
	 * locationChanged pushes each fix through it.
	 */
	private volatile LocationSource.OnLocationChangedListener onLocationChangedListener;
	private GoogleMap map;
	/**
	 * Markers for the current vehicle list, each tagged with its MobilityVehicle so onMarkerClick
	 * can recover it; _repaintVehicles rebuilds it while holding its monitor.
	 */
	private final ArrayList<Marker> vehicleMarkers = new ArrayList<>(128);
	/**
	 * Overflow-menu entries built for the selected vehicle by _processVehicleActions; an empty
	 * list keeps the menu button invisible.
	 */
	private ArrayList<NavigationMenuAction> menuActions;
	private PopupWindow vehicleActionsMenuPopup;
	/**
	 * Each timer runs as a task/thread pair. A non-null thread means the timer is running, and the
	 * pair is changed only by the synchronized start and stop helpers.
	 */
	private volatile TripTimerTask tripTimerTask;
	private volatile Thread tripTimerThread;
	private volatile RemainingTimeToStartTimerTask remainingTimeToStartTimerTask;
	private volatile Thread remainingTimeToStartTimerThread;
	/**
	 * QR-scan task left pending while the camera permission is requested;
	 * onRequestPermissionsResult runs it once and clears it.
	 */
	private volatile Runnable onCameraPermisionGrantTask;
	/**
	 * Holder of the booking panel now shown; the trip timer pushes elapsed time into it.
	 */
	private MobilityBookingPanelHolder bookingPanelHolder;
	/**
	 * Walking route from the user to the booked vehicle, drawn by onGeoRouteOk and removed on each
	 * camera reset.
	 */
	private Polyline userToVehiclePolyline;

	/**
	 * Binds all views, starts with the spinner, the progress overlay, the damages overlay and the
	 * content panel hidden, and creates MapHelper last; MapHelper later reports the ready map
	 * through onMapReady.
	 */
	public MobilityMapScene(final @NotNull TakseeUIController tuiController, final long ppId, final long tpId,
			@Nullable final MobilityHomeState restoreState) {
		super(tuiController, R.layout.scn_mobilitymap, 0, 1, 0, false);
		this.ppId = ppId;
		this.tpId = tpId;
		final ViewGroup ppHeaderContainer = findViewById(R.id.mobilitymap_panel_ppheadercontainer);
		final PaymentProfileHeaderAdapter ppHeaderAdapter = new PaymentProfileHeaderAdapter(tuiController, ppHeaderContainer);
		// The payment-profile header is filled in only when the UI customisation turns it on;
		// otherwise its container is left as the layout defines it.
		if (tuiController.getUICustomization().enablePPHeader()) {
			ppHeaderAdapter.bind(ppId);
		}

		// Only copies fields here; the map is not ready yet, so restoring the camera and the
		// selection waits for onMapReady.
		if (restoreState != null) {
			_restoreState(restoreState);
		}

		mapView = findViewById(R.id.mobilitymap_map);
		progressOverlayFrame = findViewById(R.id.mobilitymap_frame_progresspopupoverlay);
		progressOverlayProgress = findViewById(R.id.mobilitymap_progresspopup_progress);
		progressOverlayTitle = findViewById(R.id.mobilitymap_progresspopup_txt_title);
		progressOverlayBody = findViewById(R.id.mobilitymap_progresspopup_txt_body);
		progressOverlayImage = findViewById(R.id.mobilitymap_progresspopup_img);
		progressOverlayContinueButton = findViewById(R.id.mobilitymap_progresspopup_btn_continue);
		progressOverlayCancelButton = findViewById(R.id.mobilitymap_progresspopup_btn_cancel);
		// Clears the overlay right after its views are found, since _closeBookingUpdatingProgress
		// writes to them.
		_closeBookingUpdatingProgress();
		reportDamagesOverlay = findViewById(R.id.mobilitymap_frame_reportdamagesoverlay);
		reportDamagesOverlay.setVisibility(View.GONE);
		filesCache = RemoteFilesCache.getInstance(getContext());

		findViewById(R.id.mobilitymap_btn_back).setOnClickListener(this);
		btnMenu = findViewById(R.id.mobilitymap_btn_menu);
		btnMenu.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the button's space in the layout; it becomes visible
		// only when the selected vehicle has menu actions.
		btnMenu.setVisibility(View.INVISIBLE);
		progressBar = findViewById(R.id.mobilitymap_progress);
		_hideProgress();
		panelContent = findViewById(R.id.mobilitymap_panel_content);
		panelDetailContainer = findViewById(R.id.mobilitymap_panel_vehicleOrBookingDetail);
		txtStatus = findViewById(R.id.mobilitymap_txt_status);
		txtSlider = findViewById(R.id.mobilitymap_txt_slider);
		slideToBook = findViewById(R.id.mobilitymap_slider);
		// The listener is never removed, so autoAdjustMin runs again on every layout pass of the
		// slider.
		slideToBook.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				slideToBook.autoAdjustMin(tuiController, true);
			}
		});
		slideToBook.setSlideButtonListener(this);
		separatorToolbar = findViewById(R.id.mobilitymap_v_sep_toolbar);
		findViewById(R.id.mobilitymap_btn_mylocation).setOnClickListener(this);
		btnMainAction = findViewById(R.id.mobilitymap_btn_mainaction);
		btnMainAction.setOnClickListener(this);
		btnMainAction.setVisibility(View.GONE);

		panelToolbar = findViewById(R.id.mobilitymap_panel_controls);
		final ViewGroup mainActionLayout = findViewById(R.id.mobilitymap_panel_action_main);
		final ViewGroup secondaryActionLayout = findViewById(R.id.mobilitymap_panel_action_secondary);
		final ViewGroup overflowActionLayout = findViewById(R.id.mobilitymap_panel_action_overflow);
		panelSlider = findViewById(R.id.mobilitymap_panel_slider);
		final TextView mainActionTxt = findViewById(R.id.mobilitymap_txt_action_main);
		final TextView secondaryActionTxt = findViewById(R.id.mobilitymap_txt_action_secondary);
		final TextView overflowActionTxt = findViewById(R.id.mobilitymap_txt_action_overflow);
		final ImageView mainActionImg = findViewById(R.id.mobilitymap_img_action_main);
		final ImageView secondaryActionImg = findViewById(R.id.mobilitymap_img_action_secondary);
		final ImageView overflowActionImg = findViewById(R.id.mobilitymap_img_action_overflow);
		final ToolbarHelper.ToolbarActionPanel mainActionPanel =
				new ToolbarHelper.ToolbarActionPanel(mainActionLayout, mainActionImg, mainActionTxt);
		final ToolbarHelper.ToolbarActionPanel secondaryActionPanel =
				new ToolbarHelper.ToolbarActionPanel(secondaryActionLayout, secondaryActionImg, secondaryActionTxt);
		final ToolbarHelper.ToolbarActionPanel overflowActionPanel =
				new ToolbarHelper.ToolbarActionPanel(overflowActionLayout, overflowActionImg, overflowActionTxt);
		toolbarHelper = new ToolbarHelper(tuiController, this, mainActionPanel, secondaryActionPanel, overflowActionPanel);
		// refreshToolbar calls back into buildToolbarActions; with no booking yet that returns
		// null, so the toolbar starts empty and the separator hidden.
		toolbarHelper.refreshToolbar();
		_hideContentPanel();
		// Created last, because MapHelper takes this scene as its callback and may report the
		// ready map through onMapReady.
		mapHelper = new MapHelper(tuiController, mapView, this);
	}

	/**
	 * Takes the breaks, the vehicle list and the selected vehicle from the saved state, and keeps
	 * the whole state for onMapReady and the wallet check.
	 */
	private void _restoreState(final @Nullable MobilityHomeState restoreState) {
		if (restoreState != null) {
			bookingBreaks = restoreState.bookingBreaks;
			currentMobilityVehicleList = restoreState.currentVehicleList;
			currentVehicle = restoreState.selectedVehicle;
			this.restoreState = restoreState;
		}
	}

	/**
	 * Turns indeterminate mode off before hiding, so the hidden bar does not keep animating.
	 */
	private void _hideProgress() {
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void _showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
	}

	/**
	 * Sends the user position together with the visible bounds (north-east and south-west corners)
	 * to the mobility manager on a background thread; the reply comes to onVehicleListOk or
	 * onVehicleListError.
	 */
	private void _requestNearVehicles(final double lat, final double lon,
			final double latNE, final double lonNE,
			final double latSW, final double lonSW) {
		_showProgress();
		final MobilityMapScene callback = this;
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				tuiController.getAppController().getMobilityManager().requestVehicleList(getContext(),
						ppId, tpId, lat, lon, latNE, lonNE, latSW, lonSW, callback);
			}
		});
	}

	/**
	 * Shrinks the panel to 1 px high and makes it invisible, so it stays in the layout but takes
	 * almost no room; _showContentPanel undoes both.
	 */
	private void _hideContentPanel() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelContent.getLayoutParams();
		params.height = 1;
		panelContent.setLayoutParams(params);
		panelContent.setVisibility(View.INVISIBLE);
	}

	private void _showContentPanel() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelContent.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		panelContent.setLayoutParams(params);
		panelContent.setVisibility(View.VISIBLE);
	}

	/**
	 * The main action button goes through onSlideCompleted, so the button and the slider share one
	 * path for booking and refreshing.
	 */
	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.mobilitymap_btn_back) {
			onBack();
		} else if (v.getId() == R.id.mobilitymap_btn_menu) {
			showVehicleActionsMenu();
		} else if (v.getId() == R.id.mobilitymap_btn_mainaction) {
			onSlideCompleted(slideToBook);
		} else if (v.getId() == R.id.mobilitymap_btn_mylocation) {
			_resetCameraToDefault();
		}
	}

	/**
	 * Builds a new popup from menuActions each time it is called; each row closes the popup before
	 * running its action. The popup sits at the top right, 6 dp from the edge and one button
	 * height down.
	 */
	private void showVehicleActionsMenu() {
		if (menuActions != null && menuActions.size() > 0) {
			final View contentView = tuiController.inflateView(R.layout.dlg_bookingdetails_overflowmenu);
			final LinearLayout root = contentView.findViewById(R.id.overflowmenu_root);
			for (int i = 0; i < menuActions.size(); i++) {
				final NavigationMenuAction action = menuActions.get(i);
				final View item = tuiController.inflateView(R.layout.item_bookingdetails_overflowmenu);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeVehicleActionsMenu();
						action.run();
					}
				});
				final ImageView icon = item.findViewById(R.id.item_overflowmenu_icon);
				final TextView text = item.findViewById(R.id.item_overflowmenu_txt);
				icon.setImageDrawable(action.getIconDrawable());
				text.setText(action.getText());
				root.addView(item);
			}
			vehicleActionsMenuPopup = new PopupWindow(contentView,
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			vehicleActionsMenuPopup.setOutsideTouchable(true);
			vehicleActionsMenuPopup.setFocusable(true);
			vehicleActionsMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			vehicleActionsMenuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			vehicleActionsMenuPopup.showAtLocation(btnMenu, Gravity.TOP | Gravity.RIGHT,
					DisplayUtils.dp2px(tuiController.getContext().getResources(), 6F), btnMenu.getHeight());
		}
	}

	/**
	 * Dismisses and drops the popup; calling it with no popup open does nothing.
	 */
	private void closeVehicleActionsMenu() {
		if (vehicleActionsMenuPopup != null) {
			vehicleActionsMenuPopup.dismiss();
			vehicleActionsMenuPopup = null;
		}
	}

	/**
	 * Opens the selected vehicle's prices page; with no selection it does nothing.
	 */
	public void showVehiclePricesInfo() {
		if (currentVehicle != null) {
			final String templateURL = currentVehicle.getPricesInfoURL();
			tuiController.openWeb(templateURL);
		}
	}

	/**
	 * Starts walking navigation to the selected vehicle only when the vehicle reports coordinates.
	 */
	public void navigateToVehicleAddress() {
		if (currentVehicle != null && currentVehicle.hasCoords()) {
			tuiController.openNavigationAppWalkMode(currentVehicle.getLat(), currentVehicle.getLon());
		}
	}

	/**
	 * Picks the camera target in priority order: the booking, then the selected vehicle, then the
	 * last known user location. It removes the walking route first and does nothing until the map
	 * exists.
	 */
	private void _resetCameraToDefault() {
		if (map != null) {
			if (userToVehiclePolyline != null) {
				userToVehiclePolyline.remove();
			}
			final MobilityBooking booking = currentBooking;
			final MobilityVehicle vehicle = currentVehicle;
			if (booking != null) {
				_resetBookingMapCamera(booking);
			} else if (vehicle != null) {
				_resetVehicleMapCamera(vehicle);
			} else {
				Location location = tuiController.getLastLocation();
				if (location != null) {
					mapHelper.moveCamera(location.getLatitude(), location.getLongitude(), false, true);
				}
			}
		}
	}

	/**
	 * Clears helper markers and the route, then repaints the whole list, which highlights the
	 * selected vehicle and dims the rest. It then zooms to the vehicle unless its position is
	 * exactly 0,0.
	 */
	private void _resetVehicleMapCamera(final @NotNull MobilityVehicle vehicle) {
		if (mapHelper != null) {
			mapHelper.removeAllMarkers();
			if (userToVehiclePolyline != null) {
				userToVehiclePolyline.remove();
			}
			_repaintVehicles(currentMobilityVehicleList);
			final LatLng vehicleLatLng = new LatLng(vehicle.getLat(), vehicle.getLon());
			if (vehicleLatLng.latitude != 0F ||
					vehicleLatLng.longitude != 0F) {
				mapHelper.adjustZoomToCoords(true,
						new MapHelper.MapLocation(vehicleLatLng));
			}
		}
	}

	/**
	 * Clears list markers and the route, then draws the booked vehicle as a one-item list built
	 * from booking data so it uses the same marker builder. A booking whose vehicle position is
	 * exactly 0,0 gets no marker or camera move.
	 */
	private void _resetBookingMapCamera(final @NotNull MobilityBooking booking) {
		if (mapHelper != null) {
			_repaintVehicles(null);
			mapHelper.removeAllMarkers();

			if (userToVehiclePolyline != null) {
				userToVehiclePolyline.remove();
			}

			final LatLng vehicleLatLng = new LatLng(booking.getVehicleLat(), booking.getVehicleLon());
			if (vehicleLatLng.latitude != 0F ||
					vehicleLatLng.longitude != 0F) {
				MobilityVehicle tempVehicle = new MobilityVehicle();
				tempVehicle.setFuelStatePercentage(booking.getFuelStatePercentage());
				tempVehicle.setProvider(booking.getProvider());
				tempVehicle.setLat(vehicleLatLng.latitude);
				tempVehicle.setLon(vehicleLatLng.longitude);
				MobilityVehicleList list = new MobilityVehicleList();
				list.setVehicles(new MobilityVehicle[] {tempVehicle});
				_repaintVehicles(list);

				Location lastLocation = tuiController.getLastLocation();
				// Initial and paused bookings fit both the vehicle and the user in view when a fix
				// exists. Only an initial booking also asks for a walking route, which
				// onGeoRouteOk draws.
				if (booking.isInitial() || booking.isPaused()) {
					if (lastLocation != null) {
						if (booking.isInitial()) {
							final Location location = lastLocation;
							final MobilityMapScene callback = this;
							AsyncUtils.execute(new Runnable() {
								@Override
								public void run() {
									tuiController.getAppController().getCommonBookingManager().getGeoRoute(getContext(),
											GetGeoRouteRequest.newWalkingRoute(location.getLatitude(), location.getLongitude(),
													vehicleLatLng.latitude, vehicleLatLng.longitude), callback);
								}
							});
						}
						mapHelper.adjustZoomToCoords(true, new MapHelper.MapLocation(vehicleLatLng),
								new MapHelper.MapLocation(lastLocation));
					} else {
						mapHelper.adjustZoomToCoords(true, new MapHelper.MapLocation(vehicleLatLng));
					}
				} else if (booking.isFinished()) {
					MapMarker originMarker = new MapMarker(booking.getOriginVehicleLat(), booking.getOriginVehicleLon(),
							BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_pick), MapMarker.TYPE_PICKUP);
					MapMarker destMarker = new MapMarker(booking.getDestinationVehicleLat(), booking.getDestinationVehicleLon(),
							BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_dest), MapMarker.TYPE_DEST);
					originMarker.setAnchor(.5F, .5F);
					destMarker.setAnchor(.5F, .5F);
					mapHelper.addMapMarker(originMarker);
					mapHelper.addMapMarker(destMarker);
					mapHelper.adjustZoomToShowAllItems(null);
				}
			}
		}
	}

	/**
	 * Always returns true, so the back key is consumed here and handled as navigate-up.
	 */
	@Override
	public boolean onBack() {
		this.onNavigateUp();
		return true;
	}

	/**
	 * Deselects only while a vehicle panel is shown and no booking exists: it clears the
	 * selection, markers and zones, then calls onCameraIdle to fetch vehicles again, which the
	 * three-second limit may skip.
	 */
	private void _onMapClick() {
		if (panelContent.getVisibility() == View.VISIBLE && currentBooking == null) {
			currentVehicle = null;
			btnMenu.setVisibility(View.INVISIBLE);
			_hideContentPanel();
			if (mapHelper != null) {
				mapHelper.removeAllMarkers();
			}
			this.setShowZones(false);
			onCameraIdle();
		}
	}

	/**
	 * Closes layers in order: the progress overlay, then the damages overlay, then the scene
	 * itself. The request flag is released only when the continue button is showing, meaning the
	 * action was never sent; a request already running keeps the flag until its callback runs.
	 */
	@Override
	public void onNavigateUp() {
		if (progressOverlayFrame.getVisibility() == View.VISIBLE) {
			if (progressOverlayContinueButton.getVisibility() == View.VISIBLE) {
				requestingBookingStatusChange = false;
			}
			_closeBookingUpdatingProgress();
		} else if (reportDamagesOverlay.getVisibility() == View.VISIBLE) {
			hideReportDamagesOverlay();
		} else {
			tuiController.backToPrevState();
		}
	}

	/**
	 * Does nothing unless externallyManagedMapsApi is true. Otherwise it sets up the map, replays
	 * the restored list and camera, then shows a historic booking, the restored vehicle, or asks
	 * the server for active bookings, and finally posts a first camera-idle pass.
	 */
	@Override
	public void onMapReady(final GoogleMap _map, boolean externallyManagedMapsApi) {
		if (externallyManagedMapsApi) {
			if (tuiController.hasLocationPermission()) {
				tuiController._requestUILocationTracking();
			}
			this.map = _map;
			// Keeps the user from zooming out past level 5.
			this.map.setMinZoomPreference(5F);
			// A custom LocationSource feeds the map's my-location dot from locationChanged rather
			// than the map's own location provider.
			map.setLocationSource(new LocationSource() {
				@Override
				public void activate(@NotNull OnLocationChangedListener onLocationChangedListener) {
					MobilityMapScene.this.onLocationChangedListener = onLocationChangedListener;
				}

				@Override
				public void deactivate() {
					MobilityMapScene.this.onLocationChangedListener = null;
				}
			});
			map.setMyLocationEnabled(true);
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					_onMapClick();
				}
			});
			final UiSettings settings = map.getUiSettings();
			// The scene's own my-location button (handled in onClick) replaces the map's built-in
			// one.
			settings.setMyLocationButtonEnabled(false);
			settings.setRotateGesturesEnabled(false);
			settings.setMapToolbarEnabled(false);
			final Location location = tuiController.getLastLocation();
			map.setOnCameraIdleListener(this);
			map.setOnMarkerClickListener(this);

			if (restoreState != null && restoreState.currentVehicleList != null) {
				// The coordinate and bounds arguments are zeros because the restored list is
				// replayed as it is; onVehicleListOk does not read them.
				onVehicleListOk(restoreState.currentVehicleList, 0, 0, 0, 0, 0, 0,
						tpId);
			}
			if (restoreState != null && restoreState.cameraPosition != null) {
				map.moveCamera(CameraUpdateFactory.newCameraPosition(restoreState.cameraPosition));
			} else if (_isValidLocation(location)) {
				_moveCameraToUserLocation(location.getLatitude(), location.getLongitude(), false);
			}

			final MobilityVehicle vehicle = currentVehicle;
			if (restoreState != null && restoreState.historicBookingToShow != null) {
				onGetMobilityBookingDetailOk(restoreState.historicBookingToShow);
			} else if (vehicle != null) {
				_showVehiclePanel(vehicle, false);
				// Auto-booking runs only when the restored selection has the same internal id as
				// the current vehicle and the flag is set. The flag is cleared before booking, so
				// it fires once per restore.
				if (restoreState != null && restoreState.selectedVehicle != null &&
						restoreState.selectedVehicle.getIdInternal().equals(vehicle.getIdInternal()) &&
						restoreState.autoBooking) {
					restoreState.autoBooking = false;
					final MobilityServiceAction bookingAction = vehicle.getBookingAction();
					if (bookingAction != null) {
						_checkVehicleBookingRequisitesAndBook(bookingAction);
					}
				}
			} else {
				// With nothing selected or restored, the scene first checks for an active booking;
				// the reply goes to onGetActiveMobilityBookingsOk or
				// onGetActiveMobilityBookingsError.
				_showProgress();
				final MobilityMapScene callback = this;
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						tuiController.getAppController().getMobilityManager()
								.requestActiveBookings(getContext(), callback,
										true);
					}
				});
			}

			// Posted rather than called directly, so it runs after the camera moves above have
			// been queued; with nothing selected it sends the first vehicle request.
			tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					MobilityMapScene.this.onCameraIdle();
				}
			});
		}
	}

	/**
	 * Shows only the first notification, joining short and long text with a newline. The
	 * background comes from the notification colour, falling back to 0xFF4B90E0. Text is black
	 * when luminance is 0.5 or more and white otherwise; the fallback has a luminance of about
	 * 0.27, so its text is white.
	 */
	private void _showNotifications(MobilityServiceNotification[] notifications) {
		if ((notifications != null) && (notifications.length != 0)) {
			txtStatus.setVisibility(View.VISIBLE);
			MobilityServiceNotification ntf = notifications[0];
			StringBuilder notifySB = new StringBuilder(128);
			if (StringUtils.isNoEmpty(ntf.getShortText())) {
				notifySB.append(ntf.getShortText());
			}
			if (StringUtils.isNoEmpty(ntf.getLongText())) {
				if (notifySB.length() > 0) {
					notifySB.append("\n");
				}
				notifySB.append(ntf.getLongText());
			}

			txtStatus.setText(notifySB);
			int bgColor = ParserUtils.parseColor(ntf.getColor(), 0XFF4B90E0);
			int txtColor = (ColorUtils.calculateLuminance(bgColor) >= 0.5) ? 0XFF000000 : 0XFFFFFFFF;
			txtStatus.setBackgroundColor(bgColor);
			txtStatus.setTextColor(txtColor);
		} else {
			txtStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Browses vehicles only while nothing is selected or booked, and needs a map and a valid fix.
	 * Requests are at least 3000 ms apart: after a request at t=10000, an idle at t=12500 is
	 * skipped and one at t=13001 goes through.
	 */
	@Override
	public void onCameraIdle() {
		if (currentBooking == null && currentVehicle == null) {
			Location location = tuiController.getLastLocation();
			if (map != null && _isValidLocation(location) &&
					(lastVehicleRequest == 0 || (lastVehicleRequest + 3000) < System.currentTimeMillis())) {
				lastVehicleRequest = System.currentTimeMillis();
				final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
				_requestNearVehicles(location.getLatitude(), location.getLongitude(),
						bounds.northeast.latitude, bounds.northeast.longitude,
						bounds.southwest.latitude, bounds.southwest.longitude);
			}
		}
	}

	/**
	 * Centres on the given point at the default zoom with no tilt or bearing; the caller chooses
	 * animated or instant.
	 */
	private void _moveCameraToUserLocation(double lat, double lon, boolean animate) {
		final LatLng location = new LatLng(lat, lon);
		final CameraUpdate camera = CameraUpdateFactory.newCameraPosition(new CameraPosition(location, DEFAULT_USER_LOCATION_ZOOM, 0F, 0F));
		if (animate) {
			map.animateCamera(camera);
		} else {
			map.moveCamera(camera);
		}
	}

	/**
	 * A fix is usable only when it reports accuracy, that accuracy is under 300 m, and it is not
	 * exactly 0,0. A fix with accuracy 350 m is rejected, and so is one with no accuracy value.
	 */
	private boolean _isValidLocation(Location location) {
		return (location != null && location.hasAccuracy() && location.getAccuracy() < 300 &&
				(location.getLatitude() != 0 || location.getLongitude() != 0));
	}

	/**
	 * Every fix is forwarded to the map's location dot. The camera follows only before the first
	 * vehicle request and with nothing selected; the move triggers onCameraIdle, which sets
	 * lastVehicleRequest and stops further recentring unless a list error resets it to 0.
	 */
	@Override
	public void locationChanged(Location location) {
		final LocationSource.OnLocationChangedListener onLocationChangedListener =
				this.onLocationChangedListener;
		if (onLocationChangedListener != null) {
			onLocationChangedListener.onLocationChanged(location);
		}

		if (_isValidLocation(location) && lastVehicleRequest == 0
				&& this.map != null
				&& currentVehicle == null && currentBooking == null) {
			this._moveCameraToUserLocation(location.getLatitude(), location.getLongitude(), false);
		}
	}

	/**
	 * Called from ToolbarHelper.refreshToolbar; only a booking's actions become toolbar entries,
	 * and types _buildNavAction does not know are dropped. It returns null with no booking, and
	 * the separator is hidden whenever the result is empty.
	 */
	@Override
	public ArrayList<NavigationMenuAction> buildToolbarActions() {
		ArrayList<NavigationMenuAction> actions = null;
		if (currentBooking != null && currentBooking.getActionList() != null &&
				currentBooking.getActionList().length > 0) {
			actions = new ArrayList<>(currentBooking.getActionList().length);
			NavigationMenuAction action;
			for (int i = 0; i < currentBooking.getActionList().length; i++) {
				action = this._buildNavAction(currentBooking.getActionList()[i]);
				if (action != null) {
					actions.add(action);
				}
			}
		}
		if (actions == null || actions.size() == 0) {
			separatorToolbar.setVisibility(View.GONE);
		} else {
			separatorToolbar.setVisibility(View.VISIBLE);
		}
		return actions;
	}

	/**
	 * Maps one booking action to an icon and a runnable, taking the first matching type. Phone and
	 * report-damage actions keep the default phone icon, and an unknown type gives null. The maps
	 * coordinates and the damage text are captured when the entry is built, not when it is tapped.
	 */
	private @Nullable NavigationMenuAction _buildNavAction(final @NotNull MobilityServiceAction action) {
		NavigationMenuAction result = null;
		NavMenuRunnable navMenuRun = null;
		int iconRes = R.drawable.ic_phone2;
		if (action.isTypeMobilityStart()) {
			iconRes = R.drawable.ic_mobility_start;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_startTrip(action.getConfirmation());
				}
			};
		} else if (action.isTypeMobilityFinish()) {
			iconRes = R.drawable.ic_mobility_finish;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_finishTrip(action.getText(), action.getConfirmation());
				}
			};
		} else if (action.isTypeMobilityPause()) {
			iconRes = R.drawable.ic_mobility_pause;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_pauseTrip(action.getConfirmation());
				}
			};
		} else if (action.isTypeMobilityResume()) {
			iconRes = R.drawable.ic_mobility_start;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_resumeTrip(action.getConfirmation());
				}
			};
		} else if (action.isTypeMobilityCancel()) {
			iconRes = R.drawable.ic_cancel2;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_cancelBooking(action.getConfirmation());
				}
			};
		} else if (action.isTypeMobilityOpenTrunk()) {
			iconRes = R.drawable.ic_vehicle_opentrunk;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_openTrunk();
				}
			};
		} else if (action.isTypeMobilityPhoneCall()) {
			final String phoneNumber = action.getPhoneNumber();
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					if (StringUtils.isNoEmpty(phoneNumber)) {
						tuiController.requestDialPhone(phoneNumber);
					}
				}
			};
		} else if (action.isTypeWeb()) {
			iconRes = R.drawable.ic_help2;
			final String templateURL = action.getTemplateUrl();
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					if (StringUtils.isNoEmpty(templateURL)) {
						tuiController.openWeb(templateURL);
					}
				}
			};
		} else if (action.isTypeMobilityMaps()) {
			iconRes = R.drawable.ic_navigation2;
			// The vehicle position is captured now; after the vehicle moves, the entry keeps the
			// old point until the toolbar is rebuilt.
			double _lat = currentBooking == null ? 0 : currentBooking.getVehicleLat();
			double _lon = currentBooking == null ? 0 : currentBooking.getVehicleLon();
			final double lat = _lat;
			final double lon = _lon;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					if (lat != 0 || lon != 0) {
						tuiController.openNavigationAppWalkMode(lat, lon);
					}
				}
			};
		} else if (action.isTypeMobilityReportDamage()) {
			// With no booking the damage text is empty, so the overlay shows the no-damages
			// message.
			final String damages = currentBooking == null ? "" : currentBooking.getDamageDescription();
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_openReportDamages(action.getPhoneNumber(), null, damages);
				}
			};
		} else if (action.isTypeMobilityFindVehicle()) {
			iconRes = R.drawable.ic_vehicle_findvehicle;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_findBookingVehicle();
				}
			};
		} else if (action.isTypeMobilityOpenSeat()) {
			iconRes = R.drawable.ic_vehicle_opentrunk;
			navMenuRun = new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_openSeat();
				}
			};
		}
		if (navMenuRun != null) {
			result = new NavigationMenuAction(tuiController, action.getText(),
					getContext().getResources().getDrawable(iconRes),
					navMenuRun);
		}
		return result;
	}

	/**
	 * Uses the shared status flag but only the small spinner, not the overlay; the reply clears
	 * the flag in the find-vehicle callbacks.
	 */
	private void _findBookingVehicle() {
		if (!requestingBookingStatusChange) {
			if (currentBooking != null) {
				requestingBookingStatusChange = true;
				_showProgress();
				final MobilityMapScene callback = this;
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						tuiController.getAppController().getMobilityManager().findBookingVehicle(getContext(), currentBooking.getId(),
								callback);
					}
				});
			}
		}
	}

	/**
	 * Same flow as finding the vehicle: the flag is set, the spinner is shown, and the request for
	 * the current booking runs on a background thread.
	 */
	private void _openSeat() {
		if (!requestingBookingStatusChange) {
			if (currentBooking != null) {
				requestingBookingStatusChange = true;
				_showProgress();
				final MobilityMapScene callback = this;
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						tuiController.getAppController().getMobilityManager().openSeat(getContext(), currentBooking.getId(),
								callback);
					}
				});
			}
		}
	}

	/**
	 * Builds overflow-menu entries for a browsed vehicle. Unavailable actions and types other than
	 * phone, web and maps give null; the web prices subtype swaps in the prices icon.
	 */
	private @Nullable NavigationMenuAction _buildVehicleMenuAction(final @NotNull MobilityServiceAction action) {
		NavigationMenuAction result = null;
		NavMenuRunnable navMenuRun = null;
		int iconRes = R.drawable.ic_phone2;
		if (action.isAvailable()) {
			if (action.isTypeMobilityPhoneCall()) {
				iconRes = R.drawable.ic_phone2;
				final String phoneNumber = action.getPhoneNumber();
				navMenuRun = new NavMenuRunnable() {
					@Override
					public void run(TakseeUIController tuiController) {
						if (StringUtils.isNoEmpty(phoneNumber)) {
							tuiController.requestDialPhone(phoneNumber);
						}
					}
				};
			} else if (action.isTypeWeb()) {
				iconRes = R.drawable.ic_help2;
				if (action.isSubTypeMobilityPrices()) {
					iconRes = R.drawable.ic_prices;
				}
				final String templateUrl = action.getTemplateUrl();
				navMenuRun = new NavMenuRunnable() {
					@Override
					public void run(TakseeUIController tuiController) {
						if (StringUtils.isNoEmpty(templateUrl)) {
							tuiController.openWeb(templateUrl);
						}
					}
				};
			} else if (action.isTypeMobilityMaps()) {
				iconRes = R.drawable.ic_navigation2;
				// Coordinates are taken from the selected vehicle when the entry is built; with no
				// vehicle both are 0, and tapping the entry then does nothing.
				double _lat = currentVehicle == null ? 0 : currentVehicle.getLat();
				double _lon = currentVehicle == null ? 0 : currentVehicle.getLon();
				final double lat = _lat;
				final double lon = _lon;
				navMenuRun = new NavMenuRunnable() {
					@Override
					public void run(TakseeUIController tuiController) {
						if (lat != 0 || lon != 0) {
							tuiController.openNavigationAppWalkMode(lat, lon);
						}
					}
				};
			}
		}
		if (navMenuRun != null) {
			result = new NavigationMenuAction(tuiController, action.getText(),
					getContext().getResources().getDrawable(iconRes),
					navMenuRun);
		}
		return result;
	}

	/**
	 * Shows the damages overlay with the action bar and the scene title. The call button appears
	 * only with a phone number, and any exception from dialling is swallowed. The mail button is
	 * hidden when no email is given.
	 */
	private void _openReportDamages(final @Nullable String _phoneNumber, final @Nullable String _email,
									final @Nullable String _damages) {
		reportDamagesOverlay.setVisibility(View.VISIBLE);
		tuiController._showActionBar();
		this.setSceneName(R.string.mobilityreportdamage_call);
		TextView txt = reportDamagesOverlay.findViewById(R.id.mobilityreportdamage_txt_damages);
		if (StringUtils.isNoEmpty(_damages)) {
			txt.setText(_damages);
		} else {
			txt.setText(R.string.mobilityreportdamage_nodamages);
		}
		View btnCall = reportDamagesOverlay.findViewById(R.id.mobilityreportdamage_btn_call);
		if (StringUtils.isNoEmpty(_phoneNumber)) {
			btnCall.setVisibility(View.VISIBLE);
			btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideReportDamagesOverlay();
					try {
						tuiController.dialPhone(_phoneNumber);
					} catch (Exception ignored) {}
				}
			});
		} else {
			btnCall.setVisibility(View.GONE);
		}
		View btnSendEMail = reportDamagesOverlay.findViewById(R.id.mobilityreportdamage_btn_mail);
		if (!StringUtils.isNoEmpty(_email)) {
			btnSendEMail.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the overlay and the action bar that _openReportDamages showed.
	 */
	private void hideReportDamagesOverlay() {
		reportDamagesOverlay.setVisibility(View.GONE);
		tuiController._hideActionBar();
	}

	/**
	 * Sets the flag before showing the overlay, so a second tap is ignored. The request runs on a
	 * background thread once confirmed, or at once when there is no confirmation to wait for, and
	 * sends the last location, or 0,0 without one.
	 */
	private synchronized void _startTrip(@Nullable MobilityServiceActionConfirmation confirmation) {
		if (!requestingBookingStatusChange) {
			requestingBookingStatusChange = true;
			_showBookingUpdatingProgress(R.string.mobilitybooking_stateprogress_starting,
					R.string.mobilitybooking_stateprogress_starting_body, true, confirmation,
					() -> {
						Location location = tuiController.getLastLocation();
						double lat = location == null ? 0 : location.getLatitude();
						double lon = location == null ? 0 : location.getLongitude();
						tuiController.getAppController().getMobilityManager().startTrip(getContext(), currentBooking.getId(), lat, lon, MobilityMapScene.this);
					});
		}
	}

	/**
	 * Builds a default title, question and cancel label when the server gives no confirmation,
	 * using the action text as the continue label. So finishing waits for continue whenever that
	 * text is non-empty. The body is left-aligned, unlike the other operations.
	 */
	private synchronized void _finishTrip(String continueText, @Nullable MobilityServiceActionConfirmation confirmation) {
		if (confirmation == null) {
			confirmation = new MobilityServiceActionConfirmation();
			confirmation.setTitle(getString(R.string.mobilitymap_finishConfirmation_title));
			confirmation.setQuestion(getString(R.string.mobilitymap_finishConfirmation_msg));
			confirmation.setContinueText(continueText);
			confirmation.setCancelText(getString(R.string.common_cancel));
		}
		MobilityServiceActionConfirmation finalConfirmation = confirmation;
		if (!requestingBookingStatusChange) {
			requestingBookingStatusChange = true;
			_showBookingUpdatingProgress(R.string.mobilitybooking_stateprogress_finishing,
					R.string.mobilitybooking_stateprogress_finishing_body, false, finalConfirmation,
					() -> tuiController.getAppController().getMobilityManager().finishTrip(getContext(), currentBooking.getId(), MobilityMapScene.this));
		}
	}

	/**
	 * Same flow as starting, without a location: the flag, then the overlay, then pauseTrip on a
	 * background thread after any confirmation.
	 */
	private synchronized void _pauseTrip(@Nullable MobilityServiceActionConfirmation confirmation) {
		if (!requestingBookingStatusChange) {
			requestingBookingStatusChange = true;
			_showBookingUpdatingProgress(R.string.mobilitybooking_stateprogress_pausing,
					R.string.mobilitybooking_stateprogress_pausing_body, true, confirmation,
					() -> tuiController.getAppController().getMobilityManager().pauseTrip(getContext(), currentBooking.getId(), MobilityMapScene.this));
		}
	}

	/**
	 * Same flow as pausing, but calls resumeTrip.
	 */
	private synchronized void _resumeTrip(@Nullable MobilityServiceActionConfirmation confirmation) {
		if (!requestingBookingStatusChange) {
			requestingBookingStatusChange = true;
			_showBookingUpdatingProgress(R.string.mobilitybooking_stateprogress_resuming,
					R.string.mobilitybooking_stateprogress_resuming_body, true, confirmation,
					() -> tuiController.getAppController().getMobilityManager().resumeTrip(getContext(), currentBooking.getId(), MobilityMapScene.this));
		}
	}

	/**
	 * Same flow as the other status changes; the reply goes to the status-change callbacks, which
	 * clear the flag and refresh the booking.
	 */
	private synchronized void _cancelBooking(@Nullable MobilityServiceActionConfirmation confirmation) {
		if (!requestingBookingStatusChange) {
			requestingBookingStatusChange = true;
			final MobilityMapScene callback = this;
			_showBookingUpdatingProgress(R.string.mobilitybooking_stateprogress_cancelling,
					R.string.mobilitybooking_stateprogress_cancelling_body, true, confirmation,
					new Runnable() {
						@Override
						public void run() {
							tuiController.getAppController().getMobilityManager().cancelBooking(getContext(), currentBooking.getId(),
									callback);
						}
					});
		}
	}

	/**
	 * Opens the trunk with only the small spinner and no confirmation; currentBooking is read on
	 * the background thread when the task runs.
	 */
	private synchronized void _openTrunk() {
		if (!requestingBookingStatusChange) {
			requestingBookingStatusChange = true;
			_showProgress();
			final MobilityMapScene callback = this;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getMobilityManager().openTrunk(getContext(), currentBooking.getId(),
							callback);
				}
			});
		}
	}

	/**
	 * Stops location tracking, the map and both timer threads while the scene is off screen;
	 * resumeScene starts them again.
	 */
	@Override
	public void pauseScene() {
		super.pauseScene();
		tuiController.stopUILocationTracking();
		if (mapHelper != null) {
			mapHelper.onPause();
		}
		_stopRemainingTimeToStartTripTimer();
		_stopTripTimer();
	}

	/**
	 * Restarts the map and location tracking, then redraws any booking, which restarts the timer
	 * that matches its state.
	 */
	@Override
	public void resumeScene() {
		if (mapHelper != null) {
			mapHelper.onStart();
			if (tuiController.hasLocationPermission()) {
				tuiController._requestUILocationTracking();
			}
		}
		if (currentBooking != null) {
			_showBooking(currentBooking);
		}
	}

	/**
	 * Destroys the map and stops both timers, so their threads leave their loops.
	 */
	@Override
	public void close() {
		if (mapHelper != null) {
			mapHelper.destroy();
		}
		tuiController.stopUILocationTracking();
		_stopRemainingTimeToStartTripTimer();
		_stopTripTimer();
	}

	/**
	 * Called from the manager's thread, and also straight from onMapReady with a restored list. UI
	 * work is posted; the coordinate, bounds and program arguments are not used.
	 */
	@Override
	public void onVehicleListOk(final MobilityVehicleList list, double userLat, double userLon,
								double latNE, double lonNE, double latSW, double lonSW,
								Long travelProgramId) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				currentMobilityVehicleList = list;
				_repaintVehicles(list);
			}
		});
	}

	/**
	 * Resets lastVehicleRequest to 0, so the next camera stop retries without the three-second
	 * wait, and clears the vehicle markers.
	 */
	@Override
	public void onVehicleListError(final String errorText, Long travelProgramId) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
				lastVehicleRequest = 0;
				_repaintVehicles(null);
			}
		});
	}

	/**
	 * Does nothing before the map exists. Otherwise it removes every old marker and adds one per
	 * vehicle. Highlighting works like this: with no selection, all markers are normal; a one-item
	 * list whose vehicle reports isDummy is highlighted; otherwise the matching id is highlighted
	 * and the others are drawn at alpha 0.6.
	 */
	private void _repaintVehicles(MobilityVehicleList list) {
		if (map != null) {
			synchronized (vehicleMarkers) {
				for (Marker mark : vehicleMarkers) {
					mark.remove();
				}
				vehicleMarkers.clear();
			}
			if (list != null && list.getVehicles() != null && list.getVehicles().length > 0) {
				boolean detailedMarkers = _showDetailedMapMarkers(map);
				MarkerOptions optn;
				boolean dimmed;
				boolean isCurrentVehicle;
				synchronized (vehicleMarkers) {
					for (MobilityVehicle vehicle : list.getVehicles()) {
						if (currentVehicle == null) {
							isCurrentVehicle = false;
							dimmed = false;
						} else if (list.getVehicles().length == 1 && vehicle.isDummy()) {
							isCurrentVehicle = true;
							dimmed = false;
						} else {
							isCurrentVehicle = currentVehicle.getIdInternal().equals(vehicle.getIdInternal());
							dimmed = !isCurrentVehicle;
						}
						// The selected vehicle always gets the detailed marker; the others do only
						// at zoom 14 or above.
						optn = MobilityHelper.buildVehicleMapMarker(tuiController, vehicle, isCurrentVehicle || detailedMarkers,
								true, isCurrentVehicle);
						if (optn != null) {
							if (dimmed) {
								optn.alpha(0.6F);
							}
							final Marker newMarker = map.addMarker(optn);
							vehicleMarkers.add(newMarker);
							newMarker.setTag(vehicle);
						}
					}
				}
			}
		}
	}

	/**
	 * At zoom 13.9 this returns false, so markers are plain and onMarkerClick ignores taps; at
	 * 14.0 it returns true.
	 */
	private boolean _showDetailedMapMarkers(GoogleMap map) {
		final float CAMERA_ZOOM_DETAIL_MARKERS = 14F;
		return map.getCameraPosition().zoom >= CAMERA_ZOOM_DETAIL_MARKERS;
	}

	/**
	 * Ignores taps during a booking or below the detail zoom. For a vehicle marker it returns
	 * true, which stops the map's default marker handling, and opens the panel on the UI thread;
	 * any other case returns false. Errors from usage tracking are swallowed.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (currentBooking == null) {
			if (_showDetailedMapMarkers(map)) {
				if (marker != null && marker.getTag() != null) {
					final Object markerTag = marker.getTag();
					if (markerTag instanceof MobilityVehicle) {
						boolean result = true;
						try {
							tuiController.getAppController().getUsageStatsManager().trackMapMarkerClickMobilityVehicle();
						} catch (Throwable ignored) {}
						final MobilityVehicle item = (MobilityVehicle) markerTag;
						tuiController.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								_showVehiclePanel(item, false);
							}
						});
						return result;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the booking panel and turns the trip timer and parking zones on only while the
	 * booking is started or paused. It hides the vehicle-only controls and refreshes the toolbar
	 * so booking actions appear, then recentres the camera.
	 */
	private void _showBooking(final MobilityBooking booking) {
		_showContentPanel();
		txtStatus.setVisibility(View.GONE);
		panelDetailContainer.removeAllViews();
		bookingPanelHolder = new MobilityBookingPanelHolder(tuiController, this, panelDetailContainer);
		bookingPanelHolder.bind(booking);
		if (booking.isStarted() || booking.isPaused()) {
			_startTripTimer();
		} else {
			_stopTripTimer();
		}
		this.setShowZones(booking.isStarted() || booking.isPaused());
		panelSlider.setVisibility(View.GONE);
		btnMainAction.setVisibility(View.GONE);
		btnMenu.setVisibility(View.INVISIBLE);
		toolbarHelper.refreshToolbar();
		boolean notifyFollowingTripAfterRemainingValidationTime = false;
		// An initial booking with a timeValidUntil greater than 0 gets the countdown timer instead
		// of the server notifications; any other booking shows its notification list.
		if (booking.isInitial() && booking.getTimeValidUntil() > 0) {
			notifyFollowingTripAfterRemainingValidationTime = true;
		}
		if (notifyFollowingTripAfterRemainingValidationTime) {
			_startRemainingTimeToStartTripTimer();
		} else {
			_showNotifications(booking.getNotificationList());
		}
		_resetBookingMapCamera(booking);
	}

	/**
	 * Starts a thread only when none is running, so repeated _showBooking calls do not stack
	 * timers.
	 */
	private synchronized void _startTripTimer() {
		if (tripTimerThread == null) {
			tripTimerTask = new TripTimerTask();
			tripTimerThread = new Thread(tripTimerTask);
			tripTimerThread.start();
		}
	}

	/**
	 * Sets the stop flag, then interrupts the thread to cut its one-second sleep short; clearing
	 * both fields lets the next start create a new pair.
	 */
	private synchronized void _stopTripTimer() {
		if (tripTimerThread != null) {
			try {
				if (tripTimerTask != null) {
					tripTimerTask.stop();
					tripTimerTask = null;
				}
				tripTimerThread.interrupt();
				tripTimerThread = null;
			} catch (Throwable ignored) {}
		}
	}

	/**
	 * Same single-thread rule as the trip timer, for the countdown before an initial booking
	 * expires.
	 */
	private synchronized void _startRemainingTimeToStartTripTimer() {
		if (remainingTimeToStartTimerThread == null) {
			remainingTimeToStartTimerTask = new RemainingTimeToStartTimerTask();
			remainingTimeToStartTimerThread = new Thread(remainingTimeToStartTimerTask);
			remainingTimeToStartTimerThread.start();
		}
	}

	/**
	 * Also called from the countdown thread itself when time runs out; the stop flag ends its loop
	 * after the current pass.
	 */
	private synchronized void _stopRemainingTimeToStartTripTimer() {
		if (remainingTimeToStartTimerThread != null) {
			try {
				if (remainingTimeToStartTimerTask != null) {
					remainingTimeToStartTimerTask.stop();
					remainingTimeToStartTimerTask = null;
				}
				remainingTimeToStartTimerThread.interrupt();
				remainingTimeToStartTimerThread = null;
			} catch (Throwable ignored) {}
		}
	}

	/**
	 * Sets the selection first, since the later steps read currentVehicle. A first call with
	 * extendedInfo false binds basic data and asks for details; onVehicleDetailOk then calls again
	 * with true, which refreshes the toolbar and shows the vehicle notifications. Zones and the
	 * camera are refreshed on both calls.
	 */
	private void _showVehiclePanel(MobilityVehicle vehicle, boolean extendedInfo) {
		this.currentVehicle = vehicle;
		_showContentPanel();
		txtStatus.setVisibility(View.GONE);
		panelDetailContainer.removeAllViews();
		final BaseMobilityVehiclePanelHolder holder =
				MobilityVehiclePanelHolderFactory.buildHolder(tuiController, this, panelDetailContainer, vehicle.getProvider());
		if (holder != null) {
			holder.bind(vehicle, extendedInfo);
		}
		_processVehicleActions(vehicle);
		if (extendedInfo) {
			toolbarHelper.refreshToolbar();
			_showNotifications(currentVehicle.getNotifications());
		} else {
			_requestVehicleDetail(vehicle);
		}
		this.setShowZones(true);
		_resetVehicleMapCamera(vehicle);
	}

	/**
	 * Sorts the vehicle actions: refresh-detail, book and book-by-QR each drive a control, and the
	 * rest become menu entries. When a type repeats, the last one wins. The main button prefers
	 * refresh over QR, and the slider is enabled only when the booking action is available.
	 */
	private void _processVehicleActions(final MobilityVehicle vehicle) {
		this.menuActions = new ArrayList<>(4);
		MobilityServiceAction tempAction;
		MobilityServiceAction bookingAction = null;
		MobilityServiceAction mainAction = null;
		MobilityServiceAction qrAction = null;
		if (vehicle.getActions() != null && vehicle.getActions().length > 0) {
			for (int i = 0; i < vehicle.getActions().length; i++) {
				tempAction = vehicle.getActions()[i];
				if (tempAction.isTypeMobilityRefreshVehicleDetail()) {
					mainAction = tempAction;
				} else if (tempAction.isTypeMobilityBookVehicle()) {
					bookingAction = tempAction;
				} else if (tempAction.isTypeMobilityBookVehicleScanningQR()) {
					qrAction = tempAction;
				} else {
					final NavigationMenuAction navAction = _buildVehicleMenuAction(tempAction);
					if (navAction != null) {
						menuActions.add(navAction);
					}
				}
			}
		}
		if (bookingAction != null) {
			panelSlider.setVisibility(View.VISIBLE);
			slideToBook.setEnabled(bookingAction.isAvailable());
		} else {
			panelSlider.setVisibility(View.GONE);
		}
		if (mainAction != null) {
			btnMainAction.setVisibility(View.VISIBLE);
			btnMainAction.setText(mainAction.getText());
			btnMainAction.setEnabled(mainAction.isAvailable());
		} else if (qrAction != null) {
			btnMainAction.setVisibility(View.VISIBLE);
			btnMainAction.setText(qrAction.getText());
			btnMainAction.setEnabled(qrAction.isAvailable());
		} else {
			btnMainAction.setVisibility(View.GONE);
		}
		if (menuActions != null && menuActions.size() > 0) {
			btnMenu.setVisibility(View.VISIBLE);
		} else {
			btnMenu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends the vehicle's internal id, the payment profile and the user position, or 0,0 without a
	 * fix; the reply goes to onVehicleDetailOk or onVehicleDetailError.
	 */
	private synchronized void _requestVehicleDetail(final @NotNull MobilityVehicle vehicle) {
		if (!requestingVehicleDetails) {
			requestingVehicleDetails = true;
			_showProgress();
			final Location location = tuiController.getLastLocation();
			final double lat = location == null ? 0 : location.getLatitude();
			final double lon = location == null ? 0 : location.getLongitude();
			final MobilityMapScene callback = this;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getMobilityManager().getVehicleDetail(getContext(),
							vehicle.getIdInternal(), ppId, lat, lon, callback);
				}
			});
		}
	}

	/**
	 * Uses the booking action if it is available, falls back to an available refresh-detail
	 * action, and does nothing when neither exists.
	 */
	@Override
	public void onSlideCompleted(SlideButton slideButton) {
		if (currentVehicle != null) {
			MobilityServiceAction action = currentVehicle.getBookingAction();
			if (action == null || !action.isAvailable()) {
				action = currentVehicle.getRefreshDetailAction();
				if (action == null || !action.isAvailable()) {
					action = null;
				}
			}
			if (action != null) {
				_checkVehicleBookingRequisitesAndBook(action);
			}
		}
	}

	/**
	 * Order of the checks: the profile-requirements wizard runs first; when it finishes, the map
	 * scene it restores auto-books and so runs the task. Next comes booking-breaks selection, when
	 * asked for and none is held yet. Then
	 * wallet validation, when the amount is above 0 and not already validated. Only then does the
	 * booking, QR scan or detail refresh happen.
	 */
	private void _checkVehicleBookingRequisitesAndBook(final @NotNull MobilityServiceAction action) {
		// The final boolean passed to the breaks screen and to wallet validation is true for
		// booking actions and false for a detail refresh. Wallet validation is skipped when the
		// amount is 0 or the restored state shows the wallet was already validated.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (action.isTypeMobilityBookVehicle() || action.isTypeMobilityBookVehicleScanningQR()) {
					if (action.isAskBookingBreaks() && bookingBreaks == null) {
						tuiController.getNavigationController().gotoMobilityBookingBreaks(ppId, tpId,
								action.getValidatePaymentAmount(), _buildRestoreInfo(), true);
					} else if (action.getValidatePaymentAmount() > 0 &&
							(restoreState == null || !restoreState.walletValidated)) {
						MobilityHelper.validateMobilityForBooking(tuiController, ppId, tpId,
								action.getValidatePaymentAmount(), progressBar, _buildRestoreInfo(),
								true);
					} else if (action.isTypeMobilityBookVehicle()) {
						_requestVehicleBooking(currentVehicle);
					} else if (action.isTypeMobilityBookVehicleScanningQR()) {
						_openQRScannerToBook(currentVehicle);
					}
				} else if (action.isTypeMobilityRefreshVehicleDetail()) {
					if (action.isAskBookingBreaks() && bookingBreaks == null) {
						tuiController.getNavigationController().gotoMobilityBookingBreaks(ppId, tpId,
								action.getValidatePaymentAmount(), _buildRestoreInfo(), false);
					} else if (action.getValidatePaymentAmount() > 0 &&
							(restoreState == null || !restoreState.walletValidated)) {
						MobilityHelper.validateMobilityForBooking(tuiController, ppId, tpId,
								action.getValidatePaymentAmount(), progressBar, _buildRestoreInfo(),
								false);
					} else {
						_requestVehicleDetail(currentVehicle);
					}
				}
			}
		};
		// The profile wizard runs only when requirements are listed. On completion it clears them
		// from the action and sets autoBooking on the restore info, so the requirements are not
		// asked for again.
		if (action.getUserProfileRequirements() != null && action.getUserProfileRequirements().length > 0) {
			final UserProfileReqStep[] requirementsSteps =
					UserProfileReqWizard.buildReqSteps(tuiController,
							action.getUserProfileRequirements(), ppId);
			final MobilityHomeState restoreInfo = _buildRestoreInfo();
			// The wizard ends by restoring a new map scene from restoreInfo, which books once the
			// requirements are met (this scene is gone by then).
			final UserProfileReqWizard wizard =
					new UserProfileReqWizard(tuiController, requirementsSteps, () -> {
						action.setUserProfileRequirements(null);
						restoreInfo.autoBooking = true;
					});
			// The restore info is registered as the current map scene's extras before the wizard
			// starts, so the same object gets the autoBooking flag set later.
			tuiController._updateCurrentMobilityMapSceneExtras(restoreInfo);
			tuiController.startUPRWizard(wizard);
		} else {
			task.run();
		}
	}

	/**
	 * Without the camera permission, the scan is stored as a pending task and either a rationale
	 * dialog opens or the permission is requested directly; onRequestPermissionsResult runs the
	 * task once access is granted.
	 */
	private void _openQRScannerToBook(final @NotNull MobilityVehicle vehicle) {
		if (!tuiController.hasCameraPermission()) {
			this.onCameraPermisionGrantTask = new Runnable() {
				@Override
				public void run() {
					_gotoQRScanner(vehicle);
				}
			};

			if (tuiController.shouldAskForCameraPermission()) {
				tuiController._openCameraPermissionForQRScanInfoDialog(R.string.permissionRequests_camera_qrscanmobility);
			} else {
				tuiController._requestCameraForQRScanPermission();
			}
		} else {
			_gotoQRScanner(vehicle);
		}
	}

	/**
	 * Adds a provider-specific hint text for one provider, and null otherwise. The scan listener
	 * posts to the UI thread and ignores empty results.
	 */
	private void _gotoQRScanner(final @NotNull MobilityVehicle vehicle) {
		String overrideInstructionsText = vehicle.isProviderBiciMad() ? getString(R.string.mobilitybooking_scanhint_bicimad) : null;
		OnQRScanResultListener scanResultListener = new OnQRScanResultListener() {
			@Override
			public void onQRScannerResult(final @NotNull String qrData) {
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (StringUtils.isNoEmpty(qrData)) {
							_showProgress();
							AsyncUtils.execute(new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					}
				});
			}
		};
		MobilityBookQRScannerScene.MobilityBookingByQRScanParams extras =
				new MobilityBookQRScannerScene.MobilityBookingByQRScanParams(scanResultListener,
						ppId, tpId, vehicle, null, overrideInstructionsText);
		tuiController.getNavigationController().gotoMobilityBookScanningQR(extras);
	}

	/**
	 * Stores the camera (null before the map is ready), the vehicle list and the selection; every
	 * other MobilityHomeState field keeps its default.
	 */
	private MobilityHomeState _buildRestoreInfo() {
		final MobilityHomeState result = new MobilityHomeState();
		result.cameraPosition = this.map == null ? null : this.map.getCameraPosition();
		result.currentVehicleList = currentMobilityVehicleList;
		result.selectedVehicle = currentVehicle;
		return result;
	}

	/**
	 * Builds the request with the breaks, program, payment profile, user position (0,0 without a
	 * fix) and the vehicle's internal id. Passing no confirmation makes the overlay send it at
	 * once.
	 */
	private synchronized void _requestVehicleBooking(final MobilityVehicle vehicle) {
		if (!requestingBooking) {
			requestingBooking = true;
			final Location location = tuiController.getLastLocation();
			if (vehicle != null) {
				final MobilityBookingRequest bookingRequest = new MobilityBookingRequest();
				bookingRequest.setBookingBreaks(bookingBreaks);
				bookingRequest.setIdTravelProgram(tpId);
				bookingRequest.setPaymentProfileId(ppId);
				bookingRequest.setUserLat(location == null ? 0 : location.getLatitude());
				bookingRequest.setUserLon(location == null ? 0 : location.getLongitude());
				bookingRequest.setVehicleId(vehicle.getIdInternal());
				final MobilityMapScene callback = this;
				_showBookingUpdatingProgress(R.string.mobilitybooking_stateprogress_booking,
						R.string.mobilitybooking_stateprogress_booking_body, true, null,
						new Runnable() {
							@Override
							public void run() {
								tuiController.getAppController().getMobilityManager().createBooking(getContext(), bookingRequest, callback);
							}
						});
			}
		}
	}

	/**
	 * Hides the slider label while it is dragged; onStopSliding shows it again.
	 */
	@Override
	public void onStartSliding(SlideButton slideButton) {
		if (this.txtSlider.getVisibility() != View.INVISIBLE) {
			this.txtSlider.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStopSliding(SlideButton slideButton) {
		if (this.txtSlider.getVisibility() != View.VISIBLE) {
			this.txtSlider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The flag is cleared on the calling thread, before the UI post, so a new detail request can
	 * start as soon as this one ends.
	 */
	@Override
	public void onVehicleDetailOk(final MobilityVehicle vehicle) {
		this.requestingVehicleDetails = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				_showVehiclePanel(vehicle, true);
			}
		});
	}

	/**
	 * Resets the vehicle-list limit and, when only a vehicle is selected, collapses the panel and
	 * recentres the camera. The selection itself stays set, so the camera goes back to that
	 * vehicle.
	 */
	@Override
	public void onVehicleDetailError(final String errorText) {
		this.requestingVehicleDetails = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
				lastVehicleRequest = 0;
				if (currentBooking == null && currentVehicle != null) {
					_hideContentPanel();
					_resetCameraToDefault();
				}
			}
		});
	}

	/**
	 * currentBooking is set before the UI post, so callbacks that arrive in between already see
	 * the new booking.
	 */
	@Override
	public void onCreateMobilityBookingOk(final @NotNull MobilityBookingStateUpdate bookingStateUpdate) {
		this.requestingBooking = false;
		this.currentBooking = bookingStateUpdate.getBooking();
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				_closeBookingUpdatingProgress();
				_showBooking(bookingStateUpdate.getBooking());
			}
		});
	}

	/**
	 * _onMapClick clears the selection here because the vehicle panel is still showing and no
	 * booking exists.
	 */
	@Override
	public void onCreateMobilityBookingError(final String errorText) {
		this.requestingBooking = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				_closeBookingUpdatingProgress();
				_onMapClick();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	/**
	 * Resolves the string resources and hands off to the String version.
	 */
	private void _showBookingUpdatingProgress(@StringRes int title, @StringRes int body, boolean centeredBody,
											  @Nullable MobilityServiceActionConfirmation confirmation,
											  @NotNull Runnable async) {
		_showBookingUpdatingProgress(this.getString(title), this.getString(body), centeredBody,
				confirmation, async);
	}

	/**
	 * With a confirmation, the overlay shows its title, question and icon (the header image when
	 * no icon URL is given). Cancel closes the overlay and releases the status flag; continue
	 * hides both buttons, spins, then runs the task on a background thread. When there is no
	 * continue text, the task runs at once; without a confirmation, the given title and body show
	 * with a spinner and the task runs at once.
	 */
	private void _showBookingUpdatingProgress(final String title, final String body, final boolean centeredBody,
											  @Nullable MobilityServiceActionConfirmation confirmation,
											  @NotNull Runnable async) {
		progressOverlayFrame.setVisibility(View.VISIBLE);
		progressOverlayBody.setGravity(centeredBody ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
		if (confirmation != null) {
			progressOverlayProgress.setVisibility(View.VISIBLE);
			// The bar shows but does not animate while the user chooses; with a continue button it
			// is hidden until continue is tapped.
			progressOverlayProgress.setIndeterminate(false);
			progressOverlayTitle.setText(confirmation.getTitle());
			progressOverlayBody.setText(confirmation.getQuestion());
			if (StringUtils.isNoEmpty(confirmation.getIconURL())) {
				final Drawable staticResource = AppCompatResources.getDrawable(getContext(), R.drawable.ic_mobility_progressheader);
				SceneUtils.setIconFromURL(tuiController, this.filesCache,
						this.progressOverlayImage, confirmation.getIconURL(), staticResource);
			} else {
				progressOverlayImage.setImageResource(R.drawable.ic_mobility_progressheader);
			}

			if (StringUtils.isNoEmpty(confirmation.getCancelText())) {
				progressOverlayCancelButton.setVisibility(View.VISIBLE);
				progressOverlayCancelButton.setText(confirmation.getCancelText());
				progressOverlayCancelButton.setOnClickListener(view -> {
					_closeBookingUpdatingProgress();
					requestingBookingStatusChange = false;
				});
			} else {
				progressOverlayCancelButton.setVisibility(View.GONE);
			}

			if (StringUtils.isNoEmpty(confirmation.getContinueText())) {
				progressOverlayProgress.setIndeterminate(false);
				progressOverlayProgress.setVisibility(View.INVISIBLE);
				progressOverlayContinueButton.setVisibility(View.VISIBLE);
				progressOverlayContinueButton.setText(confirmation.getContinueText());
				progressOverlayContinueButton.setOnClickListener(view -> {
					progressOverlayCancelButton.setVisibility(View.GONE);
					progressOverlayContinueButton.setVisibility(View.GONE);
					progressOverlayProgress.setVisibility(View.VISIBLE);
					progressOverlayProgress.setIndeterminate(true);
					AsyncUtils.execute(async);
				});
			} else {
				progressOverlayContinueButton.setVisibility(View.GONE);
				progressOverlayProgress.setVisibility(View.VISIBLE);
				progressOverlayProgress.setIndeterminate(true);
				AsyncUtils.execute(async);
			}


		} else {
			progressOverlayProgress.setVisibility(View.VISIBLE);
			progressOverlayProgress.setIndeterminate(true);
			progressOverlayTitle.setText(title);
			progressOverlayBody.setText(body);
			progressOverlayContinueButton.setVisibility(View.GONE);
			progressOverlayCancelButton.setVisibility(View.GONE);
			progressOverlayImage.setImageResource(R.drawable.ic_mobility_progressheader);
			AsyncUtils.execute(async);
		}
	}

	/**
	 * Only hides and clears the overlay; releasing the request flags is left to the callers.
	 */
	private void _closeBookingUpdatingProgress() {
		progressOverlayProgress.setIndeterminate(false);
		progressOverlayTitle.setText("");
		progressOverlayBody.setText("");
		progressOverlayFrame.setVisibility(View.GONE);
	}

	/**
	 * Clears the flag, then acts only while a booking is held. It redraws from the booking
	 * returned in the update when there is one, and otherwise asks the server for the booking
	 * detail.
	 */
	@Override
	public void onMobilityStatusChangeOk(int statusCode, final @NotNull MobilityBookingStateUpdate bookingStateUpdate) {
		this.requestingBookingStatusChange = false;
		if (currentBooking != null) {
			final MobilityMapScene callback = this;
			tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					_closeBookingUpdatingProgress();
					_showProgress();
					if (bookingStateUpdate != null && bookingStateUpdate.getBooking() != null) {
						onGetMobilityBookingDetailOk(bookingStateUpdate.getBooking());
					} else {
						AsyncUtils.execute(new Runnable() {
							// These initialisers run on the UI thread when the Runnable is
							// created, so the location is read there, not on the background
							// thread.
							Location location = tuiController.getLastLocation();
							double lat = location == null ? 0 : location.getLatitude();
							double lon = location == null ? 0 : location.getLongitude();
							@Override
							public void run() {
								tuiController.getAppController().getMobilityManager().requestBookingDetail(getContext(), currentBooking.getId(),
										lat, lon, callback);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Clears the flag and closes both progress indicators so the user can try again.
	 */
	@Override
	public void onMobilityStatusChangeError(int statusCode, final String errorText) {
		this.requestingBookingStatusChange = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				_closeBookingUpdatingProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	/**
	 * Shared entry for fresh details, status-change results and a restored historic booking. It
	 * sets currentBooking on the UI thread, then redraws.
	 */
	@Override
	public void onGetMobilityBookingDetailOk(final MobilityBooking booking) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				currentBooking = booking;
				_showBooking(booking);
			}
		});
	}

	/**
	 * Clears the status flag, because a detail fetch after a status change is still part of that
	 * operation.
	 */
	@Override
	public void onGetMobilityBookingDetailError(final String errorText) {
		this.requestingBookingStatusChange = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	/**
	 * Takes the first booking whose isActive is true and asks for its full detail; if none is
	 * active, it falls back to the restored vehicle. A null or empty array only hides the spinner.
	 */
	@Override
	public void onGetActiveMobilityBookingsOk(final MobilityBooking[] bookings, boolean extendedDetail) {
		final MobilityMapScene callback = this;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				if (bookings != null && bookings.length > 0) {
					MobilityBooking activeBooking = null;
					for (int i = 0; i < bookings.length; i++) {
						activeBooking = bookings[i];
						if (!activeBooking.isActive()) {
							activeBooking = null;
						} else {
							break;
						}
					}
					if (activeBooking != null) {
						final long activeBookingId = activeBooking.getId();
						AsyncUtils.execute(new Runnable() {
							@Override
							public void run() {
								Location location = tuiController.getLastLocation();
								final double lat = location == null ? 0 : location.getLatitude();
								final double lon = location == null ? 0 : location.getLongitude();
								tuiController.getAppController().getMobilityManager().requestBookingDetail(getContext(), activeBookingId,
										lat, lon, callback);
							}
						});
					} else {
						_onMapReadyAndNoActiveBooking();
					}
				}
			}
		});
	}

	/**
	 * Treats a failed lookup as having no active booking, so a restored vehicle still gets its
	 * details reloaded.
	 */
	@Override
	public void onGetActiveMobilityBookingsError(final String errorText) {
		this.requestingBookingStatusChange = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
				_onMapReadyAndNoActiveBooking();
			}
		});
	}

	/**
	 * Reads currentVehicle, which the constructor set from the restored selection; the reply goes
	 * to the vehicle-detail callbacks.
	 */
	private void _onMapReadyAndNoActiveBooking() {
		//Reload the details of the vehicle selected in the restored state
		if (restoreState != null && restoreState.selectedVehicle != null) {
			_showProgress();
			final MobilityMapScene callback = this;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					Location location = tuiController.getLastLocation();
					final double lat = location == null ? 0 : location.getLatitude();
					final double lon = location == null ? 0 : location.getLongitude();
					tuiController.getAppController().getMobilityManager().getVehicleDetail(getContext(),
							currentVehicle.getIdInternal(), ppId, lat, lon, callback);
				}
			});
		}
	}

	/**
	 * Runs on the countdown thread once a second. Time left is timeValidUntil minus now; for
	 * example, 125000 ms is passed through ms2HMS to the MM:SS formatter and shown as a
	 * notification. When the time is up, the timer stops and the booking detail is fetched again
	 * to get its new state.
	 */
	private void _refreshRemainingTimeToStartNotification() {
		MobilityBooking activeBooking = currentBooking;
		boolean notifyFollowingTripAfterRemainingValidationTime = false;
		if (activeBooking != null && activeBooking.isInitial() && activeBooking.getTimeValidUntil() > 0) {
			notifyFollowingTripAfterRemainingValidationTime = true;
		}
		if (notifyFollowingTripAfterRemainingValidationTime) {
			final long time2Start = activeBooking.getTimeValidUntil() - System.currentTimeMillis();
			if (time2Start > 0) {
				final String notifyTime2StarText = FormatterUtils.formatTimeDurationMMSS(TimeUtils.ms2HMS(time2Start));
				final MobilityServiceNotification notif = new MobilityServiceNotification();
				notif.setColor("#4b90e0");
				notif.setLongText(getString(R.string.mobilitymap_booking_notifbeforestar, notifyTime2StarText));
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// Checks again on the UI thread, because the booking may have changed
						// state after the background check.
						MobilityBooking activeBooking = currentBooking;
						boolean notifyFollowingTripAfterRemainingValidationTime = false;
						if (activeBooking != null && activeBooking.isInitial() && activeBooking.getTimeValidUntil() > 0) {
							notifyFollowingTripAfterRemainingValidationTime = true;
						}
						if (notifyFollowingTripAfterRemainingValidationTime) {
							_showNotifications(new MobilityServiceNotification[]{notif});
						}
					}
				});
			} else {
				this._stopRemainingTimeToStartTripTimer();
				final MobilityMapScene callback = this;
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						Location location = tuiController.getLastLocation();
						final double lat = location == null ? 0 : location.getLatitude();
						final double lon = location == null ? 0 : location.getLongitude();
						tuiController.getAppController().getMobilityManager().requestBookingDetail(getContext(),
								activeBooking.getId(), lat, lon, callback);
					}
				});
			}
		} else {
			this._stopRemainingTimeToStartTripTimer();
		}
	}

	/**
	 * Runs on the trip thread once a second and shows the time elapsed since timeInitBooking. A
	 * start time in the future by up to 30 s (0 down to -30000 ms) skips the update but keeps the
	 * timer going; beyond that, or once the booking is no longer started or paused, the timer
	 * stops.
	 */
	private void _refreshTripTime() {
		MobilityBooking activeBooking = currentBooking;
		if (activeBooking != null && (activeBooking.isStarted() || activeBooking.isPaused()) &&
				activeBooking.getTimeInitBooking() > 0) {
			final long time2Start = System.currentTimeMillis() - activeBooking.getTimeInitBooking();
			if (time2Start > 0) {
				final String ellapsedTime = FormatterUtils.formatTimeDurationHHhMMmins(TimeUtils.ms2HMS(time2Start));
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						final MobilityBooking activeBooking = currentBooking;
						if (bookingPanelHolder != null) {
							bookingPanelHolder.updateRideTime(activeBooking, ellapsedTime);
						}
					}
				});
			} else if (time2Start < -30000) {
				this._stopTripTimer();
			}
		} else {
			this._stopTripTimer();
		}
	}

	/**
	 * Uses the booking's vehicle id first and the selected vehicle's id second. It always removes
	 * the drawn polygons, and when showing with a known id it asks for V2 zones; the reply comes
	 * to onMobilityParkingZonesV2Ok or onMobilityParkingZonesV2Error.
	 */
	private void setShowZones(final boolean showZones) {
		this.showZones = showZones;
		final MobilityBooking booking = currentBooking;
		MobilityVehicle vehicle = currentVehicle;
		String vehicleId = null;
		if (booking != null && booking.getIdVehicle() != null) {
			vehicleId = booking.getIdVehicle();
		} else if (vehicle != null) {
			vehicleId = vehicle.getIdInternal();
		}
		synchronized (zonesPolygons) {
			for (Polygon zonePolygon : zonesPolygons) {
				zonePolygon.remove();
			}
			zonesPolygons.clear();
		}
		if (showZones && vehicleId != null) {
			_showProgress();
			final MobilityMapScene callback = this;
			final String finalVehicleId = vehicleId;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getMobilityManager().requestParkingZonesV2(getContext(),
							finalVehicleId, callback);
				}
			});
		}
	}

	/**
	 * Builds the polygon options on the calling thread and adds them to the map on the UI thread,
	 * where zonesPolygons keeps the returned polygons for later removal.
	 */
	@Override
	public void onMobilityParkingZonesOk(final String[] _encodedZones) {
		final ArrayList<PolygonOptions> polygons = _buildZonesPolygons(_encodedZones);
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				if (polygons != null && polygons.size() > 0) {
					synchronized (zonesPolygons) {
						for (PolygonOptions polyOptns : polygons) {
							zonesPolygons.add(map.addPolygon(polyOptns));
						}
					}
				}
			}
		});
	}

	/**
	 * The provider check on the selected vehicle or the booking picks the layout: a large
	 * restricted area with parkable holes, or one polygon per zone.
	 */
	@Override
	public void onMobilityParkingZonesV2Ok(final MobilityParkingGeoAreasResponse _zonesResponse) {
		final boolean hasHoledPolygon = (currentVehicle != null && currentVehicle.isProviderECooltra()) ||
				(currentBooking != null && MobilityVehicle.isProviderECooltra(currentBooking.getProvider()));
		final ArrayList<PolygonOptions> polygons = hasHoledPolygon ? _buildZonesPolygonWithHolesV2(_zonesResponse) :
														  _buildZonesPolygonsV2(_zonesResponse);
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				if (polygons != null && polygons.size() > 0) {
					synchronized (zonesPolygons) {
						for (PolygonOptions polyOptns : polygons) {
							zonesPolygons.add(map.addPolygon(polyOptns));
						}
					}
				}
			}
		});
	}

	/**
	 * Makes one polygon per distinct encoded area across all zones, matching duplicates by their
	 * exact string. Parkable zones get the green style and the others the red one. Points are
	 * added only when decoding gives a non-empty, even-length list.
	 */
	private ArrayList<PolygonOptions> _buildZonesPolygonsV2(final @NotNull MobilityParkingGeoAreasResponse _zonesResponse) {
		ArrayList<PolygonOptions> polygons = null;
		MobilityParkingZone[] zones = _zonesResponse.getZones();
		if (zones != null && zones.length > 0) {
			polygons = new ArrayList<>(zones.length);
			HashSet<String> extecedGeoAreas = new HashSet<>(zones.length);
			for (int z = 0; z < zones.length; z++) {
				MobilityParkingZone zone = zones[z];
				final String[] encodedGeoAreas = zone.getEncodedGeoAreas();
				if (encodedGeoAreas != null) {
					for (int i = 0; i < encodedGeoAreas.length; i++) {
						final String encodedGeoArea = encodedGeoAreas[i];
						final PolygonOptions polyOptns = new PolygonOptions();
						polyOptns.clickable(false);
						if (zone.isCanPark()) {
							polyOptns.fillColor(0X3080FF80);
							polyOptns.strokeColor(tuiController.getColor(R.color.imbric_green));
							polyOptns.strokeWidth(1F);
						} else {
							polyOptns.fillColor(0X60FF8080);
							polyOptns.strokeColor(tuiController.getColor(R.color.booking_red));
							polyOptns.strokeWidth(1F);
						}
						if (!extecedGeoAreas.contains(encodedGeoArea)) {
							extecedGeoAreas.add(encodedGeoArea);
							polygons.add(polyOptns);
							ArrayList<Double> latsAndLons = GeoUtils.decodeGooglePolyline(encodedGeoArea, 32);
							if (latsAndLons != null && latsAndLons.size() > 0 && latsAndLons.size() % 2 == 0) {
								final ArrayList<LatLng> polygonPoints = _buildLatLngList(latsAndLons);
								polyOptns.addAll(polygonPoints);
							}
						}
					}
				}
			}
		}
		return polygons;
	}

	@Override
	public void onMobilityParkingZonesV2Error(final String errorText) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	/**
	 * Same dedup and decoding as the V2 builder, but every area gets the parkable green style.
	 */
	private ArrayList<PolygonOptions> _buildZonesPolygons(final String[] _encodedZones) {
		ArrayList<PolygonOptions> polygons = null;
		if (_encodedZones != null && _encodedZones.length > 0) {
			polygons = new ArrayList<>(_encodedZones.length);
			HashSet<String> extecedGeoAreas = new HashSet<>(_encodedZones.length);
			for (int i = 0; i < _encodedZones.length; i++) {
				final PolygonOptions polyOptns = new PolygonOptions();
				polyOptns.clickable(false);
				polyOptns.fillColor(0X3080FF80);
				polyOptns.strokeColor(tuiController.getColor(R.color.imbric_green));
				polyOptns.strokeWidth(1F);
				String encodedGeoArea = _encodedZones[i];
				if (!extecedGeoAreas.contains(encodedGeoArea)) {
					extecedGeoAreas.add(encodedGeoArea);
					polygons.add(polyOptns);
					ArrayList<Double> latsAndLons = GeoUtils.decodeGooglePolyline(_encodedZones[i], 32);
					if (latsAndLons != null && latsAndLons.size() > 0 && latsAndLons.size() % 2 == 0) {
						final ArrayList<LatLng> polygonPoints = _buildLatLngList(latsAndLons);
						polyOptns.addAll(polygonPoints);
					}
				}
			}
		}
		return polygons;
	}

	/**
	 * Draws one red rectangle from latitude 20 to 60 and longitude -90 to 55. Each distinct
	 * parkable area is cut out of it as a hole, and each non-parkable area is drawn as its own red
	 * polygon on top.
	 */
	private ArrayList<PolygonOptions> _buildZonesPolygonWithHolesV2(final @NotNull MobilityParkingGeoAreasResponse _zonesResponse) {
		ArrayList<PolygonOptions> polygons = null;
		MobilityParkingZone[] zones = _zonesResponse.getZones();
		if (zones != null && zones.length > 0) {
			polygons = new ArrayList<>(zones.length);
			final PolygonOptions polyOptns = new PolygonOptions();
			polyOptns.clickable(false);
			polyOptns.fillColor(0X70FF8080);
			polyOptns.strokeColor(tuiController.getColor(R.color.booking_red));
			polyOptns.strokeWidth(1F);

			//Big square CW
			polyOptns.add(new LatLng(60F, -90F));
			polyOptns.add(new LatLng(60F, 55F));
			polyOptns.add(new LatLng(20F, 55F));
			polyOptns.add(new LatLng(20F, -90F));
			polygons.add(polyOptns);


			HashSet<String> extecedGeoAreas = new HashSet<>(zones.length);
			for (int z = 0; z < zones.length; z++) {
				MobilityParkingZone zone = zones[z];
				final String[] encodedGeoAreas = zone.getEncodedGeoAreas();
				if (encodedGeoAreas != null) {
					for (int i = 0; i < encodedGeoAreas.length; i++) {
						final String encodedGeoArea = encodedGeoAreas[i];
						if (!extecedGeoAreas.contains(encodedGeoArea)) {
							extecedGeoAreas.add(encodedGeoArea);
							ArrayList<Double> latsAndLons = GeoUtils.decodeGooglePolyline(encodedGeoArea, 32);
							if (latsAndLons != null && latsAndLons.size() > 0 && latsAndLons.size() % 2 == 0) {
								final ArrayList<LatLng> polygonPoints = _buildLatLngList(latsAndLons);
								if (zone.isCanPark()) {
									polyOptns.addHole(polygonPoints);
								} else {
									final PolygonOptions polyOptnsHole = new PolygonOptions();
									polyOptnsHole.clickable(false);
									polyOptnsHole.fillColor(0X70FF8080);
									polyOptnsHole.strokeColor(tuiController.getColor(R.color.booking_red));
									polyOptnsHole.strokeWidth(1F);
									polyOptnsHole.addAll(polygonPoints);
									polygons.add(polyOptnsHole);
								}
							}
						}
					}
				}
			}
		}
		return polygons;
	}

	/**
	 * Turns a flat list into points, reading pairs in the order latitude then longitude; p moves
	 * twice per pass. Six values give three points, and a trailing odd value is dropped by the p +
	 * 1 < size check.
	 */
	private ArrayList<LatLng> _buildLatLngList(final ArrayList<Double> latsAndLons) {
		final int latsAndLonsSize = latsAndLons.size();
		final ArrayList<LatLng> polygonPoints = new ArrayList<>(latsAndLonsSize / 2);
		for (int p = 0; p + 1 < latsAndLonsSize; p++) {
			polygonPoints.add(new LatLng(latsAndLons.get(p), latsAndLons.get(++p)));
		}
		return polygonPoints;
	}

	@Override
	public void onMobilityParkingZonesError(final String errorText) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	/**
	 * Exposes the cache of remote files that this scene uses for confirmation icons.
	 */
	public RemoteFilesCache getFilesCache() {
		return filesCache;
	}

	/**
	 * Handles only the QR-scan camera request. The pending task is copied and cleared before it
	 * runs, so a second grant cannot run it twice.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		if (requestCode == TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN) {
			if (grantResult != null && grantResult.length > 0 &&
					grantResult[0] == PackageManager.PERMISSION_GRANTED) {
				//Run the task that was waiting for the camera permission
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (onCameraPermisionGrantTask != null) {
							final Runnable onCameraPermisionGrantTask = MobilityMapScene.this.onCameraPermisionGrantTask;
							MobilityMapScene.this.onCameraPermisionGrantTask = null;
							onCameraPermisionGrantTask.run();
						}
					}
				});
			} else {
				//Camera permission denied: show a warning
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						tuiController.showToast(R.string.permissionRequests_camera_qrscanmobility, true, TakseeUIController.MSGTYPE_WARNING);
					}
				});
			}
		}
	}

	/**
	 * Ends a find-vehicle request: the status flag is released and the spinner hidden.
	 */
	@Override
	public void onFindMobilirtBookingVehicleOk() {
		this.requestingBookingStatusChange = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
			}
		});
	}

	/**
	 * Releases the flag and reports the error, leaving the booking view as it was.
	 */
	@Override
	public void onFindMobilirtBookingVehicleError(final String errorText) {
		this.requestingBookingStatusChange = false;
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_hideProgress();
				tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	/**
	 * Refreshes the selected vehicle's details while the user is browsing and has no booking.
	 */
	@Override
	public void onTextMessageReceived(String text) {
		if (currentBooking == null && currentVehicle != null) {
			_requestVehicleDetail(currentVehicle);
		}
	}

	/**
	 * Loops until stop() is called, refreshing the trip time and then sleeping one second.
	 * Interrupts during the sleep are swallowed, so the loop ends only through the stop flag,
	 * which _stopTripTimer sets before interrupting.
	 */
	private class TripTimerTask implements Runnable {
		private volatile boolean stop = false;

		public TripTimerTask() {
		}

		@Override
		public void run() {
			while (true) {
				if (stop) {
					break;
				} else {
					_refreshTripTime();
					try {
						Thread.sleep(1000L);
					} catch (Exception ex) {
					}
				}
			}
		}

		public void stop() {
			stop = true;
		}
	}

	/**
	 * Same loop as TripTimerTask, driving the countdown shown before an initial booking expires.
	 */
	private class RemainingTimeToStartTimerTask implements Runnable {
		private volatile boolean stop = false;

		public RemainingTimeToStartTimerTask() {
		}

		@Override
		public void run() {
			while (true) {
				if (stop) {
					break;
				} else {
					_refreshRemainingTimeToStartNotification();
					try {
						Thread.sleep(1000L);
					} catch (Exception ex) {
					}
				}
			}
		}

		public void stop() {
			stop = true;
		}
	}

	/**
	 * Draws the walking route only if the map exists, the route has waypoints with a non-empty,
	 * even-length coordinate list, and the booking is still initial, since it may have changed
	 * while the route was requested.
	 */
	@Override
	public void onGeoRouteOk(final GetGeoRouteResult result, GetGeoRouteRequest request) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (map != null) {
					if (result != null && StringUtils.isNoEmpty(result.getEncodedWaypoints())) {
						final double[] waypointGeoCoords = GeoUtils.getWaypointsCoords(result.getEncodedWaypoints());
						if (waypointGeoCoords != null && waypointGeoCoords.length > 0 && waypointGeoCoords.length % 2 == 0 &&
								currentBooking != null && currentBooking.isInitial()) {
							final PolylineOptions polylineOptions = new PolylineOptions();
							// i moves twice per pass to read latitude then longitude; the
							// even-length check above keeps the second read inside the array.
							for (int i = 0; i < waypointGeoCoords.length; i++) {
								polylineOptions.add(new LatLng(waypointGeoCoords[i], waypointGeoCoords[++i]));
							}
							polylineOptions.width(10);
							polylineOptions.color(tuiController.getColor(R.color.text_dark));
							polylineOptions.geodesic(true);
							userToVehiclePolyline = map.addPolyline(polylineOptions);
						}
					}
				}
			}
		});
	}

	@Override
	public void onGeoRouteError(String errorText, GetGeoRouteRequest request) {

	}
}
