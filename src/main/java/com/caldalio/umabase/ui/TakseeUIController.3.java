package com.caldalio.umabase.ui;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.POIInfo;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitPlan;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTitle;
import com.caldalio.umabase.model.transit.TransitTitleTicketsOrder;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.PromoReferralInfo;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.ui.scenes.common.DeeplinkLoginScene;
import com.caldalio.umabase.ui.scenes.common.DeleteAccountConfirmScene;
import com.caldalio.umabase.ui.scenes.common.DeleteAccountInfoScene;
import com.caldalio.umabase.ui.scenes.common.FavAddressesScene2;
import com.caldalio.umabase.ui.scenes.common.HistoricBookingsScene2;
import com.caldalio.umabase.ui.scenes.common.HomeMapConfigScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingAuthCodeScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingEmailScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingLoginScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingNameScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingPasswordScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingPhoneScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingTOSScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingValidatePhoneScene;
import com.caldalio.umabase.ui.scenes.common.LegalScene;
import com.caldalio.umabase.ui.scenes.common.PaymentDebtScene;
import com.caldalio.umabase.ui.scenes.common.PlannerScene;
import com.caldalio.umabase.ui.scenes.common.PromoInviteScene;
import com.caldalio.umabase.ui.scenes.common.PromosScene;
import com.caldalio.umabase.ui.scenes.common.SelectAddressOnMapScene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeRangeScene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeScene;
import com.caldalio.umabase.ui.scenes.common.SetCardToIncompleteProfileScene;
import com.caldalio.umabase.ui.scenes.common.StdAddCardScene;
import com.caldalio.umabase.ui.scenes.common.StdAddPaymentMethodScene2;
import com.caldalio.umabase.ui.scenes.common.StdChangePassScene2;
import com.caldalio.umabase.ui.scenes.common.StdEditPaymentProfileScene;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.caldalio.umabase.ui.scenes.common.StdPaymentConfigScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentMethodsScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfileDetailsScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfilesScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfilesSelectionScene;
import com.caldalio.umabase.ui.scenes.common.StdRechargeWalletScene;
import com.caldalio.umabase.ui.scenes.common.StdSettingsScene2;
import com.caldalio.umabase.ui.scenes.common.StdWebAuthorizationScene;
import com.caldalio.umabase.ui.scenes.common.TOSScene;
import com.caldalio.umabase.ui.scenes.common.UserDocumentsScene;
import com.caldalio.umabase.ui.scenes.common.WalletMovementsScene;
import com.caldalio.umabase.ui.scenes.common.WebScene;
import com.caldalio.umabase.ui.scenes.mobility.DriverLicenseScene;
import com.caldalio.umabase.ui.scenes.mobility.MobilityBBreaksScene;
import com.caldalio.umabase.ui.scenes.mobility.MobilityBookQRScannerScene;
import com.caldalio.umabase.ui.scenes.mobility.MobilityMapScene;
import com.caldalio.umabase.ui.scenes.mobility.UserBirthdateScene;
import com.caldalio.umabase.ui.scenes.mobility.UserIdCardNumberScene;
import com.caldalio.umabase.ui.scenes.mobility.UserIdCardScene;
import com.caldalio.umabase.ui.scenes.mobility.UserPostalAddressScene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.scenes.parkingbooking.NewParkingBookingWebScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.NewVehicleScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.OnStreetParkingLinkScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.OpenParkingDoorScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.ParkingBookingBreaksScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.ParkingBookingSummaryScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.SelectVehicleForParkingScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingBookingAddressSelectionScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingBookingDetailsScene2;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingBookingExtraFieldsScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingDetailScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingListScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.UUIDParkingBookingBreaksScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.OnStreetParkingRequestInfo;
import com.caldalio.umabase.ui.scenes.qoob.QoobBookingScene;
import com.caldalio.umabase.ui.scenes.qoob.QoobHomeScene;
import com.caldalio.umabase.ui.scenes.qoob.QoobScanQRScene;
import com.caldalio.umabase.ui.scenes.qoob.QoobSelectModelScene;
import com.caldalio.umabase.ui.scenes.routes.ConfirmRouteLocationScene;
import com.caldalio.umabase.ui.scenes.routes.DriverRouteBBreaksScene;
import com.caldalio.umabase.ui.scenes.routes.DriverRouteDetailsScene;
import com.caldalio.umabase.ui.scenes.routes.DriverRouteTrackingHomeScene;
import com.caldalio.umabase.ui.scenes.routes.EditRouteScene;
import com.caldalio.umabase.ui.scenes.routes.SendDriverRoutesScene;
import com.caldalio.umabase.ui.scenes.test.TestBleBeaconsScene;
import com.caldalio.umabase.ui.scenes.test.TestBuiltinRouteEngineScene;
import com.caldalio.umabase.ui.scenes.test.TestStylesScene;
import com.caldalio.umabase.ui.scenes.transferbooking.ConfirmAddressMapScene;
import com.caldalio.umabase.ui.scenes.transferbooking.ProductTypeFeaturesScene;
import com.caldalio.umabase.ui.scenes.transferbooking.StdEditBookingScene;
import com.caldalio.umabase.ui.scenes.transferbooking.StdEditPreBookingsScene;
import com.caldalio.umabase.ui.scenes.transferbooking.TransferBookingSummaryScene;
import com.caldalio.umabase.ui.scenes.transferbooking.TransferBookingWalletSummaryScene;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;
import com.caldalio.umabase.ui.scenes.transit.SelectTransitDestinationStopBeforeBuyTitlesScene;
import com.caldalio.umabase.ui.scenes.transit.SelectTransitTitleServicesScene;
import com.caldalio.umabase.ui.scenes.transit.SelectTransitTitlesScene;
import com.caldalio.umabase.ui.scenes.transit.TransitBBreaksScene;
import com.caldalio.umabase.ui.scenes.transit.TransitCheckTicketListScene;
import com.caldalio.umabase.ui.scenes.transit.TransitCheckTicketScanQRScene;
import com.caldalio.umabase.ui.scenes.transit.TransitErrorMsgScene;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeMapScene;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeScene;
import com.caldalio.umabase.ui.scenes.transit.TransitPlanDetailsScene;
import com.caldalio.umabase.ui.scenes.transit.TransitQRScannerScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTicketDetailScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTicketPurchaseSummaryScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTicketsByTitlePurchaseSummaryScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTitleTicketsListScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.maps.model.CameraPosition;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps integer state ids to scenes and keeps the current state and its extras. It uses the back
 * stack and transition validation inherited from UIController. It also acts as ServiceConnection
 * and as listener for ControllerService and AppController.
 */
