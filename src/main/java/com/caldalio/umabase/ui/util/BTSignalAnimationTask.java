/*
 * Runnable for a background thread. It moves a counter up and down between 0 and 100 in steps of
 * 1.75 every 90 ms and posts each value to the BTProgressView on the UI thread. It stops when
 * cancel is called or the thread is interrupted, then drops its references.
 */
package com.caldalio.umabase.ui.util;

import com.caldalio.umabase.ui.TakseeUIController;

public class BTSignalAnimationTask implements Runnable {

    private static final float STEP = 1.75f;

    /**
     * Both fields are volatile because the loop thread writes them and the UI-thread runnable or
     * another caller reads them.
     */
    private volatile float btProgressCounter;
    private volatile boolean stop = false;
    
    private TakseeUIController tuiController;
    private BTProgressView btSignalView;

    
    public BTSignalAnimationTask(TakseeUIController tuiController, BTProgressView btSignalView) {
        this.tuiController = tuiController;
        this.btSignalView  = btSignalView;
    }

    @Override
    public void run() {
        boolean progresding = true;
        this.btProgressCounter = 0;
        while(!stop) {
            try {
                if(progresding) {
                    this.btProgressCounter += STEP;
                    // Counting up from 0 by 1.75, the 58th step reaches 101.5. It is clamped to
                    // 100, and the direction flips.
                    if(this.btProgressCounter >= 100) {
                        this.btProgressCounter = 100;
                        progresding = false;
                    }
                }
                else {
                    this.btProgressCounter -= STEP;
                    if(this.btProgressCounter <= 0) {
                        this.btProgressCounter = 0;
                        progresding = true;
                    }
                }

                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the posted runnable executes, not when it is
                        // posted. The view may therefore show a newer value, and updates still
                        // queued after run ends see null and do nothing.
                        final BTProgressView view = btSignalView;
                        if(view != null) {
                            view.setProgress(btProgressCounter);
                        }
                    }
                });

                Thread.sleep(90);
            }
            catch(InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
            catch(Throwable ex) {
            }
        }

        this.btSignalView = null;
        this.tuiController = null;
    }

    /**
     * Only sets the flag; the loop sees it at its next check, up to about 90 ms later. The thread
     * is not interrupted.
     */
    public void cancel() {
        this.stop = true;
    }
}
