/*
 * Shows the user's past bookings as a scrolling list grouped under period headers, loading them
 * page by page from the common booking manager off the UI thread. The constructor requests the
 * first page, and every page comes back through the GetGroupedHistoricBookingsCallback methods.
 * These hide the progress bar and then, on the UI thread, either show a no-results frame or append
 * the page's flattened items to the items list that the adapter also holds. The loadingMoreResults
 * flag stays true while a request is in flight, so fetchMoreItemsFromServer ignores overlapping
 * calls. Tapping a booking line opens its details according to its booking kind.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetGroupedHistoricBookingsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsAbstractListItem;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsByPeriod;
import com.caldalio.umabase.model.booking.HistoricBookingLine;
import com.caldalio.umabase.model.booking.HistoricBookingsPage;
import com.caldalio.umabase.model.booking.HistoricBookingsPeriod;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.historicbookings.GroupedHistoricBookingsAdapter;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;

import java.util.ArrayList;

public class HistoricBookingsScene2 extends Scene implements RecyclerTouchListener.OnItemClickListener,
        GetGroupedHistoricBookingsCallback {
    /**
     * Built around the same items list that this scene appends to, so each append is followed by
     * an insert notification on this adapter.
     */
    private final GroupedHistoricBookingsAdapter adapter;
    /**
     * True from the moment a page request is issued until either callback runs. It is volatile
     * because the callbacks write it and fetchMoreItemsFromServer reads it, possibly from
     * different threads.
     */
    private volatile boolean loadingMoreResults;
    /**
     * Only the first response or error decides whether the no-results frame appears; whichever
     * callback arrives first clears it on the UI thread.
     */
    private boolean isFirstPageRequest;
    private final ProgressBar progress;
    private final ArrayList<GroupedHistoricBookingsAbstractListItem> items;

    public HistoricBookingsScene2(final TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_historicbookings2, R.string.historicbookings_title, 1);
        loadingMoreResults = false;
        isFirstPageRequest = true;

        final RecyclerView rvList = (RecyclerView) findViewById(R.id.historicbookings2_list);
        items = new ArrayList(11);
        adapter = new GroupedHistoricBookingsAdapter(tuiController, items, this);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setAdapter(adapter);
        rvList.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rvList, this));

        progress = (ProgressBar) findViewById(R.id.historicbookings2_progress);
        progress.setIndeterminate(true);

        // Marked busy before the first request starts, so a fetchMoreItemsFromServer call that
        // arrives meanwhile is dropped.
        loadingMoreResults = true;
        // Captured because inside the anonymous Runnable, this would refer to the Runnable, not
        // the scene.
        final GetGroupedHistoricBookingsCallback callback = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager().getGroupedHistoricBookings(
                        tuiController.getContext(), callback, adapter.buildFirstPageFilter());
            }
        });
    }

    @Override
    public void onGetGroupedHistoricBookingsOk(final GroupedHistoricBookingsByPeriod result) {
        // Cleared before posting to the UI thread, so a further page can be requested while this
        // one is still being rendered.
        loadingMoreResults = false;

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.setIndeterminate(false);
                    progress.setVisibility(View.INVISIBLE);
                }

                boolean loadNoRessPlaceholder = false;

                // Example: the first page returns zero bookings, so the placeholder is shown and
                // nothing is appended. A later empty page only marks the adapter complete.
                if (isFirstPageRequest) {
                    isFirstPageRequest = false;
                    loadNoRessPlaceholder = (result == null || result.countBookings() == 0);
                }

                if (result != null) {
                    // A null result leaves the adapter's completion state unchanged.
                    if (!result.hasMoreResults()) {
                        adapter.setComplete(true);
                    }
                }

                if (loadNoRessPlaceholder) {
                    _loadNoResultsPlaceholder();
                }
                else if (result != null) {
                    _updateList(result.buildFlatList());
                }
            }
        });
    }

    private void _loadNoResultsPlaceholder() {
        findViewById(R.id.historicbookings2_frame_noresults).setVisibility(View.VISIBLE);
    }

    /**
     * Appends a page's flattened items and merges period headers across the page boundary. When
     * something is already shown, the new list must start with a HistoricBookingsPeriod, because
     * its first element is cast without a type check.
     */
    private void _updateList(ArrayList<GroupedHistoricBookingsAbstractListItem> _newItems) {
        if (_newItems != null && _newItems.size() > 0) {

            if (this.items.size() > 0) {
                HistoricBookingsPeriod lastItem = _findLastDateItem(this.items);

                // Skip the first period header of the new page if it repeats the last one shown
                if (lastItem != null) {
                    HistoricBookingsPeriod firstNewItem = (HistoricBookingsPeriod) _newItems.get(0);
                    String lastDate = lastItem.getPeriodDescription();
                    String firstDate = firstNewItem.getPeriodDescription();
                    // Example: the list ends with lines under a "May" header and the next page
                    // starts with a "May" header. That header is dropped, so its lines continue
                    // under the existing one.
                    if (lastDate.equals(firstDate)) {
                        _newItems.remove(0);
                    }
                }
            }

            // Taken before addAll, so it is the index of the first inserted row. The inserted
            // count is read after any header removal, so both values match what was actually
            // added.
            int contentChangedFromIndex = this.items.size();
            this.items.addAll(_newItems);
            adapter._setItems(this.items);

            adapter.notifyItemRangeInserted(
                    contentChangedFromIndex,
                    _newItems.size());
        }
    }

    /**
     * Walks backwards from the end and returns the nearest TYPE_PERIOD item. Returns null for an
     * empty list or one with no headers.
     */
    private HistoricBookingsPeriod _findLastDateItem(ArrayList<GroupedHistoricBookingsAbstractListItem> items) {
        HistoricBookingsPeriod res = null;
        int pos = items.size() - 1;

        while (res == null && pos >= 0) {
            GroupedHistoricBookingsAbstractListItem item = items.get(pos);
            if (item.getType() == GroupedHistoricBookingsAbstractListItem.TYPE_PERIOD) {
                res = (HistoricBookingsPeriod) item;
            }

            pos--;
        }

        return res;
    }

    @Override
    public void onGetGroupedHistoricBookingsError(final String error) {
        loadingMoreResults = false;

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.setIndeterminate(false);
                    progress.setVisibility(View.INVISIBLE);
                }

                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);

                // A failed first request also shows the no-results frame, in addition to the error
                // toast. Errors on later pages only show the toast.
                if (isFirstPageRequest) {
                    isFirstPageRequest = false;
                    _loadNoResultsPlaceholder();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Indexes items directly by adapter position, which lines up because the adapter holds
        // this same list.
        GroupedHistoricBookingsAbstractListItem item = items.get(position);
        if (item instanceof HistoricBookingLine) {
            HistoricBookingLine line = (HistoricBookingLine) item;

            // Lines without a positive booking id do nothing on tap, and so do lines matching none
            // of the four kinds. The checks run in this order, so a line reporting more than one
            // kind goes to the first match.
            if (line.getIdBooking() > 0) {
                if (line.isParkingBooking()) {
                    _gotoParkingBooking(line.getIdBooking());
                }
                else
                if (line.isTransferBooking()) {
                    _gotoTransferBooking(line.getIdBooking());
                }
                else
                if (line.isTransitTicket()) {
                    _gotoTransitTicketDetails(line.getIdBooking());
                }
                else
                if (line.isMobilityBooking()) {
                    _gotoMobilityBooking(line.getIdBooking());
                }
            }
        }
    }

    private void _gotoMobilityBooking(final long idBooking) {
        tuiController.getNavigationController().gotoMobilityBookingDetail(idBooking);
    }

    private void _gotoTransitTicketDetails(long idBooking) {
        tuiController.getNavigationController().gotoTransitTicketsList(idBooking);
    }

    /**
     * The fetch runs off the UI thread. Navigation happens only for a non-null booking that is not
     * isQoobProtocol. Any exception hides the progress bar.
     */
    private void _gotoParkingBooking(final long id) {
        // The progress bar is shown on the UI thread before the background fetch starts.
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server call blocks the worker thread. pb is final so that the UI-thread
                    // Runnable can capture it.
                    final ParkingBooking pb = tuiController.
                            getAppController().
                            getParkingBookingManager().
                            getParkingBookingFromServer(id);

                    if (pb != null && !pb.isQoobProtocol()) {
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setIndeterminate(false);
                                tuiController.getNavigationController().gotoParkingBookingDetails(pb);

                            }
                        });
                    }
                }
                catch (Exception e) {
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setIndeterminate(false);
                            progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    private void _gotoTransferBooking(final long id) {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first lookup passes false. If it returns null, a second lookup passes
                    // true, and only a non-null booking from either call leads to navigation. An
                    // exception in either call hides the progress bar.
                    Booking bookingFromServer = tuiController
                            .getAppController()
                            .getTransferBookingManager()
                            .getBookingFromServer(id, false);

                    if (bookingFromServer == null) {
                        bookingFromServer = tuiController
                                .getAppController()
                                .getTransferBookingManager()
                                .getBookingFromServer(id, true);
                    }


                    if (bookingFromServer != null) {
                        // Copied into a final local because bookingFromServer is reassigned and so
                        // cannot be captured by the inner Runnable.
                        final Booking bookingToNavigate = bookingFromServer;

                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setIndeterminate(false);
                                tuiController.getNavigationController().gotoBookingDetails(bookingToNavigate);
                            }
                        });
                    }
                }
                catch (Exception e) {
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setIndeterminate(false);
                            progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


    /**
     * Starts loading the given page unless a request is already in flight. The method is
     * synchronized so that two concurrent callers cannot both pass the check. Calls made while
     * busy are dropped, not queued.
     */
    public synchronized void fetchMoreItemsFromServer(final HistoricBookingsPage pageToRequest) {
        if (!loadingMoreResults) {

            loadingMoreResults = true;
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(true);

            final GetGroupedHistoricBookingsCallback callback = this;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getCommonBookingManager().getGroupedHistoricBookings(
                            tuiController.getContext(), callback, pageToRequest);
                }
            });
        }
    }
}
