package com.caldalio.umabase.ui.scenes.transferbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.caldalio.umabase.R;
import com.caldalio.umabase.stubserver.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Booking detail: live tracking of the taxi, call the driver, share, edit, cancel (with its pre-cancel question), add to calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone
public class BookingDetailJobTest {

    @Test
    public void detailOfABookedRide() throws Exception {
        RideApp a = new RideApp();
        a.bookRide("Main Square 5", 40.4155, -3.7074, "Campus Avenue 20", 40.4469, -3.7278, 0);
        // live tracking: the taxi on its way, its minutes and distance to the pickup
        a.until("the taxi's position", () -> a.shows(" min") && a.shows(" km"));
        assertTrue(a.texts(), a.shows("Toyota Prius") && a.shows("Driver assigned"));

        a.click(R.id.bookingdetails2_img_action_main); // call: the driver's phone
        a.dialog().findViewById(R.id.dlgselectphone_driver).performClick();
        Intent dial = a.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString(), dial.getDataString().startsWith("tel:+34600"));
        a.click(R.id.bookingdetails2_img_action_main); // or the driver calls back
        a.dialog().findViewById(R.id.dlgselectphone_requestCallFromDriver).performClick();
        Thread.sleep(1100); // the confirmation ignores taps in its first second
        a.dialogButton(DialogInterface.BUTTON_POSITIVE);
        a.until("the driver's answer", () -> String.valueOf(a.dialogMessage()).contains("The driver will call you"));

        overflow(a, "Share"); // the backend's text about the ride
        a.until("the share sheet", () -> a.peekStarted() != null);
        Intent share = a.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm taking a taxi from Main Square 5 to Campus Avenue 20"));

        a.click(R.id.bookingdetails2_img_action_secondary); // cancel: first the question
        a.until("the pre-cancel question", () -> a.shows("You can cancel this booking for free."));
        a.click(R.id.dlgcancelconfirm_btn_confirm);
        assertEquals("Please select a reason for cancelling", a.toast()); // no reason chosen
        a.clickText("My plans changed");
        a.click(R.id.dlgcancelconfirm_btn_confirm);
        a.untilState(1); // cancelled: told so, back home
        assertEquals("Your booking has been cancelled", a.toast());
        assertEquals("PLANS", BackendStub.get().store().transferBookings(a.app.getCurrentUser().getId()).get(0).path("cancellationReasonCode").asText());

        a.bookRide("Central Station Parking", 40.4066, -3.6892, "Airport Long Stay", 40.4936, -3.5668, System.currentTimeMillis() + 2 * 3600000L);
        overflow(a, "Add to calendar"); // a ride for later goes into the calendar
        Intent cal = a.nextStarted();
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertTrue(cal.getStringExtra("eventLocation"), cal.getStringExtra("eventLocation").contains("Central Station Parking"));

        overflow(a, "Edit"); // edit the ride: share it with other passengers
        a.untilState(29);
        CompoundButton shared = (CompoundButton) a.root().findViewById(R.id.editbooking_switch_shared);
        assertFalse(shared.isChecked());
        shared.performClick();
        a.click(R.id.editbooking_btn_save);
        a.untilState(1); // saved: back where the user came from (the detail is kept out of the history)
        assertTrue(BackendStub.get().store().transferBookings(a.app.getCurrentUser().getId()).get(1).path("shared").asBoolean());
    }

    /** Opens the toolbar's overflow and taps the action labelled text. */
    private static void overflow(RideApp a, String text) {
        a.click(R.id.bookingdetails2_img_action_overflow);
        Object helper = RideApp.get(a.scene(), "toolbarHelper");
        View menu = ((PopupWindow) RideApp.get(helper, "popup")).getContentView();
        a.clickIn(menu, text);
    }
}
