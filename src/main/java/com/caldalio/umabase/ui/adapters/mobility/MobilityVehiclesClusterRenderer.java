/*
 * Draws vehicle cluster items on a Google Map on top of the maps-utils DefaultClusterRenderer. A
 * single vehicle gets a drawable marker chosen by its battery level, anchored at its bottom
 * centre. A cluster gets a generated circular bitmap showing its count, with a fill color taken
 * from one of its items. One IconGenerator and one fill ShapeDrawable are shared across clusters,
 * so the fill color has to be set just before each icon is rendered. Rendered item markers are
 * tagged with their item so a marker can be mapped back to its vehicle.
 */
package com.caldalio.umabase.ui.adapters.mobility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;

import com.caldalio.umabase.R;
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
import java.util.Iterator;

/**
 * mobility custom rendered based in GA Map_Utils
 */
public class MobilityVehiclesClusterRenderer extends DefaultClusterRenderer<MobilityVechicleClusterItem> implements ClusterRenderer<MobilityVechicleClusterItem> {

    //region Fields
    private final float density;
    /**
     * A single generator is reused for every cluster icon; its content view and text style are
     * reset for each cluster.
     */
    private final IconGenerator iconGenerator;
    private final Context context;
    /**
     * The inner fill layer of the background set on the generator. Its paint color is changed for
     * each cluster, which recolors the shared background.
     */
    private ShapeDrawable coloredCircleBackground;
    //endregion


    //region Constructors
    public MobilityVehiclesClusterRenderer(final Context ctx, final GoogleMap map, final ClusterManager<MobilityVechicleClusterItem> clusterManager) {
        super(ctx, map, clusterManager);

        // Converts dp to pixels for the outline width and the text padding.
        density = ctx.getResources().getDisplayMetrics().density;
        iconGenerator = new IconGenerator(ctx);
        this.context = ctx;

        // This runs after density is set, because the outline inset is computed from density.
        final LayerDrawable clusterIcon = _makeClusterBackground();
        iconGenerator.setBackground(clusterIcon);
    }
    //endregion

    //region Public Methods
    /*
    * Used only for non clustered items.
    */
    @Override
    protected void onBeforeClusterItemRendered(final MobilityVechicleClusterItem item, final MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);

        // The anchor at the bottom centre puts the tip of the marker drawable on the vehicle
        // position.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getMarkerDrawableResId()));
        markerOptions.anchor(0.5f, 1f);
    }

    @Override
    protected void onBeforeClusterRendered(final Cluster<MobilityVechicleClusterItem> cluster, final MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        // A new text view for each cluster; its padding grows with the cluster size.
        iconGenerator.setContentView(makeSquareTextView(context, cluster.getSize()));
        // The view's id is amu_text, which IconGenerator looks up as its text view, so this style
        // and the count text apply to it.
        iconGenerator.setTextAppearance(R.style.Mobility_ClusterIcon_TextAppearance);

        // The fill is shared, so it must be recolored before makeIcon draws the background into
        // the bitmap.
        coloredCircleBackground.getPaint().setColor(_getClusterColor(cluster));
        final Bitmap icon = iconGenerator.makeIcon(Integer.toString(cluster.getSize()));
        final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon);
        // Cluster icons are centred on the cluster position, unlike single markers.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(descriptor);
    }

    @Override
    protected void onClusterItemRendered(final MobilityVechicleClusterItem clusterItem, final Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        // The tag lets marker click handling get the MobilityVechicleClusterItem back from the
        // Marker.
        marker.setTag(clusterItem);
    }
    //endregion

    //region Private Methods
    private int _getClusterColor(final Cluster<MobilityVechicleClusterItem> cluster) {
        // This primary-color default is kept only when there is no cluster or no first item.
        int color = MobilityVechicleClusterItem.getDefaultClusterBackgroundColor(this.context);
        if (cluster != null) {
            final Collection<MobilityVechicleClusterItem> clusterItems = cluster.getItems();
            // The size check prevents next() from throwing NoSuchElementException on an empty
            // collection. The color then comes from whichever item the iterator returns first.
            if (clusterItems != null && clusterItems.size() > 0) {
                MobilityVechicleClusterItem item;
                final Iterator<MobilityVechicleClusterItem> itemIterator = clusterItems.iterator();
                item = itemIterator.next();
                if (item != null)
                    color = item.getClusterBackgroundColor(this.context);
            }
        }

        return color;
    }

    private LayerDrawable _makeClusterBackground() {
        // The fill is stored in the field so onBeforeClusterRendered can recolor it later.
        coloredCircleBackground = new ShapeDrawable(new OvalShape());
        final ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        // The white circle is layer 0, so it is drawn underneath the fill.
        outline.getPaint().setColor(0xffffffff); // white outline
        final LayerDrawable background = new LayerDrawable(new Drawable[]{outline, coloredCircleBackground});
        // A 4dp ring, so at density 2 the fill is inset by 8px on each side, leaving an 8px white
        // border.
        int strokeWidth = (int) (density * 4);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    private SquareTextView makeSquareTextView(Context context, int clusterSize) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        // Needed so IconGenerator finds this view as the one to receive the count text.
        squareTextView.setId(R.id.amu_text);
        int padding;
        int textSize = 0;
        // textSize only feeds the padding below. Sizes 0–10 give 0, 11–20 give 6, 21–50 give 10,
        // 51–100 give 12, and over 100 give 14.
        if (clusterSize > 100) {
            textSize = 14;
        } else if (clusterSize > 50) {
            textSize = 12;
        } else if (clusterSize > 20) {
            textSize = 10;
        } else if (clusterSize > 10) {
            textSize = 6;
        }
        // For example, 60 vehicles at density 3 gives (12 + 14) * 3 = 78px, and 5 vehicles gives
        // 14 * 3 = 42px.
        padding = (int) ((textSize + 14) * density);
        squareTextView.setPadding(padding, padding, padding, padding);
        return squareTextView;
    }
    //endregion
}
