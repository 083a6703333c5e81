package com.belbetec.salvora;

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
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Handles one send at a time: each send replaces the callback, sender address and scan callback of
 * the previous one.
 */
public class SalvoraProtocolImp implements SalvoraProtocol {

    /**
     * Replies weaker than -60 dBm are ignored, so only nearby responders count.
     */
    private static final int MIN_RSSI = -60;

    private int timeout = 10000;
    private byte[] randomFrom;
    private boolean waitResponse;
    private boolean scaning;

    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private BluetoothLeScanner scanner;

    private AdvertiseCallback advertiseCallback;
    private ScanCallback scanCallback;
    private SendMessageCallback sendMessageCallback;

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    public SalvoraProtocolImp(Context context) {
        BluetoothManager manager = (BluetoothManager)context.getSystemService(context.BLUETOOTH_SERVICE);
        if(manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            mBluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
            scanner = adapter.getBluetoothLeScanner();
        } else {
            Log.e("SalvoraImp", "Error to get BluetoothManager");
        }

        // stopAdvertising identifies the advertisement by callback instance, so the same object
        // must be used to start and stop.
        createCallback();
    }

    @Override
    public void sendMessage(byte[] payload, SendMessageCallback callback) {
        sendMessage(SalvoraMessage.BROADCAST_ADDRESS, payload, callback);
    }

    @Override
    public void sendMessage(byte[] to, byte[] payload, SendMessageCallback callback) {
        this.sendMessageCallback = callback;
        // A fresh random 4-byte sender address per send lets the scan filter pick out replies to
        // this message.
        randomFrom = SalvoraMessage.getRandomAddress();
        SalvoraMessage smsg = new SalvoraMessage(randomFrom, to, payload);
        sendMessage(smsg);
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void sendMessage(SalvoraMessage msg) {
        AdvertiseSettings.Builder advSettings = new AdvertiseSettings.Builder();
        advSettings.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        advSettings.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        advSettings.setConnectable(false);

        AdvertiseData data = msg.getAdvertiseData();
        // With Bluetooth off the adapter hands out no advertiser or scanner.
        if (mBluetoothLeAdvertiser == null || scanner == null) {
            sendMessageCallback.sendMessageError(new SalvoraProtocolError(SalvoraProtocolError.Kind.BLUETOOTH_NOT_ACTIVE));
            return;
        }
        mBluetoothLeAdvertiser.startAdvertising(advSettings.build(), data, advertiseCallback);
        startListen(msg.getUUIDFrom());
    }

    private void startListen(ParcelUuid from) {
        // Set before scanning starts so a reply or the timeout sees the send as pending.
        this.waitResponse = true;
        this.scaning = true;

        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        // The mask compares only the first 32 bits, so any advertised service UUID starting with
        // our sender address matches.
        filterBuilder.setServiceUuid(from, new ParcelUuid(UUID.fromString("FFFFFFFF-0000-0000-0000-000000000000")));
        filters.add(filterBuilder.build());

        scanCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                SalvoraMessage smsg = new SalvoraMessage(result);
                if(smsg.getRssi() > MIN_RSSI && smsg.isValid())
                    onResponse(smsg);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };

        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        scanner.startScan(filters, settings, scanCallback);

        startStopScanTimer();
    }

    private void onResponse(SalvoraMessage smsg) {
        // Cleared first so the still-pending timer does not also report NO_RESPONSE.
        waitResponse = false;
        stopListen();
        mBluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        sendMessageCallback.sendMessageOk(smsg);
    }

    /**
     * The timer is cancelled only when a new send starts; otherwise it fires even after a reply and
     * then only repeats the stops.
     */
    private void startStopScanTimer() {
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listenTimeout();
            }
        }, timeout);
    }

    private void stopListen() {
        // Keeps stopScan from running twice when both a reply and the timeout end the scan.
        if (scaning) {
            scaning = false;
            scanner.stopScan(scanCallback);
        }
    }

    private void listenTimeout() {
        mBluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        stopListen();
        if(waitResponse) {
            waitResponse = false;
            sendMessageCallback.sendMessageError(new SalvoraProtocolError(SalvoraProtocolError.Kind.NO_RESPONSE));
        }
    }

    private void createCallback() {
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            }

            @Override
            public void onStartFailure(int errorCode) {
            }
        };
    }

}
