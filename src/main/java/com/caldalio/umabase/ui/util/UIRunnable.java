/*
 * Callback that receives the UI controller to act on when run.
 */
package com.caldalio.umabase.ui.util;

import com.caldalio.umabase.ui.TakseeUIController;

public interface UIRunnable {
    void run(TakseeUIController tuiController);
}
