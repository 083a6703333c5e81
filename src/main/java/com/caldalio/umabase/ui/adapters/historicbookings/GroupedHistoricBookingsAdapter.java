/*
 * Feeds a RecyclerView with a flat list that mixes day headers and booking lines, and chooses the
 * holder by each item's getType, where 1 means header. It also pages. When the last row is bound
 * and the list is not marked complete, it finds the last-listed booking id of each of four booking
 * kinds near the end of the list and asks the scene for the next page based on them. The adapter
 * only keeps a reference to the list, which _setItems swaps, plus the complete flag, which callers
 * set through setComplete.
 */
package com.caldalio.umabase.ui.adapters.historicbookings;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsAbstractListItem;
import com.caldalio.umabase.model.booking.HistoricBookingLine;
import com.caldalio.umabase.model.booking.HistoricBookingsPage;
import com.caldalio.umabase.model.booking.HistoricBookingsPeriod;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.HistoricBookingsScene2;
import com.caldalio.umabase.util.RemoteFilesCache;

import java.util.ArrayList;

/**
 * Adapter para mostrar las reservas agrupadas en dias + las cabeceras de dia
 *
 */
public class GroupedHistoricBookingsAdapter extends RecyclerView.Adapter<GroupedHistoricBookingsAbstractViewHolder> {

    /**
     * Page size sent with every request, for both the first page and follow-ups.
     */
    private static final int RESULTS_PER_PAGE = 16;

    /**
     * Must be non-null before the RecyclerView asks for counts or types, since getItemCount and
     * getItemViewType dereference it directly.
     */
    private ArrayList<GroupedHistoricBookingsAbstractListItem> items = null;

    // other controllers
    private final TakseeUIController tuiController;
    private final HistoricBookingsScene2 histScene;
    private final RemoteFilesCache imagesCache;

    /**
     * Starts false. While it is false, binding the last position triggers another page request.
     */
    private boolean complete;

    // --------------------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------------------
    public GroupedHistoricBookingsAdapter(TakseeUIController tuiController,
                                          ArrayList<GroupedHistoricBookingsAbstractListItem> items,
                                          HistoricBookingsScene2 histScene)
    {
        super();

        this.tuiController = tuiController;
        this.items = items;
        // One cache instance, taken with the controller's context and handed to every booking
        // holder, so rows share downloaded icons.
        this.imagesCache = RemoteFilesCache.getInstance(tuiController.getContext());
        this.histScene = histScene;
    }


    // --------------------------------------------------------------------------------------------
    // create view holder
    // --------------------------------------------------------------------------------------------
    @Override
    public GroupedHistoricBookingsAbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        GroupedHistoricBookingsAbstractViewHolder res = null;
        // view type 1: period header
        if (viewType == 1)
        {
            v = tuiController.inflateView(R.layout.item_grhistoricbookings_header, parent, false);
            res = new GroupedHistoricBookingsHeaderViewHolder(v);
        }
        else
        {
            // Every view type other than 1 lands here, so an item whose getType is not 1 gets a
            // booking holder. _bindBookingLine then binds nothing if the item is not a
            // HistoricBookingLine.
            v = tuiController.inflateView(R.layout.item_grhistoricbookings_booking, parent, false);
            res = new GroupedHistoricBookingViewHolder(v, imagesCache, this);
        }

