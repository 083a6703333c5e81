/*
 * Holds one selectable transit title row and copies a title's selection, name, description and
 * display price into a radio button and three text views.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitTitle;

public class SelectableTransitTitleHolder extends RecyclerView.ViewHolder
{
  private RadioButton radio;
  private TextView txtName;
  private TextView txtDesc;
  private TextView txtPrice;

  /**
   * Looks up the four child views once, so bind only has to set values on them.
   */
  public SelectableTransitTitleHolder(View itemView)
  {
    super(itemView);
    radio = (RadioButton) itemView.findViewById(R.id.itemselecttrransittitle_chk);
    txtName = (TextView) itemView.findViewById(R.id.itemselecttrransittitle_txt_name);
    txtDesc = (TextView) itemView.findViewById(R.id.itemselecttrransittitle_txt_desc);
    txtPrice = (TextView) itemView.findViewById(R.id.itemselecttrransittitle_txt_price);
  }

  public void bind(TransitTitle item)
  {
    // A recycled holder may still show an earlier title, so a null item clears every text field
    // and unchecks the radio.
    if (null == item)
    {
      radio.setChecked(false);
      txtName.setText("");
      txtDesc.setText("");
      txtPrice.setText("");
      return;
    }

    radio.setChecked(item._isSelected());
    txtName.setText(item.getName());
    txtDesc.setText(item.getDescription());
    txtPrice.setText(item.getDisplayPrice());
  }


}
