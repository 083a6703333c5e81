/*
 * Shows the destination stops reachable on a given line from an origin stop, and moves on to title
 * selection once a destination is known. The constructor builds the list, shows the spinner and,
 * when both line and origin are present, runs the transit manager lookup on a background thread
 * with this scene as the callback. Both callbacks move their view work onto the UI thread. With
 * zero or one stop the list is skipped: title selection opens directly and this state is removed
 * from the nav stack. Two or more stops are listed for the user to pick.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.GetDestinationStopsCallback;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transit.TransitStopListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;

public class SelectTransitDestinationStopBeforeBuyTitlesScene extends Scene implements INavigateUpCapableScene, IBackCapableScene, RecyclerTouchListener.OnItemClickListener, GetDestinationStopsCallback {

    private ProgressBar progress;
    private TransitStopListAdapter adapter;

    /**
     * ppId and tpId are only passed on unchanged to gotoTransitSelectTitles; this scene does not
     * read them otherwise.
     */
    private final long ppId;
    private final long tpId;
    private final TransitBusStop originStop;
    private final TransitBusLine line;

    public SelectTransitDestinationStopBeforeBuyTitlesScene(TakseeUIController tuiController, long ppId, long tpId, TransitBusStop originStop, TransitBusLine line) {
        super(tuiController, R.layout.scn_transitselectdeststop, R.string.transitselectdeststop_title, 1);
        this.ppId = ppId;
        this.tpId = tpId;
        this.originStop = originStop;
        this.line = line;

        progress = (ProgressBar) findViewById(R.id.transitselectdeststop_progress);

        // The adapter starts with no stops and is filled by setStops only when the lookup returns
        // two or more.
        adapter = new TransitStopListAdapter(tuiController, null);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.transitselectdeststop_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // The spinner is shown before the request and hidden again in either callback.
        _showProgress();

        if (line != null && originStop != null) {
            // The callback is held in a local because inside the anonymous Runnable, this refers
            // to the Runnable and not to the scene.
            final GetDestinationStopsCallback callback = this;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The lookup runs off the UI thread, and its result arrives through
                    // onGetDestStopsOk or onGetDestStopsError.
                    tuiController.getAppController().getTransitManager().getDestinationBusStops(tuiController.getContext(), line.getId(), originStop.getIdStop(), callback);
                }
            });
        }
    }

    private void _showProgress() {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
    }

    private void _hideProgress() {
        progress.setIndeterminate(false);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onNavigateUp() {
        // Navigate up and back both pop to the previous state.
        onBack();
    }

    @Override
    public boolean onBack() {
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        TransitBusStop stop = adapter.getStop(position);
        // A null stop at the tapped position makes the tap do nothing.
        if (stop != null) {
            // Unlike the automatic branches in onGetDestStopsOk, this one leaves this state on the
            // nav stack.
            tuiController.getNavigationController().gotoTransitSelectTitles(ppId, tpId, originStop, stop, line);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onGetDestStopsOk(final TransitBusStop[] stops) {
        // The callback may arrive on the background thread, so the spinner and adapter updates are
        // posted to the UI thread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();

                // For a null or empty result, title selection opens with a null destination. This
                // state is then removed so that going back from there skips this empty screen.
                if (stops == null || stops.length == 0) {
                    tuiController.getNavigationController().gotoTransitSelectTitles(ppId, tpId, originStop, null, line);
                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES);
                } else if (stops.length == 1) {
                    // keep the single stop that brings to same destination
                    tuiController.getNavigationController().gotoTransitSelectTitles(ppId, tpId, originStop, stops[0], line);
                    // For a single stop, for example a result of length 1, that stop becomes the
                    // destination with no user choice, and this state is removed in the same way.
                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES);
                } else {
                    // For two or more stops, for example three, all three are listed, and
                    // onItemClick performs the navigation.
                    adapter.setStops(stops);
                }
            }
        });
    }

    @Override
    public void onGetDestStopsError(final String errorMsg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                // The error text is shown as an error toast. The list stays empty, and this scene
                // makes no retry.
                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
