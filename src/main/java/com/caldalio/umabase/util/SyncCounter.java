/*
 * Synchronized counter; each increase returns the next value, starting at 1.
 */
package com.caldalio.umabase.util;

public class SyncCounter
{
    private int value = 0;

    public synchronized int increase()
    {
        value ++;
        return value;
    }
}
