/*
 * Lets the user change whether an active booking is shared, then sends the change in the
 * background. The constructor ties the switch to the booking's shared flag when the app
 * customization enables shared bookings; otherwise it clears the flag and hides the shared
 * controls. Save copies the switch into the booking, shows a progress dialog and runs
 * processBookingEdition off the UI thread, with this scene as the callback. Both callbacks post to
 * the UI thread and dismiss the dialog; success returns to the previous state, and an error shows
 * a toast. Back, navigate-up and the back button all open the same booking's details.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.app.ProgressDialog;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.EditBookingCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

/**
 * Edit in active bookings. Shows a page with configuration for possible allowed modifications. E.g if the booking can be shared or not.
 */
public class StdEditBookingScene extends Scene implements INavigateUpCapableScene, View.OnClickListener, EditBookingCallback,
		IBackCapableScene {
	
	/**
	 * May be null; in that case the shared controls are never looked up, and _save skips updating
	 * the booking.
	 */
	private Booking             booking;
	private SwitchCompat switchshared;
	/**
	 * Created by _save and cleared by whichever edition callback runs, so it is null whenever no
	 * request is pending.
	 */
	private ProgressDialog      progressDialog;
	
	public StdEditBookingScene(final TakseeUIController tuiController, final Booking b) {
		super(tuiController, R.layout.scn_editbooking, R.string.editbooking_title, 1);
		booking = b;
		
		// Without a booking, switchshared stays null, and _save relies on the same null check
		// before reading it.
		if (b != null) {
			switchshared = (SwitchCompat) findViewById(R.id.editbooking_switch_shared);
			View imgSharedHelp = findViewById(R.id.editbooking_img_shared_help);
			View lblShared = findViewById(R.id.editbooking_lbl_shared);
			
			if (tuiController.getAppCustomization().enableSharedBookings()) {
				switchshared.setChecked(b.isShared());
				imgSharedHelp.setOnClickListener(this);
			} else {
				// Clears the flag on the Booking object right away, not only on save; in this
				// branch the help icon gets no click listener.
				b.setShared(false); // Force
				switchshared.setVisibility(View.INVISIBLE);
				lblShared.setVisibility(View.INVISIBLE);
				imgSharedHelp.setVisibility(View.INVISIBLE);
			}
		}
		
		View btnsave = findViewById(R.id.editbooking_btn_save);
		btnsave.setOnClickListener(this);
		View btnBack = findViewById(R.id.editbooking_btn_back);
		btnBack.setOnClickListener(this);
	}
	
	@Override
	public void onNavigateUp() {
		_goBack();
	}
	
	public boolean onBack() {
		_goBack();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.editbooking_btn_save) {
			_save();
		} else if (v.getId() == R.id.editbooking_btn_back) {
			_goBack();
		} else if (v.getId() == R.id.editbooking_img_shared_help) {
			_showSharedHelp();
		}
	}
	
	private void _goBack() {
		// The switch is copied to the booking only in _save, so leaving here keeps the booking as
		// it was.
		tuiController.getNavigationController().gotoBookingDetails(booking);
	}
	
	private void _save() {
		
		if (booking != null) {
			// Copied before the request starts so that the manager receives the new value.
			booking.setShared(switchshared.isChecked());
		}
		
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(getString(R.string.common_sendingRequest));
		progressDialog.show();
		
		/* Process the booking edition in background */
		final EditBookingCallback callback = this;
		// Results come back through onBookingEditionOk or onBookingEditionError, which may run on
		// the background thread; that is why both post their work to the UI thread.
		AsyncUtils.execute(new Runnable() {
			public void run() {
				tuiController.getAppController()
					.getTransferBookingManager()
					.processBookingEdition(callback, booking);
			}
		});
	}
	
	@Override
	public void onBookingEditionOk(final Booking editedBooking) {
		
		tuiController.runOnUIThread(new Runnable() {
			public void run() {
				
				// Dismiss progress dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// Back to the previous state
				tuiController.backToPrevState();
			}
		});
		
	}
	
	@Override
	public void onBookingEditionError(final String errorMsg) {
		
		tuiController.runOnUIThread(new Runnable() {
			public void run() {
				
				// Dismiss progress dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// Show toast with error message
				tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
		
	}
	
	private void _showSharedHelp() {
		tuiController.showStaticInfoDialog(R.string.bookingconfirm_share_help);
	}
	
}
