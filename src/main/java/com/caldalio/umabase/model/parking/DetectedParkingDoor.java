/*
 * Represents one parking door seen in a Bluetooth LE scan and built by parseIfValid from a
 * ScanResult. A door is recognised in one of two ways: by service data under
 * BTManager.BELBETEC_DOOR_SERVICE_UUID, whose bytes become the hex serial, or by an iBeacon
 * structure from a device named "ParkingDoor", whose serial is cut from the beacon data. Equality
 * and hashing use only the Bluetooth address, so repeated sightings of one device with different
 * RSSI compare equal, for example in a set.
 */
package com.caldalio.umabase.model.parking;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.util.BinaryUtils;
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import java.util.List;
import java.util.Objects;

/**
 * This class is used to represent a detected belbeTec door
 *
 */
public class DetectedParkingDoor {
    /**
     * Records which parse path produced the instance: service data (STD) or an iBeacon structure
     * (IBEACON).
     */
    public static final int BEACONTYPE_STD = 0;
    public static final int BEACONTYPE_IBEACON = 1;
    public final String address;
    public final int rssi;
    public final String serial;

    private final int beaconType; // can be BEACONTYPE_STD or BEACONTYPE_IBEACON

    public DetectedParkingDoor(String address, int rssi, String serial, int beaconType) {
        this.address = address;
        this.rssi = rssi;
        this.serial = serial;
        this.beaconType = beaconType;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSerial() {
        return serial;
    }

    public int getBeaconType() {
        return beaconType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DetectedParkingDoor that = (DetectedParkingDoor) o;
        // Only the address decides equality; rssi, serial and beaconType are ignored, which
        // matches hashCode below.
        return Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address);
    }

    /**
     * Any beaconType other than BEACONTYPE_IBEACON, including unexpected values, is shown as
     * "std".
     */
    public String getBeaconTypeDebugDesc(){
        return beaconType == BEACONTYPE_IBEACON ? "iBeacon" : "std";
    }

    @Override
    public String toString() {
        return "DetectedParkingDoor{" +
                "address='" + address + '\'' +
                ", rssi=" + rssi +
                ", serial='" + serial + '\'' +
                ", beaconType='" + getBeaconTypeDebugDesc() + '\'' +
                '}';
    }

    /**
     * Returns null when neither path matches. The service-data path wins whenever the door UUID is
     * present, so if its bytes are empty the method returns null without trying the iBeacon path.
     */
    public static DetectedParkingDoor parseIfValid(ScanResult scanResult){
        ParcelUuid parcelUuid = new ParcelUuid(BTManager.BELBETEC_DOOR_SERVICE_UUID);

        DetectedParkingDoor detectedParkingDoor = null;

        // the door service data carries the serial directly
        if (scanResult.getScanRecord() != null && scanResult.getScanRecord().getServiceData() != null
                && scanResult.getScanRecord().getServiceData().containsKey(parcelUuid)){

            byte [] baSerial = scanResult.getScanRecord().getServiceData(parcelUuid);

            if (baSerial != null && baSerial.length > 0){
                // The whole service-data payload is converted, from offset 0 to its full length.
                String serial = BinaryUtils.buffer2HexString(baSerial, 0, baSerial.length);

                detectedParkingDoor = new DetectedParkingDoor(scanResult.getDevice().getAddress(),
                        scanResult.getRssi(), serial, DetectedParkingDoor.BEACONTYPE_STD);
            }
        } else {

            if (scanResult.getScanRecord() != null) {

                // Parse the advertising payload.
                List<ADStructure> structures = ADPayloadParser.getInstance().parse(scanResult.getScanRecord().getBytes());

                // Every structure is examined without stopping early, so if several iBeacon
                // structures qualify, the last one decides the result.
                if (structures != null) {
                    for (ADStructure structure : structures) {
                        if (structure instanceof IBeacon) {
                            // iBeacon was found.
                            IBeacon iBeacon = (IBeacon) structure;

                            // Remaining payload bytes
                            byte[] data = iBeacon.getData();
                            // With more than 6 bytes the start offset data.length - 5 is at least
                            // 2, so the 4-byte slice always fits inside the array.
                            if (data != null && data.length > 6) {

                                // doors advertise with the device name "ParkingDoor"; the serial is
                                // the 4 bytes before the last one
                                if ("ParkingDoor".equals(scanResult.getDevice().getName())) {
                                    // For a 10-byte payload this reads indexes 5 to 8 and skips
                                    // the final byte at index 9.
                                    String serial = BinaryUtils.buffer2HexString(data, data.length - 5, 4);
                                    detectedParkingDoor = new DetectedParkingDoor(scanResult.getDevice().getAddress(),
                                            scanResult.getRssi(), serial, DetectedParkingDoor.BEACONTYPE_IBEACON);
                                }
                            }
                        }
                    }
                }
            }
        }

        return detectedParkingDoor;
    }
}
