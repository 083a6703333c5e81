package com.caldalio.umabase.ui.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for lists placed with wrap_content height (inside scrolling panels):
 * LinearLayoutManager auto-measures, so the list takes the height of its rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
