package com.caldalio.umabase.jobs.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.TakseeUIController;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does and reads on screen, for the account job tests. */
final class Ui {

    private Ui() {}

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        TestApp.waitFor(100, () -> false);
    }

    /** Opens the drawer (it slides in as frames are drawn) and taps one of its items. */
    static void drawer(Activity a, TakseeUIController tuic, int item) {
        tuic.openNavMenu();
        DrawerLayout drawer = a.findViewById(R.id.root_drawerLayout);
        View window = a.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        TestApp.waitFor(3000, () -> {
            window.draw(screen);
            return drawer.isDrawerOpen(Gravity.START);
        });
        tapText(a, a.getString(item));
        TestApp.waitFor(3000, () -> { // the item runs once the drawer has closed
            window.draw(screen);
            return !drawer.isDrawerVisible(Gravity.START);
        });
        TestApp.waitFor(100, () -> false);
    }

    /** Taps the row or button that shows this text (a list row through its list, else the nearest clickable view). */
    static void tapText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen");
        View child = v;
        for (ViewParent p = v.getParent(); p instanceof View; child = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                TestApp.waitFor(100, () -> false);
                return;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        TestApp.waitFor(100, () -> false);
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The text of the app's last toast (its own toast layout), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        return ((TextView) t.getView().findViewById(R.id.toast2_txt)).getText().toString();
    }

    /** The dialog on screen, waited for (the app's threads post it). */
    static AlertDialog dialog() {
        TestApp.waitFor(10000, () -> shown() != null);
        return shown();
    }

    private static AlertDialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    static String message(AlertDialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Taps a dialog button (past the app's one-second guard against stray taps) and dismisses the rest. */
    static void press(AlertDialog d, int which) {
        TestApp.waitFor(1050, () -> false); // the guard reads the wall clock
        d.getButton(which).performClick();
        TestApp.waitFor(100, () -> false);
    }

    static void accept(AlertDialog d) {
        press(d, DialogInterface.BUTTON_POSITIVE);
        if (d.isShowing()) d.dismiss();
    }
}
