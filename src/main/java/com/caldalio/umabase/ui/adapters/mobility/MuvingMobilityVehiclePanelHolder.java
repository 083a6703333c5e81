/*
 * Detail panel for Muving-style vehicles, built on BaseMobilityVehiclePanelHolder. The constructor
 * runs the base constructor, then inflates its own layout into the same parent, keeps its views,
 * and wires the address icon to the map scene's navigation. bind runs the base bind first, then
 * fills address, battery, sign, walking distance and helmets. It also loads the provider logo and
 * vehicle image from URLs, using the tuiController and mobilityMapScene inherited from the base
 * class.
 */
package com.caldalio.umabase.ui.adapters.mobility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.mobility.MobilityMapScene;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.StringUtils;

/**
 * Muving mobility vehicle infobox window adapter
 */
public class MuvingMobilityVehiclePanelHolder extends BaseMobilityVehiclePanelHolder {

    //region Fields
    private final TextView txtVehicleInfo;
    private final ImageView imgVehBatt;
    private final TextView txtVehicleBatt;
    private final TextView txtVehicleDist;
    private final ImageView imgVehProviderLogo;
    private final ImageView imgVehicleImage;
    private final TextView txtVehicleHelmet;
    /**
     * Held as a plain View because only its visibility is changed.
     */
    private final View imgVehicleHelmet;
    private final ViewGroup panelAddress;
    private final TextView txtAddress;
    /**
     * The two separators around the address are shown and hidden together with the address panel.
     */
    private final View separatorBeforeAddress;
    private final View separatorAfterAddress;
    //end region Fields

