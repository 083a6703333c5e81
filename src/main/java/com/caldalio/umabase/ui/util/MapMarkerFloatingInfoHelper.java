/*
 * Keeps a floating info panel next to one fixed map coordinate by converting it to screen pixels
 * on each camera move. The panel is placed on the side with more room and given the matching
 * background. The constructor positions it once; callers must call onCameraMove again whenever the
 * camera moves.
 */
package com.caldalio.umabase.ui.util;

import android.graphics.Point;
import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapMarkerFloatingInfoHelper {
    private final TakseeUIController tuiController;
    private final View panelMarkerInfo;

    private final GoogleMap map;
    private final LatLng anchorCoords;

    public MapMarkerFloatingInfoHelper(TakseeUIController tuiController, GoogleMap map, View panelMarkerInfo, double anchorLatitude, double anchorLongitude) {
        this.tuiController = tuiController;
        this.map = map;
        this.panelMarkerInfo = panelMarkerInfo;
        // A 0,0 anchor means none, and onCameraMove then leaves the panel where it is.
        anchorCoords = anchorLatitude == 0 && anchorLongitude == 0
                ? null
                : new LatLng(anchorLatitude, anchorLongitude);
        onCameraMove();
    }

    /**
     * Example: on a 1080 px wide screen a point at x 700 is right of 540, so the panel goes to its
     * left, ending 25 dp before the point. Otherwise it starts 25 dp after the point. Either way
     * it is centred on the point's y and lifted 35 dp. Panel width and height are 0 before layout,
     * so early calls can misplace it.
     */
    public void onCameraMove() {
        if (anchorCoords != null) {
            Point panelMarkerPos =
                    map.getProjection().toScreenLocation(
                            anchorCoords);
            int screenWidth = DisplayUtils.getDisplaySize(tuiController.getContext()).x;
            if (panelMarkerPos.x > screenWidth / 2) {
                panelMarkerInfo.setBackgroundResource(R.drawable.bg_markerinfo_dark);
                panelMarkerInfo.setX(panelMarkerPos.x - panelMarkerInfo.getWidth() - DisplayUtils.dp2px(tuiController.getContext().getResources(), 25));
                panelMarkerInfo.setY(panelMarkerPos.y - panelMarkerInfo.getHeight() / 2 - DisplayUtils.dp2px(tuiController.getContext().getResources(), 35));
            } else {
                panelMarkerInfo.setBackgroundResource(R.drawable.bg_markerinfo_right_dark);
                panelMarkerInfo.setX(panelMarkerPos.x + DisplayUtils.dp2px(tuiController.getContext().getResources(), 25));
                panelMarkerInfo.setY(panelMarkerPos.y - panelMarkerInfo.getHeight() / 2 - DisplayUtils.dp2px(tuiController.getContext().getResources(), 35));
            }
        }
    }
}
