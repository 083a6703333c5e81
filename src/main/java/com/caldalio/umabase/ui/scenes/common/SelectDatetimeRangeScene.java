/*
 * Two-step picker for a start and an end datetime, with both wheels in one layout and only one
 * expanded at a time. currentSelectorIsStart tracks the step: in the start step the confirm button
 * commits the start wheel and opens the end step, and in the end step it commits the end wheel,
 * validates the range and reports it to the config's listener before going back. Tapping the
 * headers also switches steps, animated by _expand and _collapse, which share the animating flag.
 * selectedStartTS and selectedEndTS are updated only through _setDatetime, which also keeps values
 * on the hour when the config asks for it.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.util.ColorTag;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.parking.ParkingListAdapter;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.IDatetimeRangeSelectionListener;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.TimeUtils;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Escena para seleccionar el rango de fechas de un booking
 *
 */
public class SelectDatetimeRangeScene extends Scene implements View.OnClickListener, INavigateUpCapableScene {
    /**
     * Duration of both the expand and the collapse animations.
     */
    private static final long ANIM_DURATION_MS = 300;

    private SelectDatetimeRangeConfig config;

    /**
     * True while the start wheel is expanded; decides what the confirm button does.
     */
    private boolean currentSelectorIsStart = true;
    /**
     * Scratch calendar reused by the constructor, _setDatetime, onClick and _enableSelector. Each
     * use sets its time first, so its value between calls means nothing.
     */
    private Calendar calendar;
    /**
     * Epoch milliseconds; 0 means no start has been committed yet.
     */
    private long selectedStartTS;
    private long selectedEndTS;
    /**
     * Set when an expand or collapse starts and cleared on its final frame; while true,
     * _enableSelector does not switch wheels.
     */
    private boolean animating = false;

    private TextView txtStartDatetime;
    private View separatorStart;
    private SingleDateAndTimePicker pickerStart;
    private TextView txtEndDatetime;
    private View separatorEnd;
    private SingleDateAndTimePicker pickerEnd;
    private Button btnConfirm;

