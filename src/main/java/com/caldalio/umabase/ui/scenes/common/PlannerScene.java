/*
 * Screen that shows a booking's pickup, destination and time and lists planner options for it
 * (transfer product types, parking, mobility vehicles, transit plans). On creation, and whenever
 * the time changes, it first runs an asynchronous duplicate-booking check. Each outcome of that
 * check then calls _requestPlanner(false), which shows a cached list or starts an asynchronous
 * planner query. Partial results arrive in onPlannerOK, are merged into lastItems and flattened
 * into the adapter on the UI thread. Clicks on items from the current planner request send the
 * user into the transfer, parking, mobility or transit flow.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingPotentialDuplicatesCallback;
import com.caldalio.umabase.controller.callbacks.planner.PlannerCallback;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.planner.AbstractPlannerItem;
import com.caldalio.umabase.model.planner.MobilityVehiclePlannerItem;
import com.caldalio.umabase.model.planner.NotificationPlannerItem;
import com.caldalio.umabase.model.planner.ParkingPlannerItem;
import com.caldalio.umabase.model.planner.ParkingPlannerSummary;
import com.caldalio.umabase.model.planner.ParkingSummaryPlannerItem;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerMobilityVehicle;
import com.caldalio.umabase.model.planner.PlannerNotification;
import com.caldalio.umabase.model.planner.PlannerRequest;
import com.caldalio.umabase.model.planner.PlannerVehicleSummary;
import com.caldalio.umabase.model.planner.ProgressPlannerItem;
import com.caldalio.umabase.model.planner.TransferProductTypePlannerItem;
import com.caldalio.umabase.model.planner.TransitPlanPlannerItem;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.transit.TransitPlan;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentProfileHeaderAdapter;
import com.caldalio.umabase.ui.adapters.planner.PlannerAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.ui.scenes.transferbooking.AbstractBookingMapScene;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.ui.util.WrapContentLinearLayoutManager;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.TimeUtils;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Scene listing the planner options (transfer, parking, mobility, transit) for a booking.
 */
