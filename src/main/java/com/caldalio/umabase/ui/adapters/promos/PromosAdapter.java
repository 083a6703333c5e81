/*
 * Shows an array of promos in a RecyclerView. Rows are inflated from the promo item layout through
 * the UI controller, and each bind passes the promo at that position to PromoHolder. The array
 * reference is fixed at construction, so only its contents can change afterwards.
 */
package com.caldalio.umabase.ui.adapters.promos;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.Promo;
import com.caldalio.umabase.ui.TakseeUIController;

public class PromosAdapter extends RecyclerView.Adapter<PromoHolder>{

    private final TakseeUIController tuiController;
    private final Promo[] promos;

    public PromosAdapter(TakseeUIController tuiController, Promo[] promos){
        this.tuiController = tuiController;
        this.promos = promos;
    }

    @Override
    public PromoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = tuiController.inflateView(R.layout.item_promo,viewGroup,false);
        return new PromoHolder(v);
    }

    @Override
    public void onBindViewHolder(PromoHolder promoHolder, int i) {
        promoHolder.bind(_getItem(i), tuiController);
    }

    /**
     * Returns null instead of throwing when the array is null or the position is at or past its
     * length; the holder then shows empty text.
     */
    private Promo _getItem(int position){
        return promos != null && promos.length > position ? promos[position] : null;
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so no rows are created or bound.
        return promos == null ? 0 : promos.length;
    }
}
