/*
 * Recognises connectable devices whose manufacturer-specific advertising data has one of two
 * accepted shapes, and reads a route id from them over a GATT connection. parseIfValid filters
 * scan results. requestRouteId then connects, discovers services, reads the route-id
 * characteristic and reports the outcome to the supplied callback, disconnecting afterwards so the
 * handle is closed. requestStartTS doubles as the in-flight flag: each reporting path zeroes it
 * before calling back, so the disconnect event that follows does not add a second
 * ERR_CANNOT_CONNECT.
 */
package com.caldalio.umabase.model.routes;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.util.BinaryUtils;

import java.util.Arrays;
import java.util.Objects;

public class DetectedSharedRouteConectableDevice {

    public final BluetoothDevice device;
    /**
     * Raw bytes accepted by parseIfValid, held by reference and compared in equals.
     */
    public final byte[] manufacturerData;

    /**
     * Current connection handle, or null when there is none; written by requestRouteId, the
     * disconnect callback and cancelRequestRouteId.
     */
    private volatile BluetoothGatt gatt;
    /**
     * Start of the pending request in wall-clock milliseconds; 0 means no request is in flight.
     */
    private volatile long requestStartTS;


    public DetectedSharedRouteConectableDevice(BluetoothDevice device, byte[] manufacturerData) {
        this.device = device;
        this.manufacturerData = manufacturerData;
    }

