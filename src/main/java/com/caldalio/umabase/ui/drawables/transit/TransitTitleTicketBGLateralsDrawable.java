/*
 * Draws two vertical lines in the given color, one set in from each side of the bounds, as the
 * straight sides of a ticket outline.
 */
package com.caldalio.umabase.ui.drawables.transit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.util.DisplayUtils;

public class TransitTitleTicketBGLateralsDrawable extends Drawable {

    private final Paint paint;
    private int widthPX;

    public TransitTitleTicketBGLateralsDrawable(Resources res, int color, float widthPxMax) {

        this.paint = new Paint();
        paint.setColor(color);

        widthPX = DisplayUtils.dp2px(res, widthPxMax);
        // drawLine strokes whatever the paint style is, so leaving the default style still draws
        // lines widthPX thick.
        paint.setStrokeWidth(widthPX);
    }

    @Override
    public void draw(Canvas canvas) {
        // Each line is centred widthPX from its edge, so with widthPX 6 the left line covers x 3
        // to 9 and the right one covers width - 9 to width - 3.
        canvas.drawLine(widthPX, 0, widthPX, getBounds().height(), paint);
        canvas.drawLine(getBounds().width() - widthPX, 0, getBounds().width() - widthPX, getBounds().height(), paint);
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
