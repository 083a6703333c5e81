/*
 * Shows the details of one driver route loaded from the server, drawing its endpoints and path on
 * a map and offering the route actions the server returns. The constructor binds the views, builds
 * the toolbar and map helpers and shows an empty, loading state. Nothing is fetched until
 * onMapReady fires: it records whether the map state is usable, styles the map, then asks the
 * driver tracking manager for the route details on a background thread. The results arrive through
 * onGetRouteDetailsOk or onGetRouteDetailsError, which switch back to the UI thread, store the
 * route and its actions and refresh the text fields, toolbar and map. Toolbar entries run send,
 * delete, edit, repeat, web and support-mail actions, with send and delete again going through
 * background calls whose callbacks hide the spinner and navigate back to route tracking on
 * success.
 */
package com.caldalio.umabase.ui.scenes.routes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.routes.GetDriverRouteDetailsCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessDeleteRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessSendRoutesCallback;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.DriverRouteDetails;
import com.caldalio.umabase.model.routes.RouteTrackingConfig;
import com.caldalio.umabase.model.routes.SharedRouteCompanionUser;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.routes.util.DriverRouteStateHelper;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.ui.util.ToolbarHelper;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.MailUtils;
import com.caldalio.umabase.util.StringUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click listener, toolbar action provider, map callback and receiver of the
 * details, delete and send callbacks, so every asynchronous result comes back to this same
 * instance and its shared fields.
 */
