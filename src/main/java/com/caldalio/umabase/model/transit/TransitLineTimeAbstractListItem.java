/*
 * Base for timetable list rows that carry a type code, such as TYPE_PERIOD or TYPE_ENTRY, fixed at
 * construction.
 */
package com.caldalio.umabase.model.transit;

public abstract class TransitLineTimeAbstractListItem {

    public static final int TYPE_PERIOD = 1;
    public static final int TYPE_ENTRY = 2;

    private final int type;
    protected TransitLineTimeAbstractListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
