/*
 * Builds a payment settings screen for the current user once, at construction: a header and one
 * clickable row per payment profile that opens its details, an optional item for adding a business
 * payment method, and, when card payment is enabled, a card header, one row per card and an
 * add-card item. Every row, header and add item is preceded by an inflated separator in a single
 * vertical container. _deleteCard asks for confirmation, removes the card on a background thread
 * and, on success, asks the controller to repaint the current scene. Back and up both go to the
 * home scene.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.RemoveCardProcessCallback;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentConfigBankCardListAdapter;
import com.caldalio.umabase.ui.adapters.common.PaymentConfigProfileListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

public class StdPaymentConfigScene extends Scene implements View.OnClickListener, INavigateUpCapableScene, IBackCapableScene {

	public StdPaymentConfigScene(final TakseeUIController tuiController) {
		super(tuiController, R.layout.scn_std_paymentconfig, R.string.paymentconfig_title, 1);
		LinearLayout container = (LinearLayout) findViewById(R.id.paymentconfig_container);
		// Requires a logged-in user; with no current user this call fails.
		PaymentProfile[] pps = tuiController.getCurrentUser().getPaymentProfiles();
		// Post Pay Profiles
		TextView txtHeader = (TextView) tuiController.inflateView(R.layout.item_paymentconfig_header, container, false);
		txtHeader.setText(R.string.paymentconfig_header_pps);
		container.addView(txtHeader);
		// The adapter only builds row views; rows are added straight into the LinearLayout rather
		// than through a list view.
		PaymentConfigProfileListAdapter adapter = new PaymentConfigProfileListAdapter(tuiController, pps);
		if (pps != null && pps.length > 0) {
			for (int i=0; i<pps.length; i++) {
				View vi= adapter.getView(i, null, container);
				// A final copy per row, so each click listener opens its own profile.
				final PaymentProfile fpp = adapter.getItem(i);
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tuiController.getNavigationController().gotoPaymentProfileDetails(fpp);
					}
				});
				// The separator goes before each row, so two profiles give header, separator, row,
				// separator, row.
				_addSeparator(container);
				container.addView(vi);
			}
		}
		if (tuiController.getAppCustomization().enableUserAuthorizations()) {
			_addCreateItem(container, R.string.paymentprofiles_addBusinessPM, R.drawable.ic_add_payprofile, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tuiController.getNavigationController().gotoStdAddAuthorization();
				}
			});
		}

		// BANK CARDS
		if (tuiController.getAppCustomization().enablePayWithCard()) {
			txtHeader =(TextView) tuiController.inflateView(R.layout.item_paymentconfig_header, container, false);
			txtHeader.setText(R.string.paymentconfig_header_cards);
			_addSeparator(container);
			container.addView(txtHeader);

			CreditCard[] cards = tuiController.getCurrentUser().getCards();
			// A null card list becomes an empty array, so the adapter never receives null and only
			// the header and add-card item are shown.
			if (cards == null) {
				cards = new CreditCard[0];
			}
			// The scene itself is passed to the card adapter.
			PaymentConfigBankCardListAdapter bcAdapter = new PaymentConfigBankCardListAdapter(getContext(), cards, this, true);
			if (cards != null && cards.length > 0) {
				for (int i=0; i<cards.length; i++) {
					View vi= bcAdapter.getView(i, null, container);
					_addSeparator(container);
					container.addView(vi);
				}
			}
			_addCreateItem(container, R.string.paymentmethods_addCard, R.drawable.ic_add_card, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tuiController.getNavigationController().gotoStdAddCard(null);
				}
			});
		}

	}

	// ##########
	// ### HELPER methods
	// ##########
	private void _addCreateItem(LinearLayout container, int labelResId, int iconResId, View.OnClickListener onClickListener) {
		// The add item also gets a separator above it, keeping the same spacing as the data rows.
		_addSeparator(container);
		ViewGroup vg = (ViewGroup) tuiController.inflateView(R.layout.item_paymentconfig_add, container, false);
		((ImageView)vg.findViewById(R.id.itemadd_img)).setImageResource(iconResId);
		((TextView)vg.findViewById(R.id.itemadd_txt)).setText(labelResId);
		vg.setClickable(true);
		vg.setFocusable(true);
		vg.setOnClickListener(onClickListener);
		container.addView(vg);
	}

	private void _addSeparator(LinearLayout container) {
		// Inflating with attach set to true adds the separator to the container directly, so the
		// returned view is not needed.
		tuiController.inflateView(R.layout.item_paymentconfig_separator, container, true);
	}

	@Override
	public void onClick(View v) {}

	// #################################
	// #### IBackCapableScene / INavigateUpCapableScene methods
	// #################################

	@Override
	public boolean onBack() {
		// Always reports the back press as handled, because it is turned into navigation home.
		this.onNavigateUp();
		return true;
	}

	@Override
	public void onNavigateUp() {
		tuiController.getNavigationController().gotoHome(true);
	}

	// #########
	// ### BUILDER helper client methods
	// #########
	public void _deleteCard(final CreditCard bankCard) {
		// A null card does nothing and shows no confirmation.
		if (bankCard != null) {
			tuiController.askForConfirmation(R.string.common_confirmationTitle, R.string.paymentmethods_removeCardConfiration, R.string.common_delete, R.string.common_cancel, new Runnable() {
				@Override
				public void run() {
					// Kept in a final local so both result callbacks can dismiss it.
					final ProgressDialog dialog = new ProgressDialog(getContext());
					dialog.setMessage(getString(R.string.common_sendingRequest));
					dialog.show();
					AsyncUtils.execute(new Runnable() {
						@Override
						public void run() {
							tuiController.getAppController().getCommonBookingManager().processRemoveCard(new RemoveCardProcessCallback() {
								@Override
								public void onRemoveCardOk() {
									// The removal result arrives off the UI thread, so dismissing
									// and repainting are posted back to it.
									tuiController.runOnUIThread(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
											tuiController.showToast(R.string.paymentmethods_cardRemovedOk, true, TakseeUIController.MSGTYPE_INFO_OK);
											// Repaint is requested only on success; on error the
											// existing card list stays as it is.
											tuiController.repaintCurrentScene(false);
										}
									});
								}

								@Override
								public void onRemoveCardError(final String errorMesagge) {
									tuiController.runOnUIThread(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
											tuiController.showToast(errorMesagge, true, TakseeUIController.MSGTYPE_ERROR);
										}
									});
								}
							}, getContext(), bankCard);
						}
					});
				}
			});
		}
	}


}
