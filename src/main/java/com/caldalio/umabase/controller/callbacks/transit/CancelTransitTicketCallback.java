/*
 * Signals a ticket cancellation outcome: a success call with no arguments, or a failure message.
 */
package com.caldalio.umabase.controller.callbacks.transit;

public interface CancelTransitTicketCallback {
    void onCancelTransitTicketOk();
    void onCancelTransitTicketError(String mess);
}
