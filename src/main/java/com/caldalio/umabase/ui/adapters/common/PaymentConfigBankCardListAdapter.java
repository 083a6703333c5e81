/*
 * Lists the user's bank cards on the payment settings screen, each row showing the card's display
 * name, a logo chosen by the card and a delete button. Whether deleting is offered is fixed for
 * the whole adapter at construction. Taps are passed to the payment config scene, which carries
 * out the removal.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.ui.scenes.common.StdPaymentConfigScene;

public class PaymentConfigBankCardListAdapter extends ArrayAdapter<CreditCard> {

    private final StdPaymentConfigScene paymentConfigScene;
    private final LayoutInflater inflater;
    private final boolean enableDeletePMs;

    public PaymentConfigBankCardListAdapter(Context context, CreditCard[] list,
                                            StdPaymentConfigScene paymentConfigScene, boolean enableDeletePMs) {
        // The base class keeps this resource, but the rows built by getView below come from the
        // bank-card layout instead.
        super(context, R.layout.item_paymentmethod_withheader /*item layout resource*/, list);
        this.paymentConfigScene = paymentConfigScene;
        this.enableDeletePMs = enableDeletePMs;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If we weren't given a view, inflate one
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_paymentconfig_bankcard, parent, false);
        }

        // Configure the view
        if (convertView != null) {
            final CreditCard entry = getItem(position);
            TextView txt = (TextView) convertView.findViewById(R.id.itemcard_txt);
            ImageView imgLogo = (ImageView) convertView.findViewById(R.id.itemcard_img);
            ImageView imgDelete = (ImageView) convertView.findViewById(R.id.itemcard_delete);
            txt.setText(entry.getDisplayName());
            imgLogo.setImageResource(entry.getColorIconId());
            // When deletion is enabled, the listener is replaced on every bind so it refers to the
            // card now in the row.
            if (enableDeletePMs) {
                imgDelete.setVisibility(View.VISIBLE);
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paymentConfigScene._deleteCard(entry);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the text lays out the
                // same whether or not deletion is offered.
                imgDelete.setVisibility(View.INVISIBLE);
            }

        }
        return convertView;
    }
}
