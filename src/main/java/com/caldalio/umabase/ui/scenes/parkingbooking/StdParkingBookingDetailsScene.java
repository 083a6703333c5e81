/*
 * Shows the details of one parking booking and lets the user open its location, call the provider
 * or cancel it. The constructor draws the booking with _showDynamicBookingData. If the last sync
 * is more than 30 seconds old, it also asks the booking manager to sync in a background task. The
 * same draw method runs again after a successful cancellation or when onParkingBookingUpdated
 * delivers a matching booking, so it sets each view's text, visibility and listener on both
 * branches. A cancellation goes from a tap, through a confirmation dialog, to a background request
 * whose result arrives through the two cancellation callbacks; cancellationRequested blocks repeat
 * taps while it is pending.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.ParkingBookingCancellationProcessCallback;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The scene is its own click listener, cancellation callback and update listener, so the booking
 * manager and the views call back into this instance directly.
 */
public class StdParkingBookingDetailsScene extends Scene implements INavigateUpCapableScene, IBackCapableScene, View.OnClickListener, ParkingBookingCancellationProcessCallback,
		IParkingBookingUpdateListenerScene {

	/**
	 * The field is replaced on the UI thread by onParkingBookingUpdated and read by the background
	 * cancellation task, which is why it is volatile.
	 */
	private volatile ParkingBooking booking;
	/**
	 * Set on the UI thread when the user confirms, and cleared by the cancellation callbacks or by
	 * cancelling the dialog; onClick reads it to drop cancel taps while a request is pending.
	 */
	private volatile boolean cancellationRequested = false;

	/**
	 * This dialog exists only while a cancellation request is in flight; the result callbacks
	 * dismiss it and set it back to null.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog cancellationDialog;

	public StdParkingBookingDetailsScene(final TakseeUIController tuiController, final ParkingBooking booking) {
		super(tuiController, R.layout.scn_std_parkingbookingdetails, R.string.bookingdetails_title, 1, 0, true);
		this.booking = booking;

		_showDynamicBookingData();

		// The booking is synced only when its last sync is older than 30 seconds. For example, a
		// sync 45 s ago passes the check, while one 10 s ago skips it.
		boolean doSync = booking.getLastSyncTS() + 30000 < System.currentTimeMillis(); // 30 seconds
		if (doSync) {
			// The sync runs off the UI thread, and its failures are only logged, so the scene
			// keeps showing the data it already drew.
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					try {
						tuiController.getAppController().getParkingBookingManager().syncParkingBooking(booking);
					} catch (Exception ex) {
						Debug.e("Error refreshing parking booking", ex);
					}
				}
			});
		}
	}

	/**
	 * Redraws every view from the booking field. A null booking leaves the views untouched. Each
	 * optional section sets its views both ways so that a later redraw clears what an earlier
	 * booking showed.
	 */
	private void _showDynamicBookingData() {


		if (booking != null) {

			TextView txtState = (TextView) findViewById(R.id.parkingbookingdetails_txt_state);
			TextView txtPassengerNotes = (TextView) findViewById(R.id.parkingbookingdetails_txt_passengerNotes);
			TextView txtBookingRef = (TextView) findViewById(R.id.parkingbookingdetails_txt_bookingRef);
			TextView txtParkingName = (TextView) findViewById(R.id.parkingbookingdetails_txt_parkingName);
			TextView txtParkingLocation = (TextView) findViewById(R.id.parkingbookingdetails_txt_parkingLocation);
			TextView txtStartDate = (TextView) findViewById(R.id.parkingbookingdetails_txt_startDate);
			TextView txtEndDate = (TextView) findViewById(R.id.parkingbookingdetails_txt_endDate);
			final TextView txtPaymentTitle = (TextView) findViewById(R.id.parkingbookingdetails_txt_paymentTitle);
			final ImageView imgPaymentIcon = (ImageView) findViewById(R.id.parkingbookingdetails_img_paymentIcon);
			final TextView txtPaymentPrice = (TextView) findViewById(R.id.parkingbookingdetails_txt_paymentPrice);
			TextView txtContactName = (TextView) findViewById(R.id.parkingbookingdetails_txt_contactName);
			TextView txtContactEmail = (TextView) findViewById(R.id.parkingbookingdetails_txt_contactEmail);
			TextView txtContactPhone = (TextView) findViewById(R.id.parkingbookingdetails_txt_contactPhone);
			TextView txtCancellationTerms = (TextView) findViewById(R.id.parkingbookingdetails_txt_cancellationTerms);
			TextView lblCancellationTermsTitle = (TextView) findViewById(R.id.parkingbookingdetails_lbl_cancellationTermsTitle);
			TextView lblCallProvider = (TextView) findViewById(R.id.parkingbookingdetails_lbl_callProvider);
			TextView lblCancel = (TextView) findViewById(R.id.parkingbookingdetails_lbl_cancel);

			// Provider
			View itemProviderSeparator = findViewById(R.id.parkingbookingdetails_separator_provider);
			TextView itemProviderTitle = (TextView) findViewById(R.id.parkingbookingdetails_lbl_providerTitle);
			TextView itemProviderName = (TextView) findViewById(R.id.parkingbookingdetails_txt_provider);

			// Vehicle
			View itemVehicleSeparator = findViewById(R.id.parkingbookingdetails_separator_vehicle);
			TextView itemVehicleTitle = (TextView) findViewById(R.id.parkingbookingdetails_lbl_vehicleTitle);
			View itemVehicleRowPlate = findViewById(R.id.parkingbookingdetails_row_vehicle_plate);
			TextView itemVehiclePlate = (TextView) findViewById(R.id.parkingbookingdetails_txt_vehiclePlate);
			View itemVehicleRowModel = findViewById(R.id.parkingbookingdetails_row_vehicle_model);
			TextView itemVehicleModel = (TextView) findViewById(R.id.parkingbookingdetails_txt_vehicleModel);


			final Resources r = getContext().getResources();
			int stateColorId = ParkingBookingHelper.getParkingBookingColorId(this.booking);
			// The state colour comes from the helper as a resource id and is resolved here.
			int color = r.getColor(stateColorId);
			txtState.setBackgroundColor(color);
			// The label text colour follows the background's relative luminance, which runs from 0
			// to 1. White (1.0) gets the dark text colour, while pure red (about 0.21) gets white
			// text.
			double luma = ColorUtils.calculateLuminance(color);
			txtState.setTextColor(luma > 0.5 ? r.getColor(R.color.text_dark) : Color.WHITE);

			// The cancelled flag takes priority over whatever status text the booking carries.
			if (booking.isCancelled())
				txtState.setText(R.string.bookingdetails_state_cancelled);
			else
				txtState.setText(booking.getStatusText());

			if (StringUtils.isNoEmpty(booking.getPassengerNotes())) {
				txtPassengerNotes.setVisibility(View.VISIBLE);
				txtPassengerNotes.setText(booking.getPassengerNotes());
			}
			else
				txtPassengerNotes.setVisibility(View.GONE);

			// The reference shown to the user is the supplier's numeric booking id, not the
			// booking's own id.
			txtBookingRef.setText(Long.toString(booking.getIdSupplierBooking()));
			txtParkingName.setText(booking.getParkingName());
			txtParkingLocation.setText(booking.getParkingAddress());
			// A latitude and longitude that are both zero mean "no coordinates". In that case the
			// row loses its chevron and listener, so tapping it does nothing.
			if (booking.getParkingLat() != 0 || booking.getParkingLon() != 0) {
				txtParkingLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location2, 0, R.drawable.ic_next, 0);
				txtParkingLocation.setOnClickListener(this);
			}
			else {
				txtParkingLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location2, 0, 0, 0);
				txtParkingLocation.setOnClickListener(null);
			}

			// The preformatted strings are the fallback. They are replaced only when a time zone
			// is named and both timestamps are positive.
			String startDate = booking.getDateInitFormatted();
			String endDate = booking.getDateEndFormatted();
			if (StringUtils.isNoEmpty(booking.getTimeZone()) && booking.getDateInitTS() > 0 && booking.getDateEndTS() > 0) {
				try {
					// TimeZone.getTimeZone returns GMT for an unknown id instead of throwing, so
					// an unrecognised zone formats the dates in GMT.
					Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone(booking.getTimeZone()));
					cal.setTimeInMillis(booking.getDateInitTS());
					startDate = FormatterUtils.formatPickupDate(getContext(), cal) + "\n" + FormatterUtils.formatDateTimeHHMM(cal);
					cal.setTimeInMillis(booking.getDateEndTS());
					endDate = FormatterUtils.formatPickupDate(getContext(), cal) + "\n" + FormatterUtils.formatDateTimeHHMM(cal);
				} catch (Exception ex) {
					Debug.e("Error formatting parking booking dates", ex);
				}
			}
			txtStartDate.setText(startDate);
			txtEndDate.setText(endDate);

			txtContactName.setText(booking.getCustomerName());
			txtContactEmail.setText(booking.getCustomerEmail());
			txtContactPhone.setText(booking.getCustomerPhone());
			// The provider section appears only for bookings that use the Parkimeter protocol.
			if (booking.isParkimeterProtocol()) {
				itemProviderSeparator.setVisibility(View.VISIBLE);
				itemProviderTitle.setVisibility(View.VISIBLE);
				itemProviderName.setVisibility(View.VISIBLE);
			}
			else {
				itemProviderSeparator.setVisibility(View.GONE);
				itemProviderTitle.setVisibility(View.GONE);
				itemProviderName.setVisibility(View.GONE);
			}

			txtPaymentTitle.setText(booking.getPaymentMethodDescription());
			// The server-formatted price wins. Otherwise a positive customer price is formatted
			// with two decimals and grouping in the default locale; for example, 1234.5 becomes
			// "1,234.50 €" where commas group. A price of zero or less shows nothing.
			if (StringUtils.isNoEmpty(booking.getPriceFormatted()))
				txtPaymentPrice.setText(booking.getPriceFormatted());
			else if (booking.getPriceCustomer() > 0)
				txtPaymentPrice.setText(String.format("%,.2f €", booking.getPriceCustomer()));
			else
				txtPaymentPrice.setText("");

			String icon = booking.getPaymentMethodIconURL();
			if (ValidationUtils.isNoEmpty(icon)) {
				final RemoteFilesCache cache = RemoteFilesCache.getInstance(tuiController.getContext());
				// A cache miss returns null, and setting that null clears any icon left from an
				// earlier draw before the download starts.
				Bitmap b = cache.getCachedBitmapXXHD(icon, tuiController.getContext(), false);
				imgPaymentIcon.setImageBitmap(b);
				imgPaymentIcon.setAlpha(0.7f);
				if (b == null) {
					// On a miss the icon is downloaded. The completion handler may run on another
					// thread, so the bitmap is loaded and applied through runOnUIThread.
					cache.downloadFile(
							icon, new RemoteFileDownloadedCallback() {
								@Override
								public void onFileDownloadedOK(final String fullPath) {
									tuiController.runOnUIThread(new Runnable() {
										@Override
										public void run() {
											// The second lookup uses the downloaded file's path,
											// not the original URL.
											Bitmap b = cache.getCachedBitmapXXHD(fullPath, tuiController.getContext(), false);
											imgPaymentIcon.setImageBitmap(b);
											imgPaymentIcon.setAlpha(0.7f);
										}
									});
								}
							}, tuiController.getContext());
				}
			}
			else {
				imgPaymentIcon.setImageDrawable(null);
			}

			// A booking with no vehicle yields null for both values, which hides the whole vehicle
			// section below.
			String plate = booking.getUserVehicle() == null ? null : booking.getUserVehicle().getPlate();
			String desc = booking.getUserVehicle() == null ? null : booking.getUserVehicle().getBrandAndModel();

			// The section header shows if either value is present, and each row is then shown or
			// hidden on its own.
			if (StringUtils.isNoEmpty(plate) || StringUtils.isNoEmpty(desc)) {
				itemVehicleSeparator.setVisibility(View.VISIBLE);
				itemVehicleTitle.setVisibility(View.VISIBLE);

				if (StringUtils.isNoEmpty(plate)) {
					itemVehicleRowPlate.setVisibility(View.VISIBLE);
					itemVehiclePlate.setText(plate);
				} else
					itemVehicleRowPlate.setVisibility(View.GONE);

				if (StringUtils.isNoEmpty(desc)) {
					itemVehicleRowModel.setVisibility(View.VISIBLE);
					itemVehicleModel.setText(desc);
				} else
					itemVehicleRowModel.setVisibility(View.GONE);
			} else {
				itemVehicleSeparator.setVisibility(View.GONE);
				itemVehicleTitle.setVisibility(View.GONE);
				itemVehicleRowPlate.setVisibility(View.GONE);
				itemVehicleRowModel.setVisibility(View.GONE);
			}

			// Empty terms also hide the terms title, so no orphan heading is left.
			if (StringUtils.isNoEmpty(booking.getCancellationTerms())) {
                txtCancellationTerms.setText(booking.getCancellationTerms());
                lblCancellationTermsTitle.setVisibility(View.VISIBLE);
            }
            else {
                txtCancellationTerms.setText("");
                lblCancellationTermsTitle.setVisibility(View.GONE);
            }

            // This counts the visible actions, starting with the call action assumed present. No
            // phone takes it to 0, and a cancellable booking adds 1, giving 0, 1 or 2.
            int nActions = 1;
            if (StringUtils.isNoEmpty(booking.getProviderContactPhone())) {
                lblCallProvider.setVisibility(View.VISIBLE);
                lblCallProvider.setOnClickListener(this);
            }
            else {
                // INVISIBLE rather than GONE keeps each action's space in the layout, so the other
                // action does not shift.
                lblCallProvider.setVisibility(View.INVISIBLE);
                lblCallProvider.setOnClickListener(null);
                nActions--;
            }

            if (booking.isCancellable() && !booking.isCancelled()) {
                lblCancel.setVisibility(View.VISIBLE);
                lblCancel.setOnClickListener(this);
                nActions++;
            }
            else {
                lblCancel.setVisibility(View.INVISIBLE);
                lblCancel.setOnClickListener(null);
            }
            // The actions heading is hidden only when neither action is shown.
            findViewById(R.id.parkingbookingdetails_lbl_actionsTitle).setVisibility(nActions > 0 ? View.VISIBLE : View.INVISIBLE);
        }

    }

	@Override
	public void onNavigateUp() {
		// With no earlier state to return to, navigation falls back to the home screen.
		if (tuiController.getPrevStateId() > 0)
			tuiController.backToPrevState();
		else
			tuiController.getNavigationController().gotoHome(true);
	}

	@Override
	public boolean onBack() {
		// Returning true marks the back press as handled after running the same navigation as Up.
		onNavigateUp();
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.parkingbookingdetails_txt_parkingLocation)
			_openParkingLocation();
		else if (view.getId() == R.id.parkingbookingdetails_lbl_callProvider)
			_dialProviderPhone();
		else if (view.getId() == R.id.parkingbookingdetails_lbl_cancel) {
			// While a request is pending, further cancel taps are ignored.
			if (!cancellationRequested)
				_requestCancellation(null);
		}
	}

	/**
	 * Builds and shows the confirmation dialog. The dialog's comments field is hidden, and its
	 * body is replaced by the booking's cancellation terms when there are any.
	 */
	private void _requestCancellation(final String comments) {
        AlertDialog.Builder dlgConfirm = DialogUtils.getAlertBuilder(tuiController.getActivity());
        dlgConfirm.setTitle(R.string.bookingdetails_cancel);
        dlgConfirm.setView(tuiController.inflateView(R.layout.dlg_cancellationconfirm));
        // The anonymous listeners need the scene itself as the cancellation callback, so it is
        // captured here.
        final StdParkingBookingDetailsScene callback = this;
        dlgConfirm.setPositiveButton(R.string.common_yesProceed, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                // Calling dismiss() rather than cancel() skips the OnCancelListener below, so the
                // flag set here on the UI thread is not cleared while the request is pending.
                dialog.dismiss();
                cancellationDialog = null;
                cancellationRequested = true;

                // The progress dialog is stored in the field so that whichever result callback
                // arrives can dismiss it.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();

                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flag was already set on the UI thread when the user confirmed, so
                        // further taps are ignored until a result arrives.
                        tuiController.getAppController().getParkingBookingManager().processCancelParkingBooking(callback, getContext(), booking, null);
                    }
                });
            }
        });
        dlgConfirm.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss() makes the listener below run, which clears the
                // dialog reference and the pending flag.
                dialog.cancel();
            }
        });
        // This also runs when the dialog is cancelled by the back key or an outside tap, not only
        // by the No button.
        dlgConfirm.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancellationDialog = null;
                cancellationRequested = false;
            }
        });

		cancellationDialog = dlgConfirm.create();
		cancellationDialog.show();

		// The dialog's child views are looked up only after show(), since its content is in place
		// by then.
		cancellationDialog.findViewById(R.id.dlgcancelconfirm_et_comments).setVisibility(View.GONE);
		if (StringUtils.isNoEmpty(booking.getCancellationTerms())) {
            TextView txtTerms = (TextView) cancellationDialog.findViewById(R.id.dlgcancelconfirm_txt_body);
            txtTerms.setText(booking.getCancellationTerms());
        }
	}

	private void _dialProviderPhone() {
        // Any exception from dialing is swallowed, so a failure leaves the scene unchanged and
        // shows nothing.
        if (booking != null && StringUtils.isNoEmpty(booking.getProviderContactPhone())) {
            try {
                tuiController.dialPhone(booking.getProviderContactPhone());
            } catch (Exception e) {
                // Dialing failures are ignored
            }
        }
    }

    private void _openParkingLocation() {
        // The same zero check used when drawing guards against opening maps at 0,0.
        if (booking != null && (booking.getParkingLon() != 0 || booking.getParkingLat() != 0))
            tuiController.openMapsApp(booking.getParkingLat(), booking.getParkingLon(), booking.getParkingAddress());
    }


	@Override
	public void onParkingBookingCancellationOk(ParkingBooking booking) {
		// The flag is cleared before the UI work is posted, so a new cancel tap is accepted from
		// this point on.
		cancellationRequested = false;

		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The scene redraws from its own booking field.
				_showDynamicBookingData();
			}
		});
	}

	@Override
	public void onParkingBookingCancellationError(ParkingBooking booking, final String error) {
		// On failure the flag is cleared, so the user can try again after the error toast.
		cancellationRequested = false;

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
	public void onParkingBookingUpdated(final ParkingBooking updatedBooking) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// An update is applied when the scene has no booking yet or when the ids match. A
				// null update is ignored, and so is an update for a different booking; for
				// example, while booking 7 is shown, an update for booking 9 is dropped.
				if ((booking == null && updatedBooking != null) || (booking != null && updatedBooking != null && booking.getId() == updatedBooking.getId())) {
					booking = updatedBooking;
					_showDynamicBookingData();
				}
			}
		});
	}

}
