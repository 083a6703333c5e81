/*
 * Adapts the shared QR scanner scene for transit tickets by supplying its control panel, a back
 * action that depends on whether a stop was given, and help handling that prefers a help URL.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.view.MenuItem;
import android.widget.FrameLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.AbstractQRScannerScene;
import com.caldalio.umabase.util.StringUtils;

public class TransitQRScannerScene extends AbstractQRScannerScene {

    private final long ppId, tpId;
    private final TransitBusStop stop;

    public TransitQRScannerScene(TakseeUIController taksee, OnQRScanResultListener listener, long ppId, long tpId, TransitBusStop stop, String helpURL) {
        super(taksee, listener, helpURL);

        this.ppId = ppId;
        this.tpId = tpId;
        this.stop = stop;
    }

    @Override
    protected void setupControlPanel(FrameLayout panel) {
        panel.addView(this.tuiController.inflateView(R.layout.panel_transitqrscan_controls, panel, false));
    }

    /**
     * With a stop, back opens that stop on the transit map and then removes the scanner state from
     * the navigation stack so it is not returned to; without one it just goes back.
     */
    @Override
    protected void onCustomBack() {
        if (this.stop != null) {
            this.tuiController.getNavigationController().gotoTransitHomeMap(this.ppId, this.tpId, this.stop, null, null, false);
            this.tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_QR_SCANNER);
        } else {
            this.tuiController.backToPrevState();
        }
    }

    /**
     * Returns true for every item, even non-help ones; help opens the given URL when non-empty,
     * otherwise the built-in transit help.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.common_menu_help) {
            if (StringUtils.isNoEmpty(this.helpURL)) {
                this.tuiController.openWeb(this.helpURL);
            } else {
                this.tuiController.showTransitHelp();
            }
        }
        return true;
    }

}
