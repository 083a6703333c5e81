/*
 * Shows one transit title service row, showing selection, booking state and availability through
 * the radio's check state and the row's opacity.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.AbstractTransitTitleServiceItem;
import com.caldalio.umabase.model.transit.TransitTitleService;

public class SelectableTransitTitleServiceHolder extends AbstractTransitTitleServiceItemHolder
{
  private RadioButton radio;
  private TextView txtName;
  private TextView txtPrice;

  public SelectableTransitTitleServiceHolder(View itemView)
  {
    super(itemView);
    radio = (RadioButton) itemView.findViewById(R.id.itemselecttrransittitleservice_chk);
    txtName = (TextView) itemView.findViewById(R.id.itemselecttrransittitleservice_txt_name);
    txtPrice = (TextView) itemView.findViewById(R.id.itemselecttrransittitleservice_txt_price);
  }

  @Override
  public void bind(AbstractTransitTitleServiceItem item)
  {
    // RecyclerView reuses holders, so null or non-service items reset the texts, the check state
    // and the alpha, leaving no dimming from an earlier row.
    if (null == item || !(item instanceof TransitTitleService))
    {
      radio.setChecked(false);
      txtName.setText("");
      txtPrice.setText("");
      radio.setAlpha(1f);
      txtName.setAlpha(1f);
      txtPrice.setAlpha(1f);
      return;
    }
    TransitTitleService titleService = (TransitTitleService) item;

    // A booked service shows as checked even when it is not selected.
    radio.setChecked(titleService._isSelected() || titleService.isAlreadyBooked());
    txtName.setText(titleService.getName());
    txtPrice.setText(titleService.getDisplayPrice());
    // Example: booked and available gives 0.5, and so does unbooked and unavailable; only an
    // unbooked, available service keeps full opacity 1.
    float alpha = titleService.isAlreadyBooked() || !titleService.isAvailable() ? 0.5f : 1f;
    radio.setAlpha(alpha);
    txtName.setAlpha(alpha);
    txtPrice.setAlpha(alpha);
  }


}
