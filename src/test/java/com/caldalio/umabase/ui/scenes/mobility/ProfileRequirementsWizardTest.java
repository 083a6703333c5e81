/*
 * Drives one Robolectric run of a new user who reserves a vehicle on the shared-mobility map and
 * is routed through each profile step the provider requires before the reservation is made: terms,
 * identity card, licence, postal address, birth date, card number and a bank card. The helpers act
 * on whatever scene TestApp currently shows, so each step first waits for its scene, then types
 * text straight into fields, answers the date dialog and feeds the camera intent a generated JPEG.
 * After the booking, the test reads the backend stub's user record to check the saved values, then
 * starts, uses and finishes the trip.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * A new user books the moto whose provider asks for its terms and the driver's papers: the
 * profile-requirements wizard walks through each missing item, then the booking goes ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRequirementsWizardTest {

    /**
     * Set at the start of the test; every helper below reads the current scene and activity
     * through it.
     */
    private TestApp s;

    /**
     * Each s.until names its condition and blocks until it holds, so the order of the waits is the
     * order the scenes must appear in; acting before a wait would find the previous scene's views.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void wizardCollectsWhatTheProviderNeedsThenBooks() throws Exception {
        s = TestApp.newUser("rider@example.com", c -> TestApp.at(c, 40.4199, -3.7079)); // next to the moto V3
        // Granted before any scene starts, so the photo steps' permission checks already see
        // camera and storage as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone's camera app
        ResolveInfo cam = new ResolveInfo();
        cam.activityInfo = new ActivityInfo();
        cam.activityInfo.packageName = "org.example.camera";
        cam.activityInfo.name = "Camera";
        // Robolectric's package manager resolves no intent by default; this entry makes an
        // image-capture intent resolve to a camera activity, which the photo steps rely on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);

        s.waitScene(StdHomeScene3.class);
        s.click("Shared vehicles");
        MobilityMapScene map = s.waitScene(MobilityMapScene.class);
        // The map's markers exist only once the map and its vehicle search are ready, and marker()
        // returns null until then.
        s.until("the moto V3", () -> marker(map, "V3") != null);
        tap(map, marker(map, "V3"));
        // The plate text and the shown slider panel together mark the vehicle detail as loaded,
        // which the slide below needs.
        s.until("the moto's detail", () -> s.shows("9012 BCD") && map.findViewById(R.id.mobilitymap_panel_slider).isShown());
        // Dragging the slider to its end asks for the reservation; for this new user it leads to
        // the terms step instead of a booking.
        slide(map);

        // terms: continuing without accepting them is refused
        s.until("TOSScene", () -> s.scene().getClass().getSimpleName().equals("TOSScene"));
        // Pressed with both switches still off, to check the refusal first.
        s.click("Continue");
        s.until("the refusal", () -> !TestApp.toast().isEmpty());
        // Compared against the string resource rather than literal text, so the check follows the
        // app's translations.
        assertEquals(s.activity.getString(R.string.signup_error_acceptPrivacy), TestApp.toast());
        ((android.widget.Switch) s.scene().findViewById(R.id.tosinfo_chk_termsheader)).setChecked(true);
        ((android.widget.Switch) s.scene().findViewById(R.id.tosinfo_chk_privacyheader)).setChecked(true);
        // Both switches are now on, so this press moves on to the identity card.
        s.click("Continue");

        // identity card: number, names, expiry, both sides photographed
        s.waitScene(UserIdCardScene.class);
        type(R.id.idcard_txt_docnumber, "12345678z");
        type(R.id.idcard_txt_firstname, "Rider");
        type(R.id.idcard_txt_lastname, "New");
        s.scene().findViewById(R.id.idcard_txt_expdate).performClick();
        // Months are zero-based as in Calendar, so 5 here is the sixth month.
        pickDate(2030, 5, 14);
        photo(R.id.idcard_img_fronticon);
        photo(R.id.idcard_img_backicon);
        s.click("Next");

        // driving licence: number, issue and expiry dates, both sides
        s.waitScene(DriverLicenseScene.class);
        type(R.id.driverlicense_txt_licensenumber, "B-998877");
        s.scene().findViewById(R.id.driverlicense_txt_docdate).performClick();
        pickDate(2015, 2, 3);
        s.scene().findViewById(R.id.driverlicense_txt_expdate).performClick();
        pickDate(2035, 2, 3);
        photo(R.id.driverlicense_img_fronticon);
        photo(R.id.driverlicense_img_backicon);
        s.click("Next");

        // postal address
        s.waitScene(UserPostalAddressScene.class);
        type(R.id.userpostaladdress_txt_street, "Main Street");
        type(R.id.userpostaladdress_txt_door, "5");
        type(R.id.userpostaladdress_txt_postalcode, "28005");
        type(R.id.userpostaladdress_txt_city, "Madrid");
        s.click("Next");

        // birth date
        s.waitScene(UserBirthdateScene.class);
        s.scene().findViewById(R.id.userbirthdate_txt_birthdate).performClick();
        // Month index 6 is stored as month 07, which the birthDate assertion below checks.
        pickDate(1990, 6, 21);
        s.click("Next");

        // identity card number
        s.waitScene(UserIdCardNumberScene.class);
        // This upper-case value is the one asserted on the stored user below.
        type(R.id.idcard_txt_docnumber, "12345678Z");
        s.click("Next");

        // a bank card for the profile: the card form opens by itself
        com.stripe.android.Stripe.issueTokensForTests = true;
        s.until("StdAddCardScene", () -> s.scene().getClass().getSimpleName().equals("StdAddCardScene"));
        type(R.id.addcard_et_card, "4242424242424242");
        type(R.id.addcard_et_holder, "Rider New");
        type(R.id.addcard_et_month, "12");
        type(R.id.addcard_et_year, "30");
        type(R.id.addcard_et_cvc, "123");
        s.scene().findViewById(R.id.addcard_btn_addCard).performClick();
        // A progress dialog shows while the card is added, so the wait skips it and stops only on
        // the confirmation dialog that follows.
        s.until("the card added", () -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ok(ShadowDialog.getLatestDialog()); // "card added"
        // the new card became the profile's way to pay, so the profile step closes: back on the map, the moto is booked
        s.until("the moto booked", () -> s.scene() instanceof MobilityMapScene && s.shows("Start") && s.shows("left to start your trip"));
        // The reservation is in its initial state: made, not yet started.
        assertTrue(s.controller.getMobilityManager().getActiveMobilityBooking().isInitial());
        // what the user gave is on the backend
        com.fasterxml.jackson.databind.JsonNode u = ((java.util.Map<Long, com.fasterxml.jackson.databind.JsonNode>)
                TestApp.get(com.caldalio.umabase.stubserver.BackendStub.get().store(), "users")).get(s.controller.getCurrentUser().getId());
        assertEquals("Main Street", u.path("addressStreet").asText());
        assertEquals("1990-07-21", u.path("birthDate").asText());
        assertEquals("12345678Z", u.path("identityCard").asText());
        // One document per scanned card, the licence second after the identity card.
        assertEquals(2, u.path("documents").size());
        assertEquals("B-998877", u.path("documents").get(1).path("number").asText());
        // the trip starts and the moto's seat opens for the helmets; finished, the moto is free again
        s.click("Start");
        s.until("the trip started", () -> s.shows("Pause") && s.controller.getMobilityManager().getActiveMobilityBooking().isStarted());
        // Open box may sit in the panel's overflow menu; opening the overflow makes it clickable
        // by its text.
        if (!s.shows("Open box")) map.findViewById(R.id.mobilitymap_panel_action_overflow).performClick();
        s.click("Open box");
        // The command list is read from the backend stub's booking record keyed by the active
        // booking's id, so the wait ends only once the seat command has reached the server side.
        s.until("the seat opened", () -> ((java.util.Map<Long, com.fasterxml.jackson.databind.JsonNode>) TestApp.get(com.caldalio.umabase.stubserver.BackendStub.get().store(),
                "mobilityBookings")).get(s.controller.getMobilityManager().getActiveMobilityBooking().getId()).path("commands").toString().contains("openSeat"));
        // Waiting for the progress bar to go keeps Finish from being pressed while the seat
        // request is still running.
        s.until("the seat request done", () -> !map.findViewById(R.id.mobilitymap_progress).isShown());
        s.click("Finish");
        s.until("the question", () -> s.shows("Do you want to finish your trip?")); // finishing asks first
        // Confirms the finish question, after which the trip ends and its price shows.
        s.scene().findViewById(R.id.mobilitymap_progresspopup_btn_continue).performClick();
        s.until("the trip's price", () -> s.shows("Trip price") && !s.controller.getMobilityManager().isThereAnyActiveMobilityBooking());
    }

    /**
     * Presses the positive button of either a platform or an AppCompat alert dialog; any other
     * Dialog type fails the cast.
     */
    private static void ok(Dialog d) {
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sets the text directly, so text watchers run but no key events are sent.
     */
    private void type(int id, String text) {
        ((TextView) s.scene().findViewById(id)).setText(text);
    }

    /** The date dialog the scene opened: choose the date and confirm. */
    private void pickDate(int year, int month, int day) {
        // The latest dialog is the one the preceding performClick opened, so each call must come
        // right after the tap on a date field.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof DatePickerDialog) {
            ((DatePickerDialog) d).updateDate(year, month, day);
            ((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            // Only date, hour and minute are set; seconds and milliseconds keep the current values
            // from getInstance.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day, 12, 0);
            com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker p = d.findViewById(R.id.datesel_picker);
            p.selectDate(c);
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the work the confirm button posted, so the field shows the date before the next
        // step.
        TestApp.idle();
    }

    /** Taps a photo slot: the camera app opens, takes the picture into the file it was given, returns. */
    private void photo(int id) throws Exception {
        s.scene().findViewById(id).performClick();
        // Lets the click's posted work start the capture intent before it is read below.
        TestApp.idle();
        Activity a = s.activity;
        // Takes the capture request off Robolectric's queue of activities started for a result, so
        // each call consumes its own request.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366AA);
        // The JPEG is written to the file the app last asked the camera to fill, as a camera app
        // would before returning.
        try (FileOutputStream out = new FileOutputStream(ImageUtils.lastRequestedPhotoFile)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the same intent, which routes back to the activity's result
        // handling.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // Front icons fill encodedFrontImage and every other slot encodedBackImage; for example
        // driverlicense_img_backicon waits on encodedBackImage.
        String side = id == R.id.idcard_img_fronticon || id == R.id.driverlicense_img_fronticon ? "encodedFrontImage" : "encodedBackImage";
        s.until("the photo compressed", () -> TestApp.get(s.scene(), side) != null); // the photo is compressed in the background
    }

    private void slide(MobilityMapScene map) {
        android.widget.SeekBar bar = map.findViewById(R.id.mobilitymap_slider);
        // The thumb's bounds give the touch start point, so the gesture begins on the thumb and
        // moving to the full width drags it to the end.
        android.graphics.Rect r = bar.getThumb().getBounds();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth(), r.centerY(), 0));
        // Runs what the release posted before the caller's next wait.
        TestApp.idle();
    }

    @SuppressWarnings("unchecked")
    private static Marker marker(MobilityMapScene map, String id) {
        // The scene's map field stays null until the map is ready, so callers inside until see
        // null and keep waiting.
        GoogleMap m = (GoogleMap) TestApp.get(map, "map");
        if (m == null) return null;
        // Iterates over a copy of the marker list and matches by the vehicle tag's internal id,
        // skipping markers not tagged with a vehicle.
        for (Marker k : new java.util.ArrayList<>((List<Marker>) TestApp.get(m, "markers")))
            if (k.getTag() instanceof MobilityVehicle && id.equals(((MobilityVehicle) k.getTag()).getIdInternal())) return k;
        return null;
    }

    private void tap(MobilityMapScene map, Marker m) {
        // The map projection turns the marker's position into pixels on the map view, where the
        // touch is sent.
        Point p = ((GoogleMap) TestApp.get(map, "map")).getProjection().toScreenLocation(m.getPosition());
        TestApp.touch(map.findViewById(R.id.mobilitymap_map), p.x, p.y);
    }
}
