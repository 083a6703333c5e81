/*
 * Shows the splash layout with the app name as its title through the Scene constructor and adds no
 * behavior of its own.
 */
package com.caldalio.umabase.ui.scenes.common;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.scenes.Scene;

public class SplashScene extends Scene {

    public SplashScene(UIController uiController) {
        super(uiController, R.layout.scn_splash, R.string.app_name, -1, 0, false);
    }
}
