/*
 * Plays view animations loaded from animation resources, only on API level 14 and above; on older
 * versions they are skipped. The content-updated animation is loaded once and shared by all views.
 * The new-view animation is loaded fresh on each call because each call attaches its own listener.
 */
package com.caldalio.umabase.ui.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.caldalio.umabase.R;

public class SceneAnimationUtils {

    private static Animation animContentUpdated;

    public static void animateContentUpdated(View view) {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            view.startAnimation(getContentUpdatedAnimation(view.getContext()));
        }
    }

    public static void animateNewViewAvailable(View view, Animation.AnimationListener animationListener) {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            Animation anim = getNewViewAvailableAnimation(view.getContext());
            anim.setAnimationListener(animationListener);
            view.startAnimation(anim);
        } else if (animationListener != null) {
            animationListener.onAnimationEnd(null);
        }
    }

    public static void animateFadeOutFadeIn(View view) {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.fadeoutfadein));
        }
    }

    public static void animateTextSwitched(View view) {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.textswitched));
        }
    }

    /**
     * Synchronized so concurrent first calls load only one instance; the context from the first
     * call is the one used for loading.
     */
    private static synchronized Animation getContentUpdatedAnimation(Context context) {
        if (animContentUpdated == null) {
            animContentUpdated
                    = AnimationUtils.loadAnimation(context, R.anim.content_updated);
        }
        return animContentUpdated;
    }

    private static Animation getNewViewAvailableAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.new_view_available);
    }
}
