/*
 * Immutable pair of app version codes, the minimum and the current one. The constructor's last
 * argument becomes currentVersionCode, and toString lists that field first.
 */
package com.caldalio.umabase.model.util;

public class AppAvailableVersions {

    private final int minVersionCode;
    private final int currentVersionCode;

    public AppAvailableVersions(int min, int last) {
        this.minVersionCode = min;
        this.currentVersionCode = last;
    }

    public int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    @Override
    public String toString() {
        return "AppAvailableVersions{" +
                "currentVersionCode=" + currentVersionCode +
                ", minVersionCode=" + minVersionCode +
                '}';
    }
}
