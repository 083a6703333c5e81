/*
 * Static helpers for route screens: map a numeric route status to a display colour, draw a route's
 * overview line from a flat coordinate array, and parse dates written as day/month/year
 * hour:minute.
 */
package com.caldalio.umabase.ui.scenes.routes.util;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.ui.TakseeUIController;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DriverRouteStateHelper {

    /**
     * Negative codes and any unlisted code map to gray; pairs such as 100 and 150 share one
     * colour, and only 400 maps to green.
     */
    public static int getStatusColor(Context context, int status) {
        switch (status) {
            case -500:
            case -400:
            case -200:
            case -100:
                return context.getResources().getColor(R.color.route_gray);

            case 100:
            case 150:
                return context.getResources().getColor(R.color.route_blue);

            case 200:
            case 250:
                return context.getResources().getColor(R.color.route_red);

            case 300:
            case 350:
                return context.getResources().getColor(R.color.route_orange);

            case 400:
                return context.getResources().getColor(R.color.route_green);

            default:
                return context.getResources().getColor(R.color.route_gray);
        }
    }

    /**
     * path holds interleaved latitude and longitude values, e.g. {40.1, -3.7, 40.2, -3.8} gives
     * two vertices; a null, empty or odd-length array leaves the route unchanged.
     */
    public static void updateOverviewPolyline(TakseeUIController controller,
                                              DriverRoute route, String polyline, double[] path, boolean forceUpdateMap) {
            //convert array of lat-lng to polyline options
            if (path != null && path.length > 0 && ((path.length % 2) == 0)) {
                // Instantiates a new Polyline object
                PolylineOptions polylineOpt = new PolylineOptions();
                //add vertices
                for(int i=0; i<path.length; i++) {
                    //asign pair
                    double lat = path[i];
                    // The pre-increment reads the longitude and moves i onto it, so the loop's own
                    // increment lands on the next latitude.
                    double lng = path[++i];
                    LatLng src = new LatLng(lat, lng);
                    polylineOpt.add(src);
                }
                polylineOpt.width(12.0F);
                polylineOpt.color(controller.getColor(R.color.booking_blue));
                // Geodesic segments follow the earth's curvature between vertices rather than
                // straight screen lines.
                polylineOpt.geodesic(true);
                //set polyline to route
                route.setOverviewPolyline(polyline, polylineOpt, forceUpdateMap);
            }
    }

    /**
     * SimpleDateFormat keeps mutable state while parsing, so this shared instance is used only
     * inside the synchronized parseDate.
     */
    private static final SimpleDateFormat DATES_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public static synchronized Date parseDate(String strDate) {
        Date dt = null;
        try {
            // Any parsing exception is swallowed, so unparseable input yields null and callers
            // must check for it.
            dt = DATES_FORMAT.parse(strDate);
        } catch (Exception ex) {
        }
        return dt;
    }

}
