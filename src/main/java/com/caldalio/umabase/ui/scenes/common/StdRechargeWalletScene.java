/*
 * Shows a wallet recharge screen for one payment profile detail: the current balance, the card to
 * charge, and up to five toggle buttons with preset amounts, of which at most one stays checked.
 * Picking an amount enables the confirm button, which starts the wallet load on a background
 * thread through the booking manager and passes this scene as the callback. The callback methods
 * post to the UI thread to hide the progress bar and then report an error, open a web validation
 * page, or run the success task or go back. Tapping the card opens the payment profile editor,
 * whose result opens the recharge screen again with the updated card id and drops the editor
 * scenes from the navigation stack.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.LoadWalletCallback;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.util.Currency;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class StdRechargeWalletScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene,
		CompoundButton.OnCheckedChangeListener, LoadWalletCallback, IPaymentProfileEditor {

	/**
	 * Number of preset amount toggles in the layout; options after the fifth are never shown.
	 */
	private static final int NUM_BUTTONS = 5; 
	
	/**
	 * Resolved from the profile's wallet currency name, falling back to euro when the name is not
	 * recognised.
	 */
	private volatile Currency currency;
	/**
	 * Filled only by _setupChargeOptions; onCheckedChanged reads it, which holds because toggle
	 * listeners are attached only after the array is filled.
	 */
	private ToggleButton[] addToWalletButtons;
	/**
	 * Boxed amount read from the tag of the last checked toggle; it stays null until a toggle is
	 * checked, and confirm stays disabled until then.
	 */
	private Double amountToCharge;
	private final Button btnConfirm;
	private final ProgressBar progressBar;
	private final View panelWalletBalance;
	private final View panelChargeRow0;
	private final TextView txtBankCard;	
	private final View panelBankCard;
	private final TextView txtStatus;
	private final PaymentProfileDetail ppd;
	private final String statusText;
	private final UIRunnable onRechargeOkTask;
	
	public StdRechargeWalletScene(TakseeUIController tuiController, PaymentProfileDetail ppd, String statusText, UIRunnable onRechargeOkTask) {
		super(tuiController, R.layout.scn_rechargewallet, R.string.rechargewallet_title, 1);
		this.ppd = ppd;
		this.statusText = statusText;
		this.onRechargeOkTask = onRechargeOkTask;
		TextView txtName = (TextView)findViewById(R.id.rechargewallet_txt_name);
		txtName.setText(ppd.getName());
		
		btnConfirm = (Button) findViewById(R.id.rechargewallet_btn_confirm);
		progressBar = (ProgressBar) findViewById(R.id.rechargewallet_progressbar);
		panelWalletBalance = findViewById(R.id.rechargewallet_panel_walletbalance);
		panelChargeRow0 = findViewById(R.id.rechargewallet_panel_addrow0);
		txtBankCard = (TextView) findViewById(R.id.rechargewallet_txt_bankcard);
		panelBankCard = findViewById(R.id.rechargewallet_panel_bankcard);
		txtStatus = (TextView) findViewById(R.id.rechargewallet_txt_warning);

		TextView lblCurrentWallet = (TextView) findViewById(R.id.rechargewallet_lbl_currentwallet);
		// Strips every colon from the label text, so a label such as "Balance:" is shown as
		// "Balance".
		lblCurrentWallet.setText(lblCurrentWallet.getText().toString().replace(":", ""));
		
		if(StringUtils.isEmpty(statusText)) {
			txtStatus.setVisibility(View.GONE);
		} else {
			txtStatus.setText(statusText);
		}
		
		btnConfirm.setOnClickListener(this);		
		
		// All optional panels start hidden and confirm starts disabled; _setupPaymentInfo reveals
		// only the parts the profile supports.
		btnConfirm.setEnabled(false);
		panelWalletBalance.setVisibility(View.GONE);
		panelChargeRow0.setVisibility(View.GONE);
		panelBankCard.setVisibility(View.GONE);
		
		if(ppd != null) {
			_setupPaymentInfo();
		}
		
	}
	
	private void _setupPaymentInfo() {

		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.GONE);

		currency = Currency.getCurrencyByName(ppd.getWalletCurrency());
		
		if(currency == null) {
			currency = Currency.EURO;
		}
		
		panelBankCard.setVisibility(View.GONE);
		// Only a card id above zero shows anything beyond the name and status; with a card but no
		// amount options, only the balance panel appears.
		if(ppd.getIdCard() > 0) {
			if(ppd.getWalletAmountOptions() != null && ppd.getWalletAmountOptions().length > 0) {
	    		
				if(ppd.getIdCard() > 0) {
					// If the user has no card with this id, the card row stays hidden but the
					// balance and amounts are still set up.
					CreditCard card = tuiController.getCurrentUser().getCard(ppd.getIdCard()); 
					if(card != null) {
						panelBankCard.setVisibility(View.VISIBLE);
						txtBankCard.setText(card.getDisplayName());
						txtBankCard.setOnClickListener(this);
					}
				}   			
				_setupBalancePanel(ppd.getWalletBalance());
				_setupChargeOptions(ppd.getWalletAmountOptions());
				btnConfirm.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
				btnConfirm.setEnabled(false);
	    	} else {
	    		_setupBalancePanel(ppd.getWalletBalance());
	    	}
		}
    }
	
	/**
	 * Binds one toggle per option up to NUM_BUTTONS. For options {10, 20, 50}, toggles 0 to 2 get
	 * tags 10.0, 20.0 and 50.0 and this listener, while toggles 3 and 4 are blanked, disabled and
	 * untagged.
	 */
	private void _setupChargeOptions(final double[] walletAmountOptions) {
		if(currency != null) {
			panelChargeRow0.setVisibility(View.VISIBLE);
			addToWalletButtons = new ToggleButton[NUM_BUTTONS];
			addToWalletButtons[0] = (ToggleButton) findViewById(R.id.rechargewallet_btn_addamount0);
			addToWalletButtons[1] = (ToggleButton) findViewById(R.id.rechargewallet_btn_addamount1);
			addToWalletButtons[2] = (ToggleButton) findViewById(R.id.rechargewallet_btn_addamount2);
			addToWalletButtons[3] = (ToggleButton) findViewById(R.id.rechargewallet_btn_addamount3);
			addToWalletButtons[4] = (ToggleButton) findViewById(R.id.rechargewallet_btn_addamount4);
			
			for (int x = 0; x < NUM_BUTTONS; x++) {
				ToggleButton btn = addToWalletButtons[x];
				// The listener is detached before setChecked(false) so resetting a toggle does not
				// fire onCheckedChanged and disable confirm mid-setup.
				btn.setOnCheckedChangeListener(null);
				if(walletAmountOptions.length > x) {					
					btn.setChecked(false);
					// The autoboxed Double stored here is cast back in onCheckedChanged to become
					// amountToCharge.
					btn.setTag(walletAmountOptions[x]);
					btn.setOnCheckedChangeListener(this);
					String txt = currency.formatAsSimplifiedNumber(walletAmountOptions[x]);
					btn.setText(txt);
					btn.setTextOn(txt);
					btn.setTextOff(txt);
				} else {
					btn.setTextOn("");
					btn.setTextOff("");
					btn.setChecked(false);
					btn.setEnabled(false);
					btn.setTag(null);
				}	
			}
		}
	}
	
	/**
	 * Shows the balance string exactly as received, with the currency name in a separate view.
	 */
	private void _setupBalancePanel(final String userWalletText) {
		
		if(currency != null) {
		
			panelWalletBalance.setVisibility(View.VISIBLE);
			TextView txtCurrentWallet = (TextView) findViewById(R.id.rechargewallet_txt_currentwallet);
			TextView txtCurrentWalletCurrency = (TextView) findViewById(R.id.rechargewallet_txt_currentwalletcurrency);
			
			txtCurrentWallet.setText(userWalletText);
			txtCurrentWalletCurrency.setText(currency.getName());
		}
	}
	
	/**
	 * Keeps the toggles mutually exclusive. With 20 checked, tapping 50 first unchecks 20, whose
	 * own callback disables confirm, then this call stores 50.0 and enables confirm with the
	 * formatted amount followed by the currency symbol.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {

		if(isChecked) {
			for (int x = 0; x < NUM_BUTTONS; x++) {
				ToggleButton otherBtn = addToWalletButtons[x];
				// Toggles are matched by view id, so each one must have a distinct id in the
				// layout.
				if(otherBtn.getId() == button.getId()) {
					continue;
				} 
				otherBtn.setChecked(false);				
			}
			
			this.amountToCharge = (Double)button.getTag();
			btnConfirm.setText(getString(R.string.rechargewallet_addtowallet, currency.formatAsSimplifiedNumber(amountToCharge) + currency.getSymbol()));
			btnConfirm.setEnabled(true);
		} else {
			btnConfirm.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
			btnConfirm.setEnabled(false);
		}
	}

	@Override
	public void onLoadWalletOk() {
		// The wallet load reports from its background thread, so the UI work is posted to the UI
		// thread.
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.GONE);
				tuiController.showToast(R.string.parkingbookingsummary_walletLoadedOK, false, TakseeUIController.MSGTYPE_INFO_OK);
				if(onRechargeOkTask != null) {
					onRechargeOkTask.run(tuiController);
				} else {
					tuiController.backToPrevState();
				}
			}
		});
	}

	@Override
	public void onLoadWalletError(final String message) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.GONE);
				// Confirm is enabled again so the user can retry with the same selected amount.
				btnConfirm.setEnabled(true);
				tuiController.showToast(message, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}	

	@Override
	public void onLoadWalletPaymentValidationRequired(final String paymentValidationURL) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.GONE);
				// After web validation, a success task gets the editor and add-card scenes removed
				// first; without a task the flow goes to the profile details instead of returning
				// here.
				final Runnable onValidationFinishedTask = new Runnable() {
					@Override
					public void run() {
						if(onRechargeOkTask != null) {
							// Intermediate scenes are removed from the nav stack
							tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
							tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
							tuiController.backToPrevState(); // Go back and run onRechargeOkTask
							onRechargeOkTask.run(tuiController);
						} else {
							tuiController.getNavigationController().gotoPaymentProfileDetails(ppd);
						}
					}
				};
				final Runnable onCancelledTask = new Runnable() {
					@Override
					public void run() {
						// Cancelling validation returns to this scene with confirm still disabled.
						tuiController.backToPrevState(); // Back to this
					}
				};
				tuiController.getNavigationController().gotoWebAuthentication(paymentValidationURL, 
						onValidationFinishedTask, onCancelledTask, false);
			}
		});
	}

	/**
	 * Editor callback: the new card id is written into the shared ppd object before the recharge
	 * screen is opened again; a null profile keeps the old card.
	 */
	@Override
	public void onEditionFinished(final PaymentProfile pp) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(pp != null) {
					ppd.setIdCard(pp.getIdCard());
				}
				tuiController.getNavigationController().gotoRechargeWallet(ppd, statusText, onRechargeOkTask);
				// Intermediate scenes are removed from the nav stack
				tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
				tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
			}
		});
	}

	@Override
	public void onClick(final View v) {
		if(v.getId() == R.id.rechargewallet_txt_bankcard) {
			tuiController.getNavigationController().gotoEditPaymentProfile(ppd, this, true);
		} else if(v.getId() == R.id.rechargewallet_btn_confirm) {
			// A card id of zero means no card is linked, so the charge is refused with an error
			// toast.
			if(ppd.getIdCard() == 0) {
				tuiController.showToast(R.string.rechargewallet_error_nocard, true, TakseeUIController.MSGTYPE_ERROR);
			} else {
				// amountToCharge is non-null here because confirm is enabled only after a toggle
				// has been checked.
				if(amountToCharge > 0) {
					// Confirm stays disabled and the progress bar spins until one of the wallet
					// load callbacks runs.
					btnConfirm.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(true);
					
		    		// The load runs off the UI thread with this scene as its LoadWalletCallback.
		    		AsyncUtils.execute(new Runnable() {
		    			@Override
		    			public void run() {
							final StdRechargeWalletScene callback = StdRechargeWalletScene.this;
							tuiController.getAppController().getCommonBookingManager().loadUserWallet(getContext(),
									amountToCharge, ppd.getId(), callback);			
		    			}
		    		});									
				}
			}
		}
	}
	
	@Override
	public void _editPaymentProfile(PaymentProfile savedPP) {
		// No hace falta en esta escena
	}

	@Override
	public boolean onBack() {
		// Back is always consumed and behaves the same as navigate-up: return to the previous
		// state.
		onNavigateUp();
		return true;
	}

	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}
}
