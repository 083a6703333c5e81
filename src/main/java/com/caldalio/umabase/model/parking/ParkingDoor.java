package com.caldalio.umabase.model.parking;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A door of a parking that the app can open, a row of the door list. Its beacon serial ties it
 * to a detected BLE door; the signal of the last scan that saw it is kept only in memory.
 */
public class ParkingDoor extends AbstractParkingDoorItem {

    /**
     * Signal of a door that no scan has seen.
     */
    public static final int NO_SIGNAL = Integer.MIN_VALUE;

    private long id;
    private int type;
    private String name;
    private String color;
    private String beaconSerial;

    private transient int detectedBeaconSignal = NO_SIGNAL;

    public ParkingDoor() {
        super(TYPE_DOOR);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBeaconSerial() {
        return beaconSerial;
    }

    public void setBeaconSerial(String beaconSerial) {
        this.beaconSerial = beaconSerial;
    }

    /**
     * RSSI of the last scan that saw this door, NO_SIGNAL when none did.
     */
    @JsonIgnore
    public int getRssi() {
        return detectedBeaconSignal;
    }

    public void _setDetectedBeaconSignal(int rssi) {
        this.detectedBeaconSignal = rssi;
    }

    public void _resetDetectedBeaconSignal() {
        this.detectedBeaconSignal = NO_SIGNAL;
    }
}