public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener, AppControllerListener {

    /**
     * Static, so every instance shares one ControllerService reference. Volatile, so the unlocked
     * null check in changeState sees the latest value.
     */
    private static volatile ControllerService service;
    /**
     * Cases 31 and 100 dereference this directly, so it must be set before those states are
     * requested or they throw NullPointerException.
     */
    private volatile AppController appController;

    /**
     * 0 is the starting value and has no case below. It is the state pushed if the very first
     * transition asks for a push.
     */
    private int state = 0;
    /**
     * Null until the first transition, then the same map object the caller passed.
     */
    private HashMap<String, Object> extras = null;

    /**
     * Switches the UI to the scene registered under newState. Each case reads its own keys from
     * _extras and casts them, so a value of the wrong type under a key throws ClassCastException.
     * A missing key either falls back to a default or causes the scene change to be skipped,
     * depending on the case. With validate set, validateTransition may reject the move or redirect
     * it. tryToPushNewStateInTheStack asks for the state being left to be pushed on the back
     * stack, subject to the stack logic.
     */
    void changeState(int newState, HashMap<String, Object> _extras, boolean validate, boolean tryToPushNewStateInTheStack) {

        // Without a ControllerService every transition is ignored, including redirects and stack
        // changes. The static field is read here without holding the lock.
        if (service == null) {
            return;
        }

        TransitionValidationResult validationResult;
        // Skipping validation yields a null result, which the check below treats as valid.
        if (validate) {
            validationResult = validateTransition(newState, _extras);
        } else {
            validationResult = null;
        }

        // A null result means validation was skipped and counts as valid. An invalid result whose
        // alternative scene is zero or less drops the request: nothing is pushed, state and extras
        // stay as they were, and no toast is shown.
        if ((validationResult != null) && (!validationResult.isValidated())) {
            if (validationResult.getAlternativeScene() > 0) {
                // A message id of 0 means no message, so in that case the redirect happens
                // silently.
                if (validationResult.getValidationErrorMessageId() != 0) {
                    this.showToast(validationResult.getValidationErrorMessageId(), true, 0);
                }
                // The redirect passes null extras, so the alternative scene never sees the data
                // meant for newState. The result decides whether the alternative is validated, and
                // the stack flag is passed through unchanged.
                this.changeState(validationResult.getAlternativeScene(), null, validationResult.needsValidateAlternative(), tryToPushNewStateInTheStack);
            }
        } else {
            // Stack processing, the state swap and scene construction all run under this one lock,
            // so concurrent calls cannot interleave a push with a state change. Validation above
            // runs outside it. The nested changeState calls in cases 31 and 26 re-enter this lock
            // from the same thread, which Java monitors allow.
            synchronized (this.lock) {

                //Processamos a nova activity para ver se a mesma deve ir para a Stack ou limpá-la.
                boolean stackEmptied = this._processNewStateInStack(newState, _extras);

                // This runs after _processNewStateInStack and is told not to push when that call
                // emptied the stack, so a stack that was just cleared does not get the outgoing
                // state put back on it. The push must happen before state and extras are
                // overwritten below, because it records the outgoing pair.
                if (this._shouldTryToPushStateInStack(this.state, (tryToPushNewStateInTheStack && !stackEmptied))) {

                    //Insertamos la activity actual en la Stack.
                    this._pushCurrentState(this.state, this.extras);

                }

                // The new state and extras are committed here, before any scene is built. Any
                // branch below that finds its required extras missing leaves the previous scene on
                // screen while state already holds the new number. A number with no case,
                // including the initial 0, behaves the same way.
                this.state = newState;
                this.extras = _extras;

                switch (this.state) {
                    case 2: {
                        trackUsageScene("a-Login");
                        boolean isNewUser = false;
                        if (_extras != null) {
                            // This is an unboxing cast. A missing key counts as false, but a
                            // non-Boolean value under "loginIgnOnboard" throws ClassCastException.
                            // When the flag is true, the customized login scene is used even when
                            // imb onboarding is enabled.
                            isNewUser = (boolean) ( (_extras.get("loginIgnOnboard") != null) && ((boolean) _extras.get("loginIgnOnboard")));
                        }

                        // Both branches pass the same deeplinkData, which is null when there are
                        // no extras. Case 550 builds the same ImbOnboardingScene directly.
                        if (this.useImbOnboarding() && !isNewUser ) {
                            DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                            this._changeScene(new ImbOnboardingScene(this,deeplinkData));
                        } else {
                            DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                            this._changeScene(getUICustomization().buildNewLoginScene(this,deeplinkData));
                        }

                        break;
                    }
                    case 3: {
                        trackUsageScene("a-SignUp - Step 1");
                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        // The builder receives both the whole map and the deeplinkData taken from
                        // it.
                        this._changeScene(getUICustomization().buildNewSignUpScene(this, _extras,deeplinkData));
                        break;
                    }
                    case 5: {
                        trackUsageScene("a-SignUp - Step 3");
                        this._changeScene(getUICustomization().buildNewSignUpConfirmationCodeScene2(this));
                        break;
                    }
                    case 6: {
                        trackUsageScene("a-UserAccount");
                        this._changeScene(getUICustomization().buildNewUserProfileScene(this, _extras));
                        break;
                    }
                    case 1: {
                        trackUsageScene("a-Home");
                        // The whole extras map, possibly null, goes to the builder.
                        this._changeScene(getUICustomization().buildNewHomeScene(this, _extras));
                        break;
                    }
                    case 13: {
                        trackUsageScene("a-BookingDetail");
                        Booking bookingDetail = null;
                        if (_extras != null) {
                            bookingDetail = (Booking) _extras.get("b");
                        }

                        // A missing "b" passes a null booking to the builder.
                        this._changeScene(getUICustomization().buildNewBookingDetailsScene(this, bookingDetail));
                        break;
                    }
                    case 8: {
                        trackUsageScene("a-Booking - Step 2");
                        this._changeScene(getUICustomization().buildNewBookingConfirmationScene(this));
                        break;
                    }
                    case 14: {
                        trackUsageScene("a-Help");
                        this._changeScene(getUICustomization().buildNewHelpScene(this));
                        break;
                    }
                    case 9: {
                        trackUsageScene("a-PaymentMethodSelection");
                        StdPaymentMethodsScene.OnPaymentMethodSelectionListener pmlistener = null;
                        if (_extras != null) {
                            pmlistener = (StdPaymentMethodsScene.OnPaymentMethodSelectionListener) _extras.get("pmlst");
                        }
                        this._changeScene(new StdPaymentMethodsScene(this, pmlistener));
                        break;
                    }
                    case 10: {
                        trackUsageScene("a-AddAuthorization");
                        this._changeScene(getUICustomization().buildNewAddAuthorizationScene(this));
                        break;
                    }
                    case 11: {
                        trackUsageScene("a-AddressSelection");
                        String title = null;
                        BookingAddress searchedAddress = null;
                        AddressSelectionListener aslistener = null;
                        Location referenceLocation = null;
                        // These boxed defaults are overwritten by whatever the map holds,
                        // including null when a key is absent. For that reason the constructor
                        // call below maps null back to false or 0. lat and lon are unboxed at once
                        // instead and default to 0.0.
                        Boolean isDest = false;
                        Long idpayacc = 0L;
                        Boolean enaMapSearch = false;
                        double lat = 0;
                        double lon = 0;
                        if (_extras != null) {
                            title = (String) _extras.get("title");
                            searchedAddress = (BookingAddress) _extras.get("searchAdd");
                            referenceLocation = (Location)_extras.get("refloc");
                            aslistener = (AddressSelectionListener) (_extras.get("aslistener"));
                            isDest = (Boolean) (_extras.get("isDest"));
                            idpayacc = (Long) (_extras.get("idPayAcc"));
                            enaMapSearch = (Boolean) (_extras.get("enaMapSearch"));
                            Double olat = (Double)_extras.get("destlat");
                            lat = olat != null ? olat.doubleValue() : 0.0d;
                            Double olon = (Double)_extras.get("destlon");
                            lon = olon != null ? olon.doubleValue() : 0.0d;
                        }

                        // This also applies when extras are null, so the selector always gets a
                        // title.
                        if (title == null) {
                            title = getString(R.string.common_selectAddress);
                        }

                        // Example: extras holding only "title" give isDest false, idPayAcc 0, map
                        // search off and coordinates 0.0, 0.0.
                        this._changeScene(getUICustomization().buildNewAddressSelectorScene(this, title, searchedAddress, aslistener, referenceLocation, (isDest == null ? false : isDest), (idpayacc == null ? 0L : idpayacc), (enaMapSearch == null ? false : enaMapSearch),lat, lon));
                        break;
                    }
                    case 24: {
                        trackUsageScene("a-rideHistory");
                        this._changeScene(new HistoricBookingsScene2(this));
                        break;
                    }
                    case 23: {
                        trackUsageScene("a-FavAddresses");
                        this._changeScene(new FavAddressesScene2(this));
                        break;
                    }
                    case 22: {
                        trackUsageScene("a-AddPaymentMethod");
                        this._changeScene(new StdAddPaymentMethodScene2(this));
                        break;
                    }
                    case 21: {
                        trackUsageScene("a-ChangePass");
                        this._changeScene(new StdChangePassScene2(this));
                        break;
                    }
                    case 20: {
                        trackUsageScene("a-Settings");
                        this._changeScene(new StdSettingsScene2(this));
                        break;
                    }
                    case 19: {
                        trackUsageScene("a-AddCard");
                        PaymentProfile paymentProfile = null;
                        if (_extras != null) {
                            paymentProfile = (PaymentProfile)_extras.get("pprof");
                        }
                        this._changeScene(new StdAddCardScene(this, paymentProfile));
                        break;
                    }
                    case 27: {
                        trackUsageScene("a-PaymentProfileSelection");
                        StdPaymentProfilesScene.OnPaymentProfileSelectionListener pplistener = null;
                        Integer type = null;
                        if (_extras != null) {
                            pplistener = (StdPaymentProfilesScene.OnPaymentProfileSelectionListener) _extras.get("pplst");
                            type = (Integer) _extras.get("ppfltr");
                        }
                        // A missing "ppfltr" filter becomes 0.
                        this._changeScene(new StdPaymentProfilesScene(this, pplistener, (type != null ? type.intValue() : 0)));
                        break;
                    }
                    case 28: {
                        trackUsageScene("a-EditPaymentProfile");
                        PaymentProfile paymentProfile = null;
                        IPaymentProfileEditor ppeditcallback = null;
                        boolean ppSelectionOnlyCards = false;
                        UserProfileReqWizard wizData = null;
                        if (_extras != null) {
                            paymentProfile = (PaymentProfile) _extras.get("pprof");
                            ppeditcallback = (IPaymentProfileEditor) _extras.get("ppeditcallback");
                            Boolean ppSelOnlyCards = (Boolean)_extras.get("ppSelOnlyCards");
                            ppSelectionOnlyCards = ppSelOnlyCards != null && ppSelOnlyCards;
                            wizData = (UserProfileReqWizard)_extras.get("wiz");
                        }

                        PaymentProfile updatedPaymentProfile = paymentProfile;
                        if (updatedPaymentProfile != null) {
                            User user = this.getCurrentUser();
                            if (user != null) {
                                // The profile passed in is used only for its id. The scene gets
                                // the current user's own instance looked up by that id, so it
                                // works on the profile the user holds now. Without a current user
                                // nothing is shown.
                                updatedPaymentProfile = paymentProfile != null ? user.getPaymentProfile(paymentProfile.getId()) : null;
                            } else {
                                updatedPaymentProfile = null;
                            }

                        }

                        if (updatedPaymentProfile != null) {
                            // The scene is shown only when the re-lookup succeeds. ppSelOnlyCards
                            // defaults to false, and the callback and wizard may be null.
                            this._changeScene(new StdEditPaymentProfileScene(this, updatedPaymentProfile, ppeditcallback, ppSelectionOnlyCards, wizData));
                        }
                        break;
                    }
                    case 29: {
                        trackUsageScene("a-EditBooking");
                        Booking booking = null;
                        if (_extras != null) {
                            booking = (Booking) _extras.get("b");
                        }
                        // Without a booking under "b", no edit scene is built.
                        if (booking != null) {
                            this._changeScene(new StdEditBookingScene(this, booking));
                        }
                        break;
                    }
                    case 25: {
                        trackUsageScene("a-editPreBooking");
                        // This case shows nothing when extras are null, even though the flag alone
                        // would default to false.
                        if (_extras != null) {
                            Boolean fofn = (Boolean) _extras.get("focusOnFlightNmbr");
                            boolean focusOnFlightNumber = fofn != null ? fofn.booleanValue() : false;
                            this._changeScene(new StdEditPreBookingsScene(this, focusOnFlightNumber));
                        }
                        break;
                    }
                    case 31: {
                        // Shows the detail of the next booking pending to be rated
                        HashMap<String, Object> extras = new HashMap<String, Object>(1);
                        // The local map named extras shadows the field. The field keeps the map
                        // passed to this call until the nested changeState replaces it. Whatever
                        // booking comes back, including null, is forwarded under "b", and the
                        // nested call validates the move to 13 before any scene is built.
                        Booking booking = this.appController.getTransferBookingManager().getNextPendingRatingBooking();
                        extras.put("b", booking);

                        this.changeState(13, extras, true);

                        break;
                    }
                    case 26: {

                        // This local map also shadows the extras field. Whatever getNextBooking
                        // returns, including null, is forwarded under "b" to state 13 with
                        // validation on.
                        HashMap<String, Object> extras = new HashMap<String, Object>(1);
                        extras.put("b", this.getNextBooking());
                        this.changeState(13, extras, true);
                        break;
                    }
                    case 41: {
                        trackUsageScene("a-Planner");

                        Booking booking = this.getCurrentBooking();

                        // Nothing is shown when there is no current booking.
                        if (booking != null) {
                            this._changeScene(new PlannerScene(this, booking));
                        }
                        break;
                    }
                    case 17: {
                        trackUsageScene("a-BookingBreaks");
                        this._changeScene(getUICustomization().buildNewBookingBreaksScene(this));
                        break;
                    }
                    case 16: {
                        String url = null;
                        String title = null;
                        String html = null;
                        if (_extras != null) {
                            url =(String)_extras.get("url");
                            title = (String)_extras.get("title");
                            html = (String)_extras.get("html");
                        }
                        // The scene is shown only when url or html is non-empty; a title alone is
                        // not enough.
                        if (ValidationUtils.isNoEmpty(url) || ValidationUtils.isNoEmpty(html)) {
                            this._changeScene(new WebScene(this, url, title, html));
                        }
                        break;
                    }
                    case 56: {
                        trackUsageScene("a-Planner");
                        Booking booking = null;

                        // The booking comes from getCurrentBooking, not from extras; extras only
                        // supply the two ids. The usage tag is the same as case 41.
                        if (_extras != null) {

                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            booking = this.getCurrentBooking();

                            if ((booking != null) && (pprof != null) && (trprg != null)) {
                                this._changeScene(new PlannerScene(this, booking, true, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case 55: {
                        Booking booking = null;
                        Boolean isDest = null;
                        if (_extras != null) {
                            booking = (Booking)_extras.get("b");
                            isDest = (Boolean)_extras.get("isDest");
                        }
                        if ((booking != null) && (isDest != null)) {
                            // Usage is tracked only when both booking and isDest are present.
                            trackUsageScene("a-ConfirmAddressMap");
                            // _extras is non-null here because booking was read from it. selpoi is
                            // used only when pois is present; without pois the scene is built from
                            // the booking alone.
                            POIInfo[] pois = (POIInfo[])_extras.get("pois");
                            POIInfo selPOI = (POIInfo)_extras.get("selpoi");
                            if( pois != null ){
                                this._changeScene(new ConfirmAddressMapScene(this, booking, isDest.booleanValue(), pois, selPOI));
                            }else {
                                this._changeScene(new ConfirmAddressMapScene(this, booking, isDest.booleanValue()));
                            }
                        }
                        break;
                    }
                    case 204: {

                        trackUsageScene("a-SendDriverRoutes");
                        if (_extras != null) {
                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            if ((pprof != null) && (trprg != null)) {
                                this._changeScene(new SendDriverRoutesScene(this, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case 200:{

                        trackUsageScene("a-DriverRouteTracking");
                        if (_extras != null) {
                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            if ((pprof != null) && (trprg != null)) {
                                this._changeScene(new DriverRouteTrackingHomeScene(this, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case 205:{

                        trackUsageScene("a-DriverRouteConfirmLocation");
                        if (_extras != null) {
                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            if ((pprof != null) && (trprg != null)) {
                                this._changeScene(new ConfirmRouteLocationScene(this, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case 203:{

                        trackUsageScene("a-DriverRouteDetails");
                        if (_extras != null) {
                            // The route id arrives under "drvrtid", not "pprof", despite the local
                            // name.
                            Long pprof = (Long) _extras.get("drvrtid");
                            if ((pprof != null)) {
                                this._changeScene(new DriverRouteDetailsScene(this, pprof));
                            }
                        }
                        break;
                    }
                    case 202:{

                        trackUsageScene("a-DriverRouteBBreaks");
                        if (_extras != null) {
                            DriverRoute route = (DriverRoute) _extras.get("drvrrt");
                            if ((route != null)) {
                                this._changeScene(new DriverRouteBBreaksScene(this, route));
                            }
                        }
                        break;
                    }
                    case 201: {

                        trackUsageScene("a-NewManualDriverRoute");
                        if (_extras != null) {
                            DriverRoute route = (DriverRoute)_extras.get("drvrrt");
                            if (route != null) {
                                this._changeScene(new EditRouteScene(this, route));
                            }
                        }
                        break;
                    }
                    case 43: {
                        trackUsageScene("a-LocateOnMap");
                        if (_extras != null) {
                            String title = (String)_extras.get("title");
                            AddressSelectionListener aslistener = (AddressSelectionListener)(_extras.get("aslistener"));
                            Boolean isDest = (Boolean)(_extras.get("isDest"));

                            if (title == null) {
                                title = getString(R.string.common_selectAddress);
                            }
                            // The marker is optional; the scene receives null when it is absent.
                            Drawable marker = (Drawable) _extras.get("marker");

                            // A missing isDest counts as false, and the listener may be null.
                            this._changeScene(new SelectAddressOnMapScene(this, marker, title, aslistener, (isDest == null ? false : isDest)));
                        }
                        break;
                    }
                    case 40: {
                        trackUsageScene("a-HomeMaaS");
                        this._changeScene(new StdHomeScene3(this));
                        break;
                    }
                    case 44: {
                        trackUsageScene("a-TOSInfo");
                        if (_extras != null) {
                            Long idTOS = (Long)_extras.get("tos");
                            Boolean refreshTPS = (Boolean)_extras.get("refreshTPS");
                            String callbackURL = (String)_extras.get("callbackURL");
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            if (idTOS != null) {
                                // Only the TOS id is required. refreshTPS defaults to false, and
                                // the wizard and callback URL may be null.
                                this._changeScene(new TOSScene(this, idTOS, wizData, (refreshTPS == null ? false : refreshTPS ), callbackURL));
                            }
                        }
                        break;
                    }
                    case 45: {
                        trackUsageScene("a-DeeplinkLogin");
                        if (_extras != null) {
                            DeeplinkData deeplinkData = (DeeplinkData) _extras.get("deeplinkData");
                            // The scene is built even when "deeplinkData" is absent, as long as
                            // extras exist.
                            this._changeScene(new DeeplinkLoginScene(this, deeplinkData));
                        }
                        break;
                    }
                    case 39: {
                        trackUsageScene("a-SelectDatetimeRange");
                        if (_extras != null) {
                            SelectDatetimeScene.SelectDatetimeConfig config = (SelectDatetimeScene.SelectDatetimeConfig)_extras.get("config");
                            if (config != null) {
                                this._changeScene(new SelectDatetimeScene(this, config));
                            }
                        }

                        break;
                    }
                    case 53: {
                        trackUsageScene("a-DeleteAccountInfo");
                        this._changeScene(new DeleteAccountInfoScene(this));
                        break;
                    }
                    case 54: {
                        trackUsageScene("a-DeleteAccountConfirm");
                        this._changeScene(new DeleteAccountConfirmScene(this));
                        break;
                    }
                    case 33: {
                        if (_extras != null) {
                            String url = (String)_extras.get("url");
                            Runnable onSuccessRunnable = (Runnable)_extras.get("onOk");
                            Runnable onFailureRunnable = (Runnable)_extras.get("onKo");
                            Boolean refreshUserBeforeOnSuccess = (Boolean)_extras.get("refrUsrBefOnOk");
                            if (url != null) {
                                // Usage is tracked only once a URL is known. The success and
                                // failure runnables may be null, and the refresh flag defaults to
                                // false.
                                trackUsageScene("a-WebAuth");
                                this._changeScene(new StdWebAuthorizationScene(this, url, onSuccessRunnable, onFailureRunnable, (refreshUserBeforeOnSuccess == null ? false : refreshUserBeforeOnSuccess)));
                            }
                        }
                        break;
                    }
                    case 52: {
                        trackUsageScene("a-Legal");
                        this._changeScene(new LegalScene(this));
                        break;
                    }
                    case 51: {
                        trackUsageScene("a-UserDocs");
                        this._changeScene(new UserDocumentsScene(this));
                        break;
                    }
                    case 34: {
                        trackUsageScene("a-PaymentConfig");
                        this._changeScene(new StdPaymentConfigScene(this));
                        break;
                    }
                    case 49: {
                        trackUsageScene("a-PromosInvite");
                        if (_extras != null) {
                            PromoReferralInfo promoReferralInfo = (PromoReferralInfo)_extras.get("promRefInf");
                            if (promoReferralInfo != null) {
                                this._changeScene(new PromoInviteScene(this, promoReferralInfo));
                            }
                        }
                        break;
                    }
                    case 48: {

                        trackUsageScene("a-Promos");
                        if (_extras != null) {
                            Long idPaymentProfile = (Long)_extras.get("pprof");
                            String promoCode = (String)_extras.get("promoCode");

                            if ( idPaymentProfile != null ) {
                                this._changeScene( new PromosScene(this, idPaymentProfile, promoCode ) );
                            }
                        }

                        break;
                    }
                    case 400:{

                        trackUsageScene("a-MobilityDriverLicense");

                        // Extras only need to exist; the wizard and document may both be null.
                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            UserDocument usrDoc = (UserDocument)_extras.get("usrDoc");
                            this._changeScene(new DriverLicenseScene(this, wizData, usrDoc));
                        }

                        break;
                    }
                    case 401:{

                        trackUsageScene("a-MobilityIDCard");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            UserDocument usrDoc = (UserDocument)_extras.get("usrDoc");
                            this._changeScene(new UserIdCardScene(this, wizData, usrDoc));
                        }

                        break;
                    }
                    case 402:{

                        trackUsageScene("a-MobilityPostalAddress");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            this._changeScene(new UserPostalAddressScene(this, wizData));
                        }

                        break;
                    }
                    case 403:{

                        trackUsageScene("a-MobilityBirthdate");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            this._changeScene(new UserBirthdateScene(this, wizData));
                        }

                        break;
                    }
                    case 404: {
                        trackUsageScene("a-MobilityIDCardNumber");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            this._changeScene(new UserIdCardNumberScene(this, wizData));
                        }

                        break;
                    }
                    case 410:{

                        trackUsageScene("a-MobilityHome");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            MobilityHomeState mobstate = (MobilityHomeState)_extras.get("mobRestInfo");
                            if ( (pprof != null) && (trprg != null) ) {
                                // Only the two ids are required; the restore state may be null.
                                this._changeScene(new MobilityMapScene(this, pprof, trprg, mobstate));
                            }
                        }

                        break;
                    }
                    case 411:{

                        trackUsageScene("a-MobilityBBreaks");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            Double valAmnt = (Double)_extras.get("valpamt");
                            // A missing "valpamt" becomes 0.0 here, while case 110 refuses to
                            // continue without it.
                            valAmnt = valAmnt == null ? 0.0d : valAmnt;
                            MobilityHomeState mobHomeState = (MobilityHomeState)_extras.get("mobRestInfo");
                            Boolean mobAutoContBook = (Boolean)_extras.get("mobAutoContBook");
                            if ( (pprof != null) && (trprg != null) ) {
                                // A missing "mobAutoContBook" counts as false.
                                this._changeScene( new MobilityBBreaksScene(this, pprof, trprg, valAmnt, mobHomeState, (mobAutoContBook != null && mobAutoContBook )) );
                            }
                        }

                        break;
                    }
                    case 412:{

                        if (_extras != null) {
                            MobilityBookQRScannerScene.MobilityBookingByQRScanParams params = (MobilityBookQRScannerScene.MobilityBookingByQRScanParams)_extras.get("mobBooScanQRParams");
                            if ( params != null ) {
                                // Usage is tracked only when the params are present, whereas most
                                // cases track before checking their extras.
                                trackUsageScene("a-MobilityBookScanningQR");
                                this._changeScene(new MobilityBookQRScannerScene(this, params));
                            }
                        }

                        break;
                    }

                    case 501: {
                        trackUsageScene("a-QoobHome");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobHomeScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case 503: {
                        trackUsageScene("a-QoobScanQR");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobScanQRScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case 500: {
                        trackUsageScene("a-QoobSelectVehicleModel");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobSelectModelScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }
                    case 502: {

                        trackUsageScene("a-QoobBookingDetail");

                        if (_extras != null) {
                            ParkingBooking b = (ParkingBooking)_extras.get("b");
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String qrCode = (String)_extras.get("qrCode");
                            // A parking booking under "b" takes precedence. Without it, qrCode,
                            // pprof and trprg are all needed.
                            if (b != null) {
                                this._changeScene(new QoobBookingScene(this, b));
                            } else if ( (qrCode != null) && (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobBookingScene(this, pprof, trprg,qrCode));
                            }
                        }

                        break;
                    }

                    case 103: {
                        trackUsageScene("a-ParkingList");
                        this._changeScene(new StdParkingListScene(this));

                        break;
                    }

                    case 104: {
                        trackUsageScene("a-ParkingDetail");
                        if ( _extras != null ) {
                            String idP = (String)_extras.get("idp");
                            Boolean isBooking = (Boolean)_extras.get("isBooking");
                            Long ppId = (Long)_extras.get("ppid");
                            // A missing isBooking counts as false; idp and ppid are required.
                            isBooking = isBooking == null ? false : isBooking;
                            if ( (idP != null) && (ppId != null) ) {
                                this._changeScene(new StdParkingDetailScene(this, idP, isBooking, ppId));
                            }
                        }

                        break;
                    }

                    case 100: {
                        trackUsageScene("a-NewParkingBooking-web");
                        String url = null;
                        boolean fromPType = false;

                        if ( _extras != null ) {
                            url = (String)_extras.get("url");
                            Boolean ofpt = (Boolean)_extras.get("fromPType");
                            if ( ofpt!= null ) {
                                fromPType = ofpt.booleanValue();
                            }
                        }
                        // An empty or missing url falls back to the manager's new parking booking
                        // URL.
                        String dstUrl = StringUtils.isEmpty(url) ? this.appController.getParkingBookingManager().getNewParkingBookingURL(true) : url;

                        this._changeScene(new NewParkingBookingWebScene(this, dstUrl, fromPType));

                        break;
                    }

                    case 102: {
                        trackUsageScene("a-NewParkingBooking");
                        this._changeScene(new StdParkingBookingAddressSelectionScene(this));
                        break;
                    }

                    case 101: {
                        trackUsageScene("a-ParkingBookingDetails");

                        ParkingBooking b = null;
                        if (_extras != null) {
                            b = (ParkingBooking) _extras.get("b");
                        }

                        if (b != null) {
                            this._changeScene(new StdParkingBookingDetailsScene2( this, b));
                        }
                        break;
                    }

                    case 107: {
                        trackUsageScene("a-ParkingBookingExtraFields");
                        this._changeScene(new StdParkingBookingExtraFieldsScene( this ));
                        break;
                    }

                    case 108: {
                        trackUsageScene("a-ParkingBookingBreaks");
                        this._changeScene(new ParkingBookingBreaksScene(this));
                        break;
                    }

                    case 109: {
                        trackUsageScene("a-ParkingBookingSummary");
                        this._changeScene(new ParkingBookingSummaryScene(this));
                        break;
                    }

                    case 105: {
                        trackUsageScene("a-SelectVehicleForParking");
                        this._changeScene(new SelectVehicleForParkingScene(this));
                        break;
                    }

                    case 106: {
                        trackUsageScene("a-NewVehicle");
                        this._changeScene(new NewVehicleScene(this));
                        break;
                    }

                    case 112: {
                        trackUsageScene("a-ParkingOpenDoor");
                        if (_extras != null) {

                            ParkingBooking booking = (ParkingBooking) _extras.get("parkBooking");
                            Parking parking = (Parking) _extras.get("parking");

                            // When both are given, the parking booking takes precedence over the
                            // parking.
                            if (booking != null) {
                                this._changeScene(new OpenParkingDoorScene(this, booking));
                            } else if (parking != null) {
                                this._changeScene(new OpenParkingDoorScene(this, parking));
                            }

                        }
                        break;
                    }

                    case 110: {
                        trackUsageScene("a-ParkingBBreaksByUUID");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String uuid = (String)_extras.get("uuid");
                            Double valpamt = (Double)_extras.get("valpamt");
                            String link = (String)_extras.get("link");
                            OnStreetParkingRequestInfo onStrReqInf = (OnStreetParkingRequestInfo)_extras.get("onStrReqInf");
                            // These four values are required; link and onStrReqInf may be null.
                            if ( (pprof != null) && (trprg != null) && (uuid != null) && (valpamt != null) ) {
                                this._changeScene(new UUIDParkingBookingBreaksScene(this, pprof.longValue(),trprg.longValue(),uuid,valpamt.doubleValue(), link, onStrReqInf));
                            }
                        }

                        break;
                    }

                    case 111: {
                        trackUsageScene("a-OnStreetParkingLink");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            Location refloc = (Location)_extras.get("refloc");
                            // refloc is optional and reaches the scene as null when absent.
                            if ( (pprof != null) && (trprg != null)  ) {
                                this._changeScene(new OnStreetParkingLinkScene(this, pprof.longValue(), trprg.longValue(), refloc));
                            }
                        }

                        break;
                    }

                    /** Transit **/
                    case 300: {
                        trackUsageScene("a-TransitHome");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitHomeScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case 306: {
                        // This uses the same usage tag as case 300, although it builds the map
                        // scene.
                        trackUsageScene("a-TransitHome");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            CameraPosition mapCamPos = (CameraPosition)_extras.get("mapCamPos");
                            @SuppressWarnings(value = "unchecked")
                            ArrayList<TransitBusStop> transitBusStops = (ArrayList<TransitBusStop>)_extras.get("transitBusStops");
                            Boolean enableAutoSelect = (Boolean)_extras.get("enableAutoSelect");
                            Boolean enableAutoSelectOnce = (Boolean)_extras.get("enableAutoSelectOneUse");
                            //Si se dispara la selección automática deshabilitamos su selección otras veces
                            if ( enableAutoSelectOnce != null && enableAutoSelectOnce ) {
                                // _extras is the same map object now held in this.extras, so
                                // removing the key affects every later read of this state's
                                // extras, not just this call. enableAutoSelect was read into a
                                // local above, so the scene built now still gets the original
                                // value, while a later rebuild from the same map gets false.
                                _extras.remove("enableAutoSelect");
                            }
                            if ( (pprof != null) && (trprg != null) ) {
                                // A missing enableAutoSelect counts as false, which includes the
                                // case after the key was removed above.
                                this._changeScene( new TransitHomeMapScene(this, pprof, trprg, transitBusStop, mapCamPos, transitBusStops, enableAutoSelect == null ? false : enableAutoSelect) );
                            }
                        }

                        break;
                    }


                    case 307: {
                        trackUsageScene("a-TransitSelectTitles");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            TransitBusStop transitDestBusStop = (TransitBusStop)(TransitBusStop)_extras.get("transitDestBusStop");
                            TransitBusLine transitLine = (TransitBusLine)(TransitBusLine)_extras.get("transitLine");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new SelectTransitTitlesScene(this, pprof, trprg,transitBusStop, transitDestBusStop, transitLine));
                            }
                        }

                        break;
                    }

                    case 311: {
                        trackUsageScene("a-TransitSelectDestStopBeforeBuyTitles");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            TransitBusLine transitLine = (TransitBusLine)(TransitBusLine)_extras.get("transitLine");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new SelectTransitDestinationStopBeforeBuyTitlesScene(this, pprof, trprg, transitBusStop, transitLine));
                            }
                        }

                        break;
                    }

                    case 312: {
                        trackUsageScene("a-TransitCheckTicketScanQR");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitCheckTicketScanQRScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case 313: {
                        trackUsageScene("a-TransitCheckTicketList");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String qrCode = (String)_extras.get("qrCode");
                            // The QR code is required on top of the two ids.
                            if ( (qrCode != null ) && (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitCheckTicketListScene(this, pprof, trprg, qrCode));
                            }
                        }

                        break;
                    }

                    case 308: {
                        trackUsageScene("a-TransitTitleTicketsPurchaseSummary");

                        if ( _extras != null ) {
                            TransitTitleTicketsOrder trtitticOrder = (TransitTitleTicketsOrder)_extras.get("trtitticOrder");
                            if ( trtitticOrder != null ) {
                                this._changeScene(new TransitTicketsByTitlePurchaseSummaryScene(this, trtitticOrder));
                            }
                        }

                        break;
                    }

                    case 309: {
                        trackUsageScene("a-TransitTicketsList");

                        if ( _extras != null ) {
                            TransitTicket[] trticklist = (TransitTicket[])_extras.get("trticklist");
                            Boolean trloadallacti = (Boolean)_extras.get("trloadallacti");
                            // A missing flag defaults to true here, unlike the other flags in this
                            // method, which default to false.
                            trloadallacti = trloadallacti == null ? true : trloadallacti;
                            Long tticketId = (Long)_extras.get("tticketId");
                            // A positive ticket id takes precedence over the list. Otherwise the
                            // list constructor is used even when "trticklist" is absent, so the
                            // scene then receives null.
                            if ((tticketId != null) && (tticketId > 0)) {
                                this._changeScene(new TransitTitleTicketsListScene(this, tticketId.longValue()));
                            } else {
                                this._changeScene(new TransitTitleTicketsListScene(this, trticklist, trloadallacti.booleanValue()));
                            }
                        }

                        break;
                    }

                    case 310: {
                        trackUsageScene("a-TransitSelectTitleServices");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            TransitBusLine transitLine = (TransitBusLine)_extras.get("transitLine");
                            TransitTitle transitTitle = (TransitTitle)_extras.get("transitTitle");
                            String transDestBusStopId = (String)_extras.get("transDestBusStopId");
                            // The destination stop id is the only optional value here.
                            if ( (pprof != null) && (trprg != null) && (transitBusStop != null) && (transitLine != null) && (transitTitle != null) ) {
                                this._changeScene(new SelectTransitTitleServicesScene(this, pprof, trprg, transitBusStop, transDestBusStopId, transitLine, transitTitle));
                            }
                        }

                        break;
                    }

                    case 304: {
                        trackUsageScene("a-TransitError");

                        if ( _extras != null ) {
                            String errMsg = (String)_extras.get("errMsg");
                            // The error message may be null.
                            this._changeScene(new TransitErrorMsgScene(this, errMsg));
                        }

                        break;
                    }

                    case 305: {
                        trackUsageScene("a-TransitPlan");

                        if (_extras != null) {
                            TransitPlan transitPlan = (TransitPlan)_extras.get("transitPlan");
                            Long pprof = (Long)_extras.get("pprof");
                            // Both the plan and the payment profile id are required.
                            if ( (transitPlan != null) && (pprof != null) ) {
                                this._changeScene(new TransitPlanDetailsScene(this, transitPlan, pprof));
                            }
                        }

                        break;
                    }

                    case 303: {
                        trackUsageScene("a-TransitTicketDetail");

                        if (_extras != null) {
                            TransitTicket trticket = (TransitTicket)_extras.get("trticket");
                            Long tticketId = (Long)_extras.get("tticketId");
                            // Example: with no "tticketId" and a ticket whose id is 42, tid
                            // becomes 42. An explicit positive tticketId is kept even when a
                            // ticket object is also present.
                            long tid = tticketId == null ? 0 : tticketId;
                            if ( (tid == 0 ) && (trticket != null) ) {
                                tid = trticket.getId();
                            }
                            // The scene is shown if a ticket object exists or the id is positive.
                            // A ticket whose id is 0 still gets through, with tid 0.
                            if ( (trticket != null) || (tid > 0) ) {
                                this._changeScene(new TransitTicketDetailScene(this, trticket, tid));
                            }
                        }

                        break;
                    }

                    case 302: {
                        trackUsageScene("a-TransitTicketPurchaseSummary");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String qrCode = (String)_extras.get("qrCode");
                            String tbusstopid = (String)_extras.get("tbusstopid");
                            ValidateTicketQRResult trValQRRes = (ValidateTicketQRResult)_extras.get("trValQRRes");
                            BookingBreak[] bbeaks = (BookingBreak[])_extras.get("bbreaks");
                            // Only the two ids are required; the QR result, code, stop id and
                            // breaks may be null.
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitTicketPurchaseSummaryScene(this, pprof, trprg, trValQRRes, qrCode, tbusstopid, bbeaks));
                            }
                        }

                        break;
                    }

                    case 301: {
                        trackUsageScene("a-TransitQRScanner");

                        if ( _extras != null ) {
                            OnQRScanResultListener onQRScanResultListener = (OnQRScanResultListener)_extras.get("onqrsres");
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            String helpURL = (String)_extras.get("helpURL");
                            // No key is required here; any absent value reaches the scene as null.
                            this._changeScene(new TransitQRScannerScene(this, onQRScanResultListener, pprof, trprg, transitBusStop, helpURL));
                        }

                        break;
                    }

                    case 314: {
                        trackUsageScene("a-TransitBBreaks");

                        if ( _extras != null ) {
                            TransitTitleTicketsOrder trtitticOrder = (TransitTitleTicketsOrder)_extras.get("trtitticOrder");
                            // The order path needs both the order and its booking breaks.
                            // Otherwise the loose keys are used, and there pprof, trprg and
                            // bbreaks are required.
                            if( (trtitticOrder != null) && (trtitticOrder.getBookingBreaks() != null) ) {
                                this._changeScene(new TransitBBreaksScene(this, trtitticOrder));
                            } else {
                                Long pprof = (Long) _extras.get("pprof");
                                Long trprg = (Long) _extras.get("trprg");
                                TransitBusStop transitBusStop = (TransitBusStop) _extras.get("transitBusStop");
                                String helpURL = (String) _extras.get("helpURL");
                                BookingBreak[] bbreaks = (BookingBreak[]) _extras.get("bbreaks");

                                if ((pprof != null) && (trprg != null) && (bbreaks != null)) {
                                    this._changeScene(new TransitBBreaksScene(this, pprof.longValue(), trprg.longValue(), transitBusStop, helpURL, bbreaks));
                                }
                            }

                        }
                        break;
                    }

                    /** Onboarding **/

                    case 550: {
                        trackUsageScene("a-Onboard-Welcome");

                        // A null extras map gives null deeplinkData, and the scene is still built.
                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingScene(this,deeplinkData));
                        break;
                    }

                    case 560: {
                        trackUsageScene("a-Onboard-Login");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingLoginScene(this,deeplinkData));
                        break;
                    }

                    case 551: {
                        trackUsageScene("a-Onboard-Phone");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingPhoneScene(this,deeplinkData));
                        break;
                    }

                    case 552: {
                        trackUsageScene("a-Onboard-ValidatePhone");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingValidatePhoneScene(this,deeplinkData));
                        break;
                    }

                    case 553: {
                        trackUsageScene("a-Onboard-Email");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingEmailScene(this,deeplinkData));
                        break;
                    }

                    case 554: {
                        trackUsageScene("a-Onboard-Pass");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingPasswordScene(this,deeplinkData));
                        break;
                    }

                    case 555: {
                        trackUsageScene("a-Onboard-Name");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingNameScene(this,deeplinkData));
                        break;
                    }


                    case 556: {
                        trackUsageScene("a-Onboard-AuthCode");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingAuthCodeScene(this,deeplinkData));
                        break;
                    }

                    case 557: {
                        trackUsageScene("a-Onboard-TOS");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingTOSScene(this,deeplinkData));
                        break;
                    }

                    /** - - - - - - - - - - End Onboarding - - - - - - - - - - **/

                    /** Scenes used to test/develop new specific functionlists **/
                    case 900:{
                        // The test scenes record no usage tracking.
                        this._changeScene(new TestStylesScene(this));
                        break;
                    }
                    case 901: {
                        this._changeScene(new TestBleBeaconsScene(this));
                        break;
                    }
                    case 902: {
                        this._changeScene(new TestBuiltinRouteEngineScene(this));
                        break;
                    }
                    /**- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -**/

                    case 36: {
                        trackUsageScene("a-RechargeWallet");

                        PaymentProfileDetail paymentProfileDetail = null;
                        UIRunnable onReChargeWalletOperationOkRunnable = null;
                        String statusTxt = null;
                        if (_extras != null) {
                            paymentProfileDetail = (PaymentProfileDetail)_extras.get("payprofdtl");
                            onReChargeWalletOperationOkRunnable = (UIRunnable)_extras.get("onrecwallok");
                            statusTxt = (String)_extras.get("statustxt");
                        }
                        // The status text and the success runnable are optional.
                        if (paymentProfileDetail != null) {
                            this._changeScene(new StdRechargeWalletScene(this, paymentProfileDetail, statusTxt, onReChargeWalletOperationOkRunnable));
                        }
                        break;
                    }

                    case 37: {
                        trackUsageScene("a-PaymentDebt");

                        PaymentProfile paymentProfileDetail = null;
                        if (_extras != null) {
                            paymentProfileDetail = (PaymentProfile)_extras.get("pprof");
                        }
                        if (paymentProfileDetail != null) {
                            this._changeScene(new PaymentDebtScene(this, paymentProfileDetail));
                        }
                        break;
                    }

                    case 38: {
                        trackUsageScene("a-WalletMovements");

                        PaymentProfile paymentProfileDetail = null;
                        if (_extras != null) {
                            paymentProfileDetail = (PaymentProfile)_extras.get("pprof");
                        }
                        if (paymentProfileDetail != null) {
                            this._changeScene(new WalletMovementsScene(this, paymentProfileDetail));
                        }
                        break;
                    }

                    case 35: {
                        trackUsageScene("a-PaymentConfig");
                        if (_extras != null) {
                            PaymentProfile pprof = (PaymentProfile)_extras.get("pprof");
                            if (pprof != null) {
                                PaymentProfile updatedPPROF = pprof;
                                User user = this.getCurrentUser();
                                if (user != null) {
                                    // This is the same re-lookup as in case 28: only the id of the
                                    // passed profile is used, and the scene is skipped when there
                                    // is no current user or the lookup yields null.
                                    updatedPPROF = pprof != null ? user.getPaymentProfile(pprof.getId()) : null;
                                } else {
                                    updatedPPROF = null;
                                }
                                if (updatedPPROF != null) {
                                    this._changeScene(new StdPaymentProfileDetailsScene(this, updatedPPROF));
                                }
                            }
                        }
                        break;
                    }

                    case 47: {
                        if (_extras != null) {
                            PaymentProfile pprof = (PaymentProfile)_extras.get("pprof");
                            if (pprof != null) {
                                // As in case 33, usage is tracked only when a profile is present.
                                trackUsageScene("a-HomeMapConfig");
                                this._changeScene(new HomeMapConfigScene(this, pprof));
                            }
                        }
                        break;
                    }

                    case 32: {
                        trackUsageScene("a-SelectDatetimeRange");
                        if (_extras != null) {
                            SelectDatetimeRangeScene.SelectDatetimeRangeConfig config =
                                    (SelectDatetimeRangeScene.SelectDatetimeRangeConfig)_extras.get("config");
                            if (config != null) {
                                this._changeScene(new SelectDatetimeRangeScene(this, config));
                            }
                        }
                        break;
                    }

                    case 46: {
                        trackUsageScene("a-TransferBookingWalletSummary");
                        this._changeScene(new TransferBookingWalletSummaryScene(this));
                        break;
                    }

                    case 42: {
                        trackUsageScene("a-Booking - Step 2");
                        Boolean showPriceHasChangedWarn = null;
                        if (_extras != null) {
                            showPriceHasChangedWarn = (Boolean)_extras.get("showPriceHasChangedWarn");
                        }
                        // A missing warning flag counts as false.
                        this._changeScene(new TransferBookingSummaryScene(this, (showPriceHasChangedWarn == null ? false : showPriceHasChangedWarn.booleanValue())));
                        break;
                    }

                    case 30: {
                        trackUsageScene("a-PaymentProfileSelection");
                        StdPaymentProfilesScene.OnPaymentProfileSelectionListener pplistener = null;
                        Long pprof = null;
                        if (_extras != null) {
                            pplistener = (StdPaymentProfilesScene.OnPaymentProfileSelectionListener) _extras.get("pplst");
                            pprof = (Long) _extras.get("ppid");
                        }
                        // A missing "ppid" becomes 0 and is passed as the preselected profile id.
                        this._changeScene(new StdPaymentProfilesSelectionScene(this, pplistener, (pprof != null ? pprof.longValue() : 0)));
                        break;
                    }

                    case 58: {
                        trackUsageScene("a-TransferSetupProductTypeFeatures");
                        if (_extras != null) {
                            Booking booking = (Booking)_extras.get("booking");
                            ProductType prodtype = (ProductType)_extras.get("prodtype");
                            // Both the booking and the product type are required.
                            if ( (booking!= null) && (prodtype!=null) ) {
                                this._changeScene(new ProductTypeFeaturesScene(this, booking, prodtype));
                            }
                        }
                        break;
                    }

                    case 57: {
                        trackUsageScene("a-SetCardIncompleteProfile");
                        if (_extras != null) {
                            CreditCard creditCard = (CreditCard)_extras.get("creditcard");
                            if (creditCard != null) {
                                this._changeScene(new SetCardToIncompleteProfileScene(this, creditCard));
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

}
