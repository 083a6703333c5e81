/*
 * Shows one transit plan as a detail screen: the constructor binds a summary panel, adds one row
 * per leg to a vertical panel, and works out the travel program id used by the purchase button.
 * Routes are drawn only once the map helper reports the map ready. Each walk or bus leg's encoded
 * polyline is then decoded into a flat lat/lng array, drawn as a line and marked at its ends.
 * Purchase either opens the origin stop on the transit home map or goes through camera permission
 * to a QR scanner. The scanned code is processed off the UI thread and leads to a summary or an
 * error screen.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitQRCodeCallback;
import com.caldalio.umabase.model.planner.TransitPlanPlannerItem;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitPlan;
import com.caldalio.umabase.model.transit.TransitPlanLeg;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.planner.TransitPlannerItemViewHolder;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.StringUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class TransitPlanDetailsScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, MapHelper.MapHelperCallback {

    private final TransitPlan plan;
    private MapHelper mapHelper;
    /**
     * Payment profile id passed on to navigation and QR processing; it is also the key for finding
     * a travel program when the plan carries none.
     */
    private final long ppId;
    /**
     * Travel program id: the plan's own id when non-zero, else the first transit program of the
     * payment profile, else 0, which disables the purchase button.
     */
    private long tpId;

    /**
     * Builds the whole static view at once; the map helper gets this scene as its callback, so
     * route drawing waits for onMapReady rather than happening here.
     */
    public TransitPlanDetailsScene(TakseeUIController taksee, TransitPlan plan, long ppId) {
        super(taksee, R.layout.scn_transitplandetails, 0, 1, 0, false);

        this.plan = plan;
        this.ppId = ppId;

        MapView map = findViewById(R.id.transitplandetails_map);
        this.mapHelper = new MapHelper(taksee, map, this);

        findViewById(R.id.transitplandetails_btn_back).setOnClickListener(this);

        // A plan id of 0 means the plan names no program, so the fallback lookup through the
        // user's payment profile is used.
        this.tpId = plan.getIdTravelProgram() == 0 ? _findTP(ppId) : plan.getIdTravelProgram();

        Button btn = findViewById(R.id.transitplandetails_btn_purchaseticket);

        // Purchase is clickable only with a resolved travel program and an origin stop; otherwise
        // the button is disabled and never gets this listener.
        if ((this.tpId > 0) && (plan.getOriginStop() != null)) {
            btn.setOnClickListener(this);
        } else {
            btn.setEnabled(false);
        }

        // The summary panel reuses the planner list's view holder, bound to a planner item that
        // wraps this plan.
        TransitPlanPlannerItem planItem = new TransitPlanPlannerItem(plan);
        View viewPlanDetails = findViewById(R.id.transitplandetails_panel_plansummary);
        new TransitPlannerItemViewHolder(viewPlanDetails, taksee).bind(planItem);

        ViewGroup panel = this.findViewById(R.id.transitplandetails_panel_planlegs);

        // Each leg becomes one row in order, and the first and last flags let a walk row hide the
        // connector above or below it; with three legs, index 0 is first and index 2 is last. Legs
        // of an unrecognised type give null and add nothing.
        TransitPlanLeg[] steps = plan.getSteps();
        if ((steps != null) && (steps.length > 0)) {
            View cv;
            int len = steps.length;
            TransitPlanLeg step;
            for (int i = 0; i < len; i++) {
                step = steps[i];
                cv = this._buildLegView(step, panel, i == 0, i == len - 1);
                if (cv != null) {
                    panel.addView(cv);
                }
            }
        }
    }

    /**
     * Follows user, then payment profile by id, then its first transit travel program; a missing
     * link at any step yields 0.
     */
    private long _findTP(long ppId) {
        User user = this.tuiController.getCurrentUser();
        if (user != null) {
            PaymentProfile pp = user.getPaymentProfile(ppId);
            if (pp != null) {
                TravelProgram tp = pp.findFirstTransitTravelProgram();
                if (tp != null) {
                    return tp.getId();
                }
            }
        }
        return 0;
    }

    /**
     * Type checks run in the order walk, bus, transfer, so a leg reporting more than one type
     * takes the first match; a leg matching none returns null.
     */
    private View _buildLegView(TransitPlanLeg step, ViewGroup parent, boolean first, boolean last) {
        View sv = null;

        if (step.isTypeWalk()) {
            sv = this._buildWalkLegView(step, parent, first, last);
        } else if (step.isTypeBus()) {
            sv = this._buildBusLegView(step, parent);
        } else if (step.isTypeTransfer()) {
            sv = this._buildTransferLegView(step, parent);
        }

        return sv;
    }

    /**
     * The last leg is titled with its destination and loses the bottom connector and spacer; other
     * legs use the start name, and the first also loses the top connector and spacer. A one-leg
     * plan counts as last, so its top connector stays.
     */
    private View _buildWalkLegView(TransitPlanLeg step, ViewGroup parent, boolean first, boolean last) {
        View sv = this.tuiController.inflateView(R.layout.item_transitplandetails_walk, parent, false);

        TextView txtTitle = sv.findViewById(R.id.itemtransitplandetailswalk_txt_title);
        TextView txtDist = sv.findViewById(R.id.itemtransitplandetailswalk_txt_dist);
        TextView txtDuration = sv.findViewById(R.id.itemtransitplandetailswalk_txt_time);

        if (last) {
            txtTitle.setText(step.getDestinationName());

            View vline = sv.findViewById(R.id.itemtransitplandetailswalk_v_vlinebottom);
            vline.setVisibility(View.GONE);

            vline = sv.findViewById(R.id.itemtransitplandetailswalk_space_bottom);
            vline.setVisibility(View.GONE);

        } else {
            txtTitle.setText(step.getStartName());
            if (first) {
                View vline = sv.findViewById(R.id.itemtransitplandetailswalk_v_vlinetop);
                vline.setVisibility(View.GONE);

                vline = sv.findViewById(R.id.itemtransitplandetailswalk_space_top);
                vline.setVisibility(View.GONE);
            }
        }

        // Value and unit are joined with a space only when both are present, e.g. "5" and "min"
        // give "5 min"; a missing value leaves the field blank even if a unit exists.
        String duration = "", distance = "";

        if (StringUtils.isNoEmpty(step.getDisplayDuration())) {
            duration = step.getDisplayDuration();

            if (StringUtils.isNoEmpty(step.getDisplayDurationUnits())) {
                duration += " " + step.getDisplayDurationUnits();
            }
        }

        txtDuration.setText(duration);

        if (StringUtils.isNoEmpty(step.getDisplayDistance())) {
            distance = step.getDisplayDistance();

            if (StringUtils.isNoEmpty(step.getDisplayDistanceUnits())) {
                distance += " " + step.getDisplayDistanceUnits();
            }
        }

        txtDist.setText(distance);

        return sv;
    }

    /**
     * Fills a bus row with boarding stop, line id, alighting stop, stop count, duration and
     * next-bus info.
     */
    private View _buildBusLegView(TransitPlanLeg step, ViewGroup parent) {
        View sv = this.tuiController.inflateView(R.layout.item_transitplandetails_bus, parent, false);

        TextView txtSrcName = sv.findViewById(R.id.itemtransitplandetailsbus_txt_title);
        TextView txtNumber = sv.findViewById(R.id.itemtransitplandetailsbus_txt_line);
        TextView txtDestStopName = sv.findViewById(R.id.itemtransitplandetailsbus_txt_stopname);
        TextView txtStops = sv.findViewById(R.id.itemtransitplandetailsbus_txt_stops);
        TextView txtDuration = sv.findViewById(R.id.itemtransitplandetailsbus_txt_time);
        TextView txtNextBuses = sv.findViewById(R.id.itemtransitplandetailsbus_txt_nextbusesinfo);

        txtSrcName.setText(step.getStartName());

        // Empty next-bus info hides the line instead of leaving a blank gap in the row.
        if (StringUtils.isNoEmpty(step.getNextBusesInfo())) {
            txtNextBuses.setText(step.getNextBusesInfo());
        } else {
            txtNextBuses.setVisibility(View.GONE);
        }

        txtNumber.setText(step.getIdLine());
        txtDestStopName.setText(step.getDestinationName());

        // The count both picks the plural form and is formatted into it, so 1 selects the singular
        // text and 4 the plural text with 4 inserted.
        int numStops = step.countStops();
        txtStops.setText(this.tuiController.getContext().getResources().getQuantityString(R.plurals.transitplandetails_bus_stops, numStops, numStops));

        String duration = "";
        if (StringUtils.isNoEmpty(step.getDisplayDuration())) {
            duration = step.getDisplayDuration();

            if (StringUtils.isNoEmpty(step.getDisplayDurationUnits())) {
                duration += " " + step.getDisplayDurationUnits();
            }
        }

        txtDuration.setText(duration);

        return sv;
    }

    /**
     * Transfer rows carry no leg data; the inflated layout is shown as it is.
     */
    private View _buildTransferLegView(TransitPlanLeg step, ViewGroup parent) {
        View sv = this.tuiController.inflateView(R.layout.item_transitplandetails_transfer, parent, false);

        return sv;
    }

    @Override
    public void onClick(View v) {
        // Purchase prefers showing the origin stop on the transit map and starts the QR ticket
        // flow only when the plan has no origin stop.
        if (v.getId() == R.id.transitplandetails_btn_purchaseticket) {
            if (this.plan.getOriginStop() != null) {
                this._gotoStopDetails(this.plan.getOriginStop());
            } else {
                this._purchaseEMTTicket();
            }
        } else if (v.getId() == R.id.transitplandetails_btn_back) {
            this.onNavigateUp();
        }
    }

    /**
     * Consumes the back press and uses the same navigation as the on-screen back button.
     */
    @Override
    public boolean onBack() {
        this.onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        this.tuiController.backToPrevState();
    }

    @Override
    public void onMapReady(GoogleMap map, boolean savedInstanceState) {
        // Styling, gesture settings and route drawing all happen only when the helper passes true;
        // with false this method leaves the map untouched.
        if (savedInstanceState) {

            MapStyleOptions mso = MapStyleOptions.loadRawResourceStyle(this.tuiController.getContext(), R.raw.map_style_grayscale);
            map.setMapStyle(mso);


            UiSettings ui = map.getUiSettings();

            ui.setMyLocationButtonEnabled(true);
            ui.setZoomControlsEnabled(false);
            ui.setRotateGesturesEnabled(false);
            ui.setTiltGesturesEnabled(false);

            // Drawing is posted through the UI controller so markers and polylines are added on
            // the UI thread.
            this.tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    _updateMap();
                }
            });

        }
    }

    @Override
    public void pauseScene() {
        // Forwards the pause to the map helper so the map view pauses along with the scene.
        super.pauseScene();
        if (this.mapHelper != null) {
            this.mapHelper.onPause();
        }
    }

    @Override
    public void resumeScene() {
        super.resumeScene();
        if (this.mapHelper != null) {
            // Restarts the map helper when the scene resumes, mirroring the pause above.
            this.mapHelper.onStart();
        }
    }

    /**
     * Does nothing if the helper has no map yet. Only walk or bus legs with an itinerary and a
     * non-empty encoded polyline are drawn, yet skipped legs still count in the index, so the
     * first and last tests refer to the plan's legs and not to the drawn ones.
     */
    private void _updateMap() {

        GoogleMap map = this.mapHelper.getMap();

        if (map != null) {

            TransitPlanLeg[] steps = this.plan.getSteps();
            if ((steps != null) && (steps.length > 0)) {

                TransitPlanLeg step;

                for (int i = 0; i < steps.length; i++) {

                    step = steps[i];

                    if (step.getItinerary() != null && (step.isTypeBus() || step.isTypeWalk()) && StringUtils.isNoEmpty(step.getItinerary().getEncodedPolyline())) {

                        double[] decodedRoute = this._decodeRoute(step.getItinerary().getEncodedPolyline());
                        // A null route gives a null polyline, which skips both the markers and the
                        // line for this leg.
                        PolylineOptions polyline = this._buildPolyline(step, decodedRoute);


                        if (polyline != null) {

                            // Leg 0 gets a pickup marker at its first point, the final leg a
                            // destination marker at its last point, and other legs intermediate
                            // markers at both ends. A one-leg plan gets only the pickup marker
                            // because the index-0 test comes first.
                            if ((i == 0) && (decodedRoute != null) && (decodedRoute.length > 1)) {
                                //primer segmento
                                MapMarker marker = new MapMarker(decodedRoute[0], decodedRoute[1], BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_pick), MapMarker.TYPE_PICKUP);
                                marker.setAnchor(0.5f, 0.5f);
                                this.mapHelper.addMapMarker(marker);
                            } else if ((i == steps.length - 1) && (decodedRoute != null) && (decodedRoute.length > 1)) {
                                //ultimo segmento
                                MapMarker marker = new MapMarker(decodedRoute[decodedRoute.length - 2], decodedRoute[decodedRoute.length - 1], BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_dest), MapMarker.TYPE_DEST);
                                marker.setAnchor(0.5f, 0.5f);
                                this.mapHelper.addMapMarker(marker);
                            } else {
                                //segmento intermedio
                                if ((decodedRoute != null) && (decodedRoute.length > 1)) {
                                    MapMarker marker = new MapMarker(decodedRoute[0], decodedRoute[1], BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_inter), MapMarker.TYPE_PICKUP);
                                    marker.setAnchor(0.5f, 0.5f);
                                    this.mapHelper.addMapMarker(marker);

                                    // More than three values means at least two points, so the end
                                    // marker differs from the start marker; a single-point route
                                    // gets only the start marker.
                                    if (decodedRoute.length > 3) {
                                        marker = new MapMarker(decodedRoute[decodedRoute.length - 2], decodedRoute[decodedRoute.length - 1], BitmapDescriptorFactory.fromResource(R.drawable.bookingmap2_inter), MapMarker.TYPE_DEST);
                                        marker.setAnchor(0.5f, 0.5f);
                                        this.mapHelper.addMapMarker(marker);
                                    }
                                }

                            }

                            map.addPolyline(polyline);
                        }

                    }

                }

                // Runs after all legs are drawn, so the camera fit takes in every marker added in
                // the loop.
                this.mapHelper.adjustZoomToShowAllItems(new int[]{1, 2});

            }
        }
    }

    /**
     * Copies the decoder's boxed list into a plain array of alternating latitude and longitude;
     * empty input or an empty decode yields null so the caller draws nothing.
     */
    private double[] _decodeRoute(String encodedRoute) {
        double[] route = null;
        ArrayList<Double> lst = StringUtils.isEmpty(encodedRoute) ? null : GeoUtils.decodeGooglePolyline(encodedRoute, 600);
        if ((lst != null) && (lst.size() > 0)) {
            route = new double[lst.size()];
            for (int i = 0; i < lst.size(); i++) {
                route[i] = lst.get(i);
            }
        }

        return route;
    }

    /**
     * Arrays that are null, empty or of odd length give null, since they cannot form whole lat/lng
     * pairs.
     */
    private PolylineOptions _buildPolyline(TransitPlanLeg step, double[] decodedRoute) {
        PolylineOptions po = null;

        if ((decodedRoute != null) && (decodedRoute.length > 0) && ((decodedRoute.length % 2) == 0)) {
            po = new PolylineOptions();
            //pares lat/lng consecutivos
            for (int i = 0; i < decodedRoute.length; i++) {
                // Index i is read as latitude, then pre-incremented to read longitude, so the loop
                // advances two per point: [a,b,c,d] adds (a,b) and then (c,d).
                po.add(new LatLng(decodedRoute[i], decodedRoute[++i]));
            }
            po.width(12);

            // Walk legs take the app's green colour resource, while bus and any other drawn legs
            // use a fixed ARGB constant.
            if (step.isTypeWalk()) {
                po.color(this.tuiController.getColor(R.color.booking_green));
            } else {
                po.color(0xFF066EB6);
            }

            po.geodesic(true);
        }

        return po;
    }

    /**
     * Opens the transit home map focused on the stop, carrying the profile and travel program ids.
     */
    private void _gotoStopDetails(TransitBusStop stop) {
        this.tuiController.getNavigationController().gotoTransitHomeMap(this.ppId, this.tpId, stop, null, null, false);
    }

    /**
     * Without camera permission it shows the explanation dialog when the controller says to ask,
     * otherwise it requests permission directly. The grant arrives in onRequestPermissionsResult,
     * which then opens the scanner.
     */
    private void _purchaseEMTTicket() {
        if (!this.tuiController.hasCameraPermission()) {
            if (this.tuiController.shouldAskForCameraPermission()) {
                this.tuiController._openCameraPermissionForQRScanInfoDialog(R.string.permissionRequests_camera_qrscan);
            } else {
                this.tuiController._requestCameraForQRScanPermission();
            }
        } else {
            this._gotoQRScanner();
        }
    }

    /**
     * The scanner listener moves to the UI thread, drops empty codes and hands the code to the
     * transit manager on a background thread. The manager reports through the callback built first
     * here, whose methods move back to the UI thread to show the purchase summary or the error
     * screen.
     */
    private void _gotoQRScanner() {
        final ProcessTransitQRCodeCallback callback = new ProcessTransitQRCodeCallback() {
            @Override
            public void onProcessTransitQRCodeOk(ValidateTicketQRResult purchaseSummary, String qrCode) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getNavigationController().gotoTransitTicketPurchaseSummary(ppId, tpId, purchaseSummary, qrCode, null, null);
                    }
                });
            }

            @Override
            public void onProcessTransitQRCodeError(final String error) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getNavigationController().gotoTransitErrorMessage(error);
                    }
                });
            }
        };

        this.tuiController.getNavigationController().gotoTransitQRScanner(new OnQRScanResultListener() {
            @Override
            public void onQRScannerResult(final String code) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNoEmpty(code)) {
                            AsyncUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    tuiController.getAppController().getTransitManager().processQRCode(getContext(), ppId, code, null, null, callback);
                                }
                            });
                        }
                    }
                });
            }
        }, this.ppId, this.tpId, null, null);
    }

    /**
     * Reacts only to the QR-scan camera request code; a null, empty or non-granted first result
     * shows a warning toast, and a grant opens the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN) {
            if ((grantResults == null) || (grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                //si no esta concedido, muestro un toast con el mensaje para permitir y salgo
                this.tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.showToast(R.string.permissionRequests_camera_qrscan, true, TakseeUIController.MSGTYPE_WARNING);
                    }
                });
            } else {
                //como ahora esta concedido, abro el escaner
                this.tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _gotoQRScanner();
                    }
                });
            }
        }
    }
}
