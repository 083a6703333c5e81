/*
 * Draws two outlined circles centred on the left and right edges of the bounds, each with a radius
 * of half the height. Only their inner halves fall inside, so they look like notches cut into the
 * sides of a ticket.
 */
package com.caldalio.umabase.ui.drawables.transit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.util.DisplayUtils;

public class TransitTitleTicketBGNotchesDrawable extends Drawable {

    private final Paint paint;
    private int widthPX;

    public TransitTitleTicketBGNotchesDrawable(Resources res, int color, float widthPxMax) {

        this.paint = new Paint();
        paint.setColor(color);

        widthPX = DisplayUtils.dp2px(res, widthPxMax);
        paint.setStrokeWidth(widthPX);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer division is used, so a height of 41 gives a centre y of 20 and a radius of 20.
        canvas.drawCircle(0, getBounds().height()/2, getBounds().height()/2, paint);
        canvas.drawCircle(getBounds().width(), getBounds().height()/2, getBounds().height()/2, paint);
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
