/*
 * A QR scanner used to check tickets that records the most recent scanned code instead of acting
 * on it straight away. When onCustomBack runs with a code present, it opens the ticket list for
 * that code and removes the scanner from the navigation stack. Without a code, it just returns to
 * the previous state.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.common.AbstractQRScannerScene;
import com.caldalio.umabase.util.StringUtils;

public class TransitCheckTicketScanQRScene extends AbstractQRScannerScene implements IBackCapableScene, INavigateUpCapableScene, OnQRScanResultListener {
    private String scannedCode;
    private final long ppId;
    private final long tpId;

    public TransitCheckTicketScanQRScene(TakseeUIController tuiController, long ppId, long tpId) {
        super(tuiController, null, null);
        this.ppId = ppId;
        this.tpId = tpId;
        // Registers the scene as its own result listener, so scans end up in scannedCode rather
        // than triggering navigation.
        this._setListener(this);
    }

    @Override
    protected void setupControlPanel(FrameLayout panel) {
        View ctrlPanel = tuiController.inflateView(R.layout.panel_transitqrscan_controls, panel, false);
        // The second hint is replaced with the check-ticket text and the third is cleared, so the
        // shared controls layout shows only the relevant help.
        panel.addView(ctrlPanel);
        ((TextView) ctrlPanel.findViewById(R.id.transitqrscanner_controls_txt_hint2)).setText(R.string.transitcheckticketqr_hint);
        ((TextView) ctrlPanel.findViewById(R.id.transitqrscanner_controls_txt_hint3)).setText("");
    }

    @Override
    protected void onCustomBack() {
        // Navigation happens only here, so a scan takes effect when the user leaves the scanner.
        // The scanner state is removed so that back from the list skips it.
        if (StringUtils.isNoEmpty(scannedCode)) {
            tuiController.getNavigationController().gotoTransitCheckTicketList(ppId, tpId, scannedCode);
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_CHECKTICKET_SCANQR);
        } else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public void onQRScannerResult(String code) {
        // Each new scan overwrites the previous one, so the last code read wins.
        scannedCode = code;
    }


}
