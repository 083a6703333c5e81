/*
 * Shows the missing location permission warning overlay, which the UIOverlay constructor inflates
 * and attaches, and handles its dismiss and permissions buttons.
 */
package com.caldalio.umabase.ui.overlays;

import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class NoLocationPermissionWarningUIOverlay extends UIOverlay implements View.OnClickListener {

    public NoLocationPermissionWarningUIOverlay(TakseeUIController tuiController) {
        super(tuiController, R.layout.overlay_nolocationpermissionwarning);

        this.findViewById(R.id.overlay_nolocperm_btn_dismiss).setOnClickListener(this);
        this.findViewById(R.id.overlay_nolocperm_btn_permissions).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.overlay_nolocperm_btn_dismiss) {
            tuiController.getOverlayManager().hideNoLocationPermissionWarning();
        }
        else if(v.getId()==R.id.overlay_nolocperm_btn_permissions) {
            // Both buttons hide the warning first; the permissions button then calls
            // openThisAppSettings.
            tuiController.getOverlayManager().hideNoLocationPermissionWarning();
            tuiController.openThisAppSettings();
        }
    }
}
