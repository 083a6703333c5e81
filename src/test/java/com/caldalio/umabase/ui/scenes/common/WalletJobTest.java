/*
 * Takes a new user, with one card registered through the API, to their payment profile's details
 * and sets that card as the profile's method. It then tops up the wallet twice and checks the
 * movements. The balance must go from 0.00 to 30.00, the sum of the two top-ups, and both must
 * appear as wallet top-ups in the movements scene.
 */
package com.caldalio.umabase.ui.scenes.common;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Profile details with the wallet balance, the profile's card chosen, two top-ups and the movements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WalletJobTest {

    @Test
    public void walletIsToppedUpWithTheProfilesCardAndListsItsMovements() throws Exception {
        // A Visa card registered earlier
        TestApp app = TestApp.newUser("wallet@example.com", c -> TestApp.api(c, "POST", "api/v1/cards",
                "{\"cardNumber\":\"4242424242424242\",\"month\":11,\"year\":2031,\"alias\":\"Visa\"}"));
        app.drawer("Payment");
        app.waitScene(StdPaymentConfigScene.class);
        // The profile entry is listed under the user's login email, so it is clicked by that text.
        app.click("wallet@example.com");
        app.waitScene(StdPaymentProfileDetailsScene.class);
        app.until("the empty balance", () -> app.shows("0.00 €"));

        app.click(R.id.ppdetails_panel_pm);
        app.waitScene(StdEditPaymentProfileScene.class);
        // The card is chosen by its alias plus its last four digits, as given when it was
        // registered.
        TestApp.pick(app.root().findViewById(R.id.editpayprofile_list), "Visa ****4242");
        app.waitScene(StdPaymentProfileDetailsScene.class);
        app.until("the card as the profile's method", () -> app.shows("Visa") && !app.shows("Cash"));

        // A top-up of 20 uses addamount1 and a top-up of 10 uses addamount0, and each round waits
        // for the details scene before the next one starts.
        for (int amount : new int[]{20, 10}) {
            app.click(R.id.ppdetails_btn_recharge);
            app.waitScene(StdRechargeWalletScene.class);
            app.click(amount == 20 ? R.id.rechargewallet_btn_addamount1 : R.id.rechargewallet_btn_addamount0);
            app.click(R.id.rechargewallet_btn_confirm);
            app.waitScene(StdPaymentProfileDetailsScene.class);
        }
        // The balance must read 30.00, since 20 + 10 = 30.
        app.until("the new balance", () -> app.shows("30.00 €"));
        app.click(R.id.ppdetails_panel_movs);
        app.waitScene(WalletMovementsScene.class);
        app.until("both top-ups", () -> app.shows("20.00 €") && app.shows("10.00 €") && app.shows("Wallet top-up"));
    }
}
