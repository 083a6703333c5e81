/*
 * Shows a date-and-time wheel picker set up from a SelectDatetimeConfig, and hands the chosen
 * instant, in epoch milliseconds, to the config's listener along with its request code. The
 * constructor applies the config's limits to the picker, then seeds it with the preset timestamp
 * or a rounded future time. After that, the change listener keeps selectedTS in step with the
 * picker, and the confirm button re-reads the picker before reporting and returning to the
 * previous state. All three share one scratch Calendar, so each use sets it fully before reading
 * it.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.util.ColorTag;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.parking.ParkingListAdapter;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.IDatetimeSelectionListener;
import com.caldalio.umabase.util.TimeUtils;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class SelectDatetimeScene extends Scene implements View.OnClickListener, INavigateUpCapableScene {

	private SelectDatetimeConfig config;

	private Calendar calendar;

	private Button btnConfirm;

	/**
	 * Starts as config.getTS(), so with no preset it stays 0 until the picker reports a change or
	 * confirm resyncs it.
	 */
	private long selectedTS;

	private SingleDateAndTimePicker picker;

	public SelectDatetimeScene(TakseeUIController sceneController, SelectDatetimeConfig config) {
		super(sceneController, R.layout.scn_std_selectdatetime, config.getTitle(), 1, 0, true);
		this.config = config;

		calendar = GregorianCalendar.getInstance();
		selectedTS = config.getTS();
		btnConfirm = (Button) findViewById(R.id.datetimesel_btn_ok);
		btnConfirm.setOnClickListener(this);
		btnConfirm.setText(config.getConfirmDateButtonLabel());
		picker = (SingleDateAndTimePicker) findViewById(R.id.datetimesel_picker);
		picker.setCyclic(true);
		// The default config allows both past and future times, so neither limit is set unless a
		// caller clears a flag.
		if (!config.isAllowsPastTime()) {
		picker.setMustBeOnFuture(true);
		}
		picker.setVisibleItemCount(5);
		picker.setIsAmPm(false);
		picker.setCurved(false);
				
		if (!config.isAllowsFutureTime()) {
			// The upper bound is fixed at construction time and does not move while the scene
			// stays open.
			picker.setMaxDate(new Date());
		}
		// A ts of 0 or below counts as unset, and the picker then starts at a rounded future time
		// from TimeUtils.
		if (config.getTS() > 0) {
			calendar.setTimeInMillis(config.getTS());
			picker.selectDate(calendar);
		} else {
			calendar.setTime(TimeUtils.getRoundedFutureTime(15,60));
			picker.selectDate(calendar);
		}
		
		// Registered after the seeding selectDate calls, so those calls cannot reach _setDatetime.
		picker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(String displayed, Date date) {
			    _setDatetime(date);
			}
		});
		
		_setupTags();
	}	

	/**
	 * With only-o'clock hours on, a time with nonzero minutes is snapped back to minute 0 on the
	 * picker and selectedTS takes the snapped time. Only minutes are zeroed; seconds and
	 * milliseconds are kept.
	 */
	private void _setDatetime(Date date) {
		calendar.setTime(date);
		if (config.isOnlyOClockHours() && calendar.get(GregorianCalendar.MINUTE) != 0) {
			calendar.set(GregorianCalendar.MINUTE, 0);
			selectedTS = calendar.getTimeInMillis();
			// If this call fires the change listener again, the minute is now 0, so the else
			// branch ends the cycle.
			picker.selectDate(calendar);
		} else {
			selectedTS = calendar.getTimeInMillis();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.datetimesel_btn_ok:
			// selectedTS may lag the picker. Example: with no preset, the user confirms without
			// scrolling, so selectedTS is 0 while the picker holds the rounded time. They differ,
			// so _setDatetime adopts it and snaps the minutes if required.
			calendar.setTime(picker.getDate());
			if (selectedTS != calendar.getTimeInMillis()) {
				_setDatetime(picker.getDate());
			}
						
			_confirmDate();
			break;
		}
	}

	private void _confirmDate() {
		// The request code lets one listener tell apart several pickers it opened.
		config.getListener().onDatetimeSelected(config.getRequestCode(), selectedTS);
		tuiController.backToPrevState();
	}
	
	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}

	private void _setupTags() {
		// A null or empty tag list leaves the tag panel untouched.
		if (config.getTags() != null && config.getTags().size() > 0) {
			LinearLayout panel = (LinearLayout) findViewById(R.id.datetimesel_panel_tags);
			Iterator<ColorTag> it = config.getTags().iterator();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			while (it.hasNext()) {
				panel.addView(ParkingListAdapter.createTagView(getContext(), inflater, it.next(), panel));
			}
		}
	}
	
	/**
	 * Defaults: ts and requestCode are 0, onlyOClockHours is false, tags is null, and past and
	 * future times are both allowed. title is a resource id passed to the scene's super
	 * constructor.
	 */
	public static class SelectDatetimeConfig {

		private final String confirmDateButtonLabel;
		private final int title;
		private int requestCode;
		private final IDatetimeSelectionListener listener;
		private long ts;
		private boolean onlyOClockHours;
		private List<ColorTag> tags;
		private boolean allowsPastTime;
		private boolean allowsFutureTime;
		
		public SelectDatetimeConfig(int title, String confirmDateButtonLabel, IDatetimeSelectionListener listener) {
			this.title = title;
			this.confirmDateButtonLabel = confirmDateButtonLabel;
			this.listener = listener;
			allowsFutureTime = true;
			allowsPastTime = true;
		}

		public int getTitle() {
			return title;
		}
		
		public String getConfirmDateButtonLabel() {
			return confirmDateButtonLabel;
		}

		public IDatetimeSelectionListener getListener() {
			return listener;
		}

		public long getTS() {
			return ts;
		}
		public void setTS(long ts) {
			this.ts = ts;
		}

		public int getRequestCode() {
			return requestCode;
		}
		public void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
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

		public boolean isAllowsPastTime() {
			return allowsPastTime;
		}
		public void setAllowsPastTime(boolean allowPastTime) {
			this.allowsPastTime = allowPastTime;
		}

		public boolean isAllowsFutureTime() {
			return allowsFutureTime;
		}
		public void setAllowsFutureTime(boolean allowFutureTime) {
			this.allowsFutureTime = allowFutureTime;
		}
		
	}

	
}
