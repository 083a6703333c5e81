/*
 * Checks the help and account screens reached from the drawer of a user logged in during setUp. It
 * covers logging out after first cancelling the confirmation, and the help entries that hand off
 * to outside activities. It also covers the legal pages loaded into the in-app web view and
 * deleting the account through its two screens. Each test starts from the home state that setUp
 * waits for, and tearDown closes the app and stops the backend stub. The Config qualifiers pin one
 * screen size for every test here.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings and log out; help, FAQ, support mail and legal pages; deleting the account. From the drawer of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsHelpJobTest {

    /**
     * Set in setUp and shared by all three tests: the activity and the UI controller that reports
     * its current state.
     */
    private MainActivity a;
    private TakseeUIController tuic;

    @Before
    public void setUp() {
        AppController c = TestApp.start();
        TestApp.login(c);
        a = TestApp.open();
        tuic = TestApp.ui(a);
        // Every test begins only once the home state is reached; otherwise setUp fails and the
        // test does not run.
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
    }

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void logOutFromSettings() {
        Ui.drawer(a, tuic, R.string.settings_title);
        assertEquals(TakseeUIController.STATE_STD_SETTINGS, tuic.getCurrentStateId());
        // asked first: "No" keeps the session
        Ui.tapText(a, a.getString(R.string.settings_logout));
        // Ui.dialog waits up to 10 s for a shown AlertDialog that is not a progress dialog.
        AlertDialog ask = Ui.dialog();
        assertEquals(a.getString(R.string.settings_logout_confirmation), Ui.message(ask));
        // The negative button must leave both the settings state and the login session untouched.
        Ui.press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(TakseeUIController.STATE_STD_SETTINGS, tuic.getCurrentStateId());
        assertTrue(tuic.isUserLoggedIn());
        Ui.tapText(a, a.getString(R.string.settings_logout));
        Ui.accept(Ui.dialog());
        // Accepting logs out asynchronously, so the login state is awaited before the session flag
        // is checked.
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_LOGIN));
        assertFalse(tuic.isUserLoggedIn());
    }

    @Test
    public void helpFaqMailAndLegalPages() {
        Ui.drawer(a, tuic, R.string.navmenu_help);
        assertEquals(TakseeUIController.STATE_STD_HELP, tuic.getCurrentStateId());
        Ui.tapText(a, a.getString(R.string.help_faq));
        // Robolectric records activities the app starts instead of launching them; the next
        // started intent is the one the FAQ tap produced.
        Intent faq = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://localhost:18089/web/faq", faq.getDataString());
        Ui.tapText(a, a.getString(R.string.help_sendmsg));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the mailto address up to the query separator is checked, so whatever follows it may
        // vary.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@example.com?"));

        // legal: the terms and the privacy policy open in the app's web scene
        Ui.tapText(a, a.getString(R.string.legal_title));
        assertEquals(TakseeUIController.STATE_LEGAL, tuic.getCurrentStateId());
        Ui.tapText(a, a.getString(R.string.help_tos));
        assertEquals(16, tuic.getCurrentStateId());
        // The shadow WebView keeps the last URL passed to it, which shows which document the scene
        // loaded.
        assertEquals("http://localhost:18089/web/tos/1", shadowOf((WebView) a.findViewById(R.id.web_web)).getLastLoadedUrl());
        tuic.backToPrevState();
        // A condition that never holds, so this only lets 100 ms pass for the back step to settle
        // before the state is read.
        TestApp.waitFor(100, () -> false);
        assertEquals(TakseeUIController.STATE_LEGAL, tuic.getCurrentStateId());
        Ui.tapText(a, a.getString(R.string.help_privacy));
        assertEquals(16, tuic.getCurrentStateId());
        assertEquals("http://localhost:18089/web/privacy", shadowOf((WebView) a.findViewById(R.id.web_web)).getLastLoadedUrl());
    }

    @Test
    public void deleteTheAccount() {
        // The delete entry is reached from help through the legal screen.
        Ui.drawer(a, tuic, R.string.navmenu_help);
        Ui.tapText(a, a.getString(R.string.legal_title));
        Ui.tapText(a, a.getString(R.string.deleteaccount_title));
        assertEquals(TakseeUIController.STATE_DELETEACCOUNTINFO, tuic.getCurrentStateId());
        Ui.tap(a, R.id.deleteaccountinfo_btn_delete);
        assertEquals(TakseeUIController.STATE_DELETEACCOUNTCONFIRM, tuic.getCurrentStateId());

        // no password: asked for; a wrong one: refused by the backend
        Ui.type(a, R.id.deleteaccountconfirm_et_userid, "demo@example.com");
        Ui.tap(a, R.id.deleteaccountconfirm_btn_delete);
        // An empty password is caught with the required-field toast, read at once with no wait.
        assertEquals(a.getString(R.string.signup_error_requiredField), Ui.toast());
        Ui.type(a, R.id.deleteaccountconfirm_et_pass, "notmine1");
        Ui.tap(a, R.id.deleteaccountconfirm_btn_delete);
        // A wrong password is refused by the backend later, so the toast is polled, and the scene
        // must stay on the confirm step.
        assertTrue(TestApp.waitFor(10000, () -> "Wrong e-mail or password".equals(Ui.toast())));
        assertEquals(TakseeUIController.STATE_DELETEACCOUNTCONFIRM, tuic.getCurrentStateId());

        // the right one deletes it: logged out, and the account no longer logs in
        Ui.type(a, R.id.deleteaccountconfirm_et_pass, "demo1234");
        Ui.tap(a, R.id.deleteaccountconfirm_btn_delete);
        // The right password deletes the account and logs out to the login state.
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_LOGIN));
        assertFalse(tuic.isUserLoggedIn());
        Ui.type(a, R.id.login_et_userid, "demo@example.com");
        Ui.type(a, R.id.login_et_pass, "demo1234");
        Ui.tap(a, R.id.login_btn_login);
        // Logging in again with the deleted account's credentials must show the login error
        // dialog, which shows the backend removed it.
        assertEquals("Wrong login data", Ui.message(Ui.dialog()));
    }
}
