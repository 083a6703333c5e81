/*
 * Feeds a RecyclerView with a mixed list of wallet movements and daily date headers, choosing each
 * row layout from the item's getType value. Movement rows get the shared image cache and a
 * reference back to this adapter, so a finished icon download can call imageReady, which redraws
 * that row on the UI thread. Binding the last row while the complete flag is false asks the scene
 * to fetch more items, which gives endless scrolling until setComplete(true) is called.
 */
package com.caldalio.umabase.ui.adapters.wallet;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.WalletDailyMovements;
import com.caldalio.umabase.model.user.WalletMovement;
import com.caldalio.umabase.model.user.WalletMovementAbstractListItem;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.WalletMovementsScene;
import com.caldalio.umabase.util.RemoteFilesCache;

import java.util.ArrayList;

public class WalletMovementAdapter extends RecyclerView.Adapter<WalletMovementAbstractViewHolder>{

    private final TakseeUIController tuiController;
    /**
     * Held by reference and swapped by _setItems, which calls no notify method, so the caller must
     * tell the adapter about changes.
     */
    private ArrayList<WalletMovementAbstractListItem> items;

    private RemoteFilesCache imagesCache;
    private WalletMovementsScene movsScene;

    /**
     * Starts false, so the end-of-list fetch stays active until setComplete(true).
     */
    private boolean complete;

    public WalletMovementAdapter(TakseeUIController tuiController, ArrayList<WalletMovementAbstractListItem> items, WalletMovementsScene wms) {
        this.tuiController = tuiController;
        this.items = items;

        this.imagesCache = RemoteFilesCache.getInstance(tuiController.getContext());

        this.movsScene = wms;
    }

    @Override
    public WalletMovementAbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        WalletMovementAbstractViewHolder vh;
        // view type 1 is a date group header
        if (viewType == 1){
            View vi = tuiController.inflateView(R.layout.item_walletmovementgroupdate, parent, false);
            vh = new WalletMovementGroupDateViewHolder(vi);
        } else {
            View vi = tuiController.inflateView(R.layout.item_walletmovement, parent, false);
            vh = new WalletMovementViewHolder(vi, imagesCache, this);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(WalletMovementAbstractViewHolder vh, int position) {
        // Dispatch goes by holder class because onCreateViewHolder tied each holder class to one
        // view type.
        if (vh instanceof WalletMovementViewHolder){
            _bindMovement((WalletMovementViewHolder) vh, position);
        } else if (vh instanceof WalletMovementGroupDateViewHolder){
            _bindDateGroup((WalletMovementGroupDateViewHolder) vh, position);
        }

        // scroll infinito
        if (!isComplete() && position == items.size() - 1){
            movsScene.fetchMoreItemsFromServer();
        }
    }

    private void _bindDateGroup(WalletMovementGroupDateViewHolder vh, int position) {
        WalletMovementAbstractListItem item;
        item = items.get(position);

        // A null or mismatched item returns without binding, so the holder keeps whatever it
        // showed before.
        if (item == null || !(item instanceof WalletDailyMovements)){
            return;
        }

        vh.bind((WalletDailyMovements) item);
    }

    private void _bindMovement(WalletMovementViewHolder vh, int position) {
        WalletMovementAbstractListItem item;
        item = items.get(position);

        if (item == null || !(item instanceof WalletMovement)){
            return;
        }

        vh.bind((WalletMovement)item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item is dereferenced here without a check, so the list must contain no null entries
        // even though the bind helpers test for null.
        return items.get(position).getType();
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    public void _setItems(ArrayList<WalletMovementAbstractListItem> items) {
        this.items = items;
    }

    /**
     * The change notice is posted through runOnUIThread, so it does not depend on which thread the
     * download callback runs on.
     */
    public void imageReady(final int position) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

}
