/*
 * Outlines a transit line label in one color, as either a rounded rectangle or an oval chosen by
 * the constructor flag. The shape is inset by the stroke width so the outline stays within the
 * bounds, and the style stays STROKE, so the inside is never filled.
 */
package com.caldalio.umabase.ui.drawables.transit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.util.DisplayUtils;

public class TransitLineLabelBGDrawable extends Drawable {

    private final Paint paint;
    private int strokeWidthPX;
    private int cornersRadPx;

    private final boolean useRoundRectInsteadOfCircle;
    private final int color;

    public TransitLineLabelBGDrawable(Resources res, int color, boolean useRoundRectInsteadOfCircle) {

        this.color = color;
        this.useRoundRectInsteadOfCircle = useRoundRectInsteadOfCircle;

        this.paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        strokeWidthPX = DisplayUtils.dp2px(res, 3);
        // A 15 dp corner radius is used only by the rounded rectangle branch, and the 3 dp stroke
        // sets both the outline thickness and the inset.
        cornersRadPx = DisplayUtils.dp2px(res, 15);
        paint.setStrokeWidth(strokeWidthPX);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The flag is final, so each instance draws one shape for its whole life.
        if (useRoundRectInsteadOfCircle){
            // The inset is applied on all four sides. If dp2px gives s, a 100 by 40 bound draws
            // from (s, s) to (100 - s, 40 - s). Width and height are taken from the canvas origin,
            // not from the bounds' left and top.
            canvas.drawRoundRect(strokeWidthPX, strokeWidthPX,
                    getBounds().width() - strokeWidthPX,
                    getBounds().height() - strokeWidthPX,
                    cornersRadPx, cornersRadPx, paint);
        } else {
            canvas.drawOval(strokeWidthPX, strokeWidthPX,
                    getBounds().width() - strokeWidthPX,
                    getBounds().height() - strokeWidthPX, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
