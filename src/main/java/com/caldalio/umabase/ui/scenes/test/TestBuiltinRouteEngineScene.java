/*
 * Debug scene that fills three text views: the ids of tracking routes still pending in
 * persistence, the debug status of the active route recording service, and the provider, age,
 * accuracy and satellite details of the last known location. The data is gathered on a background
 * task and then posted to the UI thread, both when the scene is built and on each tap of the
 * refresh button. Back and navigate-up both return to the previous state.
 */
package com.caldalio.umabase.ui.scenes.test;

import android.location.Location;
import android.os.SystemClock;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.managers.LocationManager;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

import java.util.Arrays;

public class TestBuiltinRouteEngineScene extends Scene
        implements IBackCapableScene, INavigateUpCapableScene {

    private final TextView txtPendingRoutes;
    private final TextView txtCurrentRoute;
    private final TextView txtLastLocation;

    public TestBuiltinRouteEngineScene(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_testbuiltinroutes, R.string.driverroutetracking_title,
                1, 0, true);

        //Enable battery events
        tuiController.getAppController().getDeviceBatteryManager().enableBatteryEvents(true);

        txtPendingRoutes = (TextView)findViewById(R.id.testbuiltinroutes_txt_pendingroutes);
        txtCurrentRoute = (TextView)findViewById(R.id.testbuiltinroutes_txt_currentroute);
        txtLastLocation = (TextView)findViewById(R.id.testbuiltinroutes_txt_lastlocation);

        findViewById(R.id.testbuiltinroutes_btn_refresh).setOnClickListener((v)->_updateInfo());

        // The initial fill runs after the views are assigned above, so they exist before the
        // posted update writes to them.
        _updateInfo();
    }

    private void _updateInfo(){
        // The persistence and service queries run off the UI thread, and only the final setText
        // calls go back to it.
        AsyncUtils.execute(()->_asyncUpdateInfo());
    }

    private void _asyncUpdateInfo(){
        //1- Pending routes info
        String infoPR = tuiController.getAppController().getPersistenceManager().isTherePendingTrackingLocations() ?
                "Ids rutas pendientes de envío: " + Arrays.toString(tuiController.getAppController().getPersistenceManager().getPendingTrackingRouteIds()) :
                "NO HAY RUTAS PENDIENTES DE ENVÍO";

        //2- Current route info
        RecordDriverRouteService recordRouteService = TakseeUIController.getRecordRouteService();
        // A null service from the static getter means no route is being recorded, so a placeholder
        // message is shown.
        String infoCR = recordRouteService != null ? recordRouteService.getDebugStatus() : "NO HAY RUTA EN CURSO";

        //3- Last location info
        Location lastKnownLoc = tuiController.getLastLocation();
        String infoLL = "NO SE HA DETECTADO NINGUNA UBICACIÓN";
        if(lastKnownLoc != null){
            // Age is in whole seconds on the monotonic clock, and the division truncates: a fix
            // taken 2.7e9 ns ago gives 2.
            long maxAge = (SystemClock.elapsedRealtimeNanos() - lastKnownLoc.getElapsedRealtimeNanos()) / 1000000000L;
            infoLL = "PROVEEDOR.........: " + lastKnownLoc.getProvider() + "\n";
            infoLL += "ANTIGÜEDAD (segs).: " + maxAge + "\n";
            infoLL += "PRECISION.........: " + lastKnownLoc.getAccuracy() + "\n";
            infoLL += "SATELITES VISIBLES: " + LocationManager.getVisibleSatellites(lastKnownLoc) + "\n\n\n";
            infoLL += "DETALLES: " + lastKnownLoc;
        }

        //4- Update UI
        String futInfoPR = infoPR;
        String futInfoCR = infoCR;
        // infoLL is reassigned, so the lambda cannot capture it; the lambda captures these
        // effectively final copies instead.
        String futInfoLL = infoLL;
        // The views may only be touched on the UI thread, so the text is set there.
        tuiController.runOnUIThread(()->{
            txtPendingRoutes.setText(futInfoPR);
            txtCurrentRoute.setText(futInfoCR);
            txtLastLocation.setText(futInfoLL);
        });
    }

    @Override
    public boolean onBack() {
        // Returning true marks the back press as handled.
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void onNavigateUp() {
        onBack();
    }
}
