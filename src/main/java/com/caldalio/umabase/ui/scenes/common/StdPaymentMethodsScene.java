/*
 * Builds the list of payment methods the current user can see and, when a selection listener is
 * given, lets them pick one. The constructor gathers PaymentMethodDescriptor entries in a fixed
 * order: stored credit cards first. In selection mode only, it then adds the user's authorizations
 * and the generic method entries that the app customization allows for the current booking and
 * user. With a listener, tapping a row hands its descriptor to the listener and pops this scene;
 * without one the list is view-only. _deleteCard asks for confirmation, removes a card in the
 * background and reopens the scene so the list is rebuilt.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.RemoveCardProcessCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.user.Authorization;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.PaymentMethodDescriptor;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentMethodListAdapter;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

import java.util.ArrayList;

public class StdPaymentMethodsScene extends Scene implements AdapterView.OnItemClickListener,INavigateUpCapableScene, View.OnClickListener {
	public interface OnPaymentMethodSelectionListener {
		void onPaymentMethodSelected(PaymentMethodDescriptor pmDescriptor);
	}

	/**
	 * Null means browse mode: no authorizations or generic entries are added and rows cannot be
	 * tapped. It is kept so _deleteCard can reopen the scene in the same mode.
	 */
	private OnPaymentMethodSelectionListener selectionListener;
	/**
	 * Stays null when nothing was collected, because it is only built when the list is shown;
	 * onItemClick is attached only in that same branch.
	 */
	private ListAdapter adapter;

	public StdPaymentMethodsScene(TakseeUIController tuiController, OnPaymentMethodSelectionListener selectionListener) {
		super(tuiController, R.layout.scn_std_paymentmethods, R.string.paymentmethods_title, 1, _getMenuId(tuiController), true);
		this.selectionListener = selectionListener;

		ArrayList<PaymentMethodDescriptor> _pms = new ArrayList<>(8); //pre-set an arbitrary size

		User currentUser = tuiController.getCurrentUser();
		if (currentUser != null) { //if not logged in, there are no payment methods
			CreditCard[] cards = currentUser.getCards();
			// A user with no cards (null or empty array) adds nothing here; the authorization and
			// generic steps still run.
			if (null!=cards && cards.length>0) {
				for (int i=0;i<cards.length;i++){
					CreditCard cc = cards[i];
					_pms.add(new PaymentMethodDescriptor(cc));
				}
			}

			if (null != selectionListener) {
				//** ONLY WHEN SELECTING THE PM, WE ALSO SHOW THE AUTHORIZATIONS **/
				Authorization[] authorizations = currentUser.getAuthorizations();
				// Authorizations come after all cards. Code 10 is expanded into five entries using
				// the same codes as the generic list below; any other code gives a single row. For
				// example, one card plus one code-10 authorization gives six rows before any
				// generic ones.
				if (null!=authorizations && authorizations.length>0) {
					for (int i=0;i<authorizations.length;i++){
						Authorization aut = authorizations[i];
						int pm = aut.getPaymentMethod();
						if (pm==10) { //expand into one entry per payment method
							_pms.add(new PaymentMethodDescriptor(aut, 11));
							_pms.add(new PaymentMethodDescriptor(aut, 13));
							_pms.add(new PaymentMethodDescriptor(aut, 12));
							_pms.add(new PaymentMethodDescriptor(aut, 14));
							_pms.add(new PaymentMethodDescriptor(aut, 15));
						} else {
							_pms.add(new PaymentMethodDescriptor(aut, pm));
						}
					}
				}
			}
		}

		// Fetched once and passed to every allowsPM check below, so each generic entry is allowed
		// or refused for this booking and user. The order of the five checks sets their order in
		// the list.
		Booking currentBooking = tuiController.getCurrentBooking();

        //** ONLY WHEN SELECTING THE PM, WE ALSO SHOW CASH AND GENERIC CARD TYPES **/
		if (null != selectionListener && tuiController.getAppCustomization().allowsPM(11, currentBooking, currentUser)) {
			_pms.add(new PaymentMethodDescriptor(11, getString(R.string.pm_cash))); //cash pseudo-pm
		}
		if (null != selectionListener && tuiController.getAppCustomization().allowsPM(13, currentBooking, currentUser)) {
			_pms.add(new PaymentMethodDescriptor(13, getString(R.string.pm_visa)));
		}
		if (null != selectionListener && tuiController.getAppCustomization().allowsPM(12, currentBooking, currentUser)) {
			_pms.add(new PaymentMethodDescriptor(12, getString(R.string.pm_mastercard)));
		}
		if (null != selectionListener && tuiController.getAppCustomization().allowsPM(14, currentBooking, currentUser)) {
			_pms.add(new PaymentMethodDescriptor(14, getString(R.string.pm_amex)));
		}
		if (null != selectionListener && tuiController.getAppCustomization().allowsPM(15, currentBooking, currentUser)) {
			_pms.add(new PaymentMethodDescriptor(15, getString(R.string.pm_diners)));
		}

		findViewById(R.id.paymentmethods_btn_new).setOnClickListener(this);

		ListView lst = (ListView)findViewById(R.id.paymentmethods_list);
		// When nothing was collected, the list is hidden and the no-payment-method header stays
		// visible. Otherwise the header is hidden and the adapter is built from the entries in
		// collection order.
		if (_pms.size()==0) {
			lst.setVisibility(View.GONE);
		} else {
			findViewById(R.id.paymentmethods_header_noPM).setVisibility(View.GONE);
			//generate adapter
			adapter = new PaymentMethodListAdapter(getContext(), _pms.toArray(new PaymentMethodDescriptor[_pms.size()]), this, true);
			lst.setClickable(null != selectionListener);
			if (null != selectionListener) lst.setOnItemClickListener(this);
			lst.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId()== R.id.paymentmethods_btn_new) {
			tuiController.getNavigationController().gotoStdAddPaymentMethod();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
		PaymentMethodDescriptor pm = (PaymentMethodDescriptor)adapter.getItem(index);
		if (null!=pm) {
			// The listener is notified before the scene is popped, so it receives the choice while
			// this scene is still current.
			if (null!=selectionListener) {
				selectionListener.onPaymentMethodSelected(pm);
				tuiController.backToPrevState();
			}
		}
	}

	/**
	 * Go Back
	 * */
	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}

	/**
	 * Does nothing when the descriptor has no credit card. Removal starts only after the user
	 * confirms, and processRemoveCard is then called off the UI thread through AsyncUtils with
	 * this scene's context and the card.
	 */
	public void _deleteCard(PaymentMethodDescriptor pm) {
		final CreditCard card = pm.getCreditCard();
		if (null!=card) {
			//ask for confirmation
			tuiController.askForConfirmation(R.string.common_confirmationTitle, R.string.paymentmethods_removeCardConfiration, R.string.common_delete, R.string.common_cancel, new Runnable() {
				@Override
				public void run() {
					//DO REMOVE THE CARD
					AsyncUtils.execute(new Runnable() {
						@Override
						public void run() {
							tuiController.getAppController().getCommonBookingManager().processRemoveCard(new RemoveCardProcessCallback() {
								@Override
								public void onRemoveCardOk() {
									// Success is posted back to the UI thread before showing the
									// toast. Reopening the payment methods scene with the same
									// listener rebuilds the list from the user's current data.
									tuiController.runOnUIThread(new Runnable() {
										@Override
										public void run() {
											tuiController.showToast(R.string.paymentmethods_cardRemovedOk, true, TakseeUIController.MSGTYPE_INFO_OK);
											tuiController.getNavigationController().gotoStdPaymentMethods(selectionListener);
										}
									});
								}

								@Override
								public void onRemoveCardError(String message) {
									// The error path uses the external-thread toast variant, since
									// this callback is not wrapped in runOnUIThread.
									tuiController.showToastFromExternalThread(message, true, TakseeUIController.MSGTYPE_ERROR);
								}
							},StdPaymentMethodsScene.this.getContext(),card);
						}
					});
				}
			});
		}
	}

	/**
	 * Returns 0 for any controller; the result is passed to the Scene constructor as its menu id.
	 */
	private static int _getMenuId(TakseeUIController tuiController) {
		return 0;
	}
}
