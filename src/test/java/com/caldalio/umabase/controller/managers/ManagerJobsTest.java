package com.caldalio.umabase.controller.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.belbetec.salvora.SalvoraMessage;
import com.belbetec.salvora.SalvoraProtocol;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.transit.BTValidationTicketPassResponse;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketPass;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.util.Base64;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs of the managers, with the app behind the signature check (TestApp). */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void bookingRefresherBringsInBookingsMadeElsewhere() {
        AppController c = TestApp.start();
        TestApp.login(c);
        // a taxi booked for this user by phone, not through the app
        long id = TestApp.api(c, "POST", "api/v2/transfer/bookings",
                "{\"booking\":{\"origin\":{\"lat\":40.4168,\"lon\":-3.7038,\"address\":\"Main Square 1\"},\"asap\":true}}").path("service").path("id").asLong();
        TestApp.api(c, "PUT", "api/v2/transfer/bookings/" + id, "{\"booking\":{}}");

        new BookingRefresher(c).refreshActiveBookings();
        assertTrue(TestApp.waitFor(5000, () -> {
            List<Booking> active = c.getTransferBookingManager().getCachedActiveBookings();
            return active != null && active.size() == 1 && active.get(0).getId() == id;
        }));
    }

    @Test
    public void salvoraValidationAnswerIsParsedAndQueuedForTheServer() throws Exception {
        AppController c = TestApp.start();
        User user = TestApp.login(c);
        c.setAppControllerListener(TestApp.recorder(AppControllerListener.class, calls));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // a single ticket bought earlier
        JsonNode summary = TestApp.api(c, "POST", "api/v2/transit/titles/validate", "{\"idUserPaymentProfile\":"
                + user.getPaymentProfiles()[0].getId() + ",\"purchaseList\":[{\"id\":1,\"quantity\":1}]}").path("purchaseSummary");
        TestApp.api(c, "POST", "api/v2/transit/titles/purchase", "{\"idTicketUnbornList\":" + summary.path("idTicketUnbornList") + "}");
        TransitManager tm = c.getTransitManager();
        tm.requestActiveTickets(c.getContext(), TestApp.recorder(GetTransitTicketsCallback.class, calls), true);
        TransitTicket ticket = ((TransitTicket[]) TestApp.find(calls, "onGetTransitTickets")[2])[0];
        TransitTicketPass pass = ticket.getTicketPasses()[0];

        // the phone broadcasts the pass; the validator on the bus answers to its sender address
        assertTrue(c.getBluetoothManager().sendSalvoraMsg(TransitManager.encodeTicketDataForBTBroadcast(ticket, pass),
                TestApp.recorder(SalvoraProtocol.SendMessageCallback.class, calls)));
        AdvertiseData sent = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        byte[] beacon = {0x0a, 0x0b, 0x0c, 0x0d};
        byte[] body = ByteBuffer.allocate(16).putInt((int) pass.getId()).putInt((int) (System.currentTimeMillis() / 1000))
                .put(beacon).put((byte) BTValidationTicketPassResponse.RESP_CODE_OK).put(new byte[]{1, 2, 3}).array();
        ScanResult answer = answer(sent.getServiceUuids().get(0), body);
        // the Bluetooth stack hands it to the scans whose filters it matches
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanFilters().stream().anyMatch(f -> f.matches(answer))) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, answer);
        }
        assertTrue(TestApp.waitFor(2000, () -> TestApp.find(calls, "sendMessageOk") != null));

        // as the tickets scene does with the answer (the body, Base64, is the validation's content)
        BTValidationTicketPassResponse response = TransitManager.parseBTValidationTicketPassResponse((SalvoraMessage) TestApp.find(calls, "sendMessageOk")[1]);
        assertTrue(response.isOk());
        assertEquals(pass.getId(), response.getIdTicketPass());
        assertEquals("0a0b0c0d", response.getIdBeacon());
        tm.savePendingTicketValidation(pass.getIdTicketToInvoice(), pass.getId(), Base64.encode(response.getRawBody()), response.getIdBeacon(), 0, 0);

        // the retry task takes it to the server
        assertTrue(TestApp.waitFor(10000, () -> TestApp.find(calls, "onProcessTransitTicketValidationByBT") != null));
        assertEquals(Boolean.TRUE, TestApp.find(calls, "onProcessTransitTicketValidationByBT")[1]);
        assertFalse(tm.isPassValidationPending(pass.getId()));
        JsonNode onServer = TestApp.api(c, "GET", "api/v2/transit/tickets/" + ticket.getId(), null).path("ticketMessage");
        assertEquals(0, onServer.path("availableValidations").asInt());
        assertEquals("0a0b0c0d", onServer.path("ticketValidations").get(0).path("beacon").asText());
    }

    /**
     * The validator's answer as the phone scans it: three service UUIDs, the validator's own
     * address, the phone's (the sender address of its message) and the 16-byte body.
     */
    private static ScanResult answer(ParcelUuid phone, byte[] body) {
        ByteBuffer ad = ByteBuffer.allocate(2 + 8 + 2 + 16).order(ByteOrder.LITTLE_ENDIAN);
        ad.put((byte) 9).put((byte) 0x05).putInt(0x5A17D0C1).putInt((int) (phone.getUuid().getMostSignificantBits() >>> 32));
        ByteBuffer b = ByteBuffer.wrap(body);
        ad.put((byte) 17).put((byte) 0x07).putLong(b.getLong(8)).putLong(b.getLong(0));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(ad.array()), -40, System.nanoTime());
    }
}
