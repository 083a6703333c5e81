package com.caldalio.umabase;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A try behind the APK signature check (README): TestApp builds what the app builds after a passed
 * check, against the backend stand-in; MainActivity opens on the login scene, the seed user's
 * credentials are typed in and "log in" is tapped. Prints each screen. Run on its own
 * (-Dtest=LoginTry); the class name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTry {

    @Test
    public void openLoginSceneAndLogIn() {
        TestApp.start();
        try {
            MainActivity activity = TestApp.open();
            TakseeUIController tuic = TestApp.ui(activity);
            assertTrue("login scene", TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_LOGIN));
            System.out.println();
            System.out.print(TestApp.describe(activity));

            ((EditText) activity.findViewById(R.id.login_et_userid)).setText("demo@example.com");
            ((EditText) activity.findViewById(R.id.login_et_pass)).setText("demo1234");
            activity.findViewById(R.id.login_btn_login).performClick();
            TestApp.waitFor(20000, () -> tuic.getCurrentStateId() != TakseeUIController.STATE_LOGIN);
            TestApp.waitFor(1000, () -> false);
            System.out.println();
            System.out.println("After logging in as demo@example.com:");
            System.out.print(TestApp.describe(activity));
            System.out.println();
        } finally {
            TestApp.close();
            BackendStub.stop();
        }
    }
}
