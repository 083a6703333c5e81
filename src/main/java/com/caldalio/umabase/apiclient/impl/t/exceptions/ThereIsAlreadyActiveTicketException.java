/*
 * A checked exception with the four usual Throwable constructors: none, a message, a message with
 * a cause, or a cause alone.
 */
package com.caldalio.umabase.apiclient.impl.t.exceptions;

public class ThereIsAlreadyActiveTicketException extends Exception {
    public ThereIsAlreadyActiveTicketException() {
    }

    public ThereIsAlreadyActiveTicketException(String message) {
        super(message);
    }

    public ThereIsAlreadyActiveTicketException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With a non-null cause, Throwable takes its message from cause.toString().
     */
    public ThereIsAlreadyActiveTicketException(Throwable cause) {
        super(cause);
    }
}
