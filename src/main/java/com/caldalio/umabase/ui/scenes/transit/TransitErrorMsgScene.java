/*
 * Shows a given error message on a fixed layout and returns to the previous state on back or
 * navigate-up.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.StringUtils;

public class TransitErrorMsgScene extends Scene implements IBackCapableScene, INavigateUpCapableScene {

    public TransitErrorMsgScene(TakseeUIController tuiController, final String errMsg) {
        // A null or empty message leaves the text from the layout unchanged.
        super(tuiController, R.layout.scn_transit_error, 0, 1);
        // msg
        if (StringUtils.isNoEmpty(errMsg)) {
            ((TextView) findViewById(R.id.tbookingsummary_txt_error_text)).setText(errMsg);
        }
    }

    @Override
    public boolean onBack() {
        // Back delegates to navigate-up and always reports the event as handled.
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }
}
