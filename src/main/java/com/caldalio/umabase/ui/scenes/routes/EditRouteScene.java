/*
 * Screen for creating or editing a driver route. It binds one DriverRoute's address list, start
 * time and distance to views, and enables Save only while origin, destination, a start time and a
 * positive distance are all present. _onAddressesChanged and the exclude-tolls switch start a
 * background directions request. Its result is posted back to the UI thread, where it fills the
 * estimated distance, stores an overview polyline and redraws the map. Save sends the route on a
 * background thread to the driver tracking manager, as a new manual route when its id is 0 and as
 * an update otherwise. The callbacks then return to the UI thread to open booking breaks or route
 * details.
 */
package com.caldalio.umabase.ui.scenes.routes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.routes.ProcessNewManualRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessUpdateRouteCallback;
import com.caldalio.umabase.geo.directions.GeoDirectionsResult;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.routes.EditRouteAddressAdapter;
import com.caldalio.umabase.ui.adapters.routes.EditRouteAddressItemTouchCallback;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeScene;
import com.caldalio.umabase.ui.scenes.routes.util.DriverRouteStateHelper;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.IDatetimeSelectionListener;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.ui.util.SceneAnimationUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.StringUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class EditRouteScene extends Scene implements View.OnClickListener,
        IDatetimeSelectionListener, MapHelper.MapHelperCallback,
        ProcessNewManualRouteCallback, ProcessUpdateRouteCallback,
        INavigateUpCapableScene, IBackCapableScene, TextWatcher
{
    /**
     * Cap on the address list, origin and destination included. With 9 addresses, a click on add
     * calls _updateAddDestStatus(10), which hides the button before the tenth row is added.
     */
    private static final int MAX_ADDRESSES = 10;

    /**
     * Not final: onManualRouteCreationOk swaps in the route returned by the creation call.
     */
    private DriverRoute route;
    /**
     * Picks creation or update in onClick, and also controls whether the time can be picked and
     * whether the add-destination button can be shown.
     */
    private final boolean isCreation;

    private final SwitchCompat switchExcludeTolls;
    private final View btnAddDest;
    private final EditRouteAddressAdapter addressesAdapter;
    private final TextView txtTime;
    /**
     * Symbols for the default locale, captured once so that parsing and re-formatting of the
     * distance text agree on the separators.
     */
    private final DecimalFormatSymbols decimalFormatSymbols;
    private final EditText etDistance;
    private final TextView txtEstimatedDist;
    private final ProgressBar progressBar;
    private final MapView map;
    private final MapHelper mapHelper;
    private final Button btnSave;

    /**
     * Set under directionsLock before a directions request starts, and cleared in
     * _updateEstimatedDist on the UI thread. While it is true, further requests are skipped. It is
     * volatile because the clearing write happens outside the lock.
     */
    private volatile boolean calculatingDirections;
    private final Object directionsLock = new Object();

    /**
     * Guards onTextChanged against re-entry when it rewrites the same field it is listening to.
     */
    private boolean ignoreTextEdition = false;

    /**
     * Set by every _updateMap call, whether or not anything was drawn. onMapReady schedules its
     * own redraw only while this is still false.
     */
    private volatile boolean mapInitialized = false;

    public EditRouteScene(TakseeUIController tuiController, DriverRoute route)
    {
        super(tuiController, R.layout.scn_routetracking_editroute, R.string.driverroutetracking_home_newmanualroute, 1);
        this.route = route;
        // A route whose id is 0 has not been stored yet, so the scene runs in creation mode.
        isCreation = route.getId() == 0;

        switchExcludeTolls = (SwitchCompat) findViewById(R.id.editroute_switch_excludetolls);
        switchExcludeTolls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                _excludeTollsChanged();
            }
        });

        btnAddDest = findViewById(R.id.editroute_btn_adddest);
        btnAddDest.setOnClickListener(this);
        // Runs before the adapter exists, so it counts the route's list directly.
        _updateAddDestStatus(getCurrentAddressesCount());

        RecyclerView rvAddresses = (RecyclerView)findViewById(R.id.editroute_list_addresses);
        addressesAdapter = new EditRouteAddressAdapter(tuiController, route.getAddresses(), isCreation, this);
        rvAddresses.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAddresses.setItemAnimator(new DefaultItemAnimator());
        EditRouteAddressItemTouchCallback swipeHandler = new EditRouteAddressItemTouchCallback(addressesAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        addressesAdapter.setItemTouchHelper(itemTouchHelper);
        rvAddresses.setAdapter(addressesAdapter);
        // The adapter gets the helper before it is attached, so it already holds it when swipe or
        // drag events begin.
        itemTouchHelper.attachToRecyclerView(rvAddresses);

        txtTime = (TextView)findViewById(R.id.editroute_txt_time);
        // The start time can only be changed while creating. Otherwise the label is read-only.
        if (isCreation)
            txtTime.setOnClickListener(this);
        // A start time of 0 or less leaves the label empty. onDatetimeSelected applies the same
        // rule.
        if (route.getTimeStart() > 0)
        {
            Calendar calendar = route._getCalendar();
            calendar.setTimeInMillis(route.getTimeStart());
            String timeText = FormatterUtils.formatPickupDate(getContext(), calendar) +
                    " " + FormatterUtils.formatDateTimeHHMM(calendar);
            txtTime.setText(timeText);
        }

        decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        etDistance = (EditText)findViewById(R.id.editroute_et_distance);
        // Meters are shown as kilometres, so 12345 m becomes 12.345 before formatting. The text is
        // set before the watcher is added, so this first fill does not run onTextChanged.
        etDistance.setText(FormatterUtils.format2Decimals((double)route.getDistanceMeters() / 1000));
        etDistance.addTextChangedListener(this);
        txtEstimatedDist = (TextView)findViewById(R.id.editroute_txt_estimateddistance);
        // A stored estimate is shown without the update animation. With no estimate, the label
        // keeps its space but stays invisible.
        if (route.getDistanceEstimatedMeters() > 0)
            _setEstimatedDistanceText(route.getDistanceEstimatedMeters(), false);
        else txtEstimatedDist.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar)findViewById(R.id.editroute_progress);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
        map = (MapView)findViewById(R.id.editroute_map);
        // MapHelper reports back through onMapReady on this scene.
        mapHelper = new MapHelper(tuiController, map, this);

        btnSave = (Button)findViewById(R.id.editroute_btn_done);
        btnSave.setOnClickListener(this);

        // Must run after btnSave is assigned, since _checkContinueStatus enables or disables it.
        _checkContinueStatus();

        // A route whose stored polyline did not come from an estimation keeps it. No request is
        // made, and the map is drawn only once onMapReady fires.
        if (route.getOverviewPolyline() == null || route.isOverviewPolylineFromEstimation())
        {
            _calculateEstimatedDistance();
        }
    }

    private void _excludeTollsChanged()
    {
        // Clearing the polyline is what lets _calculateEstimatedDistance start a new request,
        // since it only runs when the polyline is null or came from an estimation.
        route.setOverviewPolyline(null, null, true);
        // With origin or destination missing, this call only hides the estimate and the map.
        _calculateEstimatedDistance();
    }

    private int getCurrentAddressesCount()
    {
        // A null list counts as zero addresses.
        return route.getAddresses() == null ? 0 : route.getAddresses().size();
    }

    @Override
    public void onSceneLoadCompleted()
    {
        super.onSceneLoadCompleted();
        // For a new route whose time the user has not chosen, the picker opens on its own once an
        // origin string exists. performClick only has an effect in creation mode, the only case
        // where the listener is set.
        if (isCreation && !route.isTimeStartEditedByUser() && route.getOriginAddressString() != null)
        {
            txtTime.performClick();
        }
    }

    @Override
    public void onNavigateUp()
    {
        // Leaves without saving. Edits made here are not submitted.
        tuiController.backToPrevState();
    }

    @Override
    public boolean onBack()
    {
        onNavigateUp();
        // Returning true marks the back event as handled after navigating up.
        return true;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.editroute_txt_time)
        {
            SelectDatetimeScene.SelectDatetimeConfig selectDatetimeConfig = new SelectDatetimeScene.SelectDatetimeConfig(R.string.editroute_selectTime, getString(R.string.common_accept), this);
            // The start of a route may not lie in the future. The result arrives in
            // onDatetimeSelected because this scene is the listener.
            selectDatetimeConfig.setAllowsFutureTime(false);
            tuiController.getNavigationController().openDatetimeSelector(selectDatetimeConfig);
        }
        else if (v.getId() == R.id.editroute_btn_done)
        {
            if (isCreation)
                _createRoute();
            else _editRoute();
        }
        else if (v.getId() == R.id.editroute_btn_adddest)
        {
            // The status is checked with the count plus one before the adapter adds the row. At 9
            // addresses the button is therefore already hidden when the tenth appears.
            _updateAddDestStatus(getCurrentAddressesCount() + 1);
            addressesAdapter.addNewDestionation();
        }
    }

    private void _preEditRoute()
    {
        // Normalises the distance field and decides how the distance is recorded before
        // submission. A field of "12,5" in a comma locale parses to 12.5.
        double distanceKm = _readUserDistanceKm();

        String distanceKmStr = FormatterUtils.format2Decimals(distanceKm);
        etDistance.setText(distanceKmStr);
        // A distance differing from the estimation is taken as entered by the user
        if (!distanceKmStr.equals(FormatterUtils.format2Decimals((double)route.getDistanceEstimatedMeters() / 1000)))
        {
            route.setDistanceMeters(Math.round(distanceKm * 1000));
            route.setDistanceType(1);
        }
        else if (route.getDistanceType() == 2)
        {
            // When the distance still matches an estimate copied in as type 2, the estimated
            // polyline is also sent as the route's waypoints.
            route.setRouteWayPoints(route._getEncodedOverviewPolyline());
        }
    }

    private void _editRoute()
    {
        // _preEditRoute calls setText on the distance field, which runs onTextChanged again before
        // submission.
        _preEditRoute();

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        final ProcessUpdateRouteCallback callback = this;
        // The manager call runs off the UI thread. The spinner stays on until one of the update
        // callbacks hides it.
        AsyncUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                tuiController.getAppController().getDriverTrackingManager().processUpdateRoute(getContext(), route, callback);
            }
        });
    }

    private void _createRoute()
    {
        _preEditRoute();

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        final ProcessNewManualRouteCallback callback = this;
        // The manager call runs off the UI thread. The spinner stays on until one of the creation
        // callbacks hides it.
        AsyncUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                tuiController.getAppController().getDriverTrackingManager().processNewManualRoute(getContext(), route, callback);
            }
        });
    }

    /**
     * Company id of the route's payment profile, passed to the address selector. It is 0 when the
     * route, current user or profile is missing.
     */
    private long _getPaymentAccountForAddressSelector()
    {
        if (route != null)
        {
            User u = tuiController.getCurrentUser();
            if (u != null)
            {
                PaymentProfile pp = u.getPaymentProfile(route.getIdPaymentProfile());
                if (pp != null)
                    return pp.getIdCompany();
            }
        }
        return 0;
    }

    private void _selectAddress(BookingAddress address, int addressPosition)
    {
        // An address without coordinates or a description is stored as null, so the slot counts as
        // unset everywhere else.
        if (address == null || !address.hasCoords() || StringUtils.isEmpty(address.getDesc()))
            address = null;

        route.getAddresses().set(addressPosition, address);
        // Slot 0 always syncs the origin, the last slot the destination, and middle slots only the
        // list. A one-element list updates the origin only, because of the else-if.
        if (addressPosition == 0)
        {
            if (address == null)
            {
                route.setOriginAddressString(null);
                // Coordinates (0, 0) are this scene's marker for an unset point.
                // _checkContinueStatus, _calculateEstimatedDistance and _updateMap all test for
                // it.
                route.setOriginLat(0);
                route.setOriginLon(0);
            }
            else
            {
                route.setOriginAddressString(address.getDesc());
                route.setOriginLat(address.getLatitude());
                route.setOriginLon(address.getLongitude());
            }
        }
        else if (addressPosition == route.getAddresses().size() - 1)
        {
            if (address == null)
            {
                route.setDestinationAddressString(null);
                route.setDestinationLat(0);
                route.setDestinationLon(0);
            }
            else
            {
                route.setDestinationAddressString(address.getDesc());
                route.setDestinationLat(address.getLatitude());
                route.setDestinationLon(address.getLongitude());
            }
        }
        _checkContinueStatus();
    }

    private void _checkContinueStatus()
    {
        boolean enableContinue = false;
        // Save requires an origin and a destination other than (0, 0), a start time above 0, and
        // either a stored distance or a field parsing above 0. A new route with both ends and a
        // time but an empty field and 0 m stays disabled.
        if ((route.getOriginLat() != 0 || route.getOriginLon() != 0) &&
                (route.getDestinationLat() != 0 || route.getDestinationLon() != 0) &&
                route.getTimeStart() > 0 && (route.getDistanceMeters() > 0 || _readUserDistanceKm() > 0))
            enableContinue = true;
        btnSave.setEnabled(enableContinue);
    }

    private void _calculateEstimatedDistance()
    {
        // The old estimate is hidden at once, even if no new request starts.
        txtEstimatedDist.setVisibility(View.INVISIBLE);

        // Without both endpoints there is nothing to route: the map is hidden and no spinner is
        // shown.
        if ((route.getOriginLat() == 0 && route.getOriginLon() == 0) ||
                (route.getDestinationLat() == 0 && route.getDestinationLon() == 0))
        {
            map.setVisibility(View.INVISIBLE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        synchronized (directionsLock)
        {
            // The check-and-set under the lock lets only one directions request run at a time. The
            // polyline condition repeats the callers' rule, since a non-estimated polyline is
            // never replaced.
            if (!calculatingDirections && (route.getOverviewPolyline() == null || route.isOverviewPolylineFromEstimation()))
            {
                calculatingDirections = true;
                AsyncUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ArrayList<BookingAddress> waypoints = null;
                        // Waypoints are only used for three or more addresses. The copy loses its
                        // first and last entries, then any null or coordinate-less ones, so [A, B,
                        // null, C] yields [B].
                        if (route.getAddresses() != null && route.getAddresses().size() > 2)
                        {
                            waypoints = new ArrayList<>(route.getAddresses());
                            waypoints.remove(0);
                            waypoints.remove(waypoints.size() - 1);

                            // Filter to remove invalid coords
                            Iterator<BookingAddress> it = waypoints.iterator();
                            while (it.hasNext())
                            {
                                BookingAddress a = it.next();
                                if (a == null || !a.hasCoords())
                                    it.remove();
                            }
                        }

                        final GeoDirectionsResult directions;
                        // The switch is read on the background thread, at the moment of the
                        // request.
                        boolean excludeTolls = switchExcludeTolls.isChecked();
                        GeoDirectionsResult result = null;
                        // Any failure is logged and leaves the result null. The UI still receives
                        // _updateEstimatedDist(null), which hides the spinner and clears the
                        // in-flight flag.
                        try
                        {
                            result =  tuiController.getAppController().getGeoCoderManager().getDirections(route.getOriginLat(), route.getOriginLon(),
                                    route.getDestinationLat(), route.getDestinationLon(), null, waypoints, excludeTolls);
                        }
                        catch (Throwable t)
                        {
                            Debug.e("Error getting directions for manual route", t);
                        }
                        directions = result;

                        // Views and the in-flight flag are only updated on the UI thread.
                        tuiController.runOnUIThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _updateEstimatedDist(directions); }
                        });
                    }
                });
            }
        }
    }

    private void _updateEstimatedDist(GeoDirectionsResult directions)
    {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);

        // A missing or zero-length result hides the estimate and keeps the current distance.
        if (directions != null && directions.getDistanceM() > 0)
        {
            route.setDistanceEstimatedMeters(directions.getDistanceM());
            // The estimate replaces the distance only when none is set or it already came from an
            // estimate. A user distance of 14000 m with type 1 stays, and only the estimate
            // changes to, say, 15200 m.
            if (route.getDistanceMeters() == 0 || route.getDistanceType() == 2)
            {
                route.setDistanceMeters(route.getDistanceEstimatedMeters());
                route.setDistanceType(2);
                etDistance.setText(FormatterUtils.format2Decimals((double)route.getDistanceMeters() / 1000));
            }
            _checkContinueStatus();
            _setEstimatedDistanceText(directions.getDistanceM(), true);
            if (directions.getOverviewPolylinePoints() != null)
            {
                double[] coords = directions.getOverviewPolylinePoints();
                // The final true is passed through unchanged to the shared helper, which stores
                // the polyline on the route.
                DriverRouteStateHelper.updateOverviewPolyline(tuiController, route,
                        directions.getEncodedOverviewPolyline(), coords, true);
            }
        }
        else
        {
            _setEstimatedDistanceText(0, false);
        }
        // Cleared before the redraw, so a new request may start as soon as this result is applied.
        calculatingDirections = false;

        _updateMap();
    }

    private void _updateMap()
    {
        // Set first, so that even an early return blocks the redraw in onMapReady.
        mapInitialized = true;

        if (map == null || ((route.getOriginLat() == 0 && route.getOriginLon() == 0) ||
                (route.getDestinationLat() == 0 && route.getDestinationLon() == 0)))
        {
            if (map != null)
                map.setVisibility(View.INVISIBLE);
            return;
        }
        map.setVisibility(View.VISIBLE);

        // getMap is null until MapHelper has a map ready. In that case nothing is drawn beyond the
        // visibility change.
        if (mapHelper.getMap() != null)
        {
            mapHelper.removeAllMarkers();
            // Markers and shapes are wiped and rebuilt from the route on every call, so no stale
            // polyline or marker stays behind.
            mapHelper.getMap().clear();

            // Add polyline from origin to destination
            if (route.getOverviewPolyline() != null)
                mapHelper.getMap().addPolyline(route.getOverviewPolyline());

            // Add marker for origin
            if (route.getOriginLat() != 0 || route.getOriginLon() != 0)
            {
                MapMarker originMarker = new MapMarker(route.getOriginLat(), route.getOriginLon(),
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pickup2_inv), MapMarker.TYPE_PICKUP);
                mapHelper.addMapMarker(originMarker);
            }

            // Add marker for destination
            if (route.getDestinationLat() != 0 || route.getDestinationLon() != 0)
            {
                MapMarker destMarker = new MapMarker(route.getDestinationLat(), route.getDestinationLon(),
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dest2_inv), MapMarker.TYPE_DEST);
                mapHelper.addMapMarker(destMarker);
            }

            // Add intermediate markers
            ArrayList<BookingAddress> intermediateAddr = route.getAddresses();
            if (intermediateAddr != null && intermediateAddr.size() > 2)
            {
                // Only middle entries become waypoint markers. Nulls and entries without
                // coordinates are skipped, as in the directions request.
                for (int i = 1; i < intermediateAddr.size() - 1; i ++)
                {
                    BookingAddress addr = intermediateAddr.get(i);
                    if (addr != null && addr.hasCoords())
                    {
                        MapMarker waypointMarker = new MapMarker(addr.getLatitude(), addr.getLongitude(),
                                BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_inter), MapMarker.TYPE_DEST);
                        mapHelper.addMapMarker(waypointMarker);
                    }
                }
            }

            mapHelper.adjustZoomToShowAllItems(new int[]{1, 2});
        }
    }

    private void _setEstimatedDistanceText(long distanceM, boolean showContentUpdatedAnim)
    {
        // A distance of 0 or less hides the label. _updateEstimatedDist passes 0 when directions
        // fail.
        if (distanceM > 0)
        {
            txtEstimatedDist.setVisibility(View.VISIBLE);
            txtEstimatedDist.setText(getString(R.string.editroute_estimated_dist, (double)distanceM / 1000));
            if (showContentUpdatedAnim)
                SceneAnimationUtils.animateContentUpdated(txtEstimatedDist);
            // The field takes the estimate only when it holds no positive distance, so a distance
            // the user typed is never overwritten here.
            if (_readUserDistanceKm() <= 0)
                etDistance.setText(FormatterUtils.format2Decimals((double)distanceM / 1000));
        }
        else
        {
            txtEstimatedDist.setVisibility(View.INVISIBLE);
        }
    }

    private double _readUserDistanceKm()
    {
        String distanceKmStr = etDistance.getText().toString();
        // Callers treat a result of 0 or less as meaning the user gave no distance.
        return ParserUtils.parseLocaleFormattedDouble(distanceKmStr, 0, decimalFormatSymbols);
    }

    @Override
    public void onDatetimeSelected(int requestId, long calendarTimeMilli)
    {
        route.setTimeStart(calendarTimeMilli);
        // Marks the time as chosen, so onSceneLoadCompleted will not open the picker again.
        route.setTimeStartEditedByUser(true);

        // A time of 0 or less clears the label, and _checkContinueStatus then disables Save.
        if (calendarTimeMilli <= 0)
        {
            txtTime.setText("");
        }
        else
        {
            Calendar calendar = route._getCalendar();
            calendar.setTimeInMillis(calendarTimeMilli);
            String timeText = FormatterUtils.formatPickupDate(getContext(), calendar) +
                    " " + FormatterUtils.formatDateTimeHHMM(calendar);
            txtTime.setText(timeText);
        }

        _checkContinueStatus();
    }

    @Override
    public void onMapReady(GoogleMap map, boolean isGooglePlayServicesAvailable)
    {
        // Style and gesture settings are applied only when Play services are available.
        if (isGooglePlayServicesAvailable)
        {
            MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                    tuiController.getContext(), R.raw.map_style_grayscale);
            map.setMapStyle(mapStyleOptions);

            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(false);

            // Draws a polyline that was already stored, such as one from an earlier save, when no
            // _updateMap has run yet.
            if (!mapInitialized && route.getOverviewPolyline() != null)
            {
                tuiController.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _updateMap();
                    }
                });
            }
        }
    }

    @Override
    public void pauseScene()
    {
        super.pauseScene();
        // Forwards scene lifecycle to the map so the MapView follows it.
        if (mapHelper != null)
            mapHelper.onPause();
    }

    @Override
    public void resumeScene()
    {
        super.resumeScene();
        // Resume is forwarded as onStart to the map helper.
        if (mapHelper != null)
            mapHelper.onStart();
    }

    @Override
    public void close()
    {
        if (mapHelper != null)
            mapHelper.destroy();
    }

    @Override
    public void onManualRouteCreationOk(final DriverRoute route)
    {
        // Called from the background thread that ran the creation, so all view work is posted to
        // the UI thread.
        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                // The returned route replaces the scene's route. If it is null, only the spinner
                // and Save state change, and no navigation happens.
                if (route != null)
                    EditRouteScene.this.route = route;
                EditRouteScene.this._checkContinueStatus();

                if (route != null)
                {
                    // A route that needs booking breaks goes there first. Otherwise a success
                    // toast is shown and its details open by id.
                    if (EditRouteScene.this.route.needsBBreaks())
                    {
                        tuiController.getNavigationController().gotoDriverRouteBookingBreaks(EditRouteScene.this.route);
                    }
                    else
                    {
                        tuiController.showToast(R.string.driverroutetracking_home_routeCreatedOk, true, TakseeUIController.MSGTYPE_INFO_OK);
                        tuiController.getNavigationController().gotoDriverRouteDetails(EditRouteScene.this.route.getId());
                    }
                }
            }
        });
    }

    @Override
    public void onManualRouteCreationError(final String message)
    {
        // Hides the spinner, shows the message and re-enables Save if the route still qualifies,
        // so the user can retry.
        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.showToast(message, true, TakseeUIController.MSGTYPE_ERROR);
                _checkContinueStatus();
            }
        });
    }

    @Override
    public void onRouteUpdatedOk()
    {
        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                EditRouteScene.this._checkContinueStatus();

                // The update callback returns no route, so the scene's own route decides where to
                // go next.
                if (EditRouteScene.this.route != null)
                {
                    if (EditRouteScene.this.route.needsBBreaks())
                    {
                        tuiController.getNavigationController().gotoDriverRouteBookingBreaks(EditRouteScene.this.route);
                    }
                    else
                    {
                        tuiController.showToast(R.string.driverroutetracking_home_routeUpdatedOk, true, TakseeUIController.MSGTYPE_INFO_OK);
                        tuiController.getNavigationController().gotoDriverRouteDetails(EditRouteScene.this.route.getId());
                    }
                }
            }
        });
    }

    @Override
    public void onRouteUpdateError(final String message)
    {
        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.showToast(message, true, TakseeUIController.MSGTYPE_ERROR);
                _checkContinueStatus();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (!ignoreTextEdition)
        {
            // Rewriting the text inside its own change event would call this method again. The
            // flag makes that nested call return at once, and the cursor is moved to the end of
            // the rewritten text.
            StringBuilder resultStr = ParserUtils.ensureLocaleFormatDouble(s.toString(), decimalFormatSymbols);
            ignoreTextEdition = true;
            etDistance.setText(resultStr);
            etDistance.setSelection(resultStr.length());
            ignoreTextEdition = false;
            // btnSave is still null while the constructor has not yet reached its assignment.
            if (btnSave != null)
                _checkContinueStatus();
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }

    public void onRequestAddressSelection(final int addressPosition)
    {
        BookingAddress selectedAddress = route.getAddresses().get(addressPosition);
        // Slot 0 uses the start title, and every other slot, middle ones included, uses the end
        // title. The boolean given to the selector is true for all slots after 0.
        int textRes = (addressPosition == 0) ? R.string.editroute_selectStart : R.string.editroute_selectEnd;
        String title = getString(textRes);
        tuiController.getNavigationController().gotoStdAddressSelector(title, selectedAddress, new AddressSelectionListener()
                {
                    @Override
                    public void onAddressSelection(BookingAddress address, boolean doubtfulLocation)
                    {
                        EditRouteScene.this._selectAddress(address, addressPosition);
                        // Stores the choice, then leaves the selector to return to this scene.
                        tuiController.backToPrevState();
                    }
                }, tuiController.getLastLocation(), addressPosition > 0 ? true : false,
                _getPaymentAccountForAddressSelector(), 0, 0);
    }

    public void _onAddressesChanged()
    {
        // Re-derives origin and destination from the first and last list entries, which are the
        // same entry for a one-element list. The entries are taken as they are.
        if (route.getAddresses() != null && route.getAddresses().size() > 0)
        {
            _updateAddDestStatus(getCurrentAddressesCount());

            BookingAddress a = route.getAddresses().get(0);
            if (a == null)
            {
                route.setOriginAddressString(null);
                route.setOriginLat(0);
                route.setOriginLon(0);
            }
            else
            {
                route.setOriginAddressString(a.getDesc());
                route.setOriginLat(a.getLatitude());
                route.setOriginLon(a.getLongitude());
            }

            a = route.getAddresses().get(route.getAddresses().size() - 1);
            if (a == null)
            {
                route.setDestinationAddressString(null);
                route.setDestinationLat(0);
                route.setDestinationLon(0);
            }
            else
            {
                route.setDestinationAddressString(a.getDesc());
                route.setDestinationLat(a.getLatitude());
                route.setDestinationLon(a.getLongitude());
            }
        }

        // Requests new directions only if no non-estimated polyline would be replaced.
        if (route.getOverviewPolyline() == null || route.isOverviewPolylineFromEstimation())
            _calculateEstimatedDistance();
        _checkContinueStatus();
    }

    private void _updateAddDestStatus(int addressCount)
    {
        // The button is shown only below the cap, in creation mode, and while every current
        // address is complete.
        if (addressCount >= MAX_ADDRESSES)
        {
            btnAddDest.setVisibility(View.GONE);
        }
        else
        {
            if (!isCreation || !_allAddressesAreValid())
                btnAddDest.setVisibility(View.GONE);
            else btnAddDest.setVisibility(View.VISIBLE);
        }
    }

    private boolean _allAddressesAreValid()
    {
        // An empty or null list counts as invalid, as does any entry that is null, lacks
        // coordinates or has an empty description.
        boolean rc = false;
        if (route.getAddresses() != null && route.getAddresses().size() > 0)
        {
            rc = true;
            for (BookingAddress addr : route.getAddresses())
            {
                if (addr == null || !addr.hasCoords() || !StringUtils.isNoEmpty(addr.getDesc()))
                {
                    rc = false;
                    break;
                }
            }
        }
        return rc;
    }
}
