/*
 * Books two parking stays for a new user with no card, which leaves a debt, so the app opens on
 * the debt scene instead of home. A retry of the payment fails with a toast until a card is
 * registered through the API. The next retry pays, the app moves on to home, and the wallet
 * balance of the first payment profile must read 0.00.
 */
package com.caldalio.umabase.ui.scenes.common;

import static org.junit.Assert.assertEquals;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.stubserver.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An outstanding debt shown at start and paid (refused while no card is registered). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentDebtJobTest {

    @Test
    public void debtShownAtStartIsPaidByCard() throws Exception {
        // Two parking stays charged to the empty wallet
        TestApp app = TestApp.newUser("debt@example.com", c -> {
            TestApp.api(c, "POST", "api/v1/parking/bookings", "{\"idParking\":\"P2\",\"dateInitValue\":\"01/01/2030 10:00\",\"dateEndValue\":\"01/01/2030 13:00\"}");
            TestApp.api(c, "POST", "api/v1/parking/bookings", "{\"idParking\":\"P3\",\"dateInitValue\":\"02/01/2030 10:00\",\"dateEndValue\":\"02/01/2030 12:00\"}");
        });
        app.waitScene(PaymentDebtScene.class);
        app.until("the amount owed", () -> app.shows("Pending payment") && app.shows("Pay 12.50 EUR"));

        app.click(R.id.paymentdebt_btn_retry);
        app.until("the refusal", () -> TestApp.toast().contains("Add a bank card to pay the debt"));
        TestApp.api(app.controller, "POST", "api/v1/cards", "{\"cardNumber\":\"4242424242424242\",\"month\":11,\"year\":2031}"); // registered on the web meanwhile
        // The debt scene is not reopened; the same retry button is pressed again once the card
        // exists on the backend.
        app.click(R.id.paymentdebt_btn_retry);
        app.until("the payment", () -> TestApp.toast().contains("Payment completed"));
        app.waitScene(StdHomeScene3.class);
        // An indexOf of 0 means the wallet balance text starts with 0.00, and it is read for the
        // profile at index 0 of the user's payment profiles.
        assertEquals(0, TestApp.api(app.controller, "GET", "api/v1/paymentProfiles/" + app.controller.getCurrentUser().getPaymentProfiles()[0].getId() + "/details", null)
                .path("availableBalance").path("walletBalance").asText().indexOf("0.00"));
    }
}
