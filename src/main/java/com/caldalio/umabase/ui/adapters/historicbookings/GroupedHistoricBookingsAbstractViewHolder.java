/*
 * Common RecyclerView holder type for the grouped history list, so one adapter can return either
 * header or booking holders from onCreateViewHolder.
 */
package com.caldalio.umabase.ui.adapters.historicbookings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// ---------------------------------------------------------------------------------------------
// holders
// ---------------------------------------------------------------------------------------------
// base
public abstract class GroupedHistoricBookingsAbstractViewHolder extends RecyclerView.ViewHolder {
    public GroupedHistoricBookingsAbstractViewHolder(View v) {
        super(v);
    }
}
