/*
 * Wraps the Android Bluetooth adapter for the app controller: it scans for BLE beacons, advertises
 * a shared route as an iBeacon, tracks adapter on/off changes and sends Salvora protocol messages.
 * init must run first; it stores the controller and adapter that every later call relies on. Scans
 * run on their own thread through LEBeaconsScanTask, which reports results, errors and the stop to
 * the controller tagged with currentScanType. Advertising is limited to one session at a time,
 * marked by sharedRoutesAdvCallback, and its outcome reaches the controller only through that
 * callback. Adapter state broadcasts reach the controller through BluetoothStateReceiver and
 * btStateChanged.
 */
package com.caldalio.umabase.controller.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import com.belbetec.salvora.SalvoraProtocol;
import com.belbetec.salvora.SalvoraProtocolImp;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.BinaryUtils;
import com.caldalio.umabase.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BTManager {

    public static final int RSSI_BAD                = -1000;
    public static final int RSSI_UNKNOWN            = 0;
    public static final int RSSI_VERY_CLOSE         = -45;
    public static final int RSSI_VERY_FAR           = -75;

    public static final UUID    BELBETEC_DOOR_SERVICE_UUID   = UUID.fromString("0000fe89-0000-1000-8000-00805f9b34fb");
    public static final UUID    BELBETEC_DOOR_IBEACON_UUID   = UUID.fromString("2d3e6269-742e-6c79-2f31-6e7844576772");

    public static final UUID    SHAREDROUTES_SERVICE_UUID     = UUID.fromString("5A4BCFCE-174E-4BAC-A814-092E77F6B7E5");
    public static final UUID    SHAREDROUTES_CHARACTERISTIC_ROUTEID_UUID     = UUID.fromString("B7DB97B9-6E63-4F43-A264-369582BFC9DF");

    public static final UUID    SHAREDROUTES_SERVICE_ROUTEID_UUID128  = UUID.fromString("5a4bcfce-174e-4bac-d7eb-f6d18809481b");

    // Scan types
    public static final int SCAN_TYPE_NOSCAN            = 0;
    public static final int SCAN_TYPE_PARKINGDOOR       = 1;
    public static final int SCAN_TYPE_SHAREDROUTES      = 2;

    public static final int COMPANY_ID_APPLE = 76; // 0x4C

    /**
     * iBeacon prefix of the manufacturer data: type 0x02 followed by the data length 0x15.
     */
    private static final int IBEACON_INDICATOR = (( 0x02 << 8/*bits*/) + 0x15/*21 data bytes*/);

    private volatile BluetoothManager bluetoothManager;
    private volatile BluetoothAdapter adapter;

    private volatile AppController controller;
    private volatile boolean bLESupported;
    private volatile SalvoraProtocol salvoraProtocol;

    /**
     * Holds the running scan, or null when no scan is active; isScanningBLEBeacons and
     * startBLEBeaconsScan both test this field.
     */
    private volatile LEBeaconsScanTask LEBeaconsScanTask;
    private volatile Thread transitBeaconsScanThread;

    private volatile BluetoothStateReceiver btStateReceiver;

    private volatile SharedRoutesAdvertiseCallback sharedRoutesAdvCallback;

    /**
     * Read by the scan callbacks each time they fire, so results are tagged with the type stored
     * here at that moment.
     */
    private volatile int currentScanType;

    /**
     * Registers the state receiver only when an adapter exists; without an adapter, close has
     * nothing to unregister and isBLESupported reports false.
     */
    public void init(AppController controller) {
        this.controller = controller;
        bLESupported = controller.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        bluetoothManager = (BluetoothManager) controller.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
        if (adapter != null) {
            // Register receiver for BT state changes
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.btStateReceiver = new BluetoothStateReceiver();
            controller.getContext().registerReceiver(this.btStateReceiver, intentFilter);
        }
    }

    /**
     * On failure the field stays null, so the next sendSalvoraMsg or ensureSalvoraInit call tries
     * to build the protocol again.
     */
    private synchronized void _initSalvoraProtocol() {
        try {
            salvoraProtocol = new SalvoraProtocolImp(controller.getContext());
        } catch (Throwable th) {
            Debug.e("Error init salvoraProtocol", th);
        }
    }

    /**
     * Returns true as soon as sendMessage returns without throwing. It returns false when the
     * protocol could not be built or the send threw; any further outcome goes through cb.
     */
    public synchronized boolean sendSalvoraMsg(byte[] message, SalvoraProtocol.SendMessageCallback cb) {
        boolean result = false;
        if(salvoraProtocol==null) {
            _initSalvoraProtocol();
        }
        if(salvoraProtocol!=null) {
            try {
                salvoraProtocol.sendMessage(message, cb);
                result = true;
            } catch(Throwable err) {
                Debug.e("BTManager.sendSalvoraMsg: ERROR", err);
            }
        }
        return result;
    }

    public synchronized void ensureSalvoraInit() {
        if(salvoraProtocol==null) {
            _initSalvoraProtocol();
        }
    }

    /**
     * Exceptions from unregistering are swallowed, for example when the receiver was already
     * removed.
     */
    public void close() {
        if (btStateReceiver != null) {
            try {
                controller.getContext().unregisterReceiver(btStateReceiver);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Requires both the platform feature flag and an adapter obtained in init.
     */
    public boolean isBLESupported() {
        return bLESupported && adapter != null;
    }

    public boolean isBTEnabled() {
        return adapter!=null && adapter.isEnabled();
    }

    /**
     * Does nothing while a scan is running, so the scanType passed in is only stored when a new
     * task starts. With timeoutMS of zero or less, the scan runs until stopBLEBeaconsScan is
     * called.
     */
    public synchronized void startBLEBeaconsScan(long timeoutMS, List<ScanFilter> filters, int scanType) {
        if (LEBeaconsScanTask == null) {
            this.LEBeaconsScanTask = new LEBeaconsScanTask(timeoutMS, filters);
            this.currentScanType = scanType;
            this.transitBeaconsScanThread = new Thread(LEBeaconsScanTask, "BLE Beacons Scan");
            this.transitBeaconsScanThread.start();
        }
    }

    /**
     * Calls stop() on the task before currentScanType is reset, so onLEScanStop receives the type
     * of the scan being ended. The interrupt wakes the timeout loop from its one-second sleep.
     */
    public synchronized void stopBLEBeaconsScan() {
        if (LEBeaconsScanTask != null) {
            LEBeaconsScanTask.stop();
            LEBeaconsScanTask = null;
            currentScanType = SCAN_TYPE_NOSCAN;
            transitBeaconsScanThread.interrupt();
            transitBeaconsScanThread = null;
        }
    }

    public synchronized boolean isScanningBLEBeacons() {
        return this.LEBeaconsScanTask != null;
    }

    public void requestEnableBT() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * Forwards only the final ON and OFF states; intermediate states are ignored.
     */
    private void btStateChanged(int prevState, int newState) {
        if (newState == BluetoothAdapter.STATE_ON) {
            controller.onBluetoothAdapterStateChanged(true);
        } else if (newState == BluetoothAdapter.STATE_OFF) {
            controller.onBluetoothAdapterStateChanged(false);
        }
    }

    /**
     * Serves as both the thread body and the ScanCallback, so stopScan(this) matches the callback
     * that was passed to startScan.
     */
    private class LEBeaconsScanTask extends ScanCallback implements Runnable {
        private final long timeoutMS;
        private List<ScanFilter> filters;
        private volatile boolean stop;

        public LEBeaconsScanTask(long timeoutMS, List<ScanFilter> filters) {
            this.timeoutMS = timeoutMS;
            this.filters = filters;
        }

        @Override
        public void run() {
            if (adapter != null) {
                BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
                if (leScanner != null) {
                    ScanSettings settings = new ScanSettings.Builder().build();
                    long start = System.currentTimeMillis();
                    // Checking stop under the manager's lock keeps a stopBLEBeaconsScan call that
                    // arrives before this point from being followed by a scan that nothing would
                    // stop.
                    synchronized (BTManager.this) {
                        if (stop) {
                            return;
                        }
                        leScanner.startScan(filters, settings, this);
                    }
                    // Polls once per second, so the scan ends up to about a second after the
                    // timeout. For example, with timeoutMS 5000 the first check past 5000 ms
                    // elapsed sets stop, then stopBLEBeaconsScan clears the task and notifies the
                    // controller.
                    if (timeoutMS > 0) {
                        while (!stop) {
                            try {
                                Thread.sleep(1000);
                            } catch (Throwable t) {
                            }
                            long current = System.currentTimeMillis();
                            if (current >= (start + timeoutMS)) {
                                stop = true;
                                stopBLEBeaconsScan();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Also reached from the timeout loop through stopBLEBeaconsScan. The controller is told
         * about the stop only when a scanner could be obtained.
         */
        public void stop() {
            stop = true;
            if (adapter != null) {
                BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
                if (leScanner != null) {
                    leScanner.stopScan(this);
                    controller.onLEScanStop(currentScanType);
                }
            }
            this.filters = null;
        }

        /**
         * Each result is forwarded straight to the controller; no filtering or deduplication
         * happens here.
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            controller.onLEBeaconDetected(result, currentScanType);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            controller.onLEBeaconsDetected(results, currentScanType);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            controller.onLEScanError(errorCode, currentScanType);
        }
    }

    /**
     * Extras missing from the intent default to -1, which btStateChanged treats as neither ON nor
     * OFF. Handling is passed to AsyncUtils.execute rather than done inside onReceive.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            btStateChanged(prevState, state);
                        }
                    });
                }
            }
        }
    }

    /**
     * Android reports a result that matches either filter: a device advertising the door service
     * UUID, or an iBeacon carrying the door UUID whatever its major, minor and tx power.
     */
    public static List<ScanFilter> createParkingDoorsScanFilters() {
        ArrayList<ScanFilter> filters = new ArrayList<>(2);
        ScanFilter.Builder builder = null;

        // estos son los dispositivos con UUID del servicio de controlador de garaje
        builder = new ScanFilter.Builder();
        builder.setServiceUuid(new ParcelUuid(BELBETEC_DOOR_SERVICE_UUID));
        filters.add(builder.build());

        // estos son los dispositivos basados en beacon CUSTOM
        builder = new ScanFilter.Builder();
        builder.setManufacturerData(COMPANY_ID_APPLE,
                _buildIBeaconEmptyManufacturerData(BELBETEC_DOOR_IBEACON_UUID),
                _buildIBeaconManufacturerDataMask());

        filters.add(builder.build());

        return filters;
    }

    /**
     * Holds three filters: the shared-routes iBeacon UUID plus the two overflow patterns defined
     * below. The route id itself is not filtered; it is read from major and minor by the
     * controller side.
     */
    public static List<ScanFilter> createSharedRouteScanFilters() {
        ArrayList<ScanFilter> filters = new ArrayList<>(2);
        ScanFilter.Builder builder = null;

        // Emisor en iBeacon, anuncia el id de ruta en Major y Minor
        builder = new ScanFilter.Builder();
        builder.setManufacturerData(COMPANY_ID_APPLE,
                _buildIBeaconEmptyManufacturerData(SHAREDROUTES_SERVICE_UUID),
                _buildIBeaconManufacturerDataMask());

        filters.add(builder.build());

        // Datos largos en iBeacon
        builder = new ScanFilter.Builder();
        builder.setManufacturerData(COMPANY_ID_APPLE,
                _buildIBeaconLongOverflowDataEmptyManufacturerData(),
                _buildIBeaconLongOverflowDataManufacturerDataMask());
        filters.add(builder.build());

        // Datos cortos en iBeacon
        builder = new ScanFilter.Builder();
        builder.setManufacturerData(COMPANY_ID_APPLE,
                _buildIBeaconShortOverflowDataEmptyManufacturerData(),
                _buildIBeaconShortOverflowDataManufacturerDataMask());
        filters.add(builder.build());

        return filters;
    }

    /**
     * A 7-byte mask with only byte 0 set, so a match needs only the first manufacturer byte to
     * equal the first byte of the paired data.
     */
    private static byte[] _buildIBeaconShortOverflowDataManufacturerDataMask() {
        byte[] result = new byte[3 + 4];
        Arrays.fill(result, 0, 0 + 1, (byte) 0xff);
        return result;
    }

    private static byte[] _buildIBeaconShortOverflowDataEmptyManufacturerData() {
        return new byte[] { 0x10, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00 };
    }

    /**
     * A 17-byte mask with bytes 0 and 1 set, so the first two manufacturer bytes must equal 0x01
     * and 0x00 and the rest are ignored.
     */
    private static byte[] _buildIBeaconLongOverflowDataManufacturerDataMask() {
        byte[] result = new byte[3 + 14];
        Arrays.fill(result, 0, 0 + 2, (byte) 0xff);
        return result;
    }

    private static byte[] _buildIBeaconLongOverflowDataEmptyManufacturerData() {
        return new byte[] { 0x01,
                // placeholder data
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    }

    private static byte[] _buildIBeaconManufacturerDataMask() {
        byte[] result = new byte[3 + 20];
        // indicator and UUID must match, major/minor/txPower are ignored
        Arrays.fill(result, 0, 0 + 18, (byte) 0xff);
        return result;
    }

    /**
     * Builds the 23-byte iBeacon body: 2 prefix bytes, 16 UUID bytes, 2 major, 2 minor and 1 tx
     * power. The UUID's high 64 bits go into bytes 2 to 9 and its low 64 bits into bytes 10 to 17;
     * the rest stays zero, which the mask ignores.
     */
    private static byte[] _buildIBeaconEmptyManufacturerData(UUID uuid) {
        byte[] result = new byte[] { 0x02, // indicador iBeacon (0x2)
                0x15, // longitud de datos
                /*UUID*/ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                /*Major*/ 0x00, 0x00, /*Minor*/ 0x00, 0x00, /*txPower*/ 0x00 };
        byte[] uuidBytes = BinaryUtils.convertSignedLongTo8Bytes(uuid.getMostSignificantBits());
        System.arraycopy(uuidBytes, 0, result, 2, 8);
        byte[] leastSigUUIDBits = BinaryUtils.convertSignedLongTo8Bytes(uuid.getLeastSignificantBits());
        System.arraycopy(leastSigUUIDBits, 0, result, 2 + 8, 8);
        return result;
    }

    /**
     * Indexed directly by the advertiser tx power level, so only indexes 0 to 3 are valid;
     * anything else throws ArrayIndexOutOfBoundsException.
     */
    private static final byte[] _advertisedTxPowers = {
            (byte) 197,
            (byte) 221,
            (byte) 230,
            (byte) 240
    };

    private static byte getZeroDistanceTxPower(int advertiseTxPowerLevel) {
        return _advertisedTxPowers[advertiseTxPowerLevel];
    }

    /**
     * Fills the same 23-byte layout as the scan filters, so an advertiser using the shared-routes
     * UUID matches createSharedRouteScanFilters. Only the low 16 bits of b1 and b2 are used.
     */
    public static void setIBeaconData(AdvertiseData.Builder advBuilder, AdvertiseSettings settings, UUID service, int b1, int b2) {
        byte[] idms = new byte[] {
                (byte)(IBEACON_INDICATOR >>> 8), (byte)IBEACON_INDICATOR,
                // UUID
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, // major
                0x00, 0x00, // minor
                0x00, // txPower
        };

        // idm is the same array as idms, so the writes below land in the array passed to
        // addManufacturerData.
        byte[] idm = idms;
        byte[] uuidB1 =  BinaryUtils.convertSignedLongTo8Bytes(service.getMostSignificantBits());
        System.arraycopy(uuidB1, 0, idm, 2, 8);
        byte[] uuidB2 =  BinaryUtils.convertSignedLongTo8Bytes(service.getLeastSignificantBits());
        System.arraycopy(uuidB2, 0, idm, 2+8, 8);

        // For Major
        idm[18] = (byte) (b1 >>> 8);
        // Major is big-endian: for example, b1 0x1234 puts 0x12 at index 18 and 0x34 at 19. Minor
        // uses the same layout at 20 and 21.
        idm[19] = (byte) b1;
        // For Minor
        idm[20] = (byte) (b2 >>> 8);
        idm[21] = (byte) b2;

        // Uses the level from settings, so the settings must already be built. For level 0,
        // (byte)197 is -59, and subtracting 41 stores -100.
        idm[22] = (byte) (getZeroDistanceTxPower(settings.getTxPowerLevel() ) - 41 );

        // COMPANY_ID_APPLE is the company id the scan filters expect.
        advBuilder
                .setIncludeTxPowerLevel(false)
                .setIncludeDeviceName(false)
                .addManufacturerData(COMPANY_ID_APPLE, idms);
    }

    public synchronized boolean startSharedRouteAdvertising(long routeId) {
        return startSharedRouteAdvertising(routeId, null, null);
    }

    /**
     * Returns true once advertising is requested, not when it has started; success or failure
     * arrives later through SharedRoutesAdvertiseCallback. A second call while a session is held
     * returns false. Null mode or power keeps the builder defaults.
     */
    public synchronized boolean startSharedRouteAdvertising(long routeId, Integer advertiseMode, Integer txPowerLevel) {
        BluetoothLeAdvertiser advertiser = _getBLEAdvertiser();
        boolean result = false;
        if(advertiser!=null &&
                sharedRoutesAdvCallback==null) { // no soportar varios a la vez
            result = true;

            AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder()
                    .setConnectable(true);
            if(advertiseMode!=null) {
                settingsBuilder.setAdvertiseMode(advertiseMode);
            }
            if(txPowerLevel!=null) {
                settingsBuilder.setTxPowerLevel(txPowerLevel);
            }
            AdvertiseSettings settings = settingsBuilder.build();

            // The main packet carries the device name and tx power. The iBeacon data goes in the
            // scan response, passed as the third argument to startAdvertising.
            AdvertiseData advData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .setIncludeTxPowerLevel(true)
                    .build();

            AdvertiseData.Builder iBeaconLongBuilder = new AdvertiseData.Builder();
            // The route id is split into major and minor before the tx power is read from
            // settings.
            int[] majorMinor = _encodeRouteId(routeId);
            setIBeaconData(iBeaconLongBuilder, settings, SHAREDROUTES_SERVICE_UUID, majorMinor[0], majorMinor[1]);
            AdvertiseData advLongData = iBeaconLongBuilder.build();

            // Set before startAdvertising, so isSharedRouteAdvertising reports true from the
            // request onward and a concurrent start is refused.
            sharedRoutesAdvCallback = new SharedRoutesAdvertiseCallback();

            advertiser.startAdvertising(
                    settings,
                    advData,
                    advLongData,
                    sharedRoutesAdvCallback);

        }
        return result;
    }

    /**
     * Reads the adapter again through bluetoothManager rather than using the cached field, and
     * returns null when any step gives nothing.
     */
    private BluetoothLeAdvertiser _getBLEAdvertiser() {
        BluetoothLeAdvertiser advertiser = null;
        if(bluetoothManager!=null) {
            BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
            if(btAdapter!=null) {
                advertiser = btAdapter.getBluetoothLeAdvertiser();
            }
        }
        return advertiser;
    }

    /**
     * Clears the session marker even without an advertiser, so a later start is not blocked.
     */
    public synchronized void stopSharedRouteAdvertising() {
        if(sharedRoutesAdvCallback!=null) {
            BluetoothLeAdvertiser advertiser = _getBLEAdvertiser();
            if(advertiser != null) {
                advertiser.stopAdvertising(sharedRoutesAdvCallback);
            }
            sharedRoutesAdvCallback = null;
        }
    }

    /**
     * True from the start request until stop or a start failure, including the time before
     * onStartSuccess.
     */
    public boolean isSharedRouteAdvertising() {
        return sharedRoutesAdvCallback!=null;
    }

    /**
     * Keeps only bytes 4–5 and 6–7 of the 8-byte form, so route ids that differ only in the other
     * four bytes produce the same major and minor.
     */
    private int[] _encodeRouteId(long routeId) {
        byte[] bytes = BinaryUtils.convertSignedLongTo8Bytes(routeId);
        return new int[]{
                BinaryUtils.convert2bytesUnsignedIntToInt(bytes[4], bytes[5]),
                BinaryUtils.convert2bytesUnsignedIntToInt(bytes[6], bytes[7])
        };
    }

    protected void _notifySharedRoutesAdversiseStarted(AdvertiseSettings settings) {
        controller.onSharedRouteAdvEvent(true, 0, settings);
    }

    /**
     * Stops first so the session marker is cleared before the controller hears of the failure and
     * perhaps retries.
     */
    protected void _notifySharedRoutesAdversiseStartFailure(int errCode) {
        stopSharedRouteAdvertising();
        controller.onSharedRouteAdvEvent(false, errCode, null);
    }

    private class SharedRoutesAdvertiseCallback extends AdvertiseCallback {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            if (Debug.DEBUG) Debug.d("MyAdvertiseCallback.onStartSuccess: settings=" + settingsInEffect);
            BTManager.this._notifySharedRoutesAdversiseStarted(settingsInEffect);
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            if (Debug.DEBUG) Debug.d("MyAdvertiseCallback.onStartFailure: err=" + errorCode);
            BTManager.this._notifySharedRoutesAdversiseStartFailure(errorCode);
        }
    }


}
