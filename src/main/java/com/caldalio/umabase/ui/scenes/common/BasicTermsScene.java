/*
 * Shows the fixed basic-terms layout. Both back and up navigation return to the previous UI state.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;

import java.util.HashMap;

public class BasicTermsScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene {

    public BasicTermsScene(TakseeUIController tui, int resViewId, HashMap<String, Object> sceneData) {
        super(tui, R.layout.scn_basicterms, 0, 1, 0, false);
    }



  /*
    Scene Callbacks
     */

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onBack() {
        // Back is routed through up navigation. Returning true marks the back press as handled.
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }


}
