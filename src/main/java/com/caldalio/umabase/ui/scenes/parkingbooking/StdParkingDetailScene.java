/*
 * Shows the detail screen of one parking and, in booking mode, the controls to go on with the
 * booking. The constructor shows a progress dialog, hides the control panel and asks the parking
 * booking manager for the detail in the background, passing this scene as the callback.
 * onGetParkingDetail then works on the UI thread: it closes the dialog, stores the parking and
 * fills each section through the _update methods, hiding a section and its title when its data is
 * empty. Booking mode needs a current booking; in that mode a map with entrance markers replaces
 * the picture, and the control panel shows price, dates and action buttons for date selection,
 * continuing the booking, opening a door or deep links.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.GetParkingDetailCallback;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.parking.ParkingEntrance;
import com.caldalio.umabase.model.parking.ParkingFeature;
import com.caldalio.umabase.model.parking.ParkingTag;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.util.ColorTag;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.parking.ParkingListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeRangeScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqStep;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.IDatetimeRangeSelectionListener;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Listens for clicks on the two date views, handles back and up navigation, receives the parking
 * detail through GetParkingDetailCallback and the map through MapHelperCallback.
 */
public class StdParkingDetailScene extends Scene
        implements View.OnClickListener,
        IBackCapableScene,
        INavigateUpCapableScene,
        GetParkingDetailCallback,
        MapHelper.MapHelperCallback {

    /**
     * Passed on to getParkingDetail, to the user profile requirement steps and to
     * gotoParkingDetail when the requirement wizard finishes.
     */
    private final long idPP;
    private volatile LayoutInflater inflater;
    /**
     * Stays null until onGetParkingDetail runs, and stays null if that call brings no detail;
     * every _update method checks it first.
     */
    private volatile Parking parking;
    /**
     * Holds the manager's current booking only in booking mode, otherwise null; the date selector
     * listener writes the chosen times into it.
     */
    private volatile ParkingBooking parkingBooking;

    /**
     * Shown by the constructor, then dismissed and set to null by the first detail callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept INVISIBLE while loading; _updateControlPanel makes it visible.
     */
    private volatile LinearLayout panelControl;

    /**
     * Cleared by the constructor when no current booking exists, so once the constructor ends,
     * true means a booking was present.
     */
    private volatile boolean isParkingBooking;
    private volatile RemoteFilesCache cache;

    /**
     * Created only in booking mode by _initParkingMap; stays null otherwise, which is why
     * pauseScene and resumeScene check it.
     */
    private volatile MapHelper mapHelper;

    public StdParkingDetailScene(final TakseeUIController tuiController,
                                 final String parkingId,
                                 boolean isParkingBooking,
                                 long idPP) {
        super(tuiController, R.layout.scn_std_parkingdetail, R.string.common_searching, 1);
        this.isParkingBooking = isParkingBooking;
        this.idPP = idPP;

        if (isParkingBooking){
            // Resets the static flag on ParkingBookingSummaryScene each time this scene opens in
            // booking mode.
            ParkingBookingSummaryScene.skipAutoEditPaymentProfilyIfNoCard = false;
        }

        this.inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.parkingBooking = (isParkingBooking) ?
                tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking() : null;
        // Without a current booking the scene drops back to plain detail mode, so no map and no
        // dates, price or actions are shown.
        if (parkingBooking == null) {
            this.isParkingBooking = false;
        }

        this.cache = RemoteFilesCache.getInstance(getContext());

        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setMessage(getString(R.string.common_searching));
        this.progressDialog.show();

        this.panelControl = (LinearLayout) findViewById(R.id.parkingdetail_panel_control);
        // INVISIBLE rather than GONE keeps the panel's space in the layout while the data loads.
        this.panelControl.setVisibility(View.INVISIBLE);

        // Captured so the anonymous Runnable can pass the scene itself as the callback.
        final StdParkingDetailScene callback = this;

        // The request runs through AsyncUtils; the result comes back through onGetParkingDetail,
        // and parkingBooking may be null here.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getParkingBookingManager().getParkingDetail(getContext(), parkingId, parkingBooking, callback, idPP);
            }
        });
    }

    @Override
    public void onGetParkingDetail(final String parkingId, final Parking detail, final String error) {
        // Every view change below happens inside this Runnable posted with runOnUIThread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // A failure to dismiss is swallowed; the field is nulled either way, so later
                    // callbacks skip the dialog.
                    try {
                        progressDialog.dismiss();
                    } catch (Throwable t) {
                    }
                    progressDialog = null;
                }

                // Stored before refreshSceneName so that getSceneName already returns the parking
                // name.
                parking = detail;
                tuiController.refreshSceneName(getSceneName());

                TextView parkingname = (TextView) findViewById(R.id.parkingdetail_txt_name);
                parkingname.setText((detail == null) ? "" : detail.getParkingName());

                // With no detail both media views are hidden; the branch below still runs, so in
                // booking mode the map helper is still created.
                if (detail == null){
                    findViewById(R.id.parkingdetail_map).setVisibility(View.GONE);
                    findViewById(R.id.parkingdetail_img_picture).setVisibility(View.GONE);
                }

                // Booking mode uses the map, whose markers are added later in onMapReady;
                // otherwise the map is hidden and the first image is shown.
                if (isParkingBooking) {
                    MapView mapView = (MapView) findViewById(R.id.parkingdetail_map);
                    _initParkingMap(mapView);
                    findViewById(R.id.parkingdetail_img_picture).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.parkingdetail_map).setVisibility(View.GONE);
                    ImageView pictureImage = (ImageView) findViewById(R.id.parkingdetail_img_picture);
                    _updateParkingPicture(pictureImage);
                }

                // Each of these fills its own panel and hides it when the parking has no data for
                // it.
                _updateParkingTags();
                _updateParkingType();
                _updateParkingEntrances();

                // description
                TextView description = (TextView) findViewById(R.id.parkingdetail_txt_description);
                // The text and its title are hidden together when there is no detail or the text
                // is empty; the cancel policy and timetable below follow the same rule.
                if (detail == null || StringUtils.isEmpty(detail.getDescription())) {
                    description.setVisibility(View.GONE);
                    findViewById(R.id.parkingdetail_txt_title_description).setVisibility(View.GONE);
                } else {
                    description.setText(detail.getDescription());
                }

                // cancel policy
                TextView cancelpolicy = (TextView) findViewById(R.id.parkingdetail_txt_cancelpolicy);
                if (detail == null || StringUtils.isEmpty(detail.getTimeToCancelWarning())) {
                    cancelpolicy.setVisibility(View.GONE);
                    findViewById(R.id.parkingdetail_txt_title_cancelpolicy).setVisibility(View.GONE);
                } else {
                    cancelpolicy.setText(detail.getTimeToCancelWarning());
                }

                _updateParkingGallery();

                // timetable
                TextView timetable = (TextView) findViewById(R.id.parkingdetail_txt_timetable);
                if (detail == null || StringUtils.isEmpty(detail.getOpeningHours())) {
                    timetable.setVisibility(View.GONE);
                    findViewById(R.id.parkingdetail_txt_title_timetable).setVisibility(View.GONE);
                } else {
                    timetable.setText(detail.getOpeningHours());
                }

                _updateParkingServices();

                // Runs after the sections are filled; it needs both parking and parkingBooking to
                // show anything.
                _updateControlPanel();

                // The error toast is shown even when a detail arrived, after all the sections have
                // been filled.
                if (StringUtils.isNoEmpty(error)) {
                    tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        });
    }

    /**
     * Makes the panel visible; with both a booking and a parking it fills price, dates and
     * actions, otherwise it removes every child, so the panel is visible but empty.
     */
    private void _updateControlPanel(){
        panelControl.setVisibility(View.VISIBLE);

        // DATES & PRICE
        if ((parkingBooking != null) && (parking != null)){
            ViewGroup panelDates = (ViewGroup) findViewById(R.id.parkingdetail_panel_datesAndPrice);
            TextView priceView = (TextView) findViewById(R.id.parkingdetail_txt_price);
            priceView.setText(parking.getDisplayPrice());

            TextView startDateView = (TextView) findViewById(R.id.parkingdetail_txt_startDate);
            TextView endDateView = (TextView) findViewById(R.id.parkingdetail_txt_endDate);

            // Dates are shown only when the booking has them; each date view then becomes
            // clickable and opens the date selector through onClick.
            if (parkingBooking.hasDates()) {
                // One calendar serves both dates: set to the start time and formatted, then set to
                // the end time and formatted, so this order must stay.
                Calendar calendar = GregorianCalendar.getInstance();

                calendar.setTimeInMillis(parkingBooking.getSelectedStartTS());
                startDateView.setText(FormatterUtils.formatPickupDate(getContext(), calendar) + " " +
                        FormatterUtils.formatDateTimeHHMM(calendar));
                startDateView.setOnClickListener(this);

                calendar.setTimeInMillis(parkingBooking.getSelectedEndTS());
                endDateView.setText(FormatterUtils.formatPickupDate(getContext(), calendar) + " " +
                        FormatterUtils.formatDateTimeHHMM(calendar));
                endDateView.setOnClickListener(this);

            } else {
                startDateView.setVisibility(View.GONE);
                endDateView.setVisibility(View.GONE);
            }

            LinearLayout panelActions = (LinearLayout) findViewById(R.id.parkingdetail_panel_actions);
            // No actions hides the actions panel; otherwise each action adds one view, and any
            // null view is skipped.
            if ((parking.getActions() == null) || (parking.getActions().length <= 0)){
                panelActions.setVisibility(View.GONE);
            } else {
                for (MobilityServiceAction action : parking.getActions()){
                    View actionView = _buildActionPanel(action, panelActions);
                    if (actionView != null) {
                        panelActions.addView(actionView);
                    }
                }
            }

        } else {
            // Both panel states leave it VISIBLE; this branch only empties it.
            panelControl.removeAllViews();
        }
    }

    /**
     * Builds one action row with icon and text; available actions get a click handler, unavailable
     * ones get a fixed background colour and no click listener.
     */
    private View _buildActionPanel(final MobilityServiceAction action, final LinearLayout panel) {
        View view = tuiController.inflateView(R.layout.item_parkingaction, panel, false);
        ImageView img = (ImageView)view.findViewById(R.id.itemparkingaction_img);
        // The icon is loaded from its URL when one is set, otherwise the image view is hidden.
        if (StringUtils.isNoEmpty(action.getIconUrl())) {
            SceneUtils.setIconFromURL(tuiController, cache, img, action.getIconUrl(), null);
        } else {
            img.setVisibility(View.GONE);
        }

        TextView text = (TextView) view.findViewById(R.id.itemparkingaction_txt);
        text.setText(action.getText());

        if (action.isAvailable()) {
            // Dispatches by action type: select dates, continue booking, open door, or deep link;
            // any other type does nothing when tapped.
            final Runnable worktask = new Runnable() {
                @Override
                public void run() {
                    if (action.isTypeParkingSelectDates()){
                        _gotoSelectDates();
                    } else if (action.isTypeParkingContinueBooking()){
                        _continueBooking();
                    }else if (action.isTypeParkingOpenDoor()){
                        tuiController.getNavigationController().gotoParkingOpenDoor(parking);
                    }else if (action.isTypeDeeplink()){
                        // A deep link goes to the booking breaks screen only when the action asks
                        // for breaks, has a UUID and no breaks are cached for that UUID. Otherwise
                        // a validate amount above zero checks payment first, and zero opens the
                        // link directly. Example: breaks asked, UUID set, breaks already cached,
                        // amount 12.5, so validatePaymentForBooking runs.
                        if (action.isAskBookingBreaks() &&
                                (action.getUUID() != null) &&
                                tuiController.getAppController().getParkingBookingManager().getCachedBookingBreaksByUUID(action.getUUID()) == null){
                            tuiController.getNavigationController().gotoParkingBookingBreaksByUUID(
                                    parkingBooking.getPaymentProfileId(),
                                    parkingBooking.getTravelProgramId(),
                                    action.getUUID(),
                                    action.getValidatePaymentAmount(),
                                    action.getDeepLink(),
                                    null
                                    );
                        } else if (action.getValidatePaymentAmount() > 0d){
                            ParkingBookingHelper.validatePaymentForBooking(tuiController, parkingBooking.getPaymentProfileId(), action.getValidatePaymentAmount(), null, action.getDeepLink(), null);
                        } else {
                            ParkingBookingHelper.openParkingLink(tuiController, action.getDeepLink());
                        }
                    }
                }
            };

            // With profile requirements, a tap starts the requirement wizard instead of worktask;
            // when the wizard ends, gotoDetail reopens this parking's detail in booking mode, so
            // worktask never runs on this path.
            if (action.getUserProfileRequirements() != null && action.getUserProfileRequirements().length > 0){
                final Runnable gotoDetail = new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getNavigationController().gotoParkingDetail(parking.getId(), true, idPP);
                    }
                };

                // Steps and wizard are built once, when the row is built, and the same wizard is
                // started on every tap.
                final UserProfileReqStep[] reqs = UserProfileReqWizard.buildReqSteps(tuiController, action.getUserProfileRequirements(), idPP);
                final UserProfileReqWizard wiz = new UserProfileReqWizard(tuiController, reqs, gotoDetail);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tuiController.startUPRWizard(wiz);
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        worktask.run();
                    }
                });
            }

        } else {
            view.setBackgroundColor(0xAAAAAAAA);
        }

        return view;
    }

    /**
     * Adds one row per feature; features with an empty name give no view and are skipped, and with
     * no features the panel and its title are hidden.
     */
    private void _updateParkingServices() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.parkingdetail_panel_services);

        if ((parking == null) || (parking.getFeatures() == null) || (parking.getFeatures().length == 0)) {
            panel.setVisibility(View.GONE);
            findViewById(R.id.parkingdetail_txt_title_services).setVisibility(View.GONE);
        } else {
            ParkingFeature[] features = parking.getFeatures();
            for (int i = 0; i < features.length; i++) {
                View view = _createFeatureView(features[i], panel);
                if (view != null) {
                    panel.addView(view);
                }
            }
        }
    }

    /**
     * Returns null when the name is empty; otherwise inflates a row with the name and an icon
     * loaded from the feature URL.
     */
    private View _createFeatureView(ParkingFeature f, LinearLayout root) {
        View v = null;

        if (StringUtils.isNoEmpty(f.getName())) {
            v = inflater.inflate(R.layout.item_parkingfeature, root, false);

            TextView name = (TextView) v.findViewById(R.id.parkingdetail_txt_feature_name);
            name.setText(f.getName());

            ImageView img = (ImageView) v.findViewById(R.id.parkingdetail_img_feature_icon);
            SceneUtils.setIconFromURL(tuiController, cache, img, f.getIconURL(), null, 200, null);
        }

        return v;
    }

    /**
     * Adds one thumbnail per image URL before loading it, with a shared placeholder drawable. The
     * panel is hidden only after every load has failed: with 3 URLs and 2 failures the count is 2,
     * not 3, so it stays; a third failure makes it 3 == 3 and hides it.
     */
    private void _updateParkingGallery(){
        final LinearLayout panel = (LinearLayout)findViewById(R.id.parkingdetail_panel_pictures);

        Drawable imgPlaceholder = ResourcesCompat.getDrawable(
                getContext().getResources(), R.drawable.ic_thumb_placeholder, null);

        if ((parking != null) && (parking.getImageURLs() != null) && (parking.getImageURLs().length > 0)){
            // A one-element array so the anonymous listener can change the count.
            final int[] failedCount = {0};
            for (int i = 0; i < parking.getImageURLs().length; i++){
                ImageView img = (ImageView) inflater.inflate(R.layout.item_parkingthumb, panel, false);
                panel.addView(img);

                SceneUtils.setIconFromURL(tuiController, cache, img, parking.getImageURLs()[i], imgPlaceholder, 300, new SceneUtils.OnImageReadyListenter() {
                    @Override
                    public void onImageReady(boolean imageDisplayed, boolean fromCache) {
                        if (!imageDisplayed){
                            failedCount[0]++;
                            if (failedCount[0] == parking.getImageURLs().length){
                                // no pictures to display
                                panel.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } else {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds each tag view with ParkingListAdapter.createTagView, the same helper used by the
     * parking list.
     */
    private void _updateParkingTags(){
        LinearLayout panel = (LinearLayout) findViewById(R.id.parkingdetail_panel_tags);

        if ((parking == null) || (parking.getParkingTags() == null) || (parking.getParkingTags().length == 0)) {
            panel.setVisibility(View.GONE);
        } else {
            for (ParkingTag tag : parking.getParkingTags()) {
                View tagView = ParkingListAdapter.createTagView(getContext(), inflater, tag, panel);
                panel.addView(tagView);
            }
        }
    }

    /**
     * Adds one row per entrance; entrances without an address give no view, and with no entrances
     * the panel and its location title are hidden.
     */
    private void _updateParkingEntrances() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.parkingdetail_panel_entrances);

        if ((parking == null) || (parking.getEntrances() == null) || (parking.getEntrances().length == 0)) {
            panel.setVisibility(View.GONE);
            findViewById(R.id.parkingdetail_txt_title_locationAndEntrances).setVisibility(View.GONE);
        } else {
            ParkingEntrance[] entrances = parking.getEntrances();
            for (int i = 0; i < entrances.length; i++) {
                View view = _createEntranceView(entrances[i], panel);
                if (view != null) {
                    panel.addView(view);
                }
            }
        }
    }

    private View _createEntranceView(final ParkingEntrance entrance, LinearLayout root) {
        TextView v = null;
        if (StringUtils.isNoEmpty(entrance.getAddress())) {
            v = (TextView) inflater.inflate(R.layout.item_parkingentrance, root, false);
            v.setText(entrance.getAddress());

            // Coordinates of exactly (0, 0) count as missing, and such a row is not clickable.
            // Example: lat 0 and lon 2.1 is clickable and opens the navigation app at that point.
            if ((entrance.getLat() != 0d) || (entrance.getLon() != 0)){
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tuiController.openNavigationApp(entrance.getLat(), entrance.getLon());
                    }
                });
            }
        }

        return v;
    }

    /**
     * Fills the panel from the parking's notifications, one row per notification, and hides the
     * panel and its title when there are none.
     */
    private void _updateParkingType(){
        LinearLayout panel = (LinearLayout) findViewById(R.id.parkingdetail_panel_parkingtype);

        if (parking == null || parking.getNotifications() == null || parking.getNotifications().length == 0){
            panel.setVisibility(View.GONE);
            findViewById(R.id.parkingdetail_txt_title_type).setVisibility(View.GONE);

        } else {
            for (MobilityServiceNotification noti : parking.getNotifications()){
                panel.addView(_createInstructionsView(noti, panel));
            }
        }
    }

    /**
     * Shows the notification icon, short text as title and long text as subtitle; the highlight
     * line is hidden when its text is empty.
     */
    private View _createInstructionsView(MobilityServiceNotification noti, LinearLayout root) {
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.item_parkingtype, root, false);

        ImageView img = (ImageView) v.findViewById(R.id.parkingdetail_img_parkingtype);
        TextView title = (TextView) v.findViewById(R.id.parkingdetail_txt_parkingtype_title);
        TextView subtitle = (TextView) v.findViewById(R.id.parkingdetail_txt_parkingtype_subtitle);
        TextView highlight = (TextView) v.findViewById(R.id.parkingdetail_txt_parkingtype_highligh);

        SceneUtils.setIconFromURL(tuiController, cache, img, noti.getIconURL(), null);
        title.setText(noti.getShortText());
        subtitle.setText(noti.getLongText());

        if (StringUtils.isEmpty(noti.getHighlightedInfo())) {
            highlight.setVisibility(View.GONE);
        } else {
            highlight.setText(noti.getHighlightedInfo());
        }

        return v;
    }

    /**
     * Registers this scene as the MapHelperCallback, whose onMapReady adds the markers.
     */
    private void _initParkingMap(MapView mapView) {
        this.mapHelper = new MapHelper(tuiController, mapView, this);
    }

    /**
     * Uses only the first URL; with no images the view is left unchanged.
     */
    private void _updateParkingPicture(ImageView pictureImage) {
        if ((parking != null) && (parking.getImageURLs() != null) && (parking.getImageURLs().length > 0)) {
            SceneUtils.setIconFromURL(tuiController, cache, pictureImage, parking.getImageURLs()[0], null);
        }
    }

    @Override
    public String getSceneName() {
        return (parking == null) ? super.getSceneName() : parking.getParkingName();
    }

    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.parkingdetail_txt_startDate) ||
                (view.getId() == R.id.parkingdetail_txt_endDate)){
            _gotoSelectDates();
        }
    }

    /**
     * Stores the chosen parking on the shared booking before navigating, so the vehicle selection
     * step reads it from the booking.
     */
    private void _continueBooking(){
        this.parkingBooking.setSelectedParking(parking);

        tuiController.getNavigationController().gotoSelectVehicleToPark();
    }

    /**
     * Opens the range selector prefilled with the booking's current dates, minutes allowed, a
     * minimum stay only when the parking's minimum hours are above zero, and the parking tags
     * passed on as ColorTag values.
     */
    private void _gotoSelectDates(){
        SelectDatetimeRangeScene.SelectDatetimeRangeConfig config = new SelectDatetimeRangeScene.SelectDatetimeRangeConfig(R.string.parkingbooking_dateRangeSelector_title,
                getString(R.string.parkingbooking_dateRangeSelector_arrival),
                getString(R.string.parkingbooking_dateRangeSelector_departure),
                getString(R.string.parkingbooking_dateRangeSelector_confirmDates),
                new IDatetimeRangeSelectionListener() {
                    @Override
                    public void onDatetimeRangeSelected(int requestCode, long startTS, long endTS) {
                        // The chosen times go straight into the booking; the date texts on this
                        // scene are not redrawn here.
                        if (parkingBooking != null) {
                            parkingBooking.setSelectedStartTS(startTS);
                            parkingBooking.setSelectedEndTS(endTS);
                        }
                    }
                });
        config.setStartTS(parkingBooking.getSelectedStartTS());
        config.setEndTS(parkingBooking.getSelectedEndTS());
        config.setOnlyOClockHours(false);

        if (parking.getBookingMinimumHours() > 0){
            config.setMinHours(parking.getBookingMinimumHours());
        }

        if ((parking.getParkingTags() != null) && (parking.getParkingTags().length > 0)){
            ArrayList<ColorTag> tags = new ArrayList<ColorTag>(parking.getParkingTags().length);
            for (ParkingTag tag : parking.getParkingTags()){
                tags.add(tag);
            }
            config.setTags(tags);
        }

        tuiController.getNavigationController().openDatetimeRangeSelector(config);
    }

    @Override
    public boolean onBack(){
        // Returns true to report the back press as handled.
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public void pauseScene() {
        if (this.mapHelper != null) {
            this.mapHelper.onPause();
        }
    }

    @Override
    public void resumeScene() {
        if (this.mapHelper != null) {
            this.mapHelper.onStart();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap, boolean isMapInit) {
        if (isMapInit) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(tuiController.getContext(), R.raw.map_style_grayscale));

            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);

            _updateMapContent();
        }
    }

    /**
     * Valet, shuttle and other parkings with entrances all add entrance markers. Only a parking
     * that is neither valet nor shuttle and has no entrances swaps the map for the picture, so a
     * valet or shuttle parking without entrances keeps an empty map.
     */
    private void _updateMapContent() {
        if (parking != null) {
            if (parking.isValetTransferType()){
                if (Debug.DEBUG){
                    Debug.d("StdParkingDetailScene._updateMapContent: valet map");
                }
                if (parking.getEntrances() != null && parking.getEntrances().length > 0){
                    _addEntrancesAsMarkers(parking.getEntrances());
                }

            } else if (parking.isShuttleTransferType()){
                if (Debug.DEBUG){
                    Debug.d("StdParkingDetailScene._updateMapContent: shuttle map");
                }
                if (parking.getEntrances() != null && parking.getEntrances().length > 0){
                    _addEntrancesAsMarkers(parking.getEntrances());
                }

            } else if (parking.getEntrances() != null && parking.getEntrances().length > 0){
                if (Debug.DEBUG){
                    Debug.d("StdParkingDetailScene._updateMapContent: entrances map");
                }
                _addEntrancesAsMarkers(parking.getEntrances());

            } else {
                if (Debug.DEBUG){
                    Debug.d("StdParkingDetailScene._updateMapContent: nothis to show in map");
                }
                findViewById(R.id.parkingdetail_map).setVisibility(View.GONE);
                findViewById(R.id.parkingdetail_img_picture).setVisibility(View.VISIBLE);
                _updateParkingPicture((ImageView) findViewById(R.id.parkingdetail_img_picture));
            }
        }
    }

    /**
     * Adds a marker with the address as text for each entrance whose coordinates are not both
     * zero, then zooms the map to show every added item.
     */
    private void _addEntrancesAsMarkers(ParkingEntrance[] entrances){
        for (int i = 0; i < entrances.length; i++) {
            ParkingEntrance entrance = entrances[i];
            if (entrance.getLon() != 0d || entrance.getLat() != 0d) {
                MapMarker marker = new MapMarker(entrance.getLat(), entrance.getLon(), BitmapDescriptorFactory.fromResource(R.drawable.ic_location_parking_entrance), MapMarker.TYPE_PARKING_ENTRANCE);
                marker.setText(entrance.getAddress());
                mapHelper.addMapMarker(marker);
            }
        }
        mapHelper.adjustZoomToShowAllItems(new int[]{4});
    }

}
