/*
 * Lets the user choose supplier services of one transit title and turns the choice into a ticket
 * order. The constructor adds the line header and an optional title description, then lists the
 * title's own supplier services, so there is nothing to load and the spinner is hidden at once.
 * Each tap updates the selection held by the adapter and refreshes the Continue button. Continue
 * builds a TransitTitleTicketsOrder with one PurchaseItem per selected service and forwards it
 * either to the booking-break QR flow or to the purchase summary. Back and up both return to the
 * transit home map when an origin exists.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitBusStopDetail;
import com.caldalio.umabase.model.transit.TransitTitle;
import com.caldalio.umabase.model.transit.TransitTitleService;
import com.caldalio.umabase.model.transit.TransitTitleTicketsOrder;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.PurchaseItem;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transit.TransitBusLineAdapter;
import com.caldalio.umabase.ui.adapters.transit.TransitTitleServiceAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.StringUtils;

public class SelectTransitTitleServicesScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, RecyclerTouchListener.OnItemClickListener {
    private final Button btnContinue;
    private final long ppId;
    private final long tpId;
    private final TransitBusStop origin;
    /**
     * The destination is kept only as a stop id, which goes straight into the order.
     */
    private final String destinationStopId;
    private final TransitTitle transitTitle;
    private TransitTitleServiceAdapter adapter;
    private final TransitBusLine line;

    /**
     * ppId and tpId must be non-null because they are unboxed into long fields. transitTitle must
     * also be non-null, since the constructor reads it at once.
     */
    public SelectTransitTitleServicesScene(TakseeUIController tuiController, Long ppId, Long tpId, TransitBusStop origin, String destinationStopId, TransitBusLine line, TransitTitle transitTitle) {
        super(tuiController, R.layout.scn_transitselecttitles, R.string.transitselecttitleservices_title, 1);
        this.ppId = ppId;
        this.tpId = tpId;
        this.origin = origin;
        this.destinationStopId = destinationStopId;
        this.line = line;
        this.transitTitle = transitTitle;

        LinearLayout mainPanel = (LinearLayout) findViewById(R.id.transitselecttitles_panel_header);
        TransitBusLineAdapter.addBusLineHeader(tuiController, origin, line, mainPanel);

        // The description block is inflated and appended below the line header only when the title
        // has description text.
        if (StringUtils.isNoEmpty(transitTitle.getDescription())) {
            ViewGroup groupTitleDesc = (ViewGroup) tuiController.inflateView(R.layout.item_selecttransittitleservicetitledesc, mainPanel, false);
            mainPanel.addView(groupTitleDesc);
            TextView titleDescTxt = ((TextView) groupTitleDesc.findViewById(R.id.itemselecttransittitlesservicestitledesc_txt));
            titleDescTxt.setText(transitTitle.getDescription());
        }

        // The progress bar is hidden immediately because the services come with transitTitle and
        // no loading happens.
        findViewById(R.id.transitselecttitles_progress).setVisibility(View.GONE);

        btnContinue = (Button) findViewById(R.id.transitselecttitles_btn_continue);
        btnContinue.setOnClickListener(this);

        adapter = new TransitTitleServiceAdapter(tuiController, transitTitle.getSupplierServiceList());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.transitselecttitles_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, this));

        // This first call disables Continue when nothing is selected and sets its initial label.
        _updateContinueState();
    }

    private void _updateContinueState() {
        int selectedCount = adapter.getSelectedItemsCount();
        btnContinue.setEnabled(selectedCount > 0);
        // getQuantityString picks the plural form by count and inserts the count. For example,
        // with 2 selected the button is enabled and shows the plural wording with 2.
        btnContinue.setText(tuiController.getContext().getResources().getQuantityString(R.plurals.transitselecttitleservices_book_action, selectedCount, selectedCount));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.transitselecttitles_btn_continue) {
            _continueWithSelection();
        }
    }

    private void _continueWithSelection() {
        TransitTitleService[] selItems = adapter.getSelectedItems();

        // Without a selection or an origin, the method returns and leaves the button state
        // unchanged.
        if (selItems == null || selItems.length <= 0 || origin == null) {
            // no items to buy, just return
            return;
        }

        // Disabling the button first stops a repeated tap from building a second order before
        // navigation happens.
        btnContinue.setEnabled(false);

        TransitTitleTicketsOrder order = new TransitTitleTicketsOrder(ppId, tpId, origin, destinationStopId);
        PurchaseItem[] items = new PurchaseItem[selItems.length];
        PurchaseItem purchaseItem;
        TransitTitleService serv;
        for (int i = 0; i < items.length; i++) {
            serv = selItems[i];
            // Each selected service becomes its own PurchaseItem carrying the title id. For
            // example, two selected services give two items that share the title id and line id
            // but differ in service id and start time. line must be non-null here.
            purchaseItem = new PurchaseItem(transitTitle.getId(), 1);
            purchaseItem.setServiceId(serv.getIdSupplierService());
            purchaseItem.setLineId(line.getId());
            purchaseItem.setTimeServiceStart(serv.getTimeServiceStart());
            items[i] = purchaseItem;
        }
        order.setItems(items);

        // get booking breaks
        BookingBreak[] bbs = null;
        // Only a TransitBusStopDetail origin carries booking breaks, so a plain TransitBusStop
        // leads to the summary path.
        if (origin instanceof TransitBusStopDetail) {
            bbs = ((TransitBusStopDetail) origin).getBookingBreaks();
        }

        // With booking breaks, the order first goes through the QR booking-break flow, otherwise
        // straight to the summary. Both paths remove this state so that going back from the next
        // screen skips it.
        if (bbs != null && bbs.length > 0) {
            order.setBookingBreaks(bbs);
            tuiController.getNavigationController().gotoTransitBBreaksByQR(order);
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_TITLESERVICES);
        } else {
            tuiController.getNavigationController().gotoTransitTicketsByTitlePurchaseSummary(order);
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_TITLESERVICES);
        }
    }

    @Override
    public boolean onBack() {
        // Back delegates to navigate up, so both follow the same origin-dependent route.
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        if (origin != null) {
            // The transit home map reopens for the same ids and origin instead of popping, and
            // this state is removed from the stack.
            tuiController.getNavigationController().gotoTransitHomeMap(ppId, tpId, origin, null, null, false);
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_TITLESERVICES);
        } else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Selection state lives in the adapter, and the button is refreshed after every tap so
        // that its enabled state and count follow it.
        adapter.setSelectedItem(position);
        _updateContinueState();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
