/*
 * Shows a splash layout titled with the app name and an optional image. A drawable id of 0 keeps
 * whatever image the layout defines.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.widget.ImageView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.scenes.Scene;

public class CustomImageSplashScene extends Scene {

    public CustomImageSplashScene(UIController tui, int resDrawable) {
        super(tui, R.layout.scn_customimgsplash, R.string.app_name, -1, 0, false);

        final ImageView img = (ImageView) findViewById(R.id.customimgsplash_img);
        if (resDrawable != 0) {
            img.setImageResource(resDrawable);
        }

    }
}
