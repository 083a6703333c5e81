/*
 * Inflates a booking-detail panel into a parent view, keeps references to its child views, and
 * fills them from a MobilityBooking. The constructor must run first: it adds the panel to the
 * parent and looks up every view that bind and updateRideTime later change. bind chooses what to
 * show from the booking state, which is pending, started or paused, finished, or expired. For
 * started or paused bookings, bind only makes the ride-time row visible; updateRideTime supplies
 * and refreshes its text. Images come from URLs through SceneUtils, which uses the map scene's
 * files cache.
 */
package com.caldalio.umabase.ui.adapters.mobility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.mobility.MobilityMapScene;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.StringUtils;

public class MobilityBookingPanelHolder {

    //region Fields
    private final TakseeUIController tuiController;
    /**
     * Used only to reach the files cache that SceneUtils needs when loading images from URLs.
     */
    private final MobilityMapScene mobilityMapScene;
    private final TextView txtBookingRideTime;
    private final TextView txtBookingRideDistance;
    private final TextView txtBookingPrice;
    private final TextView txtVehicleInfo;
    private final ImageView imgVehBatt;
    private final TextView txtVehicleBatt;
    private final ImageView imgVehProviderLogo;
    private final ImageView imgVehicleImage;
    private final TextView txtVehicleHelmet;
    private final ImageView imgVehicleHelmet;

    /**
     * These groups wrap a label and its value, so hiding a group hides both at once.
     */
    private final ViewGroup panelBookingRideDistance;
    private final ViewGroup panelBookingRideTime;
    private final ViewGroup panelBookingPrice;
    //endregion

    //region Constructors
    public MobilityBookingPanelHolder(final TakseeUIController tuiController, final MobilityMapScene mobilityMapScene, final ViewGroup parentView) {
        this.tuiController = tuiController;
        this.mobilityMapScene = mobilityMapScene;
        // The view is inflated without attaching and then added explicitly, so each constructor
        // call appends one more panel to parentView.
        final ViewGroup panel = (ViewGroup) tuiController.inflateView(R.layout.panel_mobilitybookingdetail, parentView, false);
        parentView.addView(panel);

        this.panelBookingPrice = (ViewGroup) panel.findViewById(R.id.panelmobilitybooking_vehicle_panel_finishedtripprice);
        this.panelBookingRideDistance = (ViewGroup) panel.findViewById(R.id.panelmobilitybooking_booking_panel_ridedist);
        this.panelBookingRideTime = (ViewGroup) panel.findViewById(R.id.panelmobilitybooking_booking_panel_ridetime);

        this.txtBookingPrice = (TextView) panel.findViewById(R.id.panelmobilitybooking_vehicle_txt_finishedtripprice);
        this.txtBookingRideDistance = (TextView) panel.findViewById(R.id.panelmobilitybooking_booking_txt_ridedist);
        this.txtBookingRideTime = (TextView) panel.findViewById(R.id.panelmobilitybooking_booking_txt_ridetime);
        this.txtVehicleInfo = (TextView) panel.findViewById(R.id.panelmobilitybooking_vehicle_txt_info);
        this.imgVehBatt = (ImageView) panel.findViewById(R.id.panelmobilitybooking_vehicle_img_battery);
        this.txtVehicleBatt = (TextView) panel.findViewById(R.id.panelmobilitybooking_vehicle_txt_battery);
        this.imgVehProviderLogo = (ImageView) panel.findViewById(R.id.panelmobilitybooking_vehicle_img_providerlogo);
        this.imgVehicleImage = (ImageView) panel.findViewById(R.id.panelmobilitybooking_vehicle_img_vehicle);
        this.txtVehicleHelmet = (TextView) panel.findViewById(R.id.panelmobilitybooking_vehicle_txt_helmet);
        this.imgVehicleHelmet = (ImageView) panel.findViewById(R.id.panelmobilitybooking_vehicle_img_helmet);
    }
    //endregion

