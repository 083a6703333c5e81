/*
 * Base for one booking break's input. It holds the input view plus the label panel, separator and
 * mandatory mark that the dependency monitor shows, hides and refreshes. Subclasses build the view
 * and supply the value, validation, error display and reset.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.model.user.BookingBreak;

public abstract class BookingBreakEditor {
	
	private final View view;
	private final TextView txtMandatoryMark;
	protected final View labelPanel;
	private final View separator;
	
	protected final BookingBreak bb;
	
	protected BookingBreakEditor(View view, BookingBreak bb, TextView txtMandatoryMark, View labelPanel, View separator) {
		super();
		this.view = view;
		this.bb = bb;
		this.txtMandatoryMark = txtMandatoryMark;
		this.labelPanel = labelPanel;
		this.separator = separator;
	}

	public View getView() {
		return view;
	}
	
	/**
	 * Reads the break's current mandatory state, so it reflects any override the monitor set just
	 * before calling it.
	 */
	public void updateMandatoryMark() {
		if (bb.isMandatory()) {
			txtMandatoryMark.setVisibility(View.VISIBLE);
		} else {
			txtMandatoryMark.setVisibility(View.GONE);
		}
	}

	public View getLabelPanel() {
		return labelPanel;
	}
	
	public View getSeparator() {
		return separator;
	}

	public abstract String getSelectedValue();
	
	public abstract BookingBreak getBookingBreak();
	
	/**
	 * @return the validation error, or null if there is no error.
	 */
	public abstract String validateValue();
	
	public abstract void setError(String errorString);

	public abstract void resetValueToDefault();

	public abstract void close();
}
