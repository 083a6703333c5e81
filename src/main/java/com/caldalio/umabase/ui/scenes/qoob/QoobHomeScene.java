/*
 * Entry scene of the Qoob flow: shows the selected vehicle model and offers buttons to change the
 * model or scan a QR code. With no model selected, the main button is disabled and the scene moves
 * on to model selection once it has loaded. Scanning first checks camera permission, then either
 * shows an explanatory dialog or requests the permission. onRequestPermissionsResult continues to
 * the scanner when the permission is granted.
 */
package com.caldalio.umabase.ui.scenes.qoob;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;

public class QoobHomeScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, View.OnClickListener {

    private final long ppId;
    private final long tpId;

    private QoobVehicleModel model;

    public QoobHomeScene(final TakseeUIController tuiController, long ppId, long tpId){
        super(tuiController, R.layout.scn_qoobhome, 0, 1, 0, true);
        this.ppId = ppId;
        this.tpId = tpId;

        View btnSelectModel = findViewById(R.id.qoobhome_btn_selectmodel);
        Button btnMain      = (Button) findViewById(R.id.qoobhome_btn_main);
        ImageView qoobImage = (ImageView) findViewById(R.id.qoobhome_img_model);

        // Read once at construction, so a changed selection only shows in a newly built scene.
        model = tuiController.getAppController().getParkingBookingManager().getSelectedQoobVehicleModel();

        btnSelectModel.setOnClickListener(this);

        // Without a model the main button is disabled and gets no listener, so the main-button
        // branch of onClick runs only when a model was present at construction.
        btnMain.setEnabled(model != null);
        if(model != null){
            btnMain.setOnClickListener(this);

            RemoteFilesCache remoteFileCache = RemoteFilesCache.getInstance(tuiController.getContext());
            SceneUtils.setIconFromURL(tuiController, remoteFileCache, qoobImage, model.getImageUrl(), null);
        }
    }

    @Override
    public String getSceneName() {
        return super.getSceneName();
    }

    @Override
    public void onSceneLoadCompleted() {
        // Redirects to model selection when nothing is selected; otherwise the title shows the
        // model name.
        if(model == null){
            tuiController.getNavigationController().gotoQoobSelectVehicleModel(ppId, tpId);
        }
        else{
            tuiController.refreshSceneName(model.getName());
        }
    }

    public boolean onBack(){
        onNavigateUp();
        return true;
    }

    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    public void onClick(View v) {
        if(v.getId() == R.id.qoobhome_btn_main){
            gotoQRScanner();
        }
         else if(v.getId() == R.id.qoobhome_btn_selectmodel){
            tuiController.getNavigationController().gotoQoobSelectVehicleModel(ppId, tpId);
        }
    }

    /**
     * Three cases. With the permission held, the scanner opens. If the controller says to explain
     * first, an info dialog is shown. Otherwise the permission is requested directly. In the last
     * two cases the scanner is not opened here.
     */
    private void gotoQRScanner(){
        if(!tuiController.hasCameraPermission()) {
            if (tuiController.shouldAskForCameraPermission()) {
                tuiController._openCameraPermissionForQRScanInfoDialog(R.string.permissionRequests_camera_qoobqrscan);
            }
            else{
                tuiController._requestCameraForQRScanPermission();
            }
        }
        else{
            _gotoQRScanner();
        }
    }

    private void _gotoQRScanner(){
        tuiController.getNavigationController().gotoQoobScanQR(ppId, tpId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] arg1, int[] grantResults) {
        // Only the QR-scan camera request is handled, and only its first result. A denial or empty
        // result leaves the user on this scene.
        if(requestCode == TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN && grantResults != null && grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Navigation is posted to the UI thread before opening the scanner.
                tuiController.runOnUIThread(new Runnable() {
                    public void run() {
                        _gotoQRScanner();
                    }
                });
            }
        }
    }
}
