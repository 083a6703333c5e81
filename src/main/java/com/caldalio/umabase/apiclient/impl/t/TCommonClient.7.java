package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GeoEventBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.SendAnonPhoneValidationCodeRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.ValidateAnonPhoneCodeRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AnonPhoneValidationResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AnonPhoneValidationResultBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.AvailableAppVersionsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CardConditionsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CardConditionsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetGroupedHistoricBookingsResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GroupedHistoricBookingLineBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GroupedHistoricBookingsPeriodBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.RequestAnonPhoneCodeResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.RequestAnonPhoneCodeResultBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserDocumentBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.GeoRouteResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.GeoRouteResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsByPeriod;
import com.caldalio.umabase.model.booking.HistoricBookingLine;
import com.caldalio.umabase.model.booking.HistoricBookingsPeriod;
import com.caldalio.umabase.model.geo.GetGeoRouteRequest;
import com.caldalio.umabase.model.geo.GetGeoRouteResult;
import com.caldalio.umabase.model.user.AnonPhoneValidationResult;
import com.caldalio.umabase.model.user.CardConditions;
import com.caldalio.umabase.model.user.RequestAnonPhoneCodeResult;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.model.util.AppAvailableVersions;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class TCommonClient extends TBaseAPIClient implements ICommonClient {

    @Override
    public void updateLastUsedPaymentProfile(Context ctx, long idUserPaymentProfile) throws Exception {
        // Only a thrown exception reaches the caller. A null response, an unexpected type, a
        // missing meta or a non-2xx code is logged and the method returns normally.
        Exception exception = null;
        HashMap<String, String> debugParams;
        debugParams = new HashMap<>(1);
        try {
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
                        // Codes 200 to 299 count as success, so 204 passes and 302 is logged. A
                        // bad code is only logged; nothing is thrown.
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
            // The failure text is stored in debugParams before the rethrow below, so it is
            // recorded even though the method then fails.
            debugParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            exception = e;
        }
        // The rethrow happens after the catch so that the debugParams entry is always written
        // first.
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public void sendInitSessionEvent(Context ctx, Location location, long idUserPaymentProfile) throws Exception {
        Exception exception = null;
        HashMap<String, String> debugParams;
        debugParams = new HashMap<>(1);
        try {
            GeoEventBean geoEvent = new GeoEventBean();
            // The location must be non-null. A null location throws inside the try, is recorded in
            // debugParams, and is then rethrown.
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
        Exception exception = null;
        GetObjectResult<RequestAnonPhoneCodeResult> result;
        SendAnonPhoneValidationCodeRequestBean request;
        HashMap<String, String> debugParams;
        String errorMessage;

        debugParams = new HashMap<>(1);
        result = new GetObjectResult<>();
        request = new SendAnonPhoneValidationCodeRequestBean();
        // Removes a single leading plus sign, so "+44" is sent as "44". A second plus is kept, so
        // "++44" becomes "+44". A null prefix is passed through as null.
        request.prefixNumber = (prefixMobileNumber != null && prefixMobileNumber.startsWith("+") ? prefixMobileNumber.substring(1) : prefixMobileNumber);
        request.mobileNumber = mobileNumber;
        errorMessage = null;
        try {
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
                    // On success with no response body the requested object is null and the error
                    // stays null. Callers cannot tell this case from a valid empty answer by the
                    // error alone.
                    if (processMeta(bean.meta, debugParams)) {
                        // The nested mobileNumberValidation is only read when response exists.
                        // Otherwise null is passed, and the builder maps it to a null result.
                        result.setRequestedObject(_buildRequestAnonPhoneCodeResult(
                                bean.response == null ? null : bean.response.mobileNumberValidation));
                    } else {
                        Debug.e("TCommonBookingClient.processSendAnonPhoneValidationCode: Response has error code: " + bean);
                        // The server-supplied message is used as is and may itself be null. In
                        // that case the result carries neither an object nor an error.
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
        if (exception != null) {
            throw exception;
        }
        // The error is set only after the try block has completed without an exception. Null means
        // success; otherwise it holds a localized message or the server's message.
        result.setError(errorMessage);
        return result;
    }

    @Override
    public GetObjectResult<AnonPhoneValidationResult> processValidateAnonPhoneCode(Context ctx, String prefixMobileNumber, String mobileNumber, String validationCode) throws Exception {
        Exception exception = null;
        GetObjectResult<AnonPhoneValidationResult> result;
        ValidateAnonPhoneCodeRequestBean request;
        HashMap<String, String> debugParams;
        String errorMessage;

        debugParams = new HashMap<>(1);
        result = new GetObjectResult<>();
        request = new ValidateAnonPhoneCodeRequestBean();
        // Same prefix rule as the send-code request: one leading "+" is removed and null stays
        // null.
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
                    if (processMeta(bean.meta, debugParams)) {
                        result.setRequestedObject(_buildAnonPhoneValidationResult(bean.response));
                    } else {
                        Debug.e("TCommonBookingClient.processValidateAnonPhoneCode: Response has error code: " + bean);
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
        return processAPICallWithObjectResult(ctx,
                TRequest.newGetRequest(_getCardConditionsURI(ctx),
                        null,
                        new DefaultResponseBeanParser(CardConditionsResponseWrapperBean.class)),
                (bean, result) -> {
                    // A missing response body gives null card conditions rather than an error.
                    result.setRequestedObject(_buildCardConditions(bean.response));
                });
    }

    /**
     * Maps null to null; only the business-type prefix numbers are copied.
     */
    private CardConditions _buildCardConditions(CardConditionsBean bean) {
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
        Exception exception = null;
        GetObjectResult<GetGeoRouteResult> result;
        HashMap<String, String> debugParams;
        String errorMessage;

        debugParams = new HashMap<>(1);
        result = new GetObjectResult<>();
        errorMessage = null;
        // Coordinates go as query parameters in a fixed order. Double.toString formats 40.5 as
        // "40.5", but values below 0.001 in magnitude use exponent form, for example 1.0E-4.
        ArrayList<NameValuePair> params = new ArrayList<>(4);
        params.add(new NameValuePair("originLat", Double.toString(request.getOriLat())));
        params.add(new NameValuePair("originLon", Double.toString(request.getOriLon())));
        params.add(new NameValuePair("destinationLat", Double.toString(request.getDestLat())));
        params.add(new NameValuePair("destinationLon", Double.toString(request.getDestLon())));

        try {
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
                    if (processMeta(bean.meta, debugParams)) {
                         result.setRequestedObject(_buildGeoRouteResult(bean.response));
                    } else {
                        Debug.e("TCommonBookingClient.getGeoRoute: Response has error code: " + bean);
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

    /**
     * A missing body gives a null result; routePoints are handed over as received.
     */
    private GetGeoRouteResult _buildGeoRouteResult(GeoRouteResponseBean bean) {
        return bean != null ? new GetGeoRouteResult(bean.routePoints) : null;
    }

    @Override
    public ServerMaintenanceStatusMessage[] getServerMaintenanceMessages(Context ctx) throws Exception {
        String url;
        ServerMaintenanceStatusMessage[] result;
        url = _getServerMaintenanceMessagesURI(ctx);
        result = null;
        // With an empty or null URL no request is made and the method returns null, the same as a
        // failed call. Exceptions from _processRequest are not caught here and reach the caller
        // unchanged.
        if (!StringUtils.isEmpty(url)) {
            ArrayList<NameValuePair> params = new ArrayList<>(0);
            HashMap<String, String> debugParams = new HashMap<>(0);
            Object response = _processRequest(TRequest.newGetRequest(url,
                    params,
                    new DefaultResponseBeanParser(ServerMaintenanceStatusMessage[].class)),
                    debugParams, null, false, false);
            if (response == null) {
                Debug.e("TBookingClient.getServerMaintenanceMessages: No response");
            } else {
                // The body must parse as an array of messages. Any other type is logged and null
                // is returned.
                if (response instanceof ServerMaintenanceStatusMessage[]) {
                    result = (ServerMaintenanceStatusMessage[]) response;
                } else {
                    Debug.e("TBookingClient.getServerMaintenanceMessages: Unexpected response structure: " + response);
                }
            }
        }
        return result;
    }
    /**
     * Maps null to null; only the user email is carried over.
     */
    private AnonPhoneValidationResult _buildAnonPhoneValidationResult(AnonPhoneValidationResultBean bean) {
        AnonPhoneValidationResult result;
        if (bean != null) {
            result = new AnonPhoneValidationResult();
            result.setUserEmail(bean.userEmail);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Maps null to null. The validation code is copied together with the number parts and the SMS
     * send result.
     */
    private RequestAnonPhoneCodeResult _buildRequestAnonPhoneCodeResult(RequestAnonPhoneCodeResultBean bean) {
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
        UserDocument[] result;
        if (beans != null) {
            // The output array keeps the input length and order. A null element yields null at the
            // same index.
            result = new UserDocument[beans.length];
            for (int i = 0; i < beans.length; i++) {
                result[i] = _buildUserDocument(beans[i]);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Maps null to null. dateCreated is copied as received, while the expiration and issue dates
     * are converted to UTC calendars.
     */
    private UserDocument _buildUserDocument(UserDocumentBean bean) {
        UserDocument result;
        if (bean != null) {
            result = new UserDocument();
            result.setId(bean.id);
            result.setDateCreated(bean.dateCreated);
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
     * Only a strictly positive value is read as epoch milliseconds. Zero or negative means the
     * date is absent and yields null. For example, 86400000 gives 1970-01-02 00:00 in UTC. The
     * calendar is fixed to UTC, so field reads do not depend on the device time zone.
     */
    private Calendar _buildCalendarForDccTS(long dccTS) {
        Calendar result;
        if (dccTS > 0) {
            result = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            result.setTimeInMillis(dccTS);
        } else {
            result = null;
        }
        return result;
    }

    private GroupedHistoricBookingsByPeriod _buildGroupedHistoricBookingsByPeriod(GetGroupedHistoricBookingsResponseBean bean, int page) {
        ArrayList<HistoricBookingsPeriod> bookingHistory;
        // A null or empty bookingHistory gives a null list, not an empty one, so consumers must
        // handle null. The page number is passed through unchanged in both cases.
        if (bean.bookingHistory != null && bean.bookingHistory.length > 0) {
            bookingHistory = new ArrayList<>(bean.bookingHistory.length);
            HistoricBookingsPeriod periodBookings;
            for (int i = 0; i < bean.bookingHistory.length; i++) {
                periodBookings = _buildGroupedHistoricBookingsPeriod(bean.bookingHistory[i]);
                // Periods that came back null (no bookings) are skipped. The result can therefore
                // be shorter than bean.bookingHistory, for example 3 input periods with one empty
                // yields 2.
                if (periodBookings != null) {
                    bookingHistory.add(periodBookings);
                }
            }
        } else {
            bookingHistory = null;
        }
        return new GroupedHistoricBookingsByPeriod(bookingHistory, page);
    }

    private HistoricBookingsPeriod _buildGroupedHistoricBookingsPeriod(GroupedHistoricBookingsPeriodBean bean) {
        HistoricBookingsPeriod result;
        ArrayList<HistoricBookingLine> bookingList;
        HistoricBookingLine bookingLine;
        // A period whose bookingList is null or empty becomes null rather than an empty period.
        // The caller drops nulls, so such a period never reaches the UI. The date is only copied
        // when at least one booking exists.
        if (bean.bookingList != null && bean.bookingList.length > 0) {
            result = new HistoricBookingsPeriod();
            bookingList = new ArrayList<>(bean.bookingList.length);
            for (int i = 0; i < bean.bookingList.length; i++) {
                bookingLine = _buildGroupedHistoricBookingLine(bean.bookingList[i]);
                // Each element of bookingList must be non-null, because the line builder reads its
                // fields without a check. Unlike periods, lines are never filtered out, so the
                // output list has exactly bean.bookingList.length entries.
                bookingList.add(bookingLine);
            }
            result.setBookings(bookingList);
            result.setDate(bean.date);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The bean must be non-null; every field is read without a check.
     */
    private HistoricBookingLine _buildGroupedHistoricBookingLine(GroupedHistoricBookingLineBean bean) {
        HistoricBookingLine result;

        result = new HistoricBookingLine();
        result.setBookingType(bean.family);
        result.setIconURL(bean.iconUrl);
        // The boxed idBooking may be null in the response. Unboxing null would throw, so it maps
        // to 0 instead.
        result.setIdBooking(bean.idBooking == null ? 0 : bean.idBooking);
        result.setFormattedPrice(bean.priceFormatted);
        result.setPaymentProfileDescription(bean.profileDescription);
        result.setTitle(bean.title);
        result.setTimeStamp(bean.timeStamp);
        // A missing pendingPrice is treated as false rather than unboxed, which would throw on
        // null.
        result.setPendingPrice(bean.pendingPrice == null ? false : bean.pendingPrice);
        return result;
    }

    @Override
    public AppAvailableVersions getAvailableAppVersions(Context ctx) throws Exception {
        String url;
        AppAvailableVersions result;
        url = _getAvailableAppVersionsURI(ctx);
        result = null;
        // An empty or null URL skips the request and returns null. As in
        // getServerMaintenanceMessages, exceptions propagate directly with no debugParams entry.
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
                    // A currentVersion of zero or less is treated like no answer and the method
                    // returns null. minVersion is only used when currentVersion is positive.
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
}
