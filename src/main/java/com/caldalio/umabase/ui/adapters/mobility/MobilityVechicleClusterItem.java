package com.caldalio.umabase.ui.adapters.mobility;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Map cluster item that pairs a position with a vehicle. The vehicle may be null.
 */
public class MobilityVechicleClusterItem implements ClusterItem {

    //region Fields
    private final LatLng position;
    private final MobilityVehicle vehicle;
    //endregion

    //region Constructors
    public MobilityVechicleClusterItem(final LatLng position, final MobilityVehicle vehicle) {
        this.position = position;
        this.vehicle = vehicle;
    }
    //endregion

    //region Getters

    /**
     * The position of this marker. This must always be returned, as it is used to determine the
     * cluster the item is in.
     */
    @Override
    public LatLng getPosition() {
        return position;
    }

    public MobilityVehicle getVehicle() {
        return vehicle;
    }

    /** The title of this marker. */
    @Override
    public String getTitle() {
        return null;
    }

    /** The description of this marker. */
    @Override
    public String getSnippet() {
        return null;
    }
    //endregion

    //region Public Methods
    public int getMarkerDrawableResId(){
        // Same tiers as the battery icons: 70 and above is full, above 30 is mid.
        if (vehicle != null) {
            if (vehicle.getFuelStatePercentage() >= 70)
                return R.drawable.ic_mapmarker_muving_full;
            if (vehicle.getFuelStatePercentage() > 30)
                return R.drawable.ic_mapmarker_muving_mid;
        }
        // A null vehicle, or a level of 30 or less, gets the low marker.
        return R.drawable.ic_mapmarker_muving_low;
    }

    /**
     * Default cluster icon background color
     */
    public static int getDefaultClusterBackgroundColor(Context context){
        return context.getResources().getColor(R.color.primary);
    }

    /**
     * Cluster icon background color for this item
     */
    public int getClusterBackgroundColor(Context context) {
        int color = getDefaultClusterBackgroundColor(context);
        // Vehicles for which isProviderMuving() is true get this fixed colour, and all others keep
        // the default.
        if (getVehicle() != null && getVehicle().isProviderMuving())
            color = 0xfff6d824;
        return color;
    }
    //endregion
}
