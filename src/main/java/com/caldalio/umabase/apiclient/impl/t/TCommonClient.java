/*
 * Handles the app's shared account, payment, geocoding, planner and history calls against the
 * server API. Most methods build a request bean or query list, send it through the inherited
 * _processRequest with a DefaultResponseBeanParser for the expected wrapper bean, and map the
 * parsed bean into model objects. Most calls check the result the same way: a null response gives
 * a try-later message, a bean of the wrong class gives a server-error message and a tracking
 * entry, and otherwise processMeta and the meta code choose between the server's error text and
 * success. Results reach callers as a returned string or a GetObjectResult error, where null means
 * success, and most calls that catch an exception record its message in the per-call map and
 * rethrow it. Calls that change the account on success, such as adding a card or linking an
 * authorization, then call processRefreshUserData, so the User and the controller's copy are
 * rebuilt through _syncUserData.
 */
package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.AddCardRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.DeleteUserAccountRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.EditPaymentProfileRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GeoEventBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GeocodingRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GetGroupedHistoricBookingsRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GroupedHistoricBookingsFilterBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.LinkAuthorizationRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.LoadWalletRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.PassChangeRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.PlannerRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.SendAnonPhoneValidationCodeRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.ValidateAnonPhoneCodeRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.ValidateWalletPaymentRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AddCardResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AnonPhoneValidationResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AnonPhoneValidationResultBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AvailableAppVersionsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.BookingBreakSearchableValueBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.BookingBreakSearchableValuesResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CardConditionsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CardConditionsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CardResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CheckDeeplinkAuthCodeResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.EditPaymentProfileResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GeocodingConfigBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetGroupedHistoricBookingsResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetGroupedHistoricBookingsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetPromosInfoResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetTOSResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetUserDocumentsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GroupedHistoricBookingLineBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GroupedHistoricBookingsPeriodBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.MobilityPlannerSection;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.POIBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ParkingPlannerSummaryBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PaymentProfileDetailsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerCarHailingSectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerMobilitySectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerNotificationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerOptionsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerParkingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerTransitSectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerVehicleBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerVehicleSectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerVehicleSummaryBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.RequestAnonPhoneCodeResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.RequestAnonPhoneCodeResultBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SuggestedAddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SuggestedAddressesResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.TOSInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.UserCreationResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ValidateWalletPaymentResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletDailyMovementsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletMovementBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletMovementsResponse;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletMovementsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.AuthorizationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.FavAddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentDebtBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentMethodDescriptorBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentProfileBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentProfileDetailsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PromoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PromoReferralInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PromosInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.TravelProgramBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserDataBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserDocumentBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserVehicleBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.GeoRouteResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.GeoRouteResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeBean;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentValidationWebException;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DownloadFileBeanParser;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.IgnoreResponseContentParser;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsByPeriod;
import com.caldalio.umabase.model.booking.HistoricBookingLine;
import com.caldalio.umabase.model.booking.HistoricBookingsPage;
import com.caldalio.umabase.model.booking.HistoricBookingsPeriod;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.geo.GeoPoint;
import com.caldalio.umabase.model.geo.GetGeoRouteRequest;
import com.caldalio.umabase.model.geo.GetGeoRouteResult;
import com.caldalio.umabase.model.planner.MobilityVehiclePlannerItem;
import com.caldalio.umabase.model.planner.MobilityVehiclesPlannerSection;
import com.caldalio.umabase.model.planner.ParkingPlannerSection;
import com.caldalio.umabase.model.planner.ParkingPlannerSummary;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerMobilityVehicle;
import com.caldalio.umabase.model.planner.PlannerNotification;
import com.caldalio.umabase.model.planner.PlannerRequest;
import com.caldalio.umabase.model.planner.PlannerVehicleSummary;
import com.caldalio.umabase.model.planner.TransferPlannerSection;
import com.caldalio.umabase.model.planner.TransferProductTypePlannerItem;
import com.caldalio.umabase.model.planner.TransitPlannerSection;
import com.caldalio.umabase.model.user.AnonPhoneValidationResult;
import com.caldalio.umabase.model.user.Authorization;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.CardConditions;
import com.caldalio.umabase.model.user.CheckDeeplinkAuthCodeResult;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.FavAddress;
import com.caldalio.umabase.model.user.NewBankCardData;
import com.caldalio.umabase.model.user.PaymentDebt;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.model.user.Promo;
import com.caldalio.umabase.model.user.PromoReferralInfo;
import com.caldalio.umabase.model.user.PromosInfo;
import com.caldalio.umabase.model.user.RequestAnonPhoneCodeResult;
import com.caldalio.umabase.model.user.TOSInfo;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.model.user.WalletDailyMovements;
import com.caldalio.umabase.model.user.WalletMovement;
import com.caldalio.umabase.model.user.WalletMovementsByDatePage;
import com.caldalio.umabase.model.util.AppAvailableVersions;
import com.caldalio.umabase.model.util.BookingBreakSearchableValue;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.NetUtils;
import com.caldalio.umabase.util.Obfuscator;
import com.caldalio.umabase.util.PhoneUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ICommonClient implementation for the UMA API.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {

	/**
	 * Endpoint URIs built lazily by the _get...URI helpers near the end of the class from string
	 * resources; null means not built yet. Some fields hold the final URI with the white label
	 * already formatted in and are returned as they are. Others hold a format template that is
	 * filled with the white label and an id on every call, so one cached template serves every id.
	 */
	private volatile String userCreationURI;
	private volatile String userUpdateURI;
	private String serverMaintenanceMessagesURI;
	private volatile String userLoginURI;	
	private volatile String userPassChangeURI;
	private volatile String userPassRecoveryURI;
	private volatile String requestSendValidationCodeURI;
	private volatile String requestCheckValidationCodeURI;
	private volatile String getPlanningURI;
	private volatile String deleteUserAccountURI;	
	private volatile String userDocumentsURI;
	private volatile String userCardsURI;
	private volatile String payDebtURI;
	private volatile String checkConnectionURI;	
	private volatile String addCardURI;
	private volatile String removeCardURI;
	private volatile String linkAuthorizationsURI;
	private volatile String getAuthorizationsURI;
	private volatile String geocodingURI;
	private volatile String suggestedAddressSearchURI;
	private volatile String updateAcceptAdsURI;	
	private volatile String poiSearchURI;
	private volatile String geocodingConfigURI;
	private volatile String redeemPromoCodeURI;
	private volatile String validateWalletPaymentURI;
	private volatile String loadWalletURI;
	private volatile String walletMovementsURI;
	private volatile String updateLastUsedPaymentProfileURI;
	private volatile String sendInitSessionEventURI;
	private volatile String groupedHistoricBookingsURI;
	private volatile String promosInfoURI;
	private volatile String deletePushTokenURI; 
	private volatile String resendAuthCodeURI; 
	private volatile String addFavAddressURI;
	private volatile String removeFavAddressURI;
	private volatile String TOSURI;
	private String geoRouteURI;
	private String cardConditionsURI;	
	private volatile String availableAppVersionsURI;
	private volatile String paymentProfileDetailsURI;
	private volatile String requestEditPaymentProfileURI;	
	private volatile String checkDeeplinkAuthCodeURI;
	private String sendAnonPhoneValidationCodeURI;
	private String validateAnonPhoneCodeURI;	
    
	/**
	 * Web-service keys decoded on first use by _decodeAPIKeys and then reused. A null value means
	 * decoding has not run or did not reach that key, and in that case the next access runs the
	 * decode again.
	 */
	private volatile String google_maps_ws_apikey = null;
	private volatile String google_places_ws_apikey = null;
	
	private static final String PARAM_PASSRECOVERY_EMAIL = "email";
	/**
	 * Query-parameter name that carries the typed validation code in processValidateUser.
	 */
	private static final String PARAM_CHECKVALIDATIONCODE_VALIDATIONCODE = "codeValidationMobileNumber";	
	private static final String PARAM_RESENDAUTHCODE_EMAIL = "authorizationEmail";	
	
	//POI search params
	private static final String PARAM_POIS_QUERY = "q";
	private static final String PARAM_POIS_LAT = "lat";
	private static final String PARAM_POIS_LON = "lon";
	private static final String PARAM_POIS_PAYMENTACCOUNT = "idPaymentAccount";
	private static final String PARAM_POIS_AS_DESTINATION = "queryAsDestination";
	private static final String PARAM_POIS_DESTINATION_LAT = "destinationLat";
	private static final String PARAM_POIS_DESTINATION_LON = "destinationLon";
	
	//BreakBestValues params
	private static final String PARAM_BBREAKVALUES_QUERY = "keyword";
	private static final String PARAM_BBREAKVALUES_SEARCHMODE = "seekType";
	private static final String PARAM_BBREAKVALUES_SEARCHMODE_FLEXIBLE = "FLEXIBLE";
	private static final String PARAM_BBREAKVALUES_SEARCHMODE_STRICT = "STRICT";
		
	/*****************************/
	/** ICommonClient Interface **/
	/*****************************/
	
	@Override
	public String[] requestUserCreation(User user, Context ctx, DeeplinkData deepLinkData) throws Exception {
		// Returns a pair {message, isError}. The message is null on success. isError is "true"
		// only in the 409 branch, so the caller can tell a conflict text from other failures. Any
		// exception from the request is held here rather than thrown at once, so the
		// Request_Create_User usage event is always tracked before the exception is rethrown at
		// the end.
		Exception exception = null;
		boolean isError = false;
		String strResult = null;
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		// The bean copies the profile fields from the User as they are; only the phone prefix is
		// converted and the password comes from elsewhere.
		UserDataBean userBean = new UserDataBean();
		userBean.emailUser = user.getEmail();
		userBean.mobileNumber = user.getPhone();
		// The prefix text becomes a number for the bean. _syncUserData later turns the number from
		// the server back into text by adding a plus sign.
		userBean.mobileNumberPrefix = PhoneUtils.getPhonePrefixAsNumber(user.getPhonePrefix());
		// The password is not kept on User; it is read from the common booking manager, so it must
		// have been stored there before this call or the bean gets whatever the manager returns.
		userBean.password = controller.getCommonBookingManager()._getCurrentUserPassword();  
		userBean.name = user.getName();
        userBean.surname = user.getSurname();
        userBean.additionalInfo = user.getAdditionalInfo();
        userBean.isAcceptedAd = user.getAcceptedAd();
        
        // The temporary authorization code is sent only when it is non-empty; otherwise the bean
        // field keeps its default value.
        if (StringUtils.isNoEmpty(user.getTempAuthCode()))
        	userBean.authorizationCode = user.getTempAuthCode();
        
		// Deep-link data, when given, adds its timestamp and hash, the nine authorization break
		// values and the three UTM fields. Without deep-link data all of these bean fields stay
		// unset.
		if (deepLinkData != null){
			userBean.deepLinkTimestamp = deepLinkData.getTimestamp();
			userBean.deepLinkHash = deepLinkData.getHash();
			
			userBean.authorizationBreak1 = deepLinkData.getAuthorizationBreak1();
			userBean.authorizationBreak2 = deepLinkData.getAuthorizationBreak2();
			userBean.authorizationBreak3 = deepLinkData.getAuthorizationBreak3();
			userBean.authorizationBreak4 = deepLinkData.getAuthorizationBreak4();
			userBean.authorizationBreak5 = deepLinkData.getAuthorizationBreak5();
			userBean.authorizationBreak6 = deepLinkData.getAuthorizationBreak6();
			userBean.authorizationBreak7 = deepLinkData.getAuthorizationBreak7();
			userBean.authorizationBreak8 = deepLinkData.getAuthorizationBreak8();
			userBean.authorizationBreak9 = deepLinkData.getAuthorizationBreak9();
			
			userBean.utmSource = deepLinkData.getUtmSource(); 
			userBean.utmMedium = deepLinkData.getUtmMedium();
			userBean.utmCampaign = deepLinkData.getUtmCampaign();
		}        
        
		try{			
			// The body is the JSON form of userBean, and the reply is parsed as
			// UserCreationResponseBean. This call uses the four-argument form of _processRequest
			// with null and false, unlike the two-argument form used by most calls.
			Object obj = _processRequest(TRequest.newPostRequest(_getUserCreationURI(ctx), JSONUtils.writeBean(userBean), new DefaultResponseBeanParser(UserCreationResponseBean.class)), map, null, false);
			
            // No parsed object at all is reported as a try-later message, with isError left false.
            if (obj == null){
            	Debug.e("TBookingClient.requestUserCreation: No response");
            	strResult = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (obj instanceof UserCreationResponseBean){                     
            	UserCreationResponseBean response = (UserCreationResponseBean)obj;
            	// The 409 check runs before processMeta. The server's errorMessage is returned as
            	// it is with isError set, and errorDetail is sent as an Alert_Meta tracking event.
            	if (response.meta != null && response.meta.code == 409){//Reported conflict
            		strResult = response.meta.errorMessage;
            		isError = true;
            		controller.trackUsageEvent("Alert_Meta", "Error", response.meta.errorDetail);
            	} else {
	            	//Save user ID and return 
	            	if (!processMeta(response.meta, map) || response.response == null || response.response.user == null || response.response.user.id == 0){
	            		// Reached when processMeta rejects the meta, or when the reply holds no
	            		// user or a user with id 0. The server's errorMessage is preferred, and
	            		// the generic server error is used when that text is empty.
	            		Debug.e("TBookingClient.requestUserCreation: Response contains no user data: " + response);
	            		if (response.meta != null && StringUtils.isNoEmpty(response.meta.errorMessage))
	            		{
	            			strResult = response.meta.errorMessage;
	            		}
	            		else
	            		{
	            			strResult = ctx.getString(R.string.tbooking_error_serverError);
	            		}
	            		map.put("Response", "[Error]-JSON-No user data");
	            	} else {
	            		// The caller's User receives the server id. The verification flag is
	            		// copied only when the server sends it, and additional info is always
	            		// overwritten, even with null.
	            		user.setId(response.response.user.id);
	            		if (response.response.user.isMobileNumberVerified != null)
	            			user.setValidated(response.response.user.isMobileNumberVerified);
	            		
	            		//Update additional info with response data
	            		user.setAdditionalInfo(response.response.user.additionalInfo);
	            		
            			//Refresh user data
            			processRefreshUserData(user, ctx);
            			// processRefreshUserData has just synced the full record with persist on;
            			// its returned error string is not checked here.
            			controller.updateCurrentUserData(user);//Notify outside controller only if OK
            		}
            	}
            } else {
            	// A parsed object of another class means the reply did not match
            	// UserCreationResponseBean.
            	Debug.e("TBookingClient.requestUserCreation: Unexpected response structure: " + obj);
            	strResult = ctx.getString(R.string.tbooking_error_serverError);
        		map.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch(Exception e){
        	// The map records the exception message under Response so the tracked event shows the
        	// failure before the exception is rethrown.
        	exception = e;
        	map.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }
        // Tracked on every path, including exceptions, because the throw is deferred until after
        // this line.
        controller.getUsageStatsManager().trackEvent("Request_Create_User", map);
        if (exception != null)
        	throw exception;
        // Example: a 409 with text M returns {M, "true"}; a normal success returns {null,
        // "false"}; a reply without user data returns {server text, "false"}.
        return new String[]{strResult, Boolean.valueOf(isError).toString()};
	}

	@Override
	public String requestSendUserValidationCode(User user, Context ctx) throws Exception {
		// Returns null on success or a message to show. The user's id is formatted into the URI,
		// and the GET carries no query parameters.
		String strResult = null;
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(0);
		// The reply is parsed as SimpleResponseBean; only its meta is used.
		Object obj = _processRequest(TRequest.newGetRequest(_getRequestSendValidationCodeURI(ctx, user.getId()), params, new DefaultResponseBeanParser(SimpleResponseBean.class)), map);
		if (obj == null){
        	Debug.e("TBookingClient.requestUserValidationCode: No response");
        	strResult = ctx.getString(R.string.tbooking_error_noResponseTryLater);
        } else if (obj instanceof SimpleResponseBean){                     
        	SimpleResponseBean response = (SimpleResponseBean)obj;
        	processMeta(response.meta, map);
        	// processMeta runs first for its tracking effects, but the branch is decided by the
        	// raw meta: a null meta is a server error and only code 200 is success.
        	if (response.meta == null){
        		Debug.e("TBookingClient.requestUserValidationCode: Response contains no user data: " + response);
        		strResult = ctx.getString(R.string.tbooking_error_serverError);
        	} else if (response.meta.code == 200){
        		// The requested flag is stored on the user and the controller is updated on
        		// success and on failure alike, so the stored flag always matches the latest
        		// attempt.
        		user.setSendValidationCodeRequestedOK(true);
        		controller.updateCurrentUserData(user);
        	} else {
        		// Any code other than 200, including other 2xx codes, clears the flag and returns
        		// the could-not-send message.
        		user.setSendValidationCodeRequestedOK(false);
        		controller.updateCurrentUserData(user);
        		
        		Debug.e("TBookingClient.requestUserValidationCode: Bad response code " + response.meta);
        		strResult = ctx.getString(R.string.tbooking_error_cannotRequestSendValidationCode);
        	}
        } else {
        	Debug.e("TBookingClient.requestUserValidationCode: Unexpected response structure: " + obj);
        	strResult = ctx.getString(R.string.tbooking_error_serverError);
        	map.put("Response", "[Error]-Unexpected JSON structure");
        }
		// The event is tracked on every path; an exception from _processRequest is not caught here
		// and skips tracking.
		controller.getUsageStatsManager().trackEvent("Request_Resend_codeValidationMobileNumber", map);
        return strResult;
	}
	
	@Override
	public String processValidateUser(User user, Context ctx, String validationCode) throws Exception {
		// Sends the typed code as a query parameter on a URI built from the user's id. A 200 reply
		// marks the user validated and returns null.
		String strResult = null;
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		// One query parameter, named by PARAM_CHECKVALIDATIONCODE_VALIDATIONCODE, carries the
		// code.
		ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>(1);
		NameValuePair param1 = new NameValuePair(PARAM_CHECKVALIDATIONCODE_VALIDATIONCODE, validationCode);
		urlParams.add(param1);
		
		Object obj = _processRequest(TRequest.newGetRequest(_getCheckValidationCodeURI(ctx, user.getId()), urlParams, new DefaultResponseBeanParser(SimpleResponseBean.class)), map);
		if (obj == null){
        	Debug.e("TBookingClient.processValidateUser: No response");
        	strResult = ctx.getString(R.string.tbooking_error_noResponseTryLater);
        } else if (obj instanceof SimpleResponseBean){                     
        	SimpleResponseBean response = (SimpleResponseBean)obj;
        	processMeta(response.meta, map);
        	if (response.meta == null){
        		Debug.e("TBookingClient.processValidateUser: Response contains no user data: " + response);
        		strResult = ctx.getString(R.string.tbooking_error_serverError);
        	} else if (response.meta.code == 200){
        		// The validated flag and the controller's copy are updated together, so later
        		// reads of the current user see the new state.
        		user.setValidated(true);
        		controller.updateCurrentUserData(user);
        	} else {
        		// Any code other than 200 marks the user as not validated, even if an earlier
        		// check had set the flag, and returns the invalid-code message.
        		user.setValidated(false);
        		controller.updateCurrentUserData(user);
        		
        		Debug.e("TBookingClient.processValidateUser: Bad response code " + response.meta);
        		strResult = ctx.getString(R.string.tbooking_error_invalidValidationCode);
        	} 
        } else {
        	Debug.e("TBookingClient.processValidateUser: Unexpected response structure: " + obj);
        	strResult = ctx.getString(R.string.tbooking_error_serverError);
        	map.put("Response", "[Error]-Unexpected JSON structure");
        }
		// Tracked on every non-exception path; exceptions from the request propagate without
		// tracking.
		controller.getUsageStatsManager().trackEvent("Request_Validate_mobile", map);
		return strResult;
	}
	
	
	/**
	 * Links the user to an authorization code. On success the user data is refreshed.
	 */
	@Override
	public String processLinkAuthorization(Context ctx, User user, String codeAuthorization) throws Exception {
		// Returns null when the link succeeds, or a message.
		HashMap<String, String> map = new HashMap<String, String>(1);
		String strResult = null;
		
		Exception exception = null;
		// The authorization code is posted as a JSON bean to the link endpoint.
		LinkAuthorizationRequestBean bean = new LinkAuthorizationRequestBean();
		bean.codeAuthorization = codeAuthorization;
		try{
			Object obj = _processRequest(TRequest.newPostRequest(_getLinkAuthorizationURI(ctx), JSONUtils.writeBean(bean), new DefaultResponseBeanParser(SimpleResponseBean.class)), map);
			if (obj == null){
            	Debug.e("TBookingClient.processLinkAuthorization: No response");
            	strResult = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (obj instanceof SimpleResponseBean){   
            	SimpleResponseBean response = (SimpleResponseBean)obj;  
            	processMeta(response.meta, map);
            	
            	if (response.meta == null){
            		Debug.e("TBookingClient.processLinkAuthorization: Response contains no data: " + response);
            		strResult = ctx.getString(R.string.tbooking_error_serverError);
            	} else if (response.meta.code == 200){
            		// On exactly 200 the refresh rebuilds the user's authorizations; the refresh's
            		// own error string is not checked, so a failed refresh still ends in null
            		// here.
            		processRefreshUserData(user, ctx);
            	} else {                		
            		// For other codes the server's errorMessage is preferred, and the
            		// invalid-auth-code text is used when it is empty.
            		Debug.e("TBookingClient.processLinkAuthorization: Bad response code " + response.meta);
            		if (StringUtils.isNoEmpty(response.meta.errorMessage))
            			strResult = response.meta.errorMessage;
            		else
            			strResult = ctx.getString(R.string.tbooking_error_invalidAuthCode);
            	}
            } else {
            	Debug.e("TBookingClient.processLinkAuthorization: Unexpected response structure: " + obj);
            	strResult = ctx.getString(R.string.tbooking_error_serverError);
            	map.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch(Exception e){
        	exception = e;
        	map.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }
		
       // An exception is rethrown before any tracking. The link event and the
       // Request_Link_Authorization usage event below are recorded only when the result is null.
       if (exception != null)
			throw exception; 
       
       if (strResult == null){//OK
    	   //Track Intercom event
    	   controller.getIntercomManager().onEventLinkAuth(codeAuthorization);
    	   
    	   //Track usage event
    	   controller.getUsageStatsManager().trackEvent("Request_Link_Authorization", map);
       }
       // Null means the code was linked; any string is the text to show.
       return strResult;
	}

	@Override
	public String processAddCard(User user, Context ctx, NewBankCardData cardData, PaymentProfile profileToAddCardTo, HashMap<Long, CreditCard> newCards) throws Exception {
		// Returns null on success or a message. A card built from the response is also put into
		// newCards under its server id, so the caller gets the created CreditCard object.
		String strResult = null;
		Exception exception = null;
		
		HashMap<String, String> map = new HashMap<String, String>(1);
		AddCardRequestBean card = new AddCardRequestBean();
		// Cards of the Stripe type send only the token id and card id produced on the device;
		// other cards send number, month, year, holder name and CVC.
		if (cardData.isStripeType()){
			card.cardToken = cardData.getStripeTokenId();
			card.cardId = cardData.getStripeCardId();
		} else {
			card.cardNumber = cardData.getCard();
			card.month = cardData.getMonth();
			card.year = cardData.getYear();
			card.name = cardData.getHolderName();
			// Example: a year given as 27 is sent as 2027; a year of 2027 is not changed.
			if (card.year < 2000)
				card.year += 2000;	//Convert a two-digit year to a four-digit one
			card.cvc = cardData.getCvc();
		}
		
		// businessCardType is set to 1 only for business cards; otherwise the bean's default is
		// sent.
		if (cardData.isBussinesTypeCard())
			card.businessCardType = 1;
		// The alias is sent for both kinds of card.
		card.alias = cardData.getAlias();

		try{
			// Posted as JSON; the reply is parsed as AddCardResponseWrapperBean.
			Object obj = _processRequest(TRequest.newPostRequest(_getAddCardURI(ctx), JSONUtils.writeBean(card), new DefaultResponseBeanParser(AddCardResponseWrapperBean.class)), map);
			if (obj == null){
            	Debug.e("TBookingClient.processAddCard: No response");
            	strResult = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (obj instanceof AddCardResponseWrapperBean){   
            	AddCardResponseWrapperBean response = (AddCardResponseWrapperBean)obj;
            	processMeta(response.meta, map);              	
            	if (response.meta == null){
            		Debug.e("TBookingClient.processAddCard: Response contains no data: " + response);
            		strResult = ctx.getString(R.string.tbooking_error_serverError);
            	} else if (response.meta.code >= 200 && response.meta.code < 300){//OK
            		CreditCard newCard = null;
            		// The card is built only when the response carries it. Its incomplete profiles
            		// are mapped with the same builder as the user's payment profiles.
            		if (response.response != null && response.response.card != null){
            			newCard = new CreditCard(response.response.card.cardId, response.response.card.brand, response.response.card.alias, response.response.card.hint);
            			newCard.setCustomerId(response.response.card.customerId);
            			newCard.setId(response.response.card.id);
            			newCard.setType(response.response.card.type);
            			newCard.setCardholderName(response.response.card.name);
            			newCard.setValidationURL(response.response.card.validationURL);
            			newCard.setIncompleteProfiles(_buildPaymentProfiles(response.response.card.incompleteProfiles));
            			
            			// Keyed by the server id set two lines up, so a later card with the same
            			// id replaces the earlier entry in the caller's map.
            			newCards.put(newCard.getId(), newCard);
            		}
            		
            		//The new card is only set as default when a target profile is given
        			long newCardID = 0;
        			if (profileToAddCardTo != null && response.response != null && response.response.card != null){//Adding card to existing profile
        				newCardID = response.response.card.id;
        			}
        			
        			// The refresh must run before the lookup below, because
        			// _findProfilePaymentMethodForCard reads the profile's payment methods from
        			// the refreshed user.
        			processRefreshUserData(user, ctx);
        			
        			PaymentProfile newProfile = null;
        			// With no target profile, the card's first personal incomplete profile is
        			// taken only when the card has exactly one incomplete profile; otherwise
        			// newProfile falls back to profileToAddCardTo.
        			if (newCard != null && profileToAddCardTo == null){
        				newProfile = newCard.getFirstPersonalIncompleteProfile();
        				if (newProfile == null || newCard.getIncompleteProfiles().length != 1)
        					newProfile = profileToAddCardTo;
        			} else if (profileToAddCardTo != null){
        				newProfile = profileToAddCardTo;
        			}  
        			
        			// The edit runs only with a profile and a positive card id, and only if the
        			// refreshed profile has a payment method bound to that card.
        			if (newProfile != null && newCardID > 0){
	        			ProfilePaymentMethod paymentMethod = this._findProfilePaymentMethodForCard(user, newProfile.getId(), newCardID);
	        			if (paymentMethod != null){
	        				// The card was already added, so an error string or exception from the
	        				// edit is only logged and strResult stays null.
	        				try{
	        					String editResult = processEditPaymentProfile(user, ctx, newProfile, paymentMethod);
		        				if (editResult != null)	
		        					Debug.e("TBookingClient.processAddCard: Error setting new card as default for profile " + newProfile + " Error=" + editResult);
	        				} catch(Throwable t){	//Just log the error
	        					Debug.e("TBookingClient.processAddCard: Error setting new card as default for profile " + newProfile, t);
	        				}
	        			}
        			}
            	} else if (response.meta.code == 400){                		
            		// For 400 the fallback text is the invalid-card message.
            		Debug.e("TBookingClient.processAddCard: Bad response code " + response.meta);
            		if (StringUtils.isNoEmpty(response.meta.errorMessage))
            			strResult = response.meta.errorMessage;
            		else
            			strResult = ctx.getString(R.string.tbooking_error_invalidCardInfo);
            	} else {
            		// Other failing codes fall back to the error-adding-card message when the
            		// server gives no text.
            		Debug.e("TBookingClient.processAddCard: Bad response code " + response.meta);
            		if (StringUtils.isNoEmpty(response.meta.errorMessage))
            			strResult = response.meta.errorMessage;
            		else
            			strResult = ctx.getString(R.string.tbooking_error_errorAddingCardInServer);
            	}
            } else {
            	Debug.e("TBookingClient.processAddCard: Unexpected response structure: " + obj);
            	strResult = ctx.getString(R.string.tbooking_error_serverError);
            	map.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch(Exception e){
        	// The exception is held and rethrown after the map entry is written.
        	exception = e;
        	map.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }
		
		if (exception != null)
			throw exception;
		return strResult;		
	}

	/**
	 * Returns the first payment method of the user's profile idProfile whose card id equals
	 * newCardId, or null when the profile, its methods or a match is missing. Example: methods
	 * with card ids {0, 7, 9} and newCardId 9; the loop sets pm and resets it to null for 0 and 7,
	 * then keeps the third entry and stops.
	 */
	private ProfilePaymentMethod _findProfilePaymentMethodForCard(User user, long idProfile, long newCardId) {
		PaymentProfile profile = user.getPaymentProfile(idProfile);
		ProfilePaymentMethod pm = null;
		if (profile != null){
			ProfilePaymentMethod[] paymentMethods = profile.getProfilePaymentMethods();
			if (paymentMethods != null && paymentMethods.length > 0){
				// The loop continues only while pm is null, so a kept match ends the scan. A null
				// element leaves pm null and the scan moves on.
				for(int i=0; pm == null && i<paymentMethods.length; i++){
					pm = paymentMethods[i];
					if (pm != null && pm.getIdCard() != newCardId)	//The payment method is not associated to the card we are testing
						pm = null;
				}
			}
		}
		// Null tells processAddCard to skip the default-method edit.
		return pm;
	}

    @Override
    public String processRemoveCard(User user, Context context, CreditCard card) throws Exception {
        // Deletes a card by server id. On any 2xx the user is refreshed so the synced card list no
        // longer holds it. Returns null on success or a message.
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(SimpleResponseBean.class);
            // DELETE with no body; only the id in the URI identifies the card.
            TRequest request = TRequest.newDeleteRequest(_getRemoveCardURI(context, card.getId()), responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TBookingClient.processRemoveCard: No response");
            } else if (responseObj instanceof SimpleResponseBean){
                SimpleResponseBean responseBean = (SimpleResponseBean)responseObj;
                processMeta(responseBean.meta, usageEventParams);
                if(responseBean.meta!=null){
                    // Success is any 2xx code.
                    if (responseBean.meta.code>=200 && responseBean.meta.code<300){
                        processRefreshUserData(user, context);
                    } else {
                        Debug.e("TBookingClient.processRemoveCard: Bad response " +" Meta=" + responseBean.meta);
                        // The server's text wins; an empty text falls back to the
                        // error-removing-card message.
                        error = StringUtils.isEmpty(responseBean.meta.errorMessage)? context.getString(R.string.tbooking_error_errorRemovingCard):responseBean.meta.errorMessage;
                    }
                }else {
                    //no response received or response did not contain meta
                    Debug.e("TBookingClient.processRemoveCard: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                //unexpected response
                Debug.e("TBookingClient.processRemoveCard: Unexpected response structure: " + responseObj);
                error = context.getString(R.string.tbooking_error_serverError);
                usageEventParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch (Exception e){
            // The message is written to the map and the same exception is then rethrown to the
            // caller.
            usageEventParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            throw e;
        }
        return error;
    }

    @Override
    public String processEditPaymentProfile(User user, Context context, PaymentProfile paymentProfile, ProfilePaymentMethod profilePaymentMethod) throws Exception{
        // Sends a PUT with the chosen payment method to the payment profile's URI. On any 2xx the
        // user is refreshed, so the profile's methods and default flags come from the server.
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        EditPaymentProfileRequestBean requestBean = new EditPaymentProfileRequestBean();
        // The bean always carries the payment method id.
        requestBean.id = profilePaymentMethod.getId();
        // A card id of 0 means the method has no card, which is how _buildProfilePaymentMethods
        // maps a missing id, so it is left out of the bean.
        if (profilePaymentMethod.getIdCard()>0) requestBean.idCard = profilePaymentMethod.getIdCard();
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(EditPaymentProfileResponseWrapperBean.class);
            // The profile id is formatted into the URI.
            TRequest request = TRequest.newPutRequest(_getEditPaymentProfileURI(context, user.getId(), paymentProfile.getId()), JSONUtils.writeBean(requestBean), responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TBookingClient.processEditPaymentProfile: No response");
            } else if (responseObj instanceof EditPaymentProfileResponseWrapperBean){
                EditPaymentProfileResponseWrapperBean responseBean = (EditPaymentProfileResponseWrapperBean)responseObj;
                processMeta(responseBean.meta, usageEventParams);
                if(responseBean.meta!=null){
                    // Success refreshes with persist on; the refresh's returned error is not
                    // checked.
                    if (responseBean.meta.code>=200 && responseBean.meta.code<300){
                        processRefreshUserData(user, context);
                    } else {
                        Debug.e("TBookingClient.processEditPaymentProfile: Bad response code " + responseBean.meta);
                        // On a failing code the server's errorMessage is returned as it is.
                        error = responseBean.meta.errorMessage;
                    }
                }else {
                    //no response received or response did not contain meta
                    Debug.e("TBookingClient.processEditPaymentProfile: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                //unexpected response
                Debug.e("TBookingClient.processEditPaymentProfile: Unexpected response structure: " + responseObj);
                error = context.getString(R.string.tbooking_error_serverError);
                usageEventParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch (Exception e){
            usageEventParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            throw e;
        }
        return error;
    }
    @Override
    public String processAddFavAddress(User user, Context context, FavAddress address) throws Exception{
        // Posts the alias, address text and coordinates of a new favourite. The new address's id
        // is not read from the reply; it is only available through the refreshed user's
        // favourites.
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(SimpleResponseBean.class);
            // The model's address text goes into addressField, the same field _buildFavAddresses
            // reads back.
            FavAddressBean addressBean = new FavAddressBean();
            addressBean.addressField = address.getAddress();
            addressBean.alias = address.getAlias();
            addressBean.lon = address.getLon();
            addressBean.lat = address.getLat();
            TRequest request = TRequest.newPostRequest(_getAddFavAddressURI(context), JSONUtils.writeBean(addressBean), responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TBookingClient.processAddFavAddress: No response");
            } else if (responseObj instanceof SimpleResponseBean){
                SimpleResponseBean responseBean = (SimpleResponseBean)responseObj;
                processMeta(responseBean.meta, usageEventParams);
                if(responseBean.meta!=null){
                    // Any 2xx refreshes the user so the favourites list includes the new entry.
                    if (responseBean.meta.code>=200 && responseBean.meta.code<300){
                        processRefreshUserData(user, context);
                    } else {
                        Debug.e("TBookingClient.processAddFavAddress: Bad response " +" Meta=" + responseBean.meta);
                        // Failures use the generic error text; the server's message is not used
                        // here.
                        error = context.getString(R.string.tbooking_error_genericError);
                    }
                }else {
                    //no response received or response did not contain meta
                    Debug.e("TBookingClient.processAddFavAddress: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                //unexpected response
                Debug.e("TBookingClient.processAddFavAddress: Unexpected response structure: " + responseObj);
                error = context.getString(R.string.tbooking_error_serverError);
                usageEventParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch (Exception e){
            usageEventParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            throw e;
        }
        return error;
    }
    @Override
    public String processRemoveFavAddress(User user, Context context, FavAddress address) throws Exception{
        // Deletes a favourite by the id placed in the URI. On any 2xx the refresh rebuilds the
        // favourites list.
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(SimpleResponseBean.class);
            // DELETE with no body, parsed as SimpleResponseBean for its meta.
            TRequest request = TRequest.newDeleteRequest(_getRemoveFavAddressURI(context, address.getId()), responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TBookingClient.processRemoveFavAddress: No response");
            } else if (responseObj instanceof SimpleResponseBean){
                SimpleResponseBean responseBean = (SimpleResponseBean)responseObj;
                processMeta(responseBean.meta, usageEventParams);
                if(responseBean.meta!=null){
                    if (responseBean.meta.code>=200 && responseBean.meta.code<300){
                        processRefreshUserData(user, context);
                    } else {
                        Debug.e("TBookingClient.processRemoveFavAddress: Bad response " +" Meta=" + responseBean.meta);
                        // A failing code returns the error-removing-favourite message, ignoring
                        // the server's text.
                        error = context.getString(R.string.tbooking_error_errorRemovingFavAddress);
                    }
                }else {
                    //no response received or response did not contain meta
                    Debug.e("TBookingClient.processRemoveFavAddress: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                //unexpected response
                Debug.e("TBookingClient.processRemoveFavAddress: Unexpected response structure: " + responseObj);
                error = context.getString(R.string.tbooking_error_serverError);
                usageEventParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch (Exception e){
            usageEventParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            throw e;
        }
        return error;
    }

    @Override
    public boolean checkConnection(Context context) {
        // Returns true when any response object comes back; the body is skipped by
        // IgnoreResponseContentParser and no meta code is examined. An exception gives false
        // instead of propagating.
        boolean connected = false;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            // GET with no query parameters.
            TRequest request = TRequest.newGetRequest(_getCheckConnectionURI(context), null, new IgnoreResponseContentParser());
            // This probe is marked to bypass the certificate pinning check before it is sent.
            request.setBypassCertPinningCheck(true);
            Object responseObj = _processRequest(request, usageEventParams);
            // Only a non-null result counts; the object's content is never read.
            if (responseObj!=null) connected=true;
        }catch (Exception e){
            // The map entry marks the failure; the exception is not rethrown.
            usageEventParams.put("Response", "[Error]-Check connection");
        }
        return connected;
    }

    @Override
    public String processUserLogin(User user, Context context, int type, String breaks1,String breaks2, String otp) throws Exception {
        // Fetches the user record from the login endpoint, handing breaks1 and breaks2 to
        // _processRequest. Returns null on success or a message.
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        ArrayList<NameValuePair> params = new ArrayList<>(3);
        // Asks the server to include the user's vehicles in the user record.
        params.add(new NameValuePair("extraParams", "userVehicles"));
        DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(UserCreationResponseBean.class);
        TRequest request = TRequest.newGetRequest(_getLoginURI(context), params, responseParser);
        // The four-argument form passes the two strings along with the request.
        Object responseObj = _processRequest(request, usageEventParams, breaks1, breaks2);
        if (responseObj == null){
            // A missing response is reported as a bad login rather than as a try-later message.
            error = context.getString(R.string.tbooking_error_badLogin);
            Debug.e("TBookingClient.processUserLogin: No response");
        } else if (responseObj instanceof UserCreationResponseBean){
            UserCreationResponseBean responseBean = (UserCreationResponseBean)responseObj;
            // Success needs processMeta to accept the meta and a user with a non-zero id.
            if (processMeta(responseBean.meta, usageEventParams) && responseBean.response!=null && responseBean.response.user!=null && responseBean.response.user.id!=0){
                // Login successful. Sync user data
                User controllerUser = controller.getCurrentUser();
                // When the controller has no current user yet, a new User is filled and becomes
                // the current user through the update below.
                if (null==controllerUser) controllerUser = new User();
                // Full sync replaces authorizations, cards, favourites, profiles and vehicles.
                // This variant also persists to the controller, and the next line updates it
                // again.
                _syncUserData(responseBean.response.user, controllerUser, controller, true);
                controller.updateCurrentUserData(controllerUser);
            }else {
                //no response received or response did not contain meta
                if(responseBean!=null && responseBean.meta!=null&&responseBean.meta.code==429) {
                    Debug.e("TBookingClient.processUserLogin: Response contains no user data: " + responseBean);
                    error = responseBean.meta.errorMessage;
                    usageEventParams.put("Response", "[Error]-Login 429");
                }else{
                    Debug.e("TBookingClient.processUserLogin: Response contains no user data: " + responseBean);
                    error = context.getString(R.string.login_error_badCredentials);
                    usageEventParams.put("Response", "[Error]-JSON-No user data");
                }
            }
        } else {
            //unexpected response
            Debug.e("TBookingClient.processUserLogin: Unexpected response structure: " + responseObj);
            error = context.getString(R.string.tbooking_error_serverError);
            usageEventParams.put("Response", "[Error]-Unexpected JSON structure");
        }
        // Tracked as Request_Login on every non-exception path.
        controller.getUsageStatsManager().trackEvent("Request_Login", usageEventParams);
        return error;
    }

    @Override
    public GetObjectResult<CheckDeeplinkAuthCodeResult> checkDeeplinkAuthCode(Context context, DeeplinkData deeplinkData) throws Exception {
        // Checks a deep-link authorization code. The hash, code, email and timestamp are always
        // sent; each of the nine break values is sent only when non-empty.
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        GetObjectResult<CheckDeeplinkAuthCodeResult> result = new GetObjectResult<>();
        String error = null;
        try{
            // Room for the four fixed parameters and some breaks; the list grows if more are
            // added.
            ArrayList<NameValuePair> params = new ArrayList<>(8);
            params.add(new NameValuePair("h", deeplinkData.getHash()));
            params.add(new NameValuePair("authorizationCode", deeplinkData.getAuthorizationCode()));
            params.add(new NameValuePair("email", deeplinkData.getEmailAddress()));
            params.add(new NameValuePair("timestamp", Long.toString(deeplinkData.getTimestamp())));
            // Empty break values are left out rather than sent as empty parameters.
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak1())) params.add(new NameValuePair("authorizationBreak1", deeplinkData.getAuthorizationBreak1()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak2())) params.add(new NameValuePair("authorizationBreak2", deeplinkData.getAuthorizationBreak2()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak3())) params.add(new NameValuePair("authorizationBreak3", deeplinkData.getAuthorizationBreak3()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak4())) params.add(new NameValuePair("authorizationBreak4", deeplinkData.getAuthorizationBreak4()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak5())) params.add(new NameValuePair("authorizationBreak5", deeplinkData.getAuthorizationBreak5()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak6())) params.add(new NameValuePair("authorizationBreak6", deeplinkData.getAuthorizationBreak6()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak7())) params.add(new NameValuePair("authorizationBreak7", deeplinkData.getAuthorizationBreak7()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak8())) params.add(new NameValuePair("authorizationBreak8", deeplinkData.getAuthorizationBreak8()));
            if(StringUtils.isNoEmpty(deeplinkData.getAuthorizationBreak9())) params.add(new NameValuePair("authorizationBreak9", deeplinkData.getAuthorizationBreak9()));

            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(CheckDeeplinkAuthCodeResponseWrapperBean.class);
            // GET on the deep-link check endpoint; the reply is parsed as
            // CheckDeeplinkAuthCodeResponseWrapperBean.
            TRequest request = TRequest.newGetRequest(_getCheckDeeplinkAuthCodeURI(context), params, responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TCommonBookingClient.checkDeeplinkAuthCode: No response");
            } else if (responseObj instanceof CheckDeeplinkAuthCodeResponseWrapperBean){
                CheckDeeplinkAuthCodeResponseWrapperBean responseBean = (CheckDeeplinkAuthCodeResponseWrapperBean)responseObj;
                CheckDeeplinkAuthCodeResult checkDeeplinkAuthCodeResult;
                // With an accepted meta, 200 builds the link-ok result and 204 the already-linked
                // result. Both carry the payment profile id from the body, or 0 when the body is
                // missing.
                if (processMeta(responseBean.meta, usageEventParams)){
                    if (responseBean.meta.code==200){
                        checkDeeplinkAuthCodeResult = CheckDeeplinkAuthCodeResult.buildAuthLinkOk(responseBean.response!=null?responseBean.response.idUserPaymentProfile:0L);
                    }else if (responseBean.meta.code==204){
                        checkDeeplinkAuthCodeResult = CheckDeeplinkAuthCodeResult.buildAuthAlreadyLinked(responseBean.response!=null?responseBean.response.idUserPaymentProfile:0L);
                    }else{
                        // Any other accepted code gives a null requested object with no error.
                        checkDeeplinkAuthCodeResult = null;
                    }
                }else {
                    // A rejected meta gives the link-error result with the server's message as the
                    // error.
                    Debug.e("TCommonBookingClient.checkDeeplinkAuthCode: Response has error code: " + responseBean);
                    error = responseBean.meta.errorMessage;
                    checkDeeplinkAuthCodeResult = CheckDeeplinkAuthCodeResult.buildAuthLinkError();
                }
                // The object is set on both branches, so a caller can read the link state and the
                // error together.
                result.setRequestedObject(checkDeeplinkAuthCodeResult);
            } else {
                //unexpected response
                Debug.e("TCommonBookingClient.checkDeeplinkAuthCode: Unexpected response structure: " + responseObj);
                error = context.getString(R.string.tbooking_error_serverError);
                usageEventParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch (Exception e){
            usageEventParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            throw e;
        }
        result.setError(error);
        return result;
    }

    @Override
    public GetObjectResult<PromosInfo> getPromosInfo(Context context, long idPaymentProfile) throws Exception {
        // Fetches promos and referral info for one payment profile id. The object is null when the
        // meta is rejected or the body is empty.
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        GetObjectResult<PromosInfo> result = new GetObjectResult<>();
        String error = null;
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(GetPromosInfoResponseWrapperBean.class);
            // GET with no query parameters; the profile id is in the URI.
            TRequest request = TRequest.newGetRequest(_getGetPromosInfoURI(context, idPaymentProfile), null, responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TCommonBookingClient.getPromosInfo: No response");
            } else if (responseObj instanceof GetPromosInfoResponseWrapperBean){
                GetPromosInfoResponseWrapperBean responseBean = (GetPromosInfoResponseWrapperBean)responseObj;
                PromosInfo promosInfo;
                // On an accepted meta the body, even a null one, is mapped; _buildPromosInfo
                // returns null for a null body.
                if (processMeta(responseBean.meta, usageEventParams)){
                    promosInfo = _buildPromosInfo(responseBean.response);
                }else {
                    Debug.e("TCommonBookingClient.getPromosInfo: Response has error code: " + responseBean);
                    // A rejected meta returns the server's text with a null object.
                    error = responseBean.meta.errorMessage;
                    promosInfo = null;
                }
                result.setRequestedObject(promosInfo);
            } else {
                //unexpected response
                Debug.e("TCommonBookingClient.getPromosInfo: Unexpected response structure: " + responseObj);
                error = context.getString(R.string.tbooking_error_serverError);
                usageEventParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch (Exception e){
            usageEventParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            throw e;
        }
        result.setError(error);
        return result;
    }
    private PromosInfo _buildPromosInfo(PromosInfoBean sourceObject){
        // Maps the promo list and the referral info; each part stays null when the bean lacks it.
        PromosInfo parsedObject = null;
        if (sourceObject!=null){
            parsedObject = new PromosInfo();
            parsedObject.setPromos(_buildPromos(sourceObject.promos));
            parsedObject.setReferralInfo(_buildPromosReferralInfo(sourceObject.referralInfo));
        }
        return parsedObject;
    }
    private PromoReferralInfo _buildPromosReferralInfo(PromoReferralInfoBean sourceObject){
        // Copies the referral code and the title, text, instructions and subject used when sharing
        // it.
        PromoReferralInfo parsedObject = null;
        if (sourceObject!=null){
            parsedObject = new PromoReferralInfo();
            parsedObject.setReferralCode(sourceObject.referralCode);
            parsedObject.setTitleForSharingReferralCode(sourceObject.titleForSharingReferralCode);
            parsedObject.setTextForSharingReferralCode(sourceObject.textForSharingReferralCode);
            parsedObject.setInstructions(sourceObject.instructions);
            parsedObject.setSubject(sourceObject.subject);
        }
        return parsedObject;
    }
    private Promo[] _buildPromos(PromoBean[] sourcePromos){
        // Keeps array positions: a null bean becomes a null Promo at the same index, and a null
        // array gives null.
        Promo[] promos = null;
        if (sourcePromos!=null){
            promos = new Promo[sourcePromos.length];
            for (int i=0; i<sourcePromos.length; i++) {
                promos[i] = _buildPromo(sourcePromos[i]);
            }
        }
        return promos;
    }

    private Promo _buildPromo(PromoBean sourcePromo){
        // Copies id, name, description and type.
        Promo parsedPromo = null;
        if (sourcePromo!=null){
            parsedPromo = new Promo();
            parsedPromo.setId(sourcePromo.id);
            parsedPromo.setName(sourcePromo.name);
            parsedPromo.setDescription(sourcePromo.description);
            parsedPromo.setType(sourcePromo.type);
        }
        return parsedPromo;
    }

    private Authorization[] _buildAuthorizations(AuthorizationBean[] sourcePaymentProfiles){
        // Null or empty input gives null rather than an empty array. Each authorization gets
        // validity and expiry timestamps, payment method type, status, last update and its booking
        // breaks.
        Authorization[] parsedPaymentProfiles = null;
        if (sourcePaymentProfiles!=null && sourcePaymentProfiles.length!=0){
            parsedPaymentProfiles = new Authorization[sourcePaymentProfiles.length];
            for (int i=0; i<sourcePaymentProfiles.length; i++) {
                AuthorizationBean sourcePaymentProfile = sourcePaymentProfiles[i];
                // Id and alias go to the constructor; the remaining fields are set one by one.
                Authorization parsedPaymentProfile = new Authorization(sourcePaymentProfile.id, sourcePaymentProfile.alias);
                parsedPaymentProfile.setValidFromTS(sourcePaymentProfile.dateValidFrom);
                parsedPaymentProfile.setExpirationTS(sourcePaymentProfile.dateExpiration);
                parsedPaymentProfile.setPaymentMethod(sourcePaymentProfile.paymentMethodType);
                parsedPaymentProfile.setStatus(sourcePaymentProfile.status);
                parsedPaymentProfile.setLastUpdateTS(sourcePaymentProfile.updatedAt);
                // The company code is set only when the bean's payment account is present, leaving
                // the model's default otherwise.
                if (sourcePaymentProfile.idPaymentAccount!=null) parsedPaymentProfile.setCompanyCode(sourcePaymentProfile.idPaymentAccount);
                parsedPaymentProfile.setBookingBreaks(_buildBookingBreaks(sourcePaymentProfile.bookingBreaks));
                parsedPaymentProfiles[i]=parsedPaymentProfile;
            }
        }
        return parsedPaymentProfiles;
    }


    @Override
    public String processUserPasswordRecovery(Context context, String emailUser) throws Exception {
        // Asks the server to send recovery mail to emailUser. Only code 200 counts as success;
        // anything else returns the server's text or the bad-recovery message.
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);

        TRequest tRequest;
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
        // The email goes as a query parameter on a GET.
        parameters.add(new NameValuePair("email", emailUser));
        tRequest = TRequest.newGetRequest(_getPasswordRecoveryURI(context), parameters, new DefaultResponseBeanParser(SimpleResponseBean.class));

        String result = null;
        // Uses the four-argument form with null and false, as user creation does.
        Object resp = _processRequest(tRequest, analyticParams, null, false);

        if (resp == null) {
            Debug.e("TBookingClient.processUserPasswordRecovery: No response");
            result = context.getString(R.string.tbooking_error_noResponseTryLater);
        } else if (resp instanceof SimpleResponseBean) {
            SimpleResponseBean response = (SimpleResponseBean) resp;
            processMeta(response.meta, analyticParams);

            // A null meta or any code other than 200 is a failure, even another 2xx.
            if (response.meta == null || response.meta.code != 200) {
                Debug.e("TBookingClient.processUserPasswordRecovery: Response contains no meta or bad code: " + response);

                if (response.meta != null && StringUtils.isNoEmpty(response.meta.errorMessage))
                    result = response.meta.errorMessage;
                else
                    result = context.getString(R.string.tbooking_error_badPassRecoveryResponse);
            }
        } else {
            Debug.e("TBookingClient.processUserPasswordRecovery: Unexpected response structure: " + resp);
            result = context.getString(R.string.tbooking_error_serverError);
            analyticParams.put("Response", "[Error]-Unexpected JSON structure");
        }

        controller.getUsageStatsManager().trackEvent("Request_Resend_password", analyticParams);
        return result;
    }

    @Override
    public String processChangeUserPassword(User user, AppController controller, String oldPassword, String newPassword) throws Exception {
        // The controller parameter shadows the inherited field in this method, so the context,
        // strings, password store and usage tracker all come from the passed controller.
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);

        PassChangeRequestBean reqData = new PassChangeRequestBean();
        reqData.oldPassword = oldPassword;
        reqData.newPassword = newPassword;


        String result = null;
        // PUT with the old and new passwords as JSON; the reply is parsed as SimpleResponseBean.
        Object resp = _processRequest(TRequest.newPutRequest(_getChangePassURI(controller.getContext()),
                JSONUtils.writeBean(reqData), new DefaultResponseBeanParser(SimpleResponseBean.class)), analyticParams);

        if (resp == null) {
            Debug.e("TBookingClient.processChangeUserPassword: No response");
            result = controller.getString(R.string.tbooking_error_noResponseTryLater);
        } else if (resp instanceof SimpleResponseBean) {
            SimpleResponseBean response = (SimpleResponseBean) resp;
            processMeta(response.meta, analyticParams);

            // Any 2xx code counts as success.
            if (response.meta == null || !(response.meta.code >= 200 && response.meta.code < 300)) {
                Debug.e("TBookingClient.processChangeUserPassword: Response contains no meta or bad code: " + response);

                // A null meta gives a null text, which the empty check below replaces with the
                // general change-password message.
                result = response.meta == null ? null : response.meta.errorMessage;
                if (StringUtils.isEmpty(result))
                    result = controller.getString(R.string.changepass_error_generalErrorProcessingUserPassChange);
            } else {
                // The new password is stored in the booking manager only after a 2xx, so a failed
                // change leaves the stored password as it was.
                controller.getCommonBookingManager().setCurrentUserPassword(newPassword, false);
            }
        } else {
            Debug.e("TBookingClient.processChangeUserPassword: Unexpected response structure: " + resp);
            result = controller.getString(R.string.tbooking_error_serverError);
            analyticParams.put("Response", "[Error]-Unexpected JSON structure");
        }

        // Tracked on every non-exception path; exceptions from _processRequest are not caught
        // here.
        controller.getUsageStatsManager().trackEvent("Request_Change_password", analyticParams);
        return result;
    }

    @Override
    public String processUpdateUserData(User user, Context context, String name, String surname, String email, String phoneNumber, String prefix, String password) throws Exception {
        // Sends the edited name, surname, email and phone with the user's id, additional info and
        // encoded push token. On success the reply is synced in partial mode, which leaves cards,
        // profiles, favourites, authorizations and vehicles untouched.
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);
        UserDataBean reqData = new UserDataBean();
        reqData.id = user.getId();
        reqData.emailUser = email;
        reqData.mobileNumber = phoneNumber;
        // The prefix text is converted to a number, as in user creation.
        reqData.mobileNumberPrefix = PhoneUtils.getPhonePrefixAsNumber(prefix);
        reqData.password = password;
        reqData.name = name;
        reqData.surname = surname;
        // Additional info is taken from the stored user, not from the arguments.
        reqData.additionalInfo = user.getAdditionalInfo();
        // The token is sent as sender@registration when both are known; see _encodeFCMRegId.
        reqData.deviceTokenAndroid = _encodeFCMRegId(user);

        Exception toReThrow = null;
        String result = null;

        try {

            // PUT to the update URI, parsed as UserCreationResponseBean.
            Object resp = _processRequest(TRequest.newPutRequest(_getUserUpdateURI(context),
                    JSONUtils.writeBean(reqData), new DefaultResponseBeanParser(UserCreationResponseBean.class)), analyticParams);
            if (resp == null) {
                Debug.e("TBookingClient.processUpdateUserData: No response");
                result = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (resp instanceof UserCreationResponseBean) {
                UserCreationResponseBean response = (UserCreationResponseBean) resp;
                boolean noUserData = true;

                // Success needs processMeta to accept the meta and a user with a non-zero id.
                boolean ok = processMeta(response.meta, analyticParams);
                if (ok && response.response != null && response.response.user != null && response.response.user.id != 0) {
                    noUserData = false;
                    // Partial sync with persist on, so the controller gets the updated user.
                    _syncUserData(response.response.user, user, controller, false);
                }
                // Any failure prefers the server's text and falls back to the generic server
                // error.
                if (noUserData) {
                    Debug.e("TBookingClient.processUpdateUserData: Response contains no user data: " + resp);
                    if (response.meta != null && StringUtils.isNoEmpty(response.meta.errorMessage))
                        result = response.meta.errorMessage;
                    else
                        result = context.getString(R.string.tbooking_error_serverError);

                    analyticParams.put("Response", "[Error]-JSON-No user data");
                }
            } else {
                Debug.e("TBookingClient.processUpdateUserData: Unexpected response structure: " + resp);
                result = context.getString(R.string.tbooking_error_serverError);
                analyticParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            toReThrow = e;
            analyticParams.put("Response", "[Error]-JSON serializer-" + toReThrow.getMessage());
        }

        // The usage event is tracked before a caught exception is rethrown, so failures are
        // counted too.
        controller.getUsageStatsManager().trackEvent("Request_Update_User", analyticParams);
        if (toReThrow != null)
            throw toReThrow;

        return result;
    }

    @Override
    public String processUpdateUserAcceptAds(User user, Context context, boolean accept) throws Exception {
        // The new flag goes into the URI and the PUT has no body. The local flag and the
        // controller copy change only after processMeta accepts the reply.
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);

        Exception toReThrow = null;
        String result = null;

        try {
            // The boolean is formatted into the URI by _getUserUpdateAcceptAdsURI.
            Object resp = _processRequest(TRequest.newPutRequest(_getUserUpdateAcceptAdsURI(context, accept),
                    null, new DefaultResponseBeanParser(SimpleResponseBean.class)), analyticParams);
            if (resp == null) {
                Debug.e("TBookingClient.processUpdateUserAcceptAds: No response");
                result = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (resp instanceof SimpleResponseBean) {
                SimpleResponseBean response = (SimpleResponseBean) resp;

                // processMeta's result alone decides success; the meta code is not read here.
                boolean ok = processMeta(response.meta, analyticParams);
                if (ok) {
                    // The flag is stored first and the controller is updated after it.
                    user.setAcceptedAd(accept);
                    controller.updateCurrentUserData(user);
                } else {
                    Debug.e("TBookingClient.processUpdateUserAcceptAds: Response contains no user data: " + resp);

                    if (response.meta != null && StringUtils.isNoEmpty(response.meta.errorMessage))
                        result = response.meta.errorMessage;
                    else
                        result = context.getString(R.string.tbooking_error_serverError);

                    analyticParams.put("Response", "[Error]-JSON-No user data");
                }
            } else {
                Debug.e("TBookingClient.processUpdateUserAcceptAds: Unexpected response structure: " + resp);
                result = context.getString(R.string.tbooking_error_serverError);
                analyticParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            toReThrow = e;
            analyticParams.put("Response", "[Error]-JSON serializer-" + toReThrow.getMessage());
        }

        controller.getUsageStatsManager().trackEvent("Request_Update_User", analyticParams);
        if (toReThrow != null)
            throw toReThrow;

        return result;
    }

    @Override
    public boolean processUpdateUserData(Context context, User user, String password) throws Exception {
        // Resends the stored profile fields with the given password and the current push token.
        // Returns true only when the reply holds a user with a non-zero id.
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);
        UserDataBean reqData = new UserDataBean();
        reqData.id = user.getId();
        reqData.emailUser = user.getEmail();
        reqData.mobileNumber = user.getPhone();
        reqData.mobileNumberPrefix = PhoneUtils.getPhonePrefixAsNumber(user.getPhonePrefix());
        // The password comes from the argument, not from the booking manager.
        reqData.password = password;
        reqData.name = user.getName();
        reqData.surname = user.getSurname();
        reqData.additionalInfo = user.getAdditionalInfo();
        // An empty result here marks the call as the logout variant in the tracking below.
        reqData.deviceTokenAndroid = _encodeFCMRegId(user);

        Exception toReThrow = null;
        boolean result = false;

        try {

            Object resp = _processRequest(TRequest.newPutRequest(_getUserUpdateURI(context),
                    JSONUtils.writeBean(reqData), new DefaultResponseBeanParser(UserCreationResponseBean.class)), analyticParams);
            if (resp == null) {
                Debug.e("TBookingClient.processUpdateUserData: No response");
            } else if (resp instanceof UserCreationResponseBean) {
                UserCreationResponseBean response = (UserCreationResponseBean) resp;
                boolean noUserData = true;

                // Success needs processMeta to accept the meta and a user with a non-zero id.
                boolean ok = processMeta(response.meta, analyticParams);
                if (ok && response.response != null && response.response.user != null && response.response.user.id != 0) {
                    noUserData = false;
                    // true is returned only on this branch; a null, odd or failing reply returns
                    // false.
                    result = true;
                    _syncUserData(response.response.user, user, controller, false);
                }
                if (noUserData) {
                    Debug.e("TBookingClient.processUpdateUserData: Response contains no user data: " + resp);
                    analyticParams.put("Response", "[Error]-JSON-No user data");
                }
            } else {
                Debug.e("TBookingClient.processUpdateUserData: Unexpected response structure: " + resp);
                analyticParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            toReThrow = e;
            analyticParams.put("Response", "[Error]-JSON serializer-" + toReThrow.getMessage());
        }

        // An empty encoded token names the event Request_Logout_User; otherwise it is
        // Request_Update_token. Example: sender set but registration empty, so _encodeFCMRegId
        // returns null and the logout event is tracked.
        if (ValidationUtils.isEmpty(reqData.deviceTokenAndroid))
            controller.getUsageStatsManager().trackEvent("Request_Logout_User", analyticParams);
        else
            controller.getUsageStatsManager().trackEvent("Request_Update_token", analyticParams);
        if (toReThrow != null)
            throw toReThrow;

        return result;
    }

    @Override
    public boolean updateUserUTMData(Context context, User user, DeeplinkData deeplinkData) throws Exception {
        // Sends only the id, email and the three UTM values from deeplinkData. Unlike the other
        // update calls it tracks no usage event.
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);
        UserDataBean reqData = new UserDataBean();
        reqData.id = user.getId();
        reqData.emailUser = user.getEmail();
        // The UTM source, medium and campaign come from the deep link, not from the user.
        reqData.utmSource = deeplinkData.getUtmSource();
        reqData.utmMedium = deeplinkData.getUtmMedium();
        reqData.utmCampaign = deeplinkData.getUtmCampaign();

        Exception toReThrow = null;
        boolean result = false;

        try {

            Object resp = _processRequest(TRequest.newPutRequest(_getUserUpdateURI(context),
                    JSONUtils.writeBean(reqData), new DefaultResponseBeanParser(UserCreationResponseBean.class)), analyticParams);
            if (resp == null) {
                Debug.e("TBookingClient.processUpdateUserUTMData: No response");
            } else if (resp instanceof UserCreationResponseBean) {
                UserCreationResponseBean response = (UserCreationResponseBean) resp;
                boolean noUserData = true;

                boolean ok = processMeta(response.meta, analyticParams);
                // Same success rule as the other updates: accepted meta and a user with a non-zero
                // id.
                if (ok && response.response != null && response.response.user != null && response.response.user.id != 0) {
                    noUserData = false;
                    result = true;
                    _syncUserData(response.response.user, user, controller, false);
                }
                if (noUserData) {
                    Debug.e("TBookingClient.processUpdateUserUTMData: Response contains no user data: " + resp);
                    analyticParams.put("Response", "[Error]-JSON-No user data");
                }
            } else {
                Debug.e("TBookingClient.processUpdateUserUTMData: Unexpected response structure: " + resp);
                analyticParams.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            toReThrow = e;
            analyticParams.put("Response", "[Error]-JSON serializer-" + toReThrow.getMessage());
        }

        // Exceptions are rethrown after the map entry is written; no event is tracked either way.
        if (toReThrow != null)
            throw toReThrow;

        return result;
    }


    /**
     * Persisting variant: the same as the five-argument form with persist true, so the controller
     * is updated at the end.
     */
    private void _syncUserData(UserDataBean data, User targetUser, AppController controller, boolean fullUserData) {
        _syncUserData(data, targetUser, controller, fullUserData, true);
    }

    /**
     * Copies server user data into targetUser. Scalar fields are always overwritten, even with
     * nulls from the server; collections are replaced only when fullUserData is true; persist
     * decides whether the controller is updated.
     */
    private void _syncUserData(UserDataBean src, User targetUser, AppController controller, boolean fullUserData, boolean persist) {
        // The id is copied first, so the user object carries the server id even in partial syncs.
        targetUser.setId(src.id);
        // The verification flag is kept when the server does not send it.
        if (src.isMobileNumberVerified != null) targetUser.setValidated(src.isMobileNumberVerified);
        targetUser.setAdditionalInfo(src.additionalInfo);
        targetUser.setEmail(src.emailUser);
        targetUser.setPhone(src.mobileNumber);
        // The numeric prefix is turned back into text with a plus sign: 34 becomes "+34".
        targetUser.setPhonePrefix("+" + src.mobileNumberPrefix);
        targetUser.setName(src.name);
        targetUser.setSurname(src.surname);
        targetUser.setAddressCity(src.addressCity);
        targetUser.setAddressZipCode(src.addressZipCode);
        targetUser.setAddressStreet(src.addressStreet);
        targetUser.setAddressHouseNumber(src.addressHouseNumber);

        // Example: the token "123@abc" gives sender "123" and registration "abc"; a token without
        // @ is stored as the registration with a null sender.
        String[] regIds = _parseFCMRegIds(src.deviceTokenAndroid);
        targetUser.setFCMSenderId(regIds[0]);
        targetUser.setGCMRegistrationId(regIds[1]);

        // The accept-ads flag and tracking platform id are overwritten on every sync.
        targetUser.setAcceptedAd(src.isAcceptedAd);
        targetUser.setTrackingPlatformId(src.idPlatformUser);

        // In partial syncs a default travel program of 0 from the server is ignored, so an update
        // reply does not clear a value set by an earlier full sync.
        if (fullUserData || src.idDefaultTravelProgram > 0)
            targetUser.setIdDefaultTravelProgram(src.idDefaultTravelProgram);

        //Only to fullUserData
        if (fullUserData) {
            // Full syncs always replace authorizations; null or empty input becomes null.
            targetUser.setAuthorizations(_buildAuthorizations(src.authorizations));

            // A null list from the server clears the user's cards; favourites, profiles and
            // vehicles below follow the same rule.
            if (src.cards != null)
                targetUser.setCards(_buildCards(src.cards));
            else
                targetUser.setCards(null);

            if (src.favourites != null)
                targetUser.setFavAddresses(_buildFavAddresses(src.favourites));
            else
                targetUser.setFavAddresses(null);

            // Profiles keep the difference between missing and empty, unlike cards, which become
            // null when empty.
            if (src.profiles != null)
                targetUser.setPaymentProfiles(_buildPaymentProfiles(src.profiles));
            else
                targetUser.setPaymentProfiles(null);

            // Vehicles are included because the login and refresh requests ask for them through
            // extraParams.
            if (src.userVehicles != null)
                targetUser.setVehicles(_buildVehicles(src.userVehicles));
            else
                targetUser.setVehicles(null);
        }

        // persist false lets a refresh caller update the user without pushing it to the
        // controller.
        if (persist)
            controller.updateCurrentUserData(targetUser);
    }


    /**
     * Joins the sender and registration ids into the token format that _parseFCMRegIds splits. No
     * sender gives the registration id alone, possibly null; both present give
     * "sender@registration"; a sender without a registration gives null.
     */
    private String _encodeFCMRegId(User targetUser) {
        return StringUtils.isEmpty(targetUser.getFCMSenderId()) ? targetUser.getGCMRegistrationId() :
                (StringUtils.isNoEmpty(targetUser.getGCMRegistrationId()) ?
                        targetUser.getFCMSenderId() + "@" + targetUser.getGCMRegistrationId() : null);
    }

    /**
     * Returns {sender, registration}, both null by default.
     */
    private static String[] _parseFCMRegIds(String token) {
        String[] result = new String[2];

        // A null or empty token leaves both entries null.
        if (token != null && token.length() > 0) {
            int atIndex = token.indexOf('@');
            // Only an @ after the first character splits: "s@r" gives {"s", "r"}, while "@r" is
            // kept whole as the registration with a null sender.
            if (atIndex > 0) {
                result[0] = token.substring(0, atIndex);
                result[1] = token.substring(atIndex + 1);
            } else
                result[1] = token;
        }

        return result;
    }

    /**
     * Null or empty input gives null; each element goes through _buildVehicle.
     */
    private UserVehicle[] _buildVehicles(UserVehicleBean[] vehicle) {
        UserVehicle[] c;
        if (vehicle == null || vehicle.length <= 0) {
            c = null;
        } else {
            c = new UserVehicle[vehicle.length];
            for (int i = 0; i < vehicle.length; i++) {
                c[i] = _buildVehicle(vehicle[i]);
            }
        }

        return c;
    }

    /**
     * A null bean still yields an empty UserVehicle rather than null, so the array never holds
     * null entries.
     */
    private UserVehicle _buildVehicle(UserVehicleBean src) {
        UserVehicle c = new UserVehicle();
        // Copies type, brand, colour, id, model, plate and status.
        if (src != null) {
            c.setType(src.type);
            c.setBrand(src.brand);
            c.setColor(src.color);
            c.setId(src.id);
            c.setModel(src.model);
            c.setPlate(src.plate);
            c.setStatus(src.status);
        }
        return c;
    }

    /**
     * Keeps missing and empty apart: null stays null and an empty array stays an empty array. Each
     * bean fills a fresh PaymentProfile through _buildPaymentProfile.
     */
    private PaymentProfile[] _buildPaymentProfiles(PaymentProfileBean[] profiles) {
        PaymentProfile[] result;

        if (profiles == null) {
            result = null;
        } else if (profiles.length == 0) {
            // A new zero-length array, so callers can tell "no profiles" from "not sent".
            result = new PaymentProfile[0];
        } else {
            ArrayList<PaymentProfile> ppList = new ArrayList<PaymentProfile>(profiles.length);
            for (int i = 0; i < profiles.length; i++) {
                PaymentProfileBean ppBean = profiles[i];
                PaymentProfile paymentProfile = new PaymentProfile();
                // The builder fills the instance in place instead of returning a new one, which
                // lets the details builder reuse it for a subclass.
                _buildPaymentProfile(paymentProfile, ppBean);

                ppList.add(paymentProfile);
            }

            result = ppList.toArray(new PaymentProfile[ppList.size()]);
        }

        return result;
    }

    /**
     * Shared by list profiles and by _buildPaymentProfileDetails, which passes a
     * PaymentProfileDetail and a details bean through these parameter types and then adds wallet
     * fields.
     */
    private void _buildPaymentProfile(PaymentProfile paymentProfile, PaymentProfileBean ppBean) {
        paymentProfile.setId(ppBean.id);
        // The bean's title and description become the model's name and subtitle.
        paymentProfile.setName(ppBean.title);
        paymentProfile.setSubtitle(ppBean.description);

        paymentProfile.setIconURL(ppBean.iconURL);

        paymentProfile.setIdCard(ppBean.idCard);
        paymentProfile.setPaymentMethodId(ppBean.paymentMethod);
        paymentProfile.setStatus(ppBean.status);
        paymentProfile.setIdCompany(ppBean.idCompany);

        // Payment methods, travel programs and debt are each mapped by their own builder.
        paymentProfile.setProfilePaymentMethods(_buildProfilePaymentMethods(ppBean.paymentMethods));

        paymentProfile.setTravelPrograms(_buildTravelPrograms(ppBean.travelPrograms));

        paymentProfile.setAuthorizationValidationURL(ppBean.authorizationValidatorUrl);

        // A profile without outstanding debt gets a null PaymentDebt.
        paymentProfile.setPaymentDebt(_buildPaymentDebt(ppBean.outstandingDebt));
    }

    /**
     * No outstanding debt in the bean gives null, so callers can test for debt with a null check.
     */
    private PaymentDebt _buildPaymentDebt(PaymentDebtBean outstandingDebt) {
        PaymentDebt paymentDebt = outstandingDebt == null ? null : new PaymentDebt();
        if (paymentDebt != null) {
            paymentDebt.setAmountBalance(outstandingDebt.amountBalance);
            paymentDebt.setBalance(outstandingDebt.balance);
            paymentDebt.setCurrency(outstandingDebt.currency);
            paymentDebt.setStatusText(outstandingDebt.statusText);
        }

        return paymentDebt;
    }

    /**
     * Runs the common profile mapping first, then adds wallet amount options, balance, available
     * balance, currency and the rechargeable flag.
     */
    private PaymentProfileDetail _buildPaymentProfileDetails(PaymentProfileDetailsBean ppBean) {
        PaymentProfileDetail ppDetails = new PaymentProfileDetail();
        _buildPaymentProfile(ppDetails, ppBean);

        ppDetails.setWalletAmountOptions(ppBean.walletAmountOptions);
        ppDetails.setWalletBalance(ppBean.walletBalance);
        ppDetails.setWalletAvailableBalance(ppBean.walletAvailableBalance);
        ppDetails.setWalletCurrency(ppBean.walletCurrency);
        ppDetails.setWalletRechargeable(ppBean.walletRechargeable);

        return ppDetails;
    }

    /**
     * Null stays null and an empty array gives an empty array.
     */
    private TravelProgram[] _buildTravelPrograms(TravelProgramBean[] travelPrograms) {
        TravelProgram[] result;

        if (travelPrograms == null) {
            result = null;
        } else {
            ArrayList<TravelProgram> travelProgramList = new ArrayList<TravelProgram>(travelPrograms.length);
            for (int i = 0; i < travelPrograms.length; i++) {
                TravelProgramBean travelProgramBean = travelPrograms[i];
                // Id, name and type go to the constructor; icon, link, link type and required
                // terms are set after.
                TravelProgram travelProgram = new TravelProgram(travelProgramBean.id, travelProgramBean.name, travelProgramBean.type);
                travelProgram.setIconUrl(travelProgramBean.iconUrl);
                travelProgram.setLink(travelProgramBean.link);
                travelProgram.setLinkType(travelProgramBean.linkType);
                travelProgram.setTermsIds(travelProgramBean.termsRequired);

                travelProgramList.add(travelProgram);
            }

            result = travelProgramList.toArray(new TravelProgram[travelProgramList.size()]);
        }

        return result;
    }

    /**
     * Boxed optional fields get defaults: a missing card id becomes 0 and a missing default flag
     * becomes false. _findProfilePaymentMethodForCard and processEditPaymentProfile compare
     * against these values.
     */
    private ProfilePaymentMethod[] _buildProfilePaymentMethods(PaymentMethodDescriptorBean[] paymentMethods) {
        ProfilePaymentMethod[] result;

        if (paymentMethods == null) {
            result = null;
        } else {
            ArrayList<ProfilePaymentMethod> ppmList = new ArrayList<ProfilePaymentMethod>(paymentMethods.length);
            for (int i = 0; i < paymentMethods.length; i++) {
                PaymentMethodDescriptorBean paymentMethodBean = paymentMethods[i];
                ProfilePaymentMethod paymentMethod = new ProfilePaymentMethod();

                paymentMethod.setId(paymentMethodBean.id);
                paymentMethod.setName(paymentMethodBean.name);
                paymentMethod.setDescription(paymentMethodBean.description);
                paymentMethod.setIconURL(paymentMethodBean.iconURL);

                // Example: a method with no card in the reply gets idCard 0, so it never matches a
                // newly added card.
                paymentMethod.setIdCard(paymentMethodBean.idCard == null ? 0l : paymentMethodBean.idCard);
                paymentMethod.setDefault(paymentMethodBean.isDefault == null ? false : paymentMethodBean.isDefault);

                ppmList.add(paymentMethod);
            }

            result = ppmList.toArray(new ProfilePaymentMethod[ppmList.size()]);
        }

        return result;
    }

    /**
     * Null or empty input gives null.
     */
    private FavAddress[] _buildFavAddresses(FavAddressBean[] favourites) {
        FavAddress[] result;

        if (favourites == null || favourites.length == 0) {
            result = null;
        } else {
            ArrayList<FavAddress> resultada = new ArrayList<FavAddress>(favourites.length);
            for (int i = 0; i < favourites.length; i++) {
                FavAddressBean fabDescriptor = favourites[i];
                // Entries without an id or address text, or with both coordinates at 0, are
                // dropped. Example: lat 0 and lon 2.1 is kept; lat 0 and lon 0 is skipped.
                if (fabDescriptor.id != null && (fabDescriptor.lat != 0 || fabDescriptor.lon != 0)
                        && fabDescriptor.addressField != null) {
                    FavAddress favAddress = new FavAddress();

                    favAddress.setAddress(fabDescriptor.addressField);
                    favAddress.setAlias(fabDescriptor.alias);
                    favAddress.setId(fabDescriptor.id);
                    favAddress.setLat(fabDescriptor.lat);
                    favAddress.setLon(fabDescriptor.lon);

                    resultada.add(favAddress);
                }
            }

            // When every entry is dropped the result is an empty array, not null.
            result = resultada.toArray(new FavAddress[resultada.size()]);
        }

        return result;
    }


	/**
	 * Null or empty input gives null; each bean becomes a CreditCard with its customer id, server
	 * id, type, validation URL, holder name and incomplete profiles.
	 */
	private CreditCard[] _buildCards(CardResponseBean[] beans) {

		if (beans == null || beans.length == 0) return null;

		CreditCard[] retVal = new CreditCard[beans.length];

		CardResponseBean bean;
		for (int i = 0; i < beans.length; i ++) {

			bean = beans[i];
			
			// The provider card id, brand, alias and hint go to the constructor.
			CreditCard card = new CreditCard(bean.cardId, bean.brand, bean.alias, bean.hint);
			card.setCustomerId(bean.customerId);
			card.setId(bean.id);
			card.setType(bean.type);
			card.setValidationURL(bean.validationURL);
			card.setCardholderName(bean.name);
			// Incomplete profiles keep the null-versus-empty difference of _buildPaymentProfiles.
			card.setIncompleteProfiles(_buildPaymentProfiles(bean.incompleteProfiles));
			
			retVal[i] = card;
		}

		return retVal;
	}

	@Override
	public String processRefreshUserData(User user, Context context)
			throws Exception {

		// Refreshes with persist on, so the synced user is pushed to the controller.
		return processRefreshUserData(user, context, true);
	}

	@Override
	public String processRefreshUserData(User user, Context context, boolean fullSync)
			throws Exception {

		// Re-reads the full user record from the login endpoint. The sync always runs in full
		// mode; fullSync is passed as the persist flag, so it only decides whether the result is
		// pushed to the controller. Returns null on success or a message.
		String retVal = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(1);
		// Requests the user's vehicles too, as login does.
		nvpList.add(new NameValuePair("extraParams", "userVehicles"));

		TRequest request = TRequest.newGetRequest(_getLoginURI(context), nvpList,
				new DefaultResponseBeanParser(UserCreationResponseBean.class));

		// Two-argument form; exceptions from the request propagate without tracking.
		Object response = _processRequest(request, tracking);

		if (response == null) {
			Debug.e("TBookingClient.processRefreshUserData: No response");

			retVal = context.getString(R.string.tbooking_error_noResponseTryLater);
		}
		else if (response instanceof UserCreationResponseBean) {

			UserCreationResponseBean rUserData = ((UserCreationResponseBean) response);

			// Needs an accepted meta and a user with a non-zero id.
			if (!processMeta(rUserData.meta, tracking) ||
					rUserData.response == null ||
					rUserData.response.user == null ||
					rUserData.response.user.id == 0l) {

				Debug.e("TBookingClient.processRefreshUserData: Response contains no user data: " + rUserData);

				// A missing user is reported with the bad-login text.
				retVal = context.getString(R.string.tbooking_error_badLogin);
				tracking.put("Response", "[Error]-JSON-No user data");
			}
			else _syncUserData(rUserData.response.user, user, controller, true, fullSync);
		}
		else {
			Debug.e("TBookingClient.processRefreshUserData: Unexpected response structure: " + response);
			tracking.put("Response", "[Error]-Unexpected JSON structure");

			retVal = context.getString(R.string.tbooking_error_serverError);
		}

		// A refresh is tracked under the same event name as a login.
		controller.getUsageStatsManager().trackEvent("Request_Login", tracking);

		return retVal;
	}

	@Override
	public String requestResendAuthCode(String authorizationEmail, Context context) throws Exception {

		// Asks the server to resend authorization info to authorizationEmail. Returns null when
		// processMeta accepts the reply.
		String retVal = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(1);
		// The email is the only query parameter.
		nvpList.add(new NameValuePair("authorizationEmail", authorizationEmail));

		TRequest request = TRequest.newGetRequest(_getResendAuthCodeURI(context), nvpList, 
				new DefaultResponseBeanParser(SimpleResponseBean.class));

		Object response = _processRequest(request, tracking);

		if (response == null) {
			Debug.e("TBookingClient.requestResendAuthCode: No response");

			retVal = context.getString(R.string.tbooking_error_noResponseTryLater);
		}
		else if (response instanceof SimpleResponseBean) {

			SimpleResponseBean rSimpleResponse = ((SimpleResponseBean) response);

			// processMeta's result alone decides success here.
			if (!processMeta(rSimpleResponse.meta, tracking)) {

				Debug.e("TBookingClient.requestResendAuthCode: Error response: " + rSimpleResponse);

				// The server's text is used when present, otherwise the generic server error.
				retVal = (rSimpleResponse != null && rSimpleResponse.meta != null && ValidationUtils.isNoEmpty(rSimpleResponse.meta.errorMessage)) ? 
						rSimpleResponse.meta.errorMessage :
							context.getString(R.string.tbooking_error_serverError);
			}

		}
		else {
			Debug.e("TBookingClient.requestResendAuthCode: Unexpected response structure: " + response);
			tracking.put("Response", "[Error]-Unexpected JSON structure");

			retVal = context.getString(R.string.tbooking_error_serverError);
		}


		controller.getUsageStatsManager().trackEvent("Request_Send_authorization_info_email", tracking);

		return retVal;
	}


	@Override
	public GeoCoderResultEntry[] searchPOIs(Context context, double referenceLat,
			double referenceLon, String queryText, boolean denseSearch, long profileId, double referenceLat2, double referenceLon2) throws Exception {

		// POI search runs the suggested-address search, so every entry comes back as
		// TYPE_SUGGESTION.
		return _searchSuggestedAddresses(context, referenceLat, referenceLon, queryText, denseSearch, profileId, referenceLat2, referenceLon2);
	}

	private GeoCoderResultEntry[] _searchSuggestedAddresses(Context context, double referenceLat,
			double referenceLon, String queryText, boolean denseSearch, long profileId, double referenceLat2, double referenceLon2) throws Exception {

		// Returns entries for the query near the reference point, or null when the server finds
		// none. Failures are not returned as text: every error path ends in a thrown Exception
		// that carries the message, after the usage event is tracked.
		GeoCoderResultEntry[] retVal = null;


		HashMap<String, String> tracking = new HashMap<String, String>(1);		

		// Latitude and longitude are always sent as decimal strings.
		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(3);
		nvpList.add(new NameValuePair("lat", Double.toString(referenceLat)));
		nvpList.add(new NameValuePair("lon", Double.toString(referenceLon)));
		// A profile id of 0 or less is left out, and so is an empty query text.
		if (profileId > 0l) nvpList.add(new NameValuePair("idPaymentAccount", Long.toString(profileId)));
		if (ValidationUtils.isNoEmpty(queryText)) nvpList.add(new NameValuePair("q", queryText));
		
		// denseSearch sends queryAsDestination and ignores the second point. Otherwise the second
		// point is sent only when at least one of its coordinates is non-zero: (0, 0) sends
		// nothing and (0, 2.1) sends both.
		if (denseSearch) nvpList.add(new NameValuePair("queryAsDestination", "true"));
		else if (referenceLat2 != 0d || referenceLon2 != 0d) {
			nvpList.add(new NameValuePair("destinationLat", Double.toString(referenceLat2)));
			nvpList.add(new NameValuePair("destinationLon", Double.toString(referenceLon2)));
		}

		TRequest request = TRequest.newGetRequest(_getSuggestedAddressesQueryURI(context), nvpList, 
				new DefaultResponseBeanParser(SuggestedAddressesResponseWrapperBean.class));

		Object response = _processRequest(request, tracking);

		String error = null;

		if (response == null) {
			Debug.e("TBookingClient._searchPOIs2: No response");

			error = context.getString(R.string.tbooking_error_noResponseTryLater);
		}
		else if (response instanceof SuggestedAddressesResponseWrapperBean) {

			SuggestedAddressesResponseWrapperBean rAddresses = ((SuggestedAddressesResponseWrapperBean) response);

			// This call uses the three-argument processMeta with true.
			if (processMeta(rAddresses.meta, tracking, true)) {

				// A missing body or list is treated the same as no suggestions.
				SuggestedAddressBean[] addresses = (rAddresses.response == null ? null : rAddresses.response.suggestedAddresses);

				// Only a non-empty list builds the array, so an empty list returns null rather
				// than a zero-length array.
				if (addresses != null && addresses.length > 0) {

					retVal = new GeoCoderResultEntry[addresses.length];

					for (int i = 0; i < addresses.length; i ++) retVal[i] = _buildGeoCoderResultEntryFromSuggestedAddress(addresses[i], GeoCoderResultEntry.TYPE_SUGGESTION);
				}
			}
			else {

				Debug.e("TBookingClient._searchPOIs2: Response contains no data: " + rAddresses);

				// A rejected meta produces the fixed text "Response bad code" instead of a
				// resource string.
				error = "Response bad code";
			}
		}
		else {
			Debug.e("TBookingClient._searchPOIs2: Unexpected response structure: " + response);


			error = context.getString(R.string.tbooking_error_serverError);
			tracking.put("Response", "[Error]-Unexpected JSON structure");
		}

		// Tracked before any exception is thrown below.
		controller.getUsageStatsManager().trackEvent("Request_Get_pois", tracking);

		//Exception handling
		if (error != null) throw new Exception(error);

		// Reached only when no error was set.
		return retVal;
	}

	@Override
	public BookingBreakSearchableValue[] searchBookingBreakValues(BookingBreak bookingBreak, String query, boolean strictSeek, Context context) throws Exception {

		// Queries the booking break's own filter URL, used as it is rather than built from
		// resources. Like the address search, it returns null when there are no values and throws
		// an Exception with the message on any failure.
		BookingBreakSearchableValue[] retVal = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(3);
		// The keyword is always sent, as an empty string when the query is empty.
		if (ValidationUtils.isNoEmpty(query)) nvpList.add(new NameValuePair("keyword", query));
		else nvpList.add(new NameValuePair("keyword", ""));

		// strictSeek chooses STRICT, otherwise FLEXIBLE.
		nvpList.add(new NameValuePair("seekType", strictSeek ? "STRICT" : "FLEXIBLE"));

		// The break's filter value is the full request URL.
		TRequest request = TRequest.newGetRequest(bookingBreak.getFilter(), nvpList, 
				new DefaultResponseBeanParser(BookingBreakSearchableValuesResponseWrapperBean.class));

		Object response = _processRequest(request, tracking);

		String error = null;

		if (response == null) {
			Debug.e("TBookingClient.searchBookingBreakValues: No response");

			error = context.getString(R.string.tbooking_error_noResponseTryLater);
		}
		else if (response instanceof BookingBreakSearchableValuesResponseWrapperBean) {

			BookingBreakSearchableValuesResponseWrapperBean rValues = ((BookingBreakSearchableValuesResponseWrapperBean) response);

			// The three-argument processMeta with true, as in the address search.
			if (processMeta(rValues.meta, tracking, true)) {

				BookingBreakSearchableValueBean[] values = (rValues.response == null ? null : rValues.response.projectBeanList);

				if (values != null && values.length > 0) {

					// Only a non-empty list builds the array; an empty list returns null.
					retVal = new BookingBreakSearchableValue[values.length];

					for (int i = 0; i < values.length; i ++) {

						BookingBreakSearchableValueBean value = values[i];
						// Each value keeps its title and its project key.
						retVal[i] = new BookingBreakSearchableValue(value.title, value.keyProject);
					}
				}
			}
			else {

				Debug.e("TBookingClient.searchBookingBreakValues: Response contains no data: " + rValues);

				// Same fixed text as the address search for a rejected meta.
				error = "Response bad code";
			}
		}
		else {
			Debug.e("TBookingClient.searchBookingBreakValues: Unexpected response structure: " + response);


			error = context.getString(R.string.tbooking_error_serverError);
			tracking.put("Response", "[Error]-Unexpected JSON structure");
		}

		// Tracked before any exception is thrown.
		controller.getUsageStatsManager().trackEvent("Request_Search_URL_booking_break_values", tracking);

		//Exception handling
		if (error != null) throw new Exception(error);

		return retVal;
	}


	@Override
	public void deletePushToken(Context context, User user, String pushToken)
			throws Exception {
		// Sends a DELETE to the push-token endpoint, handing pushToken to _processRequest. Reply
		// problems are only logged and marked in the map; a caught exception is rethrown after the
		// Request_Logout_User event is tracked.
		Exception ex = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		try {
			// The URI has the white label formatted in and no token; the token travels through
			// _processRequest.
			TRequest request = TRequest.newDeleteRequest(_getDeletePushTokenURI(context), new DefaultResponseBeanParser(SimpleResponseBean.class));

			Object response = _processRequest(request, tracking, pushToken);



			if (response == null) Debug.e("TCommonBookingClient.deletePushToken: No response");
			else if (response instanceof SimpleResponseBean) {

				SimpleResponseBean rResponse = ((SimpleResponseBean) response);

				// A rejected meta is logged and noted, but does not reach the caller.
				if (!processMeta(rResponse.meta, tracking)) {

					Debug.e("TCommonBookingClient.deletePushToken: Response contains no data: " + rResponse);
					tracking.put("Response", "[Error]-JSON-No data");
				}
			}
			else {
				Debug.e("TCommonBookingClient.deletePushToken: Unexpected response structure: " + response);
				tracking.put("Response", "[Error]-Unexpected JSON structure");
			}
		}
		//Exception handling
		catch (Exception e) {

			ex = e;
			tracking.put("Response", "[Error]-JSON serializer-" + ex.getMessage());
		}

		// Tracked on every path, including failures.
		controller.getUsageStatsManager().trackEvent("Request_Logout_User", tracking);

		if (ex != null) throw ex;
	}

	@Override
	public GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult> validateWalletPayment(
			Context context, double amountToValidate, long idUserPaymentProfile, int family)
			throws Exception {

		// Asks the server to check paying amountToValidate from the given profile for the given
		// family. On 2xx the object is set only when the reply carries validatePayment; failing
		// codes fall back to the wallet-validation message.
		GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult> retVal = new GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult>();

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		// The amount, profile id and family are posted as JSON.
		ValidateWalletPaymentRequestBean reqBean = new ValidateWalletPaymentRequestBean();
		reqBean.amountToValidate = amountToValidate;
		reqBean.idUserPaymentProfile = idUserPaymentProfile;
		reqBean.family = family;

		Exception ex = null;

		String error = null;

		try {
			TRequest request  = TRequest.newPostRequest(_getValidateWalletPaymentURI(context),
					JSONUtils.writeBean(reqBean),
					new DefaultResponseBeanParser(ValidateWalletPaymentResponseWrapperBean.class));

			Object response = _processRequest(request, tracking);

			if (response == null) {

				Debug.e("TCommonBookingClient.validateWalletPayment: No response");
				error = context.getString(R.string.tbooking_error_noResponseTryLater);
			}
			else if (response instanceof ValidateWalletPaymentResponseWrapperBean) {

				ValidateWalletPaymentResponseWrapperBean rResponse = ((ValidateWalletPaymentResponseWrapperBean) response);

				// Run for its tracking effects; the branch is decided by the raw meta below.
				processMeta(rResponse.meta, tracking);

				// A null meta is a server error.
				if (rResponse.meta == null) {

					Debug.e("TCommonBookingClient.validateWalletPayment: Response contains no data: " + rResponse);
					error = context.getString(R.string.tbooking_error_serverError);
				}
				else if (rResponse.meta.code < 200 || rResponse.meta.code >= 300) {

					Debug.e("TCommonBookingClient.validateWalletPayment: Bad response code " + rResponse.meta);
					// The server's text wins when present.
					error = StringUtils.isNoEmpty(rResponse.meta.errorMessage) ? rResponse.meta.errorMessage : context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
				}
				else {

					// The validatePayment part is converted by _buildValidateWalletPaymentResult.
					if (rResponse.response != null && rResponse.response.validatePayment != null) retVal.setRequestedObject(_buildValidateWalletPaymentResult(rResponse.response.validatePayment));
				}
			}
			else {
				Debug.e("TCommonBookingClient.validateWalletPayment: Unexpected response structure: " + response);
				error = context.getString(R.string.tbooking_error_serverError);
				tracking.put("Response", "[Error]-Unexpected JSON structure");
			}
		}
		//Exception handling
		catch (Exception e) {

			ex = e;
			tracking.put("Response", "[Error]-JSON serializer-" + ex.getMessage());
		}

		retVal.setError(error);

		// When an exception occurred it is rethrown and retVal, with its error, is not returned.
		if (ex != null) throw ex;

		return retVal;
	}

	@Override
	public GetObjectResult<PlannerItemsByType> getPlanning(Context context, PlannerRequest plannerReq)
			throws Exception {

		// Builds a planner request from plannerReq and maps the reply into PlannerItemsByType. A
		// superseded request returns neither an object nor an error.
		GetObjectResult<PlannerItemsByType> retVal = new GetObjectResult<PlannerItemsByType>();

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		// The selected payment profile id is always sent.
		PlannerRequestBean reqBean = new PlannerRequestBean();		
		reqBean.idProfile = plannerReq.getPaymentProfileId();

		// A null or non-positive travel program id is left out. Below, a pickup timestamp of 0
		// sets asap; any other value is formatted as dd/MM/yyyy HH:mm in the default locale and
		// time zone.
		if (plannerReq.getIdTravelProgram() != null && plannerReq.getIdTravelProgram() > 0l) reqBean.idTravelProgram = plannerReq.getIdTravelProgram();

		//ASAP-future planning
		if (plannerReq.getTransferBooking().getPickupTS() == 0l) reqBean.asap = true;
		else reqBean.timeStart = (new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())).format(new Date(plannerReq.getTransferBooking().getPickupTS()));

		// Passenger count and the user's current position are sent as they are.
		reqBean.numPassenger = plannerReq.getNumPassenger();
		reqBean.positionLat = plannerReq.getUserLocLat();
		reqBean.positionLon = plannerReq.getUserLocLon();

		// Origin and destination come from the transfer booking's pickup and destination, mapped
		// by the transfer client's address builder.
		reqBean.origin = TTransferBookingClient._buildAddressBean(plannerReq.getTransferBooking().getPickup()); 
		reqBean.destination = TTransferBookingClient._buildAddressBean(plannerReq.getTransferBooking().getDestination()); 

		// A fixed entry-channel value is sent with every planning request; the geocoding lookup
		// sends the same value.
		reqBean.entryChannel = 12;
		
		// The speed field is sent only when a planner type is given.
		if (plannerReq.getType() != null) reqBean.speed = plannerReq.getType();

		Exception ex = null;

		String error = null;

		try {
			TRequest request  = TRequest.newPostRequest(_getPlannerRequestURI(context),
					JSONUtils.writeBean(reqBean),
					new DefaultResponseBeanParser(PlannerResponseWrapperBean.class));

			Object response = _processRequest(request, tracking);

			if (response == null) {

				Debug.e("TCommonBookingClient.getPlanning: No response");
				error = context.getString(R.string.tbooking_error_noResponseTryLater);
			}
			else if (response instanceof PlannerResponseWrapperBean) {

				PlannerResponseWrapperBean rResponse = ((PlannerResponseWrapperBean) response);

				// On 2xx the result is set only when the body has planner options and plannerReq's
				// id still equals the booking manager's current planner request id. A reply for an
				// older request is dropped with no error.
				processMeta(rResponse.meta, tracking);

				if (rResponse.meta == null) {

					Debug.e("TCommonBookingClient.getPlanning: Response contains no data: " + rResponse);
					error = context.getString(R.string.tbooking_error_serverError);
				}
				else if (rResponse.meta.code < 200 || rResponse.meta.code >= 300) {

					Debug.e("TCommonBookingClient.getPlanning: Bad response code " + rResponse.meta);
					// The server's text wins, otherwise the generic error.
					error = StringUtils.isNoEmpty(rResponse.meta.errorMessage) ? rResponse.meta.errorMessage : context.getString(R.string.tbooking_error_genericError);
				}
				else {

					//Request id check
					if (rResponse.response != null && rResponse.response.plannerOptions != null && plannerReq.getPlannerRequestId() == controller.getCommonBookingManager().getCurrentPlannerRequestId()) retVal.setRequestedObject(_buildPlannerResult(rResponse.response.plannerOptions, plannerReq.getTransferBooking()));
				}
			}
			else {
				Debug.e("TCommonBookingClient.getPlanning: Unexpected response structure: " + response);
				error = context.getString(R.string.tbooking_error_serverError);
				tracking.put("Response", "[Error]-Unexpected JSON structure");
			}
		}
		//Exception handling
		catch (Exception e) {

			ex = e;
			tracking.put("Response", "[Error]-JSON serializer-" + ex.getMessage());
		}

		// The error is set whether or not an exception follows.
		retVal.setError(error);

		if (ex != null) throw ex;

		return retVal;
	}

	@Override
	public GetObjectResult<GeoCoderResult> processGeoCodingLookup(Context context, String query, double lat, double lon, int attempts)
			throws Exception {

		// Posts the query, reference point and attempt count to the server's geocoding endpoint,
		// including both web-service keys. On 2xx with a body the result is a GeoCoderResult,
		// empty when nothing matches, so a null object means failure or an empty body.
		GetObjectResult<GeoCoderResult> retVal = new GetObjectResult<GeoCoderResult>();

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		GeocodingRequestBean reqBean = new GeocodingRequestBean();
		// The attempt count is passed through unchanged.
		reqBean.query = query;
		reqBean.lat = lat;
		reqBean.lon = lon;
		reqBean.attempts = attempts;

		// Each key is decoded on first use and cached in its field.
		reqBean.apiKeyGeocode = getGoogleMapsWSAPIKey();
		reqBean.apiKeyPlaces = getPlacesWSAPIKey();

		// Same fixed entry-channel value as the planner request.
		reqBean.entryChannel = 12;

		Exception ex = null;

		String error = null;

		try {
			TRequest request  = TRequest.newPostRequest(_getGeoCodingLookupURI(context),
					JSONUtils.writeBean(reqBean),
					new DefaultResponseBeanParser(SuggestedAddressesResponseWrapperBean.class));

			Object response = _processRequest(request, tracking);

			if (response == null) {

				Debug.e("TCommonBookingClient.processGeoCodingLookup: No response");
				error = context.getString(R.string.tbooking_error_noResponseTryLater);
			}
			else if (response instanceof SuggestedAddressesResponseWrapperBean) {

				SuggestedAddressesResponseWrapperBean rResponse = ((SuggestedAddressesResponseWrapperBean) response);

				// Run for its tracking effects; the branch is decided by the raw meta below.
				processMeta(rResponse.meta, tracking);

				if (rResponse.meta == null) {

					Debug.e("TCommonBookingClient.processGeoCodingLookup: Response contains no data: " + rResponse);
					error = context.getString(R.string.tbooking_error_serverError);
				}
				else if (rResponse.meta.code < 200 || rResponse.meta.code >= 300) {

					Debug.e("TCommonBookingClient.processGeoCodingLookup: Bad response code " + rResponse.meta);
					error = StringUtils.isNoEmpty(rResponse.meta.errorMessage) ? rResponse.meta.errorMessage : context.getString(R.string.tbooking_error_genericError);
				}
				else {

					if (rResponse.response != null) {
						
						SuggestedAddressBean[] suggestedAddresses = rResponse.response.suggestedAddresses;
						
						// Created before the list check, so an empty list still yields a non-null,
						// empty result.
						GeoCoderResult coderResult = new GeoCoderResult();
						
						if (suggestedAddresses != null && suggestedAddresses.length > 0) {
							
							// Each entry is tagged TYPE_GEOCODERENGINE, unlike the suggestion
							// search.
							for (int i = 0; i < suggestedAddresses.length; i ++) coderResult.addEntry(_buildGeoCoderResultEntryFromSuggestedAddress(suggestedAddresses[i], GeoCoderResultEntry.TYPE_GEOCODERENGINE));
						}
						
						retVal.setRequestedObject(coderResult);
					}
				}
			}
			else {
				Debug.e("TCommonBookingClient.processGeoCodingLookup: Unexpected response structure: " + response);
				error = context.getString(R.string.tbooking_error_serverError);
				tracking.put("Response", "[Error]-Unexpected JSON structure");
			}
		}
		//Exception handling
		catch (Exception e) {

			ex = e;
			tracking.put("Response", "[Error]-JSON serializer-" + ex.getMessage());
		}

		retVal.setError(error);

		if (ex != null) throw ex;

		return retVal;
	}

    /*
     * Common endpoints shared by the booking flows: geocoding config, TOS, file downloads, and mapping
     * planner beans to model objects.
     */
    // -------------------   Geocoding WS   -------------------
    @Override
    public boolean isGeocodingWSEnabled(Context context) throws Exception {
        // Returns false and makes no request when no config URI is set; otherwise it returns the
        // placesActive flag of the reply, false on a missing or odd response.
        boolean result = false;
        String uri =_getGeocodingWSConfigURI(context);
        if (!StringUtils.isEmpty(uri)) {
            HashMap<String, String> headerMap = new HashMap<String, String>(0);
            // Uses the five-argument form with null, false, false, as the other calls to
            // standalone resource URIs do.
            Object response = _processRequest(TRequest.newGetRequest(uri, new ArrayList<>(0),
                    new DefaultResponseBeanParser(GeocodingConfigBean.class)), headerMap, null, false, false);
            if (response == null)
                Debug.e("TBookingClient.isGeocodingWSEnabled: No response");
            else if (response instanceof GeocodingConfigBean)
            {
                result = ((GeocodingConfigBean) response).placesActive;
            }
            else
                Debug.e("TBookingClient.isGeocodingWSEnabled: Unexpected response structure: " + response);
        }
        return result;
    }

    // -------------------   API Keys   -------------------
    private synchronized String getGoogleMapsWSAPIKey() {
        // Synchronized, so concurrent first calls run the decode once. A failed decode leaves the
        // field null and the next call tries again.
        if (google_maps_ws_apikey == null) {
            _decodeAPIKeys();
        }
        return google_maps_ws_apikey;
    }

    private synchronized String getPlacesWSAPIKey() {
        // Keys are decoded together, so only decode when nothing was decoded yet
        if (google_places_ws_apikey == null && google_maps_ws_apikey == null) {
            // When the maps key is already set, no decode runs here and the places key keeps
            // whatever the last decode left.
            _decodeAPIKeys();
        }
        return google_places_ws_apikey;
    }

    /**
     * Decodes the encoded key strings from resources with the helper created from the
     * application's package name. The places key is read only when the maps key resource is
     * non-empty and has decoded. Any exception is logged and leaves the fields as far as decoding
     * got.
     */
    private void _decodeAPIKeys() {
        String encodedMapsKey = controller.getString(R.string.custom_googlemapsWS_encoded_apikey);
        // An empty maps resource skips decoding entirely, so both keys stay null.
        if (encodedMapsKey != null && encodedMapsKey.length() > 0) {
            try {
                Obfuscator obfuscator = Obfuscator.createtAPIKeyObfuscator(controller.getApplication().getPackageName());
                google_maps_ws_apikey = obfuscator.unobfuscateApiKey(encodedMapsKey);
                // The places key is decoded with the same helper instance.
                String encodedPlacesKey = controller.getString(R.string.custom_googleplaces_encoded_apikey);
                if (StringUtils.isNoEmpty(encodedPlacesKey)) {
                    google_places_ws_apikey = obfuscator.unobfuscateApiKey(encodedPlacesKey);
                }
            } catch (Exception e) {
                // Logged only; callers then send null keys.
                Debug.e("Error decoding APIKey", e);
            }
        }
    }

    // -------------------   TOS or Privacy Policy   -------------------
    @Override
    public String processAcceptTOS(Context context, long idTos, String uriTos) throws Exception{
        // Posts an acceptance to uriTos, or to the URI built from idTos when uriTos is empty. Only
        // code 200 is success. Unlike most calls here, an exception is not rethrown; it becomes
        // the server-error message.
        String result = null;
        HashMap<String, String> headerMap = new HashMap<String, String>(1);
        try {
            // An explicit URI overrides the one built from resources.
            String uri = StringUtils.isEmpty(uriTos) ? _getTOSURI(context, idTos) : uriTos;
            Object response = _processRequest(TRequest.newPostRequest(uri, null,
                    new DefaultResponseBeanParser(SimpleResponseBean.class)), headerMap);
                if (response == null) {
                    Debug.e("TBookingClient.processAcceptTOS: No response");
                    result = context.getString(R.string.tbooking_error_noResponseTryLater);
                } else
                if (response instanceof SimpleResponseBean) {
                    SimpleResponseBean serverResult = (SimpleResponseBean)response;
                    processMeta(serverResult.meta, headerMap);

                    if (serverResult.meta != null) {
                        // Any code other than 200, even another 2xx, returns the server's text or
                        // the generic error.
                        if (serverResult.meta.code!=200){
                            Debug.e("TBookingClient.processAcceptTOS: Bad response code " +serverResult.meta);
                            result = StringUtils.isNoEmpty(serverResult.meta.errorMessage) ? serverResult.meta.errorMessage : context.getString(R.string.tbooking_error_genericError);
                        }
                    } else {
                        Debug.e("TBookingClient.processAcceptTOS: Response contains no data: " +serverResult);
                        result = context.getString(R.string.tbooking_error_serverError);
                    }
                } else {
                    Debug.e("TBookingClient.processAcceptTOS: Unexpected response structure: " +response);
                    result = context.getString(R.string.tbooking_error_serverError);
                    headerMap.put("Response", "[Error]-Unexpected JSON structure");
                }
        } catch(Exception e){
            headerMap.put("Response", "[Error]-JSON serializer-"+e.getMessage());
            // The exception is turned into a returned message instead of being rethrown.
            result = context.getString(R.string.tbooking_error_serverError);
        }

        return result;
    }

    @Override
    public GetObjectResult<TOSInfo> getTOSInfo(Context context, long idTos) throws Exception {
        // Reads the terms for idTos. On 2xx the object is set only when the reply includes terms;
        // failing codes return the server's text or the generic error.
        GetObjectResult<TOSInfo> result = new GetObjectResult<>();
        HashMap<String, String> headerMap = new HashMap<String, String>(1);

        Exception osStreamingException = null;
        String errorMsg = null;
        try {
            Object response = _processRequest(TRequest.newGetRequest(_getTOSURI(context, idTos), null,
                    new DefaultResponseBeanParser(GetTOSResponseWrapperBean.class)), headerMap);
            if (response == null) {
                Debug.e("TCommonBookingClient.getTOSInfo: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else
            if (response instanceof GetTOSResponseWrapperBean) {
                GetTOSResponseWrapperBean serverResult = (GetTOSResponseWrapperBean)response;
                processMeta(serverResult.meta, headerMap);

                if (serverResult.meta != null) {
                    // Success is any 2xx code.
                    if (serverResult.meta.code >=200 && serverResult.meta.code <300){
                        if (serverResult.response != null) {
                            if (serverResult.response.terms != null) {
                                // _buildTOS expects a non-null bean, which this check ensures.
                                result.setRequestedObject(_buildTOS(serverResult.response.terms));
                            }
                        }
                    } else {
                        Debug.e("TCommonBookingClient.getTOSInfo: Bad response code " +serverResult.meta);
                        errorMsg = StringUtils.isNoEmpty(serverResult.meta.errorMessage) ? serverResult.meta.errorMessage : context.getString(R.string.tbooking_error_genericError);
                    }
                } else {
                    Debug.e("TCommonBookingClient.getTOSInfo: Response contains no data: " +serverResult);
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.getTOSInfo: Unexpected response structure: " +response);
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                headerMap.put("Response", "[Error]-Unexpected JSON structure");
            }

        } catch(Exception e){
            headerMap.put("Response", "[Error]-JSON serializer-"+e.getMessage());
            osStreamingException = e;
        }

        result.setError(errorMsg);

        if (osStreamingException!=null)
            throw osStreamingException;

        return result;
    }

    @Override
    public GetObjectResult<String> downloadProtectedFile(Context context, String uri) throws Exception {
        // Protected download: uses the two-argument _processRequest, like the account calls.
        return _downloadFile(context, uri, false);
    }

    @Override
    public GetObjectResult<String> downloadPublicFile(Context context, String uri) throws Exception {
        // Public download: uses the same five-argument form as the version and maintenance checks.
        return _downloadFile(context, uri, true);
    }

    private GetObjectResult<String> _downloadFile(Context context, String uri, boolean isPublicService) throws Exception {
        // Returns an empty result with no error when there is no connection, no response or empty
        // content.
        GetObjectResult<String> result = new GetObjectResult<String>();

        // The connection check uses the controller's context, not the argument.
        if (NetUtils.IsThereInternetConnection(controller.getContext())) {
            TRequest request = TRequest.newGetRequest(uri, null,
                    new DownloadFileBeanParser(context));
            HashMap<String, String> headerMap = new HashMap<String, String>(1);
            Object response;
            // The flag only picks the _processRequest form; the request and parser are the same.
            if (isPublicService) {
                response = _processRequest(request, headerMap, null, false, false);
            } else {
                response = _processRequest(request, headerMap);
            }
            if (response != null) {
                // Any non-null response is cast to String; only non-empty content is set as the
                // object.
                String fileContent = (String)response;
                if (StringUtils.isNoEmpty(fileContent)) {
                    result.setRequestedObject(fileContent);
                }
            }
        }

        return result;
    }

    // -------------------    Process Methods      -------------------
    private TOSInfo _buildTOS(TOSInfoBean inputInfo){
        // Maps the id and accept flag, and turns the privacy policy link, template URL, terms link
        // and supplier terms link into the model's URLs.
        TOSInfo result = new TOSInfo();
        result.setId(inputInfo.id);
        result.setNeedAccept(inputInfo.needAccept);
        result.setPrivacyURL(inputInfo.privacyPolicyLink);
        result.setHeaderURL(inputInfo.templateURL);
        result.setTermsURL(inputInfo.termsLink);
        result.setSupplierTermsURL(inputInfo.supplierTermsLink);
        return result;
    }

    private PlannerItemsByType _buildPlannerResult(PlannerOptionsBean resultFromServer, Booking business){
        // Assembles the planner model from the server options. Sections missing from the reply
        // leave their setters uncalled, so their values stay at the model's defaults.
        PlannerItemsByType result = new PlannerItemsByType();
        if (resultFromServer != null){
            if (resultFromServer.carHailing != null){
                ArrayList<TransferPlannerSection> transferPlannerSections = null;
                // No car-hailing sections still calls setTransferSections, with null.
                if (resultFromServer.carHailing.carHailingSections != null && resultFromServer.carHailing.carHailingSections.length>0){
                    transferPlannerSections = new ArrayList<TransferPlannerSection>(resultFromServer.carHailing.carHailingSections.length);
                    for (int i=0; i<resultFromServer.carHailing.carHailingSections.length; i++){
                        transferPlannerSections.add(_buildPlannerCarHailingSection(resultFromServer.carHailing.carHailingSections[i]));
                    }
                }
                result.setTransferSections(transferPlannerSections);
                // A carried service fills a booking through the transfer client.
                if (resultFromServer.carHailing.service != null){
                    // The caller's booking object is filled in place with the current user, and
                    // that same object becomes the result's transfer booking.
                    TTransferBookingClient._buildBooking(resultFromServer.carHailing.service, controller.getCurrentUser(), business);
                    result.setTransferBooking(business);
                }
            }

            // Mobility sections take precedence: vehicle sections are mapped only when there are
            // no mobility sections.
            if (resultFromServer.mobilitySections != null && resultFromServer.mobilitySections.length>0){
                result.setMobilitySections(_buildMobilityPlannerSections(resultFromServer.mobilitySections));
            }
            else if (resultFromServer.vehicleSections!=null){
                result.setMobilityVehicleSections(_buildMobilityVehiclesPlannerSections(resultFromServer.vehicleSections));
            }

            if (resultFromServer.parkingSections != null){
                // Parking goes into a list of at most one element; a section with no content
                // leaves the list empty but still set.
                ArrayList<ParkingPlannerSection> parkings = new ArrayList<ParkingPlannerSection>(1);
                ParkingPlannerSection parking = _buildParkingPlannerSection(resultFromServer.parkingSections );
                if (parking!=null){
                    parkings.add(parking);
                }
                result.setParkingSections(parkings);
            }

            // Transit plans are mapped only when the reply has a public transport section.
            if (resultFromServer.publicTransportSection != null){
                result.setTransitSection( _buildPlannerTransitSection(resultFromServer.publicTransportSection));
            }
        }
        return result;
    }

    private ArrayList<MobilityPlannerSection> _buildMobilityPlannerSections(PlannerMobilitySectionBean[] sectionsFromServer){
        // Null or empty input gives null.
        ArrayList<MobilityPlannerSection> result = null;
        if (sectionsFromServer != null && sectionsFromServer.length>0){
            result = new ArrayList<MobilityPlannerSection>(sectionsFromServer.length);
            // Null beans give null sections, which are skipped rather than added.
            for (PlannerMobilitySectionBean mobilitySection : sectionsFromServer) {
                MobilityPlannerSection section = _buildMobilityPlannerSection(mobilitySection);
                if (section!=null){
                    result.add(section);
                }
            }
        }
        return result;
    }

    private MobilityPlannerSection _buildMobilityPlannerSection(PlannerMobilitySectionBean resultFromServer){
        // Copies title and notification and maps the vehicle summaries.
        MobilityPlannerSection result = null;
        if (resultFromServer != null){
            result = new MobilityPlannerSection();
            result.setTitle(resultFromServer.title);
            // The notification is passed to the model as received.
            result.setNotification(resultFromServer.notification);
            result.setVehicleSummaryList(_buildPlannerVehicleSummaryList(resultFromServer.vehicleSummaryList));
        }
        return result;
    }

    private ArrayList<PlannerVehicleSummary> _buildPlannerVehicleSummaryList(PlannerVehicleSummaryBean[] sectionsFromServer){
        // Null or empty input gives null; null beans are skipped.
        ArrayList<PlannerVehicleSummary> result = null;
        if (sectionsFromServer != null && sectionsFromServer.length>0){
            result = new ArrayList<PlannerVehicleSummary>(sectionsFromServer.length);
            for (PlannerVehicleSummaryBean planVehicleSummary : sectionsFromServer) {
                PlannerVehicleSummary section = _buildPlannerVehicleSummary(planVehicleSummary);
                if (section!=null){
                    result.add(section);
                }
            }
        }
        return result;
    }

    private PlannerVehicleSummary _buildPlannerVehicleSummary(PlannerVehicleSummaryBean resultFromServer){
        // Copies the display texts, fare, icon and travel program id of one summary.
        PlannerVehicleSummary result = null;
        if (resultFromServer != null){
            result = new PlannerVehicleSummary();
            result.setTitle(resultFromServer.title);
            result.setIconURL(resultFromServer.iconURL);
            result.setSubtitle(resultFromServer.subtitle);
            result.setFare(resultFromServer.fare);
            result.setDescription(resultFromServer.description);
            result.setPriceDescription(resultFromServer.priceDescription);
            result.setIdTravelProgram(resultFromServer.idTravelProgram);
        }
        return result;
    }

    private ArrayList<MobilityVehiclesPlannerSection> _buildMobilityVehiclesPlannerSections(PlannerVehicleSectionBean[] sectionsFromServer){
        // Null or empty input gives null; null beans are skipped.
        ArrayList<MobilityVehiclesPlannerSection> result = null;
        if (sectionsFromServer != null && sectionsFromServer.length>0){
            result = new ArrayList<MobilityVehiclesPlannerSection>(sectionsFromServer.length);
            for (PlannerVehicleSectionBean mobilityVehicleSection : sectionsFromServer) {
                MobilityVehiclesPlannerSection section = _buildMobilityVehiclesPlannerSection(mobilityVehicleSection);
                if (section!=null){
                    result.add(section);
                }
            }
        }
        return result;
    }

    private MobilityVehiclesPlannerSection _buildMobilityVehiclesPlannerSection(PlannerVehicleSectionBean resultFromServer){
        // Copies title and notification and maps the vehicles.
        MobilityVehiclesPlannerSection result = null;
        if (resultFromServer != null){
            result = new MobilityVehiclesPlannerSection();
            result.setTitle(resultFromServer.title);
            result.setNotification(resultFromServer.notification);
            result.setVehicles(_buildPlannerMobilityVehicles((resultFromServer.vehicles)));
        }
        return result;
    }

    private ArrayList<MobilityVehiclePlannerItem> _buildPlannerMobilityVehicles(PlannerVehicleBean[] pvb){
        // Null or empty input gives null; null items are skipped.
        ArrayList<MobilityVehiclePlannerItem> result = null;
        if (pvb != null && pvb.length>0){
            result = new ArrayList<MobilityVehiclePlannerItem>(pvb.length);
            for (PlannerVehicleBean aPvb : pvb) {
                MobilityVehiclePlannerItem vehicle = _buildMobilityVehiclePlannerItem(aPvb);
                if (vehicle!=null){
                    result.add(vehicle);
                }
            }
        }
        return result;
    }

    private MobilityVehiclePlannerItem _buildMobilityVehiclePlannerItem(PlannerVehicleBean pvb){
        // Wraps the mapped vehicle in a planner item; null when the bean is null.
        MobilityVehiclePlannerItem mvpi = null;
        if (pvb != null){
            PlannerMobilityVehicle pmv = _buildPlannerMobilityVehicle(pvb);
            if (pmv!=null){
                mvpi = new MobilityVehiclePlannerItem(pmv);
            }
        }
        return mvpi;
    }

    private PlannerMobilityVehicle _buildPlannerMobilityVehicle(PlannerVehicleBean pvb){
        // Copies the location, price, fuel level, provider and walking data of one vehicle.
        PlannerMobilityVehicle result = null;
        if (pvb != null){
            result = new PlannerMobilityVehicle();
            result.setAddress(pvb.addressString);
            result.setDisplayPrice(pvb.displayPrice);
            result.setFuelStatePercentage(pvb.fuelStatePercentage);
            // The bean's internal id becomes the model id.
            result.setId(pvb.idInternal);
            result.setTravelProgramId(pvb.idTravelProgram);
            result.setLat(pvb.lat);
            result.setLon(pvb.lon);
            result.setProviderName(pvb.provider);
            result.setProviderImageURL(pvb.providerImageURL);
            result.setSign(pvb.sign);
            result.setVehicleImageURL(pvb.vehicleImageURL);
            result.setDisplayWalkingDistance(pvb.walkingDistance);
            result.setDisplayWalkingTime(pvb.walkingTime);
            // Walking time is kept both as display text and in seconds.
            result.setWalkingTimeSeconds(pvb.walkingTimeInSeconds);
        }
        return result;
    }

    private TransitPlannerSection _buildPlannerTransitSection(PlannerTransitSectionBean t){
        // Notification, title and transit plans; the plans are mapped by the transit client's
        // builder.
        TransitPlannerSection result = null;
        if (t!=null){
            result = new TransitPlannerSection();
            result.setNotification(_buildPlannerNotification(t.notification));
            result.setTitle(t.title);
            result.setTransitPlans(TTransitClient._buildTransitPlans(t.travelPlanList));
        }
        return result;
    }

    private ParkingPlannerSection _buildParkingPlannerSection(PlannerParkingBean parking){
        // A section with no title, notification, summary or list counts as absent and returns
        // null.
        ParkingPlannerSection result = null;
        if ( parking != null && (parking.title!=null || parking.notification!=null || parking.parkings!=null || parking.parkingList!=null)){
            result = new ParkingPlannerSection();
            result.setTitle(parking.title);
            result.setNotification(_buildPlannerNotification(parking.notification));
            result.setSummary(_buildParkingSummaryPlanner(parking.parkings));
            result.setParkingsList(_buildParkingPlannerItemList(parking.parkingList));
        }
        return result;
    }

    private ParkingPlannerSummary[]  _buildParkingPlannerItemList(ParkingPlannerSummaryBean[] parkings){
        // Keeps positions: null beans become null entries.
        ParkingPlannerSummary[] items = null;
        if (parkings!=null){
            items = new ParkingPlannerSummary[parkings.length];
            for (int i=0; i<parkings.length; i++){
                items[i] = _buildParkingSummaryPlanner(parkings[i]);
            }
        }
        return items;
    }

    private ParkingPlannerSummary _buildParkingSummaryPlanner(ParkingPlannerSummaryBean summary){
        // Copies title, fare, icon, texts and trip time, and maps the attached action.
        ParkingPlannerSummary result = null;
        if (summary != null){
            result = new ParkingPlannerSummary();
            result.setTitle(summary.title);
            result.setFare(summary.fare);
            result.setIconURL(summary.iconURL);
            result.setSubtitle(summary.subtitle);
            result.setTripTime(summary.tripTime);
            result.setDescription(summary.description);
            result.setPriceDescription(summary.priceDescription);
            result.setAction(_buildMobilityAction(summary.action));
        }
        return result;
    }

    private TransferPlannerSection _buildPlannerCarHailingSection(PlannerCarHailingSectionBean resultFromServer){
        // Each product type is mapped by the transfer client and wrapped as a planner item; no
        // product types leaves the list null.
        TransferPlannerSection result = null;
        if (resultFromServer != null){
            result = new TransferPlannerSection();
            result.setTitle(resultFromServer.title);
            result.setNotification(_buildPlannerNotification(resultFromServer.notification));
            ArrayList<TransferProductTypePlannerItem> items = null;
            // Unlike the mobility builders, each product type is wrapped without a null check.
            if (resultFromServer.productTypes!=null && resultFromServer.productTypes.length>0){
                items = new ArrayList<TransferProductTypePlannerItem>(resultFromServer.productTypes.length);
                for (int i=0; i<resultFromServer.productTypes.length; i++){
                    ProductType pt = TTransferBookingClient._buildProductType(resultFromServer.productTypes[i]);
                    items.add(new TransferProductTypePlannerItem(pt));
                }
            }
            result.setProductTypes(items);
        }
        return result;
    }

    private PlannerNotification _buildPlannerNotification(PlannerNotificationBean resultFromServer){
        // Copies colour and message; null when the bean is null.
        PlannerNotification result = null;
        if (resultFromServer != null){
            result =  new PlannerNotification();
            result.setColor(resultFromServer.color);
            result.setMessage(resultFromServer.message);
        }
        return result;
    }


    @Override
    public String loadUserWallet(Context context, double amount, long paymentProfileId)
            throws Exception {

        // Posts the amount to load into the wallet of the given payment profile. Returns null on
        // 2xx or a message.
        HashMap markers = new HashMap<>(1);

        LoadWalletRequestBean requestBean = new LoadWalletRequestBean();
        // Only the amount travels in the body; the profile id is in the URI.
        requestBean.amount = amount;

        SimpleResponseBean responseBean;
        Exception exception = null;
        String error = null;

        try {
            TRequest request = TRequest.newPostRequest(
                    _getLoadWalletPaymentURI(context, paymentProfileId),
                    JSONUtils.writeBean(requestBean),
                    new DefaultResponseBeanParser(SimpleResponseBean.class));

            Object response = _processRequest(request, markers);

            if (response == null) {
                Debug.e("TCommonBookingClient.loadUserWallet: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof SimpleResponseBean) {
                responseBean = (SimpleResponseBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    // Code 449 with a validation URL throws PaymentValidationWebException carrying
                    // that URL. The catch below records it in the map and rethrows it, so the
                    // caller gets the exception instead of a string; a 449 without a URL takes the
                    // generic failure path.
                    if(responseBean.meta.code >= 200 && responseBean.meta.code <300) {
                        error = null;
                    } else if(responseBean.meta.code == 449 && responseBean.meta.validationURL != null) {
                        // The payment needs to be validated at the given URL
                        throw new PaymentValidationWebException(responseBean.meta.validationURL, 0L);
                    } else {
                        Debug.e("TCommonBookingClient.loadUserWallet: Bad response code " + responseBean.meta);
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage) ? responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
                    }
                } else {
                    Debug.e("TCommonBookingClient.loadUserWallet: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.loadUserWallet: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            // Every exception, including the validation one, is held and rethrown below.
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        // An exception takes precedence over a returned message.
        if (exception != null)
            throw exception;
        else
            return error;
    }

    @Override
    public GetObjectResult<PaymentProfileDetail> getPaymentProfileDetails(Context context, long paymentProfileId) throws Exception {
        // Fetches one profile's details. The availableBalance part of the reply is mapped as a
        // PaymentProfileDetail with wallet data.
        GetObjectResult<PaymentProfileDetail> result =new GetObjectResult<>();
        HashMap markers = new HashMap<>(1);
        PaymentProfileDetailsResponseWrapperBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // GET with no query parameters; the profile id is in the URI.
            TRequest request = TRequest.newGetRequest(
                    _getPaymentProfileDetailsURI(context, paymentProfileId),
                    null,
                    new DefaultResponseBeanParser(PaymentProfileDetailsResponseWrapperBean.class));
            Object response = _processRequest(request, markers);
            if (response == null) {
                Debug.e("TCommonBookingClient.getPaymentProfileDetails: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof PaymentProfileDetailsResponseWrapperBean) {
                responseBean = (PaymentProfileDetailsResponseWrapperBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        // The object is set only when the reply carries the balance part.
                        if (responseBean.response != null && responseBean.response.availableBalance != null)
                            result.setRequestedObject(_buildPaymentProfileDetails(responseBean.response.availableBalance));
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.getPaymentProfileDetails: Bad response code " + responseBean.meta);
                        // Failing codes fall back to the wallet-validation message.
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage) ? responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
                    }
                } else {
                    Debug.e("TCommonBookingClient.getPaymentProfileDetails: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.getPaymentProfileDetails: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        result.setError(error);

        if (exception != null)
            throw exception;
        else
            return result;
    }

    @Override
    public GetObjectResult<WalletMovementsByDatePage> getWalletMovements(Context context, long paymentProfileId, int pageNumber, int resultsPerPage) throws Exception {
        // Requests one page of wallet movements, sending pageNumber and resultsPerPage as query
        // parameters. The page's hasMoreResults flag tells whether another page exists.
        GetObjectResult<WalletMovementsByDatePage> result = new GetObjectResult<>();
        HashMap markers = new HashMap<>(1);
        WalletMovementsResponseWrapperBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // Both paging values are sent as decimal strings.
            List<NameValuePair> urlParameters = new ArrayList<>(2);
            urlParameters.add(new NameValuePair("pageNumber",
                    Integer.toString(pageNumber)));
            urlParameters.add(new NameValuePair("resultsPerPage",
                    Integer.toString(resultsPerPage)));

            TRequest request = TRequest.newGetRequest(
                    _getWalletMovementsURI(context, paymentProfileId),
                    urlParameters,
                    new DefaultResponseBeanParser(WalletMovementsResponseWrapperBean.class));
            Object response = _processRequest(request, markers);
            if (response == null) {
                Debug.e("TCommonBookingClient.getWalletMovements: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof WalletMovementsResponseWrapperBean) {
                responseBean = (WalletMovementsResponseWrapperBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        // The object is set only when the reply has a body.
                        if (responseBean.response != null)
                            result.setRequestedObject(_buildWalletMovementsByDate(responseBean.response));
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.getWalletMovements: Bad response code " + responseBean.meta);
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage)?responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
                    }
                } else {
                    Debug.e("TCommonBookingClient.getWalletMovements: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.getWalletMovements: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        result.setError(error);

        if (exception != null)
            throw exception;
        else
            return result;
    }

    private WalletMovementsByDatePage _buildWalletMovementsByDate(WalletMovementsResponse response) {
        // Maps balance, currency, the more-results flag and the movements grouped by day.
        WalletMovementsByDatePage page = new WalletMovementsByDatePage();
        // The balance is stored through setBalanceCents.
        page.setBalanceCents(response.balance);
        page.setHasMoreResults(response.hasMoreResults);
        page.setCurrency(response.currency);
        page.setWalletDailyMovements(_buildWalletMovementsGroupsByDate(response.movements));
        return page;
    }

    private WalletDailyMovements[] _buildWalletMovementsGroupsByDate(WalletDailyMovementsBean[] beans) {
        // Null or empty input gives null.
        WalletDailyMovements[] movements;

        if (beans != null && beans.length > 0) {
            movements = new WalletDailyMovements[beans.length];

            for (int i = 0; i < beans.length; i++)
                movements[i] = _buildWalletDailyMovements(beans[i]);
        } else {
            movements = null;
        }

        return movements;
    }

    private WalletDailyMovements _buildWalletDailyMovements(WalletDailyMovementsBean bean) {
        // Copies the day's amount in cents, its formatted amount, the day and its movements.
        WalletDailyMovements wallet = new WalletDailyMovements();
        wallet.setAmountCents(bean.amountCents);
        wallet.setAmountFormatted(bean.amountFormatted);
        wallet.setDate(bean.day);
        // A day without movements gets null.
        wallet.setMovements(_buildWalletMovements(bean.movements));
        return wallet;
    }

    private WalletMovement[] _buildWalletMovements(WalletMovementBean[] beans) {
        // Null or empty input gives null.
        WalletMovement[] movements;

        if (beans != null && beans.length > 0) {
            movements = new WalletMovement[beans.length];

            for (int i = 0; i < beans.length; i++)
                movements[i] = _buildWalletMovement(beans[i]);
        } else {
            movements = null;
        }

        return movements;
    }

    private WalletMovement _buildWalletMovement(WalletMovementBean bean) {
        // Copies amount, time, family, icon, booking id and title of one movement.
        WalletMovement movement = new WalletMovement();
        movement.setFormattedAmount(bean.amountFormatted);
        // The creation hour is kept as the formatted date text.
        movement.setFormattedDate(bean.hourCreated);
        movement.setFamily(bean.family);
        movement.setIconURL(bean.iconUrl);
        movement.setBookingId(bean.idBooking);
        movement.setTitle(bean.title);
        return movement;
    }

    @Override
    public String payDebt(Context context, PaymentProfile paymentProfile) throws Exception {
        // Posts to the profile's debt URI with no body; the 449 handling matches loadUserWallet.
        HashMap markers = new HashMap<>(1);
        SimpleResponseBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // The profile id goes into the URI.
            TRequest request = TRequest.newPostRequest(
                    _getPayDebtURI(context, paymentProfile.getId()),
                    null,
                    new DefaultResponseBeanParser(SimpleResponseBean.class));

            Object response = _processRequest(request, markers);

            if (response == null) {
                Debug.e("TCommonBookingClient.payDebt: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof SimpleResponseBean) {
                responseBean = (SimpleResponseBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    // Any 2xx is success.
                    if(responseBean.meta.code >= 200 && responseBean.meta.code <300) {
                        error = null;
                    } else if(responseBean.meta.code == 449 && responseBean.meta.validationURL != null) {
                        // The payment needs to be validated at the given URL
                        throw new PaymentValidationWebException(responseBean.meta.validationURL, 0L);
                    } else {
                        Debug.e("TCommonBookingClient.payDebt: Bad response code " + responseBean.meta);
                        // Failing codes fall back to the error-paying-debt message.
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage)?responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_errorPayingDebt);
                    }
                } else {
                    Debug.e("TCommonBookingClient.payDebt: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.payDebt: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        if (exception != null)
            throw exception;
        else
            return error;
    }

    @Override
    public GetObjectResult<GroupedHistoricBookingsByPeriod> getGroupedHistoricBookings(
            Context context, HistoricBookingsPage page) throws Exception {
        // Requests the next page of history with the device's time-zone id and the last id seen
        // for each booking family. A last id of 0 is sent as null, so the first page carries no
        // cursors. Example: after a page ending with transfer booking 812 and no parking bookings,
        // carHailingLastId is 812 and parkingLastId is null.
        GetObjectResult<GroupedHistoricBookingsByPeriod> result = new GetObjectResult<>();
        HashMap markers = new HashMap<>(1);
        GetGroupedHistoricBookingsResponseWrapperBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            GetGroupedHistoricBookingsRequestBean requestBean =
                    new GetGroupedHistoricBookingsRequestBean();
            // The page size becomes the requested booking count.
            requestBean.bookingCount = page.getPageSize();
            // The default time-zone id is sent with the request.
            requestBean.timezone = TimeZone.getDefault().getID();
            requestBean.bookingFilter = new GroupedHistoricBookingsFilterBean();
            // The four cursors are independent, so each family resumes from its own last id.
            requestBean.bookingFilter.carHailingLastId = page.getLastTransferBookingId()==0?null :page.getLastTransferBookingId();
            requestBean.bookingFilter.parkingLastId =page.getLastParkingBookingId()==0?null : page.getLastParkingBookingId();
            requestBean.bookingFilter.transportLastId = page.getLastTransitTicketId()==0?null : page.getLastTransitTicketId();
            requestBean.bookingFilter.mobilityLastId =
                    page.getLastMobilityBookingId()==0?null : page.getLastMobilityBookingId();
            TRequest request = TRequest.newPostRequest(
                    _getGroupedHistoricBookingsURI(context),
                    JSONUtils.writeBean(requestBean),
                    new DefaultResponseBeanParser(GetGroupedHistoricBookingsResponseWrapperBean.class));
            Object response = _processRequest(request, markers);
            if (response == null) {
                Debug.e("TCommonBookingClient.getGroupedHistoricBookings: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof GetGroupedHistoricBookingsResponseWrapperBean) {
                responseBean = (GetGroupedHistoricBookingsResponseWrapperBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        // The page size from the request is handed to the builder along with the
                        // reply.
                        if (responseBean.response != null)
                            result.setRequestedObject(_buildGroupedHistoricBookingsByPeriod(
                                    responseBean.response, page.getPageSize()));
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.getGroupedHistoricBookings: Bad response code " + responseBean.meta);
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage)?responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
                    }
                } else {
                    Debug.e("TCommonBookingClient.getGroupedHistoricBookings: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.getGroupedHistoricBookings: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        result.setError(error);

        if (exception != null)
            throw exception;
        else
            return result;
    }

    @Override
    public String processRedeemPromoCode(Context context, String promoCode) throws Exception {
        // Redeems the code placed, URL-encoded, in the request path; the POST has no body. Returns
        // null on 2xx or a message.
        HashMap markers = new HashMap<>(1);
        SimpleResponseBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // Encoding may throw, which the catch below records and rethrows.
            TRequest request = TRequest.newPostRequest(
                    _getRedeemPromoCodeURI(context, promoCode),
                    null,
                    new DefaultResponseBeanParser(SimpleResponseBean.class));
            Object response = _processRequest(request, markers);
            if (response == null) {
                Debug.e("TCommonBookingClient.processRedeemPromoCode: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof SimpleResponseBean) {
                responseBean = (SimpleResponseBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.processRedeemPromoCode: Bad response code " + responseBean.meta);
                        // Failing codes fall back to the error-paying-debt message.
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage)?responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_errorPayingDebt);
                    }
                } else {
                    Debug.e("TCommonBookingClient.processRedeemPromoCode: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.processRedeemPromoCode: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        if (exception != null)
            throw exception;
        else
            return error;
    }

    @Override
    public GetObjectResult<UserDocument[]> getUserDocuments(Context context) throws Exception {
        // Fetches the user's documents; the object is set only on 2xx with a document list.
        GetObjectResult<UserDocument[]> result =new GetObjectResult<>();
        HashMap markers = new HashMap<>(1);
        GetUserDocumentsResponseWrapperBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            TRequest request = TRequest.newGetRequest(
                    _getUserDocumentsURI(context),
                    null,
                    new DefaultResponseBeanParser(GetUserDocumentsResponseWrapperBean.class));
            Object response = _processRequest(request, markers);
            if (response == null) {
                Debug.e("TCommonBookingClient.getUserDocuments: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof GetUserDocumentsResponseWrapperBean) {
                responseBean = (GetUserDocumentsResponseWrapperBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        // A reply without a document list leaves the object null with no error.
                        if (responseBean.response != null && responseBean.response.documents != null)
                            result.setRequestedObject(_buildUserDocuments(responseBean.response.documents));
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.getUserDocuments: Bad response code " + responseBean.meta);
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage)?responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_genericError);
                    }
                } else {
                    Debug.e("TCommonBookingClient.getUserDocuments: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.getUserDocuments: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        result.setError(error);

        if (exception != null)
            throw exception;
        else
            return result;
    }

    @Override
    public String processDeleteUserAccount(Context context, String emailUser, String password) throws Exception {
        // Posts the email and password to the delete endpoint. Returns null on 2xx or a message.
        HashMap markers = new HashMap<>(1);
        SimpleResponseBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // Both values come from the arguments, not from the stored user.
            DeleteUserAccountRequestBean requestBean = new DeleteUserAccountRequestBean();
            requestBean.emailUser= emailUser;
            requestBean.password = password;
            TRequest request = TRequest.newPostRequest(
                    _getDeleteUserAccounteURI(context),
                    JSONUtils.writeBean(requestBean),
                    new DefaultResponseBeanParser(SimpleResponseBean.class));
            Object response = _processRequest(request, markers);
            if (response == null) {
                Debug.e("TCommonBookingClient.processDeleteUserAccount: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof SimpleResponseBean) {
                responseBean = (SimpleResponseBean) response;
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.processDeleteUserAccount: Bad response code " + responseBean.meta);
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage)?responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_genericError);
                    }
                } else {
                    Debug.e("TCommonBookingClient.processDeleteUserAccount: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.processDeleteUserAccount: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        if (exception != null)
            throw exception;
        else
            return error;
    }


    @Override
    public void updateLastUsedPaymentProfile(Context ctx, long idUserPaymentProfile) throws Exception {
        // Tells the server which profile was used last with a PUT that has no body. Bad or missing
        // replies are only logged; only exceptions reach the caller.
        Exception exception = null;
        HashMap<String, String> debugParams;
        debugParams = new HashMap<>(1);
        try {
            // The profile id is in the URI.
            Object response = _processRequest(
                    TRequest.newPutRequest(_getUpdateLastUsedPaymentProfileURI(ctx, idUserPaymentProfile),
                            null,
                            new DefaultResponseBeanParser(SimpleResponseBean.class)),
                    debugParams);
            if (response == null) {
                Debug.e("TCommonBookingClient.updateLastUsedPaymentProfile: No response");
            } else {
                if (response instanceof SimpleResponseBean) {
                    SimpleResponseBean simpleResponse = (SimpleResponseBean) response;
                    processMeta(simpleResponse.meta, debugParams);
                    if (simpleResponse.meta != null) {
                        // A failing code is logged only.
                        if (simpleResponse.meta.code < 200 || simpleResponse.meta.code >= 300) {
                            Debug.e("TCommonBookingClient.updateLastUsedPaymentProfile: Bad response code " + simpleResponse.meta);
                        }
                    } else {
                        Debug.e("TCommonBookingClient.updateLastUsedPaymentProfile: Response contains no data: " + simpleResponse);
                    }
                } else {
                    Debug.e("TCommonBookingClient.updateLastUsedPaymentProfile: Unexpected response structure: " + response);
                    debugParams.put("Response", "[Error]-Unexpected JSON structure");
                }
            }
        } catch (Exception e) {
            debugParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            exception = e;
        }
        // Only an exception reaches the caller; the method returns nothing otherwise.
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public void sendInitSessionEvent(Context ctx, Location location, long idUserPaymentProfile) throws Exception {
        // Posts the device location and the given profile id as a geo event. As in
        // updateLastUsedPaymentProfile, reply problems are only logged and only exceptions reach
        // the caller.
        Exception exception = null;
        HashMap<String, String> debugParams;
        debugParams = new HashMap<>(1);
        try {
            // Latitude and longitude come from the Location.
            GeoEventBean geoEvent = new GeoEventBean();
            geoEvent.lat = location.getLatitude();
            geoEvent.lon = location.getLongitude();
            geoEvent.idUserPaymentProfile = idUserPaymentProfile;
            Object response = _processRequest(
                    TRequest.newPostRequest(_getSendInitSessionEventURI(ctx),
                            JSONUtils.writeBean(geoEvent),
                            new DefaultResponseBeanParser(SimpleResponseBean.class)),
                    debugParams);
            if (response == null) {
                Debug.e("TCommonBookingClient.sendInitSessionEvent: No response");
            } else {
                if (response instanceof SimpleResponseBean) {
                    SimpleResponseBean simpleResponse = (SimpleResponseBean) response;
                    processMeta(simpleResponse.meta, debugParams);
                    if (simpleResponse.meta != null) {
                        // A failing code is logged only.
                        if (simpleResponse.meta.code < 200 || simpleResponse.meta.code >= 300) {
                            Debug.e("TCommonBookingClient.sendInitSessionEvent: Bad response code " + simpleResponse.meta);
                        }
                    } else {
                        Debug.e("TCommonBookingClient.sendInitSessionEvent: Response contains no data: " + simpleResponse);
                    }
                } else {
                    Debug.e("TCommonBookingClient.sendInitSessionEvent: Unexpected response structure: " + response);
                    debugParams.put("Response", "[Error]-Unexpected JSON structure");
                }
            }
        } catch (Exception e) {
            debugParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            exception = e;
        }
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public GetObjectResult<RequestAnonPhoneCodeResult> processSendAnonPhoneValidationCode(Context ctx, String prefixMobileNumber, String mobileNumber) throws Exception {
        // Requests a validation code for a phone number from the anon phone endpoint. On an
        // accepted meta the object holds the number, prefix, SMS result and code from the reply,
        // or null when the body is empty.
        Exception exception = null;
        GetObjectResult<RequestAnonPhoneCodeResult> result;
        SendAnonPhoneValidationCodeRequestBean request;
        HashMap<String, String> debugParams;
        String errorMessage;

        debugParams = new HashMap<>(1);
        result = new GetObjectResult<>();
        request = new SendAnonPhoneValidationCodeRequestBean();
        // A leading plus is stripped: "+34" becomes "34"; a prefix without it, or null, is sent
        // unchanged.
        request.prefixNumber = (prefixMobileNumber != null && prefixMobileNumber.startsWith("+") ? prefixMobileNumber.substring(1) : prefixMobileNumber);
        request.mobileNumber = mobileNumber;
        errorMessage = null;
        try {
            // Uses the four-argument form with null and false, like user creation.
            Object response = _processRequest(
                    TRequest.newPostRequest(_getSendAnonPhoneValidationCodeURI(ctx),
                            JSONUtils.writeBean(request),
                            new DefaultResponseBeanParser(RequestAnonPhoneCodeResponseWrapperBean.class)),
                    debugParams, null, false);
            if (response == null) {
                Debug.e("TCommonBookingClient.processSendAnonPhoneValidationCode: No response");
                errorMessage = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            } else {
                if (response instanceof RequestAnonPhoneCodeResponseWrapperBean) {
                    RequestAnonPhoneCodeResponseWrapperBean bean = (RequestAnonPhoneCodeResponseWrapperBean) response;
                    // processMeta's result alone decides success.
                    if (processMeta(bean.meta, debugParams)) {
                        result.setRequestedObject(_buildRequestAnonPhoneCodeResult(
                                bean.response == null ? null : bean.response.mobileNumberValidation));
                    } else {
                        Debug.e("TCommonBookingClient.processSendAnonPhoneValidationCode: Response has error code: " + bean);
                        // A rejected meta returns the server's text with a null object.
                        errorMessage = bean.meta.errorMessage;
                        result.setRequestedObject(null);
                    }
                } else {
                    Debug.e("TCommonBookingClient.processSendAnonPhoneValidationCode: Unexpected response structure: " + response);
                    errorMessage = ctx.getString(R.string.tbooking_error_serverError);
                    debugParams.put("Response", "[Error]-Unexpected JSON structure");
                }
            }
        } catch (Exception e) {
            debugParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            exception = e;
        }
        // The exception is rethrown before the error is set, so errorMessage reaches the caller
        // only through the result.
        if (exception != null) {
            throw exception;
        }
        // Null means success.
        result.setError(errorMessage);
        return result;
    }

    @Override
    public GetObjectResult<AnonPhoneValidationResult> processValidateAnonPhoneCode(Context ctx, String prefixMobileNumber, String mobileNumber, String validationCode) throws Exception {
        // Sends prefix, number and code. On an accepted meta the object holds the user email
        // reported by the server, or null when the body is empty.
        Exception exception = null;
        GetObjectResult<AnonPhoneValidationResult> result;
        ValidateAnonPhoneCodeRequestBean request;
        HashMap<String, String> debugParams;
        String errorMessage;

        debugParams = new HashMap<>(1);
        result = new GetObjectResult<>();
        request = new ValidateAnonPhoneCodeRequestBean();
        // The same plus-stripping as the send-code call.
        request.prefixNumber = (prefixMobileNumber != null && prefixMobileNumber.startsWith("+") ? prefixMobileNumber.substring(1) : prefixMobileNumber);
        request.mobileNumber = mobileNumber;
        request.validationCode = validationCode;
        errorMessage = null;
        try {
            Object response = _processRequest(
                    TRequest.newPostRequest(_getValidateAnonPhoneCodeURI(ctx),
                            JSONUtils.writeBean(request),
                            new DefaultResponseBeanParser(AnonPhoneValidationResponseWrapperBean.class)),
                    debugParams, null, false);
            if (response == null) {
                Debug.e("TCommonBookingClient.processValidateAnonPhoneCode: No response");
                errorMessage = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            } else {
                if (response instanceof AnonPhoneValidationResponseWrapperBean) {
                    AnonPhoneValidationResponseWrapperBean bean = (AnonPhoneValidationResponseWrapperBean) response;
                    // processMeta's result alone decides success.
                    if (processMeta(bean.meta, debugParams)) {
                        result.setRequestedObject(_buildAnonPhoneValidationResult(bean.response));
                    } else {
                        Debug.e("TCommonBookingClient.processValidateAnonPhoneCode: Response has error code: " + bean);
                        // A rejected meta returns the server's text with a null object.
                        errorMessage = bean.meta.errorMessage;
                        result.setRequestedObject(null);
                    }
                } else {
                    Debug.e("TCommonBookingClient.processValidateAnonPhoneCode: Unexpected response structure: " + response);
                    errorMessage = ctx.getString(R.string.tbooking_error_serverError);
                    debugParams.put("Response", "[Error]-Unexpected JSON structure");
                }
            }
        } catch (Exception e) {
            debugParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            exception = e;
        }
        if (exception != null) {
            throw exception;
        }
        result.setError(errorMessage);
        return result;
    }

    @Override
    public GetObjectResult<CardConditions> getBankCardsConditions(Context ctx) throws Exception {
        // Runs the request through processAPICallWithObjectResult, with the lambda mapping the
        // conditions bean into the result.
        return processAPICallWithObjectResult(ctx,
                TRequest.newGetRequest(_getCardConditionsURI(ctx),
                        null,
                        new DefaultResponseBeanParser(CardConditionsResponseWrapperBean.class)),
                (CardConditionsResponseWrapperBean bean, GetObjectResult<CardConditions> result) -> {
                    // The lambda reads only the response part.
                    result.setRequestedObject(_buildCardConditions(bean.response));
                });
    }

    private CardConditions _buildCardConditions(CardConditionsBean bean) {
        // The business-type prefix numbers are the only field mapped; a null bean gives null.
        CardConditions result;
        if (bean != null) {
            result = new CardConditions();
            result.setBusinessTypePrefixNumbers(bean.prefixNumbers);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public GetObjectResult<GetGeoRouteResult> getGeoRoute(Context ctx, GetGeoRouteRequest request) throws Exception {
        // The route mode goes into the URI and the two points into query parameters. On an
        // accepted meta the object holds the server's route points.
        Exception exception = null;
        GetObjectResult<GetGeoRouteResult> result;
        HashMap<String, String> debugParams;
        String errorMessage;

        debugParams = new HashMap<>(1);
        result = new GetObjectResult<>();
        errorMessage = null;
        // Four coordinates, each as a decimal string.
        ArrayList<NameValuePair> params = new ArrayList<>(4);
        params.add(new NameValuePair("originLat", Double.toString(request.getOriLat())));
        params.add(new NameValuePair("originLon", Double.toString(request.getOriLon())));
        params.add(new NameValuePair("destinationLat", Double.toString(request.getDestLat())));
        params.add(new NameValuePair("destinationLon", Double.toString(request.getDestLon())));

        try {
            // The mode fills the URI's second placeholder.
            Object response = _processRequest(
                    TRequest.newGetRequest(_getGeoRouteURI(ctx, request.getMode()),
                            params,
                            new DefaultResponseBeanParser(GeoRouteResponseWrapperBean.class)),
                    debugParams);
            if (response == null) {
                Debug.e("TCommonBookingClient.getGeoRoute: No response");
                errorMessage = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            } else {
                if (response instanceof GeoRouteResponseWrapperBean) {
                    GeoRouteResponseWrapperBean bean = (GeoRouteResponseWrapperBean) response;
                    // processMeta's result alone decides success.
                    if (processMeta(bean.meta, debugParams)) {
                         result.setRequestedObject(_buildGeoRouteResult(bean.response));
                    } else {
                        Debug.e("TCommonBookingClient.getGeoRoute: Response has error code: " + bean);
                        // A rejected meta returns the server's text with a null object.
                        errorMessage = bean.meta.errorMessage;
                        result.setRequestedObject(null);
                    }
                } else {
                    Debug.e("TCommonBookingClient.getGeoRoute: Unexpected response structure: " + response);
                    errorMessage = ctx.getString(R.string.tbooking_error_serverError);
                    debugParams.put("Response", "[Error]-Unexpected JSON structure");
                }
            }
        } catch (Exception e) {
            debugParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            exception = e;
        }
        if (exception != null) {
            throw exception;
        }
        result.setError(errorMessage);
        return result;
    }

    private GetGeoRouteResult _buildGeoRouteResult(GeoRouteResponseBean bean) {
        // A null body gives null instead of an empty route.
        return bean != null ? new GetGeoRouteResult(bean.routePoints) : null;
    }

    @Override
    public ServerMaintenanceStatusMessage[] getServerMaintenanceMessages(Context ctx) throws Exception {
        // The URI comes from a standalone resource; when it is empty no request is made and null
        // is returned. The reply is parsed directly as an array of messages, with no meta wrapper.
        String url;
        ServerMaintenanceStatusMessage[] result;
        url = _getServerMaintenanceMessagesURI(ctx);
        result = null;
        // An empty resource turns the check off.
        if (!StringUtils.isEmpty(url)) {
            ArrayList<NameValuePair> params = new ArrayList<>(0);
            HashMap<String, String> debugParams = new HashMap<>(0);
            // Same five-argument form as the other standalone-resource calls.
            Object response = _processRequest(TRequest.newGetRequest(url,
                    params,
                    new DefaultResponseBeanParser(ServerMaintenanceStatusMessage[].class)),
                    debugParams, null, false, false);
            if (response == null) {
                Debug.e("TBookingClient.getServerMaintenanceMessages: No response");
            } else {
                // Any other parsed type is logged and gives null.
                if (response instanceof ServerMaintenanceStatusMessage[]) {
                    result = (ServerMaintenanceStatusMessage[]) response;
                } else {
                    Debug.e("TBookingClient.getServerMaintenanceMessages: Unexpected response structure: " + response);
                }
            }
        }
        return result;
    }
    private AnonPhoneValidationResult _buildAnonPhoneValidationResult(AnonPhoneValidationResultBean bean) {
        // Only the user email is mapped; a null bean gives null.
        AnonPhoneValidationResult result;
        if (bean != null) {
            result = new AnonPhoneValidationResult();
            result.setUserEmail(bean.userEmail);
        } else {
            result = null;
        }
        return result;
    }

    private RequestAnonPhoneCodeResult _buildRequestAnonPhoneCodeResult(RequestAnonPhoneCodeResultBean bean) {
        // Copies number, prefix, SMS result and code; a null bean gives null.
        RequestAnonPhoneCodeResult result;
        if (bean != null) {
            result = new RequestAnonPhoneCodeResult();
            result.setMobileNumber(bean.mobileNumber);
            result.setPrefixMobileNumber(bean.prefixMobileNumber);
            result.setSmsSentResult(bean.smsSentResult);
            result.setValidationCode(bean.validationCode);
        } else {
            result = null;
        }
        return result;
    }

    private UserDocument[] _buildUserDocuments(UserDocumentBean[] beans) {
        // A null array gives null; an empty array gives an empty array.
        UserDocument[] result;
        if (beans != null) {
            // Positions are kept, so null beans become null entries.
            result = new UserDocument[beans.length];
            for (int i = 0; i < beans.length; i++) {
                result[i] = _buildUserDocument(beans[i]);
            }
        } else {
            result = null;
        }
        return result;
    }

    private UserDocument _buildUserDocument(UserDocumentBean bean) {
        // Expiry and issue timestamps become UTC calendars, while the creation date is copied as
        // it is.
        UserDocument result;
        if (bean != null) {
            result = new UserDocument();
            result.setId(bean.id);
            result.setDateCreated(bean.dateCreated);
            // A non-positive timestamp leaves the date null.
            result.setDateExpiration(_buildCalendarForDccTS(bean.dateExpiration));
            result.setDateIssued(_buildCalendarForDccTS(bean.dateIssued));
            result.setFirstName(bean.firstName);
            result.setLastName(bean.lastName);
            result.setNumber(bean.number);
            result.setStatus(bean.status);
            result.setStatusDescription(bean.statusDescription);
            result.setSubType(bean.subType);
            result.setType(bean.type);
            result.setTypeDescription(bean.typeDescription);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Turns an epoch-millisecond value into a calendar. Values of 0 or less mean no date and give
     * null.
     */
    private Calendar _buildCalendarForDccTS(long dccTS) {
        Calendar result;
        if (dccTS > 0) {
            // The calendar is fixed to UTC, so its fields read in UTC whatever the device time
            // zone.
            result = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            result.setTimeInMillis(dccTS);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Builds the model for one history page. Periods without bookings come back null from the
     * period builder and are skipped; an empty history gives a null list.
     */
    private GroupedHistoricBookingsByPeriod _buildGroupedHistoricBookingsByPeriod(GetGroupedHistoricBookingsResponseBean bean, int page) {
        ArrayList<HistoricBookingsPeriod> bookingHistory;
        // A missing or empty history array gives a null list, not an empty one.
        if (bean.bookingHistory != null && bean.bookingHistory.length > 0) {
            bookingHistory = new ArrayList<>(bean.bookingHistory.length);
            HistoricBookingsPeriod periodBookings;
            for (int i = 0; i < bean.bookingHistory.length; i++) {
                periodBookings = _buildGroupedHistoricBookingsPeriod(bean.bookingHistory[i]);
                // Only periods that have bookings are added.
                if (periodBookings != null) {
                    bookingHistory.add(periodBookings);
                }
            }
        } else {
            bookingHistory = null;
        }
        // The int parameter receives the page size from the caller.
        return new GroupedHistoricBookingsByPeriod(bookingHistory, page);
    }

    /**
     * A period is built only when it has bookings; otherwise null is returned so the caller drops
     * it.
     */
    private HistoricBookingsPeriod _buildGroupedHistoricBookingsPeriod(GroupedHistoricBookingsPeriodBean bean) {
        HistoricBookingsPeriod result;
        ArrayList<HistoricBookingLine> bookingList;
        HistoricBookingLine bookingLine;
        // Every line is added; the line builder never returns null.
        if (bean.bookingList != null && bean.bookingList.length > 0) {
            result = new HistoricBookingsPeriod();
            bookingList = new ArrayList<>(bean.bookingList.length);
            for (int i = 0; i < bean.bookingList.length; i++) {
                bookingLine = _buildGroupedHistoricBookingLine(bean.bookingList[i]);
                bookingList.add(bookingLine);
            }
            result.setBookings(bookingList);
            // The date is set after the bookings, from the period bean.
            result.setDate(bean.date);
        } else {
            result = null;
        }
        return result;
    }

    private HistoricBookingLine _buildGroupedHistoricBookingLine(GroupedHistoricBookingLineBean bean) {
        // A missing booking id becomes 0 and a missing pending-price flag becomes false.
        HistoricBookingLine result;

        result = new HistoricBookingLine();
        result.setBookingType(bean.family);
        result.setIconURL(bean.iconUrl);
        // Unboxing is guarded, so a null id from the server does not throw.
        result.setIdBooking(bean.idBooking == null ? 0 : bean.idBooking);
        result.setFormattedPrice(bean.priceFormatted);
        result.setPaymentProfileDescription(bean.profileDescription);
        result.setTitle(bean.title);
        result.setTimeStamp(bean.timeStamp);
        // Same guard for the pending-price flag.
        result.setPendingPrice(bean.pendingPrice == null ? false : bean.pendingPrice);
        return result;
    }

    @Override
    public AppAvailableVersions getAvailableAppVersions(Context ctx) throws Exception {
        // Returns null when no URI is configured, on failure, or when currentVersion is not
        // positive; otherwise it returns the minimum and current versions.
        String url;
        AppAvailableVersions result;
        url = _getAvailableAppVersionsURI(ctx);
        result = null;
        // An empty resource skips the request.
        if (!StringUtils.isEmpty(url)) {
            ArrayList<NameValuePair> params = new ArrayList<>(0);
            HashMap<String, String> debugParams = new HashMap<>(0);
            Object response = _processRequest(TRequest.newGetRequest(url,
                    params,
                    new DefaultResponseBeanParser(AvailableAppVersionsBean.class)),
                    debugParams, null, false, false);
            if (response == null) {
                Debug.e("TBookingClient.getAvailableAppVersions: No response");
            } else {
                if (response instanceof AvailableAppVersionsBean) {
                    AvailableAppVersionsBean serverResponse = (AvailableAppVersionsBean) response;
                    // A current version of 0 or less is treated as no data.
                    if (serverResponse.currentVersion > 0) {
                        result = new AppAvailableVersions(serverResponse.minVersion, serverResponse.currentVersion);
                    }
                } else {
                    Debug.e("TBookingClient.getAvailableAppVersions: Unexpected response structure: " + response);
                }
            }
        }
        return result;
    }


    /**
     * Builds a geocoder entry of type TYPE_POI from a POI. The address fills both the taxi description
     * and the subtitle, and the title comes from the English or the local name depending on the
     * flag.
     */
    private GeoCoderResultEntry _buildGeoCoderResultEntryFromPOI(POIBean poiBean, boolean poiNameIsEnglish) {
        // The entry is always TYPE_POI, with coordinates built from the bean's degrees. Types
        // other than those in the switch leave both flags unset.
        GeoCoderResultEntry geoCoderResultEntry = new GeoCoderResultEntry();

        geoCoderResultEntry.setType(GeoCoderResultEntry.TYPE_POI);
        geoCoderResultEntry.setDescriptionForTaxi(poiBean.addressField);
        geoCoderResultEntry.setSubtitle(poiBean.addressField);

        // The POI id is copied directly, without a null check.
        geoCoderResultEntry.setIdPoi(poiBean.id);
        geoCoderResultEntry.setCoords(GeoPoint.buildFromDegrees(poiBean.lat, poiBean.lon));

        if (poiNameIsEnglish) {
            geoCoderResultEntry.setTitle(poiBean.nameEnglish);
        } else {
            geoCoderResultEntry.setTitle(poiBean.name);
        }

        // 1: airport, 2: train station
        switch (poiBean.type) {
            case 1:
                geoCoderResultEntry.setAirport(true);
                break;
            case 2:
                geoCoderResultEntry.setTrainStation(true);
                break;
        }

        return geoCoderResultEntry;
    }

	/**
	 * Builds an entry of the caller's chosen type. The address text fills both the taxi
	 * description and the subtitle, the name becomes the title, and the icon and the Google Places
	 * origin flag are copied.
	 */
	private GeoCoderResultEntry _buildGeoCoderResultEntryFromSuggestedAddress(SuggestedAddressBean suggestedAddressBean, int geoCoderResultEntryType) {
		GeoCoderResultEntry geoCoderResultEntry = new GeoCoderResultEntry();

		geoCoderResultEntry.setType(geoCoderResultEntryType);
		geoCoderResultEntry.setDescriptionForTaxi(suggestedAddressBean.addressField);
		geoCoderResultEntry.setSubtitle(suggestedAddressBean.addressField);

		if (suggestedAddressBean.idPoi != null) { //idPoi may be null
			// The boxed POI id is narrowed to int before it is stored.
			geoCoderResultEntry.setIdPoi(suggestedAddressBean.idPoi.intValue());
		}
		
		geoCoderResultEntry.setCoords(GeoPoint.buildFromDegrees(suggestedAddressBean.lat, suggestedAddressBean.lon));
		geoCoderResultEntry.setTitle(suggestedAddressBean.name);
		geoCoderResultEntry.setIconURL(suggestedAddressBean.iconURL);
		// The flag records whether the result came from the Google Places API.
		geoCoderResultEntry.setFromGooglePlacesAPI(suggestedAddressBean.resultFromGoogle);

		return geoCoderResultEntry;
	}

    /**
     * Base URI plus the check path, with no white label or id formatting.
     */
    private String _getCheckConnectionURI(Context context) {
        if (checkConnectionURI == null) {
            checkConnectionURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_checkConnectionPath);
        }
        return checkConnectionURI;
    }
    
    /**
     * Synchronized lazy build; the white label is formatted in once and cached, so later calls
     * reuse that value.
     */
    private synchronized String _getLoginURI(Context context) {
        if (userLoginURI == null) {
        	userLoginURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userLoginPath);
        	// The path template takes the white label as its only argument.
        	userLoginURI = String.format(userLoginURI, getWhiteLabel(context));
        }
        return userLoginURI;
    }

    /**
     * Same cache-once pattern as the login URI.
     */
    private synchronized String _getUserCreationURI(Context context) {
        if (userCreationURI == null) {
            userCreationURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userCreationPath);
            userCreationURI = String.format(userCreationURI, getWhiteLabel(context));
        }
        return userCreationURI;
    }

    /**
     * Caches only the template and formats it with the white label on every call, unlike the login
     * URI.
     */
    private synchronized String _getUserUpdateURI(Context context) {

        if (userUpdateURI == null) {
            userUpdateURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_UserUpdatePath);
        }

        // Reformatted on each call from the cached template.
        return String.format(userUpdateURI, getWhiteLabel(context));
    }

    /**
     * Template cached; formatted with the white label on every call.
     */
    private synchronized String _getLinkAuthorizationURI(Context context) {
        if (linkAuthorizationsURI == null) {
            linkAuthorizationsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_LinkAuthorizationPath);
        }
        return String.format(linkAuthorizationsURI, getWhiteLabel(context));

    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getAddCardURI(Context context) {
        if (addCardURI == null) {
            addCardURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_AddCardPath);
            addCardURI = String.format(addCardURI, getWhiteLabel(context));
        }
        return addCardURI;
    }

    /**
     * Formats the white label and the card's server id into the cached template on every call.
     */
    private String _getRemoveCardURI(Context context, long cardId) {
        if (removeCardURI == null) {
            removeCardURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_RemoveCardPath);
        }
        return String.format(removeCardURI, getWhiteLabel(context), cardId);
    }

    /**
     * Formats the white label and the favourite's id into the cached template on every call.
     */
    private String _getRemoveFavAddressURI(Context context, int favAddressId) {
        if (removeFavAddressURI == null) {
            removeFavAddressURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_RemoveFavAddressPath);
        }
        return String.format(removeFavAddressURI, getWhiteLabel(context), favAddressId);
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getAddFavAddressURI(Context context) {
        if (addFavAddressURI == null) {
            addFavAddressURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_AddFavAddressPath);
            addFavAddressURI = String.format(addFavAddressURI, getWhiteLabel(context));
        }
        return addFavAddressURI;
    }

    /**
     * The second placeholder receives the id passed in, which the validation-code request takes
     * from the user.
     */
    private synchronized String _getRequestSendValidationCodeURI(Context context, long paymentProfileId) {
        if (requestSendValidationCodeURI == null) {
            requestSendValidationCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_requestSendValidationCode);
        }
        return String.format(requestSendValidationCodeURI, getWhiteLabel(context), paymentProfileId);
    }

    /**
     * Same template pattern; the id comes from the user in processValidateUser.
     */
    private synchronized String _getCheckValidationCodeURI(Context context, long paymentProfileId) {
        if (requestCheckValidationCodeURI == null) {
            requestCheckValidationCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_requestCheckValidationCode);
        }
        return String.format(requestCheckValidationCodeURI, getWhiteLabel(context), paymentProfileId);
    }

    /**
     * The template is formatted with the white label and the payment profile id.
     */
    private String _getEditPaymentProfileURI(Context context, long adpUserId, long paymentProfileId) {
        if (requestEditPaymentProfileURI == null) {
            requestEditPaymentProfileURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_requestEditPaymentProfile);
        }
        return String.format(requestEditPaymentProfileURI, getWhiteLabel(context), paymentProfileId);
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getPasswordRecoveryURI(Context context) {
        if (userPassRecoveryURI == null) {
        	userPassRecoveryURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userPassRecoveryPath);
        	userPassRecoveryURI = String.format(userPassRecoveryURI, getWhiteLabel(context));
        }
        return userPassRecoveryURI;     
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getChangePassURI(Context context){
        if (userPassChangeURI == null) {
            userPassChangeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userPassChangePath);
            userPassChangeURI = String.format(userPassChangeURI, getWhiteLabel(context));
        }
        return userPassChangeURI;
    }
  
    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getPOIsQueryURI(Context context) {
        if (poiSearchURI == null) {
            poiSearchURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_poiSearch);
            poiSearchURI = String.format(poiSearchURI, getWhiteLabel(context));
        }
        return poiSearchURI;
    }

    /**
     * Cached already formatted with the white label; used by the POI and suggested-address search.
     */
    private synchronized String _getSuggestedAddressesQueryURI(Context context) {
        if (suggestedAddressSearchURI == null) {
            suggestedAddressSearchURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_suggestedAddressesSearch);
            suggestedAddressSearchURI = String.format(suggestedAddressSearchURI, getWhiteLabel(context));
        }
        return suggestedAddressSearchURI;
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getResendAuthCodeURI(Context context) {
        if (resendAuthCodeURI == null) {
            resendAuthCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_resendAuthCodeURI);
            resendAuthCodeURI = String.format(resendAuthCodeURI, getWhiteLabel(context));
        }
        return resendAuthCodeURI;
    }

    /**
     * This URI is a full standalone resource, not base plus path.
     */
    private synchronized String _getAvailableAppVersionsURI(Context context) {
        if (availableAppVersionsURI == null) {
            availableAppVersionsURI = context.getString(R.string.tBookingClient_availableAppVersionsURI);
            // An empty resource stays empty, which makes getAvailableAppVersions skip the request.
            if (!StringUtils.isEmpty(availableAppVersionsURI)) {
                availableAppVersionsURI = String.format(availableAppVersionsURI, getWhiteLabel(context));
            }
        }
        return availableAppVersionsURI;
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getDeletePushTokenURI(Context context) {
        if (deletePushTokenURI == null) {
            deletePushTokenURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_deletePushTokenURI);
            deletePushTokenURI = String.format(deletePushTokenURI, getWhiteLabel(context));
        }
        return deletePushTokenURI;
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getValidateWalletPaymentURI(Context context) {
        if (validateWalletPaymentURI == null) {
            validateWalletPaymentURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_validateWalletPaymentURI);
            validateWalletPaymentURI = String.format(validateWalletPaymentURI, getWhiteLabel(context));
        }
        return validateWalletPaymentURI;
    }

    /**
     * The id parameter receives the payment profile id from loadUserWallet.
     */
    private synchronized String _getLoadWalletPaymentURI(Context context, long appUserId) {
        if (loadWalletURI == null) {
            loadWalletURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_loadWalletURI);
        }
        return String.format(loadWalletURI, getWhiteLabel(context), appUserId);
    }

    /**
     * Template cached; formatted with the white label and the profile id on every call.
     */
    private synchronized String _getPaymentProfileDetailsURI(Context context, long profileId) {
        if (paymentProfileDetailsURI == null) {
            paymentProfileDetailsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_paymentProfileDetailsURI);
        }
        return String.format(paymentProfileDetailsURI, getWhiteLabel(context), profileId);
    }

    /**
     * The id parameter receives the payment profile id from getWalletMovements.
     */
    private synchronized String _getWalletMovementsURI(Context context, long appUserId) {
        if (walletMovementsURI == null) {
            walletMovementsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_walletMovementsURI);
        }
        return String.format(walletMovementsURI, getWhiteLabel(context), appUserId);
    }

    /**
     * The id parameter receives the payment profile id from payDebt.
     */
    private synchronized String _getPayDebtURI(Context context, long appUserId) {
        if (payDebtURI == null) {
            payDebtURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_payDebtURI);
        }
        return String.format(payDebtURI, getWhiteLabel(context), appUserId);
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getGroupedHistoricBookingsURI(Context context) {
        if (groupedHistoricBookingsURI == null) {
            groupedHistoricBookingsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_groupedHistoricBookingsURI);
            groupedHistoricBookingsURI = String.format(groupedHistoricBookingsURI, getWhiteLabel(context));
        }
        return groupedHistoricBookingsURI;
    }

    /**
     * The flag is formatted as the text "true" or "false".
     */
    private synchronized String _getUserUpdateAcceptAdsURI(Context context, boolean acceptAds) {
        if (updateAcceptAdsURI == null) {
            updateAcceptAdsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_acceptAdsURI);
        }
        return String.format(updateAcceptAdsURI, getWhiteLabel(context), String.valueOf(acceptAds));
    }

    /**
     * Uses the planner's own base URI instead of the common one.
     */
    private synchronized String _getPlannerRequestURI(Context context) {
        if (getPlanningURI == null) {
            getPlanningURI = context.getString(R.string.tBookingClient_planner_baseURI) + context.getString(R.string.tBookingClient_planner_getPlanningURI);
            getPlanningURI = String.format(getPlanningURI, getWhiteLabel(context));
        }
        return getPlanningURI;
    }
    
    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getGeoCodingLookupURI(Context context) {
        if (geocodingURI == null) {
            geocodingURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_geocodingURI);
            geocodingURI = String.format(geocodingURI, getWhiteLabel(context));
        }
        return geocodingURI;
    }

	/**
	 * Standalone resource with no formatting; an empty value turns the geocoding config check off.
	 */
	private synchronized String _getGeocodingWSConfigURI(Context context) {
		if (geocodingConfigURI == null) {
			geocodingConfigURI = context.getString(R.string.tBookingClient_geocoding_config);
		}
		return geocodingConfigURI;
	}

    /**
     * The id is formatted as a decimal string, so 15 becomes "15".
     */
    private synchronized String _getTOSURI(Context context, long paymentProfileId) {
        if (TOSURI == null) {
            TOSURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_acceptTOSURI);
        }
        return String.format(TOSURI, getWhiteLabel(context), Long.toString(paymentProfileId));
    }

	/**
	 * Cached already formatted with the white label.
	 */
	private synchronized String _getCheckDeeplinkAuthCodeURI(Context context) {
        if (checkDeeplinkAuthCodeURI == null) {
            checkDeeplinkAuthCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_checkDeeplinkAuthCodeURI);
            checkDeeplinkAuthCodeURI = String.format(checkDeeplinkAuthCodeURI, getWhiteLabel(context));
        }
        return checkDeeplinkAuthCodeURI;
	}

    /**
     * Template cached; formatted with the white label and the profile id on every call.
     */
    private synchronized String _getGetPromosInfoURI(Context context, long paymentProfileId) {
        if (promosInfoURI == null) {
            promosInfoURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_getPromosInfoURI);
        }
        return String.format(promosInfoURI, getWhiteLabel(context), paymentProfileId);
    }

    /**
     * The code is URL-encoded as UTF-8 before it goes into the path, so "A B" becomes "A+B".
     */
    private synchronized String _getRedeemPromoCodeURI(Context context, String promoCode) throws Exception {
        if (redeemPromoCodeURI == null) {
            redeemPromoCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_redeemPromoCodeURI);
        }
        // The encoding name is fixed, and the encoder's checked exception is declared by this
        // method.
        return String.format(redeemPromoCodeURI, getWhiteLabel(context), URLEncoder.encode(promoCode, "UTF-8"));
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getUserDocumentsURI(Context context) {

        if (userDocumentsURI == null) {
            userDocumentsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_userDocumentsURI);
            userDocumentsURI = String.format(userDocumentsURI, getWhiteLabel(context));
        }

        return userDocumentsURI;
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getDeleteUserAccounteURI(Context context) {

        if (deleteUserAccountURI == null) {
            deleteUserAccountURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_deleteUserAccountURI);
            deleteUserAccountURI = String.format(deleteUserAccountURI, getWhiteLabel(context));
        }

        return deleteUserAccountURI;
    }

    /**
     * Template cached; formatted with the white label and the profile id on every call.
     */
    private synchronized String _getUpdateLastUsedPaymentProfileURI(Context context, long paymentProfileId) {
        if (updateLastUsedPaymentProfileURI == null) {
            updateLastUsedPaymentProfileURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_updateLastUsedPaymentProfileURI);
        }
        return String.format(updateLastUsedPaymentProfileURI, getWhiteLabel(context), paymentProfileId);
    }

	/**
	 * Cached already formatted with the white label; used for the geo event.
	 */
	private synchronized String _getSendInitSessionEventURI(Context context) {

		if (sendInitSessionEventURI == null) {
			sendInitSessionEventURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_geoEventURI);
			sendInitSessionEventURI = String.format(sendInitSessionEventURI, getWhiteLabel(context));
		}

		return sendInitSessionEventURI;
	}

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getSendAnonPhoneValidationCodeURI(Context context) {
        if (sendAnonPhoneValidationCodeURI == null) {
            sendAnonPhoneValidationCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_sendAnonPhoneValidationCodeURI);
            sendAnonPhoneValidationCodeURI = String.format(sendAnonPhoneValidationCodeURI, getWhiteLabel(context));
        }
        return sendAnonPhoneValidationCodeURI;
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getValidateAnonPhoneCodeURI(Context context) {
        if (validateAnonPhoneCodeURI == null) {
            validateAnonPhoneCodeURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_validateAnonPhoneCodeURI);
            validateAnonPhoneCodeURI = String.format(validateAnonPhoneCodeURI, getWhiteLabel(context));
        }
        return validateAnonPhoneCodeURI;
    }

    /**
     * Standalone resource; an empty value makes getServerMaintenanceMessages return null.
     */
    private synchronized String _getServerMaintenanceMessagesURI(Context context) {
        if (serverMaintenanceMessagesURI == null) {
            serverMaintenanceMessagesURI = context.getString(R.string.tBookingClient_serverMaintenanceMessagesURI);
        }
        return serverMaintenanceMessagesURI;
    }

    /**
     * The route mode fills the second placeholder on every call.
     */
    private synchronized String _getGeoRouteURI(Context context, String routeId) {
        if (geoRouteURI == null) {
            geoRouteURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_geoRouteURI);
        }
        return String.format(geoRouteURI, getWhiteLabel(context), routeId);
    }

    /**
     * Cached already formatted with the white label.
     */
    private synchronized String _getCardConditionsURI(Context context) {
        if (cardConditionsURI == null) {
            cardConditionsURI = context.getString(R.string.tBookingClient_baseURI) + context.getString(R.string.tBookingClient_cardConditionsURI);
            cardConditionsURI = String.format(cardConditionsURI, getWhiteLabel(context));
        }
        return cardConditionsURI;
    }
}
