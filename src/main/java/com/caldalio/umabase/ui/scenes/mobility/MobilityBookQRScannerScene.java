/*
 * Shows the shared QR scanner for booking a mobility vehicle. It passes the listener and help URL
 * to the parent and adds a control panel carrying the hint text. On back it goes to the mobility
 * home scene with a fresh state that holds only the scanned-for vehicle, then removes the scanner
 * from the navigation stack. MobilityBookingByQRScanParams carries these values unchanged through
 * its getters.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.AbstractQRScannerScene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;

public class MobilityBookQRScannerScene extends AbstractQRScannerScene {
    private final MobilityBookingByQRScanParams params;

    public MobilityBookQRScannerScene(TakseeUIController uiController, MobilityBookingByQRScanParams params) {
        super(uiController, params.getListener(), params.getHelpURL());
        this.params = params;
    }

    @Override
    protected void setupControlPanel(final FrameLayout controlsPanel) {

        // The panel is inflated detached and then added to controlsPanel explicitly.
        View v = tuiController.inflateView(R.layout.panel_mobilitybookingqrscan_controls, controlsPanel, false);
        controlsPanel.addView(v);
        TextView tvHint = (TextView) v.findViewById(R.id.mobilitybookqrscanner_controls_txt_hint);
        tvHint.setText(params.getScanHintMessage());
    }


    @Override
    protected void onCustomBack() {
        // A new state carries only the vehicle; any other home state is not kept across this
        // return.
        MobilityHomeState mobilityState = new MobilityHomeState();
        mobilityState.selectedVehicle = params.getVehicle();

        tuiController.getNavigationController().gotoMobilityHome(params.getPpId(), params.getTpId(), mobilityState);
        // Removed after navigating, so the scanner is taken off the navigation stack.
        tuiController.removeStateFromNavStack(TakseeUIController.STATE_MOBILITY_BOOKING_BY_QR_SCANNER);
    }

    public static class MobilityBookingByQRScanParams {
        private final OnQRScanResultListener listener;
        private final long ppId, tpId;
        private final MobilityVehicle vehicle;
        private final String helpURL, scanHintMessage;

        public MobilityBookingByQRScanParams(final OnQRScanResultListener listener, final long ppId, final long tpId, final MobilityVehicle vehicle, final String helpURL, final String scanHintMessage) {
            this.listener = listener;
            this.ppId = ppId;
            this.tpId = tpId;
            this.vehicle = vehicle;
            this.helpURL = helpURL;
            this.scanHintMessage = scanHintMessage;
        }

        public OnQRScanResultListener getListener() {
            return listener;
        }

        public long getPpId() {
            return ppId;
        }

        public long getTpId() {
            return tpId;
        }

        public MobilityVehicle getVehicle() {
            return vehicle;
        }

        public String getHelpURL() {
            return helpURL;
        }

        public String getScanHintMessage() {
            return scanHintMessage;
        }
    }
}
