package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.AddCardRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.LinkAuthorizationRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AddCardResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.UserCreationResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserDataBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.NewBankCardData;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.PhoneUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.NameValuePair;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ICommonClient implementation for the UMA API.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {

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
    
	private volatile String google_maps_ws_apikey = null;
	private volatile String google_places_ws_apikey = null;
	
	private static final String PARAM_PASSRECOVERY_EMAIL = "email";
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
	/**
	 * seekType takes one of the two values below, FLEXIBLE or STRICT.
	 */
	private static final String PARAM_BBREAKVALUES_SEARCHMODE = "seekType";
	private static final String PARAM_BBREAKVALUES_SEARCHMODE_FLEXIBLE = "FLEXIBLE";
	private static final String PARAM_BBREAKVALUES_SEARCHMODE_STRICT = "STRICT";
		
	/*****************************/
	/** ICommonClient Interface **/
	/*****************************/
	
	@Override
	public String[] requestUserCreation(User user, Context ctx, DeeplinkData deepLinkData) throws Exception {
		// Returns {message, isError}. A null message means the user was created. isError is "true"
		// only for a 409 conflict reported by the server. Other failures return a message with
		// "false".
		Exception exception = null;
		boolean isError = false;
		String strResult = null;
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		UserDataBean userBean = new UserDataBean();
		userBean.emailUser = user.getEmail();
		userBean.mobileNumber = user.getPhone();
		userBean.mobileNumberPrefix = PhoneUtils.getPhonePrefixAsNumber(user.getPhonePrefix());
		// The password comes from the booking manager, not from the User object.
		userBean.password = controller.getCommonBookingManager()._getCurrentUserPassword();  
		userBean.name = user.getName();
        userBean.surname = user.getSurname();
        userBean.additionalInfo = user.getAdditionalInfo();
        userBean.isAcceptedAd = user.getAcceptedAd();
        
        // The authorization code is sent only when it is non-empty. An empty temp code leaves the
        // field unset.
        if (StringUtils.isNoEmpty(user.getTempAuthCode()))
        	userBean.authorizationCode = user.getTempAuthCode();
        
		// Deep link, break and UTM fields are filled only when deep link data is given. Otherwise
		// they stay at the bean defaults.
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
			Object obj = _processRequest(TRequest.newPostRequest(_getUserCreationURI(ctx), JSONUtils.writeBean(userBean), new DefaultResponseBeanParser(UserCreationResponseBean.class)), map, null, false);
			
            if (obj == null){
            	Debug.e("TBookingClient.requestUserCreation: No response");
            	strResult = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (obj instanceof UserCreationResponseBean){                     
            	UserCreationResponseBean response = (UserCreationResponseBean)obj;
            	// A 409 response skips processMeta. Its errorMessage is returned as is and may be
            	// null.
            	if (response.meta != null && response.meta.code == 409){//Reported conflict
            		strResult = response.meta.errorMessage;
            		isError = true;
            		controller.trackUsageEvent("Alert_Meta", "Error", response.meta.errorDetail);
            	} else {
	            	//Save user ID and return 
	            	if (!processMeta(response.meta, map) || response.response == null || response.response.user == null || response.response.user.id == 0){
	            		Debug.e("TBookingClient.requestUserCreation: Response contains no user data: " + response);
	            		// The server's own message is preferred. The generic server error is used
	            		// only when the message is empty.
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
	            		user.setId(response.response.user.id);
	            		if (response.response.user.isMobileNumberVerified != null)
	            			user.setValidated(response.response.user.isMobileNumberVerified);
	            		
	            		//Update additional info with response data
	            		user.setAdditionalInfo(response.response.user.additionalInfo);
	            		
            			//Refresh user data
            			processRefreshUserData(user, ctx);
            			// This runs only after the id, validation flag and additional info are set
            			// and the data is refreshed.
            			controller.updateCurrentUserData(user);//Notify outside controller only if OK
            		}
            	}
            } else {
            	Debug.e("TBookingClient.requestUserCreation: Unexpected response structure: " + obj);
            	strResult = ctx.getString(R.string.tbooking_error_serverError);
        		map.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch(Exception e){
        	exception = e;
        	map.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }
        controller.getUsageStatsManager().trackEvent("Request_Create_User", map);
        if (exception != null)
        	throw exception;
        // isError becomes the string "true" or "false".
        return new String[]{strResult, Boolean.valueOf(isError).toString()};
	}

	/**
	 * Returns null on success, otherwise a message to show. Exceptions from _processRequest are
	 * not caught, so no usage event is tracked then.
	 */
	@Override
	public String requestSendUserValidationCode(User user, Context ctx) throws Exception {
		String strResult = null;
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(0);
		Object obj = _processRequest(TRequest.newGetRequest(_getRequestSendValidationCodeURI(ctx, user.getId()), params, new DefaultResponseBeanParser(SimpleResponseBean.class)), map);
		if (obj == null){
        	Debug.e("TBookingClient.requestUserValidationCode: No response");
        	strResult = ctx.getString(R.string.tbooking_error_noResponseTryLater);
        } else if (obj instanceof SimpleResponseBean){                     
        	SimpleResponseBean response = (SimpleResponseBean)obj;
        	// processMeta runs before the null check, so it always receives the meta, even when it
        	// is null.
        	processMeta(response.meta, map);
        	if (response.meta == null){
        		Debug.e("TBookingClient.requestUserValidationCode: Response contains no user data: " + response);
        		strResult = ctx.getString(R.string.tbooking_error_serverError);
        	} else if (response.meta.code == 200){
        		user.setSendValidationCodeRequestedOK(true);
        		controller.updateCurrentUserData(user);
        	} else {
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
		controller.getUsageStatsManager().trackEvent("Request_Resend_codeValidationMobileNumber", map);
        return strResult;
	}
	
	/**
	 * Returns null when the code is accepted, otherwise a message to show. Any code other than 200
	 * marks the user as not validated.
	 */
	@Override
	public String processValidateUser(User user, Context ctx, String validationCode) throws Exception {
		String strResult = null;
		HashMap<String, String> map = new HashMap<String, String>(1);
		
		ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>(1);
		// The code travels as a GET query parameter named codeValidationMobileNumber.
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
        		user.setValidated(true);
        		controller.updateCurrentUserData(user);
        	} else {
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
		controller.getUsageStatsManager().trackEvent("Request_Validate_mobile", map);
		return strResult;
	}
	
	
	/**
	 * Links the user to an authorization code. On success the user data is refreshed.
	 */
	@Override
	public String processLinkAuthorization(Context ctx, User user, String codeAuthorization) throws Exception {
		// Returns null on success, otherwise a message to show. The user is refreshed only on a
		// 200 code.
		HashMap<String, String> map = new HashMap<String, String>(1);
		String strResult = null;
		
		Exception exception = null;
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
            		processRefreshUserData(user, ctx);
            	} else {                		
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
		
       // The exception is rethrown before tracking. Unlike the other requests here, events are
       // tracked only on success.
       if (exception != null)
			throw exception; 
       
       if (strResult == null){//OK
    	   //Track Intercom event
    	   controller.getIntercomManager().onEventLinkAuth(codeAuthorization);
    	   
    	   //Track usage event
    	   controller.getUsageStatsManager().trackEvent("Request_Link_Authorization", map);
       }
       return strResult;
	}

	/**
	 * Returns null when the server accepts the card, even if setting it as default then fails. New
	 * cards are added to newCards keyed by card id.
	 */
	@Override
	public String processAddCard(User user, Context ctx, NewBankCardData cardData, PaymentProfile profileToAddCardTo, HashMap<Long, CreditCard> newCards) throws Exception {
		String strResult = null;
		Exception exception = null;
		
		HashMap<String, String> map = new HashMap<String, String>(1);
		AddCardRequestBean card = new AddCardRequestBean();
		// Stripe cards send only the token and card id. Other cards send number, expiry, holder
		// name and CVC.
		if (cardData.isStripeType()){
			card.cardToken = cardData.getStripeTokenId();
			card.cardId = cardData.getStripeCardId();
		} else {
			card.cardNumber = cardData.getCard();
			card.month = cardData.getMonth();
			card.year = cardData.getYear();
			card.name = cardData.getHolderName();
			// For example, 27 becomes 2027, while 2027 is left as is.
			if (card.year < 2000)
				card.year += 2000;	//Convert a two-digit year to a four-digit one
			card.cvc = cardData.getCvc();
		}
		
		// businessCardType is set only for business cards. Otherwise it keeps the bean default.
		if (cardData.isBussinesTypeCard())
			card.businessCardType = 1;
		card.alias = cardData.getAlias();

		try{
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
            		if (response.response.card != null){
            			newCard = new CreditCard(response.response.card.cardId, response.response.card.brand, response.response.card.alias, response.response.card.hint);
            			newCard.setCustomerId(response.response.card.customerId);
            			newCard.setId(response.response.card.id);
            			newCard.setType(response.response.card.type);
            			newCard.setCardholderName(response.response.card.name);
            			newCard.setValidationURL(response.response.card.validationURL);
            			newCard.setIncompleteProfiles(_buildPaymentProfiles(response.response.card.incompleteProfiles));
            			
            			newCards.put(newCard.getId(), newCard);
            		}
            		
            		//The new card is only set as default when a target profile is given
        			long newCardID = 0;
        			if (profileToAddCardTo != null && response.response != null && response.response.card != null){//Adding card to existing profile
        				newCardID = response.response.card.id;
        			}
        			
        			// The refresh must run before the payment-method lookup below. That lookup
        			// reads the profiles from user, and they have to contain the new card.
        			processRefreshUserData(user, ctx);
        			
        			PaymentProfile newProfile = null;
        			// With no target profile, the first personal incomplete profile is picked only
        			// when the card has exactly one incomplete profile. Otherwise newProfile stays
        			// null.
        			if (newCard != null && profileToAddCardTo == null){
        				newProfile = newCard.getFirstPersonalIncompleteProfile();
        				if (newProfile == null || newCard.getIncompleteProfiles().length != 1)
        					newProfile = profileToAddCardTo;
        			} else if (profileToAddCardTo != null){
        				newProfile = profileToAddCardTo;
        			}  
        			
        			// A default is set only when a profile was chosen and the server returned a
        			// positive card id.
        			if (newProfile != null && newCardID > 0){
	        			ProfilePaymentMethod paymentMethod = this._findProfilePaymentMethodForCard(user, newProfile.getId(), newCardID);
	        			if (paymentMethod != null){
	        				// Failures while setting the default are only logged. They never
	        				// change strResult, so the card is still reported as added.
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
            		Debug.e("TBookingClient.processAddCard: Bad response code " + response.meta);
            		if (StringUtils.isNoEmpty(response.meta.errorMessage))
            			strResult = response.meta.errorMessage;
            		else
            			strResult = ctx.getString(R.string.tbooking_error_invalidCardInfo);
            	} else {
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
        	exception = e;
        	map.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }
		
		if (exception != null)
			throw exception;
		return strResult;		
	}

	/**
	 * Returns the first payment method of the given profile whose card id equals newCardId.
	 * Returns null when the profile is missing, has no methods, or none match.
	 */
	private ProfilePaymentMethod _findProfilePaymentMethodForCard(User user, long idProfile, long newCardId) {
		PaymentProfile profile = user.getPaymentProfile(idProfile);
		ProfilePaymentMethod pm = null;
		if (profile != null){
			ProfilePaymentMethod[] paymentMethods = profile.getProfilePaymentMethods();
			if (paymentMethods != null && paymentMethods.length > 0){
				// The loop stops as soon as pm is non-null, so the first match wins.
				for(int i=0; pm == null && i<paymentMethods.length; i++){
					pm = paymentMethods[i];
					// A null entry leaves pm null, so the search goes on to the next entry.
					if (pm != null && pm.getIdCard() != newCardId)	//The payment method is not associated to the card we are testing
						pm = null;
				}
			}
		}
		return pm;
	}

}
