/*
 * A test screen that hosts a GATT server for shared-route advertising, runs BLE scans for
 * shared-route and parking-door beacons, and logs what it finds. The start/stop button and the two
 * spinners follow the advertising state reported by the app's Bluetooth manager, whose selected
 * mode and power go into startSharedRouteAdvertising. Scan results arrive through the
 * ILEBeaconScanScene callbacks and are moved to the UI thread. There each result is run through
 * three independent parsers and deduplicated against the last value seen per kind, or against a
 * set. When a scan stops, every connectable device collected during it is asked for its route id,
 * and each reply is appended to the same log buffer that the share button exports.
 */
package com.caldalio.umabase.ui.scenes.test;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.model.parking.DetectedParkingDoor;
import com.caldalio.umabase.model.routes.DetectedSharedRouteBeacon;
import com.caldalio.umabase.model.routes.DetectedSharedRouteConectableDevice;
import com.caldalio.umabase.model.routes.ISharedRouteBleAdvertiseScene;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILEBeaconScanScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.BinaryUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.NamedObject;
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Test scene for BLE beacon scanning and shared route advertising.
 */
public class TestBleBeaconsScene extends Scene implements IBackCapableScene,
        INavigateUpCapableScene, View.OnClickListener, ILEBeaconScanScene, ISharedRouteBleAdvertiseScene {

    /**
     * String value given to the one readable characteristic that _startServer places in the hosted
     * service.
     */
    private static final String TEST_MSG_PAYLOAD = "ABCD";
    /**
     * The hosted GATT service reuses the shared-routes service UUID constant exposed by BTManager.
     */
    private static final UUID SERVICE_UUID = BTManager.SHAREDROUTES_SERVICE_UUID;
    private static final UUID CHAR_UUID = UUID.fromString("5678-5678-5678-5678-5678");

    //
    // Members:
    //
    private final BluetoothManager manager;
    /**
     * Non-null only between a successful openGattServer in _startServer and the close in
     * _stopServer. The null check at the top of _startServer relies on this to avoid opening a
     * second server.
     */
    private volatile BluetoothGattServer server = null;
    private volatile AdvertiseCallback advCallback = null;

    /**
     * Holds every line passed to log() since the scene was built. It is shown in txtLog and
     * exported as is by _shareLogs. It is never cleared.
     */
    private StringBuilder log = new StringBuilder(128);
    /**
     * Connectable devices found in the current scan. Membership follows the device class's
     * equals/hashCode, so each device is logged once per scan. The set is emptied at every scan
     * start and by _stopAll, and is walked in onLEScanStop to request route ids.
     */
    private volatile HashSet<DetectedSharedRouteConectableDevice> detectedSharedRouteConectableDevices = new HashSet<>();
    /**
     * Last shared-route beacon logged. A new parse is logged only when it differs from this value,
     * and it is reset to null by _clearDetectedDevices.
     */
    private DetectedSharedRouteBeacon lastDetectedSharedRouteBeacon;
    /**
     * The parking-door beacons of type 0 and type 1 are tracked separately, so one kind does not
     * suppress logging of the other.
     */
    private DetectedParkingDoor lastDetectedParkingDoorStdBeacon;
    private DetectedParkingDoor lastDetectedParkingDooriBeacon;

    //
    // UI widgets:
    //
    private final Button btnServerStatus;
    private final Button btnSharedRoutesScan, btnParkingDoorScan;
    private final TextView txtLog;
    private final Spinner spnAdvMode, spnAdvTxPower;

    /**
     * Constructor.
     *
     * @param tuiController The UI controller
     */
    public TestBleBeaconsScene(TakseeUIController tuiController) {
        // Loads the scn_testbeacons layout. Every findViewById below depends on that layout being
        // set here first.
        super(tuiController, R.layout.scn_testbeacons, 0, 1, 0, false);
        manager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        txtLog = findViewById(R.id.testbeacons_txt_log);

        btnServerStatus = findViewById(R.id.testbeacons_btn_server);
        btnServerStatus.setOnClickListener(this);

        btnSharedRoutesScan = findViewById(R.id.testbeacons_btn_scan);
        btnSharedRoutesScan.setOnClickListener(this);

        btnParkingDoorScan = findViewById(R.id.testbeacons_btn_scanparkingdoors);
        btnParkingDoorScan.setOnClickListener(this);

        Button btnShare = findViewById(R.id.testbeacons_btn_sharelog);
        btnShare.setOnClickListener(this);

        //
        // Adv settings
        //
        spnAdvMode = findViewById(R.id.testbeacons_spn_advmode);
        // Each spinner entry wraps an AdvertiseSettings constant. The "Default" entry wraps null,
        // and _startAdvertising passes that null through unchanged.
        ArrayAdapter<NamedObject> adapter = new ArrayAdapter<NamedObject>(getContext(),
                R.layout.item_spinner_dark,
                new NamedObject[]{
                        new NamedObject("Default", null),
                        new NamedObject("Balanced", AdvertiseSettings.ADVERTISE_MODE_BALANCED),
                        new NamedObject("Low latency", AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                });
        adapter.setDropDownViewResource(R.layout.item_spinner_dark_dropdown);
        spnAdvMode.setAdapter(adapter);
        // Index 0 is the "Default" entry, so the first advertising run uses null for both mode and
        // power unless the user picks another value.
        spnAdvMode.setSelection(0);

        spnAdvTxPower = findViewById(R.id.testbeacons_spn_advtxpower);
        adapter = new ArrayAdapter<NamedObject>(getContext(),
                R.layout.item_spinner_dark,
                new NamedObject[]{
                        new NamedObject("Default", null),
                        new NamedObject("Medium", AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM),
                        new NamedObject("High", AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                });
        adapter.setDropDownViewResource(R.layout.item_spinner_dark_dropdown);
        spnAdvTxPower.setAdapter(adapter);
        spnAdvTxPower.setSelection(0);

        // Sets the label and spinner lock from the manager's current state, which may already be
        // advertising when the scene opens.
        _updateServerBtnStatus();

        // Check permissions:
        if (!tuiController.hasBluetoothPermission()) {
            // Without Bluetooth permission the server and both scan buttons stay disabled. Share
            // stays enabled so an existing log can still be exported.
            btnServerStatus.setEnabled(false);
            btnSharedRoutesScan.setEnabled(false);
            btnParkingDoorScan.setEnabled(false);

            if (tuiController.shouldAskForBluetoothPermission()) {
                // From API level S the dialog uses the Bluetooth permission text; below it, the
                // location-and-Bluetooth text.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_bt_tickets);
                } else {
                    tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_location_bluetooth);
                }
            } else {
                // When no explanation is due, permission is requested straight away instead of
                // showing the info dialog.
                tuiController._requestBluetoothPermission();
            }
        }
    }

    private void _updateServerBtnStatus() {
        // Reads the advertising flag from the Bluetooth manager, not the local server field.
        // Spinners are locked while advertising, so the settings logged in onSharedRouteAdvEvent
        // match the selection until advertising stops.
        if (!tuiController.getAppController().getBluetoothManager().isSharedRouteAdvertising()) {
            btnServerStatus.setText("Start advertising");
            spnAdvMode.setEnabled(true);
            spnAdvTxPower.setEnabled(true);
        } else {
            btnServerStatus.setText("Stop advertising");
            spnAdvMode.setEnabled(false);
            spnAdvTxPower.setEnabled(false);
        }
    }

    //
    // From IBackCapableScene:
    //
    @Override
    public boolean onBack() {
        // Back does the same as navigate up and always reports it as handled by returning true.
        onNavigateUp();
        return true;
    }

    //
    // From INavigateUpCapableScene:
    //
    @Override
    public void onNavigateUp() {
        // Server, advertising and scan are stopped before leaving, so none keeps running without
        // this scene.
        _stopAll();
        tuiController.backToPrevState();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. The four ids match the buttons registered in the constructor.
        if (v.getId() == R.id.testbeacons_btn_server) {
            _switchServerStatus();
        } else if (v.getId() == R.id.testbeacons_btn_scan) {
            _startScanSharedRouteBeacons();
        } else if (v.getId() == R.id.testbeacons_btn_scanparkingdoors) {
            _startScanParkingDoors();
        } else if (v.getId() == R.id.testbeacons_btn_sharelog) {
            _shareLogs();
        }
    }

    private void _shareLogs() {
        // Exports the full accumulated log text through a share chooser. The third argument is
        // passed as null.
        tuiController.getShareIntentBuilder("Test BLE Logs", log.toString(), null).startChooser();
    }

    private void log(final String msg) {
        Debug.w(msg);
        log.append(msg).append('\n');
        // Writes to a widget, so callers coming from scan callbacks go through runOnUIThread
        // first.
        txtLog.setText(log);
    }

    private void _startScanSharedRouteBeacons() {
        // Clearing the last-seen values and the connectable set makes every beacon found in this
        // scan count as new and get logged again.
        _clearDetectedDevices();
        // Both scan buttons stay disabled until onLEScanStop or onLEScanError re-enables them, so
        // only one scan runs from this screen at a time.
        btnSharedRoutesScan.setEnabled(false);
        btnParkingDoorScan.setEnabled(false);
        log("Scanning shared route beacons...");

        // Scans with a duration argument of 60 * 1000 using the shared-route filters, passing 2 as
        // the last argument where the parking-door scan passes 1. The callbacks below do not
        // branch on ownerToken, so results of either scan go through all three parsers.
        tuiController.getAppController().getBluetoothManager().startBLEBeaconsScan(60 * 1000,
                BTManager.createSharedRouteScanFilters(), 2);
    }

    private void _startScanParkingDoors() {
        _clearDetectedDevices();
        btnSharedRoutesScan.setEnabled(false);
        btnParkingDoorScan.setEnabled(false);
        log("Scanning parking door beacons...");

        tuiController.getAppController().getBluetoothManager().startBLEBeaconsScan(60 * 1000,
                BTManager.createParkingDoorsScanFilters(), 1);
    }

    private void _switchServerStatus() {
        // Chooses start or stop from the manager's advertising flag rather than from whether a
        // local server is open.
        if (!tuiController.getAppController().getBluetoothManager().isSharedRouteAdvertising()) {
            _startServer();
        } else {
            _stopServer();
        }
    }

    private synchronized void _startServer() {
        // Repeated starts do nothing while a server is open.
        if (server != null) {
            return;
        }

        MyBluetoothGattServerCallback callback = new MyBluetoothGattServerCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // A read-only characteristic: the read property and read permission only, with no write or
        // notify.
        BluetoothGattCharacteristic character = new BluetoothGattCharacteristic(
                CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ
        );
        character.setValue(TEST_MSG_PAYLOAD);
        service.addCharacteristic(character);

        // If openGattServer returns null, no service is added and advertising is not started, but
        // the button label is still refreshed below.
        server = manager.openGattServer(getContext(), callback);
        if (server != null) {
            server.addService(service);
            // Advertising starts only after the service has been added to the open server.
            _startAdvertising();
        }
        _updateServerBtnStatus();
    }

    private synchronized void _stopServer() {
        if (server != null) {
            // Services are cleared and the server closed before the field is nulled, so the next
            // _startServer opens a fresh server.
            server.clearServices();
            server.close();
            server = null;
        }
        // Advertising is stopped even when no server was open, since the manager may still report
        // advertising.
        _stopAdvertising();
        _updateServerBtnStatus();
    }

    private synchronized void _stopAll() {
        // Order: server and advertising first, then the detection state, then the scan. Because
        // the connectable set is already empty, a stop callback that runs after this point finds
        // no device to connect to.
        _stopServer();
        _clearDetectedDevices();
        tuiController.getAppController().getBluetoothManager().stopBLEBeaconsScan();
    }

    @Override
    public void close() {
        // Stops everything after the base close so that closing the scene also releases Bluetooth
        // work.
        super.close();
        _stopAll();
    }

    private void _clearDetectedDevices() {
        lastDetectedSharedRouteBeacon = null;
        lastDetectedParkingDooriBeacon = null;
        lastDetectedParkingDoorStdBeacon = null;
        // Empties the set in place rather than replacing it, so the field keeps the same instance.
        detectedSharedRouteConectableDevices.clear();
    }

    //
    // ADVERTISEMENT
    //

    private synchronized void _startAdvertising() {
        // Uses a fixed route id, 12345678, as the value the manager advertises.
        _startAdvertising(12345678L);
    }

    private void _startAdvertising(long testIdRouteForSharedRoutes) {
        // getObject() is null for the "Default" entry and otherwise one of the AdvertiseSettings
        // constants listed in the constructor; the cast to Integer keeps null as null.
        Integer advMode = (Integer) ((NamedObject) spnAdvMode.getSelectedItem()).getObject();
        Integer advTxPower = (Integer) ((NamedObject) spnAdvTxPower.getSelectedItem()).getObject();
        tuiController.getAppController().getBluetoothManager().startSharedRouteAdvertising(
                testIdRouteForSharedRoutes, advMode, advTxPower
        );
        // Relabels the button and locks the spinners once the manager reports advertising.
        _updateServerBtnStatus();
    }

    private synchronized void _stopAdvertising() {
        tuiController.getAppController().getBluetoothManager().stopSharedRouteAdvertising();
    }

    //
    // API FROM BT MANAGER:
    //
    @Override
    public void onLEBeaconDetected(ScanResult scanResult, int ownerToken) {
        // Wraps the single result in a one-element list so single and batch deliveries share one
        // code path.
        List<ScanResult> list = Collections.singletonList(scanResult);
        onLEBeaconsDetected(list, ownerToken);
    }

    @Override
    public void onLEBeaconsDetected(final List<ScanResult> scanResults, int ownerToken) {
        // The parsing updates the scene's fields and calls log(), which touches txtLog, so the
        // whole batch is handled on the UI thread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A result can match several parsers; each check below runs on its own and may log
                // independently.
                for (ScanResult r : scanResults) {
                    // Shared Routes detected beacon:
                    DetectedSharedRouteBeacon detectedSharedRouteBeacon = DetectedSharedRouteBeacon.parseIfValid(r);
                    // Logs only when the beacon differs from the last one logged. Repeated adverts
                    // of A give one line, while A, B, A gives three, because only the single last
                    // value is kept.
                    if (detectedSharedRouteBeacon != null) {
                        boolean notifyFound = false;
                        if (lastDetectedSharedRouteBeacon == null) {
                            lastDetectedSharedRouteBeacon = detectedSharedRouteBeacon;
                            notifyFound = true;
                        } else if (!lastDetectedSharedRouteBeacon.equals(detectedSharedRouteBeacon)) {
                            lastDetectedSharedRouteBeacon = detectedSharedRouteBeacon;
                            notifyFound = true;
                        }
                        if (notifyFound) {
                            log(detectedSharedRouteBeacon.toString());
                        }
                    }

                    // Open parking door detected beacons:
                    DetectedParkingDoor detectedParkingDoor = DetectedParkingDoor.parseIfValid(r);
                    if (detectedParkingDoor != null) {
                        boolean notifyFound = false;
                        // Only beacon types 0 and 1 are deduplicated and logged. A parsed door of
                        // any other type is silently ignored.
                        if (detectedParkingDoor.getBeaconType() == 0) {
                            // Standard beacon type
                            if (lastDetectedParkingDoorStdBeacon == null) {
                                lastDetectedParkingDoorStdBeacon = detectedParkingDoor;
                                notifyFound = true;
                            } else if (!lastDetectedParkingDoorStdBeacon.equals(detectedParkingDoor)) {
                                lastDetectedParkingDoorStdBeacon = detectedParkingDoor;
                                notifyFound = true;
                            }
                        } else if (detectedParkingDoor.getBeaconType() == 1) {
                            // iBeacon type
                            if (lastDetectedParkingDooriBeacon == null) {
                                lastDetectedParkingDooriBeacon = detectedParkingDoor;
                                notifyFound = true;
                            } else if (!lastDetectedParkingDooriBeacon.equals(detectedParkingDoor)) {
                                lastDetectedParkingDooriBeacon = detectedParkingDoor;
                                notifyFound = true;
                            }
                        }
                        if (notifyFound) {
                            log(detectedParkingDoor.toString());
                        }
                    }

                    // Shared Routes connectable devices:
                    DetectedSharedRouteConectableDevice detectedSharedRouteConectableDevice = DetectedSharedRouteConectableDevice.parseIfValid(r);
                    if (detectedSharedRouteConectableDevice != null) {
                        boolean notifyNew = false;
                        // Unlike beacons, connectable devices are kept in a set, so each is logged
                        // once per scan however the adverts interleave.
                        if (!detectedSharedRouteConectableDevices.contains(detectedSharedRouteConectableDevice)) {
                            detectedSharedRouteConectableDevices.add(detectedSharedRouteConectableDevice);
                            notifyNew = true;
                        }
                        if (notifyNew) {
                            log(detectedSharedRouteConectableDevice.toString());
                        }
                    }
                }
                // After the batch is handled, a dump of every result in it goes to the debug log
                // only, not to txtLog.
                Debug.w("TestBleBeaconsScene.onLEBeaconsDetected: " + _debugScanResults(scanResults));
            }
        });
    }

    private String _debugScanResults(List<ScanResult> scanResults) {
        StringBuilder sb = new StringBuilder();
        // A null list is written as "null". Otherwise results are comma-separated inside brackets,
        // and each one starts on a new indented line.
        if (scanResults == null) {
            sb.append("null");
        } else {
            sb.append('[');
            boolean isFirst = true;
            for (ScanResult r : scanResults) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(", ");
                }
                _debugScanResult(sb, r);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    private void _debugScanResult(StringBuilder sb, ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        ScanRecord record = scanResult.getScanRecord();
        // One line per field: address, cached device UUIDs, raw record bytes in hex and ASCII,
        // then the record's parsed service UUIDs, service data and manufacturer data.
        sb.append("\n  MAC=").append(device.getAddress());
        // Arrays.toString prints "null" when the device has no cached UUIDs.
        sb.append("\n  deviceUUids=").append(Arrays.toString(device.getUuids()));
        sb.append("\n  recordBytes(hex)=").append(BinaryUtils.buffer2debugHexString(record.getBytes()));
        sb.append("\n  recordBytes(asc)=").append(BinaryUtils.buffer2debugAsciiString(record.getBytes()));
        sb.append("\n  getServiceUuids=").append(record.getServiceUuids());
        sb.append("\n  getServiceData=");
        _debugScanResultServiceData(sb, record.getServiceData());
        sb.append("\n  getManufacturerSpecificData=").append(record.getManufacturerSpecificData());

        // Parse the AD structures with the nv-bluetooth library
        ADPayloadParser parser = ADPayloadParser.getInstance();
        // The raw record bytes are parsed again with the nv-bluetooth parser so iBeacon frames can
        // be shown with their own fields and data bytes.
        List<ADStructure> adStructures = parser.parse(record.getBytes());
        sb.append("\n  adStructures=").append(adStructures);
        // Only structures the parser returns as IBeacon get the extra lines; every other structure
        // appears only in the adStructures list above.
        if (adStructures != null) {
            for (ADStructure s : adStructures) {
                if (s instanceof IBeacon) {
                    IBeacon b = (IBeacon) s;
                    sb.append("\n  IBeacon=").append(b);
                    sb.append("\n  IBeacon data=").append(BinaryUtils.buffer2debugHexString(b.getData()));
                }
            }
        }

    }

    private void _debugScanResultServiceData(StringBuilder sb, Map<ParcelUuid, byte[]> data) {
        // Each service-data entry produces two lines, hex then ASCII, both labelled with the
        // entry's UUID and indented six spaces.
        if (data == null) {
            sb.append("null");
        } else {
            for (Map.Entry<ParcelUuid, byte[]> e : data.entrySet()) {
                sb.append("\n      ")
                        .append(e.getKey()).append(" HEX-> ")
                        .append(BinaryUtils.buffer2debugHexString(e.getValue()))
                        .append("\n      ")
                        .append(e.getKey()).append(" ASC-> ")
                        .append(BinaryUtils.buffer2debugAsciiString(e.getValue()))
                ;
            }
        }
    }

    @Override
    public void onLEScanError(final int errórCode, int ownerToken) {
        // On a scan error the code is logged and both scan buttons are re-enabled, matching the
        // disable done when the scan started.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                log("Scan error err=" + errórCode);
                btnSharedRoutesScan.setEnabled(true);
                btnParkingDoorScan.setEnabled(true);
            }
        });

    }

    @Override
    public void onLEScanStop(int ownerToken) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                log("Scan stop");

                // The connectable devices gathered during the scan are contacted only after it
                // ends, one route-id request per device. The set is left as is until the next scan
                // start or _stopAll.
                if (detectedSharedRouteConectableDevices.size() > 0) {
                    log("Connectable devices found: " + detectedSharedRouteConectableDevices.size() + " Connecting...");
                    for (DetectedSharedRouteConectableDevice dev : detectedSharedRouteConectableDevices) {
                        // The scene is passed as the context. Each request reports back through
                        // its own callback, which adds the device address to the log line.
                        dev.requestRouteId(getContext(), new DetectedSharedRouteConectableDevice.DetectedSharedRouteConectableDeviceCallback() {
                            @Override
                            public void onIdRouteDetected(DetectedSharedRouteConectableDevice device, byte[] idRouteToSend) {
                                TestBleBeaconsScene.this.log(device.getAddress() + "-DetectedSharedRouteConectableDeviceCallback.onIdRouteDetected: "
                                        + BinaryUtils.buffer2debugHexString(idRouteToSend));
                            }

                            @Override
                            public void onFailedRequest(DetectedSharedRouteConectableDevice device, int errCode) {
                                TestBleBeaconsScene.this.log(device.getAddress() + "-DetectedSharedRouteConectableDeviceCallback.onFailedRequest: "
                                        + DetectedSharedRouteConectableDevice._getErrCodeDebugName(errCode));
                            }
                        });
                    }
                }

                // Buttons come back only after the route-id requests have been issued, not after
                // they finish.
                btnSharedRoutesScan.setEnabled(true);
                btnParkingDoorScan.setEnabled(true);
            }
        });

    }

    //
    // Adv. callback for Shared routes:
    //
    @Override
    public void onSharedRouteAdvEvent(boolean success, int advErrCode, AdvertiseSettings advSettings) {
        // On success, two lines are logged: a confirmation and the settings actually applied. On
        // failure only the error code is logged.
        if (success) {
            log("Advertising started OK");
            log("Advertising settings in effect: " + _debugAdvSettings(advSettings));
        } else {
            log("Advertising start FAILURE errCode=" + advErrCode);
        }
    }

    private String _debugAdvSettings(AdvertiseSettings settings) {
        StringBuilder sb = new StringBuilder(64);
        // A null settings object is shown as "NULL".
        if (settings == null) {
            sb.append("NULL");
        } else {
            // Builds text such as "Settings [connectable=true, mode=1-balanced,
            // txPowerLevel=2-medium]". A value not covered by a switch leaves its name empty after
            // the dash, e.g. "mode=5-".
            sb.append("Settings [")
                    .append("connectable=").append(settings.isConnectable())
                    .append(", mode=").append(settings.getMode())
                    .append("-");
            switch (settings.getMode()) {
                case AdvertiseSettings.ADVERTISE_MODE_BALANCED:
                    sb.append("balanced");
                    break;
                case AdvertiseSettings.ADVERTISE_MODE_LOW_POWER:
                    sb.append("low power");
                    break;
                case AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY:
                    sb.append("low latency");
                    break;
            }
            sb.append(", txPowerLevel=").append(settings.getTxPowerLevel())
                    .append("-");
            switch (settings.getTxPowerLevel()) {
                case AdvertiseSettings.ADVERTISE_TX_POWER_HIGH:
                    sb.append("high");
                    break;
                case AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM:
                    sb.append("medium");
                    break;
                case AdvertiseSettings.ADVERTISE_TX_POWER_LOW:
                    sb.append("low");
                    break;
                case AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW:
                    sb.append("ultra low");
                    break;
            }
            sb.append("]");
        }
        return sb.toString();
    }

    //
    // AUX CLASSES:
    //

    /**
     * Standard BLE callback.
     */
    private static class MyBluetoothGattServerCallback extends BluetoothGattServerCallback {
        /**
         * Static, so it holds no reference to the scene. Every override calls the base method and
         * then writes a debug line only when Debug.DEBUG is set.
         */
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onConnectionStateChange: "
                        + "status=" + status
                        + " newState=" + newState
                        + " device=" + device);
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onServiceAdded: "
                        + "status=" + status
                        + " service=" + service);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device,
                                                int requestId,
                                                int offset,
                                                BluetoothGattCharacteristic characteristic) {
            // Logs the read request without using device, requestId, offset or characteristic in
            // the message.
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onCharacteristicReadRequest: ");
            }

        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                 int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite,
                                                 boolean responseNeeded,
                                                 int offset,
                                                 byte[] value) {
            // Logs only the event name; the written value and flags are not included in the
            // message.
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onCharacteristicWriteRequest: ");
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            // Logs only the event name, without the descriptor or offset.
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onDescriptorReadRequest: ");
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Logs only the event name; the value and write flags go only to the base method.
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onDescriptorWriteRequest: ");
            }
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            // Logs only the event name; whether the queued writes are executed or cancelled is not
            // shown.
            super.onExecuteWrite(device, requestId, execute);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onExecuteWrite: ");
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            // Logs only the event name, without the status.
            super.onNotificationSent(device, status);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onNotificationSent: ");
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            // The negotiated mtu value is passed to the base method but left out of the log line.
            super.onMtuChanged(device, mtu);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onMtuChanged: ");
            }
        }

        @Override
        public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            // Logs only the event name; the PHY values and status are not included.
            super.onPhyUpdate(device, txPhy, rxPhy, status);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onPhyUpdate: ");
            }
        }

        @Override
        public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            // Logs only the event name; the PHY values and status are not included.
            super.onPhyRead(device, txPhy, rxPhy, status);
            if (Debug.DEBUG) {
                Debug.d("MyBluetoothGattServerCallback.onPhyRead: ");
            }
        }
    }



}
