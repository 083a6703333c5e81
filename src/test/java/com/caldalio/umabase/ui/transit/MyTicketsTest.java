/*
 * Robolectric UI tests of a rider's bought transit tickets, with each purchase made through the
 * stub server's API before the app opens. Assertions compare what the screen shows with what the
 * server reports, read back through onServer instead of the app's cache. The Bluetooth tests play
 * the bus validator: they take the phone's last advertisement, build a matching scan result and
 * push it into the shadow scanner's active scan callbacks. bought and onServer are package-visible
 * so other transit tests can reuse them.
 */
package com.caldalio.umabase.ui.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.transit.BTValidationTicketPassResponse;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.AbstractQRScannerScene;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** My tickets: the ticket's code, validating by the validator's code and over Bluetooth, its PDF, cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    /**
     * Runs after every test, even a failed one, so the activity, the backend stub and the default
     * time zone are reset before the next Rider is built.
     */
    @After
    public void tearDown() {
        Rider.done();
    }

    /** Tickets bought earlier (by title ids), paid from a promo credit. */
    static void bought(AppController c, int... titles) {
        // Redeemed first so the credit is in place before the purchase is validated and charged.
        TestApp.api(c, "POST", "api/v1/promos/redeem/SPRING10", null);
        StringBuilder list = new StringBuilder();
        // Joins one item per title with commas: titles 1, 2 give
        // {"id":1,"quantity":1},{"id":2,"quantity":1}; with no titles the list stays empty.
        for (int t : titles) list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(t).append(",\"quantity\":1}");
        // Validation runs against the first payment profile and returns a purchase summary whose
        // idTicketUnbornList is copied as raw JSON into the purchase call, so the two requests
        // must run in this order.
        JsonNode summary = TestApp.api(c, "POST", "api/v1/transit/titles/validate", "{\"idUserPaymentProfile\":"
                + c.getCurrentUser().getPaymentProfiles()[0].getId() + ",\"purchaseList\":[" + list + "]}").path("purchaseSummary");
        TestApp.api(c, "POST", "api/v1/transit/titles/purchase", "{\"idTicketUnbornList\":" + summary.path("idTicketUnbornList") + "}");
    }

    /**
     * Hands a QR result straight to the current scanner scene without the camera; the one-second
     * wait with a never-true condition gives the scene time to act on it.
     */
    private static void scan(Rider r, String code) {
        r.waitState(TakseeUIController.STATE_TRANSIT_QR_SCANNER);
        ((AbstractQRScannerScene) TestApp.scene(r.tuic)).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        TestApp.waitFor(1000, () -> false);
    }

    /**
     * Fetches the recent tickets of the first payment profile and returns the first whose title
     * matches exactly; a missing title fails the test with an AssertionError naming it.
     */
    static JsonNode onServer(Rider r, String title) {
        for (JsonNode k : TestApp.api(r.controller, "GET", "api/v1/transit/tickets/recent/" + r.controller.getCurrentUser().getPaymentProfiles()[0].getId(), null).path("tickets"))
            if (k.path("title").asText().equals(title)) return k;
        throw new AssertionError(title);
    }

    @Test
    public void codeValidationsPdfAndCancel() throws Exception {
        // Three titles are bought before the app opens, so the list is expected to load with all
        // three.
        Rider r = new Rider(c -> bought(c, 1, 2, 3));
        r.openTransitMap();
        r.activity.findViewById(R.id.transitmap_btn_tickets).performClick();
        r.waitState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST);
        r.waitShown("10-trip card");
        assertTrue(r.shows("Single ticket") && r.shows("Return ticket"));

        // The ticket's code on the ticket, and its code of the minute full screen
        assertNotNull(((ImageView) r.ticket("Return ticket").findViewById(R.id.itemtitleticket_img_ticketqr)).getDrawable());
        // The overlay's QR image is drawn asynchronously, so the test waits for a drawable before
        // checking that the overlay is visible.
        r.tap(r.ticket("Single ticket"), "Show code");
        View overlay = r.activity.findViewById(R.id.transittitletickets_frame_topoverlay);
        assertTrue(TestApp.waitFor(5000, () -> ((ImageView) r.activity.findViewById(R.id.transittitletickets_img_topoverlay_qr)).getDrawable() != null));
        assertTrue(overlay.isShown());
        r.back();
        assertFalse(overlay.isShown());

        // Validating by the validator's code: first a code that is not one
        r.tap(r.ticket("Single ticket"), "Scan the validator");
        // A code that is not a validator's leads to the error state; backing out returns to the
        // tickets list so the same ticket can be tried again.
        scan(r, "HELLO");
        r.waitState(TakseeUIController.STATE_TRANSIT_ERROR);
        r.waitShown("This is not the code of a ticket validator");
        r.back();
        r.waitState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST);
        r.tap(r.ticket("Single ticket"), "Scan the validator");
        scan(r, "VALIDATOR L1 BUS 4711");
        r.waitState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST);
        // Zero validations left on the server proves the scan was sent; the app then drops the
        // ticket from the active list, which is why that check waits.
        assertEquals(0, onServer(r, "Single ticket").path("availableValidations").asInt());
        assertTrue(TestApp.waitFor(5000, () -> !r.shows("Single ticket"))); // used up: no longer among the active ones

        // The ticket's PDF is fetched (the platform renderer draws it on a device)
        TransitTicket card = r.controller.getTransitManager().getCachedActiveTickets().stream().filter(t -> t.getTitle().equals("10-trip card")).findFirst().get();
        r.tap(r.ticket("10-trip card"), "PDF");
        // Both steps must finish: the manager caches the PDF URL for the ticket id, and the remote
        // files cache stores the downloaded file under that URL.
        assertTrue(TestApp.waitFor(5000, () -> r.controller.getTransitManager().getCachedTicketPDFURL(card.getId()) != null
                && RemoteFilesCache.getInstance(r.activity).getCachedFile(r.controller.getTransitManager().getCachedTicketPDFURL(card.getId())) != null));
        File pdf = RemoteFilesCache.getInstance(r.activity).getCachedFile(r.controller.getTransitManager().getCachedTicketPDFURL(card.getId()));
        // ISO-8859-1 maps every byte to one char, so binary PDF content reads without decoding
        // errors and the header and text can be matched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("10-trip card - " + card.getLocator()));

        // Cancelling the card, unused
        r.ticket("10-trip card").findViewById(R.id.itemtitleticket_img_secondaryaction).performClick();
        assertTrue(TestApp.waitFor(5000, () -> !r.shows("10-trip card")));
        assertEquals(-1, onServer(r, "10-trip card").path("status").asInt());
        assertTrue(r.shows("Return ticket"));
    }

    @Test
    public void bluetoothValidationGoesToTheServerThroughThePendingQueue() throws Exception {
        Rider r = onTheTicketsWithBluetooth();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only the return ticket was bought here, so the first cached active ticket is that one,
        // and its first pass is the one the phone advertises.
        long pass = r.controller.getTransitManager().getCachedActiveTickets().get(0).getTicketPasses()[0].getId();

        r.tap(r.ticket("Return ticket"), "Validate on the bus");
        assertTrue(r.activity.findViewById(R.id.transittitletickets_frame_btoverlay).isShown());
        r.waitShown(r.activity.getString(R.string.transitbeacons_bringclosertovalidate));
        // the phone broadcasts the pass; the validator on the bus answers to the sender address of the message
        AdvertiseData sent = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        assertNotNull(sent);
        // With the backend unreachable the answer still arrives over Bluetooth but cannot be
        // forwarded, so the app shows the no-response toast and keeps the validation pending.
        BackendStub.get().unreachable = true; // the bus is out of signal
        validatorAnswersOk(adapter, sent, pass);
        assertTrue(TestApp.waitFor(5000, () -> r.activity.getString(R.string.tbooking_error_noResponseTryLater).equals(String.valueOf(Rider.toast()).trim())));
        assertTrue(r.controller.getTransitManager().isPassValidationPending(pass));
        BackendStub.get().unreachable = false;

        // the answer is queued for the server and sent again, which takes it: one trip left
        assertTrue(TestApp.waitFor(15000, () -> onServer(r, "Return ticket").path("availableValidations").asInt() == 1));
        assertEquals("0a0b0c0d", onServer(r, "Return ticket").path("ticketValidations").get(0).path("beacon").asText());
        // Pending clears only after the server has taken the answer, and only then does the
        // overlay close.
        assertTrue(TestApp.waitFor(10000, () -> !r.controller.getTransitManager().isPassValidationPending(pass)));
        assertFalse(r.activity.findViewById(R.id.transittitletickets_frame_btoverlay).isShown());
        r.waitShown("Return ticket");
        assertTrue(TestApp.waitFor(5000, () -> Rider.find(r.ticket("Return ticket"), "1") != null)); // trips left, on screen
    }

    @Test
    public void theReturnTripValidatedRightAfterTheFirstWaitsForItsOwnAnswer() throws Exception {
        Rider r = onTheTicketsWithBluetooth();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        long pass = r.controller.getTransitManager().getCachedActiveTickets().get(0).getTicketPasses()[0].getId();

        // the first trip: the validator answers at once
        long sentAt = SystemClock.uptimeMillis();
        r.tap(r.ticket("Return ticket"), "Validate on the bus");
        r.waitShown(r.activity.getString(R.string.transitbeacons_bringclosertovalidate));
        AdvertiseData first = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        validatorAnswersOk(adapter, first, pass);
        assertTrue(TestApp.waitFor(15000, () -> onServer(r, "Return ticket").path("availableValidations").asInt() == 1));

        // the return trip, 6 s after the first: the first one's 10 s run out while the validator is still to answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, sentAt + 6000 - SystemClock.uptimeMillis())));
        r.waitShown("Return ticket");
        r.tap(r.ticket("Return ticket"), "Validate on the bus");
        // A reference comparison: a new AdvertiseData object means the second validation has
        // started broadcasting.
        assertTrue(TestApp.waitFor(5000, () -> shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData() != first));
        // Moves on to 11 s after sentAt, past the first validation's 10 s; the overlay and prompt
        // must still show because the second validation has had no answer yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, sentAt + 11000 - SystemClock.uptimeMillis())));
        assertTrue(r.activity.findViewById(R.id.transittitletickets_frame_btoverlay).isShown());
        assertTrue(r.shows(r.activity.getString(R.string.transitbeacons_bringclosertovalidate)));
    }

    /** A rider with a return ticket bought and Bluetooth allowed, on the list of tickets. */
    private static Rider onTheTicketsWithBluetooth() {
        Rider r = new Rider(c -> bought(c, 2));
        // Bluetooth permissions are granted before the tickets list opens, since validating on the
        // bus both advertises and scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        r.openTransitMap();
        r.activity.findViewById(R.id.transitmap_btn_tickets).performClick();
        r.waitState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST);
        r.waitShown("Return ticket");
        return r;
    }

    /** The validator with beacon 0a0b0c0d takes the pass and answers OK to the message sent, on the scans that match its answer. */
    private static void validatorAnswersOk(BluetoothAdapter adapter, AdvertiseData sent, long pass) {
        // The 16-byte body, big-endian as ByteBuffer writes by default: the pass id cast to int,
        // the current Unix seconds, the four beacon bytes, the OK response code, then three filler
        // bytes.
        byte[] body = ByteBuffer.allocate(16).putInt((int) pass).putInt((int) (System.currentTimeMillis() / 1000))
                .put(new byte[]{0x0a, 0x0b, 0x0c, 0x0d}).put((byte) BTValidationTicketPassResponse.RESP_CODE_OK).put(new byte[]{1, 2, 3}).array();
        ScanResult answer = answer(sent.getServiceUuids().get(0), body);
        // The answer goes to every active scan whose filters match it, as the platform would
        // report a matching advertisement; if no filter matches, nothing is delivered.
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())
            if (scan.scanFilters().stream().anyMatch(f -> f.matches(answer))) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, answer);
    }

    /** The validator's answer as the phone scans it: its own address, the phone's address and the 16-byte body as service UUIDs. */
    private static ScanResult answer(ParcelUuid phone, byte[] body) {
        // Holds two AD structures: 2 + 8 bytes for the 32-bit UUID list and 2 + 16 for one 128-bit
        // UUID, with multi-byte fields in little-endian order as BLE advertising data uses.
        ByteBuffer ad = ByteBuffer.allocate(2 + 8 + 2 + 16).order(ByteOrder.LITTLE_ENDIAN);
        // Length 9 counts the type byte plus 8 data bytes; type 0x05 is the complete list of
        // 32-bit service UUIDs: a fixed validator value, then the upper 32 bits of the phone's
        // UUID.
        ad.put((byte) 9).put((byte) 0x05).putInt(0x5A17D0C1).putInt((int) (phone.getUuid().getMostSignificantBits() >>> 32));
        ByteBuffer b = ByteBuffer.wrap(body);
        // Type 0x07 is the complete list of 128-bit UUIDs; the parser reads the first 8
        // little-endian bytes as the low half, so writing body bytes 8-15 first and 0-7 second
        // gives a UUID whose bytes read as the body in order.
        ad.put((byte) 17).put((byte) 0x07).putLong(b.getLong(8)).putLong(b.getLong(0));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(ad.array()), -40, System.nanoTime());
    }
}
