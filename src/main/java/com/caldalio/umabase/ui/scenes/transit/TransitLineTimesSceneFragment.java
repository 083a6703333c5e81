/*
 * Drives a panel inside a TransitHomeMapScene that lists scheduled times for one line at one stop.
 * bind must run first: it sets containerPanel, inflates the layout, adds the stop header, builds
 * an adapter over the shared `items` list, and requests the first page of times. Each page arrives
 * through onTransitLineTimesOk on the UI thread, is flattened into period headers and time
 * entries, and is appended. Tapping a time entry fetches that trip's route. On success the panel
 * closes and the parent scene shows the line details; close hides and empties the container and
 * restores the parent's action bar.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitLineTimesCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitLineTripRouteCallback;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusLineDetail;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitLineTimeAbstractListItem;
import com.caldalio.umabase.model.transit.TransitLineTimeEntry;
import com.caldalio.umabase.model.transit.TransitLineTimePeriod;
import com.caldalio.umabase.model.transit.TransitLineTimes;
import com.caldalio.umabase.model.transit.TransitLineTripRoute;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transit.TransitBusStopHeaderAdapter;
import com.caldalio.umabase.ui.adapters.transit.TransitLineTimesAdapter;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.RemoteFilesCache;

import java.util.ArrayList;

public class TransitLineTimesSceneFragment implements View.OnClickListener, GetTransitLineTimesCallback,
        RecyclerTouchListener.OnItemClickListener, GetTransitLineTripRouteCallback {

    /**
     * Supplies the UI controller and takes care of the title, the action-bar restore and showing
     * line details.
     */
    private final TransitHomeMapScene parentScene;
    private final TakseeUIController tuiController;
    private final TransitBusStop stop;
    private final TransitBusLine line;
    private final long ppId;
    private final long tpId;

    private ViewGroup containerPanel;
    private ProgressBar progress;
    private TransitLineTimesAdapter adapter;
    /**
     * The adapter is built over this same list, and rows are only ever appended to it, so the
     * positions already notified stay valid.
     */
    private ArrayList<TransitLineTimeAbstractListItem> items;

    public TransitLineTimesSceneFragment(TransitHomeMapScene parentScene, long ppId, long tpId,
                                         TransitBusStop stop, TransitBusLine line) {

        this.parentScene = parentScene;
        this.tuiController = parentScene.getUIController();
        this.ppId = ppId;
        this.tpId = tpId;

        this.stop = stop;
        this.line = line;
    }

    private Context getContext() {
        return tuiController.getContext();
    }

    @Override
    public void onClick(View view) {

    }

    public void bind(ViewGroup containerPanel) {

        this.containerPanel = containerPanel;

        parentScene.setSceneName(R.string.transitlinetimes_title);
        tuiController._showActionBar();

        containerPanel.setVisibility(View.VISIBLE);
        // Attached directly into containerPanel, so findViewById below, which searches
        // containerPanel, can find the inflated views.
        tuiController.inflateView(R.layout.scn_transitlinetimes, containerPanel, true);

        LinearLayout headerPanel = findViewById(R.id.transitlinetimes_panel_headercontainer);
        progress = findViewById(R.id.transitlinetimes_progress);

        RecyclerView resultsList = findViewById(R.id.transitlinetimes_list);

        items = new ArrayList<>(20);
        adapter = new TransitLineTimesAdapter(tuiController, items, this);

        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsList.setItemAnimator(new DefaultItemAnimator());
        resultsList.setAdapter(adapter);
        resultsList.addOnItemTouchListener(new RecyclerTouchListener(getContext(), resultsList,
                TransitLineTimesSceneFragment.this));

        RemoteFilesCache filesCache = RemoteFilesCache.getInstance(getContext());
        TransitBusStopHeaderAdapter.addBusStopHeader(tuiController, stop, headerPanel, filesCache);

        // Starts the first load with a since value of 0.
        fetchMoreItemsFromServer(0);
    }

    /**
     * Only usable after bind has set containerPanel.
     */
    private <T extends View> T findViewById(int viewId) {
        return containerPanel.findViewById(viewId);
    }

    private void _showProgress() {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
    }

    private void _hideProgress() {
        progress.setIndeterminate(false);
        progress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTransitLineTimesOk(final TransitLineTimes result) {

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();

                // A null result or one with no planned arrivals marks the adapter complete and
                // adds no rows.
                if (result == null || result.getPlannedArrivals() == null || result.getPlannedArrivals().length == 0) {

                    adapter.setComplete(true);

                } else {
                    _updateList(result.buildFlatList());
                }
            }
        });
    }

    /**
     * Appends a page of flattened items. When the page's first period header has the same label as
     * the last header already listed, the duplicate is dropped. For example, a list ending with
     * period "Mon" plus times, followed by a page starting with "Mon", continues under the
     * existing header.
     */
    private void _updateList(ArrayList<TransitLineTimeAbstractListItem> newItems) {

        if (newItems == null || newItems.isEmpty())
            return;

        // Drop the first new date header if it repeats the last date header already in the list
        if (!items.isEmpty()) {
            TransitLineTimePeriod lastDateItem = _findLastDateItem(items);
            if (lastDateItem != null) {
                // The cast assumes a flat list always begins with a period item.
                TransitLineTimePeriod newFirstDateItem = (TransitLineTimePeriod) newItems.get(0);
                if (lastDateItem.getLabel().equals(newFirstDateItem.getLabel()))
                    newItems.remove(0);
            }
        }

        // The size is read before addAll, so the insert notification starts at the old end. With
        // 10 items and a 6-item page whose header was dropped, 5 rows are announced at positions
        // 10 to 14.
        int oldSize = items.size();
        items.addAll(newItems);
        adapter._setItems(items);
        adapter.notifyItemRangeInserted(oldSize, newItems.size());
    }

    private TransitLineTimePeriod _findLastDateItem(ArrayList<TransitLineTimeAbstractListItem> items) {

        // Scans backwards from the end and returns null when the list has no period item.
        int index = items.size() - 1;
        TransitLineTimePeriod lastDateItem = null;

        while (lastDateItem == null && index >= 0) {
            TransitLineTimeAbstractListItem item = items.get(index);
            if (item.getType() == TransitLineTimeAbstractListItem.TYPE_PERIOD)
                lastDateItem = (TransitLineTimePeriod) item;
            index--;
        }

        return lastDateItem;
    }

    @Override
    public void onTransitLineTimesError(final String errMessage) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                tuiController.showToast(errMessage, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

        TransitLineTimeEntry timeEntry = adapter.getTimeEntryAt(position);
        // Positions that don't yield a time entry are ignored.
        if (timeEntry == null)
            return;

        // The spinner stays until one of the trip-route callbacks hides it.
        _showProgress();

        final String idShape = timeEntry.getShapeId();
        final String idStop = stop.getIdStop();
        final String idTrip = timeEntry.getTripId();
        final TransitLineTimesSceneFragment callback = this;

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager().getTransitLineTripRoute(getContext(),
                        idShape, idStop, idTrip, callback);
            }
        });
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * The since value is forwarded unchanged as the lower bound given to getTransitLineTimes.
     */
    public void fetchMoreItemsFromServer(long since) {

        _showProgress();

        final TransitLineTimesSceneFragment callback = this;
        final long lastTS = since;

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager()
                        .getTransitLineTimes(getContext(), stop.getIdStop(), line.getId(),
                                lastTS, callback);
            }
        });
    }

    public int getLineColor() {
        // The line's color is resolved with the stop color from TransitHelper supplied to
        // resolveColor.
        return line.resolveColor(TransitHelper.getStopColor(tuiController.getAppController(), stop));
    }

    /**
     * Removes every inflated view, so the fragment needs another bind before it can show anything
     * again.
     */
    public void close() {

        containerPanel.setVisibility(View.GONE);
        containerPanel.removeAllViews();

        parentScene.restoreDefaultActionBar();
    }

    @Override
    public void onGetTransitLineTripRouteOk(final TransitLineTripRoute result) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Built from the stored line and the fetched route before close runs. The panel is
                // cleared and the action bar restored before the parent shows the details.
                TransitBusLineDetail lineDetail = TransitBusLineDetail.buildFromTripRoute(line, result);
                _hideProgress();
                close();
                parentScene._showBusLineDetails(lineDetail);
            }
        });
    }

    @Override
    public void onGetTransitLineTripRouteError(final String message) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // On failure the times list stays open and only a toast is shown.
                _hideProgress();
                tuiController.showToast(message, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