    /**
     * Equal only when both the address and the manufacturer bytes match; hashCode uses just the
     * address, which stays consistent because equal objects share an address.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DetectedSharedRouteConectableDevice that = (DetectedSharedRouteConectableDevice) o;
        if (!device.getAddress().equals(that.device.getAddress())) return false;
        if (!Arrays.equals(manufacturerData, that.manufacturerData)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(device.getAddress());
    }

    /**
     * Looks up the manufacturer-specific data for BTManager's company id and accepts only two
     * shapes: 17 bytes starting with 0x01, or 7 bytes starting with 0x10. Any other shape, or a
     * missing scan record, gives null.
     */
    public static DetectedSharedRouteConectableDevice parseIfValid(ScanResult sr) {
        ScanRecord r = sr.getScanRecord();
        if (r != null) {
            byte[] data = sr.getScanRecord().getManufacturerSpecificData(BTManager.COMPANY_ID_APPLE);
            boolean valid = (data != null && ((data.length == 17 && data[0] == 0x01) || ((data.length == 7 && data[0] == 0x10))));
            if (valid) {
                BluetoothDevice device = sr.getDevice();
                return new DetectedSharedRouteConectableDevice(device, data);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "DetectedSharedRouteConectableDevice{" +
                "manufacturerData=" + BinaryUtils.buffer2debugHexString(manufacturerData) +
                ", device=" + device +
                '}';
    }

    /**
     * Returns at once and reports only through callback. requestStartTS is set first so
     * isStillRequesting is already true while connecting. autoConnect is false, so a direct
     * connection attempt is made.
     */
    public void requestRouteId(Context context, final DetectedSharedRouteConectableDeviceCallback callback) {
        requestStartTS = System.currentTimeMillis();
        final DetectedSharedRouteConectableDevice detectedDevice = this;
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                try {
                    // Discovery is started on the field handle. If it cannot start, the failure is
                    // reported and the disconnect leads to the DISCONNECTED branch, which closes
                    // without reporting again because requestStartTS is already 0.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!DetectedSharedRouteConectableDevice.this.gatt.discoverServices()) {
                            requestStartTS = 0L;
                            callback.onFailedRequest(detectedDevice, DetectedSharedRouteConectableDeviceCallback.ERR_CANNOT_DISCOVER_SERVICES);
                            DetectedSharedRouteConectableDevice.this.gatt.disconnect();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // On any disconnect the field is cleared and this callback's handle is
                        // closed. A still non-zero start time means no outcome was reported yet,
                        // so the drop counts as ERR_CANNOT_CONNECT; for example, a link lost
                        // before services are found ends up here.
                        DetectedSharedRouteConectableDevice.this.gatt = null;
                        gatt.close();
                        if (requestStartTS != 0L) {
                            requestStartTS = 0L;
                            callback.onFailedRequest(detectedDevice, DetectedSharedRouteConectableDeviceCallback.ERR_CANNOT_CONNECT);
                        }
                    }
                } catch (Throwable th) {
                    // ignored
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                try {
                    // 0 stands for no error; the callback's codes start at 1.
                    int error = 0;
                    super.onServicesDiscovered(DetectedSharedRouteConectableDevice.this.gatt, status);
                    BluetoothGattService service = DetectedSharedRouteConectableDevice.this.gatt.getService(BTManager.SHAREDROUTES_SERVICE_UUID);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BTManager.SHAREDROUTES_CHARACTERISTIC_ROUTEID_UUID);
                        if (characteristic != null) {
                            // A refused read request is reported as ERR_NO_CHARACTERISTIC_VALUE;
                            // an accepted one completes in onCharacteristicRead.
                            if (!DetectedSharedRouteConectableDevice.this.gatt.readCharacteristic(characteristic)) {
                                error = DetectedSharedRouteConectableDeviceCallback.ERR_NO_CHARACTERISTIC_VALUE;
                            }
                        } else {
                            error = DetectedSharedRouteConectableDeviceCallback.ERR_NO_CHARACTERISTIC_UUID;
                        }
                    } else {
                        error = DetectedSharedRouteConectableDeviceCallback.ERR_NO_SERVICE_UUID;
                    }
                    // Each failure zeroes the start time before reporting, then disconnects so the
                    // handle is closed in onConnectionStateChange.
                    if (error != 0) {
                        requestStartTS = 0L;
                        callback.onFailedRequest(detectedDevice, error);
                        DetectedSharedRouteConectableDevice.this.gatt.disconnect();
                    }
                } catch (Throwable th) {
                    // ignored
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // Success is reported only for the route id characteristic with a non-null value.
                // A failed or empty read of it is reported as a failure; other reads report nothing.
                if (characteristic != null) {
                    if (characteristic.getUuid().equals(BTManager.SHAREDROUTES_CHARACTERISTIC_ROUTEID_UUID)) {
                        if (characteristic.getValue() != null && status == BluetoothGatt.GATT_SUCCESS) {
                            requestStartTS = 0L;
                            byte[] value = characteristic.getValue();
                            // The value bytes are passed on undecoded.
                            callback.onIdRouteDetected(detectedDevice, value);
                            gatt.disconnect();
                        } else {
                            requestStartTS = 0L;
                            callback.onFailedRequest(detectedDevice, DetectedSharedRouteConectableDeviceCallback.ERR_NO_CHARACTERISTIC_VALUE);
                            gatt.disconnect();
                        }
                    }
                }
            }
        });
        // A null handle from connectGatt is reported as ERR_NO_GATT without any connect attempt.
        if (gatt != null) {
            try {
                // A throw here is reported as ERR_CANNOT_CONNECT with the start time zeroed first,
                // so the disconnect that follows cannot report again.
                gatt.connect();
            } catch (Throwable th) {
                requestStartTS = 0L;
                callback.onFailedRequest(this, DetectedSharedRouteConectableDeviceCallback.ERR_CANNOT_CONNECT);
                gatt.disconnect();
            }
        } else {
            requestStartTS = 0L;
            callback.onFailedRequest(this, DetectedSharedRouteConectableDeviceCallback.ERR_NO_GATT);
        }
    }

    /**
     * Zeroes requestStartTS before disconnecting, so the disconnect callback reports nothing and
     * no callback method fires for a cancel. The handle is read into a local because the
     * disconnect callback also nulls the field.
     */
    public void cancelRequestRouteId() {
        requestStartTS = 0L;
        BluetoothGatt g = gatt;
        if (g != null) {
            g.disconnect();
            g.close();
            gatt = null;
        }
    }

    /**
     * True from requestRouteId until an outcome is reported or the request is cancelled.
     */
    public boolean isStillRequesting() {
        return requestStartTS > 0;
    }

    public long getTimeRequestingMS() {
        // The volatile field is read once so the check and the subtraction use the same value. For
        // example, a start of 10000 with the clock at 11500 gives 1500, and no request gives 0.
        long requestStartTS = this.requestStartTS;
        return requestStartTS > 0 ? System.currentTimeMillis() - requestStartTS : 0L;
    }

    public String getAddress() {
        return device.getAddress();
    }


    // -----------------------------------------------------------------------------------------------
    // region EXTERNAL INTERFACE

    public interface DetectedSharedRouteConectableDeviceCallback {

        /**
         * Codes passed to onFailedRequest, numbered 1 to 6; _getErrCodeDebugName maps each one to
         * a label.
         */
        int ERR_NO_GATT = 1;
        int ERR_CANNOT_CONNECT = 2;
        int ERR_CANNOT_DISCOVER_SERVICES = 3;
        int ERR_NO_SERVICE_UUID = 4;
        int ERR_NO_CHARACTERISTIC_UUID = 5;
        int ERR_NO_CHARACTERISTIC_VALUE = 6;

        /**
         * Receives the raw characteristic bytes, not a decoded id.
         */
        void onIdRouteDetected(DetectedSharedRouteConectableDevice device, byte[] idRouteData);

        void onFailedRequest(DetectedSharedRouteConectableDevice device, int errorCode);

    }

    // endregion
    // -----------------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------------
    // region AUX

    public static String _getErrCodeDebugName(int errCode) {
        // Any code outside 1 to 6, including 0, maps to "???".
        switch (errCode) {
            case DetectedSharedRouteConectableDeviceCallback.ERR_NO_GATT:
                return "No GATT";
            case DetectedSharedRouteConectableDeviceCallback.ERR_CANNOT_CONNECT:
                return "Cannot connect";
            case DetectedSharedRouteConectableDeviceCallback.ERR_CANNOT_DISCOVER_SERVICES:
                return "Cannot discover services";
            case DetectedSharedRouteConectableDeviceCallback.ERR_NO_SERVICE_UUID:
                return "Cannot discover service by uuid";
            case DetectedSharedRouteConectableDeviceCallback.ERR_NO_CHARACTERISTIC_UUID:
                return "Cannot discover characteristic in main service";
            case DetectedSharedRouteConectableDeviceCallback.ERR_NO_CHARACTERISTIC_VALUE:
                return "Cannot get characteristic value";
            default:
                return "???";
        }
    }

    // endregion
    // -----------------------------------------------------------------------------------------------


}
