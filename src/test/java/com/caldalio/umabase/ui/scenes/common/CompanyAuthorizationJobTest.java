/*
 * Takes a new user with no prior data from the drawer's payment settings to the add-authorisation
 * scene and submits a code three times: empty, unknown, then valid. Each of the first two must
 * raise its own toast and leave the user on the scene. The third is confirmed in a dialog, returns
 * to payment settings and lists the company profile beside the personal one.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.content.DialogInterface;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Link a company authorisation code from the payment settings (empty and wrong codes first). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CompanyAuthorizationJobTest {

    @Test
    public void companyCodeAddsItsPaymentProfile() throws Exception {
        TestApp app = TestApp.newUser("company@example.com", c -> { });
        app.drawer("Payment");
        app.waitScene(StdPaymentConfigScene.class);
        app.click("Add business account");
        app.waitScene(StdAddAuthorizationScene2.class);

        app.click(R.id.addauth_btn_addAuth);
        app.until("the empty code", () -> TestApp.toast().contains("This field is required"));
        app.type(R.id.addauth_et_code, "NOPE99");
        app.click(R.id.addauth_btn_addAuth);
        app.until("the unknown code", () -> TestApp.toast().contains("Unknown authorization code"));
        // The code is typed in lower case, while the selection test links the same code in upper
        // case through the API, so this run also expects the match to ignore case.
        app.type(R.id.addauth_et_code, "acme2024");
        app.click(R.id.addauth_btn_addAuth);
        app.press("Authorization linked successfully", DialogInterface.BUTTON_POSITIVE);
        app.waitScene(StdPaymentConfigScene.class);
        app.until("both profiles", () -> app.shows("Personal") && app.shows("Acme Corp"));
    }
}
