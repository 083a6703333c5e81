/*
 * Tests the home's payment-profile selector, opened by clicking the current profile's name and
 * closed by clicking another profile. The first test links a company code before launch. It
 * expects that choosing the company profile swaps the home's services for the company's ones and
 * saves that profile as lastUsedProfile on the backend. The second test opens the selector while
 * only one profile exists, then links the code, refreshes the user data, and expects the new
 * profile to be offered.
 */
package com.caldalio.umabase.ui.scenes.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.caldalio.umabase.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home's payment-profile selector: the company profile chosen, its services shown, kept as last used. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentProfileSelectionJobTest {

    @Test
    public void choosingTheCompanyProfileShowsItsServices() throws Exception {
        // A company code linked earlier: two profiles
        TestApp app = TestApp.newUser("selector@example.com",
                c -> TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}"));
        app.until("the personal services", () -> app.shows("Personal") && app.shows("Public transport"));
        assertFalse(app.shows("Business taxi"));

        app.click("Personal");
        app.click("Acme Corp");
        app.until("the company's services", () -> app.shows("Business taxi") && app.shows("Business parking") && !app.shows("Public transport"));
        // Index 1 is the company profile, as the last assertion confirms by its name.
        long acme = app.controller.getCurrentUser().getPaymentProfiles()[1].getId();
        app.until("kept as last used", () -> {
            // until's condition cannot throw the checked exceptions that api may raise, so they
            // are rethrown wrapped in a RuntimeException.
            try {
                return TestApp.api(app.controller, "GET", "api/v1/user", null).path("user").path("lastUsedProfile").asLong() == acme;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("Acme Corp", app.controller.getCurrentUser().getPaymentProfiles()[1].getName());
    }

    @Test
    public void aCompanyLinkedAfterTappingTheOnlyProfileCanBeChosen() throws Exception {
        TestApp app = TestApp.newUser("single@example.com", c -> { });
        app.until("the personal services", () -> app.shows("Personal") && app.shows("Public transport"));
        app.click("Personal"); // the only profile: the list has nothing to show

        TestApp.api(app.controller, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}");
        // The code is linked directly through the API, so the app's user data is refreshed by
        // hand; the empty callback leaves the waiting to the next line.
        app.controller.getCommonBookingManager().refreshRemoteUserData((error, user) -> { });
        app.until("the company profile", () -> app.controller.getCurrentUser().getPaymentProfiles().length == 2);
        // Once the refresh has brought in two profiles, opening the selector again must offer the
        // company profile.
        app.click("Personal");
        app.click("Acme Corp");
        app.until("the company's services", () -> app.shows("Business taxi") && !app.shows("Public transport"));
    }
}
