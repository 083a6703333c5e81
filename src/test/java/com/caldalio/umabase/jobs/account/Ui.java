package com.caldalio.umabase.jobs.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;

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
