/*
 * Custom view that draws three concentric rings. Progress from 0 to 100 fills them with gradient
 * arcs, inner ring first, each arc growing symmetrically about a fixed angle. setup must be called
 * before anything is drawn, background rings included. setProgress clamps the value and triggers a
 * redraw. In the layout editor the view sets itself up with sample colors at 55 percent.
 */
package com.caldalio.umabase.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class BTProgressView extends View {
    
    private static class ArcAngles {
        public float start;
        public float sweep;
    }
    
    private Paint controlPaint;
    private Paint bgPaint;
    private boolean initialized;
    private int startColor;
    private int endColor;
    private int bgColor = 0x80808080;
    private float progress = 0;
    /**
     * dp widths are converted to pixels once, in _init. Changing these fields later does not
     * affect the paints.
     */
    private int strokeWidthDP = 6;
    private int strokeWidthPX;
    private int gapWidthDP = 3;
    private int gapWidthPX;
    /**
     * A single instance, reused by every _calculateArcAngles call in onDraw.
     */
    private ArcAngles angles = new ArcAngles();

    public BTProgressView(Context context) {
        super(context);
        _init();
    }

    public BTProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public BTProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    public BTProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init();
    }
    
    private void _init() {
        // Every constructor runs _init, so the pixel widths and bgPaint always exist before setup
        // is called.
        strokeWidthPX = DisplayUtils.dp2px(super.getResources(), strokeWidthDP);
        gapWidthPX    = DisplayUtils.dp2px(super.getResources(), gapWidthDP);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidthPX);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setAntiAlias(true);

        if(super.isInEditMode()) {
            int startColor = 0xFFFF8080; // light red
            int endColor   = 0xFF80FF80; // light green
            this.setup( /*bg*/0x80808080, startColor, endColor);
            this.setProgress(55);
        }
    }


    /**
     * Until the first call, initialized is false and onDraw draws nothing. The gradient runs
     * between fixed points (0,0) and (300,300) in view pixels with CLAMP, so anything past 300 px
     * shows endColor.
     */
    public void setup(int bgColor, int startColor, int endColor) {
        this.bgColor = bgColor;
        this.startColor = startColor;
        this.endColor   = endColor;

        bgPaint.setColor(this.bgColor);

        controlPaint = new Paint();
        controlPaint.setStyle(Paint.Style.STROKE);
        controlPaint.setStrokeWidth(strokeWidthPX);
        LinearGradient gradient2 = new LinearGradient(0, 0, 300, 300, startColor, endColor, Shader.TileMode.CLAMP);
        controlPaint.setShader(gradient2);
        controlPaint.setStrokeCap(Paint.Cap.ROUND);
        controlPaint.setAntiAlias(true);
        this.initialized = true;
        super.invalidate();
    }

    /**
     * Out-of-range values are clamped, for example -5 becomes 0 and 140 becomes 100.
     */
    public void setProgress(float progress) {
        if(progress < 0) {
            progress = 0;
        }
        else if(progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        super.invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(this.initialized) {
            float control;
            float radius;

            int width  = super.getWidth();
            int height = super.getHeight();

            // The outer arc's box is inset by one stroke width, so its radius equals the outer
            // circle's, centerX minus the stroke. This holds when the view is square.
            float startX = strokeWidthPX;
            float endX = width - startX;
            float startY = strokeWidthPX;
            float endY = height - startY;
            float centerX = width / 2f;
            float centerY = height / 2f;

            //bg
            radius = centerX - strokeWidthPX;
            canvas.drawCircle(centerX, centerY, radius, bgPaint);
            radius -= (strokeWidthPX + gapWidthPX);
            canvas.drawCircle(centerX, centerY, radius, bgPaint);
            radius -= (strokeWidthPX + gapWidthPX);
            canvas.drawCircle(centerX, centerY, radius, bgPaint);

            // The inner ring covers 0–50 (control 2p), the middle ring 50–75 (4(p−50)) and the
            // outer ring 75–100 (4(p−75)). At 60, the inner ring is full, the middle ring sweeps
            // 40×3.6 = 144°, and the outer ring is not drawn.
            if(progress > 0) {
                if(progress >= 75) {
                    control = (progress - 75) * 4;  // 0 - ~100
                    _calculateArcAngles(control, angles);
                    canvas.drawArc(startX, startY, endX, endY, angles.start, angles.sweep, false, controlPaint);
                }
                // The bounding box shrinks by one ring step so the next arc sits on the next
                // background circle.
                startX += (strokeWidthPX  + gapWidthPX);
                endX   -= (strokeWidthPX  + gapWidthPX);
                startY += (strokeWidthPX  + gapWidthPX);
                endY   -= (strokeWidthPX  + gapWidthPX);

                if(progress >= 50) {
                    control = (progress >= 75) ? 100 : ((progress - 50) * 4);  // 0 - ~100
                    _calculateArcAngles(control, angles);
                    canvas.drawArc(startX, startY, endX, endY, angles.start, angles.sweep, false, controlPaint);
                }
                startX += (strokeWidthPX  + gapWidthPX);
                endX   -= (strokeWidthPX  + gapWidthPX);
                startY += (strokeWidthPX  + gapWidthPX);
                endY   -= (strokeWidthPX  + gapWidthPX);

                control = (progress >= 50) ? 100 : (progress * 2);  // 0 - ~100
                _calculateArcAngles(control, angles);
                canvas.drawArc(startX, startY, endX, endY, angles.start, angles.sweep, false, controlPaint);
            }
        }
    }

    // Arc centered at the bottom, sweeping symmetrically in proportion to control (0-100)
    private void _calculateArcAngles(float control, ArcAngles apply) {
        // For control 40, sweep is 144 and start is 90 + 108 = 198, so the arc ends at 342. The
        // midpoint is always 270° in Canvas angles, which count clockwise from the right, so 270°
        // is the top. Control 100 gives a full circle from 90.
        apply.sweep = control * 3.6f;
        apply.start   = 90 + (360 - apply.sweep)/2f;
    }

}
