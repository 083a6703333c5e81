/*
 * Copies the pre-booking fields of the controller's current booking into four text fields and
 * writes them back when the user saves. After loading, it can focus the flight number field and
 * open the keyboard. Saving hides the keyboard, updates the booking object in memory and returns
 * to the previous state. Name and phone are written only when ValidationUtils.isNoEmpty accepts
 * them, while flight and comments are always written. Navigate-up leaves without saving.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.view.View;
import android.widget.EditText;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.ValidationUtils;

/**
 * This scene is to edit pre-booking fields (passenger name, phone, flight number and comments) of the current booking.
 */
public class StdEditPreBookingsScene extends Scene implements INavigateUpCapableScene, View.OnClickListener {
	
	/**
	 * Assigned only when a current booking exists; otherwise all four stay null.
	 */
	private EditText txtPassName, txtPassPhone, txtComments, txtFlight;
	private Booking  booking;
	/**
	 * Read once in onSceneLoadCompleted, after the views are ready to take focus.
	 */
	private final boolean focusOnFlightNumber;
	
	public StdEditPreBookingsScene(final TakseeUIController tuiController, final boolean focusOnFlightNumber) {
		super(tuiController, R.layout.scn_editprebooking, R.string.bookingconfirm_title, 1);
		
		booking = tuiController.getCurrentBooking();
		
		this.focusOnFlightNumber = focusOnFlightNumber;
		
		if (booking != null) {
			
			txtPassName = (EditText) findViewById(R.id.editprebooking_txt_name);
			txtPassName.setText(booking.getPassengerName());
			
			txtPassPhone = (EditText) findViewById(R.id.editprebooking_txt_phone);
			txtPassPhone.setText(booking.getPhoneNumberPassenger());
			
			txtComments = (EditText) findViewById(R.id.editprebooking_txt_comment);
			txtComments.setText(booking.getComments());
			
			txtFlight   = (EditText) findViewById(R.id.editprebooking_txt_flight);
			txtFlight.setText(booking.getFlightNumber());
			
			
		}
		View btnsave = findViewById(R.id.editprebooking_btn_save);
		btnsave.setOnClickListener(this);
		
	}
	
	/**
	 * Focus on the flight number field if requested
	 */
	@Override
	public void onSceneLoadCompleted() {
		super.onSceneLoadCompleted();
		
		// The null check covers the case where there was no current booking, so the flight field
		// was never bound.
		if (txtFlight != null && focusOnFlightNumber) {
			txtFlight.requestFocus();
			tuiController.showSWKeyboard(txtFlight, true);
		}
	}
	
	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.editprebooking_btn_save) {
			_save();
		}
	}
	
	private void _save() {
		
		if (booking != null) {
			
			tuiController.hideSWKeyboard();
			
			// If the name field is rejected by isNoEmpty, the stored passenger name stays
			// unchanged; the phone follows the same rule.
			String passName = txtPassName.getText().toString();
			if (ValidationUtils.isNoEmpty(passName)) {
				booking.setPassengerName(passName);
			}
			
			String passPhone = txtPassPhone.getText().toString();
			if (ValidationUtils.isNoEmpty(passPhone)) {
				booking.setPhoneNumberPassenger(passPhone);
			}
			
			// Flight and comments are written without a check, so an empty field replaces the
			// stored value.
			String value = txtFlight.getText().toString();
			booking.setFlightNumber(value);
			
			String comments = txtComments.getText().toString();
			booking.setComments(comments);
		}
		
		// Runs even when there is no booking, so pressing save always leaves this scene.
		tuiController.backToPrevState();
	}
}
