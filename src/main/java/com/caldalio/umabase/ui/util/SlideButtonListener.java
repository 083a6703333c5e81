/*
 * Receives a SlideButton's completed-slide and start/stop sliding notifications.
 */
package com.caldalio.umabase.ui.util;

public interface SlideButtonListener {

    public void onSlideCompleted(SlideButton slideButton);
    public void onStartSliding(SlideButton slideButton);
    public void onStopSliding(SlideButton slideButton);

}
