/*
 * Robolectric UI tests of buying a transit ticket from the transit map: once through the bus-code
 * scan, with a company booking break that must be filled in, and once by choosing a destination
 * stop, a title and a service. Both tests first give the rider wallet credit through the stub API,
 * and both end on the tickets list showing the bought ticket's price. Each test builds its own
 * Rider, and tearDown resets it afterwards.
 */
package com.caldalio.umabase.ui.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.AbstractQRScannerScene;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying transit tickets: by scanning the bus code (with booking breaks) and by fare title. */
@RunWith(RobolectricTestRunner.class)
public class TicketPurchaseTest {

    @After
    public void tearDown() {
        Rider.done();
    }

    private static void scan(Rider r, String code) {
        r.waitState(TakseeUIController.STATE_TRANSIT_QR_SCANNER);
        ((AbstractQRScannerScene) TestApp.scene(r.tuic)).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // Half a second for the scanner scene to act on the result before the caller checks the
        // state.
        TestApp.waitFor(500, () -> false);
    }

    /** The company's mandatory booking break: its value picked from the server's list. */
    private static void pickProject(Rider r, String project) {
        android.view.ViewGroup box = r.activity.findViewById(R.id.genericbbreaks_container);
        android.view.View field = null;
        // Takes the first EditText found among the booking break rows; clicking it opens the
        // search dialog read below.
        for (int i = 0; field == null && i < box.getChildCount(); i++) field = Rider.first(box.getChildAt(i), android.widget.EditText.class);
        field.performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.findViewById(R.id.bbsearch_list);
        // Waits until the adapter holds more than one item, the sign that the server's list has
        // been loaded.
        assertTrue(TestApp.waitFor(5000, () -> list.getAdapter().getCount() > 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).contains(project)) list.performItemClick(null, i, i);
        TestApp.waitFor(300, () -> false);
    }

    @Test
    public void byBusCodeWithTheCompanysBookingBreak() {
        Rider r = new Rider();
        TestApp.api(r.controller, "POST", "api/v1/promos/redeem/SPRING10", null); // wallet credit
        // Ties the user to a company whose booking break makes the project mandatory, which puts
        // the break screen in front of the scan.
        TestApp.api(r.controller, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}"); // company: mandatory project
        r.openTransitMap();
        r.tap("Scan the bus code");
        r.waitState(TakseeUIController.STATE_TRANSIT_BBREAKS);
        // Continuing without a project must raise the toast and leave the app on the break screen.
        r.tap("Continue"); // the project left empty
        assertEquals("Project is required", Rider.toast().trim());
        assertEquals(TakseeUIController.STATE_TRANSIT_BBREAKS, r.tuic.getCurrentStateId());
        pickProject(r, "Sales Madrid");
        r.tap("Continue");
        scan(r, "HELLO"); // not a bus code
        r.waitState(TakseeUIController.STATE_TRANSIT_ERROR);
        r.waitShown("This code is not a bus code");

        // Backing out of the error returns to the map, and the project has to be picked again on
        // the next attempt.
        r.back();
        r.waitState(TakseeUIController.STATE_TRANSIT_HOMEMAP);
        r.tap("Scan the bus code");
        r.waitState(TakseeUIController.STATE_TRANSIT_BBREAKS);
        pickProject(r, "Sales Madrid");
        r.tap("Continue");
        scan(r, "https://bus.example/L1/4711");
        // the wallet covers it: the summary buys the ticket by itself, then the ticket is shown
        r.waitState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST);
        r.waitShown("Single ticket");
        assertTrue(r.shows("1.50 €"));
    }

    @Test
    public void byTitleToADestinationStop() {
        Rider r = new Rider();
        TestApp.api(r.controller, "POST", "api/v1/promos/redeem/SPRING10", null);
        r.openTransitMap();
        r.tap("Central Station - University");
        r.tap("Buy to a stop");
        r.waitState(TakseeUIController.STATE_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES);
        r.waitShown("Royal Gardens"); // the stops after Main Square on line 1
        assertFalse(r.shows("Museum Avenue"));
        r.tap("University");
        r.waitState(TakseeUIController.STATE_TRANSIT_SELECT_TITLES);
        r.waitShown("Return ticket");
        assertTrue(r.shows("Single ticket") && r.shows("2.80 €"));
        r.tap("Return ticket");
        r.tap("Continue");
        r.waitState(TakseeUIController.STATE_TRANSIT_SELECT_TITLESERVICES); // the next buses of the line
        androidx.recyclerview.widget.RecyclerView list = r.activity.findViewById(R.id.transitselecttitles_list);
        // No service is selected yet; touching the first row with a checkbox, through the list as
        // rows take touches, should turn the button into Book 1 service.
        assertTrue(r.shows("Book 0 services"));
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (row.findViewById(R.id.itemselecttrransittitleservice_chk) != null) {
                Rider.touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                break;
            }
        }
        r.tap("Book 1 service");
        r.waitState(TakseeUIController.STATE_TRANSIT_BYTITLE_PURCHASE_SUMMARY);
        r.waitShown("Purchase summary");
        assertTrue(r.shows("Return ticket") && r.shows("Wallet"));
        r.tap("Confirm");
        r.waitState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST);
        r.waitShown("Return ticket");
        assertTrue(r.shows("2.80 €"));
        String wallet = TestApp.api(r.controller, "GET", "api/v1/paymentProfiles/" + r.controller.getCurrentUser().getPaymentProfiles()[0].getId() + "/details", null)
                .path("availableBalance").path("walletBalance").asText();
        // startsWith also accepts any further digits the server may append to the balance.
        assertTrue(wallet, wallet.startsWith("7.20")); // 10.00 credit less the ticket
    }
}
