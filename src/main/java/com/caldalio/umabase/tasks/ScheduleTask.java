/*
 * Timer task that runs a ServiceRunnable created by reflection from a class name and records each
 * run's time and result. A run notifies ScheduleManager at start and end, passes the runnable this
 * task's params and the task itself, and turns any thrown error into a message string. Afterwards
 * a positive launchEachMS sets the next launch and persists the task, while zero or less removes
 * it, so a runnable ends its own task by calling setLaunchEachMS(0).
 */
package com.caldalio.umabase.tasks;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.managers.ScheduleManager;
import com.caldalio.umabase.util.Debug;

import java.util.Arrays;
import java.util.TimerTask;

public class ScheduleTask extends TimerTask {
    private final String id;
    private final String runnableClass;
    private long nextLaunch;
    private long launchEachMS;
    private long lastLaunch;
    private String lastResult;
    private final Context context;

    private ServiceRunnable runnable;
    private String[] params;

    public ScheduleTask(String id, String runnableClass, long lastLaunch, long nextLaunch, long launchEachMS, String prevResult, Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        super();
        this.id = id;
        this.runnableClass = runnableClass;
        this.lastLaunch = lastLaunch;
        this.nextLaunch = nextLaunch;
        this.launchEachMS = launchEachMS;
        this.lastResult = prevResult;
        this.context = context;
        // newInstance needs an accessible no-argument constructor, and a class that does not
        // implement ServiceRunnable fails the cast with ClassCastException.
        @SuppressWarnings("rawtypes") Class cl = Class.forName(runnableClass);
        if (cl != null) {
            this.runnable = (ServiceRunnable) cl.newInstance();
        }
    }

    @Override
    public void run() {
        Debug.i("Running schedule task [" + id + "]...");
        String error;

        ScheduleManager._fireTaskStart(this);
        try {
            // params stays null if setParams was never called; the runnable receives this task so
            // it can change launchEachMS or params before the rescheduling below reads them.
            error = runnable.run(ScheduleManager.getController(), params, this);
            if (error == null) {
                Debug.i("Task [" + id + "] executed OK");
            } else {
                Debug.e("Task [" + id + "] executed with ERROR [" + error + "]");
            }
        } catch (Throwable e) {
            Debug.e("Error while executing task[" + id + "]", e);
            String msg;
            try {
                // Falls back to a fixed English text if the string resource cannot be read.
                msg = ScheduleManager.getController().getString(R.string.schedule_errorExecutingTask);
            } catch (Throwable e2) {
                msg = "Unable to complete the scheduled task";
            }
            error = msg;
        }
        // The time is taken after the run ends, so with launchEachMS 60000 a run finishing at time
        // T is next due at T+60000 however long it took.
        this.lastLaunch = System.currentTimeMillis();
        this.lastResult = error;
        if (launchEachMS > 0) {
            this.nextLaunch = this.lastLaunch + launchEachMS;
            ScheduleManager._persistenceSaveTask(this, context);
        } else {
            ScheduleManager.remove(id, true, context);
        }
        ScheduleManager._fireTaskEnd(this);
        Debug.i("Finished schedule task [" + id + "]");
    }

    public long getNextLaunch() {
        return nextLaunch;
    }

    public void setNextLaunch(long nextLaunch) {
        this.nextLaunch = nextLaunch;
    }

    public long getLastLaunch() { return lastLaunch;}

    public void setLastLaunch(long lastLaunch) {this.lastLaunch=lastLaunch;}

    public String getId() {
        return id;
    }

    public long getLaunchEachMS() {
        return launchEachMS;
    }

    public void setLaunchEachMS(long val) {
        this.launchEachMS=val;
    }

    public String getLastResult() {
        return lastResult;
    }

    public void setLastResult(String lastResult) {
        this.lastResult=lastResult;
    }

    public String getRunnableClass() {
        return runnableClass;
    }

    @Override
    public boolean cancel() {
        // Lets the runnable stop its own work as well as removing this task from its timer.
        runnable.cancel();
        return super.cancel();
    }

    public void setParams(String[] params) {
        this.params=params;
    }

    public String[] getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "ScheduleTask [id=" + id + ", runnableClass=" + runnableClass + ", nextLaunch=" + nextLaunch + ", launchEachMS=" + launchEachMS + ", lastLaunch=" + lastLaunch + ", lastResult=" + lastResult + ", params=" + Arrays.toString(params) + "]";
    }
}
