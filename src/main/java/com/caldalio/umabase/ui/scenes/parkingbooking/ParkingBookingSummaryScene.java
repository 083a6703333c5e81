/*
 * Shows the current parking booking and drives its payment until the booking is confirmed. The
 * constructor fills the labels from the booking, disables confirm and starts an asynchronous
 * wallet payment validation whose result arrives in onValidateWalletPaymenyResult; every callback
 * reposts its work to the UI thread. Once validated, confirm processes the booking; otherwise
 * confirm loads the wallet with the amount chosen in the wallet panel, and a successful load
 * revalidates with walletLoadedContinueBookingOnValidation set so confirmation then proceeds by
 * itself. Payment challenges open web authentication, and each return path either reopens a fresh
 * summary or leaves for booking details or home.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.ParkingBookingCallback;
import com.caldalio.umabase.controller.callbacks.user.LoadWalletCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.WalletPanelHelper;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ParkingBookingSummaryScene extends Scene implements View.OnClickListener, INavigateUpCapableScene, ValidateWalletPaymentCallback, LoadWalletCallback, ParkingBookingCallback, WalletPanelHelper.RechargeWalletHelperHandler
{
    /**
     * Built with the booking's payment profile id, or 0 when there is no booking; it supplies the
     * amount to charge and also receives validation results.
     */
    private volatile WalletPanelHelper walletHelper;
    /**
     * Set after a successful wallet load so that the next positive validation clicks confirm on
     * the user's behalf.
     */
    private volatile boolean walletLoadedContinueBookingOnValidation;
    private ParkingBooking booking;
    private Button btnConfirm;

    /**
     * False while a validation request is pending or has failed; onClick uses it to choose between
     * processing the booking and loading the wallet.
     */
    public volatile boolean isValidated;
    /**
     * Static, so it is shared by every summary instance; when true, a failed validation with no
     * card navigates back instead of opening the payment profile editor, and the flag is then
     * cleared.
     */
    public static volatile boolean skipAutoEditPaymentProfilyIfNoCard;
  

    public ParkingBookingSummaryScene(TakseeUIController tuiController)
    {
        super(tuiController, R.layout.scn_std_parkingbookingsummary, R.string.parkingbookingsummary_title, 1);

        this.booking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();

        btnConfirm = (Button) findViewById(R.id.parkingbookingsummary_btn_confirm);
        btnConfirm.setOnClickListener(this);
        // Stays disabled until a validation result or the wallet panel enables it.
        btnConfirm.setEnabled(false);

        LinearLayout panelPaymentAndConfirm = (LinearLayout) findViewById(R.id.parkingbookingsummary_panel_paymentandconfirm);
        this.walletHelper = new WalletPanelHelper(tuiController, this.booking == null ? 0L : this.booking.getPaymentProfileId(), panelPaymentAndConfirm, this);
        
        this._setupSummaryInfo();

        this._requestValidatePaymentAsync();
    }
    
    /**
     * Resets isValidated and puts the wallet panel into progress and requesting mode, then calls
     * validateWalletPayment off the UI thread with the parking price, the payment profile id and
     * 2, passing this scene as the callback. With no booking, no request is sent and the panel
     * stays in progress.
     */
    private void _requestValidatePaymentAsync()
    {
        this.isValidated = false;

        this.walletHelper.showProgress();
        this.walletHelper.setRequestingMode();

        if(this.booking != null)
        {
        	final ParkingBookingSummaryScene thisCallback = this;
            // The price is read on the calling thread before the background task starts; it needs
            // a selected parking on the booking.
            final double price = this.booking.getSelectedParking().getPrice();
            
        	AsyncUtils.execute(new Runnable()
    		{
				@Override
				public void run() 
				{
		            tuiController.getAppController().getCommonBookingManager().validateWalletPayment(tuiController.getContext(), price, booking.getPaymentProfileId(), 2, thisCallback);					
				}
    		});
        }
    }

    /**
     * Fills every summary label from the booking, using an empty string for any missing piece; it
     * runs again after each validation result so the payment description updates.
     */
    private void _setupSummaryInfo()
    {
        final Parking parking = this.booking == null ? null: this.booking.getSelectedParking();
        
        TextView tpn = (TextView) findViewById(R.id.parkingbookingsummary_txt_parkingname);
        tpn.setText(parking == null ? "" : parking.getParkingName());

        UserVehicle uv = (this.booking == null ? null : this.booking.getSelectedVehicle());
        String v = getString(R.string.parkingbookingsummary_vehicle);

        // With label L and plate P the text becomes "L P"; with no vehicle only the label is
        // shown.
        v = (uv != null ? v + " " + uv.getPlate() : v);
        ((TextView)findViewById(R.id.parkingbookingsummary_txt_vehicle)).setText(v);

        // One calendar serves both dates; each date is formatted right after its setTimeInMillis,
        // before the next call overwrites it.
        final Calendar cal = GregorianCalendar.getInstance();

        TextView txtStartDate = (TextView) findViewById(R.id.parkingbookingsummary_txt_startdatetime);

        if(this.booking == null)
        {
            txtStartDate.setText("");
        }
        else
        {
            cal.setTimeInMillis(this.booking.getSelectedStartTS());
            txtStartDate.setText(FormatterUtils.formatParkingSummaryDate(cal));
        }

        TextView txtEndDate = (TextView) findViewById(R.id.parkingbookingsummary_txt_enddatetime);

        if(this.booking == null)
        {
            txtEndDate.setText("");
        }
        else
        {
            cal.setTimeInMillis(this.booking.getSelectedEndTS());
            txtEndDate.setText(FormatterUtils.formatParkingSummaryDate(cal));
        }

        ViewGroup panelCancelPolicy = (ViewGroup) findViewById(R.id.parkingbookingsummary_panel_cancelpolicy);
        TextView txtCancelPolicy = (TextView) findViewById(R.id.parkingbookingsummary_txt_cancelpolicy);
        
        if(parking != null && StringUtils.isNoEmpty(parking.getTimeToCancelWarning()))
        {
        	txtCancelPolicy.setText(parking.getTimeToCancelWarning());
        }
        else
        {
        	// Hides the cancel policy panel by setting its height to 0 rather than changing its
        	// visibility.
        	ViewGroup.LayoutParams layoutParams = panelCancelPolicy.getLayoutParams();
        	layoutParams.height = 0;
        	panelCancelPolicy.setLayoutParams(layoutParams);
        }
        
        // Null when there is no booking or no current user; otherwise the profile is looked up by
        // the booking's payment profile id.
        PaymentProfile paymentProfile = this.booking == null || tuiController.getCurrentUser() == null ? null : tuiController.getCurrentUser().getPaymentProfile(this.booking.getPaymentProfileId());
        TextView txtPaymentProfileName = (TextView) findViewById(R.id.parkingbookingsummary_txt_paymentprofile);
        txtPaymentProfileName.setText(paymentProfile == null ? "" : paymentProfile.getName());
        
        TextView parkingbookingsummary_txt_paymentprofile_subtitle = (TextView) findViewById(R.id.parkingbookingsummary_txt_paymentprofile_subtitle);
        
        // The payment description from the last validation result takes priority over the
        // profile's own subtitle.
        if(this.booking != null && StringUtils.isNoEmpty(this.booking.getPaymentMethodDescription()))
        {
        	parkingbookingsummary_txt_paymentprofile_subtitle.setText(this.booking.getPaymentMethodDescription());
        }
        else
        {
            parkingbookingsummary_txt_paymentprofile_subtitle.setText(paymentProfile == null ? "" : paymentProfile.getSubtitle());
        }
        
        TextView txtPrice = (TextView) findViewById(R.id.parkingbookingsummary_txt_price);
        txtPrice.setText(parking != null ? parking.getDisplayPrice() : "");
    }

    @Override
    public void onNavigateUp()
    {
        tuiController.backToPrevState();
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.parkingbookingsummary_btn_confirm)
        {
                // The booking is processed in the background, and its outcome comes back through
                // onParkingBookingOk, onParkingBookingError or
                // onParkingBookingPaymentValidationRequired.
                if(this.isValidated)
                {
                    this.btnConfirm.setEnabled(false);
                    walletHelper.showProgress();

                    final ParkingBookingSummaryScene thisCallback = this;

                    AsyncUtils.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tuiController.getAppController().getParkingBookingManager().processParkingBooking(getContext(), booking, thisCallback);
                        }
                    });
                }
                else
                {
                	double amountToCharge = this.walletHelper.getAmountToCharge();
                	
                	// Only a positive amount starts a wallet load; zero or less leaves the click
                	// without effect.
                	if(amountToCharge > 0D)
                	{
                        this.btnConfirm.setEnabled(false);
                        walletHelper.showProgress();

                        final ParkingBookingSummaryScene thisCallback = this;

                        AsyncUtils.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The amount is read again inside the task, so the value current
                                // when the task runs is the one charged.
                                tuiController.getAppController().getCommonBookingManager().loadUserWallet(getContext(), walletHelper.getAmountToCharge(), booking.getPaymentProfileId(), thisCallback);
                            }
                        });
                	}
                }
        }
    }

	@Override
	public void onValidateWalletPaymenyResult(final WalletPaymentValidationResult validationResult, final String requestError) 
	{
        final ParkingBookingSummaryScene thisPointer = this;
        
        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Set when the payment profile editor takes over and the wallet panel must not handle the result.
                boolean tmpHandledByParentMethod = false;

                // On a request error or a null result, none of this runs and only the wallet panel
                // receives the outcome.
                if(requestError == null && validationResult != null)
                {
                        booking.setPaymentMethodDescription(validationResult.getPaymentDescription());
                        
                        _setupSummaryInfo(); // Update any data impacted by the wallet validation result.
                   
                        if(validationResult.isValidated())
                        {
                        	thisPointer.isValidated = true;
                        	thisPointer.btnConfirm.setText(R.string.parkingbookingsummary_confirm);
                        	thisPointer.btnConfirm.setEnabled(true);

                            // After a wallet load, callOnClick re-enters onClick with isValidated
                            // now true, so the booking is processed without a second tap.
                            if(walletLoadedContinueBookingOnValidation)
                            {
                            	thisPointer.btnConfirm.callOnClick();
                            }
                        }
                        else
                        {                       
                            // No card selected (id 0 or less) while the shared flag is off: the
                            // payment profile editor opens with the wallet helper as handler, and
                            // the wallet panel is not told of this result.
                            if(validationResult.getSelectedIdCard() <= 0 && !skipAutoEditPaymentProfilyIfNoCard)
                            {
                                tuiController.getNavigationController().gotoEditPaymentProfile(tuiController.getCurrentUser().getPaymentProfile(booking.getPaymentProfileId()), walletHelper, true);
                                tmpHandledByParentMethod = true;
                            }
                            else
                            {
                            	// When the result offers amount options, confirm is disabled until
                            	// onRechargeActionAvailable reports a usable amount.
                            	if (validationResult.getAmountOptions() != null && validationResult.getAmountOptions().length > 0)
                            	{
                            		thisPointer.btnConfirm.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
                    	        	thisPointer.btnConfirm.setEnabled(false);
                            	}
                            }
                        }
                        
                        // Covers the no-card case when the flag is on: the flag is cleared and the
                        // scene navigates back, while the wallet panel still gets the result.
                        if(!validationResult.isValidated() && validationResult.getSelectedIdCard() <= 0 && skipAutoEditPaymentProfilyIfNoCard)
                        {
                        	skipAutoEditPaymentProfilyIfNoCard = false;
                        	
                        	onNavigateUp();
                        }
                }
                
                if(!tmpHandledByParentMethod)
                {
                	thisPointer.walletHelper.onValidateWalletPaymenyResult(validationResult, requestError);
                }
            }
        });
	}

	@Override
	public void onLoadWalletOk() 
	{
        final ParkingBookingSummaryScene thisPointer = this;

        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
            	tuiController.showToast(R.string.parkingbookingsummary_walletLoadedOK, false, TakseeUIController.MSGTYPE_INFO_OK);
            	// Set before revalidating so that a validated result triggers confirm
            	// automatically.
            	thisPointer.walletLoadedContinueBookingOnValidation = true;
            	thisPointer._requestValidatePaymentAsync();
            }
        });		
	}

	@Override
	public void onLoadWalletError(final String error) 
	{
        final ParkingBookingSummaryScene thisPointer = this;

        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
            	thisPointer.walletHelper.hideProgress();
            	// Re-enables confirm so the user can retry the wallet load.
            	thisPointer.btnConfirm.setEnabled(true);
            	tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });		
	}

	@Override
	public void onLoadWalletPaymentValidationRequired(final String paymentValidationURL) 
	{
        final ParkingBookingSummaryScene thisPointer = this;

        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
            	thisPointer.walletHelper.hideProgress();

                // Pops this scene and pushes a fresh summary, whose constructor repeats the
                // validation; it is used for both success and cancel of the authentication.
                Runnable thisReturnToSummary = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tuiController.backToPrevState();
                        tuiController.getNavigationController().gotoParkingBookingSummary();
                    }
                };

                tuiController.getNavigationController().gotoWebAuthentication(paymentValidationURL, thisReturnToSummary, thisReturnToSummary, false);
            }
        });		
	}
	
	@Override
	public void onParkingBookingOk(ParkingBooking pb) 
	{
        final ParkingBooking fpb = pb;
        
        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// The navigation stack is cleared before the booking details open, so the details
            	// screen replaces the booking flow.
            	tuiController._clearNavStack();
            	tuiController.getNavigationController().gotoParkingBookingDetails(fpb);
            }
        });		
	}

	@Override
	public void onParkingBookingError(final String error) 
	{
        final ParkingBookingSummaryScene thisPointer = this;

        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
            	thisPointer.walletHelper.hideProgress();
            	thisPointer.btnConfirm.setEnabled(true);
            	tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });		
	}
	
	@Override
	public void onParkingBookingPaymentValidationRequired(final String paymentValidationURL, final ParkingBooking onPaymentValidatedParkingBooking) 
	{		
        final ParkingBookingSummaryScene thisPointer = this;

        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
            	thisPointer.walletHelper.hideProgress();

                Runnable thisReturnToSummary = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tuiController.backToPrevState();
                        tuiController.getNavigationController().gotoParkingBookingSummary();
                    }
                };

                // On successful authentication, drops the current booking, resets the base
                // navigation stack and goes back, then opens the returned booking's details or,
                // when none is given, home.
                Runnable thisOnPaymentValidated = new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	tuiController.getAppController().getParkingBookingManager().setCurrentParkingBooking(null);
                    	
                    	tuiController._setBaseNavStack();
                    	tuiController.backToPrevState();
                    	
                    	if(onPaymentValidatedParkingBooking != null)
                    	{
                    		tuiController.getNavigationController().gotoParkingBookingDetails(onPaymentValidatedParkingBooking);
                    	}
                    	else
                    	{
                    		tuiController.getNavigationController().gotoHome(true);
                    	}
                    }
                };

                // Success runs thisOnPaymentValidated, while cancel reopens the summary.
                tuiController.getNavigationController().gotoWebAuthentication(paymentValidationURL, thisOnPaymentValidated, thisReturnToSummary, false);
            }
        });		
	}

    @Override
    public void onPaymentMethodEditionFinished(PaymentProfile pp)
    {
        tuiController.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Opens a fresh summary, then removes the editor and add-card states from the
                // navigation stack.
                tuiController.getNavigationController().gotoParkingBookingSummary();
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
            }
        });
    }
    
    @Override
    public void onRechargeActionAvailable(boolean available, String amountToCharge)
    {
        // When a recharge amount is available, confirm is relabelled with that amount and enabled;
        // otherwise it asks for an amount and stays disabled.
        if(available)
        {
        	btnConfirm.setText(this.getString(R.string.parkingbookingsummary_addtowalletandconfirm, amountToCharge));
        	btnConfirm.setEnabled(true);
        }
        else
        {
        	btnConfirm.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
        	btnConfirm.setEnabled(false);
        }
    }
}