    //region Constructor
    protected MuvingMobilityVehiclePanelHolder(final TakseeUIController tuiController, final MobilityMapScene mobilityMapScene, final ViewGroup parentView) {
        // The base constructor runs first, so anything it adds to parentView comes before this
        // panel.
        super(tuiController, mobilityMapScene, parentView);
        // Inflated without attaching, then added, so each holder appends its own panel to
        // parentView.
        final ViewGroup panel = (ViewGroup) tuiController.inflateView(R.layout.panel_mobilityvehicledetail_muving, parentView, false);
        parentView.addView(panel);

        this.panelAddress = (ViewGroup) panel.findViewById(R.id.panelmobilityvehicle_panel_address);
        this.separatorBeforeAddress = panel.findViewById(R.id.panelmobilityvehicle_v_sep_before_address);
        this.separatorAfterAddress = panel.findViewById(R.id.panelmobilityvehicle_v_sep_before_prices);
        this.txtAddress = (TextView) panel.findViewById(R.id.panelmobilityvehicle_txt_address);
        this.txtVehicleBatt = (TextView) panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_battery);
        this.txtVehicleDist = (TextView) panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_dist);
        this.txtVehicleHelmet = (TextView) panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_helmet);
        this.imgVehicleHelmet = panel.findViewById(R.id.panelmobilityvehicle_vehicle_img_helmet);
        this.txtVehicleInfo = (TextView) panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_info);
        // Kept local because only the click listener needs it. The listener captures the
        // constructor's mobilityMapScene parameter and calls navigateToVehicleAddress on each tap.
        ImageView imgAddress = (ImageView) panel.findViewById(R.id.panelmobilityvehicle_img_address);
        imgAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobilityMapScene.navigateToVehicleAddress();
            }
        });

        this.imgVehBatt = (ImageView) panel.findViewById(R.id.panelmobilityvehicle_vehicle_img_battery);
        this.imgVehProviderLogo = (ImageView) panel.findViewById(R.id.panelmobilityvehicle_vehicle_img_providerlogo);
        this.imgVehicleImage = (ImageView) panel.findViewById(R.id.panelmobilityvehicle_vehicle_img_vehicle);
    }
    //end region Constructor

    //region Public Methods
    @Override
    public void bind(final MobilityVehicle vehicle, final boolean isOptionVisible) {
        // The base class binds first, and the rest of this method then fills the views this class
        // owns.
        super.bind(vehicle, isOptionVisible);

        //Preparing address
        if (StringUtils.isNoEmpty(vehicle.getAddressString())) {
            // With an empty address, the panel and both separators are GONE, so no dividers frame
            // an empty row.
            this.panelAddress.setVisibility(View.VISIBLE);
            this.txtAddress.setText(vehicle.getAddressString());
            this.separatorBeforeAddress.setVisibility(View.VISIBLE);
            this.separatorAfterAddress.setVisibility(View.VISIBLE);
        } else {
            this.panelAddress.setVisibility(View.GONE);
            this.separatorBeforeAddress.setVisibility(View.GONE);
            this.separatorAfterAddress.setVisibility(View.GONE);
        }

        //Preparing battery field... fuel% + autonomi
        StringBuilder sbTxtBatDist = new StringBuilder(64);
        // Unlike the booking panel, this text is always set, so 0% with no kilometres still shows
        // "0%".
        sbTxtBatDist.append(Math.round(vehicle.getFuelStatePercentage()));
        sbTxtBatDist.append('%');
        // The range text goes on a second line, as in "85%\n40 km".
        if (StringUtils.isNoEmpty(vehicle.getDisplayAvailableKms())) {
            sbTxtBatDist.append('\n');
            sbTxtBatDist.append(vehicle.getDisplayAvailableKms());
        }
        this.txtVehicleBatt.setText(sbTxtBatDist);

        //Preparing vehicle info field
        this.txtVehicleInfo.setText(vehicle.getSign());
        //Preparing walking distance
        this.txtVehicleDist.setText(vehicle.getDisplayWalkingDistance());


        // Zero or negative helmet counts use INVISIBLE, so the helmet row keeps its space. A count
        // of 2 shows "x2".
        if (vehicle.getHelmets() <= 0) {
            this.imgVehicleHelmet.setVisibility(View.INVISIBLE);
            this.txtVehicleHelmet.setVisibility(View.INVISIBLE);
        } else {
            this.imgVehicleHelmet.setVisibility(View.VISIBLE);
            this.txtVehicleHelmet.setVisibility(View.VISIBLE);
            this.txtVehicleHelmet.setText("x" + vehicle.getHelmets());
        }

        // The battery icon is updated on every bind and is never hidden here.
        this.imgVehBatt.setImageResource(getBatteryDrawableResId(vehicle.getFuelStatePercentage()));

        //...Update provider logo
        this.imgVehProviderLogo.setImageDrawable(null);
        // The logo was cleared above, so an empty URL leaves it blank instead of showing the
        // previous vehicle's logo.
        if (StringUtils.isNoEmpty(vehicle.getProviderImageURL()))
            SceneUtils.setIconFromURL(this.tuiController, this.mobilityMapScene.getFilesCache(), this.imgVehProviderLogo, vehicle.getProviderImageURL(), null);

        //...Update vehicle image
        this.imgVehicleImage.setImageDrawable(null);
        // Same pattern as the logo: the image was cleared first, so an empty URL leaves it blank.
        if (StringUtils.isNoEmpty(vehicle.getVehicleImageURL()))
            SceneUtils.setIconFromURL(this.tuiController, this.mobilityMapScene.getFilesCache(), this.imgVehicleImage, vehicle.getVehicleImageURL(), null);
    }
    //endregion Public Methods

    //region Private Methods
    private int getBatteryDrawableResId(final float batteryLevelPercentage) {
        // These are the same thresholds as in MobilityBookingPanelHolder. For example, 70 gives
        // batt_3, 50 gives batt_2, and 30 gives batt_1.
        if (batteryLevelPercentage >= 70)
            return R.drawable.ic_vehicle_batt_3;

        if (batteryLevelPercentage > 30)
            return R.drawable.ic_vehicle_batt_2;

        return R.drawable.ic_vehicle_batt_1;
    }
    //endregion Private Methods
}
