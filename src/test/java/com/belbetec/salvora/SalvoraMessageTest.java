package com.belbetec.salvora;

import static org.junit.Assert.assertEquals;

import android.bluetooth.le.AdvertiseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalvoraMessageTest {
    @Test
    public void messageIsAdvertisedAsFromToAndPayloadUuids() {
        byte[] from = {(byte) 0x81, 0x02, 0x03, 0x04};
        byte[] payload = new byte[16];
        payload[0] = 0x12;
        payload[15] = 0x34;
        AdvertiseData data = new SalvoraMessage(from, SalvoraMessage.BROADCAST_ADDRESS, payload).getAdvertiseData();
        assertEquals(3, data.getServiceUuids().size());
        assertEquals("04030281-0000-1000-8000-00805f9b34fb", data.getServiceUuids().get(0).toString());
        assertEquals("ffffffff-0000-1000-8000-00805f9b34fb", data.getServiceUuids().get(1).toString());
        assertEquals("12000000-0000-0000-0000-000000000034", data.getServiceUuids().get(2).toString());
    }
}
