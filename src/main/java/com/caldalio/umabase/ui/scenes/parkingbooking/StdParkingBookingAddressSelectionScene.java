/*
 * An address picker that starts the parking booking flow. It opens with the booking's current
 * search address, the last known location and the company id of the booking's payment profile,
 * then stores the chosen address on the booking and opens the parking list. It tracks the user's
 * location until a first fix arrives. Tracking stops when the scene pauses and is requested again
 * on resume while no fix is known. Back and up both go home.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.common.StdAddressSelectorScene2;
import com.caldalio.umabase.ui.util.AddressSelectionListener;

public class StdParkingBookingAddressSelectionScene extends StdAddressSelectorScene2 implements IParkingBookingPaymentMethodUpdateListenerScene, ILocationScene {

	/**
	 * Null until a first location is known; once it is set, tracking is never requested again.
	 */
	private volatile Location userLocation;

	public StdParkingBookingAddressSelectionScene(TakseeUIController tuiController) {
		super(tuiController,
				tuiController.getString(R.string.parkingbooking_addresssel_title),
				_getCurrentBookingAddress(tuiController),
				null,
				tuiController.getAppController().getLastLocation(),
				true,
				_getPaymentAccountForAddressSelector(tuiController),
				false,
				0, 0);

		// Every selection goes through _onAddressSelected; the askToCreateHistory flag is ignored.
		listener = new AddressSelectionListener() {
			@Override
			public void onAddressSelection(BookingAddress pickupAddress, boolean askToCreateHistory) {
				_onAddressSelected(pickupAddress);
			}
		};

		userLocation = tuiController.getLastLocation();

		if (userLocation == null)
			tuiController.requestUILocationTracking(R.string.permissionRequests_location_newbooking);
	}

	/**
	 * Static because it runs as an argument to the superclass constructor. Returns 0 when there is
	 * no booking, no user or no profile matching the booking's payment profile id.
	 */
	private static long _getPaymentAccountForAddressSelector(TakseeUIController tuiController) {
		final ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();

		if (parkingBooking != null) {
			final User user = tuiController.getCurrentUser();

			if (user != null) {
				final PaymentProfile paymentProfile = user.getPaymentProfile(parkingBooking.getPaymentProfileId());
				if (paymentProfile != null)
					return paymentProfile.getIdCompany();
			}
		}

		return 0;
	}

	private static BookingAddress _getCurrentBookingAddress(TakseeUIController tuiController) {
		ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();
		return parkingBooking == null ? null: parkingBooking.getSearchAddress();
	}

	private void _onAddressSelected(BookingAddress address) {
		ParkingBooking parkingBooking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();

		// The parking list opens even when there is no booking to store the address on.
		if (parkingBooking != null)
			parkingBooking.setSearchAddress(address);

		tuiController.getNavigationController().gotoParkingList();
	}

	@Override
	public boolean onBack() {
		onNavigateUp();
		return true;
	}

	@Override
	public void onNavigateUp() {
		tuiController.getNavigationController().gotoHome(true);
	}

	@Override
	public void pauseScene() {
		// Tracking is stopped before the superclass pauses.
		tuiController.stopUILocationTracking();
		super.pauseScene();
	}

	@Override
	public void resumeScene() {
		super.resumeScene();

		if (userLocation == null)
			tuiController.requestUILocationTracking(R.string.permissionRequests_location_newbooking);
	}

	@Override
	public void close() {
		super.close();
		tuiController.stopUILocationTracking();
	}

	@Override
	public void locationChanged(Location location) {
		// Only the first non-null fix is used; tracking stops at once, so later updates are
		// ignored.
		if (location != null && userLocation == null) {
			tuiController.stopUILocationTracking();

			userLocation = location;
			_fetchUserLocationLazy(location);
		}
	}

	@Override
	public void onParkingBookingPaymentMethodUpdated(ParkingBooking parkingBooking) {

	}
}
