package com.caldalio.umabase.ui.scenes.parkingbooking;

import static com.caldalio.umabase.TestApp.findText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A parking booking's detail: open a door found by its beacon, a door refused, cancel a booking. */
@RunWith(RobolectricTestRunner.class)
public class ParkingBookingDetailJobTest {

    private static String at(long ts) { return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(ts)); }

    @Test
    public void opensTheDoorItsBeaconShowsAndCancelsALaterBooking() throws Exception {
        long now = System.currentTimeMillis(), id[] = new long[2];
        TestApp.bluetoothOn();
        TestApp app = TestApp.newUser("doors@example.com", c -> {
            TestApp.at(c, 40.4168, -3.7038);
            id[0] = TestApp.api(c, "POST", "api/v1/parking/bookings", "{\"idParking\":\"P1\",\"dateInitValue\":\"" + at(now + 300000) + "\",\"dateEndValue\":\"" + at(now + 10800000) + "\"}").path("booking").path("id").asLong();
            id[1] = TestApp.api(c, "POST", "api/v1/parking/bookings", "{\"idParking\":\"P2\",\"dateInitValue\":\"" + at(now + 86400000) + "\",\"dateEndValue\":\"" + at(now + 97200000) + "\"}").path("booking").path("id").asLong();
        });

        // The booking starting now: its entry gate, found by its beacon, opens
        app.drawer("Central Station Parking");
        StdParkingBookingDetailsScene2 detail = app.waitScene(StdParkingBookingDetailsScene2.class);
        app.until("its toolbar", () -> detail.findViewById(R.id.bookingdetails2_img_action_main).hasOnClickListeners());
        // In range: the entry gate's controller, advertising service 0xFE89 with its serial as the service data
        BluetoothAdapter bt = ((BluetoothManager) app.activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(bt.getBluetoothLeScanner());
        byte[] adv = {2, 0x01, 0x06, 3, 0x03, (byte) 0x89, (byte) 0xFE, 7, 0x16, (byte) 0x89, (byte) 0xFE, 0x0a, 0x1b, 0x2c, 0x11};
        scanner.addScanResult(new ScanResult(bt.getRemoteDevice("C0:FF:EE:00:00:11"), ScanRecord.parseFromBytes(adv), -58, System.nanoTime()));
        detail.findViewById(R.id.bookingdetails2_img_action_main).performClick(); // Open Entry gate
        OpenParkingDoorScene doors = app.waitScene(OpenParkingDoorScene.class);
        app.until("the gate detected", () -> findText(app.root(), doors.getString(R.string.parkingopendoor_listheader_detected)) != null);
        app.touchRow("Entry gate");
        app.waitScene(StdParkingBookingDetailsScene2.class);
        assertEquals(doors.getString(R.string.parkingopendoor_dooropenok), TestApp.toast());
        JsonNode opened = TestApp.api(app.controller, "GET", "api/v1/parking/bookings/" + id[0], null).path("booking").path("doorOpenings");
        assertEquals(11, opened.path(0).path("idDoor").asLong());

        // Tomorrow's booking: its door stays shut today; the booking is cancelled
        app.drawer("Old Town Square Parking");
        StdParkingBookingDetailsScene2 later = app.waitScene(StdParkingBookingDetailsScene2.class);
        app.until("its toolbar", () -> later != detail && later.findViewById(R.id.bookingdetails2_img_action_main).hasOnClickListeners());
        later.findViewById(R.id.bookingdetails2_img_action_main).performClick(); // Open Pedestrian door
        OpenParkingDoorScene shut = app.waitScene(OpenParkingDoorScene.class);
        app.touchRow("Pedestrian door");
        app.until("the refusal", () -> "There is no current booking for this parking".equals(TestApp.toast()));
        shut.findViewById(R.id.parkingdoors_img_close).performClick();
        StdParkingBookingDetailsScene2 back = app.waitScene(StdParkingBookingDetailsScene2.class);
        int cancel = 0;
        while (!"Cancel booking".equals(back.buildToolbarActions().get(cancel).getText())) cancel++;
        back.findViewById(new int[]{R.id.bookingdetails2_img_action_main, R.id.bookingdetails2_img_action_secondary, R.id.bookingdetails2_img_action_overflow}[cancel]).performClick();
        app.confirm();
        app.until("the booking cancelled", () -> findText(app.root(), "Cancelled") != null);
        assertEquals(-1, TestApp.api(app.controller, "GET", "api/v1/parking/bookings/" + id[1], null).path("booking").path("status").asInt());
    }
}
