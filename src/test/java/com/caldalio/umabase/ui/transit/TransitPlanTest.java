package com.caldalio.umabase.ui.transit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A transit trip plan's detail: from the transit map's planner to a plan, its legs, then buying at its first stop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TransitPlanTest {

    @After
    public void tearDown() {
        Rider.done();
    }

    /** Picks the destination by search; back on the planner once the taxis are priced for it, its list scrolled to the end. */
    private static void destination(Rider r, String search, String item, String taxi) {
        r.activity.findViewById(R.id.planner_txt_dest).performClick();
        r.waitState(TakseeUIController.STATE_STD_ADDRESSSELECTOR);
        ((EditText) r.activity.findViewById(R.id.addresssel_et_search)).setText(search);
        r.waitShown(item);
        ListView list = r.activity.findViewById(R.id.addresssel_list);
        View row = Rider.find(list, item);
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        r.waitState(TakseeUIController.STATE_TRANSITPLANNER);
        r.waitShown(taxi);
        RecyclerView plans = r.activity.findViewById(R.id.planner_list);
        plans.scrollToPosition(plans.getAdapter().getItemCount() - 1);
        TestApp.waitFor(300, () -> false);
    }

    @Test
    public void planDetailLegsAndBuyingAtItsFirstStop() {
        Rider r = new Rider();
        r.openTransitMap();
        r.activity.findViewById(R.id.transitmap_panel_findbus).performClick();
        r.waitState(TakseeUIController.STATE_TRANSITPLANNER);

        // no bus goes near the airport: no public transport among the options
        destination(r, "Airport", "Airport Long Stay", "18.8 km estimated");
        assertFalse(r.shows("City Bus"));

        destination(r, "University", "University Campus Parking", "5.1 km estimated");
        r.waitShown("City Bus");
        r.tap("City Bus");
        r.waitState(TakseeUIController.STATE_TRANSIT_PLAN);
        // the plan: its price, then walk to Main Square, line 1 for two stops to University, walk to the campus
        for (String s : new String[]{"1.50 €", "Single ticket", "My location", "Main Square", "L1", "University", "2 stops", "Campus Avenue 20"})
            assertTrue(s, r.shows(s));

        r.tap("Purchase ticket"); // at the plan's first stop
        r.waitState(TakseeUIController.STATE_TRANSIT_HOMEMAP);
        r.waitShown("Main Square");
        assertTrue(r.shows("Buy a ticket") && r.shows("Central Station - University"));
    }
}
