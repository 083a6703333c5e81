package com.caldalio.umabase.model.parking;

/**
 * A feature of a parking (covered, EV charger...): its name and icon.
 */
public class ParkingFeature {

    private String name;
    private String iconURL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}
