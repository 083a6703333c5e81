/*
 * Holds the title and description views of one promo row and fills them from a Promo. When given
 * null it blanks both, so a recycled row never shows the previous promo's text.
 */
package com.caldalio.umabase.ui.adapters.promos;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.Promo;
import com.caldalio.umabase.ui.TakseeUIController;

public class PromoHolder extends RecyclerView.ViewHolder {

    private final TextView txtTitle,txtDesc;

    public PromoHolder(View view) {
        super(view);
        txtTitle = (TextView) view.findViewById(R.id.promoitem_txt_title);
        txtDesc= (TextView) view.findViewById(R.id.promoitem_txt_desc);
    }

    public void bind(Promo promo, TakseeUIController tuiController){
        // A null promo arrives when the adapter's position lies past the end of its array or the
        // array is null.
        if(promo == null){
            txtTitle.setText("");
            txtDesc.setText("");
        }else{
            txtTitle.setText(promo.getName());
            txtDesc.setText(promo.getDescription());
        }
    }
}
