/*
 * Keeps RouteTrackingConfig objects keyed by a long tpId, with get, put and clear all synchronized
 * on the instance.
 */
package com.caldalio.umabase.model.routes;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.HashMap;

/**
 * Field visibility ANY lets Jackson read and write the private map directly, since the class has
 * no getter or setter for it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)

public class RouteTrackingConfigMap {

    private final HashMap<Long, RouteTrackingConfig> configByTP = new HashMap<Long, RouteTrackingConfig>();

    /**
     * Returns null for an id that was never put or has since been cleared.
     */
    public synchronized RouteTrackingConfig getConfig(long tpId) {
        return configByTP.get(tpId);
    }

    public synchronized void putConfig(long tpId, RouteTrackingConfig config){
        configByTP.put(tpId, config);
    }

    public synchronized void clear(){
        configByTP.clear();
    }

    @Override
    public String toString() {
        return "RouteTrackingConfigMap{" +
                "configByTP=" + configByTP +
                '}';
    }
}
