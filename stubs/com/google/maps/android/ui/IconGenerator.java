// Stand-in for com.google.maps.android.ui.IconGenerator of android-maps-utils: draws a marker icon
// from a content view on a background. As in the library, the text goes into the content view's
// child with the id "amu_text" (or into the content view itself when it is a TextView).
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the library's class, it offers no rotation or styles.
 */
public class IconGenerator {
    private final Context context;
    private final FrameLayout container;
    private TextView textView;

    /**
     * Unlike the library, which inflates its default text bubble here, the container starts empty:
     * before setContentView, makeIcon sets no text and draws only any background, at least 1 pixel
     * square.
     */
    public IconGenerator(Context context) {
        this.context = context;
        this.container = new FrameLayout(context);
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
        if (background != null) {
            android.graphics.Rect padding = new android.graphics.Rect();
            background.getPadding(padding);
            container.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            container.setPadding(0, 0, 0, 0);
        }
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int id = context.getResources().getIdentifier("amu_text", "id", context.getPackageName());
        View text = id != 0 ? contentView.findViewById(id) : null;
        if (text == null && contentView instanceof TextView) {
            text = contentView;
        }
        textView = text instanceof TextView ? (TextView) text : null;
    }

    public void setTextAppearance(int resid) {
        if (textView != null) {
            textView.setTextAppearance(resid);
        }
    }

    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(spec, spec);
        int w = Math.max(1, container.getMeasuredWidth());
        int h = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, w, h);
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0);
        container.draw(new Canvas(icon));
        return icon;
    }
}
