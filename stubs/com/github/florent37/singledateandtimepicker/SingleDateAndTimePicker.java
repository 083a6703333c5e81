// Stand-in for com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker (not served):
// a plain view keeping one date and time. It shows the day and the time; tapping either opens the
// platform's date or time dialog. As in the library, the date stays within the minimum and maximum
// dates (and not in the past when it must be on the future), and the listeners hear of the dates
// that the person picks.
package com.github.florent37.singledateandtimepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one date held within the future, minimum and maximum bounds, shows it as two texts that
 * open the platform's date or time dialog, and tells listeners of what is picked there, unlike the
 * library, which picks with scrolling wheels.
 */
public class SingleDateAndTimePicker extends LinearLayout {
    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final Calendar calendar = Calendar.getInstance();
    private TextView dayView;
    private TextView timeView;
    private Date minDate;
    private Date maxDate;
    private boolean mustBeOnFuture;
    private boolean isAmPm;
    private int stepSizeMinutes = 1;
    private boolean curved;
    private boolean cyclic;
    private int visibleItemCount = 7;

    public SingleDateAndTimePicker(Context context) {
        super(context);
        _init();
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    private void _init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dayView = new TextView(getContext());
        timeView = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        dayView.setPadding(pad, pad, pad, pad);
        timeView.setPadding(pad, pad, pad, pad);
        addView(dayView);
        addView(timeView);
        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = (Calendar) calendar.clone();
                        c.set(year, month, dayOfMonth);
                        _pick(c);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                        Calendar c = (Calendar) calendar.clone();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        // The picked minute is rounded down to the step, so a step of 15 turns 37
                        // into 30, while the library's minute wheel offers only multiples of the
                        // step.
                        c.set(Calendar.MINUTE, minute - minute % stepSizeMinutes);
                        _pick(c);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), !isAmPm).show();
            }
        });
        _show();
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public void selectDate(Calendar date) {
        if (date != null) {
            calendar.setTimeInMillis(_bounded(date.getTimeInMillis()));
            _show();
        }
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        calendar.setTimeInMillis(_bounded(calendar.getTimeInMillis()));
        _show();
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        calendar.setTimeInMillis(_bounded(calendar.getTimeInMillis()));
        _show();
    }

    public void setMustBeOnFuture(boolean mustBeOnFuture) {
        this.mustBeOnFuture = mustBeOnFuture;
        calendar.setTimeInMillis(_bounded(calendar.getTimeInMillis()));
        _show();
    }

    public void setIsAmPm(boolean isAmPm) {
        this.isAmPm = isAmPm;
        _show();
    }

    public void setStepSizeMinutes(int minutesStep) {
        this.stepSizeMinutes = Math.max(1, minutesStep);
    }

    /**
     * Curved, cyclic and the visible item count are stored but never read in this stub, while in
     * the library they shape the wheels.
     */
    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    private long _bounded(long t) {
        if (mustBeOnFuture) t = Math.max(t, System.currentTimeMillis());
        if (minDate != null) t = Math.max(t, minDate.getTime());
        if (maxDate != null) t = Math.min(t, maxDate.getTime());
        return t;
    }

    private void _pick(Calendar c) {
        calendar.setTimeInMillis(_bounded(c.getTimeInMillis()));
        _show();
        String displayed = dayView.getText() + " " + timeView.getText();
        for (OnDateChangedListener l : new ArrayList<>(listeners)) {
            l.onDateChanged(displayed, calendar.getTime());
        }
    }

    private void _show() {
        if (dayView == null) return;
        dayView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime()));
        timeView.setText(new SimpleDateFormat(isAmPm ? "h:mm a" : "HH:mm", Locale.getDefault()).format(calendar.getTime()));
    }
}
