/*
 * Turns named navigation requests into state changes on the shared TakseeUIController. Most
 * methods pack their arguments into a HashMap under short string keys and pass it, with a state
 * id, to tuiController.changeState; they pass null when the target takes no values. Several entry
 * points first ask tuiController.getWebAuthURL about a payment profile. When a URL comes back,
 * they go through the web authorization state with a Runnable that does the real navigation once
 * that state reports success. Travel-program entry points choose a target from manager state, such
 * as an active booking or a selected vehicle model, and some reuse the camera position or map data
 * of the scene shown at call time.
 */
package com.caldalio.umabase.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityBookingDetailCallback;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.POIInfo;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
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
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeRangeScene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentMethodsScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfilesScene;
import com.caldalio.umabase.ui.scenes.mobility.MobilityBookQRScannerScene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.OnStreetParkingRequestInfo;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.HashMap;

public class UINavigationController
{
	/**
	 * Controller that receives the state changes issued here and supplies the managers, context,
	 * location, toasts and permission checks used below; it is set once in the constructor and
	 * never replaced.
	 */
	private final TakseeUIController tuiController;

	public UINavigationController(TakseeUIController tuiController)
	{
		this.tuiController = tuiController;
	}
	
 	/**
 	 * The no-argument form keeps the transition, since it passes false for skipTransition.
 	 */
 	public void gotoHome() { gotoHome(false); }
 	/**
 	 * skipTransition is negated for the last changeState argument, so gotoHome(true) passes false
 	 * there; the params map is null because the home state receives no values.
 	 */
 	public void gotoHome(boolean skipTransition)
	{
		tuiController.changeState(TakseeUIController.STATE_HOME, null, true, !skipTransition);
	}
	
	public void goToLogin(DeeplinkData deeplinkData) 
	{
		// Delegates with ignoreOnboard set to true, so callers of this overload never choose the
		// onboarding behaviour themselves.
		goToLogin(deeplinkData, true);
	}

