/*
 * Callback receiving one selected time, with a caller-supplied tag.
 */
package com.caldalio.umabase.ui.util;

public interface IDatetimeSelectionListener {
    void onDatetimeSelected(int tag, long time);
}
