package com.caldalio.umabase.ui.scenes.qoob;

import static com.caldalio.umabase.TestApp.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.caldalio.umabase.ui.util.SlideButton;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Qoob: choose the vehicle model, type the charging point's code, slide to start and to finish. */
@RunWith(RobolectricTestRunner.class)
public class QoobJobTest {

    /** A finger drags the slider's thumb to the end and lets go. */
    private static void slide(SlideButton s) {
        Rect thumb = s.getThumb().getBounds();
        float y = thumb.exactCenterY();
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.exactCenterX(), y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, s.getWidth() / 2f, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, s.getWidth() - 1, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, s.getWidth() - 1, y, 0));
        TestApp.idle();
    }

    @Test
    public void chargesAtThePointWhoseCodeIsTyped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestApp.bluetoothOn();
        TestApp app = TestApp.newUser("qoob@example.com", c -> TestApp.at(c, 40.4168, -3.7038));
        app.waitScene(StdHomeScene3.class);
        app.click("Qoob");

        // The models: the scooter first, then the car instead
        app.waitScene(QoobSelectModelScene.class);
        app.touchRow("E-scooter");
        QoobHomeScene home = app.waitScene(QoobHomeScene.class);
        home.findViewById(R.id.qoobhome_btn_selectmodel).performClick();
        app.waitScene(QoobSelectModelScene.class);
        app.touchRow("Compact EV");
        home = app.waitScene(QoobHomeScene.class);
        assertEquals("Compact EV", app.controller.getParkingBookingManager().getSelectedQoobVehicleModel().getName());

        // The code typed by hand: an empty one is not taken
        home.findViewById(R.id.qoobhome_btn_main).performClick();
        QoobScanQRScene scan = app.waitScene(QoobScanQRScene.class);
        scan.findViewById(R.id.qoobqrscanner_controls_btn_typecode).performClick();
        scan.findViewById(R.id.qoobqrscanner_controls_btn_typecode_accept).performClick();
        TestApp.idle();
        assertTrue(app.scene() == scan);
        scan.findViewById(R.id.qoobqrscanner_controls_btn_typecode).performClick();
        ((EditText) scan.findViewById(R.id.qoobqrscanner_controls_et_typecode)).setText(" QB-0042 ");
        scan.findViewById(R.id.qoobqrscanner_controls_btn_typecode_accept).performClick();

        // Slide to start, then to finish
        QoobBookingScene booking = app.waitScene(QoobBookingScene.class);
        SlideButton slider = booking.findViewById(R.id.qoobbooking_slider);
        app.until("the slider laid out", () -> slider.getWidth() > 0);
        slide(slider);
        app.until("charging started", () -> findText(app.root(), booking.getString(R.string.qoobbooking_slidetofinish)) != null);
        JsonNode started = TestApp.api(app.controller, "GET", "api/v1/parking/bookings/active", null).path("bookings").path(0);
        assertEquals("QB-0042", started.path("qrContent").asText());
        assertEquals(230, started.path("voltage").asInt());
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), booking.getString(R.string.qoobbooking_opendialog_body)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        slide(slider);
        app.until("the finish message", () -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), booking.getString(R.string.qoobbooking_finishdialog_body)) != null);
        JsonNode finished = TestApp.api(app.controller, "GET", "api/v1/parking/bookings/" + started.path("id").asLong(), null).path("booking");
        assertTrue(finished.toString(), finished.path("statusText").asText().startsWith("Finished"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitScene(QoobHomeScene.class);
    }
}
