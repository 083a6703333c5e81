/*
 * Drives the screen where a user starts and ends route recording for one payment profile and
 * travel program, browses routes already recorded, and joins or shares a route with nearby phones
 * over Bluetooth LE. The constructor wires the views and loads the last known tracking config,
 * then on a background thread asks the tracking manager for a status update, the server config and
 * the first page of routes. Answers come back through the callback interfaces this class
 * implements, several of which hop onto the UI thread with runOnUIThread before touching views.
 * Every status or recording change funnels into _updateRouteTrackingStatus, which picks a button
 * and panel layout and remembers its inputs in lastStatus and lastIsTracking so config changes and
 * overlay closes can replay them. Permission and Bluetooth prompts park a retry in
 * onLocationPermisionTask or onBTOnTask, which onRequestPermissionsResult and
 * onBluetoothAdapterStateChanged run later.
 */
package com.caldalio.umabase.ui.scenes.routes;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.routes.DriverTrackingConfigCallback;
import com.caldalio.umabase.controller.callbacks.routes.GetUserRoutesCallback;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.callbacks.routes.SendSharedRouteEventCallback;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.model.routes.AbstractDriverRouteItem;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.DriverRouteHeader;
import com.caldalio.umabase.model.routes.ISharedRouteBleAdvertiseScene;
import com.caldalio.umabase.model.routes.RouteTrackingConfig;
import com.caldalio.umabase.model.routes.SharedRouteCompanionUser;
import com.caldalio.umabase.model.routes.SimpleDriverRoute;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.routes.DriverRoutesAdapter;
import com.caldalio.umabase.ui.adapters.routes.IDriverRoutesPagingCallback;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.IBluetoothStateChangeListenerScene;
import com.caldalio.umabase.ui.util.BTProgressView;
import com.caldalio.umabase.ui.util.BTSignalAnimationTask;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.ui.util.ToolbarHelper;
import com.caldalio.umabase.ui.util.WrapContentLinearLayoutManager;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.BatteryUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Implements many callback interfaces so that the tracking manager, the route paging adapter, the
 * toolbar helper, the Bluetooth listener and the share service can all report back to this one
 * scene. Callbacks such as onGetRoutes and onPrepareForRouteTrackingOk post their view work
 * through runOnUIThread, while others such as onRouteTrackingChanged update views directly.
 */
public class DriverRouteTrackingHomeScene extends Scene implements IDriverRouteTrackingUpdateScene, View.OnClickListener, ToolbarHelper.ToolbarActionProvider, GetUserRoutesCallback, DriverTrackingConfigCallback, RecyclerTouchListener.OnItemClickListener, IDriverRoutesPagingCallback, INavigateUpCapableScene, IBackCapableScene, ISharedRouteUpdatedListenerScene, IBluetoothStateChangeListenerScene, ISharedRouteBleAdvertiseScene, PrepareForRouteTrackingCallback {

    /**
     * Number of routes requested per page. A page whose count of SimpleDriverRoute items falls
     * below this marks the adapter complete; date headers are not counted, so 16 routes under 5
     * headers still counts as a full page.
     */
    private static final int PAGE_SIZE = 16;
	private final ViewGroup panelBTOverlay;
	private final TextView txtBTStatus;
	private final BTProgressView btSignalView;
	private final ImageView btImgPhone;
	private final ImageView btImgPhone2;
	private final ProgressBar progressBar;
	private final RecyclerView list;
	private final ToolbarHelper toolbarHelper;
	private final DriverRoutesAdapter adapter;
	private final ImageView imgRouteListControl;
	private final ViewGroup routeListContainerPanel;
	/**
	 * Flattened list of date headers and routes accumulated across pages; null until the first
	 * page arrives and reset to null when a recording ends so the list is reloaded from the first
	 * page.
	 */
	private ArrayList<AbstractDriverRouteItem> routes;
	private final ImageView imgLogoDSSmall;
	private final ImageView imgLogoDSBig;
	private final TextView btnTracking;
	private final TextView btnJoin;
	private final Button btnAddPassenger;
	private final View panelTripInfo;
	private final TextView txtDistance;
	private final TextView txtDuration;
	private final ImageView imgGPS;
	private final TextView txtStartTime;
	private final ViewGroup panelRouteCompanionsBadge;
	private final TextView txtRouteCompanionsBadge;
	private final ViewGroup panelToolbar;
	private final ViewGroup panelSharingOverlay;
	private final Button btnCloseSharingOverlay;
	private final ImageView btnCloseSharingOverlayAsPassenger;
	private final TextView btnFinishRouteAsPassenger;
	private final ProgressBar progressSharingOverlay;
	/**
	 * Fixed identifiers that scope route queries, config lookups, web authentication and
	 * share-service starts to one payment profile and one travel program.
	 */
	private final long idPaymentProfile;
	private final long idTravelProgram;
	/**
	 * Set once startRouteTracking has been requested and cleared when the recording layout is
	 * drawn; while set, the engine-ready branch of _updateRouteTrackingStatus keeps the buttons
	 * disabled instead of showing Start again.
	 */
	private volatile boolean starting;
	/**
	 * Never null after construction: seeded from the manager's last config or a blank one, then
	 * replaced by onGetRouteTrackingConfigOk. Volatile because background runnables read its
	 * platform.
	 */
	private volatile RouteTrackingConfig driverRouteConfig;
	/**
	 * Last inputs given to _updateRouteTrackingStatus, replayed by _configUpdated and by
	 * hideSharingRouteOverlay(true) to redraw without waiting for a fresh event.
	 */
	private DriverRouteTrackingStatus lastStatus;
	private Boolean lastIsTracking;
	private String customSceneName;
	/**
	 * Mirrors the last layout drawn: true only in the recording or finishing branch.
	 * onRouteTrackingChanged compares it with the incoming flag to detect the moment a recording
	 * ends.
	 */
	private boolean isRecording = false;
	/**
	 * Start origin consumed by _startRecording; it is cleared once startRouteTracking is called,
	 * and while it is absent the user is sent to confirm a start location instead.
	 */
	private volatile Location autoStartRouteOriginLoc;
	/**
	 * Retry run on the UI thread once a location or Bluetooth permission request is granted; it is
	 * assigned on both the location and the Bluetooth permission paths.
	 */
	private volatile Runnable onLocationPermisionTask;
	/**
	 * Background thread and task animating the Bluetooth signal view; both are non-null only while
	 * the search overlay animates, and are created and cleared under the synchronized start and
	 * stop methods.
	 */
	private Thread btSignalAnimationThread;
	private BTSignalAnimationTask btSignalAnimationTask;
	/**
	 * One-shot retry run by onBluetoothAdapterStateChanged when the adapter turns on; it is
	 * cleared before it runs, and also cleared when the user cancels the enable prompt.
	 */
	private volatile Runnable onBTOnTask;
	/**
	 * Blocks a second finish request while one is in flight, and keeps
	 * onSharedRouteAsPassengerUpdated from closing the overlay before the finish callback does.
	 */
	private volatile boolean finishingAsPassenger;

