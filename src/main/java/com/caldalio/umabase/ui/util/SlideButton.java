/*
 * Turns a SeekBar into a slide-to-confirm control whose thumb rests at a minimum progress derived
 * from the view's width. The constructor installs a private change listener that keeps progress
 * between minInProgressUnits and max minus it and reports start and stop sliding. onTouchEvent
 * accepts a drag only when it begins on the thumb; on release it fires onSlideCompleted past 70%
 * of max and snaps back to the rest position. autoAdjustMin computes that rest position once the
 * view has a width, retrying once later if asked.
 */
package com.caldalio.umabase.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;

/**
 * A SeekBar used as a "slide to confirm" button: dragging starts only when the thumb is touched,
 * and releasing it beyond 70% of the track reports a completed slide.
 */
public class SlideButton extends AppCompatSeekBar {

    /**
     * Kept from setThumb so its bounds can be used for touch hit testing and thumb width; it is
     * read without a null check.
     */
    private Drawable thumb;
    /**
     * Rest position in progress units; progress is held between this value and getMax() minus this
     * value.
     */
    private int minInProgressUnits = 0;
    private SlideButtonListener listener;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final SlideButton thisSlider = this;
        // Calls the superclass directly because this class's own setOnSeekBarChangeListener
        // throws.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Calling setProgress here re-enters onProgressChanged with the clamped value;
                // e.g. max 100 and min 5 turn 98 into 95.
                if(progress > (getMax() - minInProgressUnits)) {
                    setProgress(getMax() - minInProgressUnits);
                } else if (progress < minInProgressUnits){
                    setProgress(minInProgressUnits);
                }

                // Fires on every progress change, not once per gesture, so onStartSliding repeats
                // during a drag; progress at or below the rest position reports onStopSliding.
                if (progress>minInProgressUnits) {
                    if (listener!=null) listener.onStartSliding(thisSlider);
                } else {
                    if (listener!=null) listener.onStopSliding(thisSlider);
                }
            }
        });
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // Blocked because the internal listener installed in the constructor does the clamping and
        // the notifications; replacing it would disable both.
        throw new UnsupportedOperationException("Cannot set OnSeekBarChangeListener listener for a SlideButton. Use setSlideButtonListener instead");
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    public void autoAdjustMin(final TakseeUIController tuiController, boolean allowRetry) {
        // getWidth() reflects the last layout, so it is still 0 before the view has been laid out.
        this.measure(0,0);
        int width = this.getWidth();
        // Retries at most once: the delayed call passes allowRetry=false, and if the width is
        // still 0 then nothing changes.
        if (width<=0 && allowRetry) {
            // the view may not be laid out yet, so retry once a little later
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // make sure the view has been rendered and laid out
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                    }
                    // Returns to the UI thread because autoAdjustMin reads view geometry and calls
                    // setProgress.
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            autoAdjustMin(tuiController, false);
                        }
                    });
                }
            });
        }else if (width>0) {
            // Converts half the thumb width, less half the left padding, from pixels to progress
            // units; e.g. an 80px thumb gives 40, padding 20 gives 30, and with max 100 over a
            // 600px view 30*100/600 = 5 by integer division.
            int halfThumbOffset = (thumb.getBounds().right - thumb.getBounds().left) /2;
            if (halfThumbOffset<0) halfThumbOffset *= -1;
            halfThumbOffset -= getPaddingLeft()/2;
            minInProgressUnits = (halfThumbOffset * this.getMax()) / width;
            if (Debug.DEBUG) Debug.d("SlideButton.autoAdjustMin: minInProgressUnits="+minInProgressUnits);
            setProgress(minInProgressUnits);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down outside the thumb leaves the whole gesture unhandled, so taps
        // on the track cannot jump the thumb.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            //If not clicked on thumb, don't intercept touch event
            if(!thumb.getBounds().contains((int) event.getX(), (int) event.getY()))
                return false;
            super.onTouchEvent(event);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
            // Strictly above 70%: with max 100, progress 71 completes and 70 does not; either way
            // the thumb then snaps back.
            if(getProgress() > (getMax()*0.7))
                handleSlide();
            setProgress(minInProgressUnits);
        }else {
            super.onTouchEvent(event);
        }
        return true;
    }

    private void handleSlide() {

        if(listener != null)
            listener.onSlideCompleted(this);
    }

    @Override
    public synchronized void setProgress(int progress) { //This modification is needed to keep the same look as the default SeekBar
        // Clamps every caller to [minInProgressUnits, max]; the tighter upper bound of max minus
        // the minimum is applied in onProgressChanged.
        if(progress > getMax())
            progress = getMax();
        if (progress<minInProgressUnits) progress = minInProgressUnits;
        super.setProgress(progress);
    }

    public void setSlideButtonListener(SlideButtonListener listener) {
        this.listener = listener;
    }
}
