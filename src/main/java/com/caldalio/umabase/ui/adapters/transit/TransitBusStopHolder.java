/*
 * Shows a transit bus stop's name in one list row, clearing the text for a null stop so a reused
 * holder drops its old name.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.ui.TakseeUIController;

public class TransitBusStopHolder extends RecyclerView.ViewHolder
{
  private final TextView txt;

  public TransitBusStopHolder(View itemView)
  {
    super(itemView);
    // The text view is looked up once per holder.
    txt = (TextView) itemView.findViewById(R.id.itemselecttransitstop_txt);
  }

  public void bind(TransitBusStop item, TakseeUIController uiController)
  {
    if (null == item)
      txt.setText("");
    else
      txt.setText(item.getStopName());
  }

}
