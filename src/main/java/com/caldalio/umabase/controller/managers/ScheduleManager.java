/*
 * Keeps a registry of ScheduleTask jobs, runs them on one shared daemon Timer, and mirrors each
 * task's runnable class, last and next launch, period, last result and params into a private
 * SharedPreferences file so they survive restarts. preinit stores the controller and opens the
 * prefs. init must come after it, because init reads prefs directly, decodes the stored id list
 * and rebuilds each task through _persistenceLoadTask. addTask, addOrUpdateTask, remove and close
 * change the in-memory map and the timer, and write or delete the stored keys when asked. The
 * _fire methods notify registered listeners and set or clear the flag that isAnyTaskRunning reads.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.tasks.ScheduleTask;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class ScheduleManager {

    /**
     * Name of the private preferences file; KEY_TASK_IDS holds the encoded list of persisted task
     * ids.
     */
    private static final String PREFS_SCHEDULE = "schedule";
    private static final String KEY_TASK_IDS= "taskIds";

    /**
     * Each per-task key is the task id plus one of these suffixes, e.g. a task with id "sync"
     * stores its period under "sync.periodMS".
     */
    private static final String KEYSUFIX_TASK_NEXTLAUNCH = ".nextExec";
    private static final String KEYSUFIX_TASK_LASTLAUNCH = ".lastExec";
    private static final String KEYSUFIX_TASK_PERIODMS = ".periodMS";
    private static final String KEYSUFIX_TASK_RUNNABLE = ".runnable";
    private static final String KEYSUFIX_TASK_LASTRESULT = ".lastResult";
    private static final String KEYSUFIX_TASK_PARAMS = ".params";

    private static AppController controller;
    /**
     * Opened by _ensurePrefs and then shared by the persistence methods.
     */
    private static volatile SharedPreferences prefs;

    /**
     * A single flag, not a count: set by _fireTaskStart and cleared by _fireTaskEnd.
     */
    private static volatile boolean running;
    /**
     * The second argument makes this a daemon timer, so it does not keep the process alive; all
     * tasks share its one thread.
     */
    private static Timer timer = new Timer("ScheduleManager Timer", true);
    /**
     * Live tasks keyed by id; putting an id again replaces the earlier entry in the map.
     */
    private static HashMap<String, ScheduleTask> tasks = new HashMap<String, ScheduleTask>(2);
    /**
     * Ids whose data is stored in prefs, in the same order as the encoded KEY_TASK_IDS value.
     */
    private static List<String> persistentIds = new ArrayList<String>(0);
    private static volatile LinkedList<ScheduleListener> listeners = new LinkedList<>();

    /**
     * Must run before init, since init reads prefs without calling _ensurePrefs.
     */
    public static void preinit(AppController mainController) {
        controller = mainController;
        _ensurePrefs(controller.getContext());
    }

    //Lazily loads the schedule preferences
    private static void _ensurePrefs(Context context) {
        // Only the first non-null-producing call's context is used; once prefs is set, later
        // contexts are ignored.
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_SCHEDULE, Context.MODE_PRIVATE);
    }

    /**
     * A missing or empty stored id list leaves persistentIds and tasks unchanged.
     */
    public static void init(Context context) {
        String ids = prefs.getString(KEY_TASK_IDS, null);
        if (ids != null && ids.length() > 0) {
            String[] idsArray = StringUtils.decodeArray(ids);
            if (idsArray.length > 0) {
                // Copied into an ArrayList because Arrays.asList gives a fixed-size list, and the
                // save and delete paths add and remove ids from it.
                persistentIds = new ArrayList<String>(Arrays.asList(idsArray));
                for (String id : persistentIds) {
                    // Load failures are logged inside and skipped, so one bad record does not stop
                    // the rest; loaded tasks are not written back.
                    _persistenceLoadTask(id, context);
                }
            }
        }
    }

    public static AppController getController() {
        return controller;
    }

    /**
     * Unlike addOrUpdateTask, the old task's stored data is deleted first, so no last launch, last
     * result or params carry over. The check rejects only a null id; an empty string passes.
     */
    public static void addTask(ScheduleTask task, Context context) {
        if (task.getId() == null)
            throw new IllegalArgumentException("A ScheduleTask must have a non empty id");
        _ensurePrefs(context);
        // Deleting and then saving moves an existing id to the end of persistentIds.
        remove(task.getId(), true, context);
        _addNewTask(task, true, context);
    }

    public static ScheduleTask addOrUpdateTask(ScheduleTask task, Context context) {
        String id = task.getId();
        if (id == null)
            throw new IllegalArgumentException("A ScheduleTask must have a non empty id");
        // The check rejects only a null id; an empty string passes.
        _ensurePrefs(context);
        // An existing task is replaced by the new version, which takes over the old one's last run,
        // last result and params; the new version is returned.
        if (tasks.containsKey(id)) {
            return _updateTask(task, true, context);
        } else {
            return _addNewTask(task, true, context);
        }
    }

    /**
     * Precondition: the id is already in tasks, otherwise the lookup gives null and cancel throws
     * a NullPointerException.
     */
    private static ScheduleTask _updateTask(ScheduleTask newVersion, boolean saveToPersistence, Context context) {
        ScheduleTask task = tasks.get(newVersion.getId());
        task.cancel();
        // A cancelled TimerTask cannot be scheduled again, so the new version takes its place,
        // carrying over the existing task's last run, last result and params.
        newVersion.setLastLaunch(task.getLastLaunch());
        newVersion.setLastResult(task.getLastResult());
        newVersion.setParams(task.getParams());
        task = newVersion;
        tasks.put(task.getId(), task);
        // purge drops cancelled tasks from the timer queue, so the old version no longer sits in
        // it.
        timer.purge();
        // The new version is scheduled with its own next launch and period, not the old task's.
        _scheduleTask(task);
        if (saveToPersistence)
            _persistenceSaveTask(task, context);
        return task;
    }

    /**
     * A positive period gives fixed-delay repetition from getNextLaunch, e.g. 60000 reruns about a
     * minute after each run starts; zero or negative runs once. A start time already past runs as
     * soon as the timer thread is free, and a TimerTask that was already scheduled or cancelled
     * makes Timer throw IllegalStateException.
     */
    private static void _scheduleTask(ScheduleTask task) {
        if (task.getLaunchEachMS() > 0) {
            timer.schedule(task, new Date(task.getNextLaunch()), task.getLaunchEachMS());
        } else {
            timer.schedule(task, new Date(task.getNextLaunch()));
        }
    }

    /**
     * Does not cancel a task already mapped to the same id; addTask removes it first and
     * addOrUpdateTask routes that case to _updateTask.
     */
    private static ScheduleTask _addNewTask(ScheduleTask task, boolean saveToPersistence, Context context) {
        if (saveToPersistence)
            _persistenceSaveTask(task, context);

        tasks.put(task.getId(), task);
        _scheduleTask(task);

        return task;
    }

    /**
     * Unknown ids are ignored. With permanent false only the timer entry and map entry go, so the
     * stored record stays for the next init; close relies on that.
     */
    public static void remove(String id, boolean permanent, Context context) {
        _ensurePrefs(context);
        ScheduleTask task = tasks.get(id);
        if (task != null) {
            task.cancel();
            timer.purge();
            if (permanent == true)
                _persistenceDeleteTask(task);
            tasks.remove(id);
        }
    }

    /**
     * Missing keys read as 0 or null, so a record with no next launch is treated as overdue.
     */
    private static void _persistenceLoadTask(String taskId, Context context) {

        String runnable = prefs.getString(taskId + KEYSUFIX_TASK_RUNNABLE, null);
        long lastExec = prefs.getLong(taskId + KEYSUFIX_TASK_LASTLAUNCH, 0);
        long nextExec = prefs.getLong(taskId + KEYSUFIX_TASK_NEXTLAUNCH, 0);
        long periodMS = prefs.getLong(taskId + KEYSUFIX_TASK_PERIODMS, 0);
        String lastResult = prefs.getString(taskId + KEYSUFIX_TASK_LASTRESULT, null);
        String params = prefs.getString(taskId + KEYSUFIX_TASK_PARAMS, null);
        try {
            // A next launch in the past or missing is moved ten seconds ahead, e.g. loaded at time
            // T with stored T-5000 it becomes T+10000, so overdue tasks run shortly after loading.
            if (nextExec <= System.currentTimeMillis())
                nextExec = System.currentTimeMillis() + 10000;
            // Reflective failures for the runnable class are caught below and logged, and the task
            // is then not added.
            ScheduleTask task = new ScheduleTask(taskId, runnable, lastExec, nextExec, periodMS, lastResult, context);

            if (params != null) {
                String[] paramsArray = StringUtils.decodeArray(params);
                task.setParams(paramsArray);
            }
            // false keeps the record as read, so the shifted next launch is not written back here.
            _addNewTask(task, false, context);
        } catch (ClassNotFoundException ex) {
            Debug.e("Error creating task [" + taskId + "]: runnable class not found", ex);
        } catch (IllegalAccessException ex) {
            Debug.e("Error creating task [" + taskId + "]: illegal access", ex);
        } catch (InstantiationException ex) {
            Debug.e("Error creating task [" + taskId + "]: runnable class instantation error", ex);
        } catch (Exception ex) {
            Debug.e("Error creating task [" + taskId + "]: ", ex);
        }
    }

    /**
     * Adds the id to the stored list on first save, then writes the task's fields; commit writes
     * synchronously.
     */
    public static void _persistenceSaveTask(ScheduleTask task, Context context) {
        _ensurePrefs(context);
        String id = task.getId();

        if (!persistentIds.contains(id)) {
            persistentIds.add(id);
            _savePersistentIds();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(id + KEYSUFIX_TASK_RUNNABLE, task.getRunnableClass())
                .putLong(id + KEYSUFIX_TASK_LASTLAUNCH, task.getLastLaunch())
                .putLong(id + KEYSUFIX_TASK_NEXTLAUNCH, task.getNextLaunch())
                .putLong(id + KEYSUFIX_TASK_PERIODMS, task.getLaunchEachMS())
                .putString(id + KEYSUFIX_TASK_LASTRESULT, task.getLastResult());
        // Null params are not written, so any params value stored earlier under this id stays in
        // place.
        if (task.getParams() != null)
            editor.putString(id + KEYSUFIX_TASK_PARAMS, StringUtils.encodeArray(task.getParams()));
        editor.commit();
    }

    /**
     * Uses prefs without _ensurePrefs, relying on the caller having opened them, as remove does.
     */
    private static void _persistenceDeleteTask(ScheduleTask task) {
        String id = task.getId();
        if (persistentIds.contains(id)) {
            persistentIds.remove(id);
            _savePersistentIds();
        }
        prefs.edit()
                .remove(id + KEYSUFIX_TASK_RUNNABLE)
                .remove(id + KEYSUFIX_TASK_LASTLAUNCH)
                .remove(id + KEYSUFIX_TASK_NEXTLAUNCH)
                .remove(id + KEYSUFIX_TASK_PERIODMS)
                .remove(id + KEYSUFIX_TASK_LASTRESULT)
                .remove(id + KEYSUFIX_TASK_PARAMS)
                .commit();
    }

    /**
     * Rewrites the whole encoded id list on each change.
     */
    private static void _savePersistentIds() {
        if (prefs != null) {
            String[] array = persistentIds.toArray(new String[persistentIds.size()]);
            String str = StringUtils.encodeArray(array);
            prefs.edit().putString(KEY_TASK_IDS, str).commit();
        } else {
            Debug.e("Task ids not saved (prefs not init)!!");
        }
    }

    /**
     * Stops and forgets every live task without deleting stored data, so a later init restores
     * them.
     */
    public static void close(Context context) {
        _ensurePrefs(context);
        //We iterate a copy, as the hashmap keyset object is mutable, so it would throw a ConcurrentModification
        for (String id : new HashSet<String>(tasks.keySet())) {
            remove(id, false, context);
        }
    }

    /**
     * Returns null for an id with no live task.
     */
    public static ScheduleTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    public synchronized static void addTaskListener(ScheduleListener listener) {
        listeners.add(listener);
    }
    public synchronized  static  void removeTaskListener(ScheduleListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Holds the class lock while notifying, so adding or removing listeners waits until every
     * listener has been called.
     */
    public synchronized static void _fireTaskStart(ScheduleTask task) {
        running = true;
        for (ScheduleListener listener : listeners) {
            listener.taskStarted(task);
        }
    }

    /**
     * A listener that returns true from taskEnded is dropped and receives no further events;
     * removal goes through the iterator so the loop is not broken.
     */
    public synchronized static void _fireTaskEnd(ScheduleTask task) {
        for (Iterator<ScheduleListener> iter = listeners.iterator(); iter.hasNext(); ) {
            ScheduleListener listener = iter.next();
            boolean completate = listener.taskEnded(task);
            if (completate)
                iter.remove();
        }
        running = false;
    }

    /**
     * Read without the lock; volatile makes the latest write visible.
     */
    public static boolean isAnyTaskRunning() {
        return running;
    }
}
