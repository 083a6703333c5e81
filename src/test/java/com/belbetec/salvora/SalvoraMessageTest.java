/*
 * Robolectric tests of the Salvora protocol. One checks how a message is turned into advertised
 * service UUIDs. The other checks that sending with Bluetooth off reports BLUETOOTH_NOT_ACTIVE
 * through the error callback.
 */
package com.belbetec.salvora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class SalvoraMessageTest {
    @Test
    public void messageIsAdvertisedAsFromToAndPayloadUuids() {
        byte[] from = {(byte) 0x81, 0x02, 0x03, 0x04};
        byte[] payload = new byte[16];
        payload[0] = 0x12;
        payload[15] = 0x34;
        AdvertiseData data = new SalvoraMessage(from, SalvoraMessage.BROADCAST_ADDRESS, payload).getAdvertiseData();
        // The sender and receiver addresses become 32-bit UUIDs on the Bluetooth base UUID, and
        // the 16-byte payload becomes a full 128-bit UUID. The sender's bytes appear reversed,
        // while the payload's bytes stay in order.
        assertEquals(3, data.getServiceUuids().size());
        assertEquals("04030281-0000-1000-8000-00805f9b34fb", data.getServiceUuids().get(0).toString());
        assertEquals("ffffffff-0000-1000-8000-00805f9b34fb", data.getServiceUuids().get(1).toString());
        assertEquals("12000000-0000-0000-0000-000000000034", data.getServiceUuids().get(2).toString());
    }

    @Test
    public void sendWithBluetoothOffReportsBluetoothNotActive() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBluetoothAdapter adapter = shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        // Both the adapter and always-available BLE scanning are switched off, so no Bluetooth
        // route remains.
        adapter.setEnabled(false);
        adapter.setBleScanAlwaysAvailable(false);
        // A one-element array lets the anonymous callback store the error. The assertion assumes
        // sendMessage reports the error before returning.
        final SalvoraProtocolError[] error = new SalvoraProtocolError[1];
        new SalvoraProtocolImp(context).sendMessage(new byte[16], new SalvoraProtocol.SendMessageCallback() {
            @Override
            public void sendMessageOk(SalvoraMessage reply) {
            }

            @Override
            public void sendMessageError(SalvoraProtocolError e) {
                error[0] = e;
            }
        });
        assertEquals(SalvoraProtocolError.Kind.BLUETOOTH_NOT_ACTIVE, error[0].getKind());
    }
}
