/*
 * Walks a new user from the login scene through the sign-up form and the phone-confirmation scene
 * against the backend stub. The form is first refused locally for a short password, then accepted,
 * after which code() reads the code the stub recorded for the phone. On the code scene the test
 * tries a wrong code, and runs the resend countdown out by moving the scene's private request time
 * back. It then makes the stub unreachable to check the failure toasts and that the stored phone
 * is kept. Finally it resends and validates the new code to land on home as a validated user.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.SignUpConfirmationCodeScene2;
import com.caldalio.umabase.ui.scenes.common.StdSignUpScene2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign up from the login scene, then confirm the phone with the code sent by SMS (and a resent one). */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void signUpAndConfirmThePhone() throws Exception {
        TestApp.start();
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        // With no login before opening, the app starts on the login state.
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_LOGIN));
        Ui.tap(a, R.id.login_btn_signup);
        assertEquals(TakseeUIController.STATE_SIGNUP_1, tuic.getCurrentStateId());
        assertTrue(TestApp.scene(tuic) instanceof StdSignUpScene2);

        Ui.type(a, R.id.signup2_et_email, "ana@example.com");
        Ui.type(a, R.id.signup2_et_phone, "611223344");
        Ui.type(a, R.id.signup2_et_name, "Ana");
        Ui.type(a, R.id.signup2_et_surname, "Lopez");
        Ui.tap(a, R.id.signup2_chk_tosheader);
        Ui.tap(a, R.id.signup2_chk_privacyheader);
        // a password too short is refused before anything is sent
        Ui.type(a, R.id.signup2_et_pass, "Ab1");
        Ui.tap(a, R.id.signup2_btn_createaccount);
        // A three-character password gives the too-short toast at once, and the state stays on the
        // first sign-up step.
        assertEquals(a.getString(R.string.signup_error_passTooShort), Ui.toast());
        assertEquals(TakseeUIController.STATE_SIGNUP_1, tuic.getCurrentStateId());

        Ui.type(a, R.id.signup2_et_pass, "Secret123");
        Ui.tap(a, R.id.signup2_btn_createaccount);
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_SIGNUP_CODE));
        assertTrue(TestApp.scene(tuic) instanceof SignUpConfirmationCodeScene2);
        // The header shows the phone in international form: 611223344 becomes +34611223344.
        assertEquals(a.getString(R.string.signup_confcode_header, "+34611223344"),
                ((TextView) a.findViewById(R.id.signup_txt_header)).getText().toString());
        // The first code is kept so that a different, wrong one can be built from it.
        String first = code();

        // a wrong code: the server's refusal, still on the code scene
        Ui.type(a, R.id.signup_et_code, first.equals("0000") ? "1111" : "0000");
        Ui.tap(a, R.id.signup_btn_validate);
        assertTrue(TestApp.waitFor(10000, () -> a.getString(R.string.tbooking_error_invalidValidationCode).equals(Ui.toast())));
        assertEquals(TakseeUIController.STATE_SIGNUP_CODE, tuic.getCurrentStateId());

        // the countdown runs out
        View countdown = a.findViewById(R.id.signup_txt_countdown);
        assertTrue(TestApp.waitFor(5000, () -> countdown.getVisibility() == View.VISIBLE));
        // The countdown is driven from the private field lastCodeRequestTS; backdating it by 89000
        // ms lets the countdown expire within the 5 s wait that follows, instead of waiting it
        // out.
        Field requested = SignUpConfirmationCodeScene2.class.getDeclaredField("lastCodeRequestTS");
        requested.setAccessible(true);
        requested.setLong(TestApp.scene(tuic), System.currentTimeMillis() - 89000); // the code asked for 89 s ago
        assertTrue(TestApp.waitFor(5000, () -> countdown.getVisibility() != View.VISIBLE));

        // out of signal: a new number is refused and the old one kept, and no code is said to be sent
        BackendStub.get().unreachable = true;
        Ui.tap(a, R.id.signup_img_codehelp);
        Ui.type(a, R.id.signup2_et_phone, "622334455");
        Ui.tap(a, R.id.signup2_btn_resendcode);
        assertTrue(TestApp.waitFor(10000, () -> a.getString(R.string.userprofile_error_generalErrorProcessingUserUpdate).equals(Ui.toast())));
        assertEquals("611223344", tuic.getCurrentUser().getPhone());
        Ui.tap(a, R.id.signup_img_codehelp);
        Ui.tap(a, R.id.signup2_btn_resendcode);
        // The second resend first waits until the toast is no longer the update error, then 500 ms
        // more so the latest toast is the no-response message.
        assertTrue(TestApp.waitFor(10000, () -> !a.getString(R.string.userprofile_error_generalErrorProcessingUserUpdate).equals(Ui.toast())));
        TestApp.waitFor(500, () -> false);
        assertEquals(a.getString(R.string.tbooking_error_noResponseTryLater), Ui.toast());
        // The flag is cleared before the next resend, which must succeed.
        BackendStub.get().unreachable = false;

        // resend to the same phone: a new code arrives, and the countdown shows again
        Ui.tap(a, R.id.signup_img_codehelp);
        Ui.tap(a, R.id.signup2_btn_resendcode);
        assertTrue(TestApp.waitFor(10000, () -> a.getString(R.string.signup_msg_validationCodeSentOK).equals(Ui.toast())));
        assertTrue(TestApp.waitFor(3000, () -> countdown.getVisibility() == View.VISIBLE));
        // code() now returns the newer code, since it reads the last message to the number.
        String second = code();

        Ui.type(a, R.id.signup_et_code, second);
        Ui.tap(a, R.id.signup_btn_validate);
        // Validating the right code shows the validated-OK dialog, and accepting it leads to home
        // with the user flagged as validated.
        AlertDialog ok = Ui.dialog();
        assertEquals(a.getString(R.string.signup_msg_userValidatedOK), Ui.message(ok));
        Ui.accept(ok);
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        assertEquals("Ana", tuic.getCurrentUser().getName());
        assertTrue(tuic.getCurrentUser().isValidated());
    }

    /**
     * Reads the last message the stub's store holds for +34611223344 and returns the digits after
     * "code is". String.valueOf turns a missing message into the text "null", so the assertion
     * fails instead of a NullPointerException being thrown.
     */
    private static String code() {
        Matcher m = Pattern.compile("code is (\\d+)").matcher(String.valueOf(BackendStub.get().store().lastMessageTo("+34611223344")));
        assertTrue(m.find());
        return m.group(1);
    }
}
