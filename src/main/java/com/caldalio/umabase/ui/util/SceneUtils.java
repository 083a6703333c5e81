/*
 * Static helpers for scene views: they draw a text label as a TextView's left compound drawable,
 * convert dp to pixels, tint drawables with the app's primary or state-list colors, and load an
 * ImageView icon from a URL through RemoteFilesCache. The icon loaders first try the cache
 * synchronously on the calling thread. On a miss they start a download whose callback re-reads the
 * cache and sets the image through TakseeUIController.runOnUIThread. A cache hit touches the
 * ImageView directly, so callers are expected to be on the UI thread.
 */
package com.caldalio.umabase.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.drawables.TextDrawable;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

public class SceneUtils {

    /**
     * Uses the default label color R.color.text_normal; the five-argument overload builds and
     * returns the paint.
     */
    public static Paint setlabelToTextView(Resources resources, TextView tv, int labelStringId, Paint paint) {
        return setlabelToTextView(resources, tv, labelStringId, paint, R.color.text_normal);
    }

    /**
     * Returns the Paint actually used, so a caller can pass it back on later calls and share one
     * Paint across labels; a non-null paint is used unchanged, so colorId is then ignored.
     */
    public static Paint setlabelToTextView(Resources resources, TextView tv, int labelStringId, Paint paint, int colorId) {
        if (paint==null) {
            paint = new Paint();
            paint.setColor(resources.getColor(colorId));
            // Label text is drawn 1.2dp smaller than the TextView's own text; e.g. 16px text at
            // density 2.0 gives 16 - 2.4 = 13.6px.
            paint.setTextSize(tv.getTextSize() - dp2px(resources,1.2f));
        }
        TextDrawable ptd = new TextDrawable(paint, resources.getString(labelStringId));
        // Replaces any compound drawables the TextView already had, since top, right and bottom
        // are set to null.
        tv.setCompoundDrawables(ptd, null, null, null);

        return paint;
    }

    public static float dp2px(Resources resources,float dp) {
        // Scales by the display density, e.g. 10dp at density 1.5 gives 15px; the float result is
        // not rounded.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return px;
    }

