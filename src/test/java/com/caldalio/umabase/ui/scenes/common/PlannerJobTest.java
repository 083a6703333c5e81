/*
 * Picks a pickup and a destination by typing a search into the address selector and choosing a
 * result, which opens the trip planner. The planner must list priced taxis with the trip's
 * distance and destination. It must also list public transport lower down, reached by scrolling to
 * the end of the list on each poll.
 */
package com.caldalio.umabase.ui.scenes.common;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The multimodal trip planner (taxis and public transport), after the pickup and destination are picked by search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PlannerJobTest {

    @Test
    public void plannerOffersTaxisAndPublicTransportForTheTrip() throws Exception {
        TestApp app = TestApp.newUser("planner@example.com", c -> { });
        // The marker info panel opens the pickup selector, and choosing a result returns to home.
        app.click(R.id.bookingmap3_panel_markerinfo);
        app.waitScene(StdAddressSelectorScene2.class);
        app.type(R.id.addresssel_et_search, "Royal Gardens");
        TestApp.pick(app.root().findViewById(R.id.addresssel_list), "Royal Gardens");
        app.waitScene(StdHomeScene3.class);

        // Once a destination is picked, the app moves on to the planner instead of going back to
        // home.
        app.click(R.id.bookingmap3_panel_dest);
        app.waitScene(StdAddressSelectorScene2.class);
        app.type(R.id.addresssel_et_search, "University");
        TestApp.pick(app.root().findViewById(R.id.addresssel_list), "University Campus Parking");
        app.waitScene(PlannerScene.class);
        app.until("taxis priced for the trip", () -> app.shows("Taxi XL") && app.shows("3.9 km estimated") && app.shows("Campus Avenue 20"));
        androidx.recyclerview.widget.RecyclerView list = app.root().findViewById(R.id.planner_list);
        app.until("public transport further down", () -> { // scrolled to the end (the list may still grow)
            // The last index is read again on each poll, so rows added since the previous poll are
            // reached too.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return app.shows("City Bus") && app.shows("Single ticket");
        });
    }
}