        return res;
    }

    // --------------------------------------------------------------------------------------------
    // replace the contents of a view
    // --------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(GroupedHistoricBookingsAbstractViewHolder holder, final int position) {

        // The holder class decides which model type is bound. Each helper checks the item at the
        // position again, and a null or mismatched item leaves the holder's previous content in
        // place.
        if (holder instanceof GroupedHistoricBookingViewHolder)
        {
            _bindBookingLine((GroupedHistoricBookingViewHolder)holder, position);
        }
        else
        {
            if (holder instanceof  GroupedHistoricBookingsHeaderViewHolder)
                _bindPeriod((GroupedHistoricBookingsHeaderViewHolder)holder, position);
        }

        // hay que bajar a pedir mas?
        if (!isComplete())     // si esta_completo significa que ya es el final de la lista
        {
            // Only the final position triggers paging, so each bind of the last row while
            // incomplete issues a request. For example, with 40 items, binding position 39 asks
            // for the next 16.
            if (position == items.size() - 1)
            {
                long idTransferBooking = 0;
                long idParkingBooking = 0;
                long idMobilityBooking = 0;
                long idTransitBooking = 0;

                long[] aLast = _findLastBookingIdsByType();
                idTransferBooking = aLast[0];
                idParkingBooking = aLast[1];
                idMobilityBooking = aLast[2];
                idTransitBooking = aLast[3];

                // HistoricBookingsPage takes the ids in the order transfer, parking, transit,
                // mobility. This differs from the array order returned by
                // _findLastBookingIdsByType, which is transfer, parking, mobility, transit.
                histScene.fetchMoreItemsFromServer(new HistoricBookingsPage(RESULTS_PER_PAGE, idTransferBooking,idParkingBooking,idTransitBooking,idMobilityBooking));
            }
        }
    }

    /**
     * Walks the list from the end toward the start and keeps the first positive booking id it
     * meets for each kind. Each line fills at most one slot because the checks are chained with
     * else-if. Kinds with no matching line stay 0, the same value buildFirstPageFilter uses.
     * Example: scanning back over a transfer line with id 42, then a header, then a parking line
     * with id 17 gives {42, 17, 0, 0} if nothing else matches.
     */
    private long[] _findLastBookingIdsByType(){
        long[] res = {0,0,0,0};
        long idTransferBooking = 0;
        long idParkingBooking = 0;
        long idMobilityBooking = 0;
        long idTransitBooking = 0;
        if (items != null && items.size() > 0) {
            // The scan stops before index 0, and stops early once all four ids are non-zero.
            for (int i = items.size() -1; i > 0 && (idTransferBooking==0 || idParkingBooking == 0||idMobilityBooking==0||idTransitBooking==0); i--) {
                GroupedHistoricBookingsAbstractListItem item = items.get(i);
                if (item != null && item instanceof HistoricBookingLine) {
                    HistoricBookingLine line = (HistoricBookingLine) item;
                    // Lines with an id of 0 or less are not used as a paging id; they are the same
                    // lines whose row arrow is hidden.
                    if (line.getIdBooking() > 0) {
                        if (idTransferBooking==0 && line.isTransferBooking()) {
                            idTransferBooking = line.getIdBooking();
                        } else if (idParkingBooking==0 && line.isParkingBooking()) {
                            idParkingBooking = line.getIdBooking();
                        } else if (idMobilityBooking==0 && line.isMobilityBooking()) {
                            idMobilityBooking = line.getIdBooking();
                        } else if (idTransitBooking==0 && line.isTransitTicket()) {
                            idTransitBooking = line.getIdBooking();
                        }
                    }
                }

            }
        }
        res[0] = idTransferBooking;
        res[1] = idParkingBooking;
        res[2] = idMobilityBooking;
        res[3] = idTransitBooking;

        return res;
    }

    private void _bindPeriod(GroupedHistoricBookingsHeaderViewHolder holder, int position)
    {
        GroupedHistoricBookingsAbstractListItem gbaItem = items.get(position);
        if (gbaItem != null && gbaItem instanceof HistoricBookingsPeriod)
            holder.bind((HistoricBookingsPeriod)gbaItem);
    }

    private void _bindBookingLine(GroupedHistoricBookingViewHolder holder, int position)
    {
        GroupedHistoricBookingsAbstractListItem gbaItem = items.get(position);
        if (gbaItem != null && gbaItem instanceof HistoricBookingLine)
            holder.bind((HistoricBookingLine)gbaItem, position);
    }

    // --------------------------------------------------------------------------------------------
    // get the number of items
    // --------------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // --------------------------------------------------------------------------------------------
    // get the view type
    // --------------------------------------------------------------------------------------------
    @Override
    public int getItemViewType(int position)
    {
        GroupedHistoricBookingsAbstractListItem gbaItem = items.get(position);

        // Each item must be non-null here. The returned type selects the holder in
        // onCreateViewHolder.
        return gbaItem.getType();
    }

    // --------------------------------------------------------------------------------------------
    // complete
    // --------------------------------------------------------------------------------------------
    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    public boolean isComplete()
    {
        return complete;
    }

    // --------------------------------------------------------------------------------------------
    // add items
    // --------------------------------------------------------------------------------------------
    public void _setItems(ArrayList<GroupedHistoricBookingsAbstractListItem> items)
    {
        // Replaces the reference without notifying, so the caller must call a notify method
        // afterwards for the RecyclerView to show the new contents.
        this.items = items;
    }


    // --------------------------------------------------------------------------------------------
    // callback to indicate image has been downloaded
    // --------------------------------------------------------------------------------------------
    public void imageReady(final int position)
    {
        // notifyItemChanged is posted through the controller's UI-thread runner, so this method
        // can be called from the download callback. Only that one position is rebound.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    // --------------------------------------------------------------------------------------------
    // filter
    // --------------------------------------------------------------------------------------------
    public HistoricBookingsPage buildFirstPageFilter() {
        // Request for the first page: the 16-result size with all four booking ids at 0, the same
        // value _findLastBookingIdsByType reports for a kind it did not find.
        return new HistoricBookingsPage(RESULTS_PER_PAGE,0,0,0,0);
    }
}
