/*
 * Base for rows of a flat history list; the type code fixed by each subclass tells period headers
 * (1) from booking rows (2).
 */
package com.caldalio.umabase.model.booking;

public abstract class GroupedHistoricBookingsAbstractListItem {
    public static final int TYPE_PERIOD=1;
    public static final int TYPE_BOOKING=2;
    private final int type;

    protected GroupedHistoricBookingsAbstractListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
