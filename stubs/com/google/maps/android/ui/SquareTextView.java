// Stand-in for com.google.maps.android.ui.SquareTextView of android-maps-utils: a TextView that
// measures itself square (the larger side), for round cluster icons.
package com.google.maps.android.ui;

import android.content.Context;
import android.widget.TextView;

public class SquareTextView extends TextView {
    public SquareTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }
}
