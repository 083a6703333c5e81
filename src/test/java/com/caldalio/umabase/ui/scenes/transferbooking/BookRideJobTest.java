package com.caldalio.umabase.ui.scenes.transferbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.caldalio.umabase.ui.scenes.common.bookingbreaks.BookingBreakEditor;

import com.caldalio.umabase.stubserver.BackendStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** Book a ride: home → destination → planner → summary → (booking breaks, wallet summary) → booked, then the booking detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone
public class BookRideJobTest {

    @Test
    public void newUserBooksARide() throws Exception {
        TestApp a = TestApp.newUser("rider@example.com", c -> TestApp.at(c, 40.4200, -3.7050)); // in Madrid
        a.waitScene(StdHomeScene3.class);
        a.click(R.id.bookingmap3_panel_markerinfo); // the pickup: the station
        a.waitState(TakseeUIController.STATE_STD_ADDRESSSELECTOR);
        search(a, "");
        assertEquals("Type an address to search", TestApp.toast()); // searched with an empty field
        search(a, "Central Station");
        a.until("pickup results", () -> a.shows("Station Square"));
        TestApp.pick(a.root().findViewById(R.id.addresssel_list), "Central Station Parking");
        a.waitState(TakseeUIController.STATE_HOME);
        a.click("Taxi"); // then where to
        a.waitState(TakseeUIController.STATE_STD_ADDRESSSELECTOR);
        search(a, "University");
        a.until("destination results", () -> a.shows("Campus Avenue"));
        TestApp.pick(a.root().findViewById(R.id.addresssel_list), "University Campus");
        a.waitState(TakseeUIController.STATE_PLANNER); // the planner offers the taxis, priced for the trip
        a.until("products", () -> a.shows("Taxi XL"));
        assertTrue(TestApp.describe(a.activity), a.shows("Station Square 1") && a.shows("Campus Avenue 20"));
        a.touchRow("Taxi XL for up to 6");
        a.waitState(TakseeUIController.STATE_TRANSFER_SETUPPRODUCTTYPETFEATURES); // its options: the luggage must be told
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(TestApp.get(a.scene(), "productType")); // the product, its options, ranks and notes can be saved with the screen
        a.click(R.id.producttypefeatures_btn_continue);
        assertEquals("Select an option in Luggage", TestApp.toast());
        a.click("Hand luggage");
        a.click("Large suitcases"); // one choice: replaces the first
        a.click("Child seat");
        a.click(R.id.producttypefeatures_btn_continue);
        a.waitState(TakseeUIController.STATE_CONFIRM_ADDRESS); // the station's taxi ranks: the nearest is proposed, the user takes the other
        assertTrue(TestApp.describe(a.activity), a.shows("Taxi rank, north exit"));
        Point rank = ((GoogleMap) TestApp.get(a.scene(), "map")).getProjection().toScreenLocation(new LatLng(40.4066 - 0.0009, -3.6908));
        TestApp.touch((View) TestApp.get(a.scene(), "mapView"), rank.x, rank.y);
        assertTrue(TestApp.describe(a.activity), a.shows("Leave by the south exit"));
        a.click(R.id.confirmaddressmap_btn_confirm);
        a.waitState(TakseeUIController.STATE_BOOKINGSUMMARY); // the summary
        a.until("summary", () -> a.shows("Taxi XL for up to 6") && a.shows(" €"));
        a.click(R.id.tbookingsummary_btn_closepricechangedoverlay); // priced again from the rank: told so
        a.click(R.id.tbookingsummary_txt_comments); // a note for the driver
        a.waitState(TakseeUIController.STATE_EDIT_PRE_BOOKING);
        ((TextView) a.root().findViewById(R.id.editprebooking_txt_comment)).setText("Two big suitcases, please help");
        a.click(R.id.editprebooking_btn_save);
        a.waitState(TakseeUIController.STATE_BOOKINGSUMMARY);
        a.click(R.id.tbookingsummary_btn_confirm);
        a.waitState(TakseeUIController.STATE_STD_BOOKINGDETAILS); // booked: its detail
        a.until("the booking", () -> a.shows("Driver assigned") && a.shows("Toyota Prius"));
        JsonNode sent = BackendStub.get().store().transferBookings(a.controller.getCurrentUser().getId()).get(0);
        assertEquals(2, sent.path("idSelectedProductType").asInt()); // the large taxi, its options and the note
        assertEquals("2,3", sent.path("taxiFeaturesUserConfig").asText());
        assertEquals("Two big suitcases, please help", sent.path("messages").get(0).path("message").asText());
    }

