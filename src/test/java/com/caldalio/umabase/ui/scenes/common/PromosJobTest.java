/*
 * Covers redeeming promo codes from the home's promotions scene and sharing the referral code.
 * enterCode opens the code entry and submits a code. An unknown code must raise its toast, while a
 * known one is applied and joins the list. The first test leaves and reopens the scene before its
 * second code, and the second test redeems two codes without leaving. The invite scene must show
 * REF plus the user id and start a share chooser that carries it.
 */
package com.caldalio.umabase.ui.scenes.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Promotions: redeem codes (a wrong one first) and invite friends with the referral code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's size: the home's panel of six services leaves room for the map's buttons
public class PromosJobTest {

    @Test
    public void redeemsCodesAndSharesTheReferralCode() throws Exception {
        TestApp app = TestApp.newUser("promos@example.com", c -> { });
        openPromos(app);

        enterCode(app, "NOSUCHCODE");
        app.until("the refusal", () -> TestApp.toast().contains("This promo code does not exist"));

        // The code entry is still open after the refusal, so the code is typed and submitted again
        // without enterCode's extra click to open it.
        app.type(R.id.promocode_txt_code, "WELCOME5");
        app.click(R.id.promocode_btn_redeem);
        app.until("the code applied and listed", () -> TestApp.toast().contains("Promotion applied") && app.shows("WELCOME5"));
        // Back home, and in again for a second code
        app.back();
        app.waitScene(StdHomeScene3.class);
        openPromos(app);
        // The code is entered in lower case, and the check below expects it listed in upper case.
        enterCode(app, "spring10");
        app.until("both codes listed", () -> app.shows("SPRING10") && app.shows("10.00 € credit") && app.shows("WELCOME5"));

        app.click(R.id.promos_panel_invite);
        app.waitScene(PromoInviteScene.class);
        // The referral code is REF followed by the user id, so an id of 42 gives REF42.
        String code = "REF" + app.controller.getCurrentUser().getId();
        assertTrue(app.shows(code));
        app.click(R.id.promoinvite_btn_invite);
        // The invite starts a chooser, and the real ACTION_SEND intent travels inside it as
        // EXTRA_INTENT, so it is unwrapped before its action and text are checked.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sign up with my code " + code, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void redeemsASecondCodeWithoutLeaving() throws Exception {
        TestApp app = TestApp.newUser("promos2@example.com", c -> { });
        openPromos(app);

        enterCode(app, "WELCOME5");
        app.until("the code applied and listed", () -> TestApp.toast().contains("Promotion applied") && app.shows("WELCOME5"));
        enterCode(app, "spring10");
        app.until("both codes listed", () -> app.shows("SPRING10") && app.shows("WELCOME5"));
    }

    private static void openPromos(TestApp app) throws Exception {
        app.click(R.id.bookingmap3_btn_promos);
        app.waitScene(PromosScene.class);
    }

    /**
     * Each call clicks entercode first, so it opens the code entry even when the scene is showing
     * only the list.
     */
    private static void enterCode(TestApp app, String code) throws Exception {
        app.click(R.id.promos_btn_entercode);
        app.type(R.id.promocode_txt_code, code);
        app.click(R.id.promocode_btn_redeem);
    }
}
