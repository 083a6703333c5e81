/*
 * Success carries no data, while failure carries an error message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

public interface ProcessRouteBBreaksCallback {
    void onRouteBBreaksUpdatedOk();
    void onRouteBBreaksUpdateError(String message);
}
