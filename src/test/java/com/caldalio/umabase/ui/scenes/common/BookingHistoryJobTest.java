/*
 * Seeds a new user through the REST API with one taxi ride and one parking stay. It then checks
 * that both appear as active bookings in the drawer and in the booking history. The drawer's
 * parking entry leads to its detail scene. The history lists the parking stay with its price and,
 * lower down, the ride, whose detail scene shows the assigned car and a minutes estimate. Each
 * check polls with app.until, since the scenes fill in from the backend after they open.
 */
package com.caldalio.umabase.ui.scenes.common;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingBookingDetailsScene2;
import com.caldalio.umabase.ui.scenes.transferbooking.StdBookingDetailsScene2;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Booking history of all services, and the drawer's shortcuts to the active bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryJobTest {

    @Test
    public void drawerListsActiveBookingsAndHistoryListsEveryService() throws Exception {
        // A taxi ride and a parking stay booked before this launch
        TestApp app = TestApp.newUser("history@example.com", c -> {
            // The new ride's id is read from the POST reply at service.id and is reused in the PUT
            // path, which sets status 10 on that same ride.
            long taxi = TestApp.api(c, "POST", "api/v1/transfer/bookings", "{\"booking\":{\"asap\":true,\"origin\":{\"lat\":40.4168,\"lon\":-3.7038,\"addressField\":\"Sun Gate 1\"},"
                    + "\"destination\":{\"lat\":40.4469,\"lon\":-3.7278,\"addressField\":\"Campus Avenue 20\"}}}").path("service").path("id").asLong();
            TestApp.api(c, "PUT", "api/v1/transfer/bookings/" + taxi, "{\"booking\":{\"status\":10}}");
            TestApp.api(c, "POST", "api/v1/parking/bookings", "{\"idParking\":\"P2\",\"dateInitValue\":\"01/01/2030 10:00\",\"dateEndValue\":\"01/01/2030 13:00\"}");
        });

        app.openDrawer();
        // The drawer names the ride by its destination address and the stay by the name shown for
        // parking P2.
        app.until("the two active bookings in the drawer", () -> app.shows("Campus Avenue 20") && app.shows("Old Town Square Parking"));
        app.click("Old Town Square Parking");
        app.waitScene(StdParkingBookingDetailsScene2.class);
        app.until("its locator", () -> app.shows("Main Square 5"));

        app.drawer("Booking history");
        HistoricBookingsScene2 history = app.waitScene(HistoricBookingsScene2.class);
        app.until("the parking stay listed", () -> app.shows("Old Town Square Parking") && app.shows("9.30 €"));
        RecyclerView list = history.findViewById(R.id.historicbookings2_list);
        app.until("the ride further down", () -> { // scrolled to the end (the list may still grow)
            // The last index is read again on each poll, so rows added since the previous poll are
            // reached too.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return app.shows("Taxi to Campus Avenue 20");
        });
        app.touchRow("Taxi to Campus Avenue 20");
        // The ride row opens the transfer booking detail scene, not the parking one used for the
        // stay above.
        app.waitScene(StdBookingDetailsScene2.class);
        app.until("the ride's taxi on its way", () -> app.shows("Toyota Prius") && app.shows(" min")); // tracked: the car and its minutes
    }
}