	/**
	 * Builds the scene for one payment profile and travel program. Views and the adapter must
	 * exist before _configUpdated and _updateRouteTrackingStatus touch them, and driverRouteConfig
	 * must be non-null before the background task reads its platform.
	 */
	public DriverRouteTrackingHomeScene(final TakseeUIController tuiController, long idPaymentProfile, long idTravelProgram) {
		super(tuiController, R.layout.scn_routetracking_home, R.string.driverroutetracking_title, 1);
		this.idPaymentProfile = idPaymentProfile;
		this.idTravelProgram = idTravelProgram;

		// UI location tracking is only requested when permission is already held; no prompt is
		// shown from here.
		if (tuiController.hasLocationPermission())
			tuiController.requestUILocationTracking(R.string.permissionRequests_location_driverroutes);

		// The title keeps the resource string unless user, payment profile and travel program all
		// resolve, in which case the program's name is stored and applied in onSceneLoadCompleted.
		final User currentUser = tuiController.getCurrentUser();
		if (currentUser != null) {
			PaymentProfile paymentProfile = currentUser.getPaymentProfile(idPaymentProfile);
			if (paymentProfile != null) {
				TravelProgram travelProgram = paymentProfile.getTravelProgram(idTravelProgram);
				if (travelProgram != null)
					customSceneName = travelProgram.getName();
			}
		}

		routeListContainerPanel = findViewById(R.id.routetrackinghome_panel_routelistcontainer);
		imgRouteListControl = findViewById(R.id.routetrackinghome_btn_listpanelcontrol);
		imgRouteListControl.setOnClickListener(this);
		btnTracking = findViewById(R.id.routetrackinghome_btn_trackroute);
		btnJoin = findViewById(R.id.routetrackinghome_btn_joinroute);
		btnAddPassenger = findViewById(R.id.routetrackinghome_btn_addpassenger);
		imgLogoDSSmall = findViewById(R.id.routetrackinghome_img_dslogo_small);
		imgLogoDSBig = findViewById(R.id.routetrackinghome_img_dslogo_big);
		panelTripInfo = findViewById(R.id.routetrackinghome_panel_routestatus);
		txtDistance = findViewById(R.id.routetrackinghome_txt_distance);
		txtDuration = findViewById(R.id.routetrackinghome_txt_duration);
		imgGPS = findViewById(R.id.routetrackinghome_img_gps);
		txtStartTime = findViewById(R.id.routetrackinghome_txt_starttime);
		// The tracking, join and add-passenger buttons stay hidden until
		// _updateRouteTrackingStatus picks a layout.
		btnTracking.setVisibility(View.INVISIBLE);
		btnJoin.setVisibility(View.GONE);
		btnAddPassenger.setVisibility(View.GONE);
		imgLogoDSSmall.setVisibility(View.INVISIBLE);
		btnTracking.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
		btnAddPassenger.setOnClickListener(this);
		panelTripInfo.setVisibility(View.INVISIBLE);
		panelRouteCompanionsBadge = findViewById(R.id.routetrackinghome_panelbtn_sharedroutebadge);
		panelRouteCompanionsBadge.setOnClickListener(this);
		txtRouteCompanionsBadge = findViewById(R.id.routetrackinghome_txt_sharedroutebadge);

		//toolbar
		panelToolbar = findViewById(R.id.routetrackinghome_panel_controls);

		ImageView imgMainAction = findViewById(R.id.routetrackinghome_img_action_main);
		ImageView imgSecondaryAction = findViewById(R.id.routetrackinghome_img_action_secondary);
		ImageView imgOverflowAction = findViewById(R.id.routetrackinghome_img_action_overflow);
		TextView txtMainAction = findViewById(R.id.routetrackinghome_txt_action_main);
		TextView txtSecondaryAction = findViewById(R.id.routetrackinghome_txt_action_secondary);
		TextView txtOverflowAction = findViewById(R.id.routetrackinghome_txt_action_overflow);

		ViewGroup panelMainAction = findViewById(R.id.routetrackinghome_panel_action_main);
		ViewGroup panelSecondaryAction = findViewById(R.id.routetrackinghome_panel_action_secondary);
		ViewGroup panelOverflowAction = findViewById(R.id.routetrackinghome_panel_action_overflow);

		// The helper fills up to three toolbar slots from the actions returned by
		// buildToolbarActions, and is refreshed whenever routes or config change.
		toolbarHelper = new ToolbarHelper(tuiController
				, this
				, new ToolbarHelper.ToolbarActionPanel(panelMainAction, imgMainAction, txtMainAction)
				, new ToolbarHelper.ToolbarActionPanel(panelSecondaryAction, imgSecondaryAction, txtSecondaryAction)
				, new ToolbarHelper.ToolbarActionPanel(panelOverflowAction, imgOverflowAction, txtOverflowAction));

		list = findViewById(R.id.routetrackinghome_list);
		routes = null;
		// The adapter starts with no items; pages arrive through onGetRoutes, and this scene is
		// also the adapter's paging callback through fetchMoreItemsFromServer.
		adapter = new DriverRoutesAdapter(tuiController, null, this, false);
		list.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
		list.setItemAnimator(new DefaultItemAnimator());
		list.setAdapter(adapter);
		// Taps are reported back to onItemClick and onItemLongClick with the adapter position.
		list.addOnItemTouchListener(new RecyclerTouchListener(getContext(), list, this));

		progressBar = findViewById(R.id.routetrackinghome_progress);
		progressBar.setIndeterminate(true);

		panelBTOverlay = findViewById(R.id.routetrackinghome_frame_nearbyconnect);
		panelBTOverlay.setVisibility(View.GONE);

		findViewById(R.id.routetrackinghome_img_btoverlay_back).setOnClickListener(this);
		txtBTStatus = findViewById(R.id.routetrackinghome_txt_btoverlay_status);
		btSignalView = findViewById(R.id.routetrackinghome_v_btoverlay_signal);
		btImgPhone = findViewById(R.id.routetrackinghome_img_btoverlay_phone);
		btImgPhone2 = findViewById(R.id.routetrackinghome_img_btoverlay_phone2);

		panelSharingOverlay = findViewById(R.id.routetrackinghome_frame_sharedrouteok);
		panelSharingOverlay.setVisibility(View.GONE);
		btnCloseSharingOverlay = findViewById(R.id.routetrackinghome_sharedok_btn_ok);
		btnCloseSharingOverlay.setOnClickListener(this);
        btnFinishRouteAsPassenger = findViewById(R.id.routetrackinghome_sharedok_btn_finish);
		btnFinishRouteAsPassenger.setOnClickListener(this);
		btnCloseSharingOverlayAsPassenger = findViewById(R.id.routetrackinghome_sharedok_btn_back);
		btnCloseSharingOverlayAsPassenger.setOnClickListener(this);
		progressSharingOverlay = findViewById(R.id.routetrackinghome_sharedok_progress);

		// The cached config for this travel program lets the first layout reflect platform and
		// sharing rules before the server answers; the blank RouteTrackingConfig fallback keeps
		// later calls off a null reference.
		driverRouteConfig = tuiController.getAppController().getDriverTrackingManager().getLastDriverRouteConfig(idTravelProgram);
		if (driverRouteConfig == null)
			driverRouteConfig = new RouteTrackingConfig();

		toolbarHelper.refreshToolbar();
        // Shows or hides the big logo and draws the layout from lastStatus and lastIsTracking,
        // both still null here, then requests a fresh status in the background.
        _configUpdated();

        // A redraw with neither status nor flag lands in the disabled or passenger layout, or the
        // recording layout if the manager reports the engine enabled and finishing a recording.
        _updateRouteTrackingStatus(null, null);

		// A positive passenger route id means this phone already joined another user's route, so
		// the passenger overlay reopens, naming the route owner when the share service knows it.
		if (tuiController.getAppController().getDriverTrackingManager().getCurrentRouteIdAsPassenger() > 0) {
			ShareRouteService shareRouteService = tuiController.getAppController().getShareRouteService();
			String driver = shareRouteService != null ? shareRouteService.getRouteOwnerName() : null;
			this.showSharingRouteOverlay(false, driver == null
					? getString(R.string.driverroutetracking_home_sharing_aspassngr_noname)
					: getString(R.string.driverroutetracking_home_sharing_aspassngr, driver));
		}

		// Closes the search overlay and stops the share service unless sharing has actually taken
		// hold, so a search left running from a previous visit does not continue.
		_cancelSharingIfNotStarted();

		// Captured for the anonymous Runnable, inside which this would refer to the Runnable
		// itself.
		final DriverRouteTrackingHomeScene configCallback = this;

		// Runs off the UI thread: the status request (answered in onRouteTrackingStatus), the
		// config fetch (answered in onGetRouteTrackingConfigOk or Error) and the first page of
		// routes (answered in onGetRoutes).
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				tuiController.getAppController().getDriverTrackingManager().requestStatusUpdate(driverRouteConfig.getPlatform());
				tuiController.getAppController().getDriverTrackingManager().getConfigFromServer(tuiController.getContext(), idTravelProgram, configCallback);
				_refreshRoutes();
                // Only while a route is currently open is onSharedRoutePushEvent invoked, and it
                // is passed a null event.
                if (tuiController.getAppController().getDriverTrackingManager().getCurrentRoute() != null)
                    tuiController.getAppController().getDriverTrackingManager().onSharedRoutePushEvent(null);
			}
		});
	}

	/**
	 * Applies the custom title once the scene has loaded and repeats the location tracking
	 * request, again only if permission is already held.
	 */
	@Override
	public void onSceneLoadCompleted() {
		super.onSceneLoadCompleted();
		if (customSceneName != null)
			tuiController.refreshSceneName(customSceneName);
		if (tuiController.hasLocationPermission())
			tuiController.requestUILocationTracking(R.string.permissionRequests_location_driverroutes);
	}

	/**
	 * Requests the first page, with a null date cursor, of up to PAGE_SIZE routes; results are
	 * appended to whatever routes already holds. Each caller runs it inside AsyncUtils.execute.
	 */
	private void _refreshRoutes() {
		tuiController.getAppController().getDriverTrackingManager().getRoutes(tuiController.getContext(), this, idPaymentProfile, null, PAGE_SIZE);
	}

    /**
     * Re-applies the platform-dependent parts of the layout after driverRouteConfig changes by
     * replaying the last status, then asks in the background for a fresh status on the current
     * platform, which arrives in onRouteTrackingStatus.
     */
    private void _configUpdated() {
        if (driverRouteConfig.isPlatformDS())
            imgLogoDSBig.setVisibility(View.VISIBLE);
        else
            imgLogoDSBig.setVisibility(View.GONE);

        _updateRouteTrackingStatus(lastStatus, lastIsTracking);

        //re-check route tracking status
        AsyncUtils.execute(new Runnable() {
            public void run() {
                tuiController.getAppController().getDriverTrackingManager().requestStatusUpdate(driverRouteConfig.getPlatform());
            }
        });
    }

    /**
     * Back closes the topmost layer first: the sharing overlay, then the Bluetooth search overlay,
     * and only when neither is visible goes home. It always returns true, so every back press is
     * reported as handled.
     */
    @Override
	public boolean onBack() {
		// Passing isRecording makes a recording owner redraw the status; otherwise
		// hideSharingRouteOverlay(false) calls onBack again, which now finds the overlay gone and
		// moves on to the next check.
		if (panelSharingOverlay.getVisibility() == View.VISIBLE)
            hideSharingRouteOverlay(isRecording);
		else if (panelBTOverlay.getVisibility() == View.VISIBLE)
            _cancelSharingIfNotStarted();
		else
		    tuiController.getNavigationController().gotoHome(true);
		return true;
	}

	@Override
	public void onNavigateUp() {
		onBack();
	}

	/**
	 * One click handler for the whole scene, dispatching on view id across the tracking, join,
	 * share, overlay, badge and list-size controls.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.routetrackinghome_btn_trackroute) {
			// Disabled at once to block repeated taps. The cancel and location-disabled branches
			// re-enable it here, and _updateRouteTrackingStatus re-enables it at the start of each
			// redraw.
			btnTracking.setEnabled(false);
			btnJoin.setVisibility(View.GONE);

			// isRecording follows the layout on screen, so the same button ends a recording after
			// confirmation or starts a new one.
			if (this.isRecording) {
				//stop recording
				tuiController.askForConfirmation(R.string.common_confirmationTitle, getString(R.string.driverroutetracking_home_end_confirmation),
						getString(R.string.driverroutetracking_home_end),
						getString(R.string.common_cancel),
						new Runnable() {
							@Override
							public void run() {
								_stopRecording();
							}
						}, new Runnable() {
                            public void run() {
                                btnTracking.setEnabled(true);
                            }
						});
			} else {
				//start recording
				if (tuiController.getAppController().isLocationProviderEnabled())
					_startRecording();
				else {
					btnTracking.setEnabled(true);
					tuiController.showToast(R.string.driverroutetracking_errors_location_disabled, true, TakseeUIController.MSGTYPE_ERROR);
				}
			}
		} else if (v.getId() == R.id.routetrackinghome_btn_joinroute) {
			this._joinSharedRoute();
		} else if (v.getId() == R.id.routetrackinghome_btn_addpassenger) {
			this._shareRoute();
		} else if (v.getId() == R.id.routetrackinghome_img_btoverlay_back) {
            _cancelSharingIfNotStarted();
        } else if (v.getId() == R.id.routetrackinghome_sharedok_btn_ok) {
			// OK as owner redraws the tracking layout; the passenger back button closes the
			// overlay and then runs onBack.
			hideSharingRouteOverlay(true);
		} else if (v.getId() == R.id.routetrackinghome_sharedok_btn_back) {
			hideSharingRouteOverlay(false);
		} else if (v.getId() == R.id.routetrackinghome_sharedok_btn_finish) {
            this.finishSharedRouteAsPassenger();
        } else if (v.getId() == R.id.routetrackinghome_panelbtn_sharedroutebadge) {
		    this._showRouteCompanions();
        } else if (v.getId() == R.id.routetrackinghome_btn_listpanelcontrol) {
			// Toggles between full height (MATCH_PARENT) and the default pane height from a
			// dimension resource, switching the arrow icon to match.
			if (isRouteListExpanded()) {
				_restoreListToDefaultSize();
			} else {
				_expandList();
			}
		}
	}

	/**
	 * Shows an alert naming the current route's companions by first name, separated by commas,
	 * with the localized "and" word before the last one. For A, B, C the body is the prefix then "
	 * A, B and C"; for A, B it is " A and B"; for one name just " A". Nothing is shown without a
	 * current route or with a null array, while an empty array shows the bare prefix.
	 */
	private void _showRouteCompanions() {
		DriverRoute currentRoute = tuiController.getAppController().getDriverTrackingManager().getCurrentRoute();
		if (currentRoute != null) {
		    SharedRouteCompanionUser[] companionUsers = currentRoute.getCompanionUsers();
            if (companionUsers != null) {
            	StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.driverroutetracking_home_companionsdialog_bodyprefix));
                int n = companionUsers.length;
                for (int i = 0; i < n; i++) {
                    SharedRouteCompanionUser cu = companionUsers[i];
                    if (i == n -1 && n > 1) {
                        builder.append(' ');
                        builder.append(getString(R.string.common_and));
                    } else if (i > 0)
                        builder.append(',');
                    builder.append(' ');
                    builder.append(cu.getFirstName());
                }
                tuiController.showAlert(R.string.driverroutetracking_home_companionsdialog_title, builder.toString(), TakseeUIController.MSGTYPE_INFO_NEUTRAL, null);
            }
        }
	}

    /**
     * Ends this phone's part in another user's route. Without a positive passenger route id it
     * only closes the overlay; otherwise it shows progress and sends the finish event once.
     * Success reloads routes in the background and closes the overlay on the UI thread; an error
     * hides the progress and shows the server message as a toast.
     */
    private synchronized void finishSharedRouteAsPassenger() {
        if (tuiController.getAppController().getDriverTrackingManager().getCurrentRouteIdAsPassenger() <= 0)
            this.hideSharingRouteOverlay(false);
        else {
            if (!this.finishingAsPassenger) {
                this.finishingAsPassenger = true;
                this.progressSharingOverlay.setVisibility(View.VISIBLE);
                this.progressSharingOverlay.setIndeterminate(true);
                SendSharedRouteEventCallback sendSharedRouteEventCallback = new SendSharedRouteEventCallback() {
                    public void onSendSharedRouteEventOk(String srvmsg) {
                        finishingAsPassenger = false;
                        AsyncUtils.execute(new Runnable() {
                            public void run() {
                                _refreshRoutes();
                            }
                        });
                        tuiController.runOnUIThread(new Runnable() {
                            public void run() {
                                hideSharingRouteOverlay(false);
                            }
                        });
                    }

                    public void onSendSharedRouteEventError(final String errmsg) {
                        finishingAsPassenger = false;
                        tuiController.runOnUIThread(new Runnable() {
                            public void run() {
                                progressSharingOverlay.setIndeterminate(false);
                                progressSharingOverlay.setVisibility(View.INVISIBLE);
                                tuiController.showToast(errmsg, true, TakseeUIController.MSGTYPE_ERROR);
                            }
                        });
                    }
                };

                // Time since the route owner was last detected is sent with the finish event; it
                // stays 0 when no share service exists.
                long timeSinceOwnerDetection = 0L;
                ShareRouteService shareRouteService =  tuiController.getAppController().getShareRouteService();
                if (shareRouteService != null) {
                    timeSinceOwnerDetection = shareRouteService.getTimeSinceLastRouteOwnerDetectionMS();
                }
                tuiController.getAppController().getDriverTrackingManager().finishSharedRouteAsPassenger(this.getContext(), timeSinceOwnerDetection, sendSharedRouteEventCallback);
            }
        }
    }

    /**
     * Closes the search overlay and stops the share service unless sharing has taken hold. As
     * owner, the service is kept only while the current route has at least one companion; as
     * passenger, only while the passenger route id is positive. With no service object,
     * stopShareRouteService is still called.
     */
    private synchronized void _cancelSharingIfNotStarted() {
        closeNearbyConnectOverlay();
        ShareRouteService shareRouteService = tuiController.getAppController().getShareRouteService();
        if (shareRouteService != null) {
            boolean shouldStop;
            if (shareRouteService.isShareAsOwner()) {
                DriverRoute currentRoute = tuiController.getAppController().getDriverTrackingManager().getCurrentRoute();
                shouldStop = currentRoute == null || currentRoute.getCompanionUserCount() <= 0;
            } else
                shouldStop = tuiController.getAppController().getDriverTrackingManager().getCurrentRouteIdAsPassenger() <= 0;
            if (shouldStop)
                tuiController.stopShareRouteService();
        } else
            tuiController.stopShareRouteService();
    }

    /**
     * Starts advertising the current route so passengers can join, after checking BLE support,
     * then Bluetooth enabled, then Bluetooth permission. The first failed check prompts and stops;
     * only the permission check stores a retry of _shareRoute. Nothing starts when there is no
     * current route.
     */
    private void _shareRoute() {
		boolean okToShare = true;

		if (!tuiController.getAppController().getBluetoothManager().isBLESupported()) {
			tuiController.showToast(R.string.driverroutetracking_errors_bt_blenotsupported, true, TakseeUIController.MSGTYPE_ERROR);
			okToShare = false;
		} else if (!tuiController.getAppController().getBluetoothManager().isBTEnabled()) {
			final Runnable enableTask = new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getBluetoothManager().requestEnableBT();
				}
			};

			final Runnable onCancel = new Runnable() {
				@Override
				public void run() {
					onBTOnTask = null;
				}
			};

			tuiController.askForConfirmation(R.string.transitbeacons_enablebt_title
					, getString(R.string.driverroutetracking_share_enablebt_msg)
					, getString(R.string.transitbeacons_enablebt_enable)
					, getString(R.string.common_cancel)
					, enableTask
					, onCancel);
			okToShare = false;
		} else if (!tuiController.hasBluetoothPermission()) {
			// The retry goes into onLocationPermisionTask, which onRequestPermissionsResult also
			// runs for the Bluetooth request code.
			this.onLocationPermisionTask = new Runnable() {
				@Override
				public void run() {
					_shareRoute();
				}
			};
			// Shows an explanatory dialog first or asks the system directly, as
			// shouldAskForBluetoothPermission decides.
			if (tuiController.shouldAskForBluetoothPermission())
				tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_bt_driverroutes);
			else
				tuiController._requestBluetoothPermission();
			okToShare = false;
		}

		if (okToShare) {
			DriverRoute currentRoute = tuiController.getAppController().getDriverTrackingManager().getCurrentRoute();
			if (currentRoute != null) {
			    // Owner mode passes the route id, with the profile and program ids given as 0.
			    tuiController.startShareRouteService(true, currentRoute.getId(), 0, 0);
                this.showNearbyConnectOverlay(R.string.driverroutetracking_home_addtoroutehelp);
			}
		}
	}

	/**
	 * Starts a search for a nearby route owner as a passenger. The checks run in order: location
	 * provider, BLE support, Bluetooth enabled, location permission, Bluetooth permission, battery
	 * optimisation. The first failure prompts and aborts; the Bluetooth and permission failures
	 * store a retry of _joinSharedRoute, so every check runs again from the top after the user
	 * acts.
	 */
	private void _joinSharedRoute() {
		boolean okToJoin = true;

		if (!tuiController.getAppController().isLocationProviderEnabled()) {
			tuiController.showToast(R.string.driverroutetracking_errors_location_disabled, true, TakseeUIController.MSGTYPE_ERROR);
			okToJoin = false;
		} else if (!tuiController.getAppController().getBluetoothManager().isBLESupported()) {
			tuiController.showToast(R.string.driverroutetracking_errors_bt_blenotsupported, true, TakseeUIController.MSGTYPE_ERROR);
			okToJoin = false;
		} else if (!tuiController.getAppController().getBluetoothManager().isBTEnabled()) {
			// Stored for onBluetoothAdapterStateChanged and posted to the UI thread, so the retry
			// touches views there whichever thread delivers the adapter event.
			this.onBTOnTask = new Runnable() {
			    @Override
				public void run() {
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            _joinSharedRoute();
                        }
                    });
                }
            };

			final Runnable enableTask = new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getBluetoothManager().requestEnableBT();
				}
			};

			final Runnable onCancel = new Runnable() {
				@Override
				public void run() {
					onBTOnTask = null;
				}
			};

			tuiController.askForConfirmation(R.string.transitbeacons_enablebt_title
					, getString(R.string.driverroutetracking_share_enablebt_msg)
					, getString(R.string.transitbeacons_enablebt_enable)
					, getString(R.string.common_cancel)
					, enableTask
					, onCancel);

			okToJoin = false;
		} else if (!tuiController.hasLocationPermission()) {
			this.onLocationPermisionTask = new Runnable() {
				@Override
				public void run() {
					_joinSharedRoute();
				}
			};

			if (tuiController.shouldAskForLocationPermission())
				tuiController.openLocationPermissionDriverTrackingInfoDialog(R.string.permissionRequests_location_driverroutes);
			else
				tuiController._requestLocationDriverTrackingPermission();
			okToJoin = false;
		} else if (!tuiController.hasBluetoothPermission()) {
			this.onLocationPermisionTask = new Runnable() {
				@Override
				public void run() {
					_joinSharedRoute();
				}
			};

			if (tuiController.shouldAskForBluetoothPermission())
				tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_bt_driverroutes);
			else
				tuiController._requestBluetoothPermission();

			okToJoin = false;
		} else {
			// isIgnoringBatteryOptimizations may return null; only an explicit false blocks
			// joining and shows the dialog, while null lets the join go ahead.
			Boolean disabled = BatteryUtils.isIgnoringBatteryOptimizations(getContext());
			if (disabled != null && !disabled) {
				BatteryUtils.showDisableBatteryOptimizationForRouteTrackinDialog(tuiController);
				okToJoin = false;
			}
        }

		if (okToJoin) {
			// Passenger mode has no route id, but the profile and program ids scope the route
			// being joined.
			tuiController.startShareRouteService(false, 0, idPaymentProfile, idTravelProgram);
			this.showNearbyConnectOverlay(R.string.driverroutetracking_home_joinroutehelp);
		}
	}

	/**
	 * Runs the start sequence: a pending web authentication URL comes first, then location
	 * permission, then battery optimisation, then one of three outcomes: start tracking with the
	 * stored origin, prepare the engine first, or ask the user to confirm a start location. Steps
	 * that stop for the user resume through onLocationPermisionTask or
	 * onPrepareForRouteTrackingOk.
	 */
	private void _startRecording() {
		String authenticationURL = tuiController.getWebAuthURL(this.idPaymentProfile);
		if (authenticationURL != null) {
			// After web authentication the runnable only returns to the previous state; it does
			// not call this method again.
			tuiController.getNavigationController().gotoWebAuthentication(authenticationURL
                    , new Runnable() {
						public void run() {
							tuiController.backToPrevState();
						}
					}
					, null, true);
		} else {
			if (!tuiController.hasLocationPermission()) {
                // On grant, UI location tracking is started first and then _startRecording reruns
                // from the top.
                onLocationPermisionTask = new Runnable() {
                    public void run() {
                        tuiController.requestUILocationTracking(R.string.permissionRequests_location_driverroutes);
                        _startRecording();
                    }
                };

                if (tuiController.shouldAskForLocationPermission())
                    tuiController.openLocationPermissionDriverTrackingInfoDialog(R.string.permissionRequests_location_driverroutes);
                else
                    tuiController._requestLocationDriverTrackingPermission();

            } else {
                boolean okToStart = true;

                Boolean ignoringOptimizations = BatteryUtils.isIgnoringBatteryOptimizations(getContext());
                if (ignoringOptimizations != null && !ignoringOptimizations) {
                    BatteryUtils.showDisableBatteryOptimizationForRouteTrackinDialog(tuiController);
                    okToStart = false;
                }

                if (okToStart) {
                    // The volatile field is read once so the check and the start use the same
                    // location.
                    final Location testLoc = autoStartRouteOriginLoc;
                    if (testLoc != null) {
                        // When the engine user is already logged in for this platform, tracking
                        // starts directly and the origin is consumed so it cannot trigger a second
                        // start.
                        if (tuiController.getAppController().getDriverTrackingManager().isEngineUserLoggedIn(driverRouteConfig.getPlatform())) {
                            autoStartRouteOriginLoc = null;
                            starting = true;
                            btnTracking.setEnabled(false);
                            btnTracking.setText(R.string.driverroutetracking_home_starting);
                            btnJoin.setVisibility(View.GONE);
                            tuiController.getAppController().getDriverTrackingManager().startRouteTracking(tuiController, driverRouteConfig.getPlatform(), this.idPaymentProfile, this.idTravelProgram, testLoc);
                        } else {
                            btnTracking.setEnabled(false);
                            btnJoin.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(true);
                            // Otherwise the engine is prepared in the background;
                            // onPrepareForRouteTrackingOk clicks the tracking button again, which
                            // re-enters this method with the origin still stored.
                            final PrepareForRouteTrackingCallback callback = this;
                            AsyncUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    tuiController.getAppController().getDriverTrackingManager().prepareForRouteTracking(driverRouteConfig.getPlatform(), callback);
                                }
                            });
                        }
                    } else {
                        // Without an origin, the user goes to the screen that confirms the start
                        // location.
                        tuiController.getNavigationController().gotoConfirmRouteLocation(idPaymentProfile, idTravelProgram);
                    }
                } else {
                    // Battery optimisation blocked the start, so the controls return to idle, with
                    // Join shown only when the config allows sharing.
                    btnTracking.setEnabled(true);
                    btnJoin.setVisibility(driverRouteConfig.isShareRouteAllowed() ? View.VISIBLE : View.GONE);
                }
            }
		}
	}

	/**
	 * Shows the ending label and asks the manager to stop. The label also acts as state:
	 * _updateRouteTrackingStatus checks for it and keeps the button disabled while recording is
	 * still reported.
	 */
	private void _stopRecording() {
		btnTracking.setEnabled(false);
		btnTracking.setText(R.string.driverroutetracking_home_ending);
		tuiController.getAppController().getDriverTrackingManager().stopRouteTracking(driverRouteConfig.getPlatform());
	}

	/**
	 * Reacts only to events for the configured platform. When the state goes from recording to not
	 * recording, the list is emptied and reloaded from the first page so the finished route
	 * appears, then the layout is redrawn with the new flag and no status.
	 */
	@Override
	public void onRouteTrackingChanged(boolean recording, String platform) {
		if (driverRouteConfig.matchPlatform(platform)) {
			if (isRecording && !recording) {
				routes = null;
				adapter._setItems(routes);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(true);
				final DriverRouteTrackingHomeScene callback = this;
                AsyncUtils.execute(new Runnable() {
                    public void run() {
                        tuiController.getAppController().getDriverTrackingManager().getRoutes(tuiController.getContext(), callback, idPaymentProfile, null, PAGE_SIZE);
					}
				});
			}

            _updateRouteTrackingStatus(null, recording);
		}
	}

	/**
	 * Status events for other platforms are ignored; matching ones redraw the layout with a null
	 * tracking flag.
	 */
	@Override
	public void onRouteTrackingStatus(DriverRouteTrackingStatus status, String platform) {
        if (Debug.DEBUG) Debug.d("DriverRouteTrackingHomeScene.onRouteTrackingStatus platform=" + platform);
        if (driverRouteConfig.matchPlatform(platform)) {
            _updateRouteTrackingStatus(status, null);
        }
    }

    /**
     * Picks one of five layouts, checked in this order: recording, or engine enabled and
     * finishing; passenger; engine enabled with a status or flag while starting; the same while
     * idle; anything else disabled. The debug log tags them 1, 2, 4, 5 and 3. Inputs are stored
     * first for later replay, and isRecording is set to match the branch, except in the starting
     * branch, which leaves it unchanged.
     */
    private void _updateRouteTrackingStatus(DriverRouteTrackingStatus status, Boolean isTracking) {
        lastStatus = status;
        lastIsTracking = isTracking;
        // Re-enabled on every redraw; branches that need it disabled turn it off again below.
        btnTracking.setEnabled(true);

        boolean recording = status != null && status.isRecording();
        // A positive passenger route id means this phone is riding on another user's route.
        boolean passenger = tuiController.getAppController().getDriverTrackingManager().getCurrentRouteIdAsPassenger() > 0;

        boolean engineEnabled = tuiController.getAppController().getDriverTrackingManager().isEngineEnabled(driverRouteConfig.getPlatform());
        final boolean finishingRecording = tuiController.getAppController().getDriverTrackingManager().isFinishingRecording(driverRouteConfig.getPlatform());

        DriverRoute currentRoute = tuiController.getAppController().getDriverTrackingManager().getCurrentRoute();
        // The companion badge is refreshed on every redraw and hidden when there is no current
        // route.
        _updateRouteCompanionsBadge(currentRoute != null ? currentRoute.getCompanionUserCount() : 0);

        // The recording layout is also used while the engine is finishing a recording, even after
        // the status stops reporting one.
        if (recording || (engineEnabled && finishingRecording)) {
            if (Debug.DEBUG) Debug.d("DriverRouteTrackingHomeScene._updateRouteTrackingStatus: 1");
            starting = false;
            btnJoin.setVisibility(View.GONE);

            panelToolbar.setVisibility(View.GONE);
            _hideList();
            isRecording = true;

            // The button's current text serves as state. The ending text keeps it disabled with
            // progress; the end text means the recording layout is already on screen and is left
            // alone, so the finish animation is not restarted on each status tick; any other text
            // switches to the End button. For example, after _stopRecording sets the ending text,
            // status ticks that still report recording keep the button disabled.
            if (finishingRecording) {
                progressBar.setVisibility(View.VISIBLE);
                btnTracking.setText(R.string.driverroutetracking_home_ending);
                btnTracking.setEnabled(false);
                btnAddPassenger.setVisibility(View.GONE);
            } else if (this.btnTracking.getText().equals(this.getString(R.string.driverroutetracking_home_ending))) {
                progressBar.setVisibility(View.VISIBLE);
                btnTracking.setEnabled(false);
                btnAddPassenger.setVisibility(View.GONE);
            } else if (!this.btnTracking.getText().equals(this.getString(R.string.driverroutetracking_home_end))) {
                btnTracking.setVisibility(View.VISIBLE);
                btnTracking.setText(R.string.driverroutetracking_home_end);
                btnTracking.setEnabled(true);
                btnAddPassenger.setVisibility(driverRouteConfig.isShareRouteAllowed() ? View.VISIBLE : View.GONE);
                btnTracking.setBackgroundTintList(ColorStateList.valueOf(tuiController.getColor(R.color.tracking_finish)));
                btnTracking.startAnimation(_buildFinishButtonAnim());
            }

            // Trip details need a status object; a redraw carrying only a flag hides the panel.
            if (status != null) {
                imgLogoDSSmall.setVisibility(View.GONE);

                panelTripInfo.setVisibility(View.VISIBLE);
                // The start timestamp is read as epoch milliseconds into a calendar and shown as
                // hours and minutes.
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTimeInMillis(status.getStartTS());
                txtStartTime.setText(FormatterUtils.formatDateTimeHHMM(cal));

                // UNKNOWN uses the same low-signal icon as BAD.
                if (status.getGPSStatus() == DriverRouteTrackingStatus.GPSStatus.GOOD)
                    imgGPS.setImageResource(R.drawable.ic_gpssignal_full);
                else if (status.getGPSStatus() == DriverRouteTrackingStatus.GPSStatus.BAD)
                    imgGPS.setImageResource(R.drawable.ic_gpssignal_low);
                else if (status.getGPSStatus() == DriverRouteTrackingStatus.GPSStatus.REGULAR)
                    imgGPS.setImageResource(R.drawable.ic_gpssignal_med);
                else if (status.getGPSStatus() == DriverRouteTrackingStatus.GPSStatus.UNKNOWN)
                    imgGPS.setImageResource(R.drawable.ic_gpssignal_low);

                // Duration milliseconds are split into hours, minutes and seconds before
                // formatting; distance is shown as its raw value with an "m" suffix and hidden at
                // zero or below.
                txtDuration.setText(FormatterUtils.formatTimeDurationHHMMSS(TimeUtils.ms2HMS(status.getDurationMS())));
                if (status.getDistanceM() <= 0)
                    txtDistance.setVisibility(View.INVISIBLE);
                else {
                    txtDistance.setVisibility(View.VISIBLE);
                    txtDistance.setText(status.getDistanceM() + "m");
                }
            } else
                panelTripInfo.setVisibility(View.INVISIBLE);
        } else if (passenger) {
            if (Debug.DEBUG) Debug.d("DriverRouteTrackingHomeScene._updateRouteTrackingStatus: 2");
            _hideList();

            panelToolbar.setVisibility(View.GONE);
            isRecording = false;
            panelTripInfo.setVisibility(View.INVISIBLE);
            btnTracking.setText(R.string.driverroutetracking_home_disabled);
            btnTracking.setEnabled(false);
            btnTracking.setBackgroundTintList(ColorStateList.valueOf(tuiController.getColor(R.color.tracking_disabled)));
            btnTracking.setVisibility(View.VISIBLE);
            btnTracking.setAnimation(null);
            btnJoin.setVisibility(View.GONE);
            btnAddPassenger.setVisibility(View.GONE);
        } else if (engineEnabled && (status != null || isTracking != null)) {
            // While a start is pending everything stays disabled, so Start is not offered again
            // before the recording status arrives.
            if (starting) {
                if (Debug.DEBUG) Debug.d("DriverRouteTrackingHomeScene._updateRouteTrackingStatus: 4");
                //branch is starting..
                btnTracking.setEnabled(false);
                btnAddPassenger.setVisibility(View.GONE);
                btnJoin.setVisibility(View.GONE);
            } else {
                if (Debug.DEBUG) Debug.d("DriverRouteTrackingHomeScene._updateRouteTrackingStatus: 5");
                _showList();
                panelToolbar.setVisibility(View.VISIBLE);
                imgLogoDSSmall.setVisibility(driverRouteConfig.isPlatformDS() ? View.VISIBLE : View.GONE);

                isRecording = false;
                panelTripInfo.setVisibility(View.INVISIBLE);
                btnTracking.setText(R.string.driverroutetracking_home_start);
                btnTracking.setEnabled(true);
                btnTracking.setBackgroundTintList(ColorStateList.valueOf(tuiController.getColor(R.color.tracking_start)));
                btnTracking.setVisibility(View.VISIBLE);
                btnTracking.setAnimation(null);

                // An auto-start origin left by the manager is taken over by the scene and cleared
                // in the manager, then the tracking button is clicked in code, which runs
                // _startRecording with that origin. Clearing it in the manager keeps a later
                // redraw from starting a second time.
                Location autoStartLoc = tuiController.getAppController().getDriverTrackingManager().getAutoStartRouteOriginLoc();
                if (autoStartLoc != null && !isRecording) {
                    this.autoStartRouteOriginLoc = autoStartLoc;
                    tuiController.getAppController().getDriverTrackingManager().setAutoStartRouteOriginLoc(null);
                    btnTracking.performClick();
                }

                btnJoin.setVisibility(driverRouteConfig.isShareRouteAllowed() ? View.VISIBLE : View.GONE);
                btnAddPassenger.setVisibility(View.GONE);
            }
        } else {
            if (Debug.DEBUG) Debug.d("DriverRouteTrackingHomeScene._updateRouteTrackingStatus: 3");
            _showList();
            panelToolbar.setVisibility(View.VISIBLE);
            imgLogoDSSmall.setVisibility(driverRouteConfig.isPlatformDS() ? View.VISIBLE : View.GONE);

            isRecording = false;
            panelTripInfo.setVisibility(View.INVISIBLE);
            btnTracking.setText(R.string.driverroutetracking_home_disabled);
            btnTracking.setEnabled(false);
            btnTracking.setBackgroundTintList(ColorStateList.valueOf(tuiController.getColor(R.color.tracking_disabled)));
            btnTracking.setVisibility(View.VISIBLE);
            btnTracking.setAnimation(null);
            btnJoin.setVisibility(View.GONE);
            btnAddPassenger.setVisibility(View.GONE);
        }
    }

	/**
	 * Restores the default height unless the user expanded the list, then rebinds every item;
	 * routes may still be null here.
	 */
	private void _showList() {
		if (!isRouteListExpanded())
			_restoreListToDefaultSize();
		adapter._setItems(routes);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Collapses the container to a height of 1 rather than GONE; the cast requires the container's
	 * parent to be a RelativeLayout.
	 */
	private void _hideList() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) routeListContainerPanel.getLayoutParams();
		params.height = 1;
		routeListContainerPanel.setLayoutParams(params);
	}

	private void _expandList() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) routeListContainerPanel.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		routeListContainerPanel.setLayoutParams(params);

		imgRouteListControl.setImageResource(R.drawable.ic_action_expand_more);
	}

	/**
	 * The default height comes from a dimension resource, truncated to whole pixels by the int
	 * cast.
	 */
	private void _restoreListToDefaultSize() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) routeListContainerPanel.getLayoutParams();
		params.height = (int) getContext().getResources().getDimension(R.dimen.driverroute_slidingUpPaneHeight);
		routeListContainerPanel.setLayoutParams(params);

		imgRouteListControl.setImageResource(R.drawable.ic_action_expand_less);
	}

	/**
	 * Expansion is read from the height alone, so any other height, including the collapsed 1,
	 * counts as not expanded.
	 */
	private boolean isRouteListExpanded() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) routeListContainerPanel.getLayoutParams();
		return params.height == RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	private Animation _buildFinishButtonAnim() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tracking_finishbtn);
		return fadeInAnimation;
	}

    /**
     * Marks paging complete when a page is null or holds fewer than PAGE_SIZE routes (10 routes
     * under 3 headers gives 10 < 16), then merges the page and refreshes the toolbar so the send
     * action reflects the new routes.
     */
    private void _updateRoutes(ArrayList<AbstractDriverRouteItem> updateItems) {
        if (updateItems == null || _countRoutes(updateItems) < PAGE_SIZE)
            this.adapter.setComplete(true);
        _updateList(updateItems);
        toolbarHelper.refreshToolbar();
	}

	/**
	 * Counts only SimpleDriverRoute entries and skips date headers; the list must be non-null.
	 */
	private int _countRoutes(ArrayList<AbstractDriverRouteItem> list) {
		int result = 0;

		Iterator<AbstractDriverRouteItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			AbstractDriverRouteItem item = iterator.next();
			if (item instanceof SimpleDriverRoute)
				result++;
		}

		return result;
	}

	/**
	 * Appends one page to routes; null or empty pages change nothing, including visibility. A page
	 * starts with a date header, and when its formatted date equals that of the last header
	 * already held, it is removed from the passed list so a day split across pages shows one
	 * header. For example, if the held list ends under header D and the page starts with header D,
	 * the page's routes continue under the old header.
	 */
	private void _updateList(ArrayList<AbstractDriverRouteItem> updateItems) {
		if (updateItems != null && updateItems.size() > 0) {
			if (this.routes == null)
				this.routes = new ArrayList<>(updateItems.size());
			else if (this.routes.size() > 0) {
				//need to revise if the first element matches with the last one...
				DriverRouteHeader lastItem = this._findLastDateItem(this.routes);
				if (lastItem != null) {
					// The cast requires every page to begin with a DriverRouteHeader.
					DriverRouteHeader firstItem = (DriverRouteHeader) updateItems.get(0);
					if (lastItem.getFormattedDate().equals(firstItem.getFormattedDate()))
						updateItems.remove(0);
				}
			}

			// The insertion index is taken before addAll so the adapter is told exactly which
			// positions are new.
			int insertPlace = this.routes.size();
			this.routes.addAll(updateItems);

			// The adapter is told about the insert only while the RecyclerView is visible;
			// otherwise it catches up the next time _showList rebinds every item.
			if (this.list.getVisibility() == View.VISIBLE) {
				adapter._setItems(this.routes);
				adapter.notifyItemRangeInserted(insertPlace, updateItems.size());
			}

			// After merging, the list is hidden when the adapter is empty or while recording, by
			// the local flag or the manager, and shown otherwise.
			if (adapter.getItemCount() == 0)
				_hideList();
			else if (!(this.isRecording || this.tuiController.getAppController().getDriverTrackingManager().isRecording(this.driverRouteConfig.getPlatform())))
				_showList(); //keep the list hidden while (starting to) record
			else
				_hideList();
		}
	}

	/**
	 * Scans backwards for the most recent header and returns null when the list holds none.
	 */
	private DriverRouteHeader _findLastDateItem(ArrayList<AbstractDriverRouteItem> items) {
		DriverRouteHeader result = null;
		int index = items.size() - 1;
		while (result == null && index >= 0) {
			AbstractDriverRouteItem item = items.get(index);
			if (item instanceof DriverRouteHeader)
				result = (DriverRouteHeader) item;
			index--;
		}
		return result;
	}

	/**
	 * Pages arrive from the manager and are merged on the UI thread after the spinner stops; the
	 * header list is flattened by DriverRoutesAdapter.buildFlatList before merging.
	 */
	@Override
	public void onGetRoutes(ArrayList<DriverRouteHeader> routes, boolean mustTriggerAnotherCall) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null) {
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(View.INVISIBLE);
				}

				_updateRoutes(DriverRoutesAdapter.buildFlatList(routes));
			}
		});
	}

	/**
	 * An error only stops the spinner; the list keeps what it had and no message is shown.
	 */
	@Override
	public void onGetRoutesError(String errorMsg) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null) {
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Builds at most two actions: send routes, offered when a loaded route is ready to send, and
	 * new manual route, offered unless the config disables manual routes.
	 */
	@Override
	public ArrayList<NavigationMenuAction> buildToolbarActions() {
		ArrayList<NavigationMenuAction> result = new ArrayList<>(5);

		if (_thereAreRoutesToSend()) {
			result.add(new NavigationMenuAction(this.tuiController
					, getString(R.string.driverroutetracking_home_sendroutes)
					, this.tuiController.getContext().getResources().getDrawable(R.drawable.ic_sendroutes)
					, new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					_sendRoutes();
				}
			}));
		}

		if (driverRouteConfig == null || !driverRouteConfig.isManualRouteDisabled())
			result.add(new NavigationMenuAction(this.tuiController
					, getString(R.string.driverroutetracking_home_newmanualroute)
					, this.tuiController.getContext().getResources().getDrawable(R.drawable.ic_newmanualroute)
					, new NavMenuRunnable() {
				@Override
				public void run(TakseeUIController tuiController) {
					tuiController.getNavigationController().gotoNewManualDriverRoute(idPaymentProfile, idTravelProgram);
				}
			}));

		return result;
	}

	/**
	 * True as soon as any loaded SimpleDriverRoute is ready to send; routes on pages not yet
	 * fetched are not considered.
	 */
	private boolean _thereAreRoutesToSend() {
		boolean result = false;
		if (this.routes != null) {
			Iterator<AbstractDriverRouteItem> iterator = this.routes.iterator();
			while (!result && iterator.hasNext()) {
				AbstractDriverRouteItem curr = iterator.next();
				if (curr instanceof SimpleDriverRoute)
					result = ((SimpleDriverRoute) curr).isReadyToSend();
			}
		}
		return result;
	}

	private void _sendRoutes() {
		this.tuiController.getNavigationController().gotoSendDriverRoute(idPaymentProfile, idTravelProgram);
	}

	/**
	 * Only route rows open the details screen; header rows and null items are ignored.
	 */
	@Override
	public void onItemClick(View view, int position) {
		AbstractDriverRouteItem item = adapter.getItem(position);
		if (item != null && item instanceof SimpleDriverRoute)
			this.tuiController.getNavigationController().gotoDriverRouteDetails(((SimpleDriverRoute) item).getId());
	}

	@Override
	public void onItemLongClick(View view, int position) {}

	/**
	 * Paging callback from the adapter: fetches the next PAGE_SIZE routes in the background with
	 * lastRouteDate as cursor, and the results are appended through onGetRoutes.
	 */
	@Override
	public void fetchMoreItemsFromServer(String lastRouteDate) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
		final DriverRouteTrackingHomeScene callback = this;
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				tuiController.getAppController().getDriverTrackingManager().getRoutes(tuiController.getContext(), callback, idPaymentProfile, lastRouteDate, PAGE_SIZE);
			}
		});
	}

	/**
	 * Once the engine is prepared, the button is re-enabled and clicked in code to resume the
	 * start flow; onClick disables it again before calling _startRecording.
	 */
	@Override
	public void onPrepareForRouteTrackingOk() {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.INVISIBLE);
				btnTracking.setEnabled(true);
				onClick(btnTracking);
			}
		});
	}

	/**
	 * Preparation failed: the spinner stops, the server message or a generic no-engine message is
	 * shown, and the controls return to idle.
	 */
	@Override
	public void onPrepareForRouteTrackingError(final String errorMsg) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.INVISIBLE);

				if (errorMsg !=  null)
					tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
				else
					tuiController.showToast(R.string.driverroutetracking_errors_prepare_no_engine, true, TakseeUIController.MSGTYPE_ERROR);

				btnTracking.setEnabled(true);
				btnJoin.setVisibility(driverRouteConfig.isShareRouteAllowed() ? View.VISIBLE : View.GONE);
			}
		});
	}

    /**
     * Runs the stored retry when the first result of a location or Bluetooth request is granted.
     * Only grantResults[0] is checked, so a multi-permission request counts as granted when its
     * first entry is, and the task is not cleared, so a later grant can run it again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode ==  TakseeUIController.REQUEST_PERMISSION_LOCATION_DRIVERROUTES || requestCode == TakseeUIController.REQUEST_PERMISSION_LOCATION_BLUETOOTH) && grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.onLocationPermisionTask != null){
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read inside the posted runnable, so it runs whatever
                            // task is stored when the UI thread reaches it.
                            onLocationPermisionTask.run();
                        }
                    });
                }
            }
        }
    }

    /**
     * On error the cached or blank config stays in use.
     */
    @Override
	public void onGetRouteTrackingConfigError(String errorMsg) {

	}

	/**
	 * The config is swapped on the UI thread, then the toolbar, whose manual-route action depends
	 * on it, and the platform-dependent layout are rebuilt.
	 */
	@Override
	public void onGetRouteTrackingConfigOk(final RouteTrackingConfig config) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				driverRouteConfig = config;

				if (toolbarHelper != null)
					toolbarHelper.refreshToolbar();

				_configUpdated();
			}
		});
	}

    /**
     * Restarts UI location tracking on return, pairing with the stop in pauseScene.
     */
    @Override
    public void resumeScene() {
        super.resumeScene();
        if (tuiController.hasLocationPermission())
			tuiController.requestUILocationTracking(R.string.permissionRequests_location_driverroutes);
    }

	/**
	 * Stops location tracking and closes the search overlay with its animation thread when
	 * leaving; the share service itself keeps running.
	 */
	@Override
	public void pauseScene() {
		super.pauseScene();
		tuiController.stopUILocationTracking();
		if (panelBTOverlay.getVisibility() != View.GONE)
			this.closeNearbyConnectOverlay();
	}

	/**
	 * Unlike pause, closing also stops the share service when sharing has not taken hold.
	 */
	@Override
	public void close() {
		super.close();
		this._cancelSharingIfNotStarted();
		tuiController.stopUILocationTracking();
	}

	/**
	 * Shows the search overlay with the given help text, resets the signal view to zero progress
	 * with its colours, and starts the animation thread.
	 */
	private void showNearbyConnectOverlay(int msgRId) {
		panelBTOverlay.setVisibility(View.VISIBLE);
		txtBTStatus.setText(msgRId);
		btImgPhone.setVisibility(View.VISIBLE);
		btImgPhone2.setVisibility(View.VISIBLE);
		btSignalView.setVisibility(View.VISIBLE);
		btSignalView.setProgress(0.0F);
		btSignalView.setup(0x80808080, getContext().getResources().getColor(R.color.active_gradient_start), getContext().getResources().getColor(R.color.active_gradient_end));
		this._startBTSignalAnimation();
	}

	/**
	 * Also called when the overlay is already hidden, where it only clears the animation fields if
	 * they are set.
	 */
	private void closeNearbyConnectOverlay() {
		this._stopBTSignalAnimation();
		if (panelBTOverlay != null)
			panelBTOverlay.setVisibility(View.GONE);
	}

	/**
	 * Starts at most one animation thread; a call while one exists does nothing. Synchronized with
	 * _stopBTSignalAnimation so a start and a stop cannot interleave.
	 */
	private synchronized void _startBTSignalAnimation() {
		if (btSignalAnimationThread == null) {
			btSignalAnimationTask = new BTSignalAnimationTask(tuiController, btSignalView);
			btSignalAnimationThread = new Thread(btSignalAnimationTask, "BT Signal animation");
			btSignalAnimationThread.start();
		}
	}

	/**
	 * Cancels the task and interrupts its thread, then clears both so the next start creates fresh
	 * ones.
	 */
	private synchronized void _stopBTSignalAnimation() {
		if (btSignalAnimationThread != null) {
			if (btSignalAnimationTask != null) {
				btSignalAnimationTask.cancel();
				btSignalAnimationTask = null;
			}

			try {
				btSignalAnimationThread.interrupt();
				btSignalAnimationThread = null;
			} catch (Throwable t) {
				//ignore
			}
		}
	}

	/**
	 * Replaces the search overlay with the result overlay. Owners get a single OK button,
	 * passengers get back and finish buttons, and the role text becomes the description.
	 */
	private void showSharingRouteOverlay(boolean owner, String role) {
		this.closeNearbyConnectOverlay();
		panelSharingOverlay.setVisibility(View.VISIBLE);
		btnCloseSharingOverlay.setVisibility(owner ? View.VISIBLE : View.GONE);
		btnCloseSharingOverlayAsPassenger.setVisibility(owner ? View.GONE : View.VISIBLE);
        btnFinishRouteAsPassenger.setVisibility(owner ? View.GONE : View.VISIBLE);
		progressSharingOverlay.setIndeterminate(false);
		progressSharingOverlay.setVisibility(View.INVISIBLE);
		TextView txtDesc = this.panelSharingOverlay.findViewById(R.id.routetrackinghome_sharedok_txt_desc);
		txtDesc.setText(role);
	}

	/**
	 * Owner mode redraws the status layout from the remembered inputs; otherwise onBack runs,
	 * which goes home unless the Bluetooth overlay is still visible.
	 */
	private void hideSharingRouteOverlay(boolean owner) {
		progressSharingOverlay.setIndeterminate(false);
		progressSharingOverlay.setVisibility(View.INVISIBLE);
		panelSharingOverlay.setVisibility(View.GONE);
		if (owner)
			this._updateRouteTrackingStatus(lastStatus, lastIsTracking);
		else
			this.onBack();
	}

	/**
	 * The role comes from the share service and defaults to owner when no service exists. Owners
	 * update the companion badge while recording and show any server message; passengers get the
	 * finished-by-owner message when the server sends none and the route status is neither 100 nor
	 * 0.
	 */
	@Override
	public void onSharedRouteUpdated(final DriverRoute route, String serverMsg) {
		ShareRouteService shareRouteService = tuiController.getAppController().getShareRouteService();
		boolean owner = shareRouteService != null ? shareRouteService.isShareAsOwner() : true;

		if (owner) {
			if (this.isRecording)
				this._updateRouteCompanionsBadge(route.getCompanionUserCount());
			if (StringUtils.isNoEmpty(serverMsg))
				this.showSharingRouteOverlay(owner, serverMsg);
		} else {
			if (serverMsg == null && route.getStatus() != 100 && route.getStatus() != 0)
				serverMsg = getString(R.string.driverroutetracking_home_sharing_routefinishedbyowner);
			if (StringUtils.isNoEmpty(serverMsg))
				this.showSharingRouteOverlay(false, serverMsg);
		}
	}

    /**
     * A positive route id means the join went through, and the overlay shows the route
     * description; a non-positive one closes it, unless a finish request is in flight, whose
     * callback closes it instead.
     */
    @Override
    public void onSharedRouteAsPassengerUpdated(long routeId, String companionList, long startTS, long endTS, String routeDesc) {
        if (routeId > 0)
			this.showSharingRouteOverlay(false, routeDesc);
        else if (!this.finishingAsPassenger)
            this.hideSharingRouteOverlay(false);
    }

	/**
	 * The badge shows the numeric count and is hidden at zero or below.
	 */
	private void _updateRouteCompanionsBadge(int companionUserCount) {
		if (companionUserCount > 0) {
			this.panelRouteCompanionsBadge.setVisibility(View.VISIBLE);
			this.txtRouteCompanionsBadge.setText(Integer.toString(companionUserCount));
		} else
			this.panelRouteCompanionsBadge.setVisibility(View.GONE);
	}

    /**
     * When Bluetooth comes on, the pending retry runs once; because the field is cleared before
     * the task runs, any new task the retry stores is kept.
     */
    @Override
    public void onBluetoothAdapterStateChanged(boolean isEnabled) {
        if (isEnabled) {
            Runnable task = this.onBTOnTask;
            if (task != null) {
                this.onBTOnTask = null;
                task.run();
            }
        }
    }

    /**
     * Only passenger-side advertising events are handled. The four known failure codes map to an
     * alert, and _cancelSharingIfNotStarted runs for every passenger event whatever the code,
     * keeping the service only while a passenger route id is positive.
     */
    @Override
    public void onSharedRouteAdvEvent(boolean isOwner, int advertiseEvent, AdvertiseSettings settings) {
        if (!isOwner) {
            String errMsg = null;
            if (advertiseEvent == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED)
                errMsg = getString(R.string.driverroutetracking_errors_share_advertiseralreadystarted);
            else if (advertiseEvent == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED)
                errMsg = getString(R.string.driverroutetracking_errors_share_cannotstaradvertising);
            else if (advertiseEvent == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR)
                errMsg = getString(R.string.driverroutetracking_errors_share_advertiserinternalerror);
            else if (advertiseEvent == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS)
                errMsg = getString(R.string.driverroutetracking_errors_share_toomanyadvertisers);
            if (errMsg != null)
                tuiController.showAlert(R.string.driverroutetracking_home_addpassenger, errMsg, TakseeUIController.MSGTYPE_ERROR, null);
            this._cancelSharingIfNotStarted();
        }
    }
}
