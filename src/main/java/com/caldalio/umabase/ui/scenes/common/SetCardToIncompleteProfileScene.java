/*
 * Lists the incomplete payment profiles of a newly added card. Tapping a profile searches, on a
 * background thread, for that profile's payment method tied to the card and asks the booking
 * manager to edit the profile with it. processingPP blocks a second edit while one runs. It is
 * cleared on the UI thread when no method matches, or when the callback reports success (which
 * leaves the scene) or an error (which shows a toast).
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.EditPaymentProfileCallback;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentConfigProfileListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

public class SetCardToIncompleteProfileScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, EditPaymentProfileCallback {

	private final ProgressBar progressBar;
	/**
	 * Volatile because it is set inside the synchronized addCardToPP and cleared in runnables
	 * posted to the UI thread.
	 */
	private volatile boolean processingPP;

	public SetCardToIncompleteProfileScene(
		TakseeUIController controller, 
		final CreditCard newCard) {

		super(controller, R.layout.scn_setcardincompletepp, R.string.addcard_title, 1, 0, true);
		this.progressBar = (ProgressBar) findViewById(R.id.setcardincompletepp_progress);
		_hideProgress();
		
		//Setup header with provided card
		TextView txtHeader = (TextView) findViewById(R.id.setcardincompletepp_txt_header);
		txtHeader.setText(getString(R.string.setcardincompletepp_header, newCard.getDisplayName()));
		
		//Fill with all incomplete profiles
		ViewGroup panelPPs = (ViewGroup) findViewById(R.id.setcardincompletepp_panel_container);
		// A null array shows only the header, and an empty one adds no rows and no trailing
		// separator.
		PaymentProfile[] incompleteProfiles = newCard.getIncompleteProfiles();
		if (incompleteProfiles != null) {
			PaymentConfigProfileListAdapter adapter = new PaymentConfigProfileListAdapter(controller, incompleteProfiles);
			for (int i = 0; i < incompleteProfiles.length; i++) {
				final PaymentProfile pp = incompleteProfiles[i];
				View view = adapter.getView(i, null, panelPPs);
				// Each row gets a separator above it and one more follows the last. Example: two
				// profiles give sep, row, sep, row, sep.
				_addSeparator(panelPPs);
				panelPPs.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addCardToPP(newCard, pp);
					}
				});
			}
			if (incompleteProfiles.length > 0) {
				_addSeparator(panelPPs);
			}
		}
	}

	private synchronized void addCardToPP(final CreditCard card, final PaymentProfile pp) {
		// A tap while an edit is in flight is dropped, not queued.
		if (!processingPP) {
			processingPP = true;
			_showProgress();
			// Captured here because inside the Runnable, this would mean the Runnable.
			final EditPaymentProfileCallback callback = this;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					ProfilePaymentMethod ppm = null;
					ProfilePaymentMethod[] pms = pp.getProfilePaymentMethods();
					if (pms != null && pms.length > 0) {
						// Stops at the first method whose card id equals the new card's id.
						for (int i = 0; ppm == null && i < pms.length; i++) {
							ppm = pms[i];
							if (ppm.getIdCard() != card.getId()) {
								ppm = null;
							}
						}
					}
					if (ppm != null) {
						// Called from the background thread, so the callbacks below post their UI
						// work.
						tuiController.getAppController().getCommonBookingManager().
							processEditPaymentProfile(callback, pp, ppm);	
					} else {
						// With no matching method, the scene only unlocks and hides progress,
						// showing no message.
						tuiController.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								processingPP = false;
								_hideProgress();
							}
						});
					}
				}
			});
		}
	}

	private void _showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
	}

	private void _hideProgress() {
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void _addSeparator(ViewGroup panel) {
		panel.addView(tuiController.inflateView(R.layout.item_paymentconfig_separator, panel, false));
	}
		
	@Override
	public boolean onBack() {
		// Returning true marks the back press as handled by this scene.
		onNavigateUp();
		return true;
	}

	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}
	
	//EditPaymentProfileCallback.
	
	@Override
	public void onPayProfileUpdatedOk() {
		// The flag is cleared before navigating away, on the UI thread, like the no-match path.
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				processingPP = false;
				_hideProgress();				
				onNavigateUp();
			}
		});
	}

	@Override
	public void onPayProfileUpdateError(final String error) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				processingPP = false;
				_hideProgress();				
				tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

}