    @Test
    public void companyRideAsksItsBreaksThenValidatesThePayment() throws Exception {
        TestApp a = TestApp.newUser("rider@example.com", c -> {
            TestApp.at(c, 40.4200, -3.7050); // in Madrid
            TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}");
        });
        a.click("Personal"); // the company's profile: its taxi
        a.click("Acme Corp");
        a.until("the company's taxi", () -> a.shows("Business taxi"));
        a.click(R.id.bookingmap3_panel_markerinfo); // from the old town
        a.waitState(TakseeUIController.STATE_STD_ADDRESSSELECTOR);
        search(a, "Main Square");
        a.until("pickup results", () -> a.shows("Main Square 5"));
        TestApp.pick(a.root().findViewById(R.id.addresssel_list), "Old Town Square Parking");
        a.waitState(TakseeUIController.STATE_HOME);
        a.click("Business taxi");
        a.waitState(TakseeUIController.STATE_STD_ADDRESSSELECTOR);
        search(a, "University");
        a.until("destination results", () -> a.shows("Campus Avenue"));
        TestApp.pick(a.root().findViewById(R.id.addresssel_list), "University Campus");
        a.waitState(TakseeUIController.STATE_PLANNER);
        a.until("products", () -> a.shows("Taxi XL"));
        a.touchRow("Taxi for up to 4");
        a.waitState(TakseeUIController.STATE_BOOKINGSUMMARY); // the summary: the company asks for booking details first
        a.click(R.id.tbookingsummary_btn_confirm);
        a.waitState(TakseeUIController.STATE_STD_BOOKING_BREAKS);
        ViewGroup breaks = a.root().findViewById(R.id.bbreaks_container);
        View confirm = breaks.getChildAt(breaks.getChildCount() - 1);
        // the project hidden by another break's value goes back to its default, then to none
        BookingBreakEditor project = ((List<BookingBreakEditor>) TestApp.get(a.scene(), "editors")).get(0);
        project.getBookingBreak().setDefaultValue("PRJ3");
        project.resetValueToDefault();
        assertEquals("PRJ3", project.getSelectedValue());
        project.getBookingBreak().setDefaultValue(null);
        project.resetValueToDefault();
        confirm.performClick();
        assertEquals("Project is required", TestApp.toast()); // the company's project left empty
        breaks.getChildAt(1).performClick(); // its search: "sales"
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.bbsearch_et_search)).setText("sales");
        TestApp.pick(search.findViewById(R.id.bbsearch_list), "Sales Madrid");
        assertEquals("Sales Madrid", ((TextView) breaks.getChildAt(1)).getText().toString());
        confirm.performClick();
        assertEquals(TakseeUIController.STATE_TRANSFER_BOOKING_WALLET_SUMMARY, a.state()); // the payment checked before booking (billed to the company), then booked
        assertTrue(TestApp.describe(a.activity), a.shows("Acme Corp") && a.shows("Campus Avenue 20"));
        a.waitState(TakseeUIController.STATE_STD_BOOKINGDETAILS);
        a.until("the booking", () -> a.shows("Driver assigned"));
        JsonNode sent = BackendStub.get().store().transferBookings(a.controller.getCurrentUser().getId()).get(0);
        assertEquals("PRJ2", sent.path("bookingBreaks").get(0).path("value").asText()); // Sales Madrid, on the company's account
        assertEquals(a.controller.getCurrentUser().getPaymentProfiles()[1].getId(), sent.path("idUserPaymentProfile").asLong());
    }

    /** Types in the address search field and searches (the keyboard's search key). */
    private static void search(TestApp a, String text) {
        TextView field = a.root().findViewById(R.id.addresssel_et_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle();
    }
}
