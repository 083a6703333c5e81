/*
 * Shows the user's recent transit tickets and lets them scan a transit QR code. The constructor
 * shows an empty "no tickets" panel, then asks the transit manager for recent tickets through
 * AsyncUtils.execute. The ticket and QR callbacks hop back with runOnUIThread before touching
 * views. The scan button checks camera permission first; onRequestPermissionsResult resumes the
 * scan once the permission is granted. A scanned code is sent to processQRCode, and its callbacks
 * navigate to either a purchase summary or an error scene. The `tickets` field holds whatever
 * array is currently rendered, so list clicks can be mapped back to a ticket.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketsCallback;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitQRCodeCallback;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transit.TransitTicketAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class TransitHomeScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene,
        OnQRScanResultListener, GetTransitTicketsCallback, RecyclerTouchListener.OnItemClickListener,
        ProcessTransitQRCodeCallback {

    /**
     * Used both to fetch tickets and to process scanned codes, while tpId is only passed along to
     * the scanner and purchase-summary navigation.
     */
    private final long ppId;
    private final long tpId;

    private FrameLayout mainContentContainer;
    private ProgressBar progressBar;
    /**
     * Null until the first fetch succeeds, and replaced on every _updateTicketList call. The same
     * array is handed to the adapter, so a list position indexes directly into it.
     */
    private TransitTicket[] tickets;

    public TransitHomeScene(TakseeUIController tuiController, long ppId, long tpId) {
        super(tuiController, R.layout.scn_transithome, R.string.transithome_title,
                1, R.menu.menu_help, true);
        this.ppId = ppId;
        this.tpId = tpId;

        View btnScan = findViewById(R.id.transithome_btn_scan);
        btnScan.setOnClickListener(this);

        progressBar = findViewById(R.id.transithome_progress);
        // Stays spinning until onGetTransitTickets hides it, whether the fetch succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        mainContentContainer = findViewById(R.id.transithome_panel_maincontent);
        // Passing null renders the no-tickets panel, so the container is not blank while loading;
        // on a failed fetch this placeholder stays.
        _updateTicketList(null);

        // Captured because inside the anonymous Runnable, `this` would be the Runnable rather than
        // the callback.
        final TransitHomeScene callback = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager()
                        .getRecentTickets(getContext(), ppId, callback);
            }
        });
    }

    @Override
    public void onNavigateUp() {
        tuiController.getNavigationController().gotoHome(true);
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        if (itemId == R.id.common_menu_help)
            _showHelp();
        return false;
    }

    private void _showHelp() {
        tuiController.showTransitHelp();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.transithome_btn_scan)
            gotoQRScanner();
        else if (view.getId() == R.id.transithome_notickets_txt_helplink)
            _showHelp();
    }

    private void gotoQRScanner() {

        // Without permission, either a rationale dialog is shown or the system request is made
        // directly. Either way, the scanner only opens later from onRequestPermissionsResult.
        if (!tuiController.hasCameraPermission()) {
            if (tuiController.shouldAskForCameraPermission())
                tuiController._openCameraPermissionForQRScanInfoDialog(R.string.permissionRequests_camera_qrscan);
            else
                tuiController._requestCameraForQRScanPermission();
        } else {
            _gotoQRScanner();
        }
    }

    private void _gotoQRScanner() {
        tuiController.getNavigationController().gotoTransitQRScanner(this, ppId, tpId,
                null, null);
    }

    /**
     * Work is moved onto the UI thread because the progress bar is touched. Nothing happens unless
     * StringUtils.isNoEmpty accepts the code, and the outcome arrives through
     * onProcessTransitQRCodeOk or onProcessTransitQRCodeError.
     */
    @Override
    public void onQRScannerResult(String code) {

        final String cd;
        final TransitHomeScene callback;

        cd = code;
        callback = this;

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                if (StringUtils.isNoEmpty(cd)) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            tuiController.getAppController().getTransitManager()
                                    .processQRCode(getContext(), ppId, cd, null, null, callback);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the QR-scan camera request is handled. A denied or cancelled request leaves the
        // user on this scene with nothing opened.
        if (requestCode == TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _gotoQRScanner();
                    }
                });
            }
        }
    }

    /**
     * hasMore is not used, so only the first page returned is ever shown.
     */
    @Override
    public void onGetTransitTickets(String errMessage, TransitTicket[] tickets, boolean hasMore) {

        final String err;
        final TransitTicket[] tks;

        err = errMessage;
        tks = tickets;

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                // An error only raises a toast and leaves the current list or placeholder in
                // place.
                if (err != null)
                    tuiController.showToast(err, true, TakseeUIController.MSGTYPE_ERROR);
                else
                    _updateTicketList(tks);
            }
        });
    }

    /**
     * Rebuilds the content from scratch on each call by removing every child view. A null or empty
     * array shows the no-tickets panel; otherwise a fresh RecyclerView and adapter are created.
     */
    private void _updateTicketList(TransitTicket[] tickets) {

        this.tickets = tickets;
        mainContentContainer.removeAllViews();

        if (tickets == null || tickets.length == 0) {

            View container = tuiController.inflateView(R.layout.panel_transithome_notickets,
                    mainContentContainer, false);
            mainContentContainer.addView(container);

            // The lookup only works after addView, because the help link lives inside the panel
            // just inflated. Its clicks route to onClick, which opens help.
            TextView txtHelp = findViewById(R.id.transithome_notickets_txt_helplink);
            txtHelp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            txtHelp.setOnClickListener(this);

        } else {

            RecyclerView listContainer = (RecyclerView) tuiController.inflateView(R.layout.panel_transithome_ticketlist,
                    mainContentContainer, false);
            mainContentContainer.addView(listContainer);

            TransitTicketAdapter ticketsAdapter = new TransitTicketAdapter(tuiController, tickets, this);

            listContainer.setLayoutManager(new LinearLayoutManager(getContext()));
            listContainer.setItemAnimator(new DefaultItemAnimator());
            listContainer.setAdapter(ticketsAdapter);
            // Taps reach onItemClick with the row position, which matches the index into
            // `tickets`.
            listContainer.addOnItemTouchListener(new RecyclerTouchListener(getContext(), listContainer, this));
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // Guards against clicks before tickets load, or a position beyond the array.
        if (tickets == null || tickets.length <= position)
            return;
        _gotoTicketDetails(tickets[position]);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // not used
    }

    private void _gotoTicketDetails(TransitTicket ticket) {

        if (ticket == null)
            return;

        tuiController.getNavigationController().gotoTransitTicketDetail(ticket);
    }

    /**
     * Hides the spinner that onQRScannerResult started, then passes the validation result and the
     * raw code on to the purchase-summary scene.
     */
    @Override
    public void onProcessTransitQRCodeOk(final ValidateTicketQRResult purchaseSummary, final String qrCode) {

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.getNavigationController().gotoTransitTicketPurchaseSummary(ppId, tpId,
                        purchaseSummary, qrCode, null, null);
            }
        });
    }

    /**
     * Failures open a dedicated error scene with the message, instead of the toast used for ticket
     * loading.
     */
    @Override
    public void onProcessTransitQRCodeError(final String message) {

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.getNavigationController().gotoTransitErrorMessage(message);
            }
        });
    }
}
