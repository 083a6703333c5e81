package com.caldalio.umabase.controller.callbacks.user;

/**
 * A single method that reports whether the TOS was accepted, along with a message.
 */
public interface TOSAcceptCallback {
    void onTOSAcceptResult(boolean accepted, String mess);
}
