/*
 * Builds themed alert dialog builders and shows a date picker in one of two forms. One form is an
 * AppCompat dialog hosting a SingleDateAndTimePicker; the other is the platform DatePickerDialog
 * in spinner mode. Both deliver the choice through the same OnDateSetListener with a zero-based
 * month.
 */
package com.caldalio.umabase.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.util.TimeUtils;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;

public class DialogUtils {

    /**
     * Only API 21 and above get the TDialogTheme style; older devices get the default platform
     * theme.
     */
    public static AlertDialog.Builder getAlertBuilder(Activity a) {
        if (Build.VERSION.SDK_INT >= 21) {
            return _getModernBuilder(a);
        }
        else {
            // KitKat and below...
            return new AlertDialog.Builder(a);
        }
    }

    private static AlertDialog.Builder _getModernBuilder(Activity a) {
        return new AlertDialog.Builder(a, R.style.TDialogTheme);
    }

    public static androidx.appcompat.app.AlertDialog.Builder getCompatAlertBuilder(Activity a) {
        return new androidx.appcompat.app.AlertDialog.Builder(a, R.style.TDialogTheme);
    }

    /**
     * The custom dialog is used only when the year is not selectable and today is not the last day
     * of a month other than February. Otherwise the platform dialog is used. Today is read from
     * the current clock, not from the selected date. For example, on 31 March, even with
     * canSelectYear false, the platform dialog is shown.
     */
    public static void showDatePicker(Activity a, boolean canSelectYear, String title, int selDay, int selMonth, int selYear, DatePickerDialog.OnDateSetListener dateSetListener) {
        final Calendar c = Calendar.getInstance();

        final boolean useAlternativeDialog;
        int month = c.get(Calendar.MONTH);
        if (month != Calendar.FEBRUARY && TimeUtils.isLastDayOfMonth(c)) {
            useAlternativeDialog = true;
        }
        else {
            useAlternativeDialog = false;
        }

        if (!canSelectYear && !useAlternativeDialog) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(a);

            // Set a custom layout
            builder.setView(R.layout.dlg_selectdate);

            builder.setTitle(title);

            // Negative button -> just close
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Positive button -> close and notify result
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retrieve selected date
                    androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog)dialog;
                    SingleDateAndTimePicker picker = dlg.findViewById(R.id.datesel_picker);
                    final Calendar c = Calendar.getInstance();
                    c.setTime(picker.getDate());

                    // Close
                    dialog.dismiss();

                    // Propagate data set event
                    dateSetListener.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                }
            });

            // Create dlg and display it
            androidx.appcompat.app.AlertDialog dlg = builder.create();
            // The picker is looked up only after show(), once the dialog's layout has been
            // inflated; a lookup before that point would not find it.
            dlg.show();

            // Set selected date
            SingleDateAndTimePicker picker = dlg.findViewById(R.id.datesel_picker);
            // selMonth is zero-based, as Calendar expects. HOUR is the 12-hour field, and seconds
            // keep the current clock value.
            Calendar cSel = Calendar.getInstance();
            cSel.set(Calendar.YEAR, selYear);
            cSel.set(Calendar.MONTH, selMonth);
            cSel.set(Calendar.DAY_OF_MONTH, selDay);
            cSel.set(Calendar.HOUR, 0);
            cSel.set(Calendar.MINUTE, 0);
            picker.selectDate(cSel);
        }
        else {
            DatePickerDialog dlg = new DatePickerDialog(a, dateSetListener, selYear, selMonth, selDay);

            // Add title
            dlg.setTitle(title);

            DatePicker picker = dlg.getDatePicker();
            // Spinners are forced and the calendar view hidden, so the year text view searched for
            // below sits inside the picker's spinner layout.
            picker.setSpinnersShown(true);
            picker.setCalendarViewShown(false);

            dlg.show();

            // This runs only on the fallback path taken on month-end days. The lookup matches the
            // year text exactly; for example, selYear 2024 searches for "2024", and nothing is
            // clicked if no view shows that text.
            if (!canSelectYear) {
                // Click the text view showing the selected year
                String userYear = Integer.toString(selYear);
                View v = _findFirstTextViewByValue(dlg.getDatePicker(), userYear);
                if (v != null) {
                    v.performClick();
                }
            }
        }
    }

    /**
     * Depth-first search in child order that descends into nested groups and stops at the first
     * match. The loop condition ends the outer scan as soon as a recursive call returns a view. It
     * returns null for an empty group or when no text equals value.
     */
    private static TextView _findFirstTextViewByValue(ViewGroup vg, String value) {
        TextView tv = null;

        final int childCount = vg.getChildCount();
        if (childCount > 0) {
            for (int i=0; tv == null && i < childCount; ++i) {
                View child = vg.getChildAt(i);
                if (child instanceof TextView) {
                    TextView atv = (TextView)child;
                    if (value.equals(atv.getText())) {
                        tv = atv;
                    }
                }
                else if (child instanceof ViewGroup) {
                    tv = _findFirstTextViewByValue((ViewGroup) child, value);
                }
            }
        }

        return tv;
    }

}
