/*
 * Runnable that calls refresh on a scene at a fixed interval on whatever thread runs it, until
 * stop is called. Each cycle sleeps first, then rechecks stop, so no refresh runs after stop is
 * seen. An interrupt only cuts the sleep short. The scene reference is dropped when the loop ends.
 */
package com.caldalio.umabase.ui.util;

import com.caldalio.umabase.ui.scenes.Scene;

public class SceneRefresher implements Runnable {

    private Scene scene;
    /**
     * Volatile so a stop call from another thread is seen by the running loop.
     */
    private volatile boolean stop = false;
    private final long refreshInterval;

    public SceneRefresher(Scene scene, long refreshInterval) {
        this.scene = scene;
        this.refreshInterval = refreshInterval;
    }

    @Override
    public void run() {
        while (!stop) {
            try {
                Thread.sleep(refreshInterval);
            } catch (InterruptedException e) {
            }
            if (!stop) {
                scene.refresh();
            }
        }
        scene = null;
    }

    public void stop() {
        stop = true;
    }
}
