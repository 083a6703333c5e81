/*
 * Shows one payment profile's wallet balance and a paged list of its movements grouped under date
 * headers, and opens the booking or ticket behind a tapped movement. The constructor builds the
 * list and requests page 0 in the background. Results arrive in onGetWalletMovementsOk or
 * onGetWalletMovementsError, which post view work to the UI thread to hide progress, show the
 * balance and append items. fetchMoreItemsFromServer raises page and asks for the next one, while
 * loadingMoreResults keeps at most one request running. The items list is shared with the adapter,
 * so each append goes into that list and is followed by an insert notification.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetWalletMovementsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.WalletDailyMovements;
import com.caldalio.umabase.model.user.WalletMovement;
import com.caldalio.umabase.model.user.WalletMovementAbstractListItem;
import com.caldalio.umabase.model.user.WalletMovementsByDatePage;
import com.caldalio.umabase.model.util.Currency;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.wallet.WalletMovementAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;

import java.util.ArrayList;

public class WalletMovementsScene extends Scene implements INavigateUpCapableScene,IBackCapableScene, GetWalletMovementsCallback,
        RecyclerTouchListener.OnItemClickListener{

    /**
     * Page size sent with every request; it also sets the starting capacity of items to 11.
     */
    private static final int RESULTS_PER_PAGE=10;

    private final WalletMovementAdapter adapter;
    private final RecyclerView list;
    /**
     * Backing list shared with the adapter, holding date headers and movements in display order.
     * It is appended to in _updateMovementsList and indexed by adapter position in onItemClick.
     */
    private final ArrayList<WalletMovementAbstractListItem> items;
    private final ProgressBar progress;
    private final View panelBalance;
    private final TextView lblBalance;

    /**
     * Profile whose id is sent with each movements request and whose name heads the scene.
     */
    private PaymentProfile pp;

    /**
     * Page index passed to getWalletMovements. It starts at 0, is raised in
     * fetchMoreItemsFromServer and is lowered again when a request fails. It is volatile because
     * the background runnable reads it.
     */
    private volatile int page=0;

    /**
     * True while a movements request is outstanding. It is set before each request starts and
     * cleared first thing in both result callbacks, so fetchMoreItemsFromServer ignores calls
     * until the current page has answered. It is volatile because the callbacks clear it outside
     * the UI-thread runnables.
     */
    private volatile boolean loadingMoreResults=false;

    public WalletMovementsScene(final TakseeUIController tuiController, PaymentProfile pp){
        super(tuiController, R.layout.scn_walletmovements,R.string.walletmovements_title,  1);
        this.pp=pp;

        TextView txt;
        txt=(TextView)findViewById(R.id.walletmovs_txt_name);
        txt.setText(pp.getName());


        lblBalance=(TextView)findViewById(R.id.walletmovs_lbl_balance);
        // The balance views stay hidden until the first page arrives and _updateWalletInfo fills
        // them.
        lblBalance.setVisibility(View.GONE);
        panelBalance=findViewById(R.id.walletmovs_panel_balance);
        panelBalance.setVisibility(View.GONE);

        progress=(ProgressBar)findViewById(R.id.walletmovs_progress);
        progress.setIndeterminate(true);

        list=(RecyclerView)findViewById(R.id.walletmovs_list);
        // A capacity of RESULTS_PER_PAGE+1 is only a starting size; the list grows as pages are
        // appended.
        items =new ArrayList<>(RESULTS_PER_PAGE+1);

        this.adapter=new WalletMovementAdapter(tuiController,items, this);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
        // Taps and long taps on the list are routed to onItemClick and onItemLongClick of this
        // scene.
        list.addOnItemTouchListener(new RecyclerTouchListener(getContext(), list, this));

        // Set before the first request is queued, so an early fetchMoreItemsFromServer call cannot
        // start a second, parallel request.
        loadingMoreResults=true;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Reads page when the runnable runs. The flag set above keeps
                // fetchMoreItemsFromServer from raising it first, so this asks for page 0.
                tuiController.getAppController().getCommonBookingManager().getWalletMovements(tuiController.getContext(), pp.getId(),
                        WalletMovementsScene.this, WalletMovementsScene.this.page, RESULTS_PER_PAGE);
            }
        });
    }

    @Override
    public void onNavigateUp() {
        this.tuiController.backToPrevState();
    }
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }




    /**
     * Clears the loading flag at once, then on the UI thread stops the progress indicator,
     * refreshes the balance and appends the page. When the server reports no more results the
     * adapter is marked complete, and nothing here sets it back.
     */
    @Override
    public void onGetWalletMovementsOk(final WalletMovementsByDatePage moventsPage, int fromIndex){
        loadingMoreResults=false;
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(progress!=null){
                    progress.setIndeterminate(false);
                    progress.setVisibility(View.INVISIBLE);
                }
                WalletMovementsScene.this._updateWalletInfo(moventsPage);

                if(!moventsPage.hasMoreResults()){
                    WalletMovementsScene.this.adapter.setComplete(true);
                }

                // Flattens the page into the adapter's item form. The first element may be a date
                // header that repeats the day already at the end of the list.
                ArrayList<WalletMovementAbstractListItem> newItemsList= moventsPage.buildGroupedByDateList();
                WalletMovementsScene.this._updateMovementsList(newItemsList);
            }
        });
    }

    /**
     * Appends a page to items and merges a day that spans two pages. If the new list starts with a
     * date header whose date equals the last date header already shown, that header is dropped and
     * the page's movements continue under the existing one. Example: the list ends with header D
     * plus 2 movements, and the page is header D, 3 movements, header E and 1 movement; header D
     * is removed and 5 items are appended. A null or empty page leaves the list and adapter
     * untouched.
     */
    private void _updateMovementsList(final ArrayList<WalletMovementAbstractListItem> newItemsList){
        if(newItemsList!=null && newItemsList.size()>0){
            if (items.size()>0){
                // last day on current list
                WalletDailyMovements lastDay= _findLastDateItem(items);
                if(lastDay!=null){
                    WalletMovementAbstractListItem firstItemFromServer= newItemsList.get(0);
                    if(firstItemFromServer instanceof WalletDailyMovements){
                        if (lastDay.getDate().equals(((WalletDailyMovements) firstItemFromServer).getDate())){
                            // remove first element from server list
                            newItemsList.remove(0);
                        }
                    }
                }
            }

            // The position is taken before addAll so the insert notification covers exactly the
            // new tail: with 12 items and 5 new ones, positions 12 to 16 are announced.
            int insertPos=items.size();
            items.addAll(newItemsList);
            adapter._setItems(items);
            adapter.notifyItemRangeInserted(insertPos, newItemsList.size());
        }
    }

    /**
     * Scans backward from the end and returns the last date header, or null if there is none. An
     * empty list skips the loop and returns null.
     */
    private WalletDailyMovements _findLastDateItem(final ArrayList<WalletMovementAbstractListItem> searchList){
        int i=searchList.size()-1;
        WalletDailyMovements foundDateItem=null;
        while((foundDateItem==null) && i>=0){
            WalletMovementAbstractListItem item=searchList.get(i);
            // type 1 marks a date header item
            if (item.getType()== WalletMovementAbstractListItem.TYPE_DATE){
                foundDateItem=(WalletDailyMovements)item;
            }
            i--;
        }
        return foundDateItem;
    }

    /**
     * Shows the page's balance and currency name. An unknown currency name falls back to EURO for
     * formatting, while the raw name is still shown. The balance is balanceCents divided by the
     * currency's min value divisor before formatting.
     */
    private void _updateWalletInfo(final WalletMovementsByDatePage moventsPage){
        Currency currency= Currency.getCurrencyByName(moventsPage.getCurrency());
        if(currency==null){
            currency=Currency.EURO;
        }
        if(currency !=null){
            lblBalance.setVisibility(View.VISIBLE);
            panelBalance.setVisibility(View.VISIBLE);

            // The balance and currency text views are looked up on each call rather than kept in
            // fields.
            TextView txtBalance=(TextView)findViewById(R.id.walletmovs_txt_balance);
            txtBalance.setText(currency.formatNumber(moventsPage.getBalanceCents()/currency.getMinValueDivisor()));
            TextView txtCurrency=(TextView)findViewById(R.id.walletmovs_txt_currency);
            txtCurrency.setText(moventsPage.getCurrency());
        }

    }

    /**
     * Undoes the page raise made by fetchMoreItemsFromServer so the next call asks for the same
     * page again. For example, page 2 is raised to 3, the request fails, page returns to 2, and
     * the next call requests 3 once more. The flag is cleared so that the retry is allowed, and
     * the error text is shown as a toast on the UI thread.
     */
    @Override
    public void onGetWalletMovementsError(final String error) {
        page--;
        loadingMoreResults=false;
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(progress!=null){
                    progress.setIndeterminate(false);
                    progress.setVisibility(View.INVISIBLE);
                }
                WalletMovementsScene.this.tuiController.showToast(error,true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }




    /**
     * position indexes items, so date headers and other non-movement items do nothing. Movements
     * without a positive booking id are ignored too. The kinds are checked in order and the first
     * match wins. Parking and transfer bookings are fetched before navigating, while transit
     * tickets and mobility bookings navigate straight away with the id.
     */
    @Override
    public void onItemClick(View view, int position) {
        WalletMovementAbstractListItem item=items.get(position);
        if (item instanceof WalletMovement) {
            WalletMovement movement=(WalletMovement)item;
            final Long bookingId = movement.getBookingId();
            if (bookingId != null && bookingId > 0) {
                if (movement.isParkingBookingMovement()) {
                    _gotoParkingBooking(bookingId);
                } else if(movement.isTransferBookingMovement()) {
                    _gotoTransferBooking(bookingId);
                } else if(movement.isTransitTicketMovement()) {
                    this.tuiController.getNavigationController().gotoTransitTicketsList(bookingId);
                } else if(movement.isMobilityBookingMovement()) {
                    this.tuiController.getNavigationController().gotoMobilityBookingDetail(bookingId);
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Shows the progress indicator and fetches the parking booking off the UI thread, then
     * navigates to its details on the UI thread. A null booking or any exception only hides the
     * progress; on success the indicator stops animating but is left visible.
     */
    private void _gotoParkingBooking(final long id) {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    final ParkingBooking pb = WalletMovementsScene.this.tuiController
                            .getAppController()
                            .getParkingBookingManager()
                            .getParkingBookingFromServer(id);
                    if (pb!=null) {
                        WalletMovementsScene.this.tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setIndeterminate(false);
                                WalletMovementsScene.this.tuiController.getNavigationController()
                                        .gotoParkingBookingDetails(pb);
                            }
                        });
                    } else {
                        _hideProgress();
                    }
                } catch(Exception e){
                    // errors only hide the progress indicator
                    _hideProgress();
                }
            }
        });
    }

    /**
     * Follows the same pattern as _gotoParkingBooking, except that a null result from the first
     * lookup triggers a second lookup with the flag argument set to true before giving up.
     */
    private void _gotoTransferBooking(final long id) {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Booking b = WalletMovementsScene.this.tuiController
                            .getAppController()
                            .getTransferBookingManager()
                            .getBookingFromServer(id,false);
                    if(b==null){
                        b = WalletMovementsScene.this.tuiController
                                .getAppController()
                                .getTransferBookingManager()
                                .getBookingFromServer(id,true);
                    }
                    if(b!=null) {
                        final Booking bookingToNavigate=b;
                        WalletMovementsScene.this.tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setIndeterminate(false);
                                WalletMovementsScene.this.tuiController.getNavigationController()
                                        .gotoBookingDetails(bookingToNavigate);
                            }
                        });
                    } else {
                        _hideProgress();
                    }
                }catch(Exception e) {
                    // errors only hide the progress indicator
                    _hideProgress();
                }
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from the background runnables above.
     */
    private void _hideProgress() {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Requests the next page unless one is already loading. The synchronized modifier together
     * with the flag lets at most one caller through per request, and the flag stays set until a
     * result callback clears it. It changes progress views directly, so it must be called on the
     * UI thread.
     */
    public synchronized void fetchMoreItemsFromServer(){
        if(!loadingMoreResults){
            loadingMoreResults=true;
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(true);
            // Raised before queuing the request, which reads page when it runs;
            // onGetWalletMovementsError lowers it again on failure.
            page++;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    WalletMovementsScene.this.tuiController.getAppController()
                            .getCommonBookingManager().getWalletMovements(
                                    WalletMovementsScene.this.tuiController.getContext() ,
                                    WalletMovementsScene.this.pp.getId(),
                                    WalletMovementsScene.this,
                                    WalletMovementsScene.this.page,
                                    RESULTS_PER_PAGE);
                }
            });
        }
    }

}
