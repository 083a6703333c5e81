/*
 * Links a company authorization code for the logged-in user through the API, refreshes the user's
 * remote data and opens the app. It then picks the company profile on home and opens its routes
 * entry. The terms scene must load the program's terms in its web view and refuse to continue
 * until both switches are on. On acceptance it opens the driver route tracking home, and the
 * server reports the terms no longer need accepting. Going back and reopening the entry then skips
 * the terms scene.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Switch;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.TOSScene;
import com.caldalio.umabase.ui.scenes.routes.DriverRouteTrackingHomeScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The company's routes program asks for the company's terms once: accepted, the program opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TravelProgramTermsJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void acceptTheProgramsTermsThenItOpens() {
        AppController c = TestApp.start();
        TestApp.login(c);
        TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}"); // linked earlier
        // The user is pulled again so the newly linked profile is known; the callback is ignored
        // and not awaited, so the home wait below also waits for the profile label.
        c.getCommonBookingManager().refreshRemoteUserData((error, user) -> {});
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        // Reaching home alone is not enough: the default profile's label must also be on screen
        // before it is tapped.
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME && Ui.find(a.getWindow().getDecorView(), "Personal") != null));
        Ui.tapText(a, "Personal");
        Ui.tapText(a, "Acme Corp");
        assertTrue(TestApp.waitFor(5000, () -> Ui.find(a.getWindow().getDecorView(), "Business routes") != null));

        // the program's terms come first: going on without accepting them is refused
        Ui.tapText(a, "Business routes");
        // The scene class is checked and the continue button is awaited until enabled, since it is
        // tapped right after.
        assertTrue(TestApp.waitFor(10000, () -> TestApp.scene(tuic) instanceof TOSScene && a.findViewById(R.id.tosinfo_btn_continue).isEnabled()));
        assertEquals("http://localhost:18089/web/tos/2", shadowOf((WebView) a.findViewById(R.id.tosinfo_web)).getLastLoadedUrl());
        assertFalse(a.findViewById(R.id.tosinfo_chk_suppliertermsheader).isShown()); // this program has no supplier terms
        Ui.tap(a, R.id.tosinfo_btn_continue);
        // With neither switch on, continuing gives the accept-privacy toast.
        assertEquals(a.getString(R.string.signup_error_acceptPrivacy), Ui.toast());
        ((Switch) a.findViewById(R.id.tosinfo_chk_termsheader)).setChecked(true);
        ((Switch) a.findViewById(R.id.tosinfo_chk_privacyheader)).setChecked(true);
        // Both switches are set directly on the widgets before continuing.
        Ui.tap(a, R.id.tosinfo_btn_continue);
        assertTrue(TestApp.waitFor(10000, () -> TestApp.scene(tuic) instanceof DriverRouteTrackingHomeScene));
        // asBoolean(true) makes a missing needAccept field count as true, so this passes only if
        // the server returns false.
        assertFalse(TestApp.api(c, "GET", "api/v1/tos/2", null).path("terms").path("needAccept").asBoolean(true));

        // accepted once: the program opens straight away next time
        tuic.backToPrevState();
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.tapText(a, "Personal"); // the home is back on the default profile
        Ui.tapText(a, "Acme Corp");
        Ui.tapText(a, "Business routes");
        // This time the routes entry leads straight to the tracking scene, with no terms scene in
        // between.
        assertTrue(TestApp.waitFor(10000, () -> TestApp.scene(tuic) instanceof DriverRouteTrackingHomeScene));
    }
}
