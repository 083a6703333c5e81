/*
 * Supplies map visuals for transit stops: a stop's color from its supplier-type config, and Google
 * Maps marker options whose icons are downloaded bitmaps scaled to a size class.
 * buildBusStopMapMarker asks the synchronized static cache for an icon. On a miss, the cache looks
 * up the SupplierType and builds the icon through RemoteFilesCache and ImageUtils. A stop whose
 * supplier type has no config entry, or whose image cannot be loaded, gets a null marker, and the
 * next call tries again.
 */
package com.caldalio.umabase.ui.scenes.transit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.transit.SupplierType;
import com.caldalio.umabase.model.transit.SupplierTypeConfig;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class TransitHelper {


    /**
     * Caps on the longest side of a marker bitmap, in pixels. _buildStopIcon uses DOT for small
     * icons, NORMAL for unselected normal icons and BIG for selected normal ones.
     */
    public static final int MAPMARKER_MAX_SIDE_PX_DOT    = 42;
    public static final int MAPMARKER_MAX_SIDE_PX_MINI   = 54;
    public static final int MAPMARKER_MAX_SIDE_PX_NORMAL = 90;
    public static final int MAPMARKER_MAX_SIDE_PX_BIG    = 135;

    /**
     * Falls back to the primary color when busStop is null, there is no config or entry, or the
     * entry color is empty. A color stored without '#' gets one added, so "FF0000" is parsed as
     * "#FF0000". Color.parseColor throws IllegalArgumentException on a malformed string.
     */
    public static int getStopColor(AppController appController, TransitBusStop busStop) {
        int color = getDefaultStopColor(appController.getContext());
        if(busStop != null){
            SupplierTypeConfig stcfg = appController.getTransitManager().getSupplierTypeConfig();
            SupplierType entry  = (stcfg != null) ? stcfg.get((int) busStop.getSupplierType()) : null;
            if(entry != null) {
                String entryClr = entry.getColor();
                if(StringUtils.isNoEmpty(entryClr)) {
                    if(!entryClr.startsWith("#")) {
                        entryClr = "#"+entryClr;
                    }
                    color = Color.parseColor(entryClr);
                }
            }
        }
        return color;
    }


    public static int getDefaultStopColor(Context context) {
        return context.getResources().getColor(R.color.primary);
    }

    /**
     * Returns null when no icon is available, so callers must check. The anchor (0.5, 0.5) puts
     * the centre of the icon on the stop's coordinates.
     */
    public static MarkerOptions buildBusStopMapMarker(TransitBusStop busStop, boolean normalSize, boolean selected, AppController appController) {
        MarkerOptions marker = null;
        BitmapDescriptor icon = _getCachedStopIcon(busStop, normalSize, selected, appController);
        if(icon != null) {
            marker = new MarkerOptions();
            marker.anchor(0.5f, 0.5f);
            marker.position(new LatLng(busStop.getLat(), busStop.getLon()));
            marker.icon( icon );
        }
        return marker;
    }


    // CACHE

    private static class TransitIconKey {
        private final int key;

        /**
         * Packs the combination into one int. For supplier 3: normal and unselected gives 103,
         * normal and selected gives 1103, and small gives 3 whether or not it is selected. This
         * matches _buildStopIcon, which uses the dot image for both small cases.
         */
        public TransitIconKey(int supplierId, boolean normal, boolean selected) {
            int key = supplierId;
            if(normal) {
                key += 100;
                if(selected) {
                    key += 1000;
                }
            }
            this.key = key;
        }

        /**
         * hashCode and equals both read only key, so two keys built from the same arguments find
         * the same HashMap entry.
         */
        @Override
        public int hashCode() {
            return key;
        }

        @Override
        public boolean equals(Object o) {
            return ((o instanceof TransitIconKey) && (this.key == ((TransitIconKey)o).key));
        }
    }

    private static final HashMap<TransitIconKey, BitmapDescriptor> TRANSIT_ICONS_CACHE = new HashMap<>(16);

    /**
     * Synchronized on the class so the shared static HashMap is used by one thread at a time. If
     * an entry exists but no bitmap could be built, null is stored; get then returns null again,
     * so the next call rebuilds the icon.
     */
    private static synchronized BitmapDescriptor _getCachedStopIcon(TransitBusStop busStop, boolean normal, boolean selected, AppController appController) {
        TransitIconKey key = new TransitIconKey((int) busStop.getSupplierType(), normal, selected);
        BitmapDescriptor icon = TRANSIT_ICONS_CACHE.get(key);
        if(icon == null) {
            SupplierTypeConfig stcfg = appController.getTransitManager().getSupplierTypeConfig();
            SupplierType entry  = (stcfg != null) ? stcfg.get((int) busStop.getSupplierType()) : null;
            if(entry != null) {
                icon = _buildStopIcon(appController.getContext(), normal, selected, entry);
                TRANSIT_ICONS_CACHE.put(key, icon);
            }
        }
        return icon;
    }

    private static BitmapDescriptor _buildStopIcon(Context context, boolean normal, boolean selected, SupplierType entry) {
        BitmapDescriptor ico = null;
        RemoteFilesCache filesCache = RemoteFilesCache.getInstance(context);
        // URL choice mirrors the key: selected marker, plain marker, or the dot image for small
        // icons.
        String imageURL = normal ? (selected ? entry.getImageMapMarkerSelectedURL() : entry.getImageMapMarkerURL()) : entry.getImageMapMarkerDotURL();
        if(imageURL != null) {
            Bitmap bitmap = filesCache.getCachedBitmap(imageURL, context, true);
            if(bitmap != null) {
                int maxSidePx = normal ? (selected ? MAPMARKER_MAX_SIDE_PX_BIG : MAPMARKER_MAX_SIDE_PX_NORMAL) : MAPMARKER_MAX_SIDE_PX_DOT;
                // Scaled so the longer side is at most maxSidePx before it is wrapped for the map.
                bitmap = ImageUtils.adjustMaxSide(bitmap, maxSidePx);
                ico = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
        }
        return ico;
    }

    /**
     * Returns the same color resource id for every ticket.
     */
    public static int getTicketStateColorId(TransitTicket ticket) {
        return R.color.transit_provider_emt;
    }
}