public class PlannerScene extends Scene implements View.OnClickListener,
        INavigateUpCapableScene, IBackCapableScene, RecyclerTouchListener.OnItemClickListener, PlannerCallback, AddressSelectionListener,
        BookingPotentialDuplicatesCallback {

    private RecyclerView list;
    /**
     * Only ever set to null here; the list actually shown lives in the adapter through _setItems.
     */
    private ArrayList<AbstractPlannerItem> plannerOptions;
    private PlannerAdapter adapter;
    private Booking booking;
    /**
     * Open pickup-time dialog; kept so the OK and ASAP handlers in onClick can dismiss it and then
     * clear the reference.
     */
    private AlertDialog dialogWhen;
    /**
     * Time picked in the dialog: null until the picker reports a change, 0 when the pick is too
     * close to now (meaning ASAP), otherwise epoch millis.
     */
    private Long selectedTS;
    private TextView txtTime;
    private ImageView iconTime;
    /**
     * Once set to true by the expand item it is never cleared, so later planner results keep being
     * flattened with hidden product types shown.
     */
    private boolean expandHidenProductTypes;
    /**
     * Elapsed-realtime stamp of a request to open the time selector automatically, shared by all
     * instances; 0 means no request.
     */
    private static long autoOpenSelectorReqTS;
    private ProgressBar progressBar;
    /**
     * Override ids; 0 means fall back to the booking's payment profile id, or for tpId send no
     * travel program in the request.
     */
    private final long ppId, tpId;
    /**
     * Merged planner results for the newest request id seen; written from onPlannerOK, which may
     * run off the UI thread, and read by _expandHiddenProductTypes on the UI thread.
     */
    private volatile PlannerItemsByType lastItems;
    /**
     * Progress of the running query: while lastResultIndex < lastTotalRequests, more partial
     * results are expected and a progress row is kept at the end of the list.
     */
    private volatile int lastTotalRequests;
    private volatile int lastResultIndex;
    /**
     * Request whose finished results may be stored in the planner cache; set only when a query is
     * actually started.
     */
    private volatile PlannerRequest lastPlannerReq;
    private final boolean isTransitMode;


    /**
     * Plain planner mode: no transit mode and no payment profile or travel program override.
     */
    public PlannerScene(TakseeUIController uiController, Booking booking) {
        this(uiController, booking, false, 0, 0);
    }

    /**
     * With a null booking only the header and time views are set up; list, adapter and progressBar
     * stay null and no planner request is made.
     */
    public PlannerScene(TakseeUIController uiController, Booking booking, boolean isTransitMode, long ppId, long tpId) {
        super(uiController, R.layout.scn_planner, R.string.planner_title, 1);
        this.booking = booking;
        this.isTransitMode = isTransitMode;
        this.ppId = ppId;
        this.tpId = tpId;

        ViewGroup vgPPHeader = (ViewGroup) findViewById(R.id.planner_panel_ppheadercontainer);
        PaymentProfileHeaderAdapter ppHeaderAdapter = new PaymentProfileHeaderAdapter(uiController, vgPPHeader);
        // The payment profile header is bound only when the UI customization enables it and there
        // is a booking.
        if (uiController.getUICustomization().enablePPHeader() && booking != null) {
            ppHeaderAdapter.bind(booking.getPaymentProfileId());
        }

        TextView txtPickup = (TextView) findViewById(R.id.planner_txt_pickup);
        TextView txtDest = (TextView) findViewById(R.id.planner_txt_dest);
        txtTime = (TextView) findViewById(R.id.planner_txt_time);
        iconTime = (ImageView) findViewById(R.id.planner_img_time);
        if (booking != null) {
            if (booking.getPickup() != null) {
                txtPickup.setText(booking.getPickup().getDesc());
            } else {
                txtPickup.setText(R.string.home_editPickup);
                txtPickup.setTextColor(getContext().getResources().getColor(R.color.route_red));
            }
            txtPickup.setOnClickListener(this);
            if (booking.getDestination() != null) {
                txtDest.setText(booking.getDestination().getDesc());
            } else {
                txtDest.setText(R.string.home_destinationHint);
                txtDest.setTextColor(getContext().getResources().getColor(R.color.route_red));
            }
            txtDest.setOnClickListener(this);
            txtTime.setOnClickListener(this);
            _updateWhen();

            list = (RecyclerView) findViewById(R.id.planner_list);
            plannerOptions = null;
            // The adapter starts in ASAP mode when the booking has no pickup time (pickupTS 0);
            // _setBookingTime keeps this flag in step.
            adapter = new PlannerAdapter(uiController, null, booking.getPickupTS() == 0);
            list.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(adapter);
            list.addOnItemTouchListener(new RecyclerTouchListener(getContext(), list, this));
            list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            progressBar = (ProgressBar) findViewById(R.id.planner_progress);
            // The bar stays hidden and determinate until the duplicate check in
            // _requestPlanner(true) turns it on.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.INVISIBLE);

            // Outside transit mode the duplicate check runs first; transit mode queries the
            // planner directly.
            _requestPlanner(!isTransitMode);
        }
    }

    /**
     * Stores the current elapsed time as the request stamp; false clears it.
     */
    public static synchronized void setAutoOpenTimeSelector(boolean b) {
        autoOpenSelectorReqTS = b ? SystemClock.elapsedRealtime() : 0;
    }

    /**
     * A request counts only for 3000 ms: a stamp set at 10000 stays valid while elapsedRealtime is
     * below 13000, so a stale request does not reopen the dialog later.
     */
    public static synchronized boolean isAutoOpenTimeSelector() {
        return autoOpenSelectorReqTS > 0 && (autoOpenSelectorReqTS + 3000) > SystemClock.elapsedRealtime();
    }

    @Override
    public void onSceneLoadCompleted() {
        // Drops the address selector state from the navigation stack once this scene is shown; a
        // pending auto-open request is consumed before the dialog opens so it fires once.
        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDRESSSELECTOR);
        if (isAutoOpenTimeSelector()) {
            setAutoOpenTimeSelector(false);
            _openBookingTimeSelector();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.planner_txt_pickup) {
            // Pickup search is scoped to the payment profile's company id and gets the
            // destination's reference coordinates from AbstractBookingMapScene.
            tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_pickupHint),
                    booking.getPickup(), this, null, false,
                    _getPaymentAccountForAddressSelector(),
                    true, AbstractBookingMapScene._getRefDestinationLat(booking), AbstractBookingMapScene._getRefDestinationLon(booking));
        } else if (view.getId() == R.id.planner_txt_dest) {

            // Destination search is centred on the pickup, or gets null when the pickup has no
            // coordinates, and passes 0,0 as reference coordinates.
            tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_destHint),
                    booking.getDestination(), this, _getReferenceLocationForDestSearch(), true,
                    _getPaymentAccountForAddressSelector(), true, 0, 0);

        } else if (view.getId() == R.id.planner_txt_time) {
            _openBookingTimeSelector();
        } else if (view.getId() == R.id.bookingtime_btn_ok) {
            // A null selectedTS means the picker was never moved since the dialog opened, so OK
            // just closes it without changing the booking.
            if (selectedTS != null) {
                _setBookingTime(selectedTS);
            }
            if (dialogWhen != null) {
                dialogWhen.dismiss();
                dialogWhen = null;
            }

        } else if (view.getId() == R.id.bookingtime_btn_asap) {
            // ASAP stores pickup time 0.
            _setBookingTime(0);
            if (dialogWhen != null) {
                dialogWhen.dismiss();
                dialogWhen = null;
            }
        }
    }

    /**
     * Returns the company id of the payment profile in use (the ppId override if set, else the
     * booking's); 0 when there is no booking, user or matching profile.
     */
    private long _getPaymentAccountForAddressSelector() {
        long result = 0;
        if (booking != null) {
            User user = tuiController.getCurrentUser();
            if (user != null) {

                PaymentProfile pp = user.getPaymentProfile(ppId > 0 ? ppId : booking.getPaymentProfileId());
                if (pp != null) {
                    result = pp.getIdCompany();
                }
            }
        }
        return result;
    }

    /**
     * Builds a Location from the pickup's coordinates to serve as the destination search
     * reference; null when there is no booking or the pickup lacks coordinates.
     */
    private Location _getReferenceLocationForDestSearch() {
        Location result = null;
        if (booking != null) {
            BookingAddress pickup = booking.getPickup();
            if (pickup != null && pickup.hasCoords()) {
                result = new Location(LocationManager.GPS_PROVIDER);
                result.setLatitude(pickup.getLatitude());
                result.setLongitude(pickup.getLongitude());
            }
        }
        return result;
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // Clears the transfer manager's current booking before leaving. Transit mode returns to
        // the previous state; otherwise the user goes home.
        tuiController.getAppController().getTransferBookingManager().resetCurrentBooking();
        if (isTransitMode) {
            tuiController.backToPrevState();
        } else {
            tuiController.getNavigationController().gotoHome(true);
        }
    }

    /**
     * Two-phase entry point. With checkDuplicates it shows the spinner and runs the duplicate
     * check off the UI thread. Each outcome callback (ok, error, duplicate confirmed) comes back
     * here with false, which builds the PlannerRequest and either shows cached items or queries
     * the planner.
     */
    private void _requestPlanner(final boolean checkDuplicates) {
        if (checkDuplicates) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            final BookingPotentialDuplicatesCallback callback = this;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getTransferBookingManager().checkPotentialDuplicates(getContext(), callback);
                }
            });
        } else {

            // Every real query takes a fresh request id; onItemClick compares item ids with the
            // manager's current id, so rows from earlier requests stop reacting to clicks.
            int reqId = tuiController.getAppController().getCommonBookingManager().nextCurrentPlannerRequestId();

            // tpId 0 is sent as null; the payment profile id follows the same override rule as
            // elsewhere in the scene.
            PlannerRequest req = new PlannerRequest(booking, (ppId > 0 ? ppId : booking.getPaymentProfileId()),
                    tpId > 0 ? this.tpId : null, reqId);

            Location location = tuiController.getLastLocation();
            if (location != null) {
                req.setUserLocation(location.getLatitude(), location.getLongitude());
            }
            // Transit mode marks the request as slow type.
            if (isTransitMode) {
                req.setReqTypeSlow();
            }

            // A cache hit is shown at once with no network call and without touching
            // lastPlannerReq or lastItems.
            final ArrayList<AbstractPlannerItem> _cached = CommonBookingManager.getLastPlannerCache(req);
            if (_cached != null) {
                if (_cached.size() > 0) {
                    // Cached items carry the id of the request that built them, so they are
                    // restamped with the current id; otherwise onItemClick would ignore every
                    // cached row.
                    int requestId = tuiController.getAppController().getCommonBookingManager().getCurrentPlannerRequestId();
                    for (AbstractPlannerItem item : _cached) {
                        item.setPlannerRequestId(requestId);
                    }
                }
                adapter._setItems(_cached);
                adapter.notifyDataSetChanged();
            } else {
                final PlannerRequest request = req;
                this.lastPlannerReq = req;
                // A single progress row holds the list until the first onPlannerOK or
                // onPlannerError arrives.
                final ArrayList<AbstractPlannerItem> placeholder = new ArrayList<AbstractPlannerItem>(1);
                placeholder.add(new ProgressPlannerItem());
                adapter._setItems(placeholder);
                adapter.notifyDataSetChanged();
                final PlannerCallback returnCallback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a background thread; results come back through onPlannerOK,
                        // onPlannerError or onPlannerObsoleteRequestResult on this scene.
                        tuiController.getAppController().getCommonBookingManager().getPlanning(getContext(), request, returnCallback);
                    }
                });
            }
        }
    }

    /**
     * Stores the new time, syncs the adapter's ASAP flag and the label, and re-plans only when the
     * value really changed; re-planning repeats the duplicate check.
     */
    private void _setBookingTime(long ts) {
        long prevBookingTS = booking.getPickupTS();
        booking.setPickupTS(ts);
        adapter.setASAP(ts == 0);
        _updateWhen();
        if (prevBookingTS != ts) {
            _requestPlanner(true);
        }
    }


    /**
     * Pickup time 0 (or no booking) shows the ASAP title with the outline clock. Otherwise it
     * shows two lines, the formatted pickup date and HH:MM in the device's default time zone, with
     * the filled clock.
     */
    private void _updateWhen() {
        if (booking == null || booking.getPickupTS() == 0) {
            txtTime.setText(R.string.bookingmap_when_asaptitle);
            iconTime.setImageResource(R.drawable.ic_clock2);
        } else {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(booking.getPickupTS());
            String s = FormatterUtils.formatPickupDate(getContext(), calendar) +
                    "\n" + FormatterUtils.formatDateTimeHHMM(calendar);
            txtTime.setText(s);
            iconTime.setImageResource(R.drawable.ic_clock2_fill);
        }

    }


    /**
     * Builds and shows the pickup-time dialog; its OK and ASAP buttons are handled in onClick
     * through dialogWhen and selectedTS.
     */
    private void _openBookingTimeSelector() {

        tuiController.getAppController().getUsageStatsManager().trackEvent("taxi_date_clic");

        selectedTS = null; //reset so a previous selection isn't applied again on 'ok'

        tuiController.trackUsageScene("a-PickupTimeSelection");

        View view = uiController.inflateView(R.layout.dlg_bookingtime2);
        view.findViewById(R.id.bookingtime_btn_ok).setOnClickListener(this);
        // The ASAP button appears only when a time is already set, since an ASAP booking has
        // nothing to reset.
        if (booking.getPickupTS() > 0) {
            view.findViewById(R.id.bookingtime_btn_asap).setOnClickListener(this);
        } else {
            view.findViewById(R.id.bookingtime_btn_asap).setVisibility(View.GONE);
        }

        SingleDateAndTimePicker picker = (SingleDateAndTimePicker) view.findViewById(R.id.bookingtime_picker_datetime);
        // The earliest selectable time comes from TimeUtils with seconds and millis zeroed; it is
        // both the picker minimum and the default selection for ASAP bookings.
        Calendar serverTime = GregorianCalendar.getInstance();
        serverTime.setTime(TimeUtils.getRoundedFutureTime(15, 5));
        serverTime.set(Calendar.SECOND, 0);
        serverTime.set(Calendar.MILLISECOND, 0);
        final Date dateNowPlus15m = serverTime.getTime();
        // calendarEnd is reused: first moved 60 days ahead to get the max date, then moved back
        // and repointed at the initial selection.
        final Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.add(Calendar.DATE, 60);
        final Date dateEnd = calendarEnd.getTime();
        calendarEnd.add(Calendar.DATE, -60);
        long ts = booking.getPickupTS();
        // An existing pickup time is preselected; otherwise the earliest selectable time is.
        if (ts > 0) {
            calendarEnd.setTimeInMillis(ts);
        } else {
            calendarEnd.setTime(dateNowPlus15m);
        }
        picker.setCurved(false);
        picker.setCyclic(true);
        picker.setMustBeOnFuture(true);
        picker.setVisibleItemCount(3);
        picker.setStepSizeMinutes(5);
        picker.setIsAmPm(false);
        picker.setMaxDate(dateEnd);
        picker.selectDate(calendarEnd);
        picker.setMinDate(dateNowPlus15m);
        picker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(String displayed, Date date) {
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(date);
                long selectedTS = cal.getTimeInMillis();
                long now = System.currentTimeMillis();
                // A pick in the past, within 60 s of now or before the minimum becomes 0 (ASAP).
                // With now at 12:00:00, a pick of 12:00:30 differs by 30000 ms, which is under
                // 60000, so it is stored as 0.
                if (selectedTS < now || Math.abs(selectedTS - now) < 60000 || date.before(dateNowPlus15m)) {
                    selectedTS = 0;
                }
                // The local selectedTS shadows the field, so the outer instance is named
                // explicitly here.
                PlannerScene.this.selectedTS = selectedTS;
            }

        });

        AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(tuiController.getActivity());

        builder.setTitle(R.string.bookingtime_title);

        builder.setView(view);
        builder.setCancelable(true);

        dialogWhen = builder.create();
        dialogWhen.show();

    }

    @Override
    public void onItemClick(View view, int i) {
        AbstractPlannerItem item = adapter.getItem(i);
        // Rows stamped with an older planner request id are ignored, so a tap on a list that is
        // being replaced cannot start a flow with stale data.
        if (item != null && item.getPlannerRequestId() == tuiController.getAppController().getCommonBookingManager().getCurrentPlannerRequestId()) {
            switch (item.getType()) {
                case AbstractPlannerItem.TYPE_MOBILITY_VEHICLE: {
                    PlannerMobilityVehicle pmv = ((MobilityVehiclePlannerItem) item).getVehicle();
                    if (pmv != null) {
                        _continueMobilityVehicle(booking, pmv);
                    }
                    break;
                }
                case AbstractPlannerItem.TYPE_MOBILITY_SUMMARY:
                    // Summary rows are cast straight to the summary model, unlike the other types,
                    // which are unwrapped from their item holder.
                    PlannerVehicleSummary pms = (PlannerVehicleSummary) item;
                    _continueMobilitySummaary(booking, pms);
                    break;
                case AbstractPlannerItem.TYPE_TRANSIT_PLAN: {
                    TransitPlan plan = ((TransitPlanPlannerItem) item).getPlan();
                    // Transit details use the same payment profile override rule as the planner
                    // request.
                    tuiController.getNavigationController().gotoTransitPlanDetails(plan, (ppId > 0 ? ppId : booking.getPaymentProfileId()));
                    break;
                }
                case AbstractPlannerItem.TYPE_PARKING_BOOKING: {
                    Parking pk = ((ParkingPlannerItem) item).getParking();
                    _continueParkingBooking(booking, pk);
                    break;
                }
                case AbstractPlannerItem.TYPE_PARKING_SUMMARY: {
                    ParkingSummaryPlannerItem pkSummary = (ParkingSummaryPlannerItem) item;
                    ParkingPlannerSummary summary = pkSummary.getSummary();
                    // A summary with its own action runs that action; otherwise it opens the
                    // generic parking booking flow with no parking preselected.
                    if (summary != null && summary.getAction() != null) {
                        _continueParkingAction(summary.getAction());
                    } else {
                        tuiController.getAppController().getUsageStatsManager().trackEvent("planner_parkings");
                        _continueParkingBooking(booking, null);
                    }

                    break;
                }
                case AbstractPlannerItem.TYPE_TRANSFER_PRODTYPE: {
                    ProductType pt = ((TransferProductTypePlannerItem) item).getProductType();
                    _continueTransferBooking(booking, pt);
                    break;
                }
                case AbstractPlannerItem.TYPE_EXPAND_PTYPES:
                    _expandHiddenProductTypes();
                    break;
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int i) {

    }

    /**
     * Rebuilds the list from the merged results with hidden product types shown. If results are
     * still pending it appends a progress row; otherwise it refreshes the cache when the stored
     * request matches the results' id.
     */
    private void _expandHiddenProductTypes() {
        expandHidenProductTypes = true;

        // With no results yet, reqId stays 0 and the flat list is built from null items.
        int reqId = 0;
        if (lastItems != null) {
            reqId = lastItems.getRequestId();
        }

        ArrayList<AbstractPlannerItem> items = PlannerAdapter.buildFlatList(getContext(), lastItems, reqId, expandHidenProductTypes);
        if (lastResultIndex < lastTotalRequests) {
            items.add(new ProgressPlannerItem());
        } else if (lastPlannerReq != null) {
            if (lastPlannerReq.getPlannerRequestId() == reqId) {
                CommonBookingManager.setLastPlannerCache(lastPlannerReq, items);
            }
        }
        adapter._setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void _continueParkingAction(MobilityServiceAction action) {
        // Only deeplink actions are handled; any other action type does nothing.
        if (action.isTypeDeeplink()) {
            if (action.getUUID() != null) {
                //on street parking
                long tpId = 0;
                User user = tuiController.getCurrentUser();
                PaymentProfile pp = user.getPaymentProfile(booking.getPaymentProfileId());
                if (pp != null) {
                    TravelProgram tp = pp.findFirstOnStreetParkingTravelProgram();
                    if (tp != null) {
                        tpId = tp.getId();
                    }
                }
                // The destination, when it has coordinates, is passed as the reference location
                // for the on-street action.
                Location refLocation = null;
                if (booking.getDestination() != null && booking.getDestination().hasCoords()) {
                    refLocation = new Location("dummy");
                    refLocation.setLatitude(booking.getDestination().getLatitude());
                    refLocation.setLongitude(booking.getDestination().getLongitude());
                }
                tuiController.getAppController().getUsageStatsManager().trackEvent("planner_parking_on");
                ParkingBookingHelper.runOnStreetParkingAction(tuiController, action, booking.getPaymentProfileId(), tpId, refLocation);
            } else {
                tuiController.getAppController().getUsageStatsManager().trackEvent("planner_parkings");
                ParkingBookingHelper.runGenericLinkParkingAction(tuiController, action, booking.getPaymentProfileId());
            }
        }
    }

    private void _continueMobilityVehicle(Booking booking, PlannerMobilityVehicle pmv) {
        // The local ppId shadows the field, so the booking's own payment profile is used here, not
        // the override. Navigation happens only when the user, profile and the vehicle's travel
        // program all resolve.
        long ppId = booking.getPaymentProfileId();
        User user = tuiController.getCurrentUser();
        if(user != null) {
            PaymentProfile pp = user.getPaymentProfile(ppId);
            if(pp != null) {
                TravelProgram tp = pp.getTravelProgram(pmv.getTravelProgramId());
                if(tp != null) {
                    MobilityHomeState state = new MobilityHomeState();
                    // Opens the mobility map centred on the vehicle at zoom 16 with that vehicle
                    // preselected.
                    state.cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(pmv.getLat(), pmv.getLon()), 16F);
                    state.selectedVehicle = _createDummyVehicle(pmv);
                    tuiController.getNavigationController().gotoMobilityHome(ppId, tp.getId(), state);
                }
            }
        }
    }


    /**
     * Same lookup chain as _continueMobilityVehicle, but the camera is centred on the pickup at
     * zoom 16 when it has coordinates, and no vehicle is preselected.
     */
    private void _continueMobilitySummaary(Booking booking, PlannerVehicleSummary pms) {
        long ppId = booking.getPaymentProfileId();
        User user = tuiController.getCurrentUser();
        if(user != null) {
            PaymentProfile pp = user.getPaymentProfile(ppId);
            if(pp != null) {
                TravelProgram tp = pp.getTravelProgram(pms.getIdTravelProgram());
                if(tp != null) {
                    MobilityHomeState state = new MobilityHomeState();
                    if (booking.getPickup() != null && booking.getPickup().hasCoords()) {
                        state.cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(booking.getPickup().getLatitude(),
                                booking.getPickup().getLongitude()), 16F);
                    }
                    tuiController.getNavigationController().gotoMobilityHome(ppId, tp.getId(), state);
                }
            }
        }
    }

    /**
     * Copies the planner's vehicle data into a MobilityVehicle used as the preselected vehicle;
     * fields not copied here are left at their defaults.
     */
    private MobilityVehicle _createDummyVehicle(PlannerMobilityVehicle pmv) {
        MobilityVehicle iv = new MobilityVehicle();
        iv.setLat(pmv.getLat());
        iv.setLon(pmv.getLon());
        iv.setSign(pmv.getSign());
        iv.setAddressString(pmv.getAddress());
        iv.setFuelStatePercentage(pmv.getFuelStatePercentage());
        iv.setIdInternal(pmv.getId());
        iv.setProviderImageURL(pmv.getProviderImageURL());
        iv.setProvider(pmv.getProviderName());
        iv.setVehicleImageURL(pmv.getVehicleImageURL());
        return iv;
    }

    /**
     * Narrows the booking to the single chosen product type. Product types with feature
     * configuration content go to the features setup first; the rest go straight on.
     */
    private void _continueTransferBooking(Booking booking, ProductType pt) {
        booking.setProductTypes(new ProductType[]{pt});
        booking.setSelectedProductTypeId(pt.getId());
        if (pt.getTFeaturesConfig() != null && pt.getTFeaturesConfig().hasContent()) {
            tuiController.getNavigationController().gotoSetupProductTypeTFeatures(booking, pt);
        } else {
            continueTransferBookingFromPlanner(tuiController, booking, pt);
        }
    }

    /**
     * Static so it needs no scene instance. POI infos take priority and open the address
     * confirmation map with them. A pickup based on user location opens the plain confirmation
     * map. Otherwise the booking summary opens directly.
     */
    public static void continueTransferBookingFromPlanner(TakseeUIController uiController, Booking booking, ProductType pt) {
        if (pt.getPOIInfos() != null && pt.getPOIInfos().length > 0) {
            uiController.getNavigationController().gotoConfirmAddressMap(booking, false, pt.getPOIInfos(),
                    null);
        } else if (booking.isPickupBasedOnUserLocation()) {
            uiController.getNavigationController().gotoConfirmAddressMap(booking, false);
        } else {
            uiController.getNavigationController().gotoTransferBookingSummary(false);
        }
    }

    /**
     * Needs the user, the booking's payment profile and its first parking travel program; if any
     * is missing nothing happens. Without a parking it starts a new search, with one it opens that
     * parking's detail.
     */
    private void _continueParkingBooking(Booking booking, Parking pk) {
        long ppId = booking.getPaymentProfileId();
        User user = tuiController.getCurrentUser();
        if (user != null) {
            PaymentProfile pp = user.getPaymentProfile(ppId);
            if (pp != null) {
                TravelProgram tp = pp.findFirstParkingTravelProgram();
                if (tp != null) {
                    if (pk == null) {
                        // The new parking booking becomes the manager's current one, then gets the
                        // booking's destination as search address and, when the booking has a
                        // pickup time, a default start derived from it.
                        ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().createNewParkingBooking(ppId, tp.getId());
                        tuiController.getAppController().getParkingBookingManager().setCurrentParkingBooking(parkingBooking);
                        BookingAddress refDest = booking.getDestination();
                        if (refDest != null) {
                            parkingBooking.setSearchAddress(refDest);
                        }
                        if (booking.getPickupTS() > 0) {
                            Calendar time = GregorianCalendar.getInstance();
                            time.setTimeInMillis(booking.getPickupTS());
                            TimeUtils.getRoundedFutureTime(time, 0, 60);
                            parkingBooking.setDefaultStartTS(time);
                        }
                        // With a destination the parking list opens straight away; without one the
                        // user goes to the new parking booking form to enter an address.
                        if (refDest != null) {
                            //search parkings automatically
                            tuiController.getAppController().getIntercomManager().onTPSelected("parkingBooking");
                            tuiController.getNavigationController().gotoParkingList();
                        } else {
                            tuiController.getNavigationController().gotoNewParkingBooking();
                        }
                    } else {
                        // A specific parking is preselected on a fresh parking booking before its
                        // detail screen opens.
                        ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().createNewParkingBooking(ppId, tp.getId());
                        parkingBooking.setSelectedParking(pk);
                        tuiController.getAppController().getParkingBookingManager().setCurrentParkingBooking(parkingBooking);
                        tuiController.getNavigationController().gotoParkingDetail(pk.getId(), true, ppId);
                    }
                }
            }
        }
    }

    @Override
    public void onPlannerObsoleteRequestResult(int requestId) {
    }

    @Override
    public synchronized void onPlannerOK(PlannerItemsByType items, int requestId, int totalRequests, int resultIndex) {
        if (lastItems != null
                && lastItems.getRequestId() < requestId) {
            lastItems = null;
        }
        if (lastItems == null) {
            lastItems = items;
        } else {
            lastItems.merge(items);
        }
        final ArrayList<AbstractPlannerItem> flatList = PlannerAdapter.buildFlatList(getContext(), lastItems, requestId, this.expandHidenProductTypes);
        // In transit mode an empty result is replaced by a notice row so the list is not blank.
        if (isTransitMode && flatList.size() == 0) {
            PlannerNotification pln = new PlannerNotification();
            pln.setColor("#D1f9F3");
            pln.setMessage(getString(R.string.planner_no_transit_planner_results));
            flatList.add(new NotificationPlannerItem(pln));
        }
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Progress counters are written on the UI thread just before display. With
                // resultIndex 2 of 3 a progress row is appended. At 3 of 3 the list is cached, but
                // only when lastPlannerReq carries this requestId.
                lastTotalRequests = totalRequests;
                lastResultIndex = resultIndex;
                if (resultIndex < totalRequests) {
                    flatList.add(new ProgressPlannerItem());
                } else if (lastPlannerReq != null) {
                    if (lastPlannerReq.getPlannerRequestId() == requestId) {
                        CommonBookingManager.setLastPlannerCache(lastPlannerReq, flatList);
                    }
                }
                adapter._setItems(flatList);
                adapter.notifyDataSetChanged();
            }

        });
    }

    @Override
    public void onPlannerError(final String errorMsg, final int totalRequests, final int resultIndex) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (resultIndex == totalRequests) {
                    adapter.removeProgressItem();
                }
                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }

        });
    }


    @Override
    public void onAddressSelection(BookingAddress address, boolean isForDestination) {
        // A manually chosen pickup turns off the user-location pickup flag, which affects where
        // continueTransferBookingFromPlanner goes.
        if (!isForDestination) {
            booking.setPickupBasedOnUserLocation(false);
            booking.setPickup(address);
        } else {
            booking.setDestination(address);
        }
        // The booking is updated in place and the previous state is restored.
        tuiController.backToPrevState();
    }

    @Override
    public void onBookingDuplicateCheckError(final String errorMsg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
                // Spinner is hidden and the planner is loaded without the check.
                _requestPlanner(false); //in case the duplicates check fails, just load the planner as it was intended
            }
        });
    }

    @Override
    public void onBookingDuplicateCheckOk() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // No duplicate found: hide the spinner and query the planner.
                _requestPlanner(false);
            }
        });
    }

    @Override
    public void onBookingDuplicateDetected(final Booking duplicatedBooking) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // The message shows the duplicate's pickup and its HH:MM in the server pickup time
                // zone; with no booking object the description stays empty.
                String desc = "";
                if (duplicatedBooking != null) {
                    final Calendar localTS = GregorianCalendar.getInstance(duplicatedBooking.getServerPickupTimezone());
                    localTS.setTimeInMillis(duplicatedBooking.getServerPickupTS());
                    String date = String.format("%1$tH:%1$tM", localTS);
                    desc = getString(R.string.bookingmap_confirm_duplicatebooking_desc,
                            duplicatedBooking.getPickup().getDesc(), date);
                }
                String duplicate = getString(R.string.bookingmap_confirm_duplicatebooking_duplicate);
                String cancel = getString(R.string.bookingmap_confirm_duplicatebooking_cancel);
                tuiController.askForConfirmation(R.string.bookingmap_confirm_duplicatebooking_title,
                        desc, duplicate, cancel, new Runnable() {
                            @Override
                            public void run() {
                                tuiController.trackUsageEvent("[CREATENEW] PotentialBookingDuplicate");
                                // The user keeps the new booking, so planning goes ahead without
                                // checking again.
                                _requestPlanner(false);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                tuiController.trackUsageEvent("[CANCEL] PotentialBookingDuplicate");
                                // The user keeps the existing booking: its details open, the
                                // planner leaves the navigation stack, and the transfer manager
                                // starts a fresh booking.
                                tuiController.getNavigationController().gotoBookingDetails(duplicatedBooking);
                                tuiController.removeStateFromNavStack(TakseeUIController.STATE_PLANNER);
                                tuiController.getAppController().getTransferBookingManager().createNewBooking();
                            }
                        });
            }
        });
    }



}
