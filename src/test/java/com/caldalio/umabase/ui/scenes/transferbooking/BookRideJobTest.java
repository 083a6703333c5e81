package com.caldalio.umabase.ui.scenes.transferbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;

import com.caldalio.umabase.stubserver.BackendStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Book a ride: home → destination → planner → summary → (booking breaks, wallet summary) → booked, then the booking detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone
public class BookRideJobTest {

    @Test
    public void newUserBooksARide() throws Exception {
        RideApp a = new RideApp();
        assertTrue(a.scene() instanceof StdHomeScene3);
        a.click(R.id.bookingmap3_panel_markerinfo); // the pickup: the station
        a.untilState(11);
        a.type(R.id.addresssel_et_search, "");
        assertEquals("Type an address to search", a.toast()); // searched with an empty field
        a.type(R.id.addresssel_et_search, "Central Station");
        a.until("pickup results", () -> a.shows("Station Square"));
        a.clickItem(R.id.addresssel_list, "Central Station Parking");
        a.untilState(1);
        a.clickText("Taxi"); // then where to
        a.untilState(11);
        a.type(R.id.addresssel_et_search, "University");
        a.until("destination results", () -> a.shows("Campus Avenue"));
        a.clickItem(R.id.addresssel_list, "University Campus");
        a.untilState(41); // the planner offers the taxis, priced for the trip
        a.until("products", () -> a.shows("Taxi XL"));
        assertTrue(a.texts(), a.shows("Station Square 1") && a.shows("Campus Avenue 20"));
        a.tapRow(R.id.planner_list, "Taxi XL for up to 6");
        a.untilState(58); // its options: the luggage must be told
        a.click(R.id.producttypefeatures_btn_continue);
        assertEquals("Select an option in Luggage", a.toast());
        a.clickText("Hand luggage");
        a.clickText("Large suitcases"); // one choice: replaces the first
        a.clickText("Child seat");
        a.click(R.id.producttypefeatures_btn_continue);
        a.untilState(55); // the station's taxi ranks: the nearest is proposed, the user takes the other
        assertTrue(a.texts(), a.shows("Taxi rank, north exit"));
        a.tapMap((MapView) RideApp.get(a.scene(), "mapView"), (GoogleMap) RideApp.get(a.scene(), "map"), 40.4066 - 0.0009, -3.6908);
        assertTrue(a.texts(), a.shows("Leave by the south exit"));
        a.click(R.id.confirmaddressmap_btn_confirm);
        a.untilState(42); // the summary
        a.until("summary", () -> a.shows("Taxi XL for up to 6") && a.shows(" €"));
        a.click(R.id.tbookingsummary_btn_closepricechangedoverlay); // priced again from the rank: told so
        a.click(R.id.tbookingsummary_txt_comments); // a note for the driver
        a.untilState(25);
        ((TextView) a.root().findViewById(R.id.editprebooking_txt_comment)).setText("Two big suitcases, please help");
        a.click(R.id.editprebooking_btn_save);
        a.untilState(42);
        a.click(R.id.tbookingsummary_btn_confirm);
        a.untilState(13); // booked: its detail
        a.until("the booking", () -> a.shows("Driver assigned") && a.shows("Toyota Prius"));
        JsonNode sent = BackendStub.get().store().transferBookings(a.app.getCurrentUser().getId()).get(0);
        assertEquals(2, sent.path("idSelectedProductType").asInt()); // the large taxi, its options and the note
        assertEquals("2,3", sent.path("taxiFeaturesUserConfig").asText());
        assertEquals("Two big suitcases, please help", sent.path("messages").get(0).path("message").asText());
    }

    @Test
    public void companyRideAsksItsBreaksThenValidatesThePayment() throws Exception {
        RideApp a = new RideApp();
        assertEquals(null, a.app.getCommonBookingManager().getClient().processLinkAuthorization(a.activity.get(), a.app.getCurrentUser(), "ACME2024"));
        a.clickText("Personal"); // the company's profile: its taxi
        a.clickText("Acme Corp");
        a.until("the company's taxi", () -> a.shows("Business taxi"));
        a.click(R.id.bookingmap3_panel_markerinfo); // from the old town
        a.untilState(11);
        a.type(R.id.addresssel_et_search, "Main Square");
        a.until("pickup results", () -> a.shows("Main Square 5"));
        a.clickItem(R.id.addresssel_list, "Old Town Square Parking");
        a.untilState(1);
        a.clickText("Business taxi");
        a.untilState(11);
        a.type(R.id.addresssel_et_search, "University");
        a.until("destination results", () -> a.shows("Campus Avenue"));
        a.clickItem(R.id.addresssel_list, "University Campus");
        a.untilState(41);
        a.until("products", () -> a.shows("Taxi XL"));
        a.tapRow(R.id.planner_list, "Taxi for up to 4");
        a.untilState(42); // the summary: the company asks for booking details first
        a.click(R.id.tbookingsummary_btn_confirm);
        a.untilState(17);
        ViewGroup breaks = (ViewGroup) a.root().findViewById(R.id.bbreaks_container);
        View confirm = breaks.getChildAt(breaks.getChildCount() - 1);
        confirm.performClick();
        assertEquals("Project is required", a.toast()); // the company's project left empty
        breaks.getChildAt(1).performClick(); // its search: "sales"
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.bbsearch_et_search)).setText("sales");
        ListView found = search.findViewById(R.id.bbsearch_list);
        int[] row = {-1};
        a.until("the project found", () -> {
            for (row[0] = found.getCount() - 1; row[0] >= 0; row[0]--)
                if (found.getAdapter().getItem(row[0]).toString().contains("Sales Madrid")) return true;
            return false;
        });
        found.performItemClick(found.getAdapter().getView(row[0], null, found), row[0], found.getItemIdAtPosition(row[0]));
        assertEquals("Sales Madrid", ((TextView) breaks.getChildAt(1)).getText().toString());
        confirm.performClick();
        assertEquals(46, a.state()); // the payment checked before booking (billed to the company), then booked
        assertTrue(a.texts(), a.shows("Acme Corp") && a.shows("Campus Avenue 20"));
        a.untilState(13);
        a.until("the booking", () -> a.shows("Driver assigned"));
        JsonNode sent = BackendStub.get().store().transferBookings(a.app.getCurrentUser().getId()).get(0);
        assertEquals("PRJ2", sent.path("bookingBreaks").get(0).path("value").asText()); // Sales Madrid, on the company's account
        assertEquals(a.app.getCurrentUser().getPaymentProfiles()[1].getId(), sent.path("idUserPaymentProfile").asLong());
    }
}
