package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.StdLoginScene2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in with e-mail and password from the login scene; password recovery by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void logInAndRecoverPassword() {
        TestApp.start();
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_LOGIN));
        assertTrue(TestApp.scene(tuic) instanceof StdLoginScene2);

        // an empty password: the scene asks for it and stays
        Ui.type(a, R.id.login_et_userid, "demo@example.com");
        Ui.tap(a, R.id.login_btn_login);
        assertEquals(a.getString(R.string.signup_error_requiredField), Ui.toast());
        assertEquals(TakseeUIController.STATE_LOGIN, tuic.getCurrentStateId());

        // a wrong password: the refusal is shown, the user stays on the login scene
        Ui.type(a, R.id.login_et_pass, "wrong");
        Ui.tap(a, R.id.login_btn_login);
        AlertDialog err = Ui.dialog();
        assertEquals("Wrong login data", Ui.message(err));
        Ui.accept(err);
        assertEquals(TakseeUIController.STATE_LOGIN, tuic.getCurrentStateId());

        // password recovery: the dialog takes the typed e-mail, the backend mails a new password
        Ui.tap(a, R.id.login_txt_resetPass);
        AlertDialog d = Ui.dialog();
        assertEquals("demo@example.com", ((EditText) d.findViewById(R.id.resetpass_et_email)).getText().toString());
        Ui.press(d, DialogInterface.BUTTON_POSITIVE);
        AlertDialog ok = Ui.dialog();
        assertEquals(a.getString(R.string.resetpass_passwordRecoverySentOK), Ui.message(ok));
        Ui.accept(ok);
        Matcher m = Pattern.compile("password is (\\S+)").matcher(BackendStub.get().store().lastMessageTo("demo@example.com"));
        assertTrue(m.find());

        // the mailed password logs in: home, greeted by name
        Ui.type(a, R.id.login_et_pass, m.group(1));
        Ui.tap(a, R.id.login_btn_login);
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        assertEquals(a.getString(R.string.login_ok, "Demo"), Ui.message(Ui.dialog()));
    }
}