    //region Public Methods
    public void bind(final MobilityBooking booking) {
        // An empty sign clears the text and uses INVISIBLE, not GONE, so the row keeps its space
        // and no text from an earlier booking is left behind.
        if (StringUtils.isNoEmpty(booking.getVehicleSign())) {
            this.txtVehicleInfo.setVisibility(View.VISIBLE);
            this.txtVehicleInfo.setText(booking.getVehicleSign());
        } else {
            this.txtVehicleInfo.setText("");
            this.txtVehicleInfo.setVisibility(View.INVISIBLE);
        }

        // The battery row shows if either value is present. For example, 0% with "12 km" still
        // shows, as "0%\n12 km".
        if (booking.getFuelStatePercentage() > 0 || StringUtils.isNoEmpty(booking.getAvailableKms())) {
            this.imgVehBatt.setVisibility(View.VISIBLE);
            this.txtVehicleBatt.setVisibility(View.VISIBLE);

            final StringBuilder sbTxtBatDist = new StringBuilder(64);
            // Math.round of a float gives an int, so 45.6 becomes "46%".
            sbTxtBatDist.append(Math.round(booking.getFuelStatePercentage()));
            sbTxtBatDist.append('%');
            if (StringUtils.isNoEmpty(booking.getAvailableKms())) {
                sbTxtBatDist.append('\n');
                sbTxtBatDist.append(booking.getAvailableKms());
            }
            this.txtVehicleBatt.setText(sbTxtBatDist);

            this.imgVehBatt.setImageResource(getBatteryDrawableResId(booking.getFuelStatePercentage()));
        } else {
            this.imgVehBatt.setVisibility(View.INVISIBLE);
            this.txtVehicleBatt.setVisibility(View.INVISIBLE);
        }

        //...Update provider logo
        this.imgVehProviderLogo.setVisibility(View.VISIBLE);
        // The logo was made visible just above, so it stays visible only when a URL exists to load
        // into it.
        if (StringUtils.isNoEmpty(booking.getProviderImageURL()))
            SceneUtils.setIconFromURL(this.tuiController, this.mobilityMapScene.getFilesCache(), this.imgVehProviderLogo, booking.getProviderImageURL(), null);
        else {
            this.imgVehProviderLogo.setVisibility(View.INVISIBLE);
        }

        //...Update vehicle image
        this.imgVehicleImage.setImageDrawable(null);
        // The image was cleared just above, so an empty URL leaves it blank instead of showing the
        // previous booking's vehicle.
        if (StringUtils.isNoEmpty(booking.getVehicleImageUrl()))
            SceneUtils.setIconFromURL(this.tuiController, this.mobilityMapScene.getFilesCache(), this.imgVehicleImage, booking.getVehicleImageUrl(), null);

        // Distance and price are reset on every bind, and only the finished branch shows them
        // again. Without this reset, values from an earlier finished booking would stay on screen.
        this.panelBookingRideDistance.setVisibility(View.GONE);
        this.panelBookingPrice.setVisibility(View.GONE);
        // This branch is a booking that is not started, paused, finished or expired. It shows
        // helmets and hides the ride time.
        if (!booking.isStarted() && !booking.isPaused() && !booking.isFinished() && !booking.isExpired()) {
            this.panelBookingRideTime.setVisibility(View.GONE);
            if (booking.getHelmets() > 0) {
                this.imgVehicleHelmet.setVisibility(View.VISIBLE);
                this.txtVehicleHelmet.setVisibility(View.VISIBLE);
                // For example, 2 helmets is shown as "x2".
                this.txtVehicleHelmet.setText("x" + booking.getHelmets());
            } else {
                this.imgVehicleHelmet.setVisibility(View.GONE);
                this.txtVehicleHelmet.setVisibility(View.GONE);
            }
        } else {
            this.imgVehicleHelmet.setVisibility(View.GONE);
            this.txtVehicleHelmet.setVisibility(View.GONE);
            // The ride-time row is shown for started, paused, finished and expired bookings. The
            // finished and expired cases below may hide it again.
            this.panelBookingRideTime.setVisibility(View.VISIBLE);

            // Ended bookings hide the vehicle details with GONE, which overrides the INVISIBLE or
            // VISIBLE states set earlier in this method.
            if (booking.isFinished() || booking.isExpired()) {
                this.imgVehBatt.setVisibility(View.GONE);
                this.txtVehicleBatt.setVisibility(View.GONE);
                this.txtVehicleInfo.setVisibility(View.GONE);
                this.imgVehProviderLogo.setVisibility(View.GONE);

                if (booking.isFinished()) { // finished
                    this.panelBookingPrice.setVisibility(View.VISIBLE);
                    // The price row is shown only for finished bookings.
                    this.txtBookingPrice.setText(booking.getDisplayFinishPrice());

                    // When the finished booking has no road time, the row made visible above is
                    // hidden again.
                    if (StringUtils.isNoEmpty(booking.getDisplayRoadTime()))
                        this.txtBookingRideTime.setText(booking.getDisplayRoadTime());
                    else
                        this.panelBookingRideTime.setVisibility(View.GONE);

                    if (StringUtils.isNoEmpty(booking.getDisplayRoadDistance())) {
                        this.panelBookingRideDistance.setVisibility(View.VISIBLE);
                        this.txtBookingRideDistance.setText(booking.getDisplayRoadDistance());
                    }
                }
                else {
                    // An expired booking shows neither ride time, distance nor price.
                    this.panelBookingRideTime.setVisibility(View.GONE);
                }

            }

        }
    }

    public void updateRideTime(final MobilityBooking booking, final String textRideTime) {
        // The row shows only for a started or paused booking with a positive init time. A null
        // booking, or any other state, clears and hides it.
        if (booking != null && (booking.isStarted() || booking.isPaused()) && booking.getTimeInitBooking() > 0) {
            this.panelBookingRideTime.setVisibility(View.VISIBLE);
            this.txtBookingRideTime.setText(textRideTime);
        } else {
            this.txtBookingRideTime.setText("");
            this.panelBookingRideTime.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Helper Methods
    public int getBatteryDrawableResId(final float batteryLevelPercentage) {
        // Thresholds: 70 and above gives batt_3, above 30 up to 70 gives batt_2, and 30 or below
        // gives batt_1. For example, 30 gives batt_1 and 30.5 gives batt_2.
        if (batteryLevelPercentage >= 70)
            return R.drawable.ic_vehicle_batt_3;

        if (batteryLevelPercentage > 30)
            return R.drawable.ic_vehicle_batt_2;

        return R.drawable.ic_vehicle_batt_1;
    }
    //endregion
}
