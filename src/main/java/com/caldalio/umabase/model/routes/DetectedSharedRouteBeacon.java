/*
 * Turns a BLE scan result into a shared-route sighting when the advertisement contains an iBeacon
 * structure carrying the shared-route UUID from BTManager. The sighting keeps the sender's
 * address, the signal strength and a route id taken from four bytes of the beacon data.
 * parseIfValid does the filtering and returns null for anything else. Sightings are equal when
 * their addresses match, so a set keeps one entry per device whatever its rssi or route id.
 */
package com.caldalio.umabase.model.routes;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.util.BinaryUtils;
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class DetectedSharedRouteBeacon {

    public final String address;
    public final int rssi;
    public volatile long routeId;


    public DetectedSharedRouteBeacon(String address, int rssi, byte[] routeIdData) {
        this.address = address;
        this.rssi = rssi;
        // BinaryUtils combines the four bytes into the long; a null array or any other length
        // leaves routeId at 0.
        if (routeIdData != null && routeIdData.length == 4) {
            this.routeId = BinaryUtils.convert4bytesUnsignedLongToInt(routeIdData[0], routeIdData[1], routeIdData[2], routeIdData[3]);
        }
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public long getIdRoute() {
        return routeId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DetectedSharedRouteBeacon that = (DetectedSharedRouteBeacon) o;
        return Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address);
    }

    @Override
    public String toString() {
        return "DetectedSharedRouteBeacon{" +
                "address='" + address + '\'' +
                ", rssi=" + rssi +
                ", idRoute='" + routeId + '\'' +
                '}';
    }

    /**
     * Returns null when the scan record is missing or no iBeacon structure in it qualifies.
     */
    public static DetectedSharedRouteBeacon parseIfValid(ScanResult sr) {
        ScanRecord r = sr.getScanRecord();
        // The last matching iBeacon structure in the record wins
        DetectedSharedRouteBeacon detected = null;
        if (r != null) {
            List<ADStructure> items = ADPayloadParser.getInstance().parse(sr.getScanRecord().getBytes());
            if (items != null) {
                for (ADStructure item : items) {
                    if (item instanceof IBeacon) {
                        IBeacon beacon = (IBeacon) item;
                        byte[] data = beacon.getData();
                        // Only a 25-byte data block is accepted, so copying the four bytes at
                        // offsets 20 to 23 as the route id always stays inside the array.
                        if (data != null && data.length == 25) {
                            UUID beaconUUID = beacon.getUUID();
                            if (BTManager.SHAREDROUTES_SERVICE_ROUTEID_UUID128.equals(beaconUUID)) {
                                byte[] idRoute = new byte[4];
                                System.arraycopy(data, 20, idRoute, 0, 4);
                                // Address and rssi come from the scan result itself, not from the
                                // beacon structure.
                                detected = new DetectedSharedRouteBeacon(sr.getDevice().getAddress(), sr.getRssi(), idRoute);
                            }
                        }
                    }
                }
            }
        }
        return detected;
    }

}
