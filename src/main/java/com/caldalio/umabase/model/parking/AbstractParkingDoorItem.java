package com.caldalio.umabase.model.parking;

/**
 * This class is the base class of parking door list items
 */
public abstract class AbstractParkingDoorItem {
    /**
     * Values returned by getItemType, so a list can tell door rows from title rows.
     */
    public static final int TYPE_DOOR = 0;
    public static final int TYPE_TITLE = 1;
    private final int type;

    protected AbstractParkingDoorItem(int type) {
        this.type = type;
    }

    public int getItemType() {
        return type;
    }
}
