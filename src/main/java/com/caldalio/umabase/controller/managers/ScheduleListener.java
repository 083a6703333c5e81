/*
 * Callbacks told when a ScheduleTask starts and ends; taskEnded returns a boolean.
 */
package com.caldalio.umabase.controller.managers;

import com.caldalio.umabase.tasks.ScheduleTask;

public interface ScheduleListener {
    void taskStarted(ScheduleTask task);
    boolean taskEnded(ScheduleTask task);
}
