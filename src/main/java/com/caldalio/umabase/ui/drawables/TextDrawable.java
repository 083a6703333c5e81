/*
 * Drawable that paints a fixed string with a Paint supplied by the caller and applies its own
 * stored alpha on each draw.
 */
package com.caldalio.umabase.ui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private final String text;
    private final Paint paint;
    private int alpha;

    public TextDrawable(Paint paint, String text) {
        this.paint = paint;
        this.text = text;
        this.alpha = 255;
        // Antialiasing is switched on in the caller's Paint object itself, so other users of that
        // Paint see it too.
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        // The text starts at x 0 with its baseline at 11 plus the font descent, measured from the
        // canvas origin, and getBounds is ignored.
        canvas.drawText(text, 0, 11 + paint.getFontMetrics().descent, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
