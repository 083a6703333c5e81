/*
 * Loads the transit titles on offer for the optional origin stop, destination stop and line, lets
 * the user narrow them with a single tag and pick one, then sends that choice on to service
 * selection, booking-break entry or the purchase summary. The constructor wires the views and
 * starts the fetch at once on a background thread, and the manager reports back through
 * onGetTransitTitlesOk or onGetTransitTitlesError. Both callbacks move to the UI thread before
 * touching views. currentTitles keeps the unfiltered result so that tag toggles can refilter
 * without fetching again. When exactly one title comes back, the scene selects it, continues on
 * its own and removes itself from the navigation stack.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTitlesCallback;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitBusStopDetail;
import com.caldalio.umabase.model.transit.TransitTitle;
import com.caldalio.umabase.model.transit.TransitTitleService;
import com.caldalio.umabase.model.transit.TransitTitleTag;
import com.caldalio.umabase.model.transit.TransitTitleTicketsOrder;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.PurchaseItem;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transit.TransitTitleAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.FlowLayout;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;

import java.util.ArrayList;

public class SelectTransitTitlesScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, RecyclerTouchListener.OnItemClickListener, GetTransitTitlesCallback {
    private final long ppId;
    private final long tpId;
    private final TransitBusStop origin;
    private final TransitBusStop dest;
    private final TransitBusLine line;
    private ProgressBar progress;
    private final Button btnContinue;
    private TransitTitleAdapter adapter;
    private FlowLayout panelTags;
    /**
     * Unfiltered titles from the last successful fetch, null until then; every tag filter is
     * computed from this array, so the adapter only ever holds a subset of it.
     */
    private TransitTitle[] currentTitles;

    public SelectTransitTitlesScene(TakseeUIController tuiController, long ppId, long tpId, TransitBusStop origin, TransitBusStop dest, TransitBusLine line) {
        super(tuiController, R.layout.scn_transitselecttitles, R.string.selecttransittitles_title, 1);
        this.ppId = ppId;
        this.tpId = tpId;
        this.origin = origin;
        this.dest = dest;
        this.line = line;
        // progress
        progress = (ProgressBar) findViewById(R.id.transitselecttitles_progress);
        // continue button
        btnContinue = (Button) findViewById(R.id.transitselecttitles_btn_continue);
        btnContinue.setOnClickListener(this);
        // tags
        panelTags = (FlowLayout) findViewById(R.id.transitselecttitles_panel_tags);
        // adapter
        adapter = new TransitTitleAdapter(tuiController, null);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.transitselecttitles_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Taps on rows reach this scene's onItemClick and onItemLongClick through the touch
        // listener, not through the adapter.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        _updateContinueState();
        _requestTitles();
    }

    /**
     * Shows an indeterminate spinner and then runs the manager call off the UI thread. A missing
     * origin, destination or line is sent as a null id rather than skipped, and tpId is not part
     * of the request.
     */
    private void _requestTitles() {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        // Inside the anonymous Runnable, this would refer to the Runnable, so the scene is
        // captured here to serve as the callback.
        final SelectTransitTitlesScene me = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager().getTransitTitles(getContext(), ppId, origin == null ? null : origin.getIdStop(), dest == null ? null : dest.getIdStop(), line == null ? null : line.getId(), me);

            }
        });

    }

    /**
     * Called after every tap and every refilter, because setItems can replace the list that the
     * current selection pointed into.
     */
    private void _updateContinueState() {
        btnContinue.setEnabled(adapter.isAnyItemSelected());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transitselecttitles_btn_continue) {
            _continueWithSelection();
        }
    }

    /**
     * Does nothing unless a title is selected and an origin exists. The button is disabled first
     * so that a second tap cannot navigate twice.
     */
    private void _continueWithSelection() {
        TransitTitle selectedTitle = adapter.getSelectedItem();
        if (selectedTitle != null && origin != null) {
            btnContinue.setEnabled(false);
            TransitTitleService[] services = selectedTitle.getSupplierServiceList();
            // A title that has supplier services needs one chosen first, so the order is not built
            // here and the line and title are handed to the services scene.
            if (services != null && selectedTitle.getSupplierServiceList().length > 0) {
                // here we need to select the service
                tuiController.getNavigationController().gotoTransitSelectTitleServices(ppId, tpId, origin, dest == null ? null : dest.getIdStop(),
                        line, selectedTitle);
            } else {
                // Otherwise the order is built directly: one unit of the selected title for this
                // origin, with the destination given only as an id, which may be null.
                TransitTitleTicketsOrder order = new TransitTitleTicketsOrder(ppId, tpId, origin, dest == null ? null : dest.getIdStop());
                order.setItems(new PurchaseItem[]{new PurchaseItem(selectedTitle.getId(), 1)});
                BookingBreak[] bbs = null;
                // Only a TransitBusStopDetail origin carries booking breaks. A plain
                // TransitBusStop leaves bbs null and goes straight to the summary.
                if (origin instanceof TransitBusStopDetail) {
                    bbs = ((TransitBusStopDetail) origin).getBookingBreaks();
                }
                // Non-empty breaks are attached to the order so that the next screen can collect
                // their values; a null or empty array skips that step.
                if (bbs != null && bbs.length > 0) {
                    order.setBookingBreaks(bbs);
                    tuiController.getNavigationController().gotoTransitBBreaksByQR(order);
                } else {
                    tuiController.getNavigationController().gotoTransitTicketsByTitlePurchaseSummary(order);
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        // Back behaves exactly like navigate-up and always reports the event as handled.
        this.onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // With an origin, the user lands on the transit map for that stop, and this scene's state
        // is removed so that back from the map does not return here. Without an origin, the scene
        // simply pops to the previous state.
        if (origin != null) {
            tuiController.getNavigationController().gotoTransitHomeMap(ppId, tpId, origin, null, null, false);
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_TITLES);
        } else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the touch listener and indexes the adapter's current, possibly
        // filtered, list.
        adapter.setSelectedItem(position);
        _updateContinueState();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onGetTransitTitlesOk(TransitTitle[] titles, TransitTitleTag[] titleTags) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
                currentTitles = titles;
                // A single title needs no choice, so row 0 is selected and continued at once. The
                // view argument is null, which is harmless because onItemClick ignores it. Zero
                // titles or a null array go to _setupTags, which then shows an empty or null list.
                if (titles != null && titles.length == 1) {
                    adapter.setItems(titles);
                    onItemClick(null, 0);
                    _continueWithSelection();
                    // Removed after navigating so that back from the next screen skips this
                    // screen, which the user never acted on.
                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_TITLES);
                } else {
                    _setupTags(titleTags);
                }
            }
        });
    }

    // tags
    private void _setupTags(TransitTitleTag[] titleTags) {
        // Rebuilds the tag buttons and checks the first one that was built, so a non-empty tag
        // list starts filtered to its first tag instead of showing every title. For example, with
        // tags [A, B], A is checked and applied and B is added unchecked. With no tags, the call
        // below passes null and all titles are shown.
        panelTags.removeAllViews();
        TransitTitleTag selectedTag = null;
        if (titleTags != null && titleTags.length > 0) {
            for (int i = 0; i < titleTags.length; i++) {
                ToggleButton tagView = _buildTagView(titleTags[i]);
                if (tagView != null) {
                    if (selectedTag == null) {
                        selectedTag = titleTags[i];
                        // The checked listener is already attached, so this also fires
                        // onCheckedChanged, which applies tag A on its own; the final _applyTags
                        // call then applies the same filter again.
                        tagView.setChecked(true);
                    }
                    panelTags.addView(tagView);
                }
            }
        }
        _applyTags(selectedTag == null ? null : new TransitTitleTag[]{selectedTag});
    }

    /**
     * Always filters from currentTitles, not from what the adapter shows, so switching between
     * tags never narrows an already narrowed list.
     */
    private void _applyTags(TransitTitleTag[] tags) {
        TransitTitle[] titles = _filterTitles(currentTitles, tags);
        adapter.setItems(titles);
        _updateContinueState();
    }

    /**
     * Null or empty tags return source unchanged, which may be the same array or null. Otherwise a
     * new array holds only the titles whose matchTags is true, and a null or empty source with
     * tags gives an empty array rather than null. For example, 5 titles of which 2 match give an
     * array of length 2.
     */
    private TransitTitle[] _filterTitles(TransitTitle[] source, TransitTitleTag[] tags) {
        TransitTitle[] result = source;
        if (tags != null && tags.length > 0) {
            ArrayList<TransitTitle> list = new ArrayList<>();
            if (source != null && source.length > 0) {
                for (TransitTitle title: source) {
                    if (title.matchTags(tags)) {
                        list.add(title);
                    }
                }
            }
            result = list.toArray(new TransitTitle[0]);
        }
        return result;
    }

    private ToggleButton _buildTagView(final TransitTitleTag tag) {
        // Inflated with panelTags for layout parameters but not attached; the caller adds it. The
        // on, off and normal text are all set to the tag title, so the label does not change when
        // toggled.
        ToggleButton view = (ToggleButton) tuiController.inflateView(R.layout.item_transittitletagbtn, panelTags, false);
        view.setText(tag.getTitle());
        view.setTextOn(tag.getTitle());
        view.setTextOff(tag.getTitle());
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one tag filters to it and unchecks every other button, which makes the
                // panel single-choice. Each setChecked(false) runs this listener again with
                // isChecked false, but because this button is still checked the else branch finds
                // a checked view and does not refilter.
                if (isChecked) {
                    _applyTags(new TransitTitleTag[]{tag});
                    for (int i = 0; i < panelTags.getChildCount(); i++) {
                        ToggleButton other = (ToggleButton) panelTags.getChildAt(i);
                        if (other != buttonView) {
                            other.setChecked(false);
                        }
                    }
                } else {
                    // here we check if ANY views are checked
                    boolean allFalse = true;
                    // The loop stops at the first checked button. Only when none is checked is the
                    // filter cleared and the full list shown.
                    for (int i = 0; allFalse && i < panelTags.getChildCount(); i++) {
                        ToggleButton tbtn = (ToggleButton) panelTags.getChildAt(i);
                        allFalse = !tbtn.isChecked();
                    }
                    if (allFalse) {
                        _applyTags(null);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onGetTransitTitlesError(final String errMsg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
                tuiController.showToast(errMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
