/*
 * Books off-street parking on the company profile from the home button in one Robolectric run,
 * moving through address search, parking list, detail, date range, vehicle choice, extra fields,
 * booking breaks and summary. Each step waits for its scene through TestApp before touching its
 * views, and lists are driven by row text through TestApp.pick and rowOf. The vehicle step adds
 * two plates, deletes one and keeps the other, so the summary and the booked detail must show the
 * kept plate and the chosen parking.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import static com.caldalio.umabase.TestApp.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeRangeScene;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Book off-street parking: address, parking list, detail, vehicle, extra fields, breaks, summary, booked. */
@RunWith(RobolectricTestRunner.class)
public class BookParkingJobTest {

    @Test
    public void booksAParkingFromTheHomeButton() throws Exception {
        TestApp.bluetoothOn();
        TestApp app = TestApp.newUser("parker@example.com", c -> {
            TestApp.at(c, 40.4168, -3.7038);
            TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}");
        });
        app.waitScene(StdHomeScene3.class);
        app.click("Personal"); // the profile selector: the company profile
        app.click("Acme Corp");
        app.click("Business parking");
        StdParkingBookingAddressSelectionScene as = app.waitScene(StdParkingBookingAddressSelectionScene.class);
        ((EditText) as.findViewById(R.id.addresssel_et_search)).setText("Station");
        TestApp.pick((ListView) as.findViewById(R.id.addresssel_list), "Central Station Parking");
        StdParkingListScene ls = app.waitScene(StdParkingListScene.class);
        TestApp.pick((ListView) ls.findViewById(R.id.parkinglist_list), "Old Town Square Parking");
        app.waitScene(StdParkingDetailScene.class);
        app.click("Choose dates"); // searched without dates: the picker's own times, the next round hour, one hour on
        SelectDatetimeRangeScene dates = app.waitScene(SelectDatetimeRangeScene.class);
        dates.findViewById(R.id.datetimerange_btn_ok).performClick();
        TestApp.idle();
        // OK is pressed a second time after queued work has run; the detail scene is awaited only
        // after both presses.
        dates.findViewById(R.id.datetimerange_btn_ok).performClick();
        StdParkingDetailScene ds = app.waitScene(StdParkingDetailScene.class);
        app.until("the chosen entry shown", () -> ds.findViewById(R.id.parkingdetail_txt_startDate).isShown());
        app.click("Book");

        // Vehicles: a plate is asked for, two are added, one deleted, the other picked
        SelectVehicleForParkingScene vs = app.waitScene(SelectVehicleForParkingScene.class);
        // The different prefixes keep the two plates distinct; the nanoTime suffix varies them
        // between runs.
        String[] plates = {"PK" + (System.nanoTime() % 100000), "PM" + (System.nanoTime() % 100000)};
        for (String plate : plates) {
            vs.findViewById(R.id.selectvehicle2park_btn_add).performClick();
            NewVehicleScene nv = app.waitScene(NewVehicleScene.class);
            ((EditText) nv.findViewById(R.id.newvehicle_et_brand)).setText("Seat");
            ((EditText) nv.findViewById(R.id.newvehicle_et_model)).setText("Leon");
            ((EditText) nv.findViewById(R.id.newvehicle_et_color)).setText("Grey");
            // Reference comparison holds only on the first pass, since the loop variable is the
            // array's own element; only that pass tries saving without a plate and expects the
            // toast.
            if (plate == plates[0]) {
                nv.findViewById(R.id.newvehicle_btn_save).performClick();
                assertEquals(nv.getString(R.string.newvehicle_error_noPlate), TestApp.toast());
            }
            ((EditText) nv.findViewById(R.id.newvehicle_et_plate)).setText(plate);
            nv.findViewById(R.id.newvehicle_btn_save).performClick();
            // Saving returns to the vehicle list, so vs is reassigned to the scene now shown.
            vs = app.waitScene(SelectVehicleForParkingScene.class);
        }
        ListView vehicles = vs.findViewById(R.id.selectvehicle2park_list);
        TestApp.pick(vehicles, plates[1]);
        // A row view is built from the adapter at the plate's position to reach its delete icon;
        // the same plate was just picked above.
        View row = vehicles.getAdapter().getView(TestApp.rowOf(vehicles, plates[1]), null, vehicles);
        row.findViewById(R.id.itemselectvehicle_img_delete).performClick();
        app.confirm();
        // rowOf returns a negative index when no row shows the text, so this waits for the deleted
        // plate to leave the list while the other stays.
        app.until("the deleted vehicle gone", () -> TestApp.rowOf(vehicles, plates[1]) < 0 && TestApp.rowOf(vehicles, plates[0]) >= 0);
        vs = app.waitScene(SelectVehicleForParkingScene.class);
        TestApp.pick((ListView) vs.findViewById(R.id.selectvehicle2park_list), plates[0]);
        vs.findViewById(R.id.selectvehicle2park_btn_continue).performClick();
        StdParkingBookingExtraFieldsScene ef = app.waitScene(StdParkingBookingExtraFieldsScene.class);
        // Continues with the extra fields left as they are.
        ef.findViewById(R.id.parkinbookingextrafields_btn_continue).performClick();
        ParkingBookingBreaksScene bs = app.waitScene(ParkingBookingBreaksScene.class);
        bs.findViewById(R.id.parkinbookingbreaks_btn_continue).performClick(); // the company's project is mandatory
        assertEquals(bs.getString(R.string.bbreaks_error_mandatoryBB, "Project"), TestApp.toast());
        ViewGroup breaks = bs.findViewById(R.id.parkinbookingbreaks_container);
        // Clicks every EditText in the breaks container; the search dialog used below is the last
        // one opened, so with several fields only the last click's dialog gets the answer.
        for (int i = 0; i < breaks.getChildCount(); i++) if (breaks.getChildAt(i) instanceof EditText) breaks.getChildAt(i).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.bbsearch_et_search)).setText("sales");
        TestApp.pick((ListView) search.findViewById(R.id.bbsearch_list), "Sales Madrid");
        bs.findViewById(R.id.parkinbookingbreaks_btn_continue).performClick();

        ParkingBookingSummaryScene sum = app.waitScene(ParkingBookingSummaryScene.class);
        Button confirm = sum.findViewById(R.id.parkingbookingsummary_btn_confirm);
        // Waits for the confirm button to be enabled, the sign that payment was validated.
        app.until("payment validated", confirm::isEnabled);
        assertNotNull(findText(app.root(), "Old Town Square Parking"));
        assertNotNull(findText(app.root(), plates[0]));
        confirm.performClick();
        app.waitScene(StdParkingBookingDetailsScene2.class);
        // Confirmed is the status shown on the booking detail scene.
        assertNotNull(findText(app.root(), "Confirmed"));
        assertNotNull(findText(app.root(), "Old Town Square Parking"));
    }
}
