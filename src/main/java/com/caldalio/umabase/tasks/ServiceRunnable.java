package com.caldalio.umabase.tasks;

import com.caldalio.umabase.controller.AppController;

/**
 * Instantiated by class name in ScheduleTask; needs a public no-argument constructor.
 */
public interface ServiceRunnable {
    void cancel();

    /**
     * @return null if everything was ok. Otherwise return the message
     */
    String run(AppController appController, String[] params, ScheduleTask task);
}