	public void goToLogin(DeeplinkData deeplinkData, boolean ignoreOnboard) 
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("deeplinkData", deeplinkData);
		// The boolean is autoboxed to a Boolean under "loginIgnOnboard", next to the deeplink data
		// under "deeplinkData"; both keys are present even when deeplinkData is null, because
		// HashMap stores null values.
		stateParams.put("loginIgnOnboard", ignoreOnboard);
		tuiController.changeState(TakseeUIController.STATE_LOGIN, stateParams, true);
	}

	/**
	 * The _gotoImbOnboarding methods share one shape: the deeplink data goes under "deeplinkData"
	 * and only the target state id differs, so a new onboarding step only needs a new state id
	 * here.
	 */
	public void _gotoImbOnboardingStart(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_START, stateParams, true);
	}
	public void _gotoImbOnboardingPhone(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_PHONE, stateParams, true);
	}
	public void _gotoImbOnboardingValidatePhone(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_VALPHONE, stateParams, true);
	}
	public void _gotoImbOnboardingEmail(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_EMAIL, stateParams, true);
	}
	public void _gotoImbOnboardingPass(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_PASS, stateParams, true);
	}
	public void _gotoImbOnboardingName(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_NAME, stateParams, true);
	}
	public void _gotoImbOnboardingAuthCode(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_AUTHCODE, stateParams, true);
	}
	public void _gotoImbOnboardingTOS(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_TOS, stateParams, true);
	}
	public void _gotoImbOnboardingLogin(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_IMB_ONBOARD_LOGIN, stateParams, true);
	}

	/**
	 * Uses the controller passed as a parameter, which shadows the field, so the state change goes
	 * to whichever controller the caller hands in rather than necessarily to the one held by this
	 * object.
	 */
	void gotoDeeplinkLogin(final TakseeUIController tuiController, DeeplinkData dpld)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", dpld);
		tuiController.changeState(TakseeUIController.STATE_DEEPLINKLOGIN, stateParams, true);
	}
	
	public void gotoHomeMapConfig(PaymentProfile pprof)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// Here "pprof" holds the PaymentProfile object itself, while gotoTransitPlanner and the
		// travel-program methods put a boxed long id under the same key; each target state
		// receives only the type its own caller stored.
		stateParams.put("pprof", pprof);
		tuiController.changeState(TakseeUIController.STATE_HOMEMAPCONFIG, stateParams, true);
	}

	public void goToSignUpStart(DeeplinkData deeplinkData)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("deeplinkData", deeplinkData);
		tuiController.changeState(TakseeUIController.STATE_SIGNUP_1, stateParams, true);
	}

	public void goToSignUpConfirmationCodeStep()
	{
		tuiController.changeState(TakseeUIController.STATE_SIGNUP_CODE, null, true);
	}

	public void goToUserProfile()
	{
		// The "account_edit" usage event is tracked before the state change is requested.
		tuiController.getAppController().getUsageStatsManager().trackEvent("account_edit");
		tuiController.changeState(TakseeUIController.STATE_USERPROFILE, null, true);
	}

	public void gotoWebAuthentication(String url, Runnable onOk, Runnable onKo, boolean refreshUserBeforeOnOk)
	{
		// The callbacks are stored as they are for the web authorization state; every caller in
		// this class passes null for onKo and true for refreshUserBeforeOnOk, and puts the real
		// navigation inside onOk.
		HashMap<String, Object> stateParams=new HashMap<>(6);
		stateParams.put("url", url);
		stateParams.put("onOk", onOk);
		stateParams.put("onKo", onKo);
		stateParams.put("refrUsrBefOnOk", refreshUserBeforeOnOk);
		tuiController.changeState(TakseeUIController.STATE_WEB_AUTHORIZATION, stateParams, true);
	}

	public void goToBookingConfirmation()
	{
		tuiController.changeState(TakseeUIController.STATE_BOOKINGCONFIRMATION, null, true);
	}

	public void gotoPlanner()
	{
		// Order of steps: the "transfer" selection is reported to Intercom, the static planner
		// cache is reset, and only then is the planner state requested, so the reset always
		// precedes the state change.
		tuiController.getAppController().getIntercomManager().onTPSelected("transfer");
		CommonBookingManager.resetPlannerCache();
		tuiController.changeState(TakseeUIController.STATE_PLANNER, null, true);
	}

	public void gotoSetupProductTypeTFeatures(Booking b, ProductType productType)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("booking", b);
		stateParams.put("prodtype", productType);
		tuiController.changeState(TakseeUIController.STATE_TRANSFER_SETUPPRODUCTTYPETFEATURES, stateParams, true);
	}

	public void gotoTransitPlanner(long idPaymentProfile, long idTravelProgram)
	{
		tuiController.getAppController().getIntercomManager().onTPSelected("publicTransport");
		CommonBookingManager.resetPlannerCache();
		HashMap<String, Object> stateParams=new HashMap<>(4);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		tuiController.changeState(TakseeUIController.STATE_TRANSITPLANNER, stateParams, true);
	}

	public void gotoSearchOnMap(String title, Drawable poiMarker, AddressSelectionListener listener, boolean isDest)
	{
		HashMap<String, Object> stateParams=new HashMap<>(4);
		stateParams.put("title", title);
		stateParams.put("marker", poiMarker);
		stateParams.put("aslistener", listener);
		// isDest is boxed to a Boolean; the Drawable marker and the listener are passed by
		// reference, so the scene works with the caller's own objects.
		stateParams.put("isDest", isDest);
		tuiController.changeState(TakseeUIController.STATE_SEARCH_ON_MAP, stateParams, true);
	}

	public void gotoTransferBookingSummary(boolean showPriceChangeMsg)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// The flag is boxed under "showPriceHasChangedWarn", for example true when a caller wants
		// the summary to show a price change message.
		stateParams.put("showPriceHasChangedWarn", showPriceChangeMsg);
		tuiController.changeState(TakseeUIController.STATE_BOOKINGSUMMARY, stateParams, true);
	}
	
	public void gotoEditPreBooking(boolean focusOnFlightNumber)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("focusOnFlightNmbr", focusOnFlightNumber);
		tuiController.changeState(TakseeUIController.STATE_EDIT_PRE_BOOKING, stateParams, true);
	}

	public void goToHistoricBookingListScene()
	{
		tuiController.changeState(TakseeUIController.STATE_STD_HISTORICBOOKINGLIST, null, true);
	}

	public void gotoBookingProcessEndedOK(Booking b)
	{
		// The landing scene after a successful booking comes from the UI customization, not from
		// the caller.
		int sceneId = tuiController.getUICustomization().getOnBookingProcessedOkTargetScene();
		// When that scene is already the current state, nothing happens at all, so calling this
		// twice from the target scene does not stack a second copy.
		if (sceneId != tuiController.getCurrentStateId())
		{
			if (sceneId == TakseeUIController.STATE_STD_BOOKINGDETAILS)
			{
				//NOTE: booking details are shown on a cleared navigation stack
				tuiController._clearNavigationStack();
				// The stack is cleared before the details are pushed, so the details scene is the
				// only entry left; swapping these two calls would clear the details scene too.
				gotoBookingDetails(b);
			}
			else
			{
				// Home is entered first and the customized scene is then pushed with null params,
				// so it opens on top of home with no booking passed to it.
				gotoHome();
				tuiController.changeState(sceneId, null, true);
			}
		}
	}

	public void gotoBookingDetails(Booking b)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("b", b);
		tuiController.changeState(TakseeUIController.STATE_STD_BOOKINGDETAILS, stateParams, true);
	}

	public void gotoStdPaymentMethods(StdPaymentMethodsScene.OnPaymentMethodSelectionListener listener)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// With a null listener the "pmlst" key is left out and an empty, non-null map is still
		// passed, unlike routes that pass null for no params.
		if (listener != null)
		{
			stateParams.put("pmlst", listener);
		}
		tuiController.changeState(TakseeUIController.STATE_STD_PAYMENTMETHODS, stateParams, true);
	}

	public void gotoStdPaymentProfiles(StdPaymentProfilesScene.OnPaymentProfileSelectionListener listener, int pprofFlag)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		if (listener != null)
		{
			stateParams.put("pplst", listener);
		}
		// The filter flag is boxed to an Integer under "ppfltr" and is stored whether or not a
		// listener was given.
		stateParams.put("ppfltr", pprofFlag);
		tuiController.changeState(TakseeUIController.STATE_STD_PAYMENTPROFILES, stateParams, true);
	}

	/**
	 * Opens the payment profile selection scene.
	 *
	 * @param payProfileListener the listener that will be notified of the selected payment profile.
	 * @param defPaymentProfileId the ID of the payment profile selected by default.
	 */
	public void gotoStdSelectPaymentProfile(StdPaymentProfilesScene.OnPaymentProfileSelectionListener payProfileListener, long defPaymentProfileId)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		if (payProfileListener != null)
		{
			stateParams.put("pplst", payProfileListener);
		}
		// The default id is boxed to a Long under "ppid" and stored even when the listener is
		// null, so the scene can receive a default with no listener key.
		stateParams.put("ppid", defPaymentProfileId);
		tuiController.changeState(TakseeUIController.STATE_STD_SELECTPAYMENTPROFILE, stateParams, true);
	}

	public void gotoEditPaymentProfile(PaymentProfile pprof, IPaymentProfileEditor pprofEditor)
	{
		// Delegates with selectOnlyCards false.
		gotoEditPaymentProfile(pprof, pprofEditor, false);
	}

	public void gotoEditPaymentProfile(PaymentProfile pprof, UserProfileReqWizard wiz)
	{
		// The wizard overload forces "ppSelOnlyCards" to true and stores the wizard under "wiz"
		// instead of an editor under "ppeditcallback", so the scene gets one of those two keys,
		// never both from one call.
		HashMap<String, Object> stateParams=new HashMap<>(3);
		stateParams.put("pprof", pprof);
		stateParams.put("ppSelOnlyCards", true);
		stateParams.put("wiz", wiz);
		tuiController.changeState(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE, stateParams, true);
	}

	public void gotoEditPaymentProfile(PaymentProfile pprof, IPaymentProfileEditor pprofEditor, boolean selectOnlyCards)
	{
		HashMap<String, Object> stateParams=new HashMap<>(3);
		stateParams.put("ppeditcallback", pprofEditor);
		stateParams.put("pprof", pprof);
		stateParams.put("ppSelOnlyCards", selectOnlyCards);
		tuiController.changeState(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE, stateParams, true);
	}

	public void gotoPaymentProfileDetails(PaymentProfile pprof)
	{
		// Only "pprof" is stored, as the PaymentProfile object; gotoWalletMovements and
		// gotoPaymentDebt fill the same single key for their states.
		HashMap<String, Object> stateParams=new HashMap<>(3);
		stateParams.put("pprof", pprof);
		tuiController.changeState(TakseeUIController.STATE_STD_PAYMENTPROFILEDETAILS, stateParams, true);
	}

	public void gotoWalletMovements(PaymentProfile pprof)
	{
		HashMap<String, Object> stateParams=new HashMap<>(3);
		stateParams.put("pprof", pprof);
		tuiController.changeState(TakseeUIController.STATE_STD_WALLET_MOVEMENTS, stateParams, true);
	}

	public void gotoEditBooking(Booking b)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("b", b);
		tuiController.changeState(TakseeUIController.STATE_STD_EDITBOOKING, stateParams, true);
	}

	public void gotoStdAddAuthorization()
	{
		// Each of the add-profile, add-card, settings and payment-config routes tracks its own
		// usage event before changing state; add_card also stores the profile object under
		// "pprof".
		tuiController.getAppController().getUsageStatsManager().trackEvent("add_profile");
		tuiController.changeState(TakseeUIController.STATE_STD_ADDAUTHORIZATION, null, true);
	}

	public void gotoStdAddCard(PaymentProfile pprof)
	{
		tuiController.getAppController().getUsageStatsManager().trackEvent("add_card");
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("pprof", pprof);
		tuiController.changeState(TakseeUIController.STATE_STD_ADDCARD, stateParams, true);
	}

	public void gotoStdAddPaymentMethod()
	{
		tuiController.changeState(TakseeUIController.STATE_STD_ADDPAYMENTMETHOD, null, true);
	}

	public void gotoStdSettings()
	{
		tuiController.getAppController().getUsageStatsManager().trackEvent("account_config");
		tuiController.changeState(TakseeUIController.STATE_STD_SETTINGS, null, true);
	}
	
	public void gotoPaymentConfig()
	{
		tuiController.getAppController().getUsageStatsManager().trackEvent("account_payment");
		tuiController.changeState(TakseeUIController.STATE_STD_PAYMENT_CONFIG, null, true);
	}

	public void gotoPaymentDebt(PaymentProfile pprof)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("pprof", pprof);
		tuiController.changeState(TakseeUIController.STATE_STD_PAYMENT_DEBT, stateParams, true);
	}

	public void gotoStdChangeUserPass()
	{
		tuiController.changeState(TakseeUIController.STATE_STD_CHANGEPASS, null, true);
	}
	
	public void gotoStdFavAddresses()
	{
		tuiController.changeState(TakseeUIController.STATE_STD_FAV_ADDRESSES, null, true);
	}

	public void gotoStdAddressSelector(String title, BookingAddress searchAddress, AddressSelectionListener asListener, Location refLoc, boolean isDestination, long paymentProfileId,
									   double destLat, double destLon)
	{
		// Delegates with enableMapSearch false and every other argument unchanged.
		gotoStdAddressSelector(title, searchAddress, asListener, refLoc, isDestination, paymentProfileId, false,
				destLat, destLon);
	}

	public void gotoStdAddressSelector(String title, BookingAddress searchAddress, AddressSelectionListener asListener, Location refLoc, boolean isDestination, long paymentProfileId,
									   boolean enableMapSearch, double destLat, double destLon)
	{
		// Nine entries: the booleans become Boolean, paymentProfileId becomes a Long under
		// "idPayAcc", and the destination coordinates become Double values under "destlat" and
		// "destlon".
		HashMap<String, Object> stateParams=new HashMap<>(10);
		stateParams.put("title", title);
		stateParams.put("searchAdd", searchAddress);
		stateParams.put("aslistener", asListener);
		stateParams.put("refloc", refLoc);
		stateParams.put("isDest", isDestination);
		stateParams.put("idPayAcc", paymentProfileId);
		stateParams.put("enaMapSearch", enableMapSearch);

		stateParams.put("destlat", destLat);
		stateParams.put("destlon", destLon);


		tuiController.changeState(TakseeUIController.STATE_STD_ADDRESSSELECTOR, stateParams, true);
	}

	public void gotoConfirmAddressMap(Booking booking, boolean isDestination, POIInfo[] pois, POIInfo selectedPOI)
	{ 
		// The full overload adds the POI array under "pois" and the chosen one under "selpoi"; the
		// two-argument overload below leaves both keys out rather than storing nulls.
		HashMap<String, Object> stateParams=new HashMap<>(4);
		stateParams.put("isDest", isDestination);
		stateParams.put("b", booking);
		stateParams.put("pois", pois);
		stateParams.put("selpoi", selectedPOI);	
		tuiController.changeState(TakseeUIController.STATE_CONFIRM_ADDRESS, stateParams, true); 
	}

	public void gotoConfirmAddressMap(Booking booking, boolean isDestination)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("isDest", isDestination);
		stateParams.put("b", booking);
		tuiController.changeState(TakseeUIController.STATE_CONFIRM_ADDRESS, stateParams, true);
	}

	public void gotoStdHelp()
	{
		tuiController.changeState(TakseeUIController.STATE_STD_HELP, null, true);
	}
	
	public void gotoLegal()
	{
		tuiController.changeState(TakseeUIController.STATE_LEGAL, null, true);
	}

	public void gotoDeleteAccountInfo()
	{
		tuiController.changeState(TakseeUIController.STATE_DELETEACCOUNTINFO, null, true);
	}

	public void gotoDeleteAccountConfirm()
	{
		tuiController.changeState(TakseeUIController.STATE_DELETEACCOUNTCONFIRM, null, true);
	}

	public void gotoStaticHTMLScene(String title, String html)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("html", html);
		stateParams.put("title", title);
		// Both static web scenes open STATE_WEB with false as the third changeState argument, as
		// gotoTOS does, whereas the other routes here pass true; this one stores "html", the next
		// stores "url".
		tuiController.changeState(TakseeUIController.STATE_WEB, stateParams, false);
	}

	public void gotoStaticWebScene(String url, String title)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("url", url);
		stateParams.put("title", title);
		tuiController.changeState(TakseeUIController.STATE_WEB, stateParams, false);
	}

	public void gotoTOS(long idTravelServiceTOS, UserProfileReqWizard wiz, boolean activateTravelService, String cbURL)
	{
		HashMap<String, Object> stateParams=new HashMap<>(5);
		// The TOS id is boxed under "tos", activateTravelService goes under "refreshTPS" and cbURL
		// under "callbackURL"; the wizard may be carried along so the TOS step can belong to a
		// requirements wizard.
		stateParams.put("tos", idTravelServiceTOS);
		stateParams.put("wiz", wiz);
		stateParams.put("refreshTPS", activateTravelService);
		stateParams.put("callbackURL", cbURL);
		tuiController.changeState(TakseeUIController.STATE_TOS, stateParams, false);
	}

	public void gotoAddCardToIncompleteProfile(CreditCard cardToAdd)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// The card is stored under "creditcard" as the only value for the incomplete-profile
		// state.
		stateParams.put("creditcard", cardToAdd);
		tuiController.changeState(TakseeUIController.STATE_SET_CARD_TO_INCOMPLETE_PROFILE, stateParams, true);
	}

	public void gotoBookingBreaksScene()
	{
		tuiController.changeState(TakseeUIController.STATE_STD_BOOKING_BREAKS, null, true);
	}

	public void gotoTransferBookingWalletSummary()
	{
		tuiController.changeState(TakseeUIController.STATE_TRANSFER_BOOKING_WALLET_SUMMARY, null, true);
	}
		
	public void openDatetimeRangeSelector(SelectDatetimeRangeScene.SelectDatetimeRangeConfig config) 
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// The config object is the only value; the date and time range and single date and time
		// selectors each read it under the same "config" key, each from its own state.
		stateParams.put("config", config);
		tuiController.changeState(TakseeUIController.STATE_SELECT_DATETIME_RANGE, stateParams, true); 	
	}

	public void openDatetimeSelector(SelectDatetimeScene.SelectDatetimeConfig config)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("config", config);
		tuiController.changeState(TakseeUIController.STATE_SELECT_DATETIME, stateParams, true);
	}

	public void gotoRechargeWallet(PaymentProfileDetail pprofDetail, String operationInfoText, UIRunnable onRecWallOk)
	{
		HashMap<String, Object> stateParams=new HashMap<>(4);
		// The wallet detail, the Runnable for a successful recharge and the status text go under
		// "payprofdtl", "onrecwallok" and "statustxt"; the Runnable is a UIRunnable, stored
		// unchanged.
		stateParams.put("payprofdtl", pprofDetail);
		stateParams.put("onrecwallok", onRecWallOk);
		stateParams.put("statustxt", operationInfoText);
		tuiController.changeState(TakseeUIController.STATE_STD_RECHARGE_WALLET, stateParams, true);
	}

	public void gotoPromos(long payProfId, String promoCode)
	{
		// The params are built first, then Intercom is told of the promos view and
		// "promotional_codes_section" is tracked, and only then is the state requested.
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", payProfId);
		stateParams.put("promoCode", promoCode);
		tuiController.getAppController().getIntercomManager().onPromosView();
		tuiController.getAppController().getUsageStatsManager().trackEvent("promotional_codes_section");
		tuiController.changeState(TakseeUIController.STATE_PROMOS, stateParams, true);
	}

	public void gotoPromoInvite(PromoReferralInfo promRefInf)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("promRefInf", promRefInf);
		tuiController.changeState(TakseeUIController.STATE_PROMOINVITE, stateParams, true);
	}

	public void gotoNewParkingBookingWeb(String url, boolean fromProductType)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("url", url);
		// The map is created with capacity 1 but holds two entries, "url" and the boxed
		// "fromPType" flag; HashMap grows as needed.
		stateParams.put("fromPType", fromProductType);
		tuiController.changeState(TakseeUIController.STATE_STD_NEWPARKINGBOOKINGWEB, stateParams, true);
	}

	public void gotoNewParkingBooking()
	{
		// Unlike the travel-program routes below, "parkingBooking" is reported to Intercom before
		// any web authorization rather than after it succeeds.
		tuiController.getAppController().getIntercomManager().onTPSelected("parkingBooking");
		ParkingBooking activeBooking = tuiController.getAppController().getParkingBookingManager().getCurrentParkingBooking();
		// With no current parking booking the id is 0, so getWebAuthURL is asked about profile 0;
		// with a booking on profile 42 it is asked about 42.
		final long paymentProfileId = activeBooking == null ? 0 : activeBooking.getPaymentProfileId();
		final String webAuthURL = tuiController.getWebAuthURL(paymentProfileId);
		// When a URL is returned, the new-parking-booking state opens only from the onOk Runnable
		// of the web authorization state; otherwise it opens at once. Both paths pass null params.
		if (webAuthURL != null)
		{
			gotoWebAuthentication(webAuthURL, new Runnable() { public void run(){
						tuiController.changeState(TakseeUIController.STATE_STD_NEWPARKINGBOOKING, null, true);
					} }, null, true);
		}
		else
		{
			tuiController.changeState(TakseeUIController.STATE_STD_NEWPARKINGBOOKING, null, true);
		}

	}

	public void gotoParkingList()
	{
		tuiController.changeState(TakseeUIController.STATE_STD_PARKING_LIST, null, true);
	}


	public void gotoParkingDetail(String ppid, boolean manageScan, long paymentProfileId)
	{
		HashMap<String, Object> stateParams=new HashMap<>(3);
		// Parameter-to-key mapping: the ppid String goes under "idp", manageScan under
		// "isBooking", and paymentProfileId, boxed to a Long, under "ppid".
		stateParams.put("idp", ppid);
		stateParams.put("isBooking", manageScan);
		stateParams.put("ppid", paymentProfileId);
		tuiController.changeState(TakseeUIController.STATE_STD_PARKING_DETAIL, stateParams, true);
	}


	public void gotoParkingBookingDetails(ParkingBooking b)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("b", b);
		tuiController.changeState(TakseeUIController.STATE_STD_PARKINGBOOKINGDETAILS, stateParams, true);
	}


	public void gotoSelectVehicleToPark()
	{
		// An empty, non-null map is passed here, as in the other parking-booking steps below,
		// rather than the null used by parameterless routes elsewhere.
		HashMap<String, Object> stateParams=new HashMap<>(0);

		tuiController.changeState(TakseeUIController.STATE_STD_SELECT_VEHICLE_FOR_PARKING, stateParams, true);
	}

	public void gotoCreateNewVehicle()
	{
		HashMap<String, Object> stateParams=new HashMap<>(0);

		tuiController.changeState(TakseeUIController.STATE_STD_NEW_VEHICLE, stateParams, true);
	}

	public void gotoParkingOpenDoor(Parking p)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		// Two overloads open the same door state: this one stores the Parking under "parking", the
		// other the ParkingBooking under "parkBooking", so the scene receives one or the other.
		stateParams.put("parking", p);
		tuiController.changeState(TakseeUIController.STATE_PARKING_OPENDOOR, stateParams, true);
	}


	public void gotoParkingOpenDoor(ParkingBooking booking)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("parkBooking", booking);
		tuiController.changeState(TakseeUIController.STATE_PARKING_OPENDOOR, stateParams, true);
	}

	public void gotoParkingBookingExtraFields()
	{
		HashMap<String, Object> stateParams=new HashMap<>(0);
		tuiController.changeState(TakseeUIController.STATE_STD_PARKINGBOOKING_EXTRAFIELDS, stateParams, true);
	}

		public void gotoParkingBookingBreaks()
		{
			HashMap<String, Object> stateParams=new HashMap<>(0);
			tuiController.changeState(TakseeUIController.STATE_STD_PARKINGBOOKING_BOOKINGBREAKS, stateParams, true);
		}

	public void gotoParkingBookingSummary()
	{
		HashMap<String, Object> stateParams=new HashMap<>(0);
		tuiController.changeState(TakseeUIController.STATE_STD_PARKINGBOOKING_SUMMARY, stateParams, true);
	}


	public void gotoParkingBookingBreaksByUUID(long paymentProfileId, long travelProgramId, final String uuid, double validationAmount, final String link, final OnStreetParkingRequestInfo onStreetParkingRequestInfo)
	{
		// Six entries: both ids become Long, validationAmount becomes a Double under "valpamt",
		// and the on-street request info is stored under "onStrReqInf", possibly as null.
		HashMap<String, Object> stateParams=new HashMap<>(5);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		stateParams.put("uuid", uuid);
		stateParams.put("valpamt", validationAmount);
		stateParams.put("link", link);
		stateParams.put("onStrReqInf", onStreetParkingRequestInfo);
		tuiController.changeState(TakseeUIController.STATE_STD_PARKINGBOOKING_BREAKSBYUUID, stateParams, true);
	}

	public void gotoOnStreetParkingLink(final long paymentProfileId, final long travelProgramId, final Location refLocation)
	{
		// Same web authorization gate as gotoNewParkingBooking but keyed on the given profile; the
		// arguments are final so the anonymous Runnable can capture them for the later call.
		final String webAuthURL = tuiController.getWebAuthURL(paymentProfileId);
		if (webAuthURL != null)
		{
			gotoWebAuthentication(webAuthURL, new Runnable() { public void run(){
						_gotoOnStreetParkingLink(paymentProfileId, travelProgramId, refLocation);
					} }, null, true);
		}
		else
		{
			_gotoOnStreetParkingLink(paymentProfileId, travelProgramId, refLocation);
		}
	}
	private void _gotoOnStreetParkingLink(long paymentProfileId, long travelProgramId, Location refLocation)
	{
		// The "onstreetExternal" Intercom event is sent in this continuation, so on the
		// authenticated path it fires only after onOk runs, not when the user first asks for the
		// link.
		tuiController.getAppController().getIntercomManager().onTPSelected("onstreetExternal");
		HashMap<String, Object> stateParams=new HashMap<>(3);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		stateParams.put("refloc", refLocation);
		tuiController.changeState(TakseeUIController.STATE_STD_ONSTREETPARKING_LINK, stateParams, true);
	}


	public void gotoDriverRouteTracking(long paymentProfileId, long travelProgramId)
	{
		// No web authorization gate here; "routeTracking" is reported and the tracking state opens
		// straight away with both ids as Long values.
		tuiController.getAppController().getIntercomManager().onTPSelected("routeTracking");
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		tuiController.changeState(TakseeUIController.STATE_DRIVER_ROUTE_TRACKING, stateParams, true);
	}

	public void gotoConfirmRouteLocation(long paymentProfileId, long travelProgramId)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		tuiController.changeState(TakseeUIController.STATE_DRIVER_ROUTE_CONFIRMLOCATION, stateParams, true);
	}


	public void gotoNewManualDriverRoute(final long idPaymentProfile, final long idTravelProgram)
	{
		// When authorization is needed, route creation waits inside the onOk Runnable; otherwise
		// it happens now.
		final String webAuthURL = tuiController.getWebAuthURL(idPaymentProfile);
		if (webAuthURL != null)
		{
			gotoWebAuthentication(webAuthURL, new Runnable() { public void run(){
						_gotoNewManualDriverRoute(idPaymentProfile, idTravelProgram);
					} }, null, true);
		}
		else
		{
			_gotoNewManualDriverRoute(idPaymentProfile, idTravelProgram);
		}
	}
	private void _gotoNewManualDriverRoute(long idPaymentProfile, long idTravelProgram)
	{
		// The route is created by the driver tracking manager only at this point, so on the
		// authenticated path no new route exists until authorization reports success.
		final DriverRoute drvrRt = tuiController.getAppController().getDriverTrackingManager().createNewManualRoute(idPaymentProfile, idTravelProgram);
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("drvrrt", drvrRt);
		tuiController.changeState(TakseeUIController.STATE_NEW_MANUAL_DRIVER_ROUTE, stateParams, true);
	}
	/**
	 * Both this overload and gotoEditRoute place an existing route under "drvrrt" and open
	 * STATE_NEW_MANUAL_DRIVER_ROUTE, the same state the id-based overload opens after creating a
	 * route.
	 */
	public void gotoNewManualDriverRoute(final DriverRoute drvrRt)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("drvrrt", drvrRt);
		tuiController.changeState(TakseeUIController.STATE_NEW_MANUAL_DRIVER_ROUTE, stateParams, true);
	}
	public void gotoEditRoute(final DriverRoute drvrRt)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("drvrrt", drvrRt);
		tuiController.changeState(TakseeUIController.STATE_NEW_MANUAL_DRIVER_ROUTE, stateParams, true);
	}

	public void gotoDriverRouteBookingBreaks(final DriverRoute drvrRt)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("drvrrt", drvrRt);
		tuiController.changeState(TakseeUIController.STATE_DRIVER_ROUTE_BBREAKS, stateParams, true);
	}

	public void gotoDriverRouteDetails(long idDrvrRt)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// Only the route id is passed, boxed to a Long under "drvrtid"; the details scene receives
		// no route object.
		stateParams.put("drvrtid", idDrvrRt);
		tuiController.changeState(TakseeUIController.STATE_DRIVER_ROUTE_DETAILS, stateParams, true);
	}

	public void gotoSendDriverRoute(final long idPaymentProfile, final long idTravelProgram)
	{
		// Same gate pattern as the other driver-route entry: with a URL, _gotoSendDriverRoute runs
		// from onOk; without one it runs directly.
		final String webAuthURL = tuiController.getWebAuthURL(idPaymentProfile);
		if (webAuthURL != null)
		{
			gotoWebAuthentication(webAuthURL, new Runnable() { public void run(){
						_gotoSendDriverRoute(idPaymentProfile, idTravelProgram);
					} }, null, true);
		}
		else
		{
			_gotoSendDriverRoute(idPaymentProfile, idTravelProgram);
		}
	}
	public void _gotoSendDriverRoute(long idPaymentProfile, long idTravelProgram)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		tuiController.changeState(TakseeUIController.STATE_DRIVER_ROUTE_SEND, stateParams, true);
	}

	void _gotoTransitTravelProgram(long idPaymentProfile, long idTravelProgram)
	{
		// Camera position and transit stops are read from the scene showing at call time, before
		// any navigation, and handed on as preloaded data with no preselected stop and auto-select
		// enabled.
		CameraPosition cam = tuiController._getCurrentSceneMapCameraPosition();
		ArrayList<TransitBusStop> busStops = tuiController._getCurrentSceneMapTransitStops(idPaymentProfile, idTravelProgram);
		gotoTransitHomeMap(idPaymentProfile, idTravelProgram, null, cam, busStops, true);
	}

	public void gotoTransitHomeMap(long idPaymentProfile, long idTravelProgram, final TransitBusStop preSelectBusStop, 
								   final CameraPosition preCameraPos, final ArrayList<TransitBusStop> preLoadedStops,
								   final boolean enableAutoSelect)
	{
		// Whichever branch runs, the continuation receives true for enableAutoSelectOneUse, so
		// callers of this public method cannot turn it off.
		final String webAuthURL = tuiController.getWebAuthURL(idPaymentProfile);
		if (webAuthURL != null)
		{
			gotoWebAuthentication(webAuthURL, new Runnable() { public void run(){
						_gotoTransitHomeMap(idPaymentProfile, idTravelProgram, preSelectBusStop, preCameraPos, preLoadedStops, enableAutoSelect, true);
			} }, null, true);
		}
		else
		{
			_gotoTransitHomeMap(idPaymentProfile, idTravelProgram, preSelectBusStop, preCameraPos, preLoadedStops, enableAutoSelect, true);
		}
	} 
	private void _gotoTransitHomeMap(long idPaymentProfile, long idTravelProgram, final TransitBusStop preSelectBusStop,
			final CameraPosition preCameraPos, final ArrayList<TransitBusStop> preLoadedStops,
			final boolean enableAutoSelect, boolean enableAutoSelectOneUse)
	{
		// "publicTransport" is reported here, inside the continuation, so with web authorization
		// it is sent only after onOk.
		tuiController.getAppController().getIntercomManager().onTPSelected("publicTransport");
		HashMap<String, Object> stateParams=new HashMap<>(3);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		// Null stop, camera or stop list values are stored as null entries under their keys,
		// unlike the listener routes, which leave the key out.
		stateParams.put("transitBusStop", preSelectBusStop);
		stateParams.put("mapCamPos", preCameraPos);
		stateParams.put("transitBusStops", preLoadedStops);
		stateParams.put("enableAutoSelect", enableAutoSelect);
		stateParams.put("enableAutoSelectOneUse", enableAutoSelectOneUse);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_HOMEMAP, stateParams, true);
	}

	public void gotoTransitQRScanner(OnQRScanResultListener onQRScanResultListener, long paymentProfileId, long travelPrrogramId, TransitBusStop busStop, String qrScanHelpURL)
	{
		HashMap<String, Object> stateParams=new HashMap<>(5);
		// The listener, both ids, the origin stop and the help URL are passed together; the stop
		// and help URL may each be null, since HashMap accepts null values.
		stateParams.put("onqrsres", onQRScanResultListener);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelPrrogramId);
		stateParams.put("transitBusStop", busStop);
		stateParams.put("helpURL", qrScanHelpURL);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_QR_SCANNER, stateParams, true);
	}

	public void gotoTransitTicketPurchaseSummary(long paymentProfileId, long travelPrrogramId,
			ValidateTicketQRResult trValQRRes, String qrCode, String busStopId, BookingBreak[] bookingBreaks)
	{
		// The QR result, the raw code, the stop id under "tbusstopid" and the booking breaks array
		// under "bbreaks" travel together, so the summary has what the scanner and break selection
		// produced.
		HashMap<String, Object> stateParams=new HashMap<>(7);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelPrrogramId);
		stateParams.put("trValQRRes", trValQRRes);
		stateParams.put("qrCode", qrCode);
		stateParams.put("tbusstopid", busStopId);
		stateParams.put("bbreaks", bookingBreaks);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_PURCHASESUMMARY, stateParams, true);
	}

	public void gotoTransitTicketDetail(TransitTicket transitTicket)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		// The two ticket-detail overloads use different keys, "trticket" for an object and
		// "tticketId" for a boxed Long id, so the scene gets one of them per call.
		stateParams.put("trticket", transitTicket);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_TICKETDETAIL, stateParams, true);
	}

	public void gotoTransitTicketDetail(long ticketId)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("tticketId", ticketId);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_TICKETDETAIL, stateParams, true);
	}

	public void gotoTransitErrorMessage(String string)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// The error text goes under "errMsg"; a null string is stored as a null entry.
		stateParams.put("errMsg", string);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_ERROR, stateParams, true);
	}

	public void gotoTransitPlanDetails(TransitPlan transitPlan, long paymentProfileId)
	{
		// "publicTransport" is reported here as well, and only the payment profile id is passed
		// with the plan, with no travel program id.
		tuiController.getAppController().getIntercomManager().onTPSelected("publicTransport");
		HashMap<String, Object> stateParams=new HashMap<>(3);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("transitPlan", transitPlan);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_PLAN, stateParams, true);
	}

	public void gotoTransitSelectTitles(long paymentProfileId, long travelProgramId, TransitBusStop transitBusStop, TransitBusStop transitDestBusStop, TransitBusLine transitLine)
	{
		HashMap<String, Object> stateParams=new HashMap<>(4);
		// Origin stop, optional destination stop and line go under separate keys; the next method
		// opens the destination-selection state with the same keys minus "transitDestBusStop".
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		stateParams.put("transitBusStop", transitBusStop);
		stateParams.put("transitDestBusStop", transitDestBusStop);
		stateParams.put("transitLine", transitLine);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_SELECT_TITLES, stateParams, true);
	}

	public void gotoTransitSelectDestinationStopBeforeBuyTitles(long paymentProfileId, long travelProgramId, TransitBusStop transitBusStop, TransitBusLine transitLine)
	{
		HashMap<String, Object> stateParams=new HashMap<>(4);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		stateParams.put("transitBusStop", transitBusStop);
		stateParams.put("transitLine", transitLine);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES, stateParams, true);
	}

	public void gotoTransitSelectTitleServices(long paymentProfileId, long travelProgramId, TransitBusStop transitBusStop, String destBusStopId, TransitBusLine line, TransitTitle selectedTitle)
	{
		HashMap<String, Object> stateParams=new HashMap<>(8);
		// Unlike the select-titles route, the destination is passed as a stop id String under
		// "transDestBusStopId" rather than as a TransitBusStop.
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		stateParams.put("transitBusStop", transitBusStop);
		stateParams.put("transitLine", line);
		stateParams.put("transitTitle", selectedTitle);
		stateParams.put("transDestBusStopId", destBusStopId);

		tuiController.changeState(TakseeUIController.STATE_TRANSIT_SELECT_TITLESERVICES, stateParams, true);
	}

	public void gotoTransitTicketsByTitlePurchaseSummary(TransitTitleTicketsOrder order)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		// The same order object and key "trtitticOrder" are also used by gotoTransitBBreaksByQR,
		// each with its own target state.
		stateParams.put("trtitticOrder", order);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_BYTITLE_PURCHASE_SUMMARY, stateParams, true);
	}

	public void gotoTransitTicketsList(TransitTicket[] tickets, boolean loadAllActive)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		// The array and the boxed flag are passed together; the id overload below reuses the
		// "tticketId" key from ticket detail for the list state.
		stateParams.put("trticklist", tickets);
		stateParams.put("trloadallacti", loadAllActive);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST, stateParams, true);
	}

	public void gotoTransitTicketsList(long ticketId)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("tticketId", ticketId);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_TICKETS_LIST, stateParams, true);
	}

	//CHECK TICKET QR scanner scene
	void gotoTransitCheckTicketQRTravelProgram(long paymentProfileId, long travelProgramId)
	{
		// The scanner state is opened only when camera permission is already granted.
		if(!tuiController.hasCameraPermission())
		{
			// When the rationale should be shown, an info dialog with the camera QR-scan string
			// opens; otherwise the permission request is made directly. Neither branch navigates
			// here.
			if(tuiController.shouldAskForCameraPermission())
			{
				tuiController._openCameraPermissionForQRScanInfoDialog(R.string.permissionRequests_camera_qrscan);
			}
			else
			{
				tuiController._requestCameraForQRScanPermission();
			}
		}
		else
		{
			_gotoTransitCheckTicketQRTravelProgram(paymentProfileId, travelProgramId);
		}
	}
	private void _gotoTransitCheckTicketQRTravelProgram(long paymentProfileId, long travelProgramId)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_CHECKTICKET_SCANQR, stateParams, true);
	}

	//CHECK TICKET LIST
	public void gotoTransitCheckTicketList(long paymentProfileId, long travelProgramId, String qrcode)
	{
		HashMap<String, Object> stateParams=new HashMap<>(3);
		// The scanned code goes under "qrCode", next to both ids as Long values.
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		stateParams.put("qrCode", qrcode);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_CHECKTICKET_TICKETLIST, stateParams, true);
	}

	public void gotoTransitBBreaksByQR(TransitTitleTicketsOrder order)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("trtitticOrder", order);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_BBREAKS, stateParams, true);
	}

	public void gotoTransitBBreaksByQR(long paymentProfileId, long travelProgramId,
			TransitBusStop transitBusStop, String qrScanHelpURL, BookingBreak[] bbreaks)
	{
		// This overload opens the same breaks state as the order-based one but with ids, origin
		// stop, help URL and a breaks array instead of an order.
		HashMap<String, Object> stateParams=new HashMap<>(5);
		stateParams.put("pprof", paymentProfileId);
		stateParams.put("trprg", travelProgramId);
		stateParams.put("transitBusStop", transitBusStop);
		stateParams.put("helpURL", qrScanHelpURL);
		stateParams.put("bbreaks", bbreaks);
		tuiController.changeState(TakseeUIController.STATE_TRANSIT_BBREAKS, stateParams, true);
	}

	void _gotoQoobTravelProgram(long idPaymentProfile, long idTravelProgram)
	{
		// "qoob" is reported first, whatever the branch below.
		tuiController.getAppController().getIntercomManager().onTPSelected("qoob");
		//check current booking:
		final ParkingBooking _pbc = tuiController.getAppController().getParkingBookingManager().getActiveQoobBooking(); 
		// An active booking wins: its detail opens even when no vehicle model is selected; only
		// without one does the selected model decide between model selection and the home scene.
		if (_pbc != null)
		{
			gotoQoobBooking(_pbc);
		}
		//no active booking: check if we should show suscription vehicle selection:
		else if (tuiController.getAppController().getParkingBookingManager().getSelectedQoobVehicleModel() == null)
		{
			//- no active booking
			//- no vehicle selected: go to select suscription vehicle scene.
			gotoQoobSelectVehicleModel(idPaymentProfile, idTravelProgram);
		}
		else
		{
			//- no active booking
			//- vehicle selected: go to qoob home scene.
			gotoQoobHome(idPaymentProfile, idTravelProgram);
		}
	}

	public void gotoQoobHome(long idPaymentProfile, long idTravelProgram)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		tuiController.changeState(TakseeUIController.STATE_QOOB_HOME, stateParams, true);
	}

	public void gotoQoobSelectVehicleModel(long idPaymentProfile, long idTravelProgram)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		tuiController.changeState(TakseeUIController.STATE_QOOB_SELECTVEHMODEL, stateParams, true);
	}

	public void gotoQoobScanQR(long idPaymentProfile, long idTravelProgram)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		tuiController.changeState(TakseeUIController.STATE_QOOB_SCANQR, stateParams, true);
	}

	public void gotoQoobBooking(long idPaymentProfile, long idTravelProgram, String qrCodeOrPlate)
	{
		HashMap<String, Object> stateParams=new HashMap<>(4);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		// The value stored under "qrCode" may be a QR code or a plate, as the parameter name
		// allows; the booking overload below stores only "b".
		stateParams.put("qrCode", qrCodeOrPlate);
		tuiController.changeState(TakseeUIController.STATE_QOOB_BOOKINGDETAIL, stateParams, true);
	}

	public void gotoQoobBooking(ParkingBooking b)
	{
		HashMap<String, Object> stateParams=new HashMap<>(4);
		stateParams.put("b", b);
		tuiController.changeState(TakseeUIController.STATE_QOOB_BOOKINGDETAIL, stateParams, true);
	}

	void _gotoMobilityTravelProgram(long idPaymentProfile, long idTravelProgram)
	{
		//check current booking:
		final MobilityBooking b = tuiController.getAppController().getMobilityManager().getActiveMobilityBooking();
		// With an active booking, the detail route runs asynchronously and ends on the mobility
		// home scene showing that booking, not on a separate detail state.
		if (b != null)
		{
			gotoMobilityBookingDetail(b.getId());
		}
		else
		{
			//no current booking: go to mobility home scene
			final CameraPosition cam = tuiController._getCurrentSceneMapCameraPosition();
			final MobilityVehicleList mobilityVehicles = tuiController._getCurrentSceneMapMobilityVehicles(idPaymentProfile, idTravelProgram);
			final MobilityHomeState restInfo;
			// Example: camera present, vehicles null gives a restore state with cameraPosition set
			// and currentVehicleList null; when both are null, restInfo is null and the home scene
			// gets no restore state.
			if (cam != null || mobilityVehicles != null) 
			{
				restInfo = new MobilityHomeState();
				restInfo.cameraPosition = cam;
				restInfo.currentVehicleList = mobilityVehicles;
			}
			else
			{ 
				restInfo = null; 
			}
			gotoMobilityHome(idPaymentProfile, idTravelProgram, restInfo);
		}
	}

	public void gotoMobilityHome(final long idPaymentProfile, final long idTravelProgram, final MobilityHomeState restInfo)
	{
		// Same gate pattern: with a URL, _gotoMobilityHome runs from onOk; the parameters are
		// final for the Runnable.
		final String webAuthURL = tuiController.getWebAuthURL(idPaymentProfile);
		if (webAuthURL != null)
		{
			gotoWebAuthentication(webAuthURL, new Runnable() { public void run(){
						_gotoMobilityHome(idPaymentProfile, idTravelProgram, restInfo);
			} }, null, true);
		}
		else
		{
			_gotoMobilityHome(idPaymentProfile, idTravelProgram, restInfo);
		}
	}
	private void _gotoMobilityHome(long idPaymentProfile, long idTravelProgram, MobilityHomeState restInfo)
	{
		// "freeFloat" is reported inside the continuation, so with web authorization it is sent
		// only after success.
		tuiController.getAppController().getIntercomManager().onTPSelected("freeFloat");
		HashMap<String, Object> stateParams=new HashMap<>(4);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		stateParams.put("mobRestInfo", restInfo);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_HOME, stateParams, true);
	}

	public void gotoMobilityBookScanningQR(final MobilityBookQRScannerScene.MobilityBookingByQRScanParams qrScanParams)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("mobBooScanQRParams", qrScanParams);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_BOOKING_BY_QR_SCANNER, stateParams, true);
	}
	
	public void gotoMobilityBookingDetail(long idMobilityBooking)
	{
		// The dialog is created and shown on the calling thread before the background request
		// starts; both callback paths dismiss it through runOnUIThread.
		final ProgressDialog progress = new ProgressDialog(tuiController.getContext());
		progress.show();

		final GetMobilityBookingDetailCallback callback = new GetMobilityBookingDetailCallback()
		{
			public void onGetMobilityBookingDetailOk(final MobilityBooking b)
			{
				tuiController.runOnUIThread(new Runnable() { public void run() 
				{
					progress.dismiss();
					// A null booking only dismisses the dialog, with no navigation and no message.
					if (b != null)
					{
						//NOTE: creates a restore info in order to show it in the given booking state.
						final MobilityHomeState restInfo = new MobilityHomeState();
						restInfo.historicBookingToShow = b;
						// Calls _gotoMobilityHome directly, so this path skips the getWebAuthURL
						// check, and it uses the booking's own profile and travel program ids
						// rather than any the caller holds.
						_gotoMobilityHome(b.getIdUserPaymentProfile(), b.getIdTravelProgram(), restInfo);
					}
				} });
			}

			public void onGetMobilityBookingDetailError(final String errorMessage)
			{
				tuiController.runOnUIThread(new Runnable() { public void run() 
				{
					progress.dismiss();
					// On error the message is shown as an error toast and no navigation happens.
					tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
				} });
			}
		};

		// The request runs through AsyncUtils.execute, and each callback posts its work through
		// runOnUIThread before touching the dialog or scenes.
		AsyncUtils.execute(new Runnable() { public void run() 
		{
			final Location loc = tuiController.getLastLocation();
			// Without a last known location, lat and lon are both 0 and are still sent with the
			// request.
			final double lat = loc ==null ? 0d : loc.getLatitude();
			final double lon = loc ==null ? 0d : loc.getLongitude();
			tuiController.getAppController().getMobilityManager().requestBookingDetail(
														tuiController.getContext(),
														idMobilityBooking, lat, lon,
														callback);
		} });
	}

	public void gotoMobilityBookingBreaks(final long idPaymentProfile, final long idTravelProgram, final double creditAmount, final MobilityHomeState reInfo, final boolean autoBooking)
	{
		// creditAmount is boxed to a Double under "valpamt", the same key the parking
		// breaks-by-uuid route uses for its validation amount; autoBooking goes under
		// "mobAutoContBook".
		HashMap<String, Object> stateParams=new HashMap<>(6);
		stateParams.put("pprof", idPaymentProfile);
		stateParams.put("trprg", idTravelProgram);
		stateParams.put("valpamt", creditAmount);
		stateParams.put("mobRestInfo", reInfo);
		stateParams.put("mobAutoContBook", autoBooking);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_BBREAKS, stateParams, true);
	}

	public void gotoDriverLicense(UserProfileReqWizard wiz, UserDocument usrDoc)
	{
		// The wizard and the user document go together under "wiz" and "usrDoc"; the id-card route
		// below uses the same keys for its own state.
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("wiz", wiz);
		stateParams.put("usrDoc", usrDoc);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_DRIVERLICENSE, stateParams, true);
	}

	public void gotoUserIdCard(UserProfileReqWizard wiz, UserDocument usrDoc)
	{
		HashMap<String, Object> stateParams=new HashMap<>(2);
		stateParams.put("wiz", wiz);
		stateParams.put("usrDoc", usrDoc);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_IDCARD, stateParams, true);
	}

	public void gotoUserIdCardNumber(UserProfileReqWizard wiz)
	{
		// The id-card-number, postal-address and birthdate routes carry only the wizard under
		// "wiz".
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("wiz", wiz);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_IDCARDNUMBER, stateParams, true);
	}

	public void gotoUserDocuments()
	{
		// The documents list opens with null params, outside any wizard.
		tuiController.changeState(TakseeUIController.STATE_USER_DOCS, null, true);
	}

	public void gotoUserPostalAddress(UserProfileReqWizard wiz)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("wiz", wiz);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_POSTALADDRESS, stateParams, true);
	}

	public void gotoUserBirthdate(UserProfileReqWizard wiz)
	{
		HashMap<String, Object> stateParams=new HashMap<>(1);
		stateParams.put("wiz", wiz);
		tuiController.changeState(TakseeUIController.STATE_MOBILITY_BIRTHDATE, stateParams, true);
	}

    public void gotoSignUpBirthdateNextStep() 
	{
	}

	public void gotoSignUpUserAddressNextStep() 
	{
	}

	public void gotoSignUpIDCardNextStep() 
	{
	}
    public void gotoSignUpDriverLicenseNextStep() 
	{
	}

	//----------------------------------------------------------------------
	// TEST SCENES
	//----------------------------------------------------------------------
	void gotoTestStyles()
	{
		// The test scenes take null params and are package-private, so only code in
		// com.caldalio.umabase.ui can open them.
		tuiController.changeState(TakseeUIController.STATE_TEST_STYLES, null, true);
	}
	
	void gotoTestBleBeacons()
	{
		tuiController.changeState(TakseeUIController.STATE_TEST_BLE_BEACONS, null, true);
	}
	void gotoTestBuiltinRoutes()
	{
		tuiController.changeState(TakseeUIController.STATE_TEST_BUILTIN_ROUTES, null, true);
	}
}
