package com.belbetec.salvora;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * A message carried as three service UUIDs in a BLE advertisement: sender, recipient and payload,
 * in that order.
 */
public class SalvoraMessage {

    public static byte[] BROADCAST_ADDRESS = { (byte)255, (byte)255, (byte)255, (byte)255 };

    private byte[] from;
    private byte[] to;
    private byte[] payload;
    private int rssi;

    public SalvoraMessage(byte[] from, byte[] to, byte[] payload) {
        this.from = from;
        this.to = to;
        this.payload = payload;
    }

    /**
     * Fields stay null unless exactly three service UUIDs are present, which isValid reports.
     * Decoded arrays are always 16 bytes long.
     */
    public SalvoraMessage(ScanResult result) {
        rssi = result.getRssi();
        ScanRecord record = result.getScanRecord();
        if(record != null) {
            List<ParcelUuid> services = record.getServiceUuids();
            if (services.size() == 3) {
                from = getBytesFromUUID(services.get(0).getUuid());
                to = getBytesFromUUID(services.get(1).getUuid());
                payload = getBytesFromUUID(services.get(2).getUuid());
            }
        }
    }

    public byte[] getFrom() {
        return from;
    }

    public ParcelUuid getUUIDFrom() {
        return parseUuidFrom(from);
    }

    public byte[] getTo() {
        return to;
    }

    public byte[] getBody() {
        return payload;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isValid() {
        return from != null && to != null && payload != null;
    }

    public AdvertiseData getAdvertiseData() {
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();

        dataBuilder.addServiceUuid(parseUuidFrom(from));
        dataBuilder.addServiceUuid(parseUuidFrom(to));
        dataBuilder.addServiceUuid(parseUuidFrom(payload));

        dataBuilder.setIncludeTxPowerLevel(false);
        dataBuilder.setIncludeDeviceName(false);
        return dataBuilder.build();
    }

    /**
     * Accepts 2, 4 or 16 bytes; the shorter forms are placed into the Bluetooth base UUID.
     */
    final private ParcelUuid parseUuidFrom(byte[] uuidBytes) {

        final ParcelUuid BASE_UUID = ParcelUuid
                .fromString("00000000-0000-1000-8000-00805F9B34FB");

        if (uuidBytes == null) {
            throw new IllegalArgumentException("uuidBytes cannot be null");
        }
        int length = uuidBytes.length;
        if (length != 2 && length != 4 && length != 16) {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }

        // Construct a 128 bit UUID.
        if (length == 16) {
            ByteBuffer buf = ByteBuffer.wrap(uuidBytes).order(ByteOrder.BIG_ENDIAN);
            long msb = buf.getLong(0);
            long lsb = buf.getLong(8);
            return new ParcelUuid(new UUID(msb, lsb));
        }

        // Construct a 16/32 bit UUID.
        long shortUuid;
        if (length == 2) {
            // Short forms are read little-endian: {0x01,0x02,0x03,0x04} becomes
            // 04030201-0000-1000-8000-00805F9B34FB.
            shortUuid = uuidBytes[0] & 0xFF;
            shortUuid += (uuidBytes[1] & 0xFF) << 8;
        } else {
            shortUuid = uuidBytes[0] & 0xFF;
            shortUuid += (uuidBytes[1] & 0xFF) << 8;
            shortUuid += (uuidBytes[2] & 0xFF) << 16;
            // Widened to long first; as an int, a top byte of 0x80 or more would shift into the
            // sign bit and go negative.
            shortUuid += ((long) uuidBytes[3] & 0xFF) << 24;
        }
        // The base UUID's top 32 bits are zero, so adding places the short value there.
        long msb = BASE_UUID.getUuid().getMostSignificantBits() + (shortUuid << 32);
        long lsb = BASE_UUID.getUuid().getLeastSignificantBits();
        return new ParcelUuid(new UUID(msb, lsb));
    }

    private byte[] getBytesFromUUID(UUID uuid) {
        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    public static byte[] getRandomAddress() {
        Random rand = new Random();
        return intToByteArray(rand.nextInt());
    }

    /**
     * Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
     */
    private static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        b[3] = (byte) (value & 0xff);
        b[2] = (byte) ((value >> 8) & 0xff);
        b[1] = (byte) ((value >> 16) & 0xff);
        b[0] = (byte) ((value >> 24) & 0xff);
        return b;
    }

}
