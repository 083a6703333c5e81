/*
 * Builds and fills a vehicle detail panel that shows counts of available vehicles and bases.
 * Construction inflates the panel layout and attaches it to the parent at once, so each instance
 * adds one more panel to that container. bind then writes the address, both counts and the walking
 * distance. It also loads the provider logo and the vehicle picture through the map scene's file
 * cache.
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

public class BicimadMobilityVehiclePanelHolder extends BaseMobilityVehiclePanelHolder
{

    // --------------------------------------------------------------------------------------------
    // members
    // --------------------------------------------------------------------------------------------
    private final ImageView imgVehProviderLogo;
    private final ImageView imgVehicleImage;
    private final TextView txtBikes;
    private final TextView txtVehicleDist;
    private final TextView txtParkings;
    private final TextView txtVehicleInfo;

    // --------------------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------------------
    protected BicimadMobilityVehiclePanelHolder(final TakseeUIController tuiController,
                                                final MobilityMapScene mobilityMapScene,
                                                ViewGroup parent)
    {
        super(tuiController, mobilityMapScene, parent);

        // Inflated with attachToRoot false and then added by hand, so the panel is attached to
        // parent exactly once, here.
        ViewGroup panel = (ViewGroup)tuiController.inflateView(R.layout.panel_mobilityvehicledetail_bicimad, parent, false);
        parent.addView(panel);

        txtBikes = panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_bikes);
        txtVehicleDist = panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_dist);
        txtParkings = panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_parking);
        txtVehicleInfo = panel.findViewById(R.id.panelmobilityvehicle_vehicle_txt_info);
        // navigateToVehicleAddress takes no argument, so a tap acts on whatever vehicle the scene
        // holds, not on a value captured by this listener.
        txtVehicleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobilityMapScene.navigateToVehicleAddress();
            }
        });
        imgVehProviderLogo = panel.findViewById(R.id.panelmobilityvehicle_vehicle_img_providerlogo);
        imgVehicleImage =panel.findViewById(R.id.panelmobilityvehicle_vehicle_img_vehicle);
    }


    // --------------------------------------------------------------------------------------------
    // bind
    // --------------------------------------------------------------------------------------------
    @Override
    public void bind(MobilityVehicle vehicle, boolean pendingBooking)
    {
        // vehicle must be non-null, since every step below dereferences it. The base bind is a
        // no-op.
        super.bind(vehicle, pendingBooking);

        // mostramos la direccion
        if (StringUtils.isNoEmpty(vehicle.getAddressString()))
        {
            // The address row is shown only for a non-empty address. Otherwise it is set GONE, so
            // it takes no space in the layout.
            txtVehicleInfo.setVisibility(View.VISIBLE);
            txtVehicleInfo.setText(vehicle.getAddressString());
        }
        else
            txtVehicleInfo.setVisibility(View.GONE);

        // Counts are ints written as plain decimal text, so 3 available vehicles shows "3". The
        // distance arrives already formatted from the vehicle.
        txtBikes.setText(Integer.toString(vehicle.getAvailableVehicles()));
        txtVehicleDist.setText(vehicle.getDisplayWalkingDistance());
        txtParkings.setText(Integer.toString(vehicle.getAvailableBases()));

        // Cleared before loading so a panel rebound to another vehicle does not keep the old logo,
        // and so it stays blank when the URL is empty.
        imgVehProviderLogo.setImageDrawable(null);
        if (StringUtils.isNoEmpty(vehicle.getProviderImageURL()))
        {
            SceneUtils.setIconFromURL(tuiController, mobilityMapScene.getFilesCache(),
                    imgVehProviderLogo, vehicle.getProviderImageURL(), null);
        }

        // Same clear-then-load step, applied to the vehicle picture.
        imgVehicleImage.setImageDrawable(null);
        if (StringUtils.isNoEmpty(vehicle.getVehicleImageURL()))
        {
            SceneUtils.setIconFromURL(tuiController, mobilityMapScene.getFilesCache(),
                    imgVehicleImage, vehicle.getVehicleImageURL(), null);
        }
    }


    }
