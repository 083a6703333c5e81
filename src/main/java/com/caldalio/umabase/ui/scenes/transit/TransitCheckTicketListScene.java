/*
 * Looks up the tickets linked to a scanned QR code and lists each one as an inflated ticket detail
 * view. The constructor shows a spinner and starts the lookup on a background thread at once.
 * onGetTransitTickets moves to the UI thread, stops the spinner, and then either shows the first
 * argument as an error toast or rebuilds the list. Back and navigate-up both return to the
 * previous state.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketsCallback;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transit.TransitTitleTicketDetailHolder;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.RemoteFilesCache;

public class TransitCheckTicketListScene extends Scene implements INavigateUpCapableScene, IBackCapableScene, GetTransitTicketsCallback {
    /**
     * Shared cache instance that is handed to each ticket holder it creates.
     */
    private RemoteFilesCache filesCache;
    private ScrollView scroll;
    private LinearLayout panelContent;
    private ProgressBar progress;

    public TransitCheckTicketListScene(TakseeUIController tuiController, long ppId, long tpId, final String qrCode) {
        super(tuiController, R.layout.scn_transitcheckticketslist, R.string.transittitletickets_title, 1, 0, true);
        filesCache = RemoteFilesCache.getInstance(getContext());
        scroll = (ScrollView) findViewById(R.id.transitcheckticketlist_scroll);
        panelContent = (LinearLayout) findViewById(R.id.transitcheckticketlist_content);
        progress = (ProgressBar) findViewById(R.id.transitcheckticketlist_progress);
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        // Captured because this inside the Runnable would refer to the Runnable, not to the scene
        // that receives the callback.
        final TransitCheckTicketListScene me = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager().checkTicketsByQR(getContext(), qrCode, me);
            }
        });

    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public void onGetTransitTickets(final String lastPage, final TransitTicket[] tickets, final boolean hasMore) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
                if (lastPage != null) {
                    tuiController.showToast(lastPage, true, TakseeUIController.MSGTYPE_ERROR);
                } else {
                    _displayTickets(tickets);
                }
            }
        });
    }

    /**
     * Clears earlier views, skips null entries and binds each remaining ticket through a new
     * holder. For example, [t1, null, t3] gives two views, logged as #1 and #3. A null or empty
     * array leaves the panel empty with no message.
     */
    private void _displayTickets(TransitTicket[] tickets) {
        panelContent.removeAllViews();
        if (tickets != null && tickets.length > 0) {
            for (int i = 0; i < tickets.length; i++) {
                TransitTicket ticket = tickets[i];
                if (ticket != null) {
                    if (Debug.DEBUG) Debug.d("TransitTitleTicketsListScene._displayTickets: #" + (i + 1) + ": " + ticket);
                    // Inflated without attaching and then added explicitly, so the view is already
                    // in the panel before the holder binds it.
                    View ticketView = tuiController.inflateView(R.layout.item_transittitleticket, panelContent, false);
                    panelContent.addView(ticketView);
                    // bind
                    TransitTitleTicketDetailHolder holder = new TransitTitleTicketDetailHolder(ticketView, tuiController, this.filesCache, null);
                    holder.bind(ticket);
                }
            }
        }
    }
}
