/*
 * Static helpers that drive parking booking flows and map display. runOnStreetParkingAction and
 * runGenericLinkParkingAction wrap a service action in a runnable and run it either at once or
 * after a user profile requirements wizard. The on-street path may pass through a booking-breaks
 * screen, then through validatePaymentForBooking, which checks the wallet on a background task
 * and, back on the UI thread, opens a link, sends the user to edit the payment profile, or sends
 * them to recharge the wallet. Each link is opened by openParkingLink, which resets navigation to
 * home first. Map markers share three lazily built static icons.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking.util;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.parking.ParkingEntrance;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.Currency;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqStep;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ParkingBookingHelper {

    private static final String BELBETEC_OPENAPP_DEEPLINK_PRE = "https://tm73w.app.goo.gl/?link=https%3A%2F%2Felparking.com&apn=com.belbetec.belbetec.pre&isi=1120207710&ibi=com.belbetec.elparkingpre";
    private static final String BELBETEC_OPENAPP_DEEPLINK_PRO = "https://tm73w.app.goo.gl/?link=https%3A%2F%2Felparking.com&apn=com.belbetec.belbetec&isi=1120207710&ibi=com.belbetec.belbetec";
    private static final String BELBETEC_OPENAPP_DEEPLINK_BASE = "https://tm73w.app.goo.gl/?link=https%3A%2F%2Felparking.com";

    /**
     * Static icon cache shared by every marker build; each field stays null until the first marker
     * that needs it is built.
     */
    private static BitmapDescriptor iconParkingDot, iconParking, iconParkingPAYG;

    /**
     * Colour depends only on the cancelled flag: red for cancelled bookings, green for all others.
     */
    public static int getParkingBookingColorId(ParkingBooking pBooking) {
        if (pBooking.isCancelled()) {
            return R.color.booking_red;
        }
        return R.color.booking_green;
    }


    /**
     * Validates that the wallet behind ppId can cover paymentToValidate, then picks one outcome:
     * open a link, edit the payment profile, recharge the wallet, or go back with a warning.
     * progressBar and offstreetLinkURL may be null. When onStreetParkingRequestInfo is non-null,
     * it lets later screens resume the on-street flow.
     */
    public static void validatePaymentForBooking(final TakseeUIController tuiController, final long ppId, final double paymentToValidate,
                                                 final ProgressBar progressBar, final String offstreetLinkURL,
                                                 final OnStreetParkingRequestInfo onStreetParkingRequestInfo) {
        if(progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        final ValidateWalletPaymentCallback callback = new ValidateWalletPaymentCallback() {
            @Override
            public void onValidateWalletPaymenyResult(@Nullable final WalletPaymentValidationResult result, @Nullable final String error) {

                // A null result with no error string still counts as a failure, so the user sees
                // the generic wallet validation error text.
                if(error!=null || result==null) {
                    final String errorMsg = error==null?tuiController.getString(R.string.tbooking_error_errorValidatingWalletPayment):error;

                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressBar!=null) {
                                progressBar.setIndeterminate(false);
                                progressBar.setVisibility(View.GONE);
                            }

                            tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
                        }
                    });
                    // Returning here ensures the branch below only ever sees a non-null result.
                    return;
                }

                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressBar!=null) {
                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(View.GONE);
                        }

                        // The on-street link takes precedence over offstreetLinkURL. If both are
                        // null, nothing opens, and the only visible effect is the hidden progress
                        // bar.
                        if(result.isValidated()) {
                            if(onStreetParkingRequestInfo!=null && onStreetParkingRequestInfo.getLinkURL()!=null) {
                                openParkingLink(tuiController, onStreetParkingRequestInfo.getLinkURL());
                            }
                            else if(offstreetLinkURL!=null) {
                                openParkingLink(tuiController, offstreetLinkURL);
                            }
                        }
                        else if(result.getSelectedIdCard()<=0) {
                            tuiController.getNavigationController().gotoEditPaymentProfile(tuiController.getCurrentUser().getPaymentProfile(ppId), new IPaymentProfileEditor() {
                                @Override
                                public void onEditionFinished(@Nullable PaymentProfile mofifiedPP) {

                                    // After editing, a profile whose card id is still zero or less
                                    // sends the user home. Otherwise the on-street link screen is
                                    // reopened with the saved ids and location, or, without
                                    // request info, navigation steps back.
                                    if(mofifiedPP.getIdCard()<=0) {
                                        tuiController.getNavigationController().gotoHome(true);

                                        //cleans the nav stack
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);

                                    }
                                    else {
                                        if(onStreetParkingRequestInfo!=null) {
                                            tuiController.getNavigationController().gotoOnStreetParkingLink(onStreetParkingRequestInfo.getPpId(), onStreetParkingRequestInfo.getTpId(), onStreetParkingRequestInfo.getRefLocation());
                                        }
                                        else {
                                            tuiController.backToPrevState();
                                        }
                                    }

                                    //cleans the nav stack
                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                }

                                @Override
                                public void _editPaymentProfile(PaymentProfile profileToEdit) {

                                }
                            }, true);
                        }
                        else if(result.getAmountOptions()!=null && result.getAmountOptions().length>0) {
                            User currentUser = tuiController.getCurrentUser();
                            // If the user or payment profile is missing, the flow stops here with
                            // the progress bar already hidden and no message.
                            if (currentUser == null) return;

                            final PaymentProfile pp = currentUser.getPaymentProfile(ppId);
                            if (pp == null) return;

                            // The detail built from the profile is marked rechargeable and given
                            // the amount options and currency from the result, so the recharge
                            // screen can offer those amounts.
                            PaymentProfileDetail ppDetail = PaymentProfileDetail.buildFromPP(pp);

                            ppDetail.setWalletRechargeable(true);
                            ppDetail.setWalletAmountOptions(result.getAmountOptions());
                            ppDetail.setWalletCurrency(result.getCurrency());

                            Currency currencyObj;
                            // A failed lookup or a null currency falls back to EURO, so the
                            // balance is always formatted with some currency.
                            try { currencyObj = Currency.getCurrencyByName(result.getCurrency()); } catch (Exception e) { currencyObj = null; }
                            if (currencyObj == null) currencyObj = Currency.EURO;

                            ppDetail.setWalletBalance(currencyObj.formatAsSimplifiedNumber(result.getBalanceAmount()));

                            // Once the recharge finishes, the edit, add-card and recharge states
                            // are all removed from the stack before the flow resumes at the
                            // on-street link screen or steps back.
                            tuiController.getNavigationController().gotoRechargeWallet(ppDetail, result.getStatusText(), new UIRunnable() {
                                @Override
                                public void run(TakseeUIController uiContoller) {

                                    //Cleans Nav Stack
                                    uiContoller.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                    uiContoller.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                    uiContoller.removeStateFromNavStack(TakseeUIController.STATE_STD_RECHARGE_WALLET);

                                    if(onStreetParkingRequestInfo!=null) {
                                        uiContoller.getNavigationController().gotoOnStreetParkingLink(onStreetParkingRequestInfo.getPpId(), onStreetParkingRequestInfo.getTpId(), onStreetParkingRequestInfo.getRefLocation());
                                    }
                                    else {
                                        uiContoller.backToPrevState();
                                    }
                                }
                            });
                        }
                        else {
                            // When validation fails and no card or recharge route applies,
                            // navigation steps back first and then shows the server's status text
                            // as a warning.
                            tuiController.backToPrevState();
                            tuiController.showToast(result.getStatusText(), true, TakseeUIController.MSGTYPE_WARNING);
                        }
                    }
                });
            }
        };

        // The validation request runs through AsyncUtils rather than on the calling thread. All UI
        // changes in the callback are posted back through runOnUIThread.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager().validateWalletPayment(tuiController.getContext(), paymentToValidate, ppId, 2, callback);
            }
        });
    }

    /**
     * Navigation is reset to home before the link opens, so the app's own screen under the link is
     * home, not the booking screen.
     */
    public static void openParkingLink(@NonNull TakseeUIController tuiController, @NonNull final String link) {
        //Step 1) go home
        tuiController.getNavigationController().gotoHome(true);

        //Step 2) open the link
        tuiController.openWeb(link);
    }


    /**
     * The marker is placed on the first entrance, centred on it, and uses a cached icon. Returns
     * null when the parking has no entrances, so callers must skip adding it.
     */
    @Nullable
    public static MarkerOptions buildParkingMapMarker(Parking parking, boolean forcePayAsYouGoIcon) {
        ParkingEntrance mainEntrance = null;
        ParkingEntrance[] entrances = parking.getEntrances();
        if(entrances!=null && entrances.length>0) {
            mainEntrance = entrances[0];
        }
        if(mainEntrance==null) return null;

        MarkerOptions mapm = new MarkerOptions();
        mapm.anchor(0.5f, 0.5f);
        mapm.position(new LatLng(mainEntrance.getLat(), mainEntrance.getLon()));
        mapm.icon(_getCachedParkingIcon(parking, forcePayAsYouGoIcon));

        return mapm;
    }

    /** Cached parking marker icons to reduce memory consumption */
    private static BitmapDescriptor _getCachedParkingIcon(Parking parking, boolean forcePayAsYouGoIcon) {
        BitmapDescriptor icon;

        // When forcePayAsYouGoIcon is true, the icon depends on whether the parking allows
        // pay-as-you-go. When it is false, the dot icon is used whatever the parking supports.
        if(forcePayAsYouGoIcon) {
            if(parking.isAllowsPayAsYouGo()) icon = iconParkingPAYG;
            else icon = iconParking;

            // The descriptor is created from its drawable only on first use and stored in the
            // matching static field. Later calls reuse the same instance.
            if(icon==null) {
                if(parking.isAllowsPayAsYouGo()) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_mapmarker_parking_payg);
                    iconParkingPAYG = icon;
                }
                else {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_mapmarker_parking_normal);
                    iconParking = icon;
                }
            }
        }
        else {
            icon = iconParkingDot;
            if(icon==null) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_mapmarker_parking_dot);
                iconParkingDot = icon;
            }
        }
        return icon;
    }

    /**
     * Runs a deeplink-type on-street action, first passing through the user profile requirements
     * wizard when the action lists requirements. Actions that are not deeplinks do nothing.
     */
    public static void runOnStreetParkingAction(final TakseeUIController tuiController, final MobilityServiceAction action, final long ppId,
                                                final long tpId, final Location refLocation) {
        final Runnable actionTodo = new Runnable() {
            @Override
            public void run() {
                if(action.isTypeDeeplink()) {
                    // The request info carries the deep link, both ids and the location through
                    // later screens, so breaks or payment handling can still open the link or
                    // return to the on-street link screen.
                    OnStreetParkingRequestInfo parkingRequestInfo = new OnStreetParkingRequestInfo();
                    parkingRequestInfo.setLinkURL(action.getDeepLink());
                    parkingRequestInfo.setPpId(ppId);
                    parkingRequestInfo.setTpId(tpId);
                    parkingRequestInfo.setRefLocation(refLocation);

                    //Step 1) gets the breaks (ask for them and shows them)
                    if (action.isAskBookingBreaks() && action.getUUID() != null &&
                            tuiController.getAppController().getParkingBookingManager().getCachedBookingBreaksByUUID(action.getUUID()) == null) {

                        tuiController.getNavigationController().gotoParkingBookingBreaksByUUID(ppId, tpId, action.getUUID(), action.getValidatePaymentAmount(), null, parkingRequestInfo);

                    }
                    //Step 2) validates the payment
                    else if (action.getValidatePaymentAmount() > 0) {
                        // Validation runs with no progress bar and no off-street link. On success
                        // it opens the deep link stored in parkingRequestInfo.
                        validatePaymentForBooking(tuiController, ppId, action.getValidatePaymentAmount(), null, null, parkingRequestInfo);
                    }
                    //Step 3) open the deeplink
                    else {
                        openParkingLink(tuiController, action.getDeepLink());
                    }
                }
            }
        };

        // A non-empty requirements array defers actionTodo until the wizard built from those
        // requirements has run. A null or empty array runs it immediately.
        if(action.getUserProfileRequirements()!=null && action.getUserProfileRequirements().length>0) {
            UserProfileReqStep[] reqSteps = UserProfileReqWizard.buildReqSteps(tuiController, action.getUserProfileRequirements(), ppId);
            tuiController.startUPRWizard(new UserProfileReqWizard(tuiController, reqSteps, actionTodo));
        }
        else {
            actionTodo.run();
        }
    }

    /**
     * Like runOnStreetParkingAction, but with no breaks or payment step: after any requirements
     * wizard, a deeplink action just opens its link.
     */
    public static void runGenericLinkParkingAction(final TakseeUIController tuiController, final MobilityServiceAction action, final long ppId) {
        final Runnable actionTodo = new Runnable() {
            @Override
            public void run() {
                if(action.isTypeDeeplink()) {
                    openParkingLink(tuiController, action.getDeepLink());
                }
            }
        };

        if(action.getUserProfileRequirements()!=null && action.getUserProfileRequirements().length>0) {
            UserProfileReqStep[] reqSteps = UserProfileReqWizard.buildReqSteps(tuiController, action.getUserProfileRequirements(), ppId);
            tuiController.startUPRWizard(new UserProfileReqWizard(tuiController, reqSteps, actionTodo));
        }
        else {
            actionTodo.run();
        }
    }

    /**
     * The result is always the fixed production deep link constant; neither the context nor the
     * booking affects it.
     */
    public static String buildBelbeTecBookingDetailLink(Context context, @NonNull ParkingBooking booking) {
        return BELBETEC_OPENAPP_DEEPLINK_PRO;
    }
}
