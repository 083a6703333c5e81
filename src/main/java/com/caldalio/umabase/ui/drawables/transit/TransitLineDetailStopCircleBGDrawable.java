/*
 * Draws an oval in one color inside its bounds. It is only outlined when not selected, and filled
 * and outlined when selected.
 */
package com.caldalio.umabase.ui.drawables.transit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.util.DisplayUtils;

public class TransitLineDetailStopCircleBGDrawable extends Drawable {

    private final Paint paint;
    private int strokeWidthPX;

    private final boolean selected;
    private final int color;

    public TransitLineDetailStopCircleBGDrawable(Resources res, int color, boolean selected) {

        this.color = color;
        this.selected = selected;

        this.paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        // A 3 dp stroke is converted to pixels once, and the same value insets the oval on each
        // side.
        strokeWidthPX = DisplayUtils.dp2px(res, 3);
        paint.setStrokeWidth(strokeWidthPX);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The style is reset on every draw, so the fill always follows selected whatever style the
        // constructor set.
        if (selected){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        // Insetting by the stroke width keeps the stroke inside the bounds. If dp2px gives 9, a 60
        // by 60 bound draws the oval from 9 to 51, and the stroke, centred on that edge, spans 4.5
        // to 13.5. Width and height are measured from the canvas origin, not from the bounds' left
        // and top.
        canvas.drawOval(strokeWidthPX, strokeWidthPX,
                getBounds().width() - strokeWidthPX,
                getBounds().height() - strokeWidthPX, paint);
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