    public SelectDatetimeRangeScene(TakseeUIController tuiController, SelectDatetimeRangeConfig config) {
        super(tuiController, R.layout.scn_std_selectdatetimerange, config.getTitle(), 1, 0, true);

        this.config = config;

        calendar = GregorianCalendar.getInstance();
        selectedStartTS = config.getStartTS();
        selectedEndTS = config.getEndTS();

        btnConfirm = (Button) findViewById(R.id.datetimerange_btn_ok);
        btnConfirm.setOnClickListener(this);

        View panelStart = findViewById(R.id.datetimerange_panel_startheader);
        panelStart.setOnClickListener(this);

        TextView txtStartLabel = (TextView) findViewById(R.id.datetimerange_txt_startLabel);
        txtStartLabel.setText(config.getStartLabel());

        txtStartDatetime = (TextView) findViewById(R.id.datetimerange_txt_startDatetime);
        txtStartDatetime.setOnClickListener(this);

        // Only a positive timestamp is shown, as the pickup-style date plus HH:MM; otherwise the
        // text stays empty.
        if (config.getStartTS() > 0L) {
            calendar.setTimeInMillis(config.getStartTS());

            txtStartDatetime.setText(FormatterUtils.formatPickupDate(getContext(), calendar) + " " + FormatterUtils.formatDateTimeHHMM(calendar));
        } else {
            txtStartDatetime.setText("");
        }

        separatorStart = findViewById(R.id.datetimerange_sep_start);

        pickerStart = (SingleDateAndTimePicker) findViewById(R.id.datetimerange_picker_start);
        pickerStart.setCyclic(true);
        pickerStart.setVisibleItemCount(5);
        pickerStart.setIsAmPm(false);
        pickerStart.setCurved(false);

        // calendar still holds the start time set just above.
        if (config.getStartTS() > 0L) {
            pickerStart.selectDate(calendar);
        } else {
            // Without a start value the wheel shows a rounded future time, but selectedStartTS
            // stays 0 until the wheel reports a change or onClick commits the wheel's date.
            Date roundedStartTime = TimeUtils.getRoundedFutureTime(15, 60);
            calendar.setTime(roundedStartTime);

            pickerStart.selectDate(calendar);
        }

        pickerStart.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                _setDatetime(true, date);
            }
        });

        View panelEnd = findViewById(R.id.datetimerange_panel_endheader);
        panelEnd.setOnClickListener(this);

        TextView txtEndLabel = (TextView) findViewById(R.id.datetimerange_txt_endLabel);
        txtEndLabel.setText(config.getEndLabel());
        txtEndLabel.setOnClickListener(this);

        txtEndDatetime = (TextView) findViewById(R.id.datetimerange_txt_endDatetime);
        txtEndDatetime.setOnClickListener(this);

        if (config.getEndTS() > 0L) {
            // The shared calendar now switches to the end time, which the end wheel selects below.
            calendar.setTimeInMillis(config.getEndTS());

            txtEndDatetime.setText(FormatterUtils.formatPickupDate(getContext(), calendar) + " " + FormatterUtils.formatDateTimeHHMM(calendar));
        } else {
            txtEndDatetime.setText("");
        }

        separatorEnd = findViewById(R.id.datetimerange_sep_end);

        pickerEnd = (SingleDateAndTimePicker) findViewById(R.id.datetimerange_picker_end);
        pickerEnd.setCurved(false);
        pickerEnd.setCyclic(true);
        pickerEnd.setVisibleItemCount(5);
        pickerEnd.setIsAmPm(false);
        pickerEnd.setCurved(false);

        // Without an end value the end wheel keeps its own default until _enableSelector seeds it
        // from the start.
        if (config.getEndTS() > 0L) {
            pickerEnd.selectDate(calendar);
        }

        pickerEnd.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                _setDatetime(false, date);
            }
        });

        _setupTags();
    }

    /**
     * With onlyOClockHours and a non-zero minute, the wheel is moved back to the full hour and
     * nothing is stored in this call. Example: 10:45 selects 10:00 on the wheel, and
     * selectedStartTS keeps its previous value.
     */
    private void _setDatetime(boolean isStart, Date date) {
        calendar.setTime(date);

        if (isStart) {
            if (config.isOnlyOClockHours() && calendar.get(Calendar.MINUTE) != 0) {
                calendar.set(Calendar.MINUTE, 0);
                pickerStart.selectDate(calendar);
            } else {
                selectedStartTS = calendar.getTimeInMillis();

                txtStartDatetime.setText(FormatterUtils.formatPickupDate(getContext(), calendar) + " " + FormatterUtils.formatDateTimeHHMM(calendar));
            }
        } else {
            if (config.isOnlyOClockHours() && calendar.get(Calendar.MINUTE) != 0) {
                calendar.set(Calendar.MINUTE, 0);
                pickerEnd.selectDate(calendar);
            } else {
                selectedEndTS = calendar.getTimeInMillis();

                txtEndDatetime.setText(FormatterUtils.formatPickupDate(getContext(), calendar) + " " + FormatterUtils.formatDateTimeHHMM(calendar));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.datetimerange_btn_ok) {
            // In the start step, confirming commits the start wheel and moves on to the end step.
            if (currentSelectorIsStart) {
                // Validar selector inicial
                calendar.setTime(pickerStart.getDate());
                // The comparison catches a wheel date that was never reported, such as an
                // untouched default that left selectedStartTS at 0.
                if (selectedStartTS != calendar.getTimeInMillis()) {
                    _setDatetime(currentSelectorIsStart, pickerStart.getDate());
                }

                _enableSelector(false);
            } else {
                // Validar selector final
                calendar.setTime(pickerEnd.getDate());
                if (selectedEndTS != calendar.getTimeInMillis()) {
                    _setDatetime(currentSelectorIsStart, pickerEnd.getDate());
                }

                // Validar rango
                String minRangeError = _validateRange();
                if (minRangeError == null) {
                    _confirmDates();
                } else {
                    tuiController.showToast(minRangeError, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        } else if (view.getId() == R.id.datetimerange_panel_startheader || view.getId() == R.id.datetimerange_txt_startDatetime) {
            _enableSelector(true);
        } else if (view.getId() == R.id.datetimerange_panel_endheader || view.getId() == R.id.datetimerange_txt_endLabel || view.getId() == R.id.datetimerange_txt_endDatetime) {
            // Validar selector inicial
            calendar.setTime(pickerStart.getDate());
            if (selectedStartTS != calendar.getTimeInMillis()) {
                _setDatetime(true, pickerStart.getDate());
            }

            _enableSelector(false);
        }
    }

    /**
     * Checks run in order and the first failure wins: minimum span, end after start, then both in
     * the future; null means valid. Example: minHours 2, start 10:00, end 11:00 gives 12:00 >
     * 11:00 and the minimum-span message.
     */
    private String _validateRange() {
        String validationError;

        if (config.getMinHours() > 0 && selectedStartTS + config.getMinHours() * DateUtils.HOUR_IN_MILLIS > selectedEndTS) {
            validationError = getString(R.string.dateRangeSelector_error_minRangeMustBeAtLeastXHours, config.getMinHours());
        } else if (selectedStartTS >= selectedEndTS) {
            validationError = getString(R.string.dateRangeSelector_error_endMustBeAfterStart);
        } else if ((selectedStartTS <= System.currentTimeMillis() || selectedEndTS <= System.currentTimeMillis())) {
            validationError = getString(R.string.dateRangeSelector_error_pastTimeNotAllowed);
        } else {
            validationError = null;
        }

        return validationError;
    }

    private void _enableSelector(boolean startSelector) {
        // On the first switch to the end step with no end value, the start time is passed to
        // TimeUtils.getRoundedFutureTime with minHours times 60 minutes, or 60 when minHours is 0.
        // The result is selected on the end wheel and stored through _setDatetime.
        if (!startSelector && selectedEndTS == 0L) {
            calendar.setTimeInMillis(selectedStartTS);

            if (config.getMinHours() > 0) {
                TimeUtils.getRoundedFutureTime(calendar, config.getMinHours() * 60, 60);
            } else {
                TimeUtils.getRoundedFutureTime(calendar, 60, 60);
            }

            pickerEnd.selectDate(calendar);
            _setDatetime(false, calendar.getTime());
        }

        // The end seeding above runs even during an animation, but the wheel switch is skipped
        // then.
        if (!animating) {
            if (startSelector && !currentSelectorIsStart) {
                // Enable start
                currentSelectorIsStart = true;

                _collapse(pickerEnd, separatorEnd);
                _expand(pickerStart, separatorStart);

                btnConfirm.setText(R.string.common_next);
            } else if (!startSelector && currentSelectorIsStart) {
                // Enable end
                currentSelectorIsStart = false;

                _collapse(pickerStart, separatorStart);
                _expand(pickerEnd, separatorEnd);

                btnConfirm.setText(config.getConfirmDatesButtonLabel());
            }
        }
    }

    public void _expand(View content, View separator) {
        // Measured with UNSPECIFIED specs to get the natural height before the view is shown.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = content.getMeasuredHeight();

        content.getLayoutParams().height = 1;

        content.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Earlier frames scale the target height; the final frame restores WRAP_CONTENT so
                // the view can resize later. Example: target 400 and interpolated time 0.5 give
                // 200, where time is accelerated rather than linear.
                content.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                content.getParent().requestLayout();

                separator.setAlpha(interpolatedTime);

                if (interpolatedTime == 1.0f) {
                    animating = false;
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(ANIM_DURATION_MS);

        animating = true;
        content.startAnimation(a);
    }

    public void _collapse(View content, View separator) {
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = content.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                separator.setAlpha(1.0f - interpolatedTime);

                // On the final frame both views are hidden instead of set to height 0; the
                // leftover height is reset to 1 by the next _expand.
                if (interpolatedTime == 1.0f) {
                    content.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);

                    animating = false;
                } else {
                    // Example: initial height 400 and interpolated time 0.25 give 400 - 100 = 300.
                    content.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    content.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(ANIM_DURATION_MS);

        animating = true;
        content.startAnimation(a);
    }

    private void _confirmDates() {
        // The listener receives the request code with both timestamps before the scene goes back.
        config.getListener().onDatetimeRangeSelected(config.getRequestCode(), selectedStartTS, selectedEndTS);

        tuiController.backToPrevState();
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    private void _setupTags() {
        // With null or empty tags the panel is left untouched.
        if (config.getTags() != null && config.getTags().size() > 0) {
            LinearLayout tagsPanel = (LinearLayout) findViewById(R.id.datetimerange_panel_tags);

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (ColorTag tag : config.getTags()) {
                tagsPanel.addView(ParkingListAdapter.createTagView(getContext(), layoutInflater, tag, tagsPanel));
            }
        }
    }

    /**
     * Title, labels and listener are fixed at construction; the rest is set through setters.
     * startTS, endTS and tags are read only in the scene's constructor, so they must be set before
     * the scene is created, while minHours and onlyOClockHours are read during interaction.
     */
    public static class SelectDatetimeRangeConfig {
        private final int title;
        private final String startLabel;
        private final String endLabel;
        private final String confirmDatesButtonLabel;
        private final IDatetimeRangeSelectionListener listener;
        /**
         * 0 means none: the start wheel then shows a rounded future time, and the end is seeded
         * from the start.
         */
        private long startTS;
        private long endTS;
        private int requestCode;
        /**
         * 0 turns off the minimum-span check; a positive value also sets how far ahead the end
         * wheel is seeded.
         */
        private int minHours;
        private boolean onlyOClockHours;
        private List<ColorTag> tags;

        public SelectDatetimeRangeConfig(int title, String startLabel, String endLabel, String confirmDatesButtonLabel, IDatetimeRangeSelectionListener listener) {
            this.title = title;
            this.startLabel = startLabel;
            this.endLabel = endLabel;
            this.confirmDatesButtonLabel = confirmDatesButtonLabel;
            this.listener = listener;
        }

        public int getTitle() {
            return title;
        }

        public String getStartLabel() {
            return startLabel;
        }

        public String getEndLabel() {
            return endLabel;
        }

        public String getConfirmDatesButtonLabel() {
            return confirmDatesButtonLabel;
        }

        public IDatetimeRangeSelectionListener getListener() {
            return listener;
        }

        public long getStartTS() {
            return startTS;
        }

        public void setStartTS(long startTS) {
            this.startTS = startTS;
        }

        public long getEndTS() {
            return endTS;
        }

        public void setEndTS(long endTS) {
            this.endTS = endTS;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getMinHours() {
            return minHours;
        }

        public void setMinHours(int minHours) {
            this.minHours = minHours;
        }

        public boolean isOnlyOClockHours() {
            return onlyOClockHours;
        }

        public void setOnlyOClockHours(boolean onlyOClockHours) {
            this.onlyOClockHours = onlyOClockHours;
        }

        public List<ColorTag> getTags() {
            return tags;
        }

        public void setTags(List<ColorTag> tags) {
            this.tags = tags;
        }
    }
}