    public static Drawable tintDrawableWithPrimaryColor(Context context, int drawableId) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable= DrawableCompat.wrap(context.getResources().getDrawable(drawableId).mutate());
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint color.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.primary));
        return drawable;
    }

    /**
     * Tints the given drawable in place and returns the same instance; unlike
     * tintDrawableWithPrimaryColor it is neither wrapped nor mutated here.
     */
    public static Drawable tintDrawable(Drawable d, int color) {
        DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(d, color);
        return d;
    }

    public static Drawable tintStateListDrawableWithPrimaryColor(Context context, int drawableId) {
        Drawable drawable= DrawableCompat.wrap(context.getResources().getDrawable(drawableId));
        // The tint follows the drawable's state as defined by the clickable_icon_bg_color state
        // list; no mutate() is called here.
        DrawableCompat.setTintList(drawable, context.getResources().getColorStateList(R.color.clickable_icon_bg_color));
        return drawable;
    }

    public static Drawable tintCheckButtonWithPrimaryColor(Context context, int drawableId) {
        Drawable drawable= DrawableCompat.wrap(context.getResources().getDrawable(drawableId));
        // Same as the icon variant but with the state colors from clickable_checkbox_bg_color.
        DrawableCompat.setTintList(drawable, context.getResources().getColorStateList(R.color.clickable_checkbox_bg_color));
        return drawable;
    }

    /**
     * An empty URL shows the placeholder at once; a cache miss leaves the current image in place
     * until the download finishes, and the placeholder is used only if the cache is still empty
     * afterwards.
     */
    public static void setIconFromURL(final TakseeUIController tuiController, final RemoteFilesCache cache, final ImageView img, final String iconURL, final Drawable placeholder) {
        final Context ctx = tuiController.getContext();
        if (StringUtils.isEmpty(iconURL)) {
            img.setImageDrawable(placeholder);
            return;
        }

        RemoteFileDownloadedCallback dwlc = new RemoteFileDownloadedCallback() {
            @Override
            public void onFileDownloadedOK(String msg) {
                // The view is updated through runOnUIThread because the download callback is not
                // assumed to run on the UI thread.
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the bitmap back from the cache rather than from the callback
                            // message, with the same -1 density argument as the synchronous path.
                            Bitmap bm = cache.getCachedBitmap(iconURL, -1, ctx, false);
                            if (bm != null) {
                                Drawable d = new BitmapDrawable(ctx.getResources(), bm);
                                img.setImageDrawable(d);
                            } else {
                                img.setImageDrawable(placeholder);
                            }
                        } catch (Throwable t) {
                            // Failures here are always logged, while the synchronous path below
                            // logs only when Debug.DEBUG is set.
                            Debug.w("SceneUtils.setIconFromURL.onFileDownloadedOK: Error setting icon", t);
                        }
                    }
                });
            }
        };

        try {
            // Cache hit: the image is set on the calling thread and no download is started.
            Bitmap bm = cache.getCachedBitmap(iconURL, -1, ctx, false);
            if (bm != null) {
                Drawable d = new BitmapDrawable(ctx.getResources(), bm);
                img.setImageDrawable(d);
            } else {
                cache.downloadFile(iconURL, dwlc, ctx);
            }
        } catch (Throwable t) {
            // Any failure in the lookup or in starting the download is swallowed; the image keeps
            // its previous content.
            if (Debug.DEBUG)
                Debug.w("SceneUtils.setIconFromURL: Error setting icon", t);
        }
    }

    /**
     * Setting logos operations is done asynchronously and the order of such receiving of events (image finished loading)
     * might be out of order. Because of that there is a listener callback in place to notify when the operation was finished.
     */
    public interface OnImageReadyListenter {
        /**
         *
         * @param loadedOk true if the image could be found in the cache.
         * @param synchronously true if the result was reported immediately on the calling thread; false if it is reported later, after the background download has completed.
         */
        void onImageReady(boolean loadedOk, boolean synchronously);
    }

    /**
     *
     * @param sourceImageDensity the density of the logo file, which is used to determine actual logo image  size in dp
     */
    public static void setIconFromURL(final TakseeUIController tuiController, final RemoteFilesCache cache, final ImageView img, final String iconURL, final Drawable placeholder, final int sourceImageDensity, OnImageReadyListenter listener) {
        // Unlike the other overload, this one passes sourceImageDensity to the cache, shows the
        // placeholder while downloading, reports the outcome to the listener and has no try/catch,
        // so exceptions reach the caller or the UI thread.
        final Context ctx = tuiController.getContext();
        // An empty URL returns without calling the listener.
        if (StringUtils.isEmpty(iconURL)) {
            img.setImageDrawable(placeholder);
            return;
        }

        // Copied into a final local so the anonymous callback classes can capture it.
        final OnImageReadyListenter _listener = listener;
        RemoteFileDownloadedCallback dwlc = new RemoteFileDownloadedCallback() {
            @Override
            public void onFileDownloadedOK(String msg) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bm = cache.getCachedBitmap(iconURL, sourceImageDensity, ctx, false);
                        if (bm != null) {
                            Drawable d = new BitmapDrawable(ctx.getResources(), bm);
                            img.setImageDrawable(d);
                            // Asynchronous outcomes report synchronously=false; (false,false)
                            // means the cache still had no bitmap after the download.
                            if (_listener!=null) _listener.onImageReady(true,false);
                        } else {
                            img.setImageDrawable(placeholder);
                            if (_listener!=null) _listener.onImageReady(false,false);
                        }
                    }
                });
            }
        };

        Bitmap bm = cache.getCachedBitmap(iconURL, sourceImageDensity, ctx, false);
        if (bm != null) {
            Drawable d = new BitmapDrawable(ctx.getResources(), bm);
            img.setImageDrawable(d);
            // On a cache hit the listener gets (true,true) before this method returns; a miss gets
            // no immediate call, only the later one from the download callback.
            if (_listener!=null) _listener.onImageReady(true,true);
        } else {
            img.setImageDrawable(placeholder);
            cache.downloadFile(iconURL, dwlc, ctx);
        }
    }

}
