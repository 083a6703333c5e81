/*
 * Launches the main activity from a view intent whose link wraps an encoded inner URL carrying a
 * sign-up action. It then walks the deep-link login: the title names the payment account given in
 * the link, and the login form arrives prefilled with the link's e-mail. After logging in, the
 * user gains a second payment profile with that account's name. The same activity controller next
 * receives an invite link, and the promotions scene shows the link's code.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.DeeplinkLoginScene;
import com.caldalio.umabase.ui.scenes.common.PromosScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A company sign-up link opens the deep-link login, then links the company; an invite link opens promotions. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void signupLinkLogsInAndLinksTheCompanyThenInviteOpensPromos() {
        TestApp.start();
        // Registers the controller service as bindable before the activity is built and set up.
        TestApp.bindable(ControllerService.class);
        // setup() takes the activity through its start-up lifecycle with the sign-up link as its
        // launch intent; no login happens beforehand.
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class,
                link("action=signup&authorizationCode=ACME2024&emailAddress=demo@example.com&paymentAccountName=Acme%20Corp")).setup();
        MainActivity a = ac.get();
        TestApp.behindCheck(a);
        TakseeUIController tuic = TestApp.ui(a);
        assertTrue(TestApp.waitFor(20000, () -> TestApp.scene(tuic) instanceof DeeplinkLoginScene));
        // The title is formatted with paymentAccountName from the link, its %20 turned back into a
        // space.
        assertEquals(a.getString(R.string.dllogin_line1, "Acme Corp"), ((TextView) a.findViewById(R.id.dllogin_txt_title)).getText().toString());

        Ui.tap(a, R.id.dllogin_btn_login);
        // The login button moves to the login state at once, with no wait.
        assertEquals(TakseeUIController.STATE_LOGIN, tuic.getCurrentStateId());
        assertEquals("demo@example.com", ((EditText) a.findViewById(R.id.login_et_userid)).getText().toString());
        Ui.type(a, R.id.login_et_pass, "demo1234");
        Ui.tap(a, R.id.login_btn_login);
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        assertTrue(TestApp.waitFor(10000, () -> a.getString(R.string.addauth_msg_authLinkedOK).equals(Ui.toast())));
        // The link completes after the home state and the toast, so the profile count is polled;
        // the new profile sits at index 1.
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentUser().getPaymentProfiles().length == 2));
        assertEquals("Acme Corp", tuic.getCurrentUser().getPaymentProfiles()[1].getName());

        // logged in, an invite link opens the promotions with its code
        ac.newIntent(link("action=invite&authorizationCode=WELCOME5"));
        // With the invite delivered to the running activity through newIntent, the promotions
        // scene is awaited and then its code field.
        assertTrue(TestApp.waitFor(10000, () -> TestApp.scene(tuic) instanceof PromosScene));
        assertTrue(TestApp.waitFor(5000, () -> "WELCOME5".equals(((TextView) a.findViewById(R.id.promocode_txt_code)).getText().toString())));
    }

    private static Intent link(String query) {
        // The whole query goes inside the inner URL, which Uri.encode escapes in full, so its ?, &
        // and = survive as one value of the link parameter; an existing %20 becomes %2520.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/?link=" + Uri.encode("https://app.example/dl?" + query)));
    }
}
