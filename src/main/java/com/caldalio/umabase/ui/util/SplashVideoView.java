package com.caldalio.umabase.ui.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

/**
 * This VideoView resizes the video to fit the real view size, and resizes itself to fit the real screen size (scaling the available video screen area if required).
 */

public class SplashVideoView extends VideoView {
    private int videoWidth;
    private int videoHeight;

    public SplashVideoView(Context context) {
        super(context);
    }

    public SplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoResolution(int width, int height){
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, then the size is replaced only once a video resolution is
        // known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            if (videoHeight>0 && videoWidth>0) {
                //Get the real screen size
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

                //Calculate the height and width scale factors between the view and the video
                int height = getMeasuredHeight();
                // Width is the real screen width, while height is the view's measured height.
                int width = metrics.widthPixels;

                double heightScale = (double)height/((double)videoHeight*1.0d);
                double widthScale = (double)width/((double)videoWidth*1.0d);

                // Example: 1080px screen width, 1920px view height, 1280x720 video.
                // heightScale=2.667, widthScale=0.844, ratio=3.16, posX=-1167, newWidth=3414,
                // keeping 16:9.
                double ratio = heightScale/widthScale;
                int posX=0, posY=0;
                if (ratio>1) {
                    posX = (int)Math.round((-((ratio-1d)/2.0d)) * width);
                }
                if (ratio<1) {
                    posY = (int)Math.round(((-(1.0d/ratio) + 1) / 2.0d) * height);
                }
                int newWidth =width -posX -posX;
                int newHeight =height -posY -posY;

                // Negative offsets centre the enlarged view, so the overflowing edges are cropped.
                this.setX(posX);
                this.setY(posY);
                this.setMeasuredDimension(newWidth, newHeight);
            }
        } catch (Throwable t) {}
    }
}
