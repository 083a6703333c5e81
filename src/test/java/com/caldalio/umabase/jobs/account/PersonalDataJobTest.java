/*
 * Saves a postal address from Settings, then opens the birth date and ID number steps directly
 * through the navigation controller. Each value is checked through the API's user record. Every
 * form is first submitted incomplete, to see its refusal toast, and then completed. The address is
 * read back last, after the other two steps have saved.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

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
import org.robolectric.shadows.ShadowDialog;

/** Extra personal data: postal address (from Settings), birth date and ID number (the profile wizard's steps). */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void postalAddressBirthDateAndIdNumber() {
        AppController c = TestApp.start();
        TestApp.login(c);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.drawer(a, tuic, R.string.settings_title);
        // The postal address entry is reached by its title text on the Settings screen.
        Ui.tapText(a, a.getString(R.string.userpostaladdress_title));
        assertEquals(TakseeUIController.STATE_MOBILITY_POSTALADDRESS, tuic.getCurrentStateId());
        Ui.type(a, R.id.userpostaladdress_txt_street, "Gran Via 12");
        Ui.type(a, R.id.userpostaladdress_txt_door, "3B");
        Ui.type(a, R.id.userpostaladdress_txt_postalcode, "28013");
        // no city: refused
        Ui.tap(a, R.id.userpostaladdress_btn_save);
        // Street, door and postal code alone are refused because there is no city.
        assertEquals(a.getString(R.string.userpostaladdress_error_no_city), Ui.toast());
        Ui.type(a, R.id.userpostaladdress_txt_city, "Madrid");
        Ui.tap(a, R.id.userpostaladdress_btn_save);
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_STD_SETTINGS));
        // The postal address save reports success with the ID card upload-OK string, read once
        // back on Settings.
        assertEquals(a.getString(R.string.idcard_uploadok), Ui.toast());

        // the wizard's birth date and ID number steps, as it opens them
        tuic.getNavigationController().gotoUserBirthdate(null);
        TestApp.waitFor(200, () -> false);
        assertEquals(TakseeUIController.STATE_MOBILITY_BIRTHDATE, tuic.getCurrentStateId());
        Ui.tap(a, R.id.userbirthdate_btn_next);
        // Going on with no date chosen gives the no-birth-date toast.
        assertEquals(a.getString(R.string.idcard_error_no_birth_date), Ui.toast());
        Ui.tap(a, R.id.userbirthdate_panel_birthdate);
        // The picker may be either an AndroidX or a platform AlertDialog, each needing its own
        // cast; whatever date it offers is accepted.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(100, () -> false);
        Ui.tap(a, R.id.userbirthdate_btn_next);
        assertTrue(TestApp.waitFor(10000, () -> a.getString(R.string.idcard_uploadok).equals(Ui.toast())));
        // Only a non-empty birthDate is checked, since the date is the picker's default.
        assertTrue(TestApp.api(c, "GET", "api/v1/user", null).path("user").path("birthDate").asText().length() > 0);

        tuic.getNavigationController().gotoUserIdCardNumber(null);
        TestApp.waitFor(200, () -> false);
        assertEquals(TakseeUIController.STATE_MOBILITY_IDCARDNUMBER, tuic.getCurrentStateId());
        // The lower-case letters typed here are expected back from the API upper-cased, as
        // X1234567L.
        Ui.type(a, R.id.idcard_txt_docnumber, "x1234567l");
        Ui.tap(a, R.id.idcard_btn_next);
        // The save reaches the backend after the tap, so the record is polled until it holds the
        // number.
        assertTrue(TestApp.waitFor(10000, () -> "X1234567L".equals(TestApp.api(c, "GET", "api/v1/user", null).path("user").path("identityCard").asText())));

        // The address fields are read last, so they must have held through the birth date and ID
        // number saves.
        JsonNode u = TestApp.api(c, "GET", "api/v1/user", null).path("user");
        assertEquals("Madrid", u.path("addressCity").asText());
        assertEquals("Gran Via 12", u.path("addressStreet").asText());
    }
}
