// Stand-in for com.google.android.gms.maps.MapView of the Google Maps SDK for Android
// (play-services-maps), whose renderer needs the Play services app. A plain view: it holds one
// stand-in GoogleMap, hands it to getMapAsync callers on the main looper (as the SDK does), passes
// taps to the map's marker and map click listeners, moves its camera along with a dragging finger, and carries a view tagged "GoogleWatermark"
// inside a FrameLayout, as the SDK's view does for its logo.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        _init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {
        setClickable(true);
        FrameLayout logoParent = new FrameLayout(getContext());
        View logo = new View(getContext());
        logo.setTag("GoogleWatermark");
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        logoParent.addView(logo, new FrameLayout.LayoutParams(size, size));
        addView(logoParent, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    /** The map is made once; the callback runs on the main looper, never inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        final GoogleMap ready = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(ready);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        if (map != null) {
            map.clear();
        }
    }

    /** A finger that moves more than 8 dp drags the map along with it; one that does not is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = lastY = y;
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && map != null) {
            dragging |= Math.hypot(x - downX, y - downY) > 8 * getResources().getDisplayMetrics().density;
            if (dragging) {
                map.onDrag(lastX - x, lastY - y);
                lastX = x;
                lastY = y;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && map != null && !dragging) {
            map.onTap(x, y);
        }
        return true;
    }

    /** The view's size; before layout, the screen's, which the view fills in the app's scenes. */
    int getMapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int getMapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }
}
