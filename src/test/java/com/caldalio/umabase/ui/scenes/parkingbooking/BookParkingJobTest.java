package com.caldalio.umabase.ui.scenes.parkingbooking;

import static com.caldalio.umabase.ui.scenes.parkingbooking.ParkingAppStart.findText;
import static com.caldalio.umabase.ui.scenes.parkingbooking.ParkingAppStart.tapRow;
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
        ParkingAppStart app = ParkingAppStart.start("parker@example.com", 40.4168, -3.7038, "ACME2024", a -> {});
        app.awaitScene(StdHomeScene3.class);
        app.tap("Personal"); // the profile selector: the company profile
        app.tap("Acme Corp");
        app.tap("Business parking");
        StdParkingBookingAddressSelectionScene as = app.awaitScene(StdParkingBookingAddressSelectionScene.class);
        ((EditText) as.findViewById(R.id.addresssel_et_search)).setText("Station");
        tapRow((ListView) as.findViewById(R.id.addresssel_list), "Central Station Parking");
        StdParkingListScene ls = app.awaitScene(StdParkingListScene.class);
        ls.findViewById(R.id.parkinglist_btn_selectdates).performClick(); // the picker's own times: the next round hour, one hour on
        SelectDatetimeRangeScene dates = app.awaitScene(SelectDatetimeRangeScene.class);
        dates.findViewById(R.id.datetimerange_btn_ok).performClick();
        ParkingAppStart.idle();
        dates.findViewById(R.id.datetimerange_btn_ok).performClick();
        ls = app.awaitScene(StdParkingListScene.class);
        tapRow((ListView) ls.findViewById(R.id.parkinglist_list), "Old Town Square Parking");
        app.awaitScene(StdParkingDetailScene.class);
        app.tap("Book");

        // Vehicles: a plate is asked for, two are added, one deleted, the other picked
        SelectVehicleForParkingScene vs = app.awaitScene(SelectVehicleForParkingScene.class);
        String[] plates = {"PK" + (System.nanoTime() % 100000), "PM" + (System.nanoTime() % 100000)};
        for (String plate : plates) {
            vs.findViewById(R.id.selectvehicle2park_btn_add).performClick();
            NewVehicleScene nv = app.awaitScene(NewVehicleScene.class);
            ((EditText) nv.findViewById(R.id.newvehicle_et_brand)).setText("Seat");
            ((EditText) nv.findViewById(R.id.newvehicle_et_model)).setText("Leon");
            ((EditText) nv.findViewById(R.id.newvehicle_et_color)).setText("Grey");
            if (plate == plates[0]) {
                nv.findViewById(R.id.newvehicle_btn_save).performClick();
                assertEquals(nv.getString(R.string.newvehicle_error_noPlate), ParkingAppStart.lastToast());
            }
            ((EditText) nv.findViewById(R.id.newvehicle_et_plate)).setText(plate);
            nv.findViewById(R.id.newvehicle_btn_save).performClick();
            vs = app.awaitScene(SelectVehicleForParkingScene.class);
        }
        ListView vehicles = (ListView) vs.findViewById(R.id.selectvehicle2park_list);
        tapRow(vehicles, plates[1]);
        View row = vehicles.getAdapter().getView(ParkingAppStart.rowOf(vehicles, plates[1]), null, vehicles);
        row.findViewById(R.id.itemselectvehicle_img_delete).performClick();
        ParkingAppStart.confirm();
        ParkingAppStart.await("the deleted vehicle gone", () -> ParkingAppStart.rowOf(vehicles, plates[1]) < 0 && ParkingAppStart.rowOf(vehicles, plates[0]) >= 0);
        vs = app.awaitScene(SelectVehicleForParkingScene.class);
        tapRow((ListView) vs.findViewById(R.id.selectvehicle2park_list), plates[0]);
        vs.findViewById(R.id.selectvehicle2park_btn_continue).performClick();
        StdParkingBookingExtraFieldsScene ef = app.awaitScene(StdParkingBookingExtraFieldsScene.class);
        ef.findViewById(R.id.parkinbookingextrafields_btn_continue).performClick();
        ParkingBookingBreaksScene bs = app.awaitScene(ParkingBookingBreaksScene.class);
        bs.findViewById(R.id.parkinbookingbreaks_btn_continue).performClick(); // the company's project is mandatory
        assertEquals(bs.getString(R.string.bbreaks_error_mandatoryBB, "Project"), ParkingAppStart.lastToast());
        ViewGroup breaks = (ViewGroup) bs.findViewById(R.id.parkinbookingbreaks_container);
        for (int i = 0; i < breaks.getChildCount(); i++) if (breaks.getChildAt(i) instanceof EditText) breaks.getChildAt(i).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.bbsearch_et_search)).setText("sales");
        tapRow((ListView) search.findViewById(R.id.bbsearch_list), "Sales Madrid");
        bs.findViewById(R.id.parkinbookingbreaks_btn_continue).performClick();

        ParkingBookingSummaryScene sum = app.awaitScene(ParkingBookingSummaryScene.class);
        Button confirm = (Button) sum.findViewById(R.id.parkingbookingsummary_btn_confirm);
        ParkingAppStart.await("payment validated", confirm::isEnabled);
        assertNotNull(findText(app.root(), "Old Town Square Parking"));
        assertNotNull(findText(app.root(), plates[0]));
        confirm.performClick();
        app.awaitScene(StdParkingBookingDetailsScene2.class);
        assertNotNull(findText(app.root(), "Confirmed"));
        assertNotNull(findText(app.root(), "Old Town Square Parking"));
    }
}
