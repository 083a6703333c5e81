/*
 * Tests the map filter scene reached from the home's filter buttons. Turning services off must
 * hold after leaving and reopening the scene, and the switches belong to each user, so the next
 * account to log in sees them on again. switchOf finds a service's switch from its label. The home
 * offers filter_off while nothing is hidden and filter_on once something is, and the first test
 * uses both.
 */
package com.caldalio.umabase.ui.scenes.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Choose which services the home map shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeMapConfigJobTest {

    /**
     * Starts at the view showing the service's label and climbs parent by parent until an ancestor
     * contains a switch; that ancestor is taken to be the service's row.
     */
    private static Switch switchOf(TestApp app, String service) {
        View row = TestApp.findText(app.root(), service);
        while (row.findViewById(R.id.homemapconfigitem_switch) == null) row = (View) row.getParent();
        return row.findViewById(R.id.homemapconfigitem_switch);
    }

    @Test
    public void hiddenServicesStayHiddenAndTheFilterShowsOn() throws Exception {
        TestApp app = TestApp.newUser("mapconfig@example.com", c -> { });
        app.click(R.id.bookingmap3_btn_filter_off);
        app.waitScene(HomeMapConfigScene.class);
        app.until("the map services", () -> app.shows("Parking") && app.shows("Public transport") && app.shows("Shared vehicles"));
        assertFalse(app.shows("Taxi")); // taxis have no markers on the map
        // performClick on a Switch toggles it, so these two services are turned off while Public
        // transport is left on.
        switchOf(app, "Parking").performClick();
        switchOf(app, "Shared vehicles").performClick();

        app.back();
        app.waitScene(StdHomeScene3.class);
        // Once services are hidden the home shows filter_on, so reaching the scene through it
        // already shows the change was kept.
        app.click(R.id.bookingmap3_btn_filter_on);
        app.waitScene(HomeMapConfigScene.class);
        assertFalse(switchOf(app, "Parking").isChecked());
        assertFalse(switchOf(app, "Shared vehicles").isChecked());
        assertEquals(true, switchOf(app, "Public transport").isChecked());
    }

    @Test
    public void servicesHiddenByOneUserShowForTheNextUser() throws Exception {
        TestApp app = TestApp.newUser("hider@example.com", c -> { });
        app.click(R.id.bookingmap3_btn_filter_off);
        app.waitScene(HomeMapConfigScene.class);
        app.until("the map services", () -> app.shows("Parking"));
        switchOf(app, "Parking").performClick();
        app.back();
        app.waitScene(StdHomeScene3.class);

        app.drawer("Settings");
        // Log out is picked from the settings list and then confirmed, which ends the first user's
        // session.
        TestApp.pick((ListView) app.root().findViewById(R.id.settings_list), "Log out");
        app.confirm();
        app.waitScene(StdLoginScene2.class);
        // A different, existing account logs in, and its Parking switch must be on, so one user's
        // hidden services are not carried over to the next.
        app.type(R.id.login_et_userid, "demo@example.com");
        app.type(R.id.login_et_pass, "demo1234");
        app.click(R.id.login_btn_login);
        app.press("Welcome", DialogInterface.BUTTON_POSITIVE);
        app.waitScene(StdHomeScene3.class);
        app.click(R.id.bookingmap3_btn_filter_off);
        app.waitScene(HomeMapConfigScene.class);
        app.until("the map services", () -> app.shows("Parking"));
        assertTrue(switchOf(app, "Parking").isChecked());
    }
}
