/*
 * Callback that receives an AlertDialog to act on it.
 */
package com.caldalio.umabase.ui.util;

import android.app.AlertDialog;

public interface DialogRunnable {

    void run(AlertDialog dlg);

}
