/*
 * Fills in and saves two identity documents from the user documents screen, with photos from a
 * fake camera app. Before the activity opens, the test registers an activity that answers the
 * image-capture intent and grants the camera and storage permissions. Each photo tap makes the app
 * start the camera for a result; takePhoto writes a small solid-colour JPEG into the file the app
 * last requested, then returns RESULT_OK. At the end, the documents read back through the API
 * carry the typed numbers, the ID number upper-cased.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/** My documents: the ID card and the driving licence with their photos, from the drawer's Settings. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void sendIdCardAndDrivingLicenceWithPhotos() throws Exception {
        AppController c = TestApp.start();
        TestApp.login(c);
        // the phone has a camera app, and the user lets the app use it
        ResolveInfo camera = new ResolveInfo();
        // addResolveInfoForIntent makes the package manager report this activity for
        // ACTION_IMAGE_CAPTURE, so a lookup for that intent finds a camera.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Both permissions are granted before the activity opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.drawer(a, tuic, R.string.settings_title);
        Ui.tapText(a, a.getString(R.string.userdocs_title));
        assertEquals(TakseeUIController.STATE_USER_DOCS, tuic.getCurrentStateId());
        // The documents list fills in from the backend, so its "Identity card" row is polled for.
        assertTrue(TestApp.waitFor(10000, () -> Ui.find(a.getWindow().getDecorView(), "Identity card") != null));

        Ui.tapText(a, "Identity card");
        assertEquals(TakseeUIController.STATE_MOBILITY_IDCARD, tuic.getCurrentStateId());
        // The lower-case z typed here comes back from the API as 12345678Z.
        Ui.type(a, R.id.idcard_txt_docnumber, "12345678z");
        Ui.type(a, R.id.idcard_txt_firstname, "Demo");
        Ui.type(a, R.id.idcard_txt_lastname, "User");
        Ui.tap(a, R.id.idcard_panel_expdate);
        // pickDate accepts whatever expiry date the picker offers.
        pickDate();
        // no photos yet: refused
        Ui.tap(a, R.id.idcard_btn_save);
        // With both photos missing, saving gives the no-front-photo toast; the state is not
        // checked here.
        assertEquals(a.getString(R.string.idcard_error_no_front_photo), Ui.toast());
        // Each icon tap starts the camera for a result, which the next takePhoto answers; blue
        // marks the front and red the back.
        Ui.tap(a, R.id.idcard_img_fronticon);
        takePhoto(a, Color.BLUE);
        Ui.tap(a, R.id.idcard_img_backicon);
        takePhoto(a, Color.RED);
        // A fixed one-second pause between the last photo and the save.
        TestApp.waitFor(1000, () -> false);
        Ui.tap(a, R.id.idcard_btn_save);
        // The upload finishes some time after the tap, so the success toast is polled for.
        assertTrue(TestApp.waitFor(10000, () -> a.getString(R.string.idcard_uploadok).equals(Ui.toast())));
        assertEquals(TakseeUIController.STATE_USER_DOCS, tuic.getCurrentStateId());

        // the driving licence: number, dates and both photos
        assertTrue(TestApp.waitFor(10000, () -> Ui.find(a.getWindow().getDecorView(), "Under review") != null));
        Ui.tapText(a, "Driving licence");
        assertEquals(TakseeUIController.STATE_MOBILITY_DRIVERLICENSE, tuic.getCurrentStateId());
        Ui.type(a, R.id.driverlicense_txt_licensenumber, "B-778899");
        Ui.tap(a, R.id.driverlicense_panel_docdate);
        // The issue date and the expiry date are both taken as the picker offers them.
        pickDate();
        Ui.tap(a, R.id.driverlicense_panel_expdate);
        pickDate();
        Ui.tap(a, R.id.driverlicense_img_fronticon);
        takePhoto(a, Color.GREEN);
        Ui.tap(a, R.id.driverlicense_img_backicon);
        takePhoto(a, Color.YELLOW);
        TestApp.waitFor(1000, () -> false);
        Ui.tap(a, R.id.driverlicense_btn_save);
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_USER_DOCS));
        // The documents array is read in order: the ID card at index 0 and the licence at index 1.
        JsonNode docs = TestApp.api(c, "GET", "api/v1/user/documents", null).path("documents");
        assertEquals("12345678Z", docs.get(0).path("number").asText());
        assertEquals("B-778899", docs.get(1).path("number").asText());
        // Once both documents are on record, the list no longer shows "Not sent yet".
        assertTrue(TestApp.waitFor(10000, () -> Ui.find(a.getWindow().getDecorView(), "Not sent yet") == null));
    }

    /** Accepts the date the picker offers. */
    private static void pickDate() {
        // The latest dialog may be either an AndroidX or a platform AlertDialog; both have
        // getButton, but neither extends the other, so each needs its own cast.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(100, () -> false);
    }

    /** The camera app the app opened takes a photo into the file the app gave it and returns. */
    private static void takePhoto(Activity a, int color) throws Exception {
        // Takes the next intent the activity started for a result, so each takePhoto must follow
        // the icon tap that started the camera.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // If the started intent wraps another in EXTRA_INTENT, as a chooser does, the inner
        // capture intent is checked instead.
        Intent cam = started.hasExtra(Intent.EXTRA_INTENT) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        // The capture intent must name an output URI for the photo.
        assertTrue(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT) instanceof Uri);
        // the file behind that content URI (the app's FileProvider; Robolectric can't close a provider's descriptor on JDK 17)
        Field f = ImageUtils.class.getDeclaredField("lastRequestedPhotoFile");
        f.setAccessible(true);
        // A 64×40 bitmap filled with one colour, so each photo differs from the others.
        Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream os = new FileOutputStream((File) f.get(null))) {
            // Written as a JPEG at quality 90 into the requested file, overwriting it.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result answers the intent that was started, not the inner one; it carries no data
        // intent, because the photo is already in the file.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
        // A fixed 300 ms pause after the result is delivered.
        TestApp.waitFor(300, () -> false);
    }
}
