package com.caldalio.umabase.ui.scenes.transferbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.UMAFCMListenerService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A booking's state pushed by a message (UMAFCMListenerService → ControllerService) updates the detail, or notifies when the app is away; then the ride is rated. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone
public class BookingPushJobTest {

    @Test
    public void pushedStateUpdatesTheDetailOrNotifies() throws Exception {
        TestApp a = TestApp.newUser("rider@example.com", c -> TestApp.at(c, 40.4200, -3.7050)); // in Madrid
        Booking b = BookingDetailJobTest.bookRide(a, "Main Square 5", 40.4155, -3.7074, "Campus Avenue 20", 40.4469, -3.7278, 0);
        a.until("the booking", () -> a.shows("Driver assigned"));
        long uid = a.controller.getCurrentUser().getId();
        BackendStub.get().store().timePasses(uid, 3600000L); // the ride is over
        push((ControllerService) TestApp.get(TakseeUIController.class, null, "service"), b.getId(), "30");
        a.until("the finished ride", () -> a.shows("Finished"));
        RatingBar stars = a.root().findViewById(R.id.bookingdetails2_rating_editor);
        assertTrue(stars.isShown()); // now it can be rated
        stars.setRating(5);
        a.click(R.id.bookingdetails2_btn_sendscore);
        a.until("the rating stored", () -> BackendStub.get().store().transferBookings(uid).get(0).path("ratingScore").asInt() == 5);

        a.waitState(TakseeUIController.STATE_HOME); // rated: the app goes home, another ride
        a.until("a new booking at home", () -> a.tuic.getCurrentBooking() != null);
        Booking later = BookingDetailJobTest.bookRide(a, "Central Station Parking", 40.4066, -3.6892, "Airport Long Stay", 40.4936, -3.5668, 0);
        ControllerService service = (ControllerService) TestApp.get(TakseeUIController.class, null, "service");
        a.launch.pause().stop(); // the app goes away (and unbinds its service)
        push(service, later.getId(), "-20"); // the booking is cancelled meanwhile
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        a.until("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Booking update", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent(); // a tap opens this booking's detail
        assertEquals(later.getId(), open.getLongExtra("bookingupdated", 0));

        // an update of the first ride follows: each notification still opens its own booking
        push(service, b.getId(), "30");
        a.until("the second notification", () -> shadowOf(nm).getAllNotifications().size() == 2);
        assertEquals(later.getId(), shadowOf(shadowOf(nm).getNotification((int) later.getId()).contentIntent).getSavedIntent().getLongExtra("bookingupdated", 0));
        assertEquals(b.getId(), shadowOf(shadowOf(nm).getNotification((int) b.getId()).contentIntent).getSavedIntent().getLongExtra("bookingupdated", 0));
    }

    /** The backend's push for a booking status, as Firebase hands it to the app; the started ControllerService gets the intent. */
    private static void push(ControllerService service, long idBooking, String status) {
        UMAFCMListenerService fcm = Robolectric.buildService(UMAFCMListenerService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("type", "1").addData("idBooking", String.valueOf(idBooking)).addData("status", status).build());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !"gcm.bsu".equals(started.getAction())) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the app's own start
        assertEquals("gcm.bsu", started.getAction());
        service.onStartCommand(started, 0, 1);
        TestApp.idle();
    }
}
