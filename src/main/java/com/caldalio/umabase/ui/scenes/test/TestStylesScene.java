/*
 * Scene showing the test styles layout with no behavior beyond navigation, where back and
 * navigate-up both return to the previous state.
 */
package com.caldalio.umabase.ui.scenes.test;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;

public class TestStylesScene extends Scene
    implements IBackCapableScene, INavigateUpCapableScene{

    public TestStylesScene(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_teststyles, R.string.test_styles, 1);

    }

    //------------------------------------- DEFAULT NAVIGATION HANDLERS ------------------------------------------------
    @Override
    public boolean onBack() {
        // Back reuses the navigate-up path and returns true so the press counts as handled.
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }
    //---------------------------------END OF DEFAULT NAVIGATION HANDLERS ---------------------------------------------
}
