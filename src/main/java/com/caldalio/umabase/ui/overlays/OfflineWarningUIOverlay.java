/*
 * Shows the offline warning overlay; tapping its text calls onOfflineModeChanged(false) on the UI
 * controller to leave offline mode.
 */
package com.caldalio.umabase.ui.overlays;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class OfflineWarningUIOverlay extends UIOverlay  {

    public OfflineWarningUIOverlay(TakseeUIController tuiController) {
        super(tuiController, R.layout.overlay_offlinewarning);

        TextView txt=findViewById(R.id.overlay_offlinewarning_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuiController.onOfflineModeChanged(false);
            }
        });
    }
}
