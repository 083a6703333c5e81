/*
 * Talks to the route-tracking server for driver routes. Each public method builds a request bean
 * from app model objects, serializes it with JSONUtils into a TRequest and hands it to the base
 * client, then maps the parsed response beans back into model objects. Most calls go through
 * processAPICallWithObjectResult or processAPICallWithErrorResult, with a small lambda that fills
 * the result. The config, shared-event and upload calls instead run _processRequest themselves and
 * check the response type and meta by hand. Endpoint URIs are built lazily from string resources
 * and cached in fields by synchronized getters.
 */
package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.IDriverTrackingClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.CreateUserFromTrackingPlatformRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.DriverRouteLocationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.GetRoutesFilterBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.GetRoutesRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.SendRoutesRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.SendSharedRouteEventRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.requests.UploadRouteRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.responses.CreateUserFromTrackingPlatformResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.responses.GetRoutesResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.responses.RouteDetailsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.responses.RouteResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.responses.RouteTrackingConfigResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.responses.RouteTrackingGroupBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.responses.SharedRouteEventResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.RouteAddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.RouteTrackingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.RouteTrackingConfigBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.SharedRouteCompanionUserBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.SharedRouteEventBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.SimpleRouteTrackingBean;
import com.caldalio.umabase.apiclient.impl.t.processors.GetObjectResponseProcessor;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.DriverRouteDetails;
import com.caldalio.umabase.model.routes.DriverRouteHeader;
import com.caldalio.umabase.model.routes.RouteTrackingConfig;
import com.caldalio.umabase.model.routes.ShareRouteEventResponse;
import com.caldalio.umabase.model.routes.SharedRouteCompanionUser;
import com.caldalio.umabase.model.routes.SharedRouteEvent;
import com.caldalio.umabase.model.routes.SimpleDriverRoute;
import com.caldalio.umabase.model.routes.TrackingLocation;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TDriverTrackingClient extends TBaseAPIClient implements IDriverTrackingClient {

	/**
	 * Cached endpoint strings, each null until its getter first runs. Endpoints without a
	 * per-route id cache the fully formatted URI with the white label filled in. The per-route
	 * endpoints (details, delete, update, finish, share event, upload) cache only the unformatted
	 * template, which is formatted again on every call.
	 */
	private volatile String getRoutesURI;
	private volatile String newManualRouteURI;
	private volatile String newAutoRouteURI;
	private volatile String getRouteDetailsURI;
	private volatile String deleteRouteURI;
	private volatile String updateRouteURI;
	private volatile String sendRoutesURI;
	private volatile String createUserFromTrackingPlatformURI;
	private volatile String finishRouteURI;
	private String routesConfigURI;
	private String sendShareRouteEventURI;
	private String uploadRouteURI;

	@Override
	public GetObjectResult<ArrayList<DriverRouteHeader>> getRoutes(Context context, long idUserPaymentProfile, String lastDate, int routeCount, boolean onlyToSend) throws Exception{
		GetRoutesRequestBean bean = new GetRoutesRequestBean();
		bean.idUserPaymentProfile = idUserPaymentProfile;
		bean.onlyToSend = onlyToSend;
		bean.routeCount = routeCount;
		bean.routeFilter = new GetRoutesFilterBean();
		if(lastDate != null){
			bean.routeFilter.lastDate = lastDate;
		}

		return processAPICallWithObjectResult(context,
				TRequest.newPostRequest(_getRoutesURI(context), JSONUtils.writeBean(bean), new DefaultResponseBeanParser(GetRoutesResponseWrapperBean.class)),
				(GetRoutesResponseWrapperBean responseBean, GetObjectResult<ArrayList<DriverRouteHeader>> result)->{
					// With no response body the requested object stays unset, so the result
					// carries no list at all rather than an empty one.
					if(responseBean.response != null){
						result.setRequestedObject(_buildRouteGroups(responseBean.response.routeHistory));
					}
				}
		);
	}
	
	/**
	 * Turns each date group into a DriverRouteHeader holding the group's date text and one
	 * SimpleDriverRoute per listed route. A null or empty group array yields an empty list, never
	 * null, and a group with no routes still appears as an empty header. Example: two groups with
	 * 3 and 0 routes give a list of two headers, the first holding 3 routes and the second none.
	 */
	private ArrayList<DriverRouteHeader> _buildRouteGroups(RouteTrackingGroupBean[] routeGroups) {
		int routeGroupsLength = routeGroups == null ? 0 : routeGroups.length;
		ArrayList<DriverRouteHeader> result = new ArrayList<DriverRouteHeader>(routeGroupsLength);
		if(routeGroupsLength > 0){
			for(RouteTrackingGroupBean bean : routeGroups){
				DriverRouteHeader routeGroup = new DriverRouteHeader();
				routeGroup.setFormattedDate(bean.date);
				if(bean.routeList != null && bean.routeList.length > 0){
					for(int i=0;i<bean.routeList.length;i++){
						routeGroup.add(_buildSimpleRoute(bean.routeList[i]));
					}
				}
				result.add(routeGroup);
			}
		}
		return result;
	}

	/**
	 * Maps each bean to a DriverRoute at the same position; a null array gives null instead of an
	 * empty array.
	 */
	private DriverRoute[] _buildRoutes(RouteTrackingBean[] beans) {
		if(beans == null){
			return null;
		}
		DriverRoute[] result = new DriverRoute[beans.length];
		for(int i=0;i<beans.length;i++){
			result[i] = _buildRoute(beans[i]);
		}
		return result;
	}

	@Override
	public GetObjectResult<DriverRoute> processNewManualRoute(Context context, DriverRoute driverRoute) throws Exception {
		RouteTrackingBean reqBean = _buildRouteBean(driverRoute);

		return processAPICallWithObjectResult(context,
				 TRequest.newPostRequest(_getManualRouteCreationURI(context), JSONUtils.writeBean(reqBean), new DefaultResponseBeanParser(RouteResponseWrapperBean.class)),
				(RouteResponseWrapperBean responseBean, GetObjectResult<DriverRoute> result)->result.setRequestedObject(_buildRoute(responseBean.response.routeTracking))
		);
	}
	@Override
	public GetObjectResult<DriverRoute> processNewAutoRoute(Context context, DriverRoute driverRoute) throws Exception {
		RouteTrackingBean reqBean = _buildRouteBean(driverRoute);
		reqBean.points = null;	//Points are not sent when creating an auto route.

		return processAPICallWithObjectResult(context,
				TRequest.newPostRequest(_getAutoRouteCreationURI(context), JSONUtils.writeBean(reqBean), new DefaultResponseBeanParser(RouteResponseWrapperBean.class)),
				(RouteResponseWrapperBean responseBean, GetObjectResult<DriverRoute> result)->result.setRequestedObject(_buildRoute(responseBean.response.routeTracking))
		);
	}

	@Override
	public GetObjectResult<DriverRoute> processFinishAutoRoute(Context context, DriverRoute driverRoute) throws Exception {
		RouteTrackingBean reqBean = _buildRouteBean(driverRoute);

		return processAPICallWithObjectResult(context,
				TRequest.newPutRequest(_getFinishRouteURI(context, driverRoute.getId()), JSONUtils.writeBean(reqBean), new DefaultResponseBeanParser(RouteResponseWrapperBean.class)),
				(responseBean, result)->result.setRequestedObject(null)
		);
	}

	@Override
	public GetObjectResult<DriverRouteDetails> getRouteDetails(Context context, long idRouteTracking) throws Exception {
		return processAPICallWithObjectResult(context,
				TRequest.newGetRequest(_getRouteDetailsURI(context, idRouteTracking), null, new DefaultResponseBeanParser(RouteDetailsResponseWrapperBean.class)),
				(RouteDetailsResponseWrapperBean bean, GetObjectResult<DriverRouteDetails> result)->
					result.setRequestedObject(
							bean.response.routeTracking == null ?
								null :
								new DriverRouteDetails(_buildMobilityActions(bean.response.routeTracking.actions), _buildRoute(bean.response.routeTracking))
					)
		);
	}

	@Override
	public String processDeleteRoute(Context context, long idRouteTracking) throws Exception {
		return processAPICallWithErrorResult(context,
				 TRequest.newDeleteRequest(_getDeleteRouteURI(context, idRouteTracking), new DefaultResponseBeanParser(SimpleResponseBean.class)),
				null
		);
	}

	@Override
	public String processSendRoutes(Context context, long[] idRouteList) throws Exception{
		SendRoutesRequestBean requestBean = new SendRoutesRequestBean();
		requestBean.idRouteList = idRouteList;

		return processAPICallWithErrorResult(context, TRequest.newPostRequest(_getSendRoutesURI(context), JSONUtils.writeBean(requestBean), new DefaultResponseBeanParser(SimpleResponseBean.class)), null);
	}
	
	@Override
	public String processUpdateRoute(Context context, DriverRoute driverRoute) throws Exception{
		RouteTrackingBean reqBean = _buildRouteBean(driverRoute);
		return processAPICallWithErrorResult(context,
				 TRequest.newPutRequest(_getUpdateRouteURI(context, driverRoute.getId()), JSONUtils.writeBean(reqBean), new DefaultResponseBeanParser(SimpleResponseBean.class)),
				null
		);
	}

	@Override
	public GetObjectResult<String> processCreateUserFromPlatform(Context context, String idPlatformUser, String platform) throws Exception {
		CreateUserFromTrackingPlatformRequestBean requestBean = new CreateUserFromTrackingPlatformRequestBean();
		requestBean.idPlatformUser = idPlatformUser;
		requestBean.platform = platform;

		return processAPICallWithObjectResult(context,
				TRequest.newPostRequest(_getCreateUserFromTrackingPlatformURI(context), JSONUtils.writeBean(requestBean), new DefaultResponseBeanParser(CreateUserFromTrackingPlatformResponseWrapperBean.class)),
				new GetObjectResponseProcessor<CreateUserFromTrackingPlatformResponseWrapperBean, String>(){
					@Override
					public void processResponseOk(CreateUserFromTrackingPlatformResponseWrapperBean bean, GetObjectResult<String> result) throws Exception {
						result.setRequestedObject(bean.response.userMessage.idPlatformUser);
					}
				}
		);
	}

	@Override
	public GetObjectResult<RouteTrackingConfig> getConfigFromServer(Context context, long idTravelProgram) throws Exception{
		GetObjectResult<RouteTrackingConfig> result = new GetObjectResult<>();
		HashMap<String, String> debugRequestInfo= new HashMap<>(1);
		String errorMessage = null;
		Exception exception = null;

		try{
			ArrayList<NameValuePair> params = new ArrayList<>(1);
			params.add(new NameValuePair("idTravelProgram", idTravelProgram));

			Object rawResponse = _processRequest(TRequest.newGetRequest(_getRoutesConfigURI(context), params, new DefaultResponseBeanParser(RouteTrackingConfigResponseWrapperBean.class)), debugRequestInfo);
			if(rawResponse == null){
				Debug.e("TDriverTrackingClient.getConfigFromServer: No response");
				errorMessage = context.getString(R.string.tbooking_error_noResponseTryLater);
			}else if(rawResponse instanceof RouteTrackingConfigResponseWrapperBean) {
				RouteTrackingConfigResponseWrapperBean responseBean = (RouteTrackingConfigResponseWrapperBean) rawResponse;
				processMeta(responseBean.meta, debugRequestInfo);	//Result ignored; the meta code is checked below

				if(responseBean.meta != null){
					// Only codes from 200 through 299 count as success: 200 and 299 pass, while
					// 300 falls to the error branch. A success with no response body leaves the
					// requested object unset.
					if(responseBean.meta.code >= 200 && responseBean.meta.code < 300){
						if(responseBean.response != null){
							result.setRequestedObject(_buildRouteTrackingConfig(responseBean.response.config));
						}
					}else{
						// A generic message is set first and is replaced by the server's own
						// message when that message is non-empty.
						errorMessage = context.getString(R.string.tbooking_error_genericError);
						Debug.e("TDriverTrackingClient.getConfigFromServer: Bad response code " + responseBean.meta);
						if(StringUtils.isNoEmpty(responseBean.meta.errorMessage)){
							errorMessage = responseBean.meta.errorMessage;
						}
					}
				}else{
					// A response with no meta is treated as a server error, even if it holds a
					// config.
					Debug.e("TDriverTrackingClient.getConfigFromServer: Response contains no data: " + responseBean);
					errorMessage = context.getString(R.string.tbooking_error_serverError);
				}
			}else{
				Debug.e("TDriverTrackingClient.getConfigFromServer: Unexpected response structure: " + rawResponse);
				errorMessage = context.getString(R.string.tbooking_error_serverError);
				debugRequestInfo.put("Response", "[Error]-" + "Unexpected JSON structure");
			}
		}catch(Exception e){
			// The exception is kept rather than thrown at once, so the error message can still be
			// set before rethrowing; the caller then receives the exception, never the result.
			exception = e;
			debugRequestInfo.put("Response", "[Error]-" + "JSON serializer-" + e.getMessage());
		}
		// Runs on every path, so a successful call stores a null error.
		result.setError(errorMessage);

		if(exception != null){
			throw exception;
		}

		return result;
	}

	@Override
	public GetObjectResult<ShareRouteEventResponse> sendSharedRouteEvent(Context context, long idUserPaymentProfile, long idRouteTracking, String type, double lat, double lon) throws Exception {
		GetObjectResult<ShareRouteEventResponse> result = new GetObjectResult<>();
		HashMap<String, String> debugRequestInfo= new HashMap<>(1);
		String errorMessage = null;
		Exception exception = null;

		SendSharedRouteEventRequestBean requestBean = new SendSharedRouteEventRequestBean();
		requestBean.idRouteTracking = idRouteTracking;
		requestBean.idUserPaymentProfile = idUserPaymentProfile;
		requestBean.lat = lat;
		requestBean.lon = lon;
		requestBean.type = type;

		try{

			Object rawResponse = _processRequest(TRequest.newPostRequest(_getSendShareRouteEventURI(context, idRouteTracking, type), JSONUtils.writeBean(requestBean), new DefaultResponseBeanParser(SharedRouteEventResponseWrapperBean.class)), debugRequestInfo);
			if(rawResponse == null){
				Debug.e("TDriverTrackingClient.sendSharedRouteEvent: No response");
				errorMessage = context.getString(R.string.tbooking_error_noResponseTryLater);
			}else if(rawResponse instanceof SharedRouteEventResponseWrapperBean) {

				SharedRouteEventResponseWrapperBean responseBean = (SharedRouteEventResponseWrapperBean) rawResponse;

				// Here processMeta's boolean decides success, unlike getConfigFromServer. On
				// success the result always holds a ShareRouteEventResponse, whose owner name
				// stays unset when the response has no body.
				if(processMeta(responseBean.meta, debugRequestInfo)){
					ShareRouteEventResponse response = new ShareRouteEventResponse();
					if(responseBean.response != null) {
						response.setRouteOwnerName(responseBean.response.routeOwnerName);
					}
					result.setRequestedObject(response);
				}else{
					// Falls back to the server-error text unless meta carries a non-empty message
					// of its own.
					errorMessage = context.getString(R.string.tbooking_error_serverError);
					if(responseBean.meta != null && StringUtils.isNoEmpty(responseBean.meta.errorMessage)){
						errorMessage = responseBean.meta.errorMessage;
					}
				}
			}else{
				Debug.e("TDriverTrackingClient.sendSharedRouteEvent: Unexpected response structure: " + rawResponse);
				errorMessage = context.getString(R.string.tbooking_error_serverError);
				debugRequestInfo.put("Response", "[Error]-" + "Unexpected JSON structure");
			}
		}catch(Exception e){
			exception = e;
			debugRequestInfo.put("Response", "[Error]-" + "JSON serializer-" + e.getMessage());
		}
		// Runs on every path, so a successful call stores a null error before any rethrow.
		result.setError(errorMessage);

		if(exception != null){
			throw exception;
		}

		return result;
	}
	@Override
	public boolean uploadRouteLocations(Context context, long idRouteTracking, ArrayList<TrackingLocation> routeLocationList) throws Exception {
		boolean result = false;
		String errorMessage = null;
		Exception exception = null;

		HashMap<String, String> debugRequestInfo= new HashMap<>(1);

		// The request bean is built before the try block, so an exception during conversion is not
		// caught here and propagates directly, without debug info.
		UploadRouteRequestBean requestBean = _buildUploadRouteRequestBean(routeLocationList);

		try{
			// This endpoint uses the tracker base URI rather than the routes one and expects a
			// plain SimpleResponseBean.
			Object rawResponse = _processRequest(TRequest.newPostRequest(_getUploadRouteURI(context, idRouteTracking), JSONUtils.writeBean(requestBean), new DefaultResponseBeanParser(SimpleResponseBean.class)), debugRequestInfo);
			if(rawResponse == null){
				Debug.e("TDriverTrackingClient.uploadRouteLocations: No response");
				errorMessage = context.getString(R.string.tbooking_error_noResponseTryLater);
			}else if(rawResponse instanceof SimpleResponseBean) {
				SimpleResponseBean responseBean = (SimpleResponseBean) rawResponse;

				if(processMeta(responseBean.meta, debugRequestInfo)){
					result = true;
				}else{
					errorMessage = context.getString(R.string.tbooking_error_serverError);
					if(responseBean.meta != null && StringUtils.isNoEmpty(responseBean.meta.errorMessage)){
						errorMessage = responseBean.meta.errorMessage;
					}
				}
			}else{
				Debug.e("TDriverTrackingClient.uploadRouteLocations: Unexpected response structure: " + rawResponse);
				errorMessage = context.getString(R.string.tbooking_error_serverError);
				debugRequestInfo.put("Response", "[Error]-" + "Unexpected JSON structure");
			}
		}catch(Exception e){
			exception = e;
			debugRequestInfo.put("Response", "[Error]-" + "JSON serializer-" + e.getMessage());
		}
		if(errorMessage != null){
			Debug.e("Error uploading route: " + idRouteTracking + ": " + errorMessage);
		}

		if(exception != null){
			throw exception;
		}
		return result;
	}

	/**
	 * Converts tracked locations to upload beans in list order. Coordinates pass through
	 * GeoUtils.coordinateMicrodegrees2Degrees, and timestamps are copied unchanged. Accuracy and
	 * speed are set only when the location reports them, leaving the bean defaults otherwise,
	 * while battery is always copied. A null or empty list leaves routePointList unset.
	 */
	private UploadRouteRequestBean _buildUploadRouteRequestBean(ArrayList<TrackingLocation> routeLocationList) {
		UploadRouteRequestBean requestBean = new UploadRouteRequestBean();
		if(routeLocationList != null && !routeLocationList.isEmpty()){
			DriverRouteLocationBean[] beans = new DriverRouteLocationBean[routeLocationList.size()];
			int index = 0;
			for(TrackingLocation routeLocation : routeLocationList){
				DriverRouteLocationBean bean = new DriverRouteLocationBean();
				bean.la = GeoUtils.coordinateMicrodegrees2Degrees(routeLocation.getLat());
				bean.lo = GeoUtils.coordinateMicrodegrees2Degrees(routeLocation.getLon());
				bean.ts = routeLocation.getTs();
				if(routeLocation.hasAccuracy()) {
					bean.accM = routeLocation.getAccuracyM();
				}
				if(routeLocation.hasSpeed()) {
					bean.kmh = routeLocation.getSpeedKmh();
				}
				bean.batt = routeLocation.getBatteryPercent();

				beans[index] = bean;
				index++;
			}
			requestBean.routePointList = beans;
		}
		return requestBean;
	}

	/**
	 * Copies the config flags into the model; a null bean gives a null config, which
	 * getConfigFromServer then stores as the requested object. The server's useTracker flag
	 * becomes enableBuiltInTracker, and the carousel is mapped by _buildCarousel.
	 */
	private RouteTrackingConfig _buildRouteTrackingConfig(RouteTrackingConfigBean configBean){
		RouteTrackingConfig result = null;
		if(configBean != null){
			result = new RouteTrackingConfig();
			result.setManualRouteDisabled(configBean.manualRouteDisabled);
			result.setShareRouteAllowed(configBean.shareRouteAllowed);
			result.setPlatform(configBean.platform);
			result.setCarousel(_buildCarousel(configBean.carousel));
			result.setEnableBuiltInTracker(configBean.useTracker);
		}
		return result;
	}

	/**
	 * Maps a model route to the bean used for create, update and finish. Points are filled only
	 * for manual routes with at least one address; for every other route they stay unset.
	 */
	private RouteTrackingBean _buildRouteBean(DriverRoute route) {
		RouteTrackingBean result = new RouteTrackingBean();
		result.id = route.getId();
		result.tripId = route.getTripId();
		result.deviceTripId = route.getDeviceTripId();
		result.idUserPaymentProfile = route.getIdPaymentProfile();
		result.idTravelProgram = route.getIdTravelProgram();
		result.timeStart = route.getTimeStart();
		result.originLat = route.getOriginLat();
		result.originLon = route.getOriginLon();
		result.originAddressString = route.getOriginAddressString();
		result.destinationLat = route.getDestinationLat();
		result.destinationLon = route.getDestinationLon();
		result.destinationAddressString = route.getDestinationAddressString();
		// entryChannel is always sent as 12, whatever entry channel the model holds.
		result.entryChannel = 12;
		result.distanceType = route.getDistanceType();
		result.distanceTrackedMeters = route.getDistanceTrackedMeters();
		result.distanceEstimatedMeters = route.getDistanceEstimatedMeters();
		result.distanceMeters = route.getDistanceMeters();
		result.bookingBreaks = _buildBookingBreakBeans(route.getBookingBreaks());
		result.routeWayPoints = route.getRouteWayPoints();
		result.platform = route.getPlatform();
		if(route.getAddresses() != null && route.getAddresses().size() > 0 && route.isManual()){
			ArrayList<RouteAddressBean> addressBeans = _buildRoutePointBeans(route.getAddresses());
			result.points = addressBeans.toArray(new RouteAddressBean[0]);
		}
		return result;
	}

	/**
	 * Builds point beans only for non-null addresses that have coordinates, numbering them from 1
	 * in list order with no gaps. Example: addresses A (coords), B (no coords), C (coords) give A
	 * with order 1 and C with order 2, and B is dropped.
	 */
	private ArrayList<RouteAddressBean> _buildRoutePointBeans(ArrayList<BookingAddress> addresses) {
		ArrayList<RouteAddressBean> beans = new ArrayList<>(addresses.size());
		int order = 1;
		for(BookingAddress point : addresses){
			if(point != null && point.hasCoords()){
				RouteAddressBean bean = new RouteAddressBean();
				bean.lat = point.getLatitude();
				bean.lon = point.getLongitude();
				bean.address = point.getDesc();
				bean.order = order;
				beans.add(bean);
				order++;
			}
		}
		return beans;
	}

	/**
	 * Null input stays null, but skipped entries only shrink the array: if every break is null or
	 * invisible the result is an empty array, not null. Invisible breaks are never sent.
	 */
	private BookingBreakBean[] _buildBookingBreakBeans(BookingBreak[] bookingBreaks) {
		if(bookingBreaks == null){
			return null;
		}
		ArrayList<BookingBreakBean> beanList = new ArrayList(bookingBreaks.length);
		for(int i=0;i<bookingBreaks.length;i++){
			if(bookingBreaks[i] == null || bookingBreaks[i].isInvisible()){
				continue;
			}
			beanList.add(_buildBookingBreakBean(bookingBreaks[i]));
		}
		return beanList.toArray(new BookingBreakBean[beanList.size()]);
	}

	/**
	 * Only the id, the value and the config id are sent for each break.
	 */
	private BookingBreakBean _buildBookingBreakBean(BookingBreak bb) {
		BookingBreakBean result = new BookingBreakBean();
		result.id = bb.getId();
		result.value = bb.getValue();
		result.idBookingBreakConfig = bb.getIdBookingBreakConfig();
		return result;
	}

	/**
	 * Builds a model route from a server bean, field by field; the bean's timeZone becomes the
	 * model's time zone id. Nested companion users and points are mapped by helpers that keep a
	 * null array as null.
	 */
	private DriverRoute _buildRoute(RouteTrackingBean bean) {
		DriverRoute route = new DriverRoute();
		route.setBookingBreaks(_buildBookingBreaks(bean.bookingBreaks));
		route.setDescription(bean.description);
		route.setDestinationAddressString(bean.destinationAddressString);
		route.setDestinationLat(bean.destinationLat);
		route.setDestinationLon(bean.destinationLon);
		route.setDeviceTripId(bean.deviceTripId);
		route.setDistanceEstimatedMeters(bean.distanceEstimatedMeters);
		route.setDistanceMeters(bean.distanceMeters);
		route.setDistanceTrackedMeters(bean.distanceTrackedMeters);
		route.setDistanceType(bean.distanceType);
		route.setEditable(bean.editable);
		route.setEntryChannel(bean.entryChannel);
		route.setId(bean.id);
		route.setIdTravelProgram(bean.idTravelProgram);
		route.setIdPaymentProfile(bean.idUserPaymentProfile);
		route.setOriginAddressString(bean.originAddressString);
		route.setOriginLat(bean.originLat);
		route.setOriginLon(bean.originLon);
		route.setPlatform(bean.platform);
		route.setRouteWayPoints(bean.routeWayPoints);
		route.setStatus(bean.status);
		route.setStatusText(bean.statusText);
		route.setStatusTextShort(bean.statusTextShort);
		route.setTimeStart(bean.timeStart);
		route.setTimeFinish(bean.timeFinish);
		route.setTripId(bean.tripId);
		route.setTimeZoneId(bean.timeZone);
		route.setCompanionUsers(_buildCompanionUsers(bean.companionUsers));
		route.setAddresses(_buildRouteAddresses(bean.points));
		return route;
	}

	/**
	 * Keeps positions: a null element in the input yields a null element in the output, and a null
	 * array gives null.
	 */
	private SharedRouteCompanionUser[] _buildCompanionUsers(SharedRouteCompanionUserBean[] beans){
		SharedRouteCompanionUser[] result = null;
		if(beans != null){
			result = new SharedRouteCompanionUser[beans.length];
			for(int i=0;i<beans.length;i++){
				result[i] = _buildCompanionUser(beans[i]);
			}
		}
		return result;
	}

	private SharedRouteCompanionUser _buildCompanionUser(SharedRouteCompanionUserBean userBean){
		SharedRouteCompanionUser result = null;
		if(userBean != null){
			result = new SharedRouteCompanionUser();
			result.setIdUser(userBean.idUser);
			result.setFirstName(userBean.firstName);
			result.setLastName(userBean.lastName);
			result.setRouteTrackingCompanionEvents(_buildSharedRouteEvents(userBean.routeTrackingCompanionEvents));
		}
		return result;
	}

	/**
	 * Same position-keeping mapping as for companion users; a null array stays null.
	 */
	private SharedRouteEvent[] _buildSharedRouteEvents(SharedRouteEventBean[] beans){
		SharedRouteEvent[] result = null;
		if(beans != null){
			result = new SharedRouteEvent[beans.length];
			for(int i=0;i<beans.length;i++){
				result[i] = _buildSharedRouteEvent(beans[i]);
			}
		}
		return result;
	}

	private SharedRouteEvent _buildSharedRouteEvent(SharedRouteEventBean eventBean){
		SharedRouteEvent result = null;
		if(eventBean != null){
			result = new SharedRouteEvent();
			result.setType(eventBean.type);
			result.setDateCreated(eventBean.dateCreated);
		}
		return result;
	}

	/**
	 * Sorts the received bean array in place by RouteAddressBean's natural ordering before
	 * mapping, so the address list follows that order and the bean's own array is reordered too. A
	 * null array gives null rather than an empty list.
	 */
	private ArrayList<BookingAddress> _buildRouteAddresses(RouteAddressBean[] beans) {
		ArrayList<BookingAddress> result = null;
		if(beans != null){
			Arrays.sort(beans);
			result = new ArrayList<BookingAddress>(beans.length);
			for(int i=0;i<beans.length;i++){
				result.add(_buildRouteAddress(beans[i]));
			}
		}
		return result;
	}

	/**
	 * Only the description and coordinates are copied; the bean's order field is not kept, because
	 * the list position already reflects the sort.
	 */
	private BookingAddress _buildRouteAddress(RouteAddressBean bean) {
		BookingAddress result = null;
		if(bean != null){
			result = new BookingAddress();
			result.setDesc(bean.address);
			result.setLatitude(bean.lat);
			result.setLongitude(bean.lon);
		}
		return result;
	}

	/**
	 * The id and status arrive boxed and may be null; each then falls back to 0. Distance and
	 * start time are kept as formatted text, with the raw start timestamp stored alongside.
	 */
	private SimpleDriverRoute _buildSimpleRoute(SimpleRouteTrackingBean bean) {
		SimpleDriverRoute route = new SimpleDriverRoute();
		route.setFormattedDistance(bean.distance);
		route.setId(bean.id == null ? 0 : bean.id);
		route.setOriginAddressString(bean.originAddressString);
		route.setStatus(bean.status == null ? 0 : bean.status);
		route.setStatusText(bean.statusText);
		route.setFormattedStart(bean.timeStart);
		route.setTimeStartTimestamp(bean.timeStartTimestamp);
		return route;
	}

	/**
	 * Builds and caches the full list URI on first use; the white label is read only at that
	 * point, so later calls reuse the cached value without reading it again.
	 */
	private synchronized String _getRoutesURI(Context context){
		if(getRoutesURI == null){
			getRoutesURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_GetRoutesPath);
			getRoutesURI = String.format(getRoutesURI, getWhiteLabel(context));
		}
		return getRoutesURI;
	}

	private synchronized String _getManualRouteCreationURI(Context context){
		if(newManualRouteURI == null){
			newManualRouteURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_NewManualRoutePath);
			newManualRouteURI = String.format(newManualRouteURI, getWhiteLabel(context));
		}
		return newManualRouteURI;
	}

	private synchronized String _getAutoRouteCreationURI(Context context){
		if(newAutoRouteURI == null){
			newAutoRouteURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_NewAutoRoutePath);
			newAutoRouteURI = String.format(newAutoRouteURI, getWhiteLabel(context));
		}
		return newAutoRouteURI;
	}

	/**
	 * Caches only the template; each call formats it with the white label and then the route id,
	 * in that order, so the template's placeholders must follow that order.
	 */
	private synchronized String _getRouteDetailsURI(Context context, long idRoute){
		if(getRouteDetailsURI == null){
			getRouteDetailsURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_GetRouteDetailsPath);
		}
		return String.format(getRouteDetailsURI, getWhiteLabel(context), idRoute);
	}

	/**
	 * Same scheme as the details URI: the cached template is formatted on every call with the
	 * white label, then the route id.
	 */
	private synchronized String _getDeleteRouteURI(Context context, long idRoute){
		if(deleteRouteURI == null){
			deleteRouteURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_DeleteRoutePath);
		}
		return String.format(deleteRouteURI, getWhiteLabel(context), idRoute);
	}

	/**
	 * Same per-call formatting as the details URI, with the white label first and the route id
	 * second.
	 */
	private synchronized String _getUpdateRouteURI(Context context, long idRoute){
		if(updateRouteURI == null){
			updateRouteURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_UpdateRoutePath);
		}
		return String.format(updateRouteURI, getWhiteLabel(context), idRoute);
	}

	private synchronized String _getSendRoutesURI(Context context){
		if(sendRoutesURI == null){
			sendRoutesURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_SendRoutesPath);
			sendRoutesURI = String.format(sendRoutesURI, getWhiteLabel(context));
		}
		return sendRoutesURI;
	}
	
	private synchronized String _getCreateUserFromTrackingPlatformURI(Context context){
		if(createUserFromTrackingPlatformURI == null){
			createUserFromTrackingPlatformURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_CreateUserFromTrackingPlatformPath);
			createUserFromTrackingPlatformURI = String.format(createUserFromTrackingPlatformURI, getWhiteLabel(context));
		}
		return createUserFromTrackingPlatformURI;
	}

	/**
	 * Same per-call formatting as the details URI, with the white label first and the route id
	 * second.
	 */
	private synchronized String _getFinishRouteURI(Context context, long idRoute) {
		if(finishRouteURI == null){
			finishRouteURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_FinishRoutePath);
		}
		return String.format(finishRouteURI, getWhiteLabel(context), idRoute);
	}

	/**
	 * Built once with the white label; the travel program id travels as a query parameter, not
	 * inside this URI.
	 */
	private synchronized String _getRoutesConfigURI(Context context){
		if(routesConfigURI == null){
			routesConfigURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_RoutesConfigURI);
			routesConfigURI = String.format(routesConfigURI, getWhiteLabel(context));
		}
		return routesConfigURI;
	}


	/**
	 * The template takes three arguments, in order: the white label, the route id and the event
	 * type.
	 */
	private synchronized String _getSendShareRouteEventURI(Context context, long idRoute, String type){
		if(sendShareRouteEventURI == null){
			sendShareRouteEventURI = context.getString(R.string.tBookingClient_routes_baseURI) + context.getString(R.string.tBookingClient_routes_SendShareRouteEventURI);
		}
		return String.format(sendShareRouteEventURI, getWhiteLabel(context), idRoute, type);
	}

	/**
	 * Built from the tracker resources rather than the routes ones, and formatted with the route
	 * id alone, with no white label.
	 */
	private synchronized String _getUploadRouteURI(Context context, long idRoute){
		if(uploadRouteURI == null){
			uploadRouteURI = context.getString(R.string.tBookingClient_tracker_baseURI) + context.getString(R.string.tBookingClient_tracker_uploadRoutePointsURI);
		}
		return String.format(uploadRouteURI, idRoute);
	}
}
