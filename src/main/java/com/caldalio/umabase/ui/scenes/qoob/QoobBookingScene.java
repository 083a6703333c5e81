/*
 * Shows the selected vehicle model and a slide control that either starts a new booking or
 * finishes an existing one, depending on whether a ParkingBooking is held. Completing the slide
 * disables the slider, shows an indeterminate progress bar and runs the start or finish request
 * through the parking booking manager on a background task, with this scene as the callback. The
 * callbacks switch back to the UI thread. A successful start stores the new booking so the next
 * slide finishes it, and a successful finish leads back to Qoob home. Location tracking is
 * requested on construction and stopped in close.
 */
package com.caldalio.umabase.ui.scenes.qoob;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.qoob.FinishQoobBookingCallback;
import com.caldalio.umabase.controller.callbacks.qoob.StartQoobBookingCallback;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.ui.util.SlideButton;
import com.caldalio.umabase.ui.util.SlideButtonListener;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.RemoteFilesCache;

public class QoobBookingScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, SlideButtonListener,
        FinishQoobBookingCallback, StartQoobBookingCallback {

    /**
     * Payment profile and travel program ids. When the scene is built from an existing booking
     * they are copied from it. They are forwarded to startQoobBooking and, after a finish, to
     * gotoQoobHome.
     */
    private final long ppId;
    private final long tpId;
    /**
     * Code passed to startQoobBooking; null when the scene is built from an existing booking.
     */
    private final String qrCode;

    /**
     * Null means the slider starts a booking; once set here or in onStartQoobBookingOk, the next
     * slide finishes it. It is not final because a successful start replaces it.
     */
    private ParkingBooking parkingBooking;

    private SlideButton slider;
    private TextView txtSlider;
    private ProgressBar progress;

    private QoobVehicleModel model;

    /**
     * Resumes an existing booking. No code is needed, because the slide will finish rather than
     * start.
     */
    public QoobBookingScene(TakseeUIController tuiController, ParkingBooking parkingBooking){
        this(tuiController, parkingBooking.getPaymentProfileId(), parkingBooking.getTravelProgramId(), null, parkingBooking);
    }

    /**
     * New booking from a code. parkingBooking stays null, so the slider shows the start label.
     */
    public QoobBookingScene(TakseeUIController tuiController, long ppId, long tpId, String qrCode) {
        this(tuiController, ppId, tpId, qrCode, null);
    }

    private QoobBookingScene(final TakseeUIController tuiController, long ppId, long tpId, String qrCode,
                             ParkingBooking parkingBooking) {
        super(tuiController, R.layout.scn_qoobbooking, 0, 1, 0, true);
        this.ppId = ppId;
        this.tpId = tpId;
        this.qrCode = qrCode;
        this.parkingBooking = parkingBooking;

        // Tracking runs while the scene is open so getLastLocation can be sent with the start
        // request; close stops it.
        tuiController.requestUILocationTracking(R.string.permissionRequests_location_newbooking);

        ImageView qoobImage = (ImageView) findViewById(R.id.qoobbooking_img_model);
        slider = (SlideButton) findViewById(R.id.qoobbooking_slider);
        // The listener stays registered, so autoAdjustMin runs after every global layout pass,
        // once the slider has real dimensions.
        slider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slider.autoAdjustMin(tuiController, true);
            }
        });
        slider.setSlideButtonListener(this);
        txtSlider = (TextView) findViewById(R.id.qoobbooking_txt_slider);
        progress = (ProgressBar) findViewById(R.id.qoobbooking_progress);

        // Shared selection written by QoobSelectModelScene. It may be null: then the image and
        // scene name are left unset and a null model is passed to startQoobBooking.
        model = tuiController.getAppController().getParkingBookingManager().getSelectedQoobVehicleModel();
        if(model != null){
            RemoteFilesCache remoteFileCache = RemoteFilesCache.getInstance(tuiController.getContext());
            SceneUtils.setIconFromURL(tuiController, remoteFileCache, qoobImage, model.getImageUrl(), null);
        }

        // Starts with the progress hidden and a label that matches whether a booking exists.
        _hideProgress();
        updateBookingState();
    }

    /**
     * Re-enables the slider and picks its label from parkingBooking. The result callbacks call it
     * so the user can slide again after a failure.
     */
    private void updateBookingState(){
        slider.setEnabled(true);
        if(parkingBooking != null){
            txtSlider.setText(R.string.qoobbooking_slidetofinish);
        }
        else{
            txtSlider.setText(R.string.qoobbooking_slidetostart);
        }
    }

    @Override
    public void onSceneLoadCompleted() {
        super.onSceneLoadCompleted();
        if(model != null){
            tuiController.refreshSceneName(model.getName());
        }
    }

     /**
      * Back behaves like navigate up and reports the event as consumed.
      */
     public boolean onBack(){
        onNavigateUp();
        return true;
    }

    /**
     * Goes home first, then removes the Qoob home, QR scan and booking-detail states from the
     * navigation stack.
     */
    public void onNavigateUp(){
        tuiController.getNavigationController().gotoHome();
        tuiController.removeStateFromNavStack(TakseeUIController.STATE_QOOB_HOME);
        tuiController.removeStateFromNavStack(TakseeUIController.STATE_QOOB_SCANQR);
        tuiController.removeStateFromNavStack(TakseeUIController.STATE_QOOB_BOOKINGDETAIL);
    }

    /**
     * Disabling the slider first blocks a second request while one is pending. Every callback
     * except a successful finish re-enables it through updateBookingState.
     */
    public void onSlideCompleted(SlideButton slider){
        slider.setEnabled(false);
        _showProgress();

        // An existing booking is finished. Otherwise a new one is started with the ids, code,
        // model, current user and last known location.
        if(parkingBooking != null){
            final QoobBookingScene callback = this;

            // The request runs off the UI thread, so each callback below posts its view changes
            // with runOnUIThread.
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getParkingBookingManager()
                            .finishQoobBooking(tuiController.getContext(), parkingBooking, callback);
                }
            });
        }
        else{
            final QoobBookingScene callback = this;

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getParkingBookingManager()
                            .startQoobBooking(tuiController.getContext(), ppId, tpId, qrCode, model,
                            tuiController.getCurrentUser(), tuiController.getLastLocation(), callback);
                }
            });
        }
    }

    /**
     * The bar spins indeterminately while a request is pending.
     */
    private void _showProgress(){
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
    }

    private void _hideProgress(){
        progress.setIndeterminate(false);
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the label during the drag, and onStopSliding shows it again. The visibility check
     * skips redundant updates.
     */
    public void onStartSliding(SlideButton slider){
        if(txtSlider.getVisibility() != View.INVISIBLE)
            txtSlider.setVisibility(View.INVISIBLE);
    }

    public void onStopSliding(SlideButton slider){
        if(txtSlider.getVisibility() != View.VISIBLE)
            txtSlider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartQoobBookingOk(final ParkingBooking result) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(result != null) {
                    parkingBooking = result;
                    tuiController.getAppController().getParkingBookingManager().refreshActiveParkingBookings();
                    _hideProgress();
                    updateBookingState();

                    tuiController.showAlert(R.string.qoobbooking_opendialog_title,
                            getString(R.string.qoobbooking_opendialog_body), TakseeUIController.MSGTYPE_INFO_OK, null);
                }
                else {
                    _hideProgress();
                    updateBookingState();
                }
            }
        });
    }

    @Override
    public void onFinishQoobBookingOk() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getParkingBookingManager().refreshActiveParkingBookings();
                _hideProgress();

                tuiController.showAlert(R.string.qoobbooking_opendialog_title,
                        getString(R.string.qoobbooking_finishdialog_body), TakseeUIController.MSGTYPE_INFO_OK, new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getNavigationController().gotoQoobHome(ppId, tpId);
                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_QOOB_BOOKINGDETAIL);
                    }
                });
            }
        });
    }

    @Override
    public void onFinishQoobBookingError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                updateBookingState();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onStartQoobBookingError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                updateBookingState();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void close(){
        super.close();
        tuiController.stopUILocationTracking();
    }
}
