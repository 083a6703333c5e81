/*
 * Common base type for the two wallet list row holders, so one adapter can hold both kinds.
 */
package com.caldalio.umabase.ui.adapters.wallet;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class WalletMovementAbstractViewHolder extends RecyclerView.ViewHolder {

    public WalletMovementAbstractViewHolder(View v) {
        super(v);
    }

}
