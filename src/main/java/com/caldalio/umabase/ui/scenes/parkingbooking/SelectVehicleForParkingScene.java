/*
 * Lets the user pick one of the current user's vehicles for the parking booking in progress, add a
 * new vehicle, or delete one, and then moves the booking on. The constructor restores any vehicle
 * already stored on the booking, keeping it only while its id still matches a vehicle in the list.
 * Continue writes the chosen vehicle onto the booking, then either reuses booking breaks already
 * on it or fetches them off the UI thread. The callbacks switch back to the UI thread, close the
 * shared progress dialog, and then navigate or show an error. Deletion follows the same pattern
 * after a confirmation dialog and rebuilds the adapter from the user's refreshed vehicle list.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.DeleteVehicleCallback;
import com.caldalio.umabase.controller.callbacks.user.GetBookingBreaksCallback;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.parking.UserVehicleListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;

import java.util.Arrays;

public class SelectVehicleForParkingScene extends Scene implements View.OnClickListener, INavigateUpCapableScene, IBackCapableScene, AdapterView.OnItemClickListener, DeleteVehicleCallback, GetBookingBreaksCallback {

	/**
	 * Null when there was no current user at construction; replaced by a fresh array after each
	 * successful deletion, so lookups always read the field rather than keeping a reference.
	 */
	private volatile UserVehicle[] vehicles;
	private volatile UserVehicleListAdapter adapter;
	private ListView listView;
	private Button btnContinue;
	/**
	 * Shared by the breaks request and the delete request; every callback dismisses it and sets it
	 * to null.
	 */
	private ProgressDialog progressDialog;

	/**
	 * -1 means no selection, and _getSelectedVehicle treats any negative id the same way.
	 */
	private long selectedVehicleId = -1;

	public SelectVehicleForParkingScene(TakseeUIController tuiController) {
		super(tuiController, R.layout.scn_selectvehicle2park, R.string.selectvehicle2park_title, 1);

		ParkingBookingSummaryScene.skipAutoEditPaymentProfilyIfNoCard = false;

		vehicles = tuiController.getCurrentUser() == null ? null: tuiController.getCurrentUser().getVehicles();

		((Button)findViewById(R.id.selectvehicle2park_btn_add)).setOnClickListener(this);

		btnContinue = (Button)findViewById(R.id.selectvehicle2park_btn_continue);
		btnContinue.setOnClickListener(this);
		// Continue stays disabled until a stored vehicle is confirmed below or a row is tapped.
		btnContinue.setEnabled(false);

		listView = (ListView) findViewById(R.id.selectvehicle2park_list);

		if (vehicles != null) {
			final ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();

			if (parkingBooking != null && parkingBooking.getSelectedVehicle() != null) {
				selectedVehicleId = parkingBooking.getSelectedVehicle().getId();

				// The booking's stored vehicle may no longer be among the user's vehicles, for
				// example after it was deleted; the selection is then dropped from both the scene
				// and the booking.
				if (_getSelectedVehicle() != null)
					btnContinue.setEnabled(true);
				else {
					selectedVehicleId = -1;
					parkingBooking.setSelectedVehicle(null);
				}
			}

			adapter = new UserVehicleListAdapter(tuiController, vehicles, this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		else {
			// With no current user there is no list to show, and Continue stays disabled.
			listView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}

	@Override
	public boolean onBack() {
		onNavigateUp();
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.selectvehicle2park_btn_continue)
			_continueBooking();
		else if (view.getId() == R.id.selectvehicle2park_btn_add)
			_addVehicle();
	}

	private void _addVehicle() {
		tuiController.getNavigationController().gotoCreateNewVehicle();
	}

	private void _continueBooking() {
		final UserVehicle selectedVehicle = _getSelectedVehicle();
		if (selectedVehicle != null) {
			// Disabled so a second tap cannot start another request; only the breaks error path
			// turns it back on.
			btnContinue.setEnabled(false);

			final ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();
			parkingBooking.setSelectedVehicle(selectedVehicle);

			// Breaks already on the booking are reused by calling the success callback directly,
			// so both paths reach navigation the same way.
			if (parkingBooking.getSelectedBookingBreaks() != null)
				this.onGetBookingBreaksOk(parkingBooking.getSelectedBookingBreaks());
			else {
				final SelectVehicleForParkingScene callback = this;

				progressDialog = new ProgressDialog(getContext());
				progressDialog.setMessage(getString(R.string.common_sendingRequest));
				progressDialog.show();

				// The request runs off the UI thread and reports back through onGetBookingBreaksOk
				// or onGetBookingBreaksError on this scene.
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						tuiController.getAppController().getParkingBookingManager().getBookingBreaks(
								getContext(), parkingBooking.getPaymentProfileId(), parkingBooking.getTravelProgramId(), callback);
					}
				});
			}
		}
	}

	/**
	 * Linear search by id that stops at the first match; for example, id 7 with vehicles whose ids
	 * are 3, 7, 9 returns the second vehicle after two iterations. Returns null for a negative id,
	 * a null or empty array, or no match.
	 */
	private UserVehicle _getSelectedVehicle() {
		UserVehicle selectedVehicle = null;

		if (selectedVehicleId >= 0 && vehicles != null && vehicles.length > 0) {

			for (int i = 0; selectedVehicle == null && i < vehicles.length; i++) {
				selectedVehicle = vehicles[i];

				if (selectedVehicle.getId() != selectedVehicleId)
					selectedVehicle = null;
			}
		}

		return selectedVehicle;
	}

	public long getSelectedVehicleId() {
		return selectedVehicleId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's row id is stored as the vehicle id, which _getSelectedVehicle later
		// matches against vehicle ids; notifying the adapter redraws the rows after the change.
		selectedVehicleId = id;
		adapter.notifyDataSetChanged();
		btnContinue.setEnabled(true);
	}

	/**
	 * Positions at or beyond the array length are ignored. Only the confirm action clears the
	 * selection and sends the request; no cancel action is passed.
	 */
	public void _deleteVehicle(final int position) {
		if (vehicles != null && vehicles.length > position) {
			final UserVehicle vehicleToDelete = vehicles[position];

			String confirmationMessage = getString(R.string.selectvehicle2park_deleteConfirmation, vehicleToDelete.getPlate() + " " + vehicleToDelete.getBrandAndModel());

			final SelectVehicleForParkingScene callback = this;

			tuiController.askForConfirmation(
					R.string.common_confirmationTitle,
					confirmationMessage,
					getString(R.string.common_delete),
					getString(R.string.common_cancel),
					new Runnable() {
						@Override
						public void run() {
							// Cleared up front because the vehicle being deleted may be the
							// selected one.
							selectedVehicleId = -1;
							btnContinue.setEnabled(false);

							progressDialog = new ProgressDialog(getContext());
							progressDialog.setMessage(getString(R.string.common_sendingRequest));
							progressDialog.show();

							AsyncUtils.execute(new Runnable() {
								@Override
								public void run() {
									tuiController.getAppController().getParkingBookingManager().requestDeleteVehicle(
											getContext(), vehicleToDelete.getId(), callback);
								}
							});
						}
					},
					null);
		}
	}

	@Override
	public void onVehicleDeletedOk(long vehicleId) {
		final SelectVehicleForParkingScene that = this;

		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Re-reads the list from the current user, so it relies on the user's vehicles
				// already reflecting the deletion.
				vehicles = tuiController.getCurrentUser().getVehicles();
				selectedVehicleId = -1;
				btnContinue.setEnabled(false);

				if (Debug.DEBUG)
					Debug.d("SelectVehicleForParkingScene.onVehicleDeletedOk: " + Arrays.toString(vehicles));

				// A null list becomes an empty array so the adapter and later lookups always get
				// an array.
				if (vehicles == null)
					vehicles = new UserVehicle[]{};

				// A new adapter is built because the array reference changed.
				adapter = new UserVehicleListAdapter(tuiController, vehicles, that);
				listView.setAdapter(adapter);

				tuiController.showToast(R.string.selectvehicle2park_vehicleDeletedOk, false, TakseeUIController.MSGTYPE_INFO_OK);
			}
		});
	}

	@Override
	public void onVehicleDeleteError(final String error) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	@Override
	public void onGetBookingBreaksOk(final BookingBreak[] breaks) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// If the booking is gone, the dialog still closes but no navigation happens.
				ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();
				if (parkingBooking != null) {
					parkingBooking.setSelectedBookingBreaks(breaks);
					tuiController.getNavigationController().gotoParkingBookingExtraFields();
				}
			}
		});
	}

	@Override
	public void onGetBookingBreaksError(final String error) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Re-enabled so the user can retry.
				btnContinue.setEnabled(true);

				tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}
}
