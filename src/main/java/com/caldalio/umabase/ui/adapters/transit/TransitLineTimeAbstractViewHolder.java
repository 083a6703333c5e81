/*
 * Common base type for the timetable list's header and entry holders, so one adapter can hold both
 * kinds of row.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class TransitLineTimeAbstractViewHolder extends RecyclerView.ViewHolder {
    public TransitLineTimeAbstractViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
