package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GeocodingRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.PlannerRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.ValidateWalletPaymentRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.BookingBreakSearchableValueBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.BookingBreakSearchableValuesResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CardResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PlannerResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SuggestedAddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SuggestedAddressesResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.UserCreationResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ValidateWalletPaymentResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerRequest;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.BookingBreakSearchableValue;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Common API calls for the T backend: login refresh, auth-code resend, address and booking-break
 * searches, push token removal, wallet validation, planning and geocoding. Each call fills a
 * tracking map that processMeta and _processRequest also write into.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {

	/**
	 * Builds one CreditCard per bean, in the same order. A null or empty input returns null rather
	 * than an empty array, so callers must check for null.
	 */
	private CreditCard[] _buildCards(CardResponseBean[] beans) {

		if (beans == null || beans.length == 0) return null;

		CreditCard[] retVal = new CreditCard[beans.length];

		CardResponseBean bean;
		for (int i = 0; i < beans.length; i ++) {

			bean = beans[i];
			
			CreditCard card = new CreditCard(bean.cardId, bean.brand, bean.alias, bean.hint);
			card.setCustomerId(bean.customerId);
			card.setId(bean.id);
			card.setType(bean.type);
			card.setValidationURL(bean.validationURL);
			card.setCardholderName(bean.name);
			card.setIncompleteProfiles(_buildPaymentProfiles(bean.incompleteProfiles));
			
			retVal[i] = card;
		}

		return retVal;
	}

	@Override
	public String processRefreshUserData(User user, Context context)
			throws Exception {

		// A plain refresh always performs a full sync.
		return processRefreshUserData(user, context, true);
	}

	@Override
	public String processRefreshUserData(User user, Context context, boolean fullSync)
			throws Exception {

		// A null return means success. Any other value is a localized message ready to show to the
		// user.
		String retVal = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(1);
		// Asks the login endpoint to include the user's vehicles in the returned user data.
		nvpList.add(new NameValuePair("extraParams", "userVehicles"));

		TRequest request = TRequest.newGetRequest(_getLoginURI(context), nvpList,
				new DefaultResponseBeanParser(UserCreationResponseBean.class));

		Object response = _processRequest(request, tracking);

		if (response == null) {
			Debug.e("TBookingClient.processRefreshUserData: No response");

			retVal = context.getString(R.string.tbooking_error_noResponseTryLater);
		}
		else if (response instanceof UserCreationResponseBean) {

			UserCreationResponseBean rUserData = ((UserCreationResponseBean) response);

			// A failed meta check, a missing user, or a user id of 0 are all treated as a bad
			// login. The local user is synced only when the server returned a user with a non-zero
			// id.
			if (!processMeta(rUserData.meta, tracking) ||
					rUserData.response == null ||
					rUserData.response.user == null ||
					rUserData.response.user.id == 0l) {

				Debug.e("TBookingClient.processRefreshUserData: Response contains no user data: " + rUserData);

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

		// Tracked on every path, including no response and unexpected structure, so each refresh
		// attempt produces exactly one "Request_Login" event.
		controller.getUsageStatsManager().trackEvent("Request_Login", tracking);

		return retVal;
	}

	@Override
	public String requestResendAuthCode(String authorizationEmail, Context context) throws Exception {

		String retVal = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(1);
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

			if (!processMeta(rSimpleResponse.meta, tracking)) {

				Debug.e("TBookingClient.requestResendAuthCode: Error response: " + rSimpleResponse);

				// The server's own errorMessage is shown when it is present and non-empty.
				// Otherwise the generic server error text is used.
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

		return _searchSuggestedAddresses(context, referenceLat, referenceLon, queryText, denseSearch, profileId, referenceLat2, referenceLon2);
	}

	private GeoCoderResultEntry[] _searchSuggestedAddresses(Context context, double referenceLat,
			double referenceLon, String queryText, boolean denseSearch, long profileId, double referenceLat2, double referenceLon2) throws Exception {

		GeoCoderResultEntry[] retVal = null;


		HashMap<String, String> tracking = new HashMap<String, String>(1);		

		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(3);
		nvpList.add(new NameValuePair("lat", Double.toString(referenceLat)));
		nvpList.add(new NameValuePair("lon", Double.toString(referenceLon)));
		// The payment account is sent only for a positive profile id. A value of 0 or less leaves
		// the parameter out.
		if (profileId > 0l) nvpList.add(new NameValuePair("idPaymentAccount", Long.toString(profileId)));
		// The query text is sent only when it is non-empty, so an empty query searches around the
		// reference position alone.
		if (ValidationUtils.isNoEmpty(queryText)) nvpList.add(new NameValuePair("q", queryText));
		
		// A dense search takes precedence and never sends destination coordinates. Otherwise the
		// destination is sent unless both coordinates are exactly 0, so (0, 0) means "no
		// destination". A pair such as (0, 12.5) is still sent.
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

			// When the meta check passes but there are no addresses, the method returns null and
			// throws no error.
			if (processMeta(rAddresses.meta, tracking, true)) {

				SuggestedAddressBean[] addresses = (rAddresses.response == null ? null : rAddresses.response.suggestedAddresses);

				if (addresses != null && addresses.length > 0) {

					retVal = new GeoCoderResultEntry[addresses.length];

					for (int i = 0; i < addresses.length; i ++) retVal[i] = _buildGeoCoderResultEntryFromSuggestedAddress(addresses[i], 6);
				}
			}
			else {

				Debug.e("TBookingClient._searchPOIs2: Response contains no data: " + rAddresses);

				error = "Response bad code";
			}
		}
		else {
			Debug.e("TBookingClient._searchPOIs2: Unexpected response structure: " + response);


			error = context.getString(R.string.tbooking_error_serverError);
			tracking.put("Response", "[Error]-Unexpected JSON structure");
		}

		// The event is tracked before any error is thrown, so failed lookups are also counted. The
		// method returns null, not an empty array, when the server sends no addresses.
		controller.getUsageStatsManager().trackEvent("Request_Get_pois", tracking);

		//Exception handling
		if (error != null) throw new Exception(error);

		return retVal;
	}

	@Override
	public BookingBreakSearchableValue[] searchBookingBreakValues(BookingBreak bookingBreak, String query, boolean strictSeek, Context context) throws Exception {

		BookingBreakSearchableValue[] retVal = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>(3);
		// The keyword parameter is always present. A null or empty query is sent as an empty
		// keyword instead of being left out.
		if (ValidationUtils.isNoEmpty(query)) nvpList.add(new NameValuePair("keyword", query));
		else nvpList.add(new NameValuePair("keyword", ""));

		// STRICT asks for exact matches and FLEXIBLE for loose ones, chosen by strictSeek.
		nvpList.add(new NameValuePair("seekType", strictSeek ? "STRICT" : "FLEXIBLE"));

		// The request URL is taken from the booking break's filter, so bookingBreak must not be
		// null.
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

			if (processMeta(rValues.meta, tracking, true)) {

				BookingBreakSearchableValueBean[] values = (rValues.response == null ? null : rValues.response.projectBeanList);

				if (values != null && values.length > 0) {

					retVal = new BookingBreakSearchableValue[values.length];

					for (int i = 0; i < values.length; i ++) {

						BookingBreakSearchableValueBean value = values[i];
						// Results keep the server's order. Each bean's title and project key
						// become one searchable value.
						retVal[i] = new BookingBreakSearchableValue(value.title, value.keyProject);
					}
				}
			}
			else {

				Debug.e("TBookingClient.searchBookingBreakValues: Response contains no data: " + rValues);

				error = "Response bad code";
			}
		}
		else {
			Debug.e("TBookingClient.searchBookingBreakValues: Unexpected response structure: " + response);


			error = context.getString(R.string.tbooking_error_serverError);
			tracking.put("Response", "[Error]-Unexpected JSON structure");
		}

		controller.getUsageStatsManager().trackEvent("Request_Search_URL_booking_break_values", tracking);

		//Exception handling
		if (error != null) throw new Exception(error);

		return retVal;
	}


	@Override
	public void deletePushToken(Context context, User user, String pushToken)
			throws Exception {
		// A bad or empty response is only logged and tracked, never thrown. Only an exception from
		// building or sending the request reaches the caller, and only after the
		// "Request_Logout_User" event has been sent.
		Exception ex = null;

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		try {
			TRequest request = TRequest.newDeleteRequest(_getDeletePushTokenURI(context), new DefaultResponseBeanParser(SimpleResponseBean.class));

			// The push token is passed to _processRequest together with the DELETE request, which
			// carries no body bean.
			Object response = _processRequest(request, tracking, pushToken);



			if (response == null) Debug.e("TCommonBookingClient.deletePushToken: No response");
			else if (response instanceof SimpleResponseBean) {

				SimpleResponseBean rResponse = ((SimpleResponseBean) response);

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
			// Records the exception message in the tracking map so the failure shows up in the
			// usage event.
			tracking.put("Response", "[Error]-JSON serializer-" + ex.getMessage());
		}

		controller.getUsageStatsManager().trackEvent("Request_Logout_User", tracking);

		// Rethrown after tracking so that the usage event is recorded even when the request itself
		// failed.
		if (ex != null) throw ex;
	}

	@Override
	public GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult> validateWalletPayment(
			Context context, double amountToValidate, long idUserPaymentProfile, int family)
			throws Exception {

		GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult> retVal = new GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult>();

		HashMap<String, String> tracking = new HashMap<String, String>(1);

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

				processMeta(rResponse.meta, tracking);

				if (rResponse.meta == null) {

					Debug.e("TCommonBookingClient.validateWalletPayment: Response contains no data: " + rResponse);
					error = context.getString(R.string.tbooking_error_serverError);
				}
				else if (rResponse.meta.code < 200 || rResponse.meta.code >= 300) {

					Debug.e("TCommonBookingClient.validateWalletPayment: Bad response code " + rResponse.meta);
					error = StringUtils.isNoEmpty(rResponse.meta.errorMessage) ? rResponse.meta.errorMessage : context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
				}
				else {

					if (rResponse.response.validatePayment != null) retVal.setRequestedObject(_buildValidateWalletPaymentResult(rResponse.response.validatePayment));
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

		// The error is set even when it is null, so a successful result carries a null error. If
		// an exception was caught, it is rethrown below and this result is discarded.
		retVal.setError(error);

		if (ex != null) throw ex;

		return retVal;
	}

	/**
	 * The planner result is set only when this request's id still equals the manager's current
	 * planner request id. A response to an older, superseded request therefore returns with
	 * neither an object nor an error, and callers must treat that as "ignore", not as a failure.
	 */
	@Override
	public GetObjectResult<PlannerItemsByType> getPlanning(Context context, PlannerRequest plannerReq)
			throws Exception {

		GetObjectResult<PlannerItemsByType> retVal = new GetObjectResult<PlannerItemsByType>();

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		PlannerRequestBean reqBean = new PlannerRequestBean();		
		reqBean.idProfile = plannerReq.getPaymentProfileId();

		// The travel program is sent only when it is non-null and positive. Otherwise the bean
		// keeps its default value.
		if (plannerReq.getIdTravelProgram() != null && plannerReq.getIdTravelProgram() > 0l) reqBean.idTravelProgram = plannerReq.getIdTravelProgram();

		//ASAP-future planning
		if (plannerReq.getTransferBooking().getPickupTS() == 0l) reqBean.asap = true;
		else reqBean.timeStart = (new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())).format(new Date(plannerReq.getTransferBooking().getPickupTS()));

		reqBean.numPassenger = plannerReq.getNumPassenger();
		reqBean.positionLat = plannerReq.getUserLocLat();
		reqBean.positionLon = plannerReq.getUserLocLon();

		reqBean.origin = TTransferBookingClient._buildAddressBean(plannerReq.getTransferBooking().getPickup()); 
		reqBean.destination = TTransferBookingClient._buildAddressBean(plannerReq.getTransferBooking().getDestination()); 

		reqBean.entryChannel = 12;
		
		// Speed is sent only when a planner type is set.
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

				processMeta(rResponse.meta, tracking);

				if (rResponse.meta == null) {

					Debug.e("TCommonBookingClient.getPlanning: Response contains no data: " + rResponse);
					error = context.getString(R.string.tbooking_error_serverError);
				}
				else if (rResponse.meta.code < 200 || rResponse.meta.code >= 300) {

					Debug.e("TCommonBookingClient.getPlanning: Bad response code " + rResponse.meta);
					error = StringUtils.isNoEmpty(rResponse.meta.errorMessage) ? rResponse.meta.errorMessage : context.getString(R.string.tbooking_error_genericError);
				}
				else {

					//Request id check
					if (rResponse.response.plannerOptions != null && plannerReq.getPlannerRequestId() == controller.getCommonBookingManager().getCurrentPlannerRequestId()) retVal.setRequestedObject(_buildPlannerResult(rResponse.response.plannerOptions, plannerReq.getTransferBooking()));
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

		retVal.setError(error);

		if (ex != null) throw ex;

		return retVal;
	}

	@Override
	public GetObjectResult<GeoCoderResult> processGeoCodingLookup(Context context, String query, double lat, double lon, int attempts)
			throws Exception {

		GetObjectResult<GeoCoderResult> retVal = new GetObjectResult<GeoCoderResult>();

		HashMap<String, String> tracking = new HashMap<String, String>(1);

		GeocodingRequestBean reqBean = new GeocodingRequestBean();
		reqBean.query = query;
		reqBean.lat = lat;
		reqBean.lon = lon;
		reqBean.attempts = attempts;

		// Both web service API keys travel in the request body together with the query.
		reqBean.apiKeyGeocode = getGoogleMapsWSAPIKey();
		reqBean.apiKeyPlaces = getPlacesWSAPIKey();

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

					// A 2xx reply with no response body gives a result with neither an object nor
					// an error. A body with no addresses gives an empty GeoCoderResult, not null,
					// unlike searchPOIs.
					if (rResponse.response != null) {
						
						SuggestedAddressBean[] suggestedAddresses = rResponse.response.suggestedAddresses;
						
						GeoCoderResult coderResult = new GeoCoderResult();
						
						if (suggestedAddresses != null && suggestedAddresses.length > 0) {
							
							for (int i = 0; i < suggestedAddresses.length; i ++) coderResult.addEntry(_buildGeoCoderResultEntryFromSuggestedAddress(suggestedAddresses[i], 7));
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

}
