/*
 * Declares the two ordering timestamps, primary and secondary, that each concrete booking
 * supplies.
 */
package com.caldalio.umabase.model.booking;

public abstract class AbstractBooking {

    public abstract long getPrimaryOrderTS();
    public abstract long getSecondaryOrderTS();

}
