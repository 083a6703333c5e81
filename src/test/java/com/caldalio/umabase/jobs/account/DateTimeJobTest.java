/*
 * Drives the trip planner against the backend stub: it sets a pickup and a destination by search,
 * then works the time dialog's date and hour pickers. The day and hour labels are read before
 * yesterday is submitted, so the test can check that the refused date leaves them as they were. It
 * then sets tomorrow at 10:00, waits for the planner to re-plan, taps a taxi row with synthetic
 * touch events, and expects the booking summary to show that time. The helpers accept each
 * platform picker by its positive button and then pause briefly.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The trip's time picked in the planner: a time already past is not taken, a later one is shown and planned for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DateTimeJobTest {

    /**
     * Runs after each test, whether it passed or failed, closing the app and then stopping the
     * backend stub.
     */
    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void aLaterTimeIsPlannedForAndAPastOneIsNot() {
        AppController c = TestApp.start();
        TestApp.login(c);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        // The first wait is the longest, 20 seconds, because it covers start-up and login before
        // the home state is reached.
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        // The marker info panel leads to the address selector; search then fills its field and
        // taps the matching result.
        Ui.tap(a, R.id.bookingmap3_panel_markerinfo);
        search(a, "Royal Gardens", "Royal Gardens");
        // With only a pickup set, the UI goes back to home; the planner state is reached only once
        // a destination is set as well.
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.tap(a, R.id.bookingmap3_panel_dest);
        search(a, "University", "University Campus Parking");
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_PLANNER));
        TextView when = a.findViewById(R.id.planner_txt_time);
        // Until a time is chosen, the planner's time label shows the as-soon-as-possible title
        // string.
        assertEquals(a.getString(R.string.bookingmap_when_asaptitle), when.getText().toString());

        // yesterday is not taken: the picker stays on the earliest time it offers, today or just after midnight
        Ui.tap(a, R.id.planner_txt_time);
        // The time dialog is the latest dialog shown; its datetime picker holds the day label as
        // child 0 and the hour label as child 1.
        android.app.Dialog whenDialog = ShadowDialog.getLatestDialog();
        TextView day = (TextView) ((android.view.ViewGroup) whenDialog.findViewById(R.id.bookingtime_picker_datetime)).getChildAt(0);
        TextView hour = (TextView) ((android.view.ViewGroup) whenDialog.findViewById(R.id.bookingtime_picker_datetime)).getChildAt(1);
        // This snapshot of both labels is compared after yesterday is submitted, to prove that
        // nothing moved.
        String earliest = day.getText() + " " + hour.getText();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        day.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, and Calendar.MONTH is zero-based too, so the values
        // pass straight through.
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        ok(date);
        // The same text before and after shows that the picker kept its earliest time.
        assertEquals(earliest, day.getText() + " " + hour.getText());

        // tomorrow at 10:00
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        day.performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ok(date);
        hour.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(10, 0) uses 24-hour values, which the planner label later shows as the
        // tomorrow string, a newline, then "10:00".
        time.updateTime(10, 0);
        ok(time);
        // The picked day and hour reach the planner's label only when the dialog's own OK button
        // is pressed.
        whenDialog.findViewById(R.id.bookingtime_btn_ok).performClick();
        assertEquals(a.getString(R.string.bookingtime_date_tomorrow) + "\n10:00", when.getText().toString());
        // planned again for then: the taxis come pre-booked, without the minutes to arrive of one now
        assertTrue(TestApp.waitFor(10000, () -> Ui.find(a.getWindow().getDecorView(), "4 min") == null
                && Ui.find(a.getWindow().getDecorView(), "Taxi XL") != null));
        // The row is found by its description text and tapped through the list's touch handling,
        // not through performClick.
        tapRow(a.findViewById(R.id.planner_list), Ui.find(a.getWindow().getDecorView(), "Taxi for up to 4 passengers"));
        // the taxi's booking, at that time
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_BOOKINGSUMMARY));
        // The summary joins the tomorrow string and the time with a space, where the planner label
        // used a newline.
        String tomorrowAt10 = a.getString(R.string.bookingtime_date_tomorrow) + " 10:00";
        // TestApp.describe is also the assertion message, so a failure prints what the screen
        // held.
        assertTrue(TestApp.describe(a), TestApp.waitFor(5000, () -> TestApp.describe(a).contains(tomorrowAt10)));
    }

    /** A finger tap on the row of the list that holds the view. */
    private static void tapRow(android.view.ViewGroup list, android.view.View v) {
        while (v.getParent() != list) v = (android.view.View) v.getParent();
        // v must lie inside list, since the loop above climbs parents until it reaches it. That
        // makes v a direct child, so getLeft and getTop are in the list's coordinates and x, y is
        // the row's centre.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        // Both events share the down time t, and the up event comes 50 ms later, so the pair reads
        // as one short tap.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A wait whose condition never holds, used as a fixed 100 ms pause after the tap.
        TestApp.waitFor(100, () -> false);
    }

    /**
     * Accepts a platform picker dialog with its positive button, then pauses for 50 ms.
     */
    private static void ok(android.app.AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(50, () -> false);
    }

    /**
     * Types the query, fires the search editor action, waits up to 10 seconds for a result row
     * with the given text, then taps that text.
     */
    private static void search(MainActivity a, String text, String row) {
        EditText et = a.findViewById(R.id.addresssel_et_search);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The row text can differ from the typed query, as when "University" is shown as
        // "University Campus Parking".
        assertTrue(TestApp.waitFor(10000, () -> Ui.find(a.findViewById(R.id.addresssel_list), row) != null));
        Ui.tapText(a, row);
    }
}
