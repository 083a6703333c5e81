package com.caldalio.umabase.model.parking;

/**
 * A header row of the parking door list (e.g. "detected" / "not detected").
 */
public class ParkingDoorsTitle extends AbstractParkingDoorItem {

    private final String title;

    public ParkingDoorsTitle(String title) {
        super(TYPE_TITLE);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