public class DriverRouteDetailsScene extends Scene implements View.OnClickListener, ToolbarHelper.ToolbarActionProvider, MapHelper.MapHelperCallback,
        GetDriverRouteDetailsCallback, ProcessDeleteRouteCallback, ProcessSendRoutesCallback, IBackCapableScene, INavigateUpCapableScene
{

    /**
     * Kept invisible until a loaded route reports more than zero companions.
     */
    private final ViewGroup panelRouteCompanionsBadge;
    private final TextView txtRouteCompanionsBadge;
    /**
     * Copied from the loaded route in onGetRouteDetailsOk and used after a successful send or
     * delete to open route tracking; they stay 0 until a route has loaded.
     */
    private long idPP, idTP;
    /**
     * Id of the route to request, fixed at construction and used only for the server fetch in
     * onMapReady.
     */
    private final long routeId;
    /**
     * Null until onGetRouteDetailsOk assigns it on the UI thread; read later by navigation, the
     * toolbar builder and the action runnables when they run.
     */
    private volatile DriverRoute route;
    private ToolbarHelper toolbarHelper;
    private MapHelper mapHelper;
    private MapView mapView;

    private TextView txtStatus, txtDistance, txtStartAddress, txtDestAddress, txtStartTime;
    private ProgressBar progressBar;
    /**
     * Actions that came with the route details; while null, buildToolbarActions returns an empty
     * list.
     */
    private volatile MobilityServiceAction[] routeActions;
    /**
     * Set in onMapReady from isInstanceStateOk before the fetch starts, so _updateRouteData knows
     * whether it may draw on the map.
     */
    private volatile boolean mapOk;


    /**
     * Builds the scene for one route id; the route itself is only requested once the map reports
     * ready.
     */
    public DriverRouteDetailsScene(TakseeUIController uiController, long routeId)
    {
        super(uiController, R.layout.scn_routetracking_details, 0, 1, 0, false);
        this.routeId = routeId;
        {
            View btn = findViewById(R.id.routetrackingdetail_btn_back);
            btn.setOnClickListener(this);
        }
        this.mapView = (MapView) findViewById(R.id.routetrackingdetail_map);
        this.txtStatus = (TextView) findViewById(R.id.routetrackingdetail_txt_status);
        this.txtDistance = (TextView) findViewById(R.id.routetrackingdetail_txt_distance);
        this.txtStartTime = (TextView) findViewById(R.id.routetrackingdetail_txt_starttime);
        this.txtStartAddress = (TextView) findViewById(R.id.routetrackingdetail_txt_origin);
        this.txtDestAddress = (TextView) findViewById(R.id.routetrackingdetail_txt_dest);
        this.progressBar = (ProgressBar) findViewById(R.id.routetrackingdetail_progress);

        final ImageView imgViewMainAction = findViewById(R.id.routetrackingdetail_img_action_main);
        final ImageView imgViewSecondaryAction = findViewById(R.id.routetrackingdetail_img_action_secondary);
        final ImageView imgViewOverflowAction = findViewById(R.id.routetrackingdetail_img_action_overflow);

        final TextView txtMainAction = findViewById(R.id.routetrackingdetail_txt_action_main);
        final TextView txtSecondaryAction = findViewById(R.id.routetrackingdetail_txt_action_secondary);
        final TextView txtOverflowAction = findViewById(R.id.routetrackingdetail_txt_action_overflow);

        final ViewGroup panelMainAction = findViewById(R.id.routetrackingdetail_panel_action_main);
        final ViewGroup panelSecondaryAction = findViewById(R.id.routetrackingdetail_panel_action_secondary);
        final ViewGroup panelOverflowAction = findViewById(R.id.routetrackingdetail_panel_action_overflow);
        this.panelRouteCompanionsBadge = findViewById(R.id.routetrackingdetail_panelbtn_sharedroutebadge);
        // Hidden until route data with companions arrives, so an unloaded scene shows no badge.
        panelRouteCompanionsBadge.setVisibility(View.INVISIBLE);
        this.txtRouteCompanionsBadge = findViewById(R.id.routetrackingdetail_txt_sharedroutebadge);


        final ToolbarHelper.ToolbarActionPanel mainActionPanel = new ToolbarHelper.ToolbarActionPanel(panelMainAction, imgViewMainAction, txtMainAction);
        final ToolbarHelper.ToolbarActionPanel secondaryActionPanel = new ToolbarHelper.ToolbarActionPanel(panelSecondaryAction, imgViewSecondaryAction, txtSecondaryAction);
        final ToolbarHelper.ToolbarActionPanel overflowActionPanel = new ToolbarHelper.ToolbarActionPanel(panelOverflowAction, imgViewOverflowAction, txtOverflowAction);
        // This scene is passed as the action provider, so the toolbar entries come from
        // buildToolbarActions each time refreshToolbar runs.
        this.toolbarHelper = new ToolbarHelper(uiController, this, mainActionPanel, secondaryActionPanel, overflowActionPanel);

        // The spinner stays visible from construction until a details or error callback hides it.
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setIndeterminate(true);

        // Passing this as the map callback ties the start of the route fetch to onMapReady.
        this.mapHelper = new MapHelper(uiController, this.mapView, this);
        // Puts the views in the empty state; it must come after toolbarHelper is created because
        // the null branch calls refreshToolbar.
        _updateRouteData(null);
    }

    /**
     * When the previous state id equals 200 it simply goes back; otherwise it opens home if no
     * route has loaded, or the route tracking screen for the loaded route's payment profile and
     * travel program.
     */
    @Override public void onNavigateUp()
    {
        // Reads the volatile field once so the null check and the later use see the same object.
        final DriverRoute route = this.route;
        if (route == null) {
            if (tuiController.getPrevStateId() == 200) {
                tuiController.backToPrevState();
            } else {
                tuiController.getNavigationController().gotoHome();
            }
        } else {

            if (tuiController.getPrevStateId() == 200) {
                tuiController.backToPrevState();
            } else {
                tuiController.getNavigationController().gotoDriverRouteTracking(route.getIdPaymentProfile(), route.getIdTravelProgram());
            }
        }
    }

    /**
     * Back is handled exactly like navigate-up and always reports true.
     */
    @Override public boolean onBack()
    {
        onNavigateUp();
        return true;
    }

    /**
     * Must run on the UI thread because it writes views; null clears every text field and hides
     * the badge, while a route fills them in, shows the badge when there are companions and
     * redraws the map if mapOk.
     */
    private void _updateRouteData(DriverRoute route)
    {
        if (route == null) {
            txtDestAddress.setText("");
            txtStartAddress.setText("");
            txtStartTime.setText("");
            txtDistance.setText("");
            txtStatus.setText("");
            toolbarHelper.refreshToolbar();
            panelRouteCompanionsBadge.setVisibility(View.INVISIBLE);

        } else {

            txtDestAddress.setText(route.getDestinationAddressString());
            txtStartAddress.setText(route.getOriginAddressString());

            // Reuses the route's own calendar, set to the start time, to format both the pickup
            // date and the hour and minute.
            final Calendar calendar = route._getCalendar();
            calendar.setTimeInMillis(route.getTimeStart());
            txtStartTime.setText(
                    FormatterUtils.formatPickupDate(getContext(), calendar) + " " + FormatterUtils.formatDateTimeHHMM(calendar));

            // Dividing by 1000d keeps the fraction, so 12500 metres reaches the formatter as 12.5
            // km rather than 12.
            txtDistance.setText(FormatterUtils.formatDistanceKm(route.getDistanceMeters() / 1000d));
            txtStatus.setText(route.getStatusText());
            txtStatus.setBackgroundColor(DriverRouteStateHelper.getStatusColor(getContext(), route.getStatus()));

            if (route.getCompanionUserCount() > 0) {
                panelRouteCompanionsBadge.setVisibility(View.VISIBLE);
                txtRouteCompanionsBadge.setText(String.valueOf(route.getCompanionUserCount()));
                // The badge listener is attached only here, so only a route with companions makes
                // badge clicks reach _showRouteCompanions.
                panelRouteCompanionsBadge.setOnClickListener(this);
            }


            // Refreshing here rebuilds the toolbar from routeActions, which onGetRouteDetailsOk
            // has already stored.
            toolbarHelper.refreshToolbar();
            // When onMapReady reported an unusable state, only the text fields are updated and the
            // map stays blank.
            if (mapOk) {
                _updateMapData();
            }
        }
    }

    /**
     * Reads the route field directly and is only called from the non-null branch of
     * _updateRouteData; it wipes the markers and overlays, then draws both endpoints, the optional
     * polyline and a fitting zoom.
     */
    private void _updateMapData()
    {
        final MapHelper mapHelper = this.mapHelper;
        if (mapHelper != null && mapHelper.getMap() != null) {
            // Clearing both the helper's markers and the map's overlays keeps a second load from
            // stacking markers and polylines on the first.
            mapHelper.removeAllMarkers();
            mapHelper.getMap().clear();

            // An endpoint counts as set when either coordinate is nonzero; an origin at exactly
            // 0,0 skips all drawing and leaves the cleared map empty.
            if ((route.getOriginLat() != 0d || route.getOriginLon() != 0d) && (route.getDestinationLat() != 0d || route.getDestinationLon() != 0d)) {
                final MapMarker originMarker = new MapMarker(route.getOriginLat(), route.getOriginLon(), BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_pick), MapMarker.TYPE_PICKUP);
                // Anchoring at 0.5,0.5 centres the icon on the coordinate instead of its default
                // bottom-centre point.
                originMarker.setAnchor(0.5f, 0.5f);
                mapHelper.addMapMarker(originMarker);

                final MapMarker destMarker = new MapMarker(route.getDestinationLat(), route.getDestinationLon(), BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_dest), MapMarker.TYPE_DEST);
                destMarker.setAnchor(0.5f, 0.5f);

                mapHelper.addMapMarker(destMarker);

                if (route.getOverviewPolyline() != null) {
                    mapHelper.getMap().addPolyline(route.getOverviewPolyline());
                }

                // The fixed ids 1 and 2 are passed together with the polyline, which may be null,
                // to adjust the zoom.
                final int[] boundsMarkersIds = {1, 2};
                mapHelper.adjustZoomToShowAllItems(boundsMarkersIds, route.getOverviewPolyline());
            }
        }
    }

    /**
     * Dispatches by view id: the back button navigates up and the companions badge opens the names
     * dialog.
     */
    @Override public void onClick(View v)
    {
        if (v.getId() == R.id.routetrackingdetail_btn_back) {
            onNavigateUp();
        } else if (v.getId() == R.id.routetrackingdetail_panelbtn_sharedroutebadge) {
            _showRouteCompanions();
        }
    }

    private void _showRouteCompanions()
    {
        // Without a loaded route or a companion array, no dialog is shown.
        if (route != null) {
            final SharedRouteCompanionUser[] companions = route.getCompanionUsers();
            if (companions != null) {
                // joins the first names as "x, y and z"
                final StringBuilder sb = new StringBuilder();
                final int txtLen = companions.length;
                for (int i = 0; i < txtLen; i++) {
                    final SharedRouteCompanionUser sh = companions[i];
                    // For three names Ann, Bob and Cy the loop appends " Ann", then ", Bob", then
                    // a space, the localized conjunction and " Cy"; a single name gets neither
                    // comma nor conjunction.
                    if ((i == txtLen - 1) && txtLen > 1) {
                        sb.append(' ');
                        sb.append(getString(R.string.common_and));
                    } else if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(' ');
                    sb.append(sh.getFirstName());
                }
                // The joined names are shown as an informational alert.
                tuiController.showAlert(R.string.driverroutetracking_home_companionsdialog_title, sb.toString(),
                        TakseeUIController.MSGTYPE_INFO_NEUTRAL, null);
            }
        }
    }

    /**
     * Converts the stored route actions into toolbar entries in the same order, dropping any that
     * _buildAction rejects.
     */
    @Override public ArrayList<NavigationMenuAction> buildToolbarActions()
    {
        final RouteTrackingConfig cfg;

        if (route != null) {
            // Looks up the last tracking config for the route's travel program; without a loaded
            // route there is nothing to look up.
            cfg = tuiController.getAppController().getDriverTrackingManager()
                    .getLastDriverRouteConfig(route.getIdTravelProgram());
        } else {
            cfg = null;
        }


        final RouteTrackingConfig cfg2;
        if (cfg != null) {
            // A default config stands in when none was found, so _buildAction can read cfg without
            // a null check.
            cfg2 = cfg;
        } else {
            cfg2 = new RouteTrackingConfig(); // creo uno solo per semplificare il codice a seguire
        }

        // 8 is only the initial capacity; the list grows if more actions map to entries.
        final ArrayList<NavigationMenuAction> actions = new ArrayList<>(8);
        if (routeActions != null) {
            for (final MobilityServiceAction action : routeActions) {
                final NavigationMenuAction navAction = _buildAction(action, cfg2);
                if (navAction != null) {
                    actions.add(navAction);
                }
            }
        }

        return actions;
    }

    /**
     * Tests the action type in a fixed order and the first match wins; repeat and reverse-repeat
     * also need manual routes enabled in cfg, and when that fails the chain goes on to the web and
     * support-mail checks before returning null.
     */
    private NavigationMenuAction _buildAction(final MobilityServiceAction action, final RouteTrackingConfig cfg)
    {
        final NavigationMenuAction navAction;

        // Sending only starts after the user confirms the dialog.
        if (action.isTypeRouteSend()) {

            navAction = new NavigationMenuAction(tuiController, getString(R.string.driverroutetracking_action_sendroute),
                    getContext().getResources().getDrawable(R.drawable.ic_sendroutes), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    uiController.askForConfirmation(R.string.driverroutetracking_action_sendroute_confirmationtitle,
                            R.string.driverroutetracking_action_sendroute_confirmationbody,
                            R.string.common_yes, R.string.common_cancel, new Runnable()
                            {

                                @Override public void run()
                                {
                                    _sendRoute();
                                }
                            });
                }
            });

        } else if (action.isTypeRouteEditBBs()) {

            navAction = new NavigationMenuAction(tuiController, getString(R.string.driverroutetracking_action_editbb),
                    getContext().getResources().getDrawable(R.drawable.ic_editbbreaks), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    // The route is read when the entry is tapped, not when it was built.
                    uiController.getNavigationController().gotoDriverRouteBookingBreaks(route);
                }
            });

        } else if (action.isTypeRouteEdit()) {

            navAction = new NavigationMenuAction(tuiController, getString(R.string.driverroutetracking_action_editroute),
                    getContext().getResources().getDrawable(R.drawable.ic_newmanualroute), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    uiController.getNavigationController().gotoEditRoute(route);
                }
            });

        } else if (action.isTypeRouteDelete()) {

            // Deletion also waits for confirmation before _deleteRoute starts the background call.
            navAction = new NavigationMenuAction(tuiController, getString(R.string.driverroutetracking_action_deleteroute),
                    getContext().getResources().getDrawable(R.drawable.ic_delete2), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    uiController.askForConfirmation(R.string.common_confirmationTitle,
                            R.string.driverroutetracking_action_deleterouteconfirmation,
                            R.string.common_delete, R.string.common_cancel, new Runnable()
                            {

                                @Override public void run()
                                {
                                    _deleteRoute();
                                }
                            });
                }
            });


        } else if (action.isTypeRouteRepeat() && !cfg.isManualRouteDisabled()) {

            navAction = new NavigationMenuAction(tuiController, getString(R.string.driverroutetracking_action_repeatroute),
                    getContext().getResources().getDrawable(R.drawable.ic_repeat2), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    // The manager derives a repeated route from the current one, which is then
                    // opened for configuration as a new manual route.
                    final DriverRoute routeToBeConfigured = uiController.getAppController()
                            .getDriverTrackingManager().createRepeatedRoute(route);
                    uiController.getNavigationController().gotoNewManualDriverRoute(routeToBeConfigured);

                }
            });
        } else if (action.isTypeRouteRepeatReverse() && !cfg.isManualRouteDisabled()) {

            navAction = new NavigationMenuAction(tuiController, getString(R.string.driverroutetracking_action_repeatreverse),
                    getContext().getResources().getDrawable(R.drawable.ic_repeat_inverse2), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    // Same as repeat, but the manager builds the route in the reverse direction.
                    final DriverRoute routeToBeConfigured = uiController.getAppController()
                            .getDriverTrackingManager().createReverseRoute(route);
                    uiController.getNavigationController().gotoNewManualDriverRoute(routeToBeConfigured);

                }
            });

        } else if (action.isTypeWeb()) {

            // The server text labels the entry when it is not empty; otherwise a default string is
            // used.
            navAction = new NavigationMenuAction(tuiController, StringUtils.isNoEmpty(action.getText()) ? action.getText()
                    : getString(R.string.driverroutetracking_action_faq),
                    getContext().getResources().getDrawable(R.drawable.ic_help2), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    uiController.openWeb(action.getTemplateUrl());
                }
            });

        } else if (action.isTypeSupportEmail()) {

            // Labelled like the web entry, but tapping it composes a support mail instead of
            // opening a page.
            navAction = new NavigationMenuAction(tuiController, StringUtils.isNoEmpty(action.getText()) ? action.getText()
                    : getString(R.string.help_contact),
                    getContext().getResources().getDrawable(R.drawable.ic_sendmsg2), new NavMenuRunnable()
            {

                @Override public void run(TakseeUIController uiController)
                {
                    _sendRouteSupportEmail();
                }
            });
        } else {
            navAction = null;
        }

        return navAction;
    }

    /**
     * Does nothing unless the custom support email string is non-empty; otherwise it composes a
     * mail whose subject carries the route id and whose body lists the user name, start time,
     * origin, destination and app name.
     */
    private void _sendRouteSupportEmail()
    {
        final String customSupportEmail = getString(R.string.custom_email_support);
        if (StringUtils.isNoEmpty(customSupportEmail)) {
            final String subject = tuiController.getString(R.string.driverroutetracking_reportproblem_subject, route.getId());
            // An empty name is used when there is no current user, so the body still formats.
            final String userName = tuiController.getCurrentUser() != null ? tuiController.getCurrentUser().getName() : "";
            final String startTime, txtOrigin, txtDest;
            // A start time of zero or less counts as unset and gives an empty string; unlike the
            // details view, no pickup date is prefixed.
            if (route.getTimeStart() > 0l) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(route.getTimeStart());
                startTime = FormatterUtils.formatDateTimeHHMM(calendar);
            } else {
                startTime = "";
            }

            // Addresses for which isNoEmpty is false are replaced by empty strings before being
            // passed as format arguments.
            if (StringUtils.isNoEmpty(route.getOriginAddressString())) {
                txtOrigin = route.getOriginAddressString();
            } else {
                txtOrigin = "";
            }

            if (StringUtils.isNoEmpty(route.getDestinationAddressString())) {
                txtDest = route.getDestinationAddressString();
            } else {
                txtDest = "";
            }

            final String message = tuiController.getString(R.string.driverroutetracking_reportproblem_body, userName, route.getId(),
                    startTime, txtOrigin, txtDest, tuiController.getString(R.string.app_name));

            MailUtils.sendMail(tuiController.getContext(), customSupportEmail, subject, message, null);
        }
    }

    /**
     * Shows the spinner and sends the one route id off the UI thread; onSendRoutesOk or
     * onSendRoutesError hides the spinner again.
     */
    private void _sendRoute()
    {
        // Captured because inside the anonymous Runnable this would refer to the Runnable, not to
        // the scene that implements the callback.
        final DriverRouteDetailsScene callback = this;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        AsyncUtils.execute(new Runnable()
        {

            @Override public void run()
            {
                tuiController.getAppController().getDriverTrackingManager().processSendRoutes(getContext(),
                        new long[]{route.getId()}, callback);
            }
        });
    }

    /**
     * Same pattern as _sendRoute, but reports through onRouteDeletedOk or onRouteDeleteError.
     */
    private void _deleteRoute()
    {
        final DriverRouteDetailsScene callback = this;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        AsyncUtils.execute(new Runnable()
        {

            @Override public void run()
            {
                tuiController.getAppController().getDriverTrackingManager().processDeleteRoute(getContext(), route.getId(), callback);
            }
        });
    }

    /**
     * Stores mapOk before anything else so the later details callback sees it, then styles the map
     * and starts the fetch on the UI thread.
     */
    @Override public void onMapReady(final GoogleMap map, boolean isInstanceStateOk)
    {
        this.mapOk = isInstanceStateOk;
        final DriverRouteDetailsScene callback = this;
        tuiController.runOnUIThread(new Runnable()
        {

            @Override public void run()
            {
                map.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(tuiController.getContext(), R.raw.map_style_grayscale));
                final UiSettings uiSettings = map.getUiSettings();
                // Hides the my-location button and zoom controls and disables tilt while keeping
                // rotation.
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setRotateGesturesEnabled(true);
                uiSettings.setTiltGesturesEnabled(false);


                // The server request runs off the UI thread and reports back through this scene's
                // details callbacks.
                AsyncUtils.execute(new Runnable()
                {

                    @Override public void run()
                    {
                        tuiController.getAppController().getDriverTrackingManager().getRouteDetailFromServer(getContext(), routeId, callback);
                    }
                });
            }
        });
    }

    /**
     * Switches to the UI thread, then hides the spinner, stores the route, actions and ids,
     * rebuilds the polyline if needed, refreshes the views and finally asks about booking breaks.
     */
    @Override public void onGetRouteDetailsOk(final DriverRouteDetails details)
    {
        tuiController.runOnUIThread(new Runnable()
        {

            @Override public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                route = details.getRoute();
                routeActions = details.getActions();

                // Saved here so the send and delete success handlers can navigate without reading
                // the route again.
                idPP = route.getIdPaymentProfile();
                idTP = route.getIdTravelProgram();

                // With waypoints present and no polyline, or only an estimated one, the polyline
                // is rebuilt from the waypoints; this must precede _updateRouteData because the
                // map drawing reads it.
                if (StringUtils.isNoEmpty(route.getRouteWayPoints())) {
                    if (route.getOverviewPolyline() == null || route.isOverviewPolylineFromEstimation()) {
                        final double[] wpCoords = route.getWaypointsCoords();
                        DriverRouteStateHelper.updateOverviewPolyline(tuiController, route, route.getRouteWayPoints(), wpCoords,
                                false);
                    }
                }

                _updateRouteData(route);

                // When the route needs booking breaks, the user is offered to edit them; answering
                // no leaves the scene as it is.
                if (details.getRoute().needsBBreaks()) {
                    tuiController.askForConfirmation(R.string.driverroutetracking_action_editbb_confirmationTitle,
                            R.string.driverroutetracking_action_editbb_confirmationBody, R.string.common_yes, R.string.common_no,
                            new Runnable()
                            {
                                @Override public void run()
                                {
                                    tuiController.getNavigationController().gotoDriverRouteBookingBreaks(details.getRoute());
                                }
                            });
                }

            }
        });
    }

    /**
     * Hides the spinner and clears the fields but leaves the route field as it was; a toast
     * appears only when a message was given.
     */
    @Override public void onGetRouteDetailsError(final String errMsg)
    {
        tuiController.runOnUIThread(new Runnable()
        {

            @Override public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                _updateRouteData(null);
                if (errMsg != null) {
                    tuiController.showToast(errMsg, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        });
    }

    /**
     * After a delete the scene returns to route tracking, using the ids saved when the route
     * loaded.
     */
    @Override public void onRouteDeletedOk()
    {
        tuiController.runOnUIThread(new Runnable()
        {

            @Override public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                tuiController.showToast(R.string.driverroutetracking_action_deleteroute_ok, true,
                        TakseeUIController.MSGTYPE_INFO_OK);

                tuiController.getNavigationController().gotoDriverRouteTracking(idPP, idTP);
            }
        });
    }

    /**
     * Only the spinner is hidden and the error shown; the scene stays on the route.
     */
    @Override public void onRouteDeleteError(final String errMsg)
    {
        tuiController.runOnUIThread(new Runnable()
        {

            @Override public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.showToast(errMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * After a successful send the scene returns to route tracking with the saved ids, as after a
     * delete.
     */
    @Override public void onSendRoutesOk()
    {
        tuiController.runOnUIThread(new Runnable()
        {

            @Override public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                tuiController.showToast(R.string.driverroutetracking_action_sendroute_ok, true,
                        TakseeUIController.MSGTYPE_INFO_OK);

                tuiController.getNavigationController().gotoDriverRouteTracking(idPP, idTP);
            }
        });
    }

    /**
     * As with delete errors, the user stays on this scene.
     */
    @Override public void onSendRoutesError(final String errMsg)
    {
        tuiController.runOnUIThread(new Runnable()
        {

            @Override public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.showToast(errMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * Forwards the pause to the map helper once the base scene has paused.
     */
    @Override public void pauseScene()
    {
        super.pauseScene();
        if (mapHelper != null) {
            mapHelper.onPause();
        }
    }

    /**
     * Resuming the scene calls the helper's onStart after the base scene resumes.
     */
    @Override public void resumeScene()
    {
        super.resumeScene();
        if (mapHelper != null) {
            mapHelper.onStart();
        }
    }

    /**
     * Releases the map helper when the scene closes.
     */
    @Override public void close()
    {
        if (mapHelper != null) {
            mapHelper.destroy();
        }
    }

}
