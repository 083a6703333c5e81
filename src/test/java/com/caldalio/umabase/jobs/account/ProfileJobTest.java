/*
 * Drives one logged-in user through the settings drawer against the backend stub. The profile form
 * is first saved with an empty surname, which is refused with a toast. It is then saved with a new
 * name, surname and phone, which sends the app to the code scene until the code the stub recorded
 * for that phone is typed in. The saved values are checked on the controller's current user and
 * through the API. Finally the change-password form is tried with a wrong and then the right
 * current password.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Edit the user profile and change the password, from the drawer's Settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /**
     * Runs after the test whether it passed or failed; it closes the app first and then stops the
     * backend stub.
     */
    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void editProfileAndChangePassword() {
        AppController c = TestApp.start();
        TestApp.login(c);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        // Home is reached asynchronously after login; waitFor polls the condition for up to 20 s
        // and returns whether it held.
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.drawer(a, tuic, R.string.settings_title);
        assertEquals(TakseeUIController.STATE_STD_SETTINGS, tuic.getCurrentStateId());

        // profile: an emptied surname is refused, then name, surname and phone are saved
        Ui.tapText(a, a.getString(R.string.settings_userprofile));
        assertEquals(TakseeUIController.STATE_USERPROFILE, tuic.getCurrentStateId());
        Ui.type(a, R.id.userprofile2_et_name, "Dana");
        Ui.type(a, R.id.userprofile2_et_surname, "");
        Ui.tap(a, R.id.userprofile2_btn_save);
        assertEquals(a.getString(R.string.signup_error_noSurname), Ui.toast());
        Ui.type(a, R.id.userprofile2_et_surname, "Ruiz");
        Ui.type(a, R.id.userprofile2_et_phone, "611000111");
        Ui.tap(a, R.id.userprofile2_btn_save);
        // a new phone must be confirmed with the code sent to it before home opens again
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_SIGNUP_CODE));
        // The phone typed as 611000111 is looked up in international form with the +34 prefix, and
        // the digits after "code is" are the code to type. String.valueOf turns a missing message
        // into the text "null", so find() fails the assertion instead of throwing.
        Matcher m = Pattern.compile("code is (\\d+)").matcher(String.valueOf(BackendStub.get().store().lastMessageTo("+34611000111")));
        assertTrue(m.find());
        Ui.type(a, R.id.signup_et_code, m.group(1));
        Ui.tap(a, R.id.signup_btn_validate);
        // Validating shows a confirmation dialog; accept presses its positive button past the
        // dialog's tap guard.
        Ui.accept(Ui.dialog());
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        // The name is checked on the app's cached user, while surname and phone are checked on the
        // server's copy fetched through the API, so both sides of the save are covered.
        assertEquals("Dana", tuic.getCurrentUser().getName());
        JsonNode server = TestApp.api(c, "GET", "api/v1/user", null).path("user");
        assertEquals("Ruiz", server.path("surname").asText());
        assertEquals("611000111", server.path("mobileNumber").asText());

        // password: a wrong current password is refused by the server, the right one changes it
        Ui.drawer(a, tuic, R.string.settings_title);
        Ui.tapText(a, a.getString(R.string.settings_changepass));
        assertEquals(TakseeUIController.STATE_STD_CHANGEPASS, tuic.getCurrentStateId());
        Ui.type(a, R.id.changepass2_et_oldpass, "notmine1");
        Ui.type(a, R.id.changepass2_et_newpass, "NewSecret9");
        Ui.tap(a, R.id.changepass2_btn_save);
        // The refusal comes back from the server later, so the toast text is polled for rather
        // than read at once.
        assertTrue(TestApp.waitFor(10000, () -> "The current password is not right".equals(Ui.toast())));
        // Only the old password is retyped; the new password stays in its field from the refused
        // try.
        Ui.type(a, R.id.changepass2_et_oldpass, "demo1234");
        Ui.tap(a, R.id.changepass2_btn_save);
        // A successful change is seen as the return to the settings state.
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_STD_SETTINGS));
    }
}
