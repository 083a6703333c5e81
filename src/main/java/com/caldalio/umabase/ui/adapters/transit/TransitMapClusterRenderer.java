/*
 * Draws transit stops on a Google Map through the maps-utils clustering library. A single stop
 * gets a drawable pin, and a group of stops gets a round icon with its count. When a stop has been
 * passed to setActiveStop, that stop's pin uses its active drawable and every other pin is drawn
 * at half opacity; with no active stop, all pins are fully opaque. Cluster icons come from one
 * shared IconGenerator whose background is a white ring around a colored circle, and that circle's
 * paint is recolored before each icon is made. Each rendered marker stores its cluster item as its
 * tag, so code that holds the marker can get the item back.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.Collection;

public class TransitMapClusterRenderer
        extends DefaultClusterRenderer<TransitMapClusterItem>
        implements ClusterRenderer<TransitMapClusterItem> {
    private final Context context;
    /**
     * Null means no stop is highlighted. The field is volatile so that a value written by
     * setActiveStop on one thread is seen by a read on another.
     */
    private volatile TransitBusStop currentActiveStop;

    private final IconGenerator iconGenerator;
    private final float density;
    /**
     * Inner layer of the cluster background. It is created by _makeClusterBackground and recolored
     * for each cluster in onBeforeClusterRendered, so the constructor must build the background
     * before any cluster is rendered.
     */
    private ShapeDrawable coloredCircleBackground;

    public TransitMapClusterRenderer(Context context, GoogleMap map, ClusterManager<TransitMapClusterItem> clusterManager) {
        super(context, map, clusterManager);
        density = context.getResources().getDisplayMetrics().density;
        iconGenerator = new IconGenerator(context);

        this.context = context;
        // This call must come after density is set, because the width of the white ring is derived
        // from it.
        iconGenerator.setBackground(_makeClusterBackground());
    }

    @Override
    protected void onBeforeClusterItemRendered(TransitMapClusterItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        int resId = item.getMarkerDrawableResId(false);
        float alpha = 1.0f;
        // The comparison runs only when both the item's stop and an active stop exist, and stops
        // are matched by id; a pin that does not match is drawn at half opacity.
        if ((item.getBusStop() != null) && (currentActiveStop != null)) {
            if (!currentActiveStop.getIdStop().equals(item.getBusStop().getIdStop())) {
                alpha = 0.5f;

            } else {
                resId = item.getMarkerDrawableResId(true);
            }
        }

        BitmapDescriptor markerDescriptor;
        markerDescriptor = BitmapDescriptorFactory.fromResource(resId);
        markerOptions.icon(markerDescriptor);
        // The anchor is the bottom center, so the tip of the pin sits on the stop's coordinate.
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.alpha(alpha);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<TransitMapClusterItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        // The padding grows with the cluster size so that longer counts fit. IconGenerator places
        // the text in the view whose id is amu_text, which makeSquareTextView sets.
        iconGenerator.setContentView(this.makeSquareTextView(context, cluster.getSize()));
        iconGenerator.setTextAppearance(R.style.Transit_ClusterIcon_TextAppearance);
        // The shared circle paint is changed just before makeIcon, and the bitmap captures
        // whatever color is set at that moment, so these two steps must stay in this order.
        coloredCircleBackground.getPaint().setColor(_getClusterColor(cluster));
        BitmapDescriptor descriptor =
                BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(Integer.toString(cluster.getSize())));
        // A centered anchor keeps the circle over the cluster's position.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(descriptor);
    }

    @Override
    protected void onClusterItemRendered(TransitMapClusterItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        marker.setTag(clusterItem);
    }
    /**
     * Starts from TransitHelper.getDefaultStopColor, so a null cluster or an empty item collection
     * still yields that default color.
     */
    private int _getClusterColor(Cluster<TransitMapClusterItem> cluster) {
        int ret = TransitHelper.getDefaultStopColor(context);
        if (cluster != null) {
            Collection<TransitMapClusterItem> items = cluster.getItems();
            if ((items != null) && (items.size() > 0)) {
                TransitMapClusterItem item = items.iterator().next();
                if (item != null) {
                    ret = TransitHelper.getDefaultStopColor(context);
                }
            }
        }
        return ret;
    }

    /**
     * Two ovals are stacked: the white one fills the whole bounds, and the colored one is inset by
     * 4 dp on each side, which leaves a white ring. For example, at density 2.0 the inset is 8 px.
     */
    private LayerDrawable _makeClusterBackground() {
        coloredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(0xffffffff); // White outline
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, coloredCircleBackground});
        int strokeWidth = (int) (density * 4);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    /**
     * Padding is (extra + 7) dp, where extra is 0 up to 20 items, 2 above 20, 5 above 50 and 8
     * above 100. For example, a cluster of 60 at density 3.0 gets (5 + 7) * 3 = 36 px on each
     * side.
     */
    private SquareTextView makeSquareTextView(Context context, int size) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.amu_text);
        int extra = 0;
        if (size > 100) extra = 8;
        else if (size > 50) extra = 5;
        else if (size > 20) extra = 2;
        int twelveDpi = (int) ((extra + 7) * density);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }

    /**
     * Only markers built after this call pick up the new highlight. Pins already on the map keep
     * their icon and alpha until they are rendered again.
     */
    public void setActiveStop(TransitBusStop activeStop) {
        this.currentActiveStop = activeStop;
    }
}
