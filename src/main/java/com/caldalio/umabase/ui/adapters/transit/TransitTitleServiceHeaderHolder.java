/*
 * Binds a day header row; the holder's root view must itself be the TextView. It shows the item's
 * name, or empty text for a null item, so a recycled header is cleared.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.model.transit.AbstractTransitTitleServiceItem;

public class TransitTitleServiceHeaderHolder
    extends AbstractTransitTitleServiceItemHolder {
    private TextView txtName;

    public TransitTitleServiceHeaderHolder(View view) {
        super(view);
        this.txtName = (TextView) view;
    }

    @Override
    public void bind(AbstractTransitTitleServiceItem item) {
        if (item == null) {
            txtName.setText("");
        } else {
            txtName.setText(item.getName());
        }
    }

}
