package com.caldalio.umabase.util;

public class AsyncUtils {

    /**
     * Executes the specified Runnable in other thread
     * @param r
     *          the task to execute
     */
    public static void execute(Runnable r) {
        // Each call starts a new unpooled thread that nobody joins.
        Thread t = new Thread( r );
        t.start();
    }
}
