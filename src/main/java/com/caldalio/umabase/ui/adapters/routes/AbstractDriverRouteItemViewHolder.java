/*
 * Common base type for header rows and route rows, so the routes adapter can handle both through
 * one holder type.
 */
package com.caldalio.umabase.ui.adapters.routes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractDriverRouteItemViewHolder extends RecyclerView.ViewHolder {

    protected AbstractDriverRouteItemViewHolder(View view) {
        super(view);
    }
}
