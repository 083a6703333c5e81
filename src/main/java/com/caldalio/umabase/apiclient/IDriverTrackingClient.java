/*
 * Declares server calls for recorded driver routes. Automatic routes have calls to create, upload
 * TrackingLocation batches by route id, and finish, while a manual route is created in one call.
 * Stored routes can be listed page by page, read in detail, updated, deleted or sent by id. The
 * client can also post shared-route events, fetch tracking configuration and create a user from an
 * ISO code and phone.
 */
package com.caldalio.umabase.apiclient;

import android.content.Context;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.DriverRouteDetails;
import com.caldalio.umabase.model.routes.DriverRouteHeader;
import com.caldalio.umabase.model.routes.RouteTrackingConfig;
import com.caldalio.umabase.model.routes.ShareRouteEventResponse;
import com.caldalio.umabase.model.routes.TrackingLocation;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.ArrayList;

public interface IDriverTrackingClient {

    public void init(AppController controller);

    GetObjectResult<DriverRoute> processNewAutoRoute(Context context, DriverRoute auto) throws Exception;

    /**
     * Returns a plain boolean rather than a result wrapper, and names the route by its id instead
     * of passing the DriverRoute.
     */
    boolean uploadRouteLocations(Context context, long autoRouteId, ArrayList<TrackingLocation> locations) throws Exception;

    GetObjectResult<DriverRoute> processFinishAutoRoute(Context context, DriverRoute auto) throws Exception;

    GetObjectResult<DriverRoute> processNewManualRoute(Context context, DriverRoute newAutoRoute) throws Exception;

    GetObjectResult<DriverRouteDetails> getRouteDetails(Context context, long routeId) throws Exception;

    /**
     * fromDate, fromLocation and page pick which headers come back. countTotal is a flag sent with
     * the same query.
     */
    GetObjectResult<ArrayList<DriverRouteHeader>> getRoutes(Context context, long fromDate, String fromLocation, int page, boolean countTotal) throws Exception;

    String processUpdateRoute(Context context, DriverRoute route) throws Exception;

    String processDeleteRoute(Context context, long routeId) throws Exception;

    String processSendRoutes(Context context, long[] selectedIds) throws Exception;

    GetObjectResult<ShareRouteEventResponse> sendSharedRouteEvent(Context context, long trackingId, long eventId, String eventName, double lat, double lon) throws Exception;

    GetObjectResult<RouteTrackingConfig> getConfigFromServer(Context context, long lastUpdateTimestamp) throws Exception;

    GetObjectResult<String> processCreateUserFromPlatform(Context context, String isoCode, String phone) throws Exception;
}
