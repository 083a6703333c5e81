package com.caldalio.umabase.ui.transit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.AbstractQRScannerScene;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inspector: checks tickets by the code each ticket shows, from the ticket-check travel program. */
@RunWith(RobolectricTestRunner.class)
public class InspectorTest {

    @After
    public void tearDown() {
        Rider.done();
    }

    /** Opens the ticket check from the home and points the camera at a code (the scanner hands its result to the scene). */
    private static void check(Rider r, String code) {
        r.tap("Ticket check");
        r.waitState(TakseeUIController.STATE_TRANSIT_CHECKTICKET_SCANQR);
        r.waitShown("Scan the QR code of the ticket");
        ((AbstractQRScannerScene) TestApp.scene(r.tuic)).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        r.waitState(TakseeUIController.STATE_TRANSIT_CHECKTICKET_TICKETLIST);
    }

    /** The code of the minute that the ticket's holder shows. */
    private static String codeOf(Rider r, String title) {
        long id = MyTicketsTest.onServer(r, title).path("id").asLong();
        return TestApp.api(r.controller, "GET", "api/v1/transit/tickets/" + id + "/qr", null).path("qr").asText();
    }

    @Test
    public void checksTicketsByTheirCode() {
        Rider r = new Rider(c -> {
            MyTicketsTest.bought(c, 1, 2);
            BackendStub.get().store().makeInspector("demo@example.com");
            c.getCommonBookingManager().refreshRemoteUserData((e, u) -> { });
        });
        check(r, codeOf(r, "Return ticket"));
        r.waitShown("Return ticket");
        assertTrue(r.shows("2.80 €") && r.shows("Trips left"));
        assertFalse(r.shows("Single ticket"));
        r.back();
        r.waitState(TakseeUIController.STATE_HOME); // the scanner is not on the way back

        check(r, codeOf(r, "Single ticket"));
        r.waitShown("Single ticket");
        assertFalse(r.shows("Return ticket"));
        r.back();

        // a code that looks like a ticket's but was not issued for it: no ticket
        String forged = codeOf(r, "Single ticket").replaceAll(":[0-9a-f-]+$", ":0");
        check(r, forged);
        assertTrue(TestApp.waitFor(3000, () -> !r.activity.findViewById(R.id.transitcheckticketlist_progress).isShown()));
        assertFalse(r.shows("Single ticket"));
    }
}
