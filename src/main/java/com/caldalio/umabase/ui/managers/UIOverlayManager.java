/*
 * Tracks which warning overlays have been requested and shows only the one with the highest
 * priority. Priority is the numeric state value, so the offline warning (2) outranks the
 * no-location-permission warning (1). A show request adds its state to activeStates; a hide
 * request removes it and, if that state was on screen, removes its view and falls back to the next
 * highest state left. The no-location warning is limited to once per hour, even across restarts,
 * through a timestamp kept in SharedPreferences. init must run before any other call.
 */
package com.caldalio.umabase.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.overlays.NoLocationPermissionWarningUIOverlay;
import com.caldalio.umabase.ui.overlays.OfflineWarningUIOverlay;
import com.caldalio.umabase.ui.overlays.UIOverlay;

import java.util.HashSet;

public class UIOverlayManager {

    private static final String PREFS_NAME = "overlaysconfig";
    private static final String PREFS_KEY_LAST_NO_LOCATION_PERMISSION_WARNING_TS = "lastNoLocPermWarnTS";
    /**
     * 60 × 60 × 1000 = 3600000 ms.
     */
    private static final long TIME_BETWEEN_NOLOCWARNINGS_MS = 3600000L; /* 1h */

    private static final int STATE_NO_LOCATION_PERMISSION_WARNING = 1;
    private static final int STATE_OFFLINE_WARNING = 2;

    /**
     * Holds the state of the overlay currently shown, or 0 when none is shown.
     */
    private volatile int state = 0;

    private TakseeUIController takseeUIController;
    private HashSet<Integer> activeStates;
    private UIOverlay currentOverlay;

    private long lastNoLocationPermissionWarningShowTS;

    private SharedPreferences prefs;

    public synchronized void init(TakseeUIController takseeUIController) {
        this.takseeUIController = takseeUIController;
        activeStates = new HashSet<>(4);
        prefs = takseeUIController.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        lastNoLocationPermissionWarningShowTS = prefs.getLong(PREFS_KEY_LAST_NO_LOCATION_PERMISSION_WARNING_TS, 0);
    }

    public synchronized void showOfflineWarning() {
        _showOverlay(STATE_OFFLINE_WARNING);
    }

    public synchronized void hideOfflineWarning() {
        _hideOverlay(STATE_OFFLINE_WARNING);
    }

    public synchronized void showNoLocationPermissionWarning(boolean checkShowNecessity) {
        if(checkShowNecessity) {
            // Example: if the warning was last shown at T, a call at T+30min returns early and a
            // call at T+61min shows it. A stored 0 means it was never shown, so the check always
            // passes; passing false skips the check altogether.
            if(lastNoLocationPermissionWarningShowTS != 0 && (lastNoLocationPermissionWarningShowTS + TIME_BETWEEN_NOLOCWARNINGS_MS >= System.currentTimeMillis())) {
                return;
            }
        }
        // The time is recorded even when a higher-priority overlay keeps this one from appearing.
        lastNoLocationPermissionWarningShowTS = System.currentTimeMillis();
        prefs.edit().putLong(PREFS_KEY_LAST_NO_LOCATION_PERMISSION_WARNING_TS, lastNoLocationPermissionWarningShowTS).apply();
        _showOverlay(STATE_NO_LOCATION_PERMISSION_WARNING);
    }

    public synchronized void hideNoLocationPermissionWarning() {
        _hideOverlay(STATE_NO_LOCATION_PERMISSION_WARNING);
    }

    private synchronized void _showOverlay(int state) {
        activeStates.add(state);
        int mostPriorityActiveState = _getMostPriorityActiveState();
        // A lower-priority request is only recorded here and is shown later, when the higher one
        // is hidden. Asking again for the state already shown does not rebuild its overlay.
        if(mostPriorityActiveState == state) {
            if (this.state != state) {
                this.state = state;
                currentOverlay = _buildOverlay(state);
            }
        }
    }

    /**
     * Any state without a case gives null.
     */
    private UIOverlay _buildOverlay(int state) {
        UIOverlay overlay = null;
        switch (state) {
            case STATE_NO_LOCATION_PERMISSION_WARNING:
                overlay = new NoLocationPermissionWarningUIOverlay(takseeUIController);
                break;
            case STATE_OFFLINE_WARNING:
                overlay = new OfflineWarningUIOverlay(takseeUIController);
                break;
        }
        return overlay;
    }

    private synchronized int _getMostPriorityActiveState() {
        int mostPriorityState = 0;
        int c = activeStates.size();
        // With one entry it is read directly; otherwise the loop keeps the largest value, starting
        // from 0, so an empty set gives 0.
        if(c == 1) {
            mostPriorityState = activeStates.iterator().next();
        } else if(c > 1) {
            for (int state : activeStates) {
                if(state > mostPriorityState)
                    mostPriorityState = state;
            }
        }
        return mostPriorityState;
    }

    private synchronized void _hideOverlay(int state) {
        activeStates.remove(state);
        // Hiding a state that is not on screen only removes it from the set and leaves the view
        // alone.
        if(this.state == state) {
            takseeUIController.removeOverlayView();
            // Reset to 0 before falling back, so that _showOverlay's this.state != state test
            // passes and the fallback overlay gets built.
            this.state = 0;
            int mostPriorityState = _getMostPriorityActiveState();
            if(mostPriorityState > 0) {
                _showOverlay(mostPriorityState);
            }
        }
    }
}
