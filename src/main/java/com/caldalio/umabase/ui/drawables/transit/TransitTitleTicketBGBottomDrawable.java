/*
 * Draws the lower part of a ticket-shaped outline: a rounded rectangle whose top edge sits above
 * the bounds, so only the sides and the rounded bottom corners show. Stroke width and corner
 * radius are given in dp and converted in the constructor.
 */
package com.caldalio.umabase.ui.drawables.transit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.util.DisplayUtils;

public class TransitTitleTicketBGBottomDrawable extends Drawable {

    private final Paint paint;
    private int widthPX;
    private int radPx;

    public TransitTitleTicketBGBottomDrawable(Resources res, int color, float widthPXMax, float radDP) {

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
        // Starting at minus the radius pushes the top edge and its rounded corners above y 0. With
        // a radius of 10 px the corners span y -10 to 0, so the sides run straight from the top of
        // the bounds, while the bottom is inset by the stroke width.
        canvas.drawRoundRect(widthPX, -radPx,
                getBounds().width() - widthPX,
                getBounds().height() - widthPX,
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
