/*
 * Callback receiving a selected begin and end time, with a caller-supplied tag.
 */
package com.caldalio.umabase.ui.util;

public interface IDatetimeRangeSelectionListener {
    void onDatetimeRangeSelected(int tag, long timeBegin, long timeEnd);
}
