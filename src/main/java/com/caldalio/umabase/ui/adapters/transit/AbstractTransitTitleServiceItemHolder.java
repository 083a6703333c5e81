/*
 * Base view holder for rows of a transit title service list; each subclass fills its own views
 * from an item through bind.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.model.transit.AbstractTransitTitleServiceItem;

abstract public class AbstractTransitTitleServiceItemHolder extends RecyclerView.ViewHolder
{
  public AbstractTransitTitleServiceItemHolder(View itemView)
  {
    super(itemView);
  }

  public abstract void bind(AbstractTransitTitleServiceItem item);

}
