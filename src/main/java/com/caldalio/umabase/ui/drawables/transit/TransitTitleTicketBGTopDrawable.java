/*
 * Draws the upper part of a ticket outline: a rounded rectangle whose bottom edge is pushed below
 * the bounds, so only the top edge, its rounded corners and the sides show. It is the counterpart
 * of the bottom-part drawable, which pushes its top edge up instead.
 */
package com.caldalio.umabase.ui.drawables.transit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.util.DisplayUtils;

public class TransitTitleTicketBGTopDrawable extends Drawable {

    private final Paint paint;
    private int widthPX;
    private int radPx;

    public TransitTitleTicketBGTopDrawable(Resources res, int color, float widthPXMax, float radDP) {

        this.paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        widthPX = DisplayUtils.dp2px(res, widthPXMax);
        radPx = DisplayUtils.dp2px(res, radDP);
        paint.setStrokeWidth(widthPX);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bottom sits at height plus radius, which puts the lower corners below the bounds.
        // With height 50 and radius 10 the rectangle ends at y 60, so the sides run straight down
        // to y 50.
        canvas.drawRoundRect(widthPX, widthPX,
                getBounds().width() - widthPX,
                getBounds().height() + radPx,
                radPx, radPx, paint);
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
