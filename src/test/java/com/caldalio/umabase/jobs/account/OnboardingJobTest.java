/*
 * Runs the phone-first onboarding wizard step by step from a fresh, logged-out start, under the
 * mcc999 resource qualifier. Each step is left by its next button and checked by the UI
 * controller's state id: phone, code, e-mail, password, name, authorisation code, terms, then
 * home. The validation code is read from the last message the backend stub stored for the phone
 * number, and a wrong code is tried first. At the end, the current user has the typed e-mail and
 * is validated.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The phone-first onboarding wizard (use_imb_onboarding on, through the mcc999 resources). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class OnboardingJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void newPhoneSignsUpThroughTheWizard() {
        TestApp.start();
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        // The first scene is awaited by its class, not by a state id.
        assertTrue(TestApp.waitFor(20000, () -> TestApp.scene(tuic) instanceof ImbOnboardingScene));
        Ui.tap(a, R.id.imbonboard_welcome_btn_enter);
        assertEquals(TakseeUIController.STATE_IMB_ONBOARD_PHONE, tuic.getCurrentStateId());

        // a phone number too short is refused
        Ui.type(a, R.id.imbonboard_phone_et_phone, "6223");
        // A four-digit number gives the bad-phone toast; the state is not checked here.
        Ui.tap(a, R.id.imbonboard_phone_btn_next);
        assertEquals(a.getString(R.string.signup_error_badPhone), Ui.toast());
        // Nine digits are accepted, and the next state follows at once.
        Ui.type(a, R.id.imbonboard_phone_et_phone, "622334455");
        Ui.tap(a, R.id.imbonboard_phone_btn_next);
        assertEquals(TakseeUIController.STATE_IMB_ONBOARD_VALPHONE, tuic.getCurrentStateId());
        assertTrue(TestApp.waitFor(10000, () -> a.getString(R.string.signup_msg_validationCodeSentOK).equals(Ui.toast())));
        // The message is looked up under +34 followed by the nine typed digits; group 1 is the
        // first "code is" followed by exactly four digits.
        Matcher m = Pattern.compile("code is (\\d{4})").matcher(BackendStub.get().store().lastMessageTo("+34622334455"));
        assertTrue(m.find());
        String code = m.group(1);

        // a wrong code: refused, still on the code step
        code(a, code.equals("0000") ? "1111" : "0000");
        // The wrong code is 0000, or 1111 when the real one is 0000, so it always differs from the
        // real one.
        Ui.tap(a, R.id.imbonboard_valphone_btn_next);
        assertTrue(TestApp.waitFor(10000, () -> "The code is not right".equals(Ui.toast())));
        assertEquals(TakseeUIController.STATE_IMB_ONBOARD_VALPHONE, tuic.getCurrentStateId());
        code(a, code);
        Ui.tap(a, R.id.imbonboard_valphone_btn_next);
        // The correct code is checked through the backend, so the e-mail step is polled for.
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_IMB_ONBOARD_EMAIL));

        Ui.type(a, R.id.imbonboard_email_et_email, "marta@example.com");
        Ui.tap(a, R.id.imbonboard_email_btn_next);
        assertEquals(TakseeUIController.STATE_IMB_ONBOARD_PASS, tuic.getCurrentStateId());
        Ui.type(a, R.id.imbonboard_pass_et_pass, "Secret123");
        Ui.tap(a, R.id.imbonboard_pass_btn_next);
        assertEquals(TakseeUIController.STATE_IMB_ONBOARD_NAME, tuic.getCurrentStateId());
        Ui.type(a, R.id.imbonboard_name_et_name, "Marta");
        Ui.type(a, R.id.imbonboard_name_et_surname, "Gil");
        Ui.tap(a, R.id.imbonboard_name_btn_next);
        assertEquals(TakseeUIController.STATE_IMB_ONBOARD_AUTHCODE, tuic.getCurrentStateId());
        // The authorisation-code step is passed with its field left empty.
        Ui.tap(a, R.id.imbonboard_authcode_btn_next);
        assertEquals(TakseeUIController.STATE_IMB_ONBOARD_TOS, tuic.getCurrentStateId());
        // Both the terms and the privacy boxes are ticked before entering.
        Ui.tap(a, R.id.imbonboard_tos_chk_tos);
        Ui.tap(a, R.id.imbonboard_tos_chk_privacy);
        Ui.tap(a, R.id.imbonboard_tos_btn_enter);
        AlertDialog welcome = Ui.dialog();
        // The welcome dialog greets the user by the first name typed in the name step.
        assertEquals(a.getString(R.string.login_ok, "Marta"), Ui.message(welcome));
        Ui.accept(welcome);
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        assertEquals("marta@example.com", tuic.getCurrentUser().getEmail());
        assertTrue(tuic.getCurrentUser().isValidated());
    }

    /**
     * Writes one character of code into each of the four digit views; code needs at least four
     * characters, or substring throws.
     */
    private static void code(MainActivity a, String code) {
        int[] ids = {R.id.imbonboard_valphone_txt_digit1, R.id.imbonboard_valphone_txt_digit2, R.id.imbonboard_valphone_txt_digit3, R.id.imbonboard_valphone_txt_digit4};
        for (int i = 0; i < 4; i++) ((TextView) a.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }
}
