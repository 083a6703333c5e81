/*
 * Checks on a background thread whether on-street parking is possible at a location, then either
 * runs the first usable action or backs out with an error. The constructor starts the check and
 * shows an indeterminate progress bar. The result and error callbacks may arrive off the UI
 * thread, so each one posts its work to the UI thread through the controller. When the payment
 * profile is incomplete, processIsProfileIncompleteError can send the user to edit that profile.
 * Back and navigate-up both simply return to the previous state.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.CheckCanParkHereCallback;
import com.caldalio.umabase.model.parking.CanParkHereResult;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.util.AsyncUtils;

public class OnStreetParkingLinkScene extends Scene implements CheckCanParkHereCallback, IBackCapableScene, INavigateUpCapableScene{
	private final long ppId;
	private final long tpId;
	private final Location refLocation;

	public OnStreetParkingLinkScene(final TakseeUIController tuiController, long ppId, long tpId, Location refLocation) {
		super(tuiController, R.layout.scn_onstreetparkinglink, 0, 1, 0, false);
		this.ppId = ppId;
		this.tpId = tpId;
		this.refLocation = refLocation;

		ProgressBar progressBar = findViewById(R.id.onstreetparkinglink_progress);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);

		// An explicit reference location wins over the controller's last known location. If
		// neither exists, the check is sent with latitude and longitude 0.
		final Location loc = refLocation != null ? refLocation : tuiController.getLastLocation();
		final double lat = loc == null ? 0 : loc.getLatitude();
		final double lon = loc == null ? 0 : loc.getLongitude();
		final CheckCanParkHereCallback callback = this;
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				tuiController.getAppController().getParkingBookingManager().checkCanParkHere(getContext(), lat, lon, ppId, callback);
			}
		});
	}

	@Override
	public void onCheckCanParkHereResult(final CanParkHereResult result, long ppId, double lat, double lon) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Any of three cases ends the scene with the same toast: no result, on-street
				// parking not offered here, or no available deeplink action.
				if(result == null || !result.isOnStreetAvailable() || _getFirstAvaliableAction(result.getActions()) == null){
					tuiController.backToPrevState();
					tuiController.showToast(R.string.onstreetparking_error_notavailablehere, true, TakseeUIController.MSGTYPE_ERROR);
				}
				else{
					MobilityServiceAction firstAction = _getFirstAvaliableAction(result.getActions());
					if(firstAction != null){
						// This uses the scene's own ppId field, not the ppId the callback passed
						// in.
						ParkingBookingHelper.runOnStreetParkingAction(tuiController, firstAction, OnStreetParkingLinkScene.this.ppId, tpId, refLocation);
					}
				}
			}
		});
	}

	@Override
	public void onCheckCanParkHereError(final String msg, final boolean isPaymentProfileIncomplete, final long ppId, double lat, double lon) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// An incomplete payment profile is handled by the shared static routine. Any other
				// error leaves the scene and shows the message as given.
				if(isPaymentProfileIncomplete){
					OnStreetParkingLinkScene.processIsProfileIncompleteError(tuiController, msg, ppId);
				}
				else {
					tuiController.backToPrevState();
					tuiController.showToast(msg, true, TakseeUIController.MSGTYPE_ERROR);
				}
			}
		});
	}

	/**
	 * Always shows the error first. It opens the profile editor only when ppId is positive, a user
	 * with a positive id is signed in, and that user has a profile with this id. In every other
	 * case it goes back one state.
	 */
	public static void processIsProfileIncompleteError(final TakseeUIController tuiController, final String errorMsg, final long ppId) {
		tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);

		if(ppId > 0){
			PaymentProfile paymentProfile = null;
			User user = tuiController.getCurrentUser();
			if(user != null && user.getId() > 0){
				paymentProfile = user.getPaymentProfile(ppId);
			}
			if(paymentProfile != null){
				tuiController.getNavigationController().gotoEditPaymentProfile(paymentProfile, new IPaymentProfileEditor() {
					@Override
					public void onEditionFinished(PaymentProfile paymentProfile) {
						// The add-card state is removed from the navigation stack before going
						// back. After going back, both the edit state and the add-card state are
						// removed again, so neither remains reachable by back.
						tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
						tuiController.backToPrevState();
						tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
						tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
					}

					@Override
					public void _editPaymentProfile(PaymentProfile paymentProfile) {
					}
				});
			}
			else{
				tuiController.backToPrevState();
			}
		}
		else{
			tuiController.backToPrevState();
		}
	}

	/**
	 * Returns the first action that is both available and of deeplink type. It returns null for a
	 * null or empty array or when nothing matches. For example, [unavailable deeplink, available
	 * deeplink] gives the second action, and the loop stops as soon as it finds one.
	 */
	private MobilityServiceAction _getFirstAvaliableAction(MobilityServiceAction[] actions){
		MobilityServiceAction firstAction = null;
		if(actions != null && actions.length > 0){
			for(int i=0; i<actions.length && firstAction == null; i++){
				firstAction = actions[i];
				if(!firstAction.isAvailable() || !firstAction.isTypeDeeplink()){
					firstAction = null;
				}
			}
		}
		return firstAction;
	}

	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}

	@Override
	public boolean onBack() {
		onNavigateUp();
		// Returning true marks the back press as handled.
		return true;
	}
}
