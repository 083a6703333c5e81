package com.caldalio.umabase.ui.scenes.transferbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CompoundButton;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingProcessCallback;
import com.caldalio.umabase.controller.callbacks.planner.PlannerCallback;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerRequest;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** Booking detail: live tracking of the taxi, call the driver, share, edit, cancel (with its pre-cancel question), add to calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone
public class BookingDetailJobTest {

    @Test
    public void detailOfABookedRide() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        TestApp a = TestApp.newUser("rider@example.com", c -> TestApp.at(c, 40.4200, -3.7050)); // in Madrid
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication()); // the screens the app asks Android to open
        bookRide(a, "Main Square 5", 40.4155, -3.7074, "Campus Avenue 20", 40.4469, -3.7278, 0);
        // live tracking: the taxi on its way, its minutes and distance to the pickup
        a.until("the taxi's position", () -> a.shows(" min") && a.shows(" km"));
        assertTrue(TestApp.describe(a.activity), a.shows("Toyota Prius") && a.shows("Driver assigned"));

        a.click(R.id.bookingdetails2_img_action_main); // call: the driver's phone
        a.dialog("").findViewById(R.id.dlgselectphone_driver).performClick();
        Intent dial = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString(), dial.getDataString().startsWith("tel:+34600"));
        a.click(R.id.bookingdetails2_img_action_main); // or the driver calls back
        a.dialog("").findViewById(R.id.dlgselectphone_requestCallFromDriver).performClick();
        a.confirm();
        a.dialog("The driver will call you");

        overflow(a, "Share"); // the backend's text about the ride
        a.until("the share sheet", () -> started.peekNextStartedActivity() != null);
        Intent share = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm taking a taxi from Main Square 5 to Campus Avenue 20"));

        a.click(R.id.bookingdetails2_img_action_secondary); // cancel: first the question
        a.until("the pre-cancel question", () -> a.shows("You can cancel this booking for free."));
        a.click(R.id.dlgcancelconfirm_btn_confirm);
        assertEquals("Please select a reason for cancelling", TestApp.toast()); // no reason chosen
        a.click("My plans changed");
        a.click(R.id.dlgcancelconfirm_btn_confirm);
        a.waitState(TakseeUIController.STATE_HOME); // cancelled: told so, back home
        assertEquals("Your booking has been cancelled", TestApp.toast());
        assertEquals("PLANS", BackendStub.get().store().transferBookings(a.controller.getCurrentUser().getId()).get(0).path("cancellationReasonCode").asText());

        bookRide(a, "Central Station Parking", 40.4066, -3.6892, "Airport Long Stay", 40.4936, -3.5668, System.currentTimeMillis() + 2 * 3600000L);
        overflow(a, "Add to calendar"); // a ride for later goes into the calendar
        Intent cal = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertTrue(cal.getStringExtra("eventLocation"), cal.getStringExtra("eventLocation").contains("Central Station Parking"));

        overflow(a, "Edit"); // edit the ride: share it with other passengers
        a.waitState(TakseeUIController.STATE_STD_EDITBOOKING);
        CompoundButton shared = a.root().findViewById(R.id.editbooking_switch_shared);
        assertFalse(shared.isChecked());
        shared.performClick();
        a.click(R.id.editbooking_btn_save);
        a.waitState(TakseeUIController.STATE_HOME); // saved: back where the user came from (the detail is kept out of the history)
        assertTrue(BackendStub.get().store().transferBookings(a.controller.getCurrentUser().getId()).get(1).path("shared").asBoolean());
    }

    /** Opens the toolbar's overflow and taps the action labelled text. */
    private static void overflow(TestApp a, String text) {
        a.click(R.id.bookingdetails2_img_action_overflow);
        a.click(text);
    }

    /** A taxi booked by the app's booking code (the planner's first product) from the home's booking; pickupTS 0 = as soon as possible. */
    static Booking bookRide(TestApp a, String from, double fLat, double fLon, String to, double tLat, double tLon, long pickupTS) {
        Booking home = a.tuic.getCurrentBooking(), b = a.tuic.startNewBooking(); // the home keeps its own
        b.setPaymentProfileId(home.getPaymentProfileId());
        b.setTravelProgramId(home.getTravelProgramId());
        b.setPickup(new BookingAddress(from, fLat, fLon));
        b.setDestination(new BookingAddress(to, tLat, tLon));
        b.setPickupTS(pickupTS);
        CommonBookingManager cbm = a.controller.getCommonBookingManager();
        PlannerRequest r = new PlannerRequest(b, b.getPaymentProfileId(), null, cbm.nextCurrentPlannerRequestId());
        r.setReqTypeFast();
        List<Object[]> res = new ArrayList<>();
        cbm.getPlanning(a.activity, r, TestApp.recorder(PlannerCallback.class, res));
        a.until("the planner", () -> !res.isEmpty());
        assertEquals("onPlannerOK", res.get(0)[0]);
        ProductType pt = ((PlannerItemsByType) res.get(0)[1]).getTransferSections().get(0).getProductTypes().get(0).getProductType();
        b.setProductTypes(new ProductType[]{pt});
        b.setSelectedProductTypeId(pt.getId());
        a.controller.getTransferBookingManager().processBooking(TestApp.recorder(BookingProcessCallback.class, res), a.activity);
        assertEquals("onBookingOK", res.get(1)[0]);
        a.tuic.runOnUIThread(() -> a.tuic.onNewBookingConfirmedOK(b)); // as the summary does: the detail opens
        a.waitState(TakseeUIController.STATE_STD_BOOKINGDETAILS);
        return b;
    }
}
