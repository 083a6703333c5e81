/*
 * Lets the driver edit the booking breaks of an existing route and save them. The base scene
 * collects and validates the values. On success the breaks are written into the route, and the
 * update is sent to the driver tracking manager off the UI thread. This scene receives the result
 * as the callback and switches back to the UI thread to hide progress, then either opens the
 * route's details or shows the error.
 */
package com.caldalio.umabase.ui.scenes.routes;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.routes.ProcessUpdateRouteCallback;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.common.AbstractBBreaksScene;
import com.caldalio.umabase.util.AsyncUtils;

public class DriverRouteBBreaksScene extends AbstractBBreaksScene implements INavigateUpCapableScene, IBackCapableScene, ProcessUpdateRouteCallback {

    private final DriverRoute route;

    public DriverRouteBBreaksScene(TakseeUIController tuiController, DriverRoute route) {
        // The base scene is seeded with the route's current breaks.
        super(tuiController, route.getBookingBreaks());
        this.route = route;
    }

    @Override
    public void onNavigateUp() {
        tuiController.getNavigationController().gotoDriverRouteDetails(route.getId());
    }

    @Override
    protected void _validateAndConfirm() {
        BookingBreak[] bbreaks = this._loadAndValidateValues();
        // A null result means validation failed; no progress is shown and the route is left
        // untouched.
        if (bbreaks != null) {
            _showProgress();
            // The route object changes before the update runs, so it holds the new breaks even if
            // the update reports an error.
            route.setBookingBreaks(bbreaks);
            final ProcessUpdateRouteCallback callback = this;
            // processUpdateRoute runs on a background thread, which is why both callbacks below
            // post their work to the UI thread.
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getDriverTrackingManager().processUpdateRoute(getContext(), route, callback);
                }
            });
        }
    }

    @Override
    public void onRouteUpdatedOk() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                tuiController.showToast(R.string.driverroutetracking_home_routeCreatedOk, true, TakseeUIController.MSGTYPE_INFO_OK);
                tuiController.getNavigationController().gotoDriverRouteDetails(route.getId());
            }
        });
    }

    @Override
    public void onRouteUpdateError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                // The scene stays open after an error, so the values can be changed and confirmed
                // again.
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
