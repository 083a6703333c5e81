/*
 * Implements the transit calls of the client API: tickets, stops, lines, live tracking, ticket
 * titles, validation, purchase and cancellation. Each public request method builds either a query
 * parameter list or a request bean written to JSON by JSONUtils.writeBean. It sends that through
 * the inherited _processRequest with a DefaultResponseBeanParser bound to the expected wrapper
 * class, then turns the parsed beans into model objects through the private _build helpers. All
 * calls but getRemoteSupplierType judge the reply by its meta code and put either the built object
 * or an error text into a GetObjectResult. Endpoint URIs come from synchronized getters that cache
 * a string joining a shared base URI to a per-endpoint resource and insert the white label and
 * ids. The builders copy bean fields into models and, with one exception for notifications, pass a
 * null bean through as null; several are static and use no instance state.
 */
package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ITransitClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PurchaseItemBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.CancelTicketRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.CheckTicketsByQRRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.GetBusStopsRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.PurchaseTicketRequest;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.PurchaseTitleTicketsRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.TransitGetLineTimesRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.ValidateTicketBTRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.ValidateTicketRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.ValidateTitleTicketsRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.requests.ValidateTransitQRRequest;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.BusLineDetailResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.BusStopDetailResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.BusStopTrackingResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.BusStopTrackingResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.BusStopsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.PurchaseTitleTicketsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.RecentTicketsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.SupplierTypeBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.SupplierTypeConfigBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TicketDetailsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TicketPurchaseResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitGeometryBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLineTimeEntryBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLineTimeEntryResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLineTimePeriodBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLineTimesBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLineTripRouteResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLineTripRouteResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLocationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitLocationPropertiesBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitPlanBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitPlanSectionBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitRouteBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTicketBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTicketCodeResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTicketCodeResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTicketFieldBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTicketPassBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTicketStyledTextFieldBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTitlesResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitTitlesResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.ValidateTicketResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.ValidateTitleTicketsResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.ValidateTitleTicketsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.ValidateTransitQRResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.ValidateTransitQRResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.BusStopLineTrackingInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.BusStopNotificationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.BusTrackingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusLineBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusLineDetailBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusStopBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusStopDetailBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTicketPurchaseSummaryBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleServiceBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleTagBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleTicketPurchaseItemBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleTicketPurchaseSummaryBean;
import com.caldalio.umabase.apiclient.impl.t.exceptions.ThereIsAlreadyActiveTicketException;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.booking.BookingNotification;
import com.caldalio.umabase.model.transit.BusStopLineTrackingInfo;
import com.caldalio.umabase.model.transit.BusStopTrackingInfo;
import com.caldalio.umabase.model.transit.BusTracking;
import com.caldalio.umabase.model.transit.SupplierType;
import com.caldalio.umabase.model.transit.SupplierTypeConfig;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusLineDetail;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitBusStopDetail;
import com.caldalio.umabase.model.transit.TransitGeometry;
import com.caldalio.umabase.model.transit.TransitLineTimeEntry;
import com.caldalio.umabase.model.transit.TransitLineTimePeriod;
import com.caldalio.umabase.model.transit.TransitLineTimes;
import com.caldalio.umabase.model.transit.TransitLineTripRoute;
import com.caldalio.umabase.model.transit.TransitLocation;
import com.caldalio.umabase.model.transit.TransitLocationProperties;
import com.caldalio.umabase.model.transit.TransitPlan;
import com.caldalio.umabase.model.transit.TransitPlanLeg;
import com.caldalio.umabase.model.transit.TransitRoute;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketCodeResult;
import com.caldalio.umabase.model.transit.TransitTicketField;
import com.caldalio.umabase.model.transit.TransitTicketPass;
import com.caldalio.umabase.model.transit.TransitTicketPurchaseSummary;
import com.caldalio.umabase.model.transit.TransitTicketStyledTextField;
import com.caldalio.umabase.model.transit.TransitTitle;
import com.caldalio.umabase.model.transit.TransitTitleListResult;
import com.caldalio.umabase.model.transit.TransitTitleService;
import com.caldalio.umabase.model.transit.TransitTitleTag;
import com.caldalio.umabase.model.transit.TransitTitleTicketPurchaseItem;
import com.caldalio.umabase.model.transit.TransitTitleTicketPurchaseSummary;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.transit.ValidateTitleTicketsResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.PurchaseItem;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectExtendedResult;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TTransitClient extends TBaseAPIClient implements ITransitClient {

    /** The cancel ticket URI */
    private volatile String cancelTicketURI;

    /** The purchase ticket URI */
    private volatile String purchaseTicketURI;

    /** The get dynamic ticket qr URI */
    private volatile String getDynamicTicketQRURI;

    /** The check tickets by qr URI */
    private volatile String checkTicketsByQRURI;

    /** The get destination stops URI */
    private volatile String getDestinationStopsURI;

    /** The get user recent tickets URI */
    private volatile String getRecentTicketsURI;

    /** The active tickets URI */
    private volatile String activeTicketsURI;

    /** The get ticket detail URI */
    private volatile String ticketDetailURI;

    /** The get ticket pdf URI */
    private volatile String ticketPDFURI;

    /** The validate ticket qr URI */
    private volatile String validateTicketQRURI;

    /** The bus stops URI */
    private volatile String busStopsURI;

    /** The bus stop detail URI */
    private volatile String busStopDetailsURI;

    /** The bus stop tracking URI */
    private volatile String busStopTrackingURI;

    /** The bus line detail URI */
    private volatile String busLineDetailURI;

    /** The titles URI */
    private volatile String titlesURI;

    /** The validate ticket by code URI */
    private volatile String validateTicketByCodeURI;

    /** The validate ticket by bluetooth URI */
    private volatile String validateTicketByBTURI;

    /** The validate title tickets URI */
    private volatile String validateTitleTicketsURI;

    /** The get transit line times URI */
    private volatile String getTransitLineTimesURI;

    /** The get transit line trip route URI */
    private volatile String transitLineTripRouteURI;

    /** The purchase title tickets URI */
    private volatile String purchaseTitleTicketsURI;

    /** The remote supplier type config URI */
    private String remoteSupplierTypeConfigURI;

    /**
     * Only delegates to the base class. No URI is resolved here, since every URI field is filled
     * lazily on first use by its own getter.
     */
    @Override
    public void init(final AppController controller) {
        super.init(controller);
    }


    /**
     * Fetches the tickets of one payment profile with a GET whose ids live in the path, not the
     * query: urlParams stays empty and _getRecentTicketsURI formats the white label and
     * idUserPaymentProfile into the cached template. The result object holds null, not an empty
     * array, when the server sends no tickets, because _buildTickets maps a null or empty bean
     * array to null. The null, type, meta and 2xx checks below are the pattern most request
     * methods in this class repeat.
     */
    @Override
    public GetObjectResult<TransitTicket[]> getRecentTickets(final Context context,
                                                             long idUserPaymentProfile) throws Exception {

        // The result object is created up front so that any branch below can set the error text or
        // the built object. It is returned only when no exception is pending.
        GetObjectResult<TransitTicket[]> response = new GetObjectResult<>();

        // Per-call map handed to _processRequest and processMeta. The branches below add a
        // "Response" entry describing local failures, such as an unexpected bean type or an
        // exception.
        HashMap<String, String> oResponse = new HashMap<>(1);

        // Holds an exception thrown in the try block so that setError still runs before the
        // exception is rethrown at the end.
        Exception exception = null;
        // Stays null on success; each failure branch assigns a user-facing text from the server
        // meta or from a string resource.
        String errorMsg = null;

        try {

            // Calling to the service
            List<NameValuePair> urlParams = new ArrayList<>(0);
            // _processRequest returns whatever DefaultResponseBeanParser produced, typed as
            // Object, so the branches below test for null and for the wrapper class before
            // casting.
            Object httpResponse = _processRequest(
                    TRequest.newGetRequest(_getRecentTicketsURI(context, idUserPaymentProfile),
                            urlParams, new DefaultResponseBeanParser(RecentTicketsResponseWrapperBean.class)), oResponse);

            // A null return is read as no answer at all and gets the try-later message, not the
            // server error message used for malformed replies.
            if (httpResponse == null) {
                Debug.e("TTransitClient.getRecentTickets: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof RecentTicketsResponseWrapperBean) {
                // Reset here and again on a 2xx code; every other path through this branch
                // overwrites it with a text.
                errorMsg = null;

                final RecentTicketsResponseWrapperBean responseBean = (RecentTicketsResponseWrapperBean)httpResponse;
                // processMeta runs before the meta is null-checked, so it receives null when the
                // server left the meta out.
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    // Any code from 200 to 299 inclusive counts as success. For example, a 204
                    // with no response body yields a result with neither an object nor an error.
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        // A missing response body is not treated as an error: the result keeps a
                        // null object and a null error.
                        if (responseBean.response != null) {
                            TransitTicket[] recentTickets = _buildTickets(responseBean.response.tickets);
                            response.setRequestedObject(recentTickets);
                        }
                    } else {
                        // Non-2xx branch: logs the whole meta, then prefers the server's own
                        // errorMessage over the generic resource string.
                        Debug.e("TTransitClient.getRecentTickets: Bad response code " + responseBean.meta);

                        // When StringUtils.isNoEmpty rejects the server text, for example a null
                        // or empty errorMessage, the generic error string is shown instead.
                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    // A parsed wrapper with no meta cannot be judged, so it is reported as a
                    // server error even if a response body is present.
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getRecentTickets: Response contains no data: " + responseBean);
                }

            } else {
                // The parser produced some other type. The error text matches the missing-meta
                // case, and the marker below in oResponse is what tells the two apart.
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getRecentTickets: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            // The try block stops at the first throw, so only one exception is ever held; its
            // message is copied into oResponse next.
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        // Runs on every path, the exception path included, so the error text is recorded before
        // any rethrow. After a throw, the caller gets the exception, not this result.
        response.setError(errorMsg);

        if (exception != null){
            // Rethrows the held exception unchanged, so callers see the exact type raised by the
            // request layer or by a builder.
            throw exception;
        }

        return response;
    }


    /**
     * Same flow as getRecentTickets, but the endpoint takes no profile id. Its URI is cached with
     * the white label already applied, so each call after the first reuses one finished string.
     * The reply is parsed as RecentTicketsResponseWrapperBean, the wrapper the recent tickets and
     * QR check calls also use.
     */
    @Override
    public GetObjectResult<TransitTicket[]> getActiveTickets(final Context context) throws Exception {

        GetObjectResult<TransitTicket[]> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Calling to the service
            List<NameValuePair> urlParams = new ArrayList<>(0);
            // No query parameters are sent; the path alone selects the active tickets endpoint.
            Object httpResponse = _processRequest(
                    TRequest.newGetRequest(_getActiveTicketsURI(context), urlParams, new DefaultResponseBeanParser(RecentTicketsResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.getActiveTickets: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof RecentTicketsResponseWrapperBean) {
                errorMsg = null;

                final RecentTicketsResponseWrapperBean responseBean = (RecentTicketsResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                // The meta checks match getRecentTickets: a missing meta becomes a server error,
                // and a non-2xx code becomes the server text or the generic message.
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // A null or empty tickets array becomes a null result object, so an
                            // empty active list and a missing body look the same to the caller.
                            TransitTicket[] activeTickets = _buildTickets(responseBean.response.tickets);
                            response.setRequestedObject(activeTickets);
                        }
                    } else {
                        Debug.e("TTransitClient.getActiveTickets: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getActiveTickets: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getActiveTickets: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Sends a scanned QR code with the paying profile, the origin stop and any booking break
     * answers as a POST body. It returns the purchase summary and wallet payment validation that
     * _buildValidateTicketQRResult builds from the reply.
     */
    @Override
    public GetObjectResult<ValidateTicketQRResult> processQRCode(final Context context, final long idUserPaymentProfile,
                                                                 final String qrCode, final String idStopOrigin,
                                                                 final BookingBreak[] bookingBreaks) throws Exception {

        GetObjectResult<ValidateTicketQRResult> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            ValidateTransitQRRequest requestBean = new ValidateTransitQRRequest();
            // The same fixed entryChannel value is set in all four request beans in this class
            // that carry it: QR validation, single purchase, title validation and title purchase.
            requestBean.entryChannel = 12;
            requestBean.idUserPaymentProfile = idUserPaymentProfile;
            requestBean.qrCode = qrCode;
            // Passed through as given; a null origin stays null in the bean.
            requestBean.idStopOrigin = idStopOrigin;
            // Only visible, non-null breaks are sent. A null or empty array leaves bookingBreaks
            // null in the bean instead of an empty list.
            requestBean.bookingBreaks = _buildBreakValues(bookingBreaks);

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPostRequest(_getValidateTicketQRURI(context), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(ValidateTransitQRResponseWrapperBean.class)), oResponse);

            // The reply handling below follows the same null, type, meta and 2xx checks as
            // getRecentTickets.
            if (httpResponse == null) {
                Debug.e("TTransitClient.processQRCode: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof ValidateTransitQRResponseWrapperBean) {
                errorMsg = null;

                final ValidateTransitQRResponseWrapperBean responseBean = (ValidateTransitQRResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                // A wrapper without meta is a server error here too, whether or not a response
                // body was parsed.
                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // _buildValidateTicketQRResult returns null only for a null bean,
                            // which this branch has already excluded, so a non-null response here
                            // always yields a result object.
                            ValidateTicketQRResult validationResult = _buildValidateTicketQRResult(responseBean.response);
                            response.setRequestedObject(validationResult);
                        }
                    } else {
                        Debug.e("TTransitClient.processQRCode: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.processQRCode: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.processQRCode: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }

    /**
     * Copies visible booking breaks into request beans, keeping the config id, order, title and
     * value. For example, three breaks where one is null and one is invisible produce a
     * one-element array. If every element is skipped, the result is an empty array, while a null
     * or empty input gives null. Input order is kept.
     */
    private BookingBreakBean[] _buildBreakValues(final BookingBreak[] bookingBreaks){
        BookingBreakBean[] bookingBreakValues = null;

        if((bookingBreaks != null) && (bookingBreaks.length > 0)){
            // Capacity is only a size hint; the list grows if needed and usually ends shorter,
            // because skipped breaks are not added.
            List<BookingBreakBean> auxBeans = new ArrayList<>(bookingBreaks.length);
            BookingBreakBean beanClone;

            // The order field is copied, not recomputed, so gaps left by skipped breaks remain in
            // the values sent.
            for(int i=0; i<bookingBreaks.length; i++){
                BookingBreak bookingBreak = bookingBreaks[i];
                // Null slots and invisible breaks are dropped before sending; both checks run per
                // element.
                if((bookingBreak != null) && (!bookingBreak.isInvisible())){
                    // A new bean is made for each kept break, so the request never shares an
                    // object with the caller's model array.
                    beanClone = new BookingBreakBean();
                    beanClone.idBookingBreakConfig = bookingBreak.getIdBookingBreakConfig();
                    beanClone.order = bookingBreak.getOrder();
                    beanClone.title = bookingBreak.getTitle();
                    beanClone.value = bookingBreak.getValue();

                    auxBeans.add(beanClone);
                }
            }

            // A zero-length seed array lets toArray size the result to the number of kept breaks.
            bookingBreakValues = auxBeans.toArray(new BookingBreakBean[0]);
        }

        return bookingBreakValues;
    }


    /**
     * Buys the ticket identified by idTicketUnborn with a PUT carrying the profile and the QR
     * code. A 423 meta code throws ThereIsAlreadyActiveTicketException; the method's own catch
     * holds it and rethrows it after setError, so the caller receives that specific type while
     * errorMsg is still null. Any other non-2xx code becomes an error text in the result.
     */
    @Override
    public GetObjectResult<TransitTicket> processTicketPurchase(final Context context, final long idTicketUnborn,
                                                                final long idUserPaymentProfile, final String qrCode)
            throws ThereIsAlreadyActiveTicketException, Exception {

        GetObjectResult<TransitTicket> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            PurchaseTicketRequest requestBean = new PurchaseTicketRequest();
            // Same fixed entryChannel as the other purchase and validation beans.
            requestBean.entryChannel = 12;
            requestBean.idUserPaymentProfile = idUserPaymentProfile;
            requestBean.qrCode = qrCode;
            // Sent unchanged; the method applies no check on the id's value.
            requestBean.idTicketUnborn = idTicketUnborn;

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPutRequest(_getPurchaseTicketURI(context), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(TicketPurchaseResponseWrapperBean.class)), oResponse);

            // The no-response and unexpected-type branches match getRecentTickets; only the meta
            // branch differs because of the 423 check.
            if (httpResponse == null) {
                Debug.e("TTransitClient.processTicketPurchase: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof TicketPurchaseResponseWrapperBean) {
                errorMsg = null;

                final TicketPurchaseResponseWrapperBean responseBean = (TicketPurchaseResponseWrapperBean) httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    // 423: the user already has an active ticket
                    if (responseBean.meta.code == 423) {
                        // Thrown inside the try, so it passes through the catch below and is
                        // rethrown only after the result's error has been set to null.
                        throw new ThereIsAlreadyActiveTicketException(responseBean.meta.errorMessage);

                    } else {
                        // Reached only for codes other than 423; the 2xx test is the same as in
                        // the other calls.
                        if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                            errorMsg = null;

                            if (responseBean.response != null) {
                                // The ticket sits under ticketMessage in this wrapper; a null
                                // ticketMessage leaves the result object null with no error.
                                TransitTicket ticket = _buildTicket(responseBean.response.ticketMessage);
                                response.setRequestedObject(ticket);
                            }
                        } else {
                            Debug.e("TTransitClient.processTicketPurchase: Bad response code " + responseBean.meta);

                            if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                                errorMsg = responseBean.meta.errorMessage;

                            } else {
                                errorMsg = context.getString(R.string.tbooking_error_genericError);
                            }
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.processTicketPurchase: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.processTicketPurchase: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Loads one ticket by id with a GET. The id and white label are formatted into the path, and
     * the parameter list stays empty. The ticket is read from response.ticketMessage, the same
     * field the purchase reply uses, and built by _buildTicket.
     */
    @Override
    public GetObjectResult<TransitTicket> getTicketDetail(final Context context, final long idTicket) throws Exception {

        GetObjectResult<TransitTicket> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Calling to the service
            List<NameValuePair> urlParams = new ArrayList<>(2);
            // The initial capacity of two has no effect on the request; nothing is added to
            // urlParams.
            Object httpResponse = _processRequest(
                    TRequest.newGetRequest(_getTicketDetailURI(context, idTicket), urlParams,
                            new DefaultResponseBeanParser(TicketDetailsResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.getTicketDetail: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof TicketDetailsResponseWrapperBean) {
                errorMsg = null;

                final TicketDetailsResponseWrapperBean responseBean = (TicketDetailsResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // A null ticketMessage gives a successful result with no ticket.
                            TransitTicket ticket = _buildTicket(responseBean.response.ticketMessage);
                            response.setRequestedObject(ticket);
                        }
                    } else {
                        Debug.e("TTransitClient.getTicketDetail: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getTicketDetail: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getTicketDetail: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Asks for the stops inside a map box given by its north-east and south-west corners,
     * optionally with the user's position, and keeps only stops whose supplier type is known to
     * the controller. The box is always sent; the position is sent only when at least one
     * coordinate is non-zero. isVisiblePin travels as the bean's autoselected flag.
     */
    @Override
    public GetObjectResult<TransitBusStop[]> requestStops(final Context context,
                                                          final long idUserPaymentProfile,
                                                          final long idTravelProgram,
                                                          final double userLat, final double userLon,
                                                          final double latNE, final double lonNE,
                                                          final double latSW, final double lonSW,
                                                          final boolean isVisiblePin) throws Exception {

        GetObjectResult<TransitBusStop[]> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            GetBusStopsRequestBean requestBean = new GetBusStopsRequestBean();
            // The profile and travel program ids are copied as given, zero included; only the user
            // coordinates are conditional.
            requestBean.idUserPaymentProfile = idUserPaymentProfile;
            requestBean.idTravelProgram = idTravelProgram;
            // (0, 0) means no position. For example, userLat 0 and userLon 0 leave the bean's
            // defaults, while userLat 40.4 and userLon 0 send both values.
            if((userLat != 0) || (userLon != 0)){
                requestBean.userLat = userLat;
                requestBean.userLon = userLon;
            }
            // The four box coordinates are set whatever their values, so a zero-area box is sent
            // as it is.
            requestBean.latNE = latNE;
            requestBean.latSW = latSW;
            requestBean.lonNE = lonNE;
            requestBean.lonSW = lonSW;
            // The caller's isVisiblePin is renamed to autoselected here; each stop in the reply
            // has its own autoSelected, which _buildBusStop copies.
            requestBean.autoselected = isVisiblePin;

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPostRequest(_getBusStopsURI(context), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(BusStopsResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.requestStops: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof BusStopsResponseWrapperBean) {
                // Unlike getRecentTickets, errorMsg is not reset in this branch, but it is still
                // null from its declaration when this branch is reached.
                final BusStopsResponseWrapperBean responseBean = (BusStopsResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // Passing true turns on the supplier type filter, so the array can be
                            // shorter than the server's list. A stop with an unknown type is
                            // dropped without any error.
                            TransitBusStop[] stops = _buildBusStops(responseBean.response.stops, true);
                            response.setRequestedObject(stops);
                        }
                    } else {
                        Debug.e("TTransitClient.requestStops: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.requestStops: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.requestStops: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }
    

    /**
     * Loads one stop's detail with a GET whose path holds the stop id and whose query always holds
     * the profile, travel program and user coordinates. The response's stop and its separate
     * bookingBreaks array are combined by _buildBusStopDetail into one TransitBusStopDetail.
     */
    @Override
    public GetObjectResult<TransitBusStopDetail> requestStopDetail(final Context context, final String idStop,
                                                                   final long idUserPaymentProfile,
                                                                   final long idTravelProgram, final double userLat,
                                                                   final double userLon) throws Exception {

        GetObjectResult<TransitBusStopDetail> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Adding request URL params
            List<NameValuePair> urlParams = new ArrayList<>(4);
            // All four query values are added unconditionally, so the order and count of the query
            // parameters are fixed for this endpoint.
            urlParams.add(new NameValuePair("idUserPaymentProfile", idUserPaymentProfile));
            urlParams.add(new NameValuePair("idTravelProgram", idTravelProgram));
            // Unlike requestStops, coordinates are sent even when both are 0, so the server
            // receives the zero values in that case.
            urlParams.add(new NameValuePair("userLat", userLat));
            urlParams.add(new NameValuePair("userLon", userLon));

            // Calling to the service
            Object httpResponse = _processRequest(TRequest.newGetRequest(_getBusStopDetailURI(context, idStop),
                    urlParams, new DefaultResponseBeanParser(BusStopDetailResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.requestStopDetail: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof BusStopDetailResponseWrapperBean) {
                final BusStopDetailResponseWrapperBean responseBean = (BusStopDetailResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // The stop and the booking breaks come from two sibling fields of the
                            // response. A null stop makes the result object null even if breaks
                            // were sent.
                            TransitBusStopDetail stopDetail = _buildBusStopDetail(responseBean.response.stop,
                                    responseBean.response.bookingBreaks);
                            response.setRequestedObject(stopDetail);
                        }
                    } else {
                        Debug.e("TTransitClient.requestStopDetail: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.requestStopDetail: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.requestStopDetail: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }
    

    /**
     * Loads a line's detail by id with a GET. The direction goes into the query only when it has
     * text, so a null or empty direction sends no query parameters. The response body itself is
     * the line detail bean and is passed whole to _buildBusLineDetail.
     */
    @Override
    public GetObjectResult<TransitBusLineDetail> requestLineDetail(final Context context, final String idLine,
                                                                   final String direction) throws Exception {

        GetObjectResult<TransitBusLineDetail> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Adding request URL params
            List<NameValuePair> urlParams = new ArrayList<>(1);
            // StringUtils.isNoEmpty filters out both null and empty directions before a parameter
            // is made.
            if(StringUtils.isNoEmpty(direction)){
                urlParams.add(new NameValuePair("direction", direction));
            }

            // Calling to the service
            Object httpResponse = _processRequest(TRequest.newGetRequest(_getBusLineDetailURI(context, idLine),
                    urlParams, new DefaultResponseBeanParser(BusLineDetailResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.requestLineDetail: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof BusLineDetailResponseWrapperBean) {
                final BusLineDetailResponseWrapperBean responseBean = (BusLineDetailResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // _buildBusLineDetail fills the line fields and an unfiltered stop
                            // list in one object.
                            TransitBusLineDetail lineDetail = _buildBusLineDetail(responseBean.response);
                            response.setRequestedObject(lineDetail);
                        }
                    } else {
                        Debug.e("TTransitClient.requestLineDetail: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.requestLineDetail: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.requestLineDetail: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }
    

    /**
     * Polls live tracking for a stop. The white label and stop id are formatted into the path, and
     * no query parameters are sent. Each line in the reply becomes a BusStopLineTrackingInfo with
     * its bus positions.
     */
    @Override
    public GetObjectResult<BusStopTrackingInfo> requestBusStopTracking(final Context context,
                                                                       final String idStop) throws Exception {

        GetObjectResult<BusStopTrackingInfo> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Adding request URL params
            List<NameValuePair> urlParams = new ArrayList<>(0);

            // Calling to the service
            Object httpResponse = _processRequest(TRequest.newGetRequest(_getBusStopTrackingURI(context, idStop),
                    urlParams, new DefaultResponseBeanParser(BusStopTrackingResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.requestBusStopTracking: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof BusStopTrackingResponseWrapperBean) {
                final BusStopTrackingResponseWrapperBean responseBean = (BusStopTrackingResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // The whole response bean goes to the builder; its lines array may be
                            // null, which leaves the tracking object with null lines.
                            BusStopTrackingInfo busStopTrackingInfo= _buildBusStopTrackingInfo(responseBean.response);
                            response.setRequestedObject(busStopTrackingInfo);
                        }
                    } else {
                        Debug.e("TTransitClient.requestBusStopTracking: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.requestBusStopTracking: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.requestBusStopTracking: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Lists the ticket titles and filter tags offered for a profile, optionally narrowed by origin
     * stop, destination stop and line. idUserPaymentProfile is always sent; each string filter is
     * added only when it has text. For example, a call with all three filters empty sends one
     * query parameter, and with all three set it sends four.
     */
    @Override
    public GetObjectResult<TransitTitleListResult> getTransitTitles(final Context context,
                                                                    final long idUserPaymentProfile,
                                                                    final String idOriginStop,
                                                                    final String idDestinationStop,
                                                                    final String idLine) throws Exception {

        GetObjectResult<TransitTitleListResult> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Adding request URL params
            List<NameValuePair> urlParams = new ArrayList<>(2);
            // The profile id is the one unconditional parameter; the list may grow past its
            // initial capacity of two when all filters are present.
            urlParams.add(new NameValuePair("idUserPaymentProfile", idUserPaymentProfile));
            // Each filter is checked on its own, so any subset of the three can be sent.
            if((StringUtils.isNoEmpty(idOriginStop))){
                urlParams.add(new NameValuePair("idOriginStop", idOriginStop));
            }
            if(StringUtils.isNoEmpty(idDestinationStop)){
                urlParams.add(new NameValuePair("idDestinationStop", idDestinationStop));
            }
            if(StringUtils.isNoEmpty(idLine)){
                urlParams.add(new NameValuePair("idLine", idLine));
            }

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newGetRequest(_getTransitTitlesURI(context), urlParams,
                            new DefaultResponseBeanParser(TransitTitlesResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.getTransitTitles: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof TransitTitlesResponseWrapperBean) {
                final TransitTitlesResponseWrapperBean responseBean = (TransitTitlesResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // The response is a TransitTitlesResponseBean holding both
                            // ticketTitles and tags; both go into one TransitTitleListResult.
                            TransitTitleListResult titlesResult = _buildTransitTitlesResult(responseBean.response);
                            response.setRequestedObject(titlesResult);
                        }
                    } else {
                        Debug.e("TTransitClient.getTransitTitles: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getTransitTitles: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getTransitTitles: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Wraps titles and tags together. A null bean gives a null result, while a null titles or tags
     * array leaves just that part null.
     */
    private TransitTitleListResult _buildTransitTitlesResult(final TransitTitlesResponseBean transitTitlesResponseBean){
        TransitTitleListResult transitTitleListResult = null;

        if(transitTitlesResponseBean != null){
            transitTitleListResult = new TransitTitleListResult();
            transitTitleListResult.setTitles(_buildTransitTitles(transitTitlesResponseBean.ticketTitles));
            transitTitleListResult.setTags(_buildTransitTitleTags(transitTitlesResponseBean.tags));
        }

        return transitTitleListResult;
    }


    /**
     * Maps tags one to one by index. A null array gives null, an empty array gives an empty array,
     * and null slots stay null.
     */
    private TransitTitleTag[] _buildTransitTitleTags(final TransitTitleTagBean[] transitTitleTagBeans){
        TransitTitleTag[] transitTitleTags = null;

        if(transitTitleTagBeans != null){
            transitTitleTags = new TransitTitleTag[transitTitleTagBeans.length];
            for(int i=0; i<transitTitleTagBeans.length; i++){
                transitTitleTags[i] = _buildTransitTitleTag(transitTitleTagBeans[i]);
            }
        }

        return transitTitleTags;
    }


    /**
     * Copies title and value only; a null bean gives null.
     */
    private TransitTitleTag _buildTransitTitleTag(final TransitTitleTagBean transitTitleTagBean){
        TransitTitleTag transitTitleTag = null;

        if(transitTitleTagBean != null){
            transitTitleTag = new TransitTitleTag();
            transitTitleTag.setTitle(transitTitleTagBean.title);
            transitTitleTag.setValue(transitTitleTagBean.value);
        }

        return transitTitleTag;
    }
    

    /**
     * Prices a basket of ticket titles for a supplier between two stops. Each PurchaseItem becomes
     * a PurchaseItemBean with its id, amount, service, line and start time, and the booking breaks
     * are filtered as in processQRCode. The reply is built into a wallet payment validation plus a
     * purchase summary.
     */
    @Override
    public GetObjectResult<ValidateTitleTicketsResult> validateTitleTickets(final Context context,
                                                                            final long idUserPaymentProfile, final long idSupplier,
                                                                            final String idOriginStop, final String idDestinationStop,
                                                                            final PurchaseItem[] purchaseItems,
                                                                            final BookingBreak[] bookingBreaks) throws Exception {

        GetObjectResult<ValidateTitleTicketsResult> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            ValidateTitleTicketsRequestBean requestBean = new ValidateTitleTicketsRequestBean();
            // Same fixed entryChannel as the other purchase and validation beans.
            requestBean.entryChannel = 12;
            requestBean.idUserPaymentProfile = idUserPaymentProfile;
            requestBean.idSupplier = idSupplier;
            // Both stop ids are copied as given, null included; no text check is made here, unlike
            // getTransitTitles.
            requestBean.idOriginStop = idOriginStop;
            requestBean.idDestinationStop = idDestinationStop;

            // purchaseItems and each of its elements must be non-null. A null throws
            // NullPointerException inside the try, which is held and rethrown like any other
            // failure, after setError.
            PurchaseItemBean[] purchaseList = new PurchaseItemBean[purchaseItems.length];
            PurchaseItem item;
            PurchaseItemBean itemClone;
            for(int i=0; i<purchaseItems.length; i++){
                item = purchaseItems[i];
                // The id and amount go through the PurchaseItemBean constructor. The other three
                // fields are assigned afterwards and are copied whatever their values.
                itemClone = new PurchaseItemBean(item.getId(), item.getAmount());
                itemClone.idSupplierService = item.getServiceId();
                itemClone.idBusLine = item.getLineId();
                itemClone.timeServiceStart = item.getTimeServiceStart();
                // Slots match input positions, so the server receives the items in the caller's
                // order.
                purchaseList[i] = itemClone;
            }
            requestBean.purchaseList = purchaseList;
            // Uses the same visible-only break filter as processQRCode, so null or empty input
            // leaves bookingBreaks null.
            requestBean.bookingBreaks = _buildBreakValues(bookingBreaks);

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPostRequest(_getValidateTitleTicketsURI(context), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(ValidateTitleTicketsResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.validateTitleTickets: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof ValidateTitleTicketsResponseWrapperBean) {
                final ValidateTitleTicketsResponseWrapperBean responseBean = (ValidateTitleTicketsResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // _buildValidateTitleTicketsResult fills both parts independently;
                            // either may be null if the server left it out.
                            ValidateTitleTicketsResult validationResult = _buildValidateTitleTicketsResult(responseBean.response);
                            response.setRequestedObject(validationResult);
                        }
                    } else {
                        Debug.e("TTransitClient.validateTitleTickets: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.validateTitleTickets: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.validateTitleTickets: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }
    

    /**
     * Buys the tickets listed in idTicketUnbornList for a profile and supplier with a POST. A 423
     * code raises ThereIsAlreadyActiveTicketException through the same hold-and-rethrow path as
     * processTicketPurchase. On 2xx, the purchased tickets come back as an array, or as null when
     * the server sends none.
     */
    @Override
    public GetObjectResult<TransitTicket[]> processTitleTicketsPurchase(final Context context,
                                                                        final long idUserPaymentProfile,
                                                                        final long idSupplier,
                                                                        final long[] idTicketUnbornList)
            throws ThereIsAlreadyActiveTicketException, Exception{

        GetObjectResult<TransitTicket[]> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            PurchaseTitleTicketsRequestBean requestBean = new PurchaseTitleTicketsRequestBean();
            // Same fixed entryChannel as the other purchase and validation beans.
            requestBean.entryChannel = 12;
            requestBean.idUserPaymentProfile = idUserPaymentProfile;
            requestBean.idSupplier = idSupplier;
            // The list is sent as given; no check for null or empty is made here.
            requestBean.idTicketUnbornList = idTicketUnbornList;

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPostRequest(_getTitleTicketsPurchaseURI(context), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(PurchaseTitleTicketsResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.processTitleTicketsPurchase: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof PurchaseTitleTicketsResponseWrapperBean) {
                final PurchaseTitleTicketsResponseWrapperBean responseBean = (PurchaseTitleTicketsResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    // 423: the user already has an active ticket
                    if (responseBean.meta.code == 423) {
                        // Thrown inside the try, so the catch holds it and the method rethrows it
                        // after the error text is set to null.
                        throw new ThereIsAlreadyActiveTicketException(responseBean.meta.errorMessage);

                    } else {
                        if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                            errorMsg = null;

                            if (responseBean.response != null) {
                                // The reply's tickets array goes through _buildTickets, so an
                                // empty list and a missing list both give a null object.
                                TransitTicket[] tickets = _buildTickets(responseBean.response.tickets);
                                response.setRequestedObject(tickets);
                            }
                        } else {
                            Debug.e("TTransitClient.processTitleTicketsPurchase: Bad response code " + responseBean.meta);

                            if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                                errorMsg = responseBean.meta.errorMessage;

                            } else {
                                errorMsg = context.getString(R.string.tbooking_error_genericError);
                            }
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.processTitleTicketsPurchase: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.processTitleTicketsPurchase: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }
    

    /**
     * Validates a ticket with a code the user presents, using a PUT to a path that holds the
     * ticket id. The body carries the validation content, an optional pass id and an optional
     * position. The reply's response field is itself a ticket bean, built by _buildTicket.
     */
    @Override
    public GetObjectResult<TransitTicket> processTicketValidationByCode(final Context context, final long idTicket,
                                                                        final long idTicketPass,
                                                                        final String validationContent,
                                                                        final double lat, final double lon)
            throws Exception {

        GetObjectResult<TransitTicket> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            ValidateTicketRequestBean requestBean = new ValidateTicketRequestBean();
            // The validation content is sent as given, null included.
            requestBean.validationContent = validationContent;
            // Pass ids of 0 or below are left out, so the bean keeps its default value for that
            // field.
            if(idTicketPass>0){
                requestBean.idTicketPass = idTicketPass;
            }
            // Same (0, 0) rule as requestStops: for example, lat 0 and lon -3.7 sends both, while
            // lat 0 and lon 0 sends neither.
            if((lat != 0) || (lon != 0)){
                requestBean.lat = lat;
                requestBean.lon = lon;
            }

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPutRequest(_getTicketValidationByCodeURI(context, idTicket), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(ValidateTicketResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.processTicketValidationByCode: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof ValidateTicketResponseWrapperBean) {
                final ValidateTicketResponseWrapperBean responseBean = (ValidateTicketResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // Unlike the detail and purchase calls, this reply has no
                            // ticketMessage level; response is the ticket bean itself.
                            TransitTicket ticket = _buildTicket(responseBean.response);
                            response.setRequestedObject(ticket);
                        }
                    } else {
                        Debug.e("TTransitClient.processTicketValidationByCode: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.processTicketValidationByCode: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.processTicketValidationByCode: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }
    

    /**
     * Fetches the stops the server returns for an origin stop and supplier id. Both ids and the
     * white label are formatted into the path, and null is passed as the query list. The stops go
     * through the same supplier type filter as requestStops.
     */
    @Override
    public GetObjectResult<TransitBusStop[]> getDestinationBusStops(final Context context,
                                                                    final String idOriginStop,
                                                                    final String idSupplier) throws Exception {

        GetObjectResult<TransitBusStop[]> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Adding request URL params
            List<NameValuePair> urlParams = null;

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newGetRequest(_getDestinationBusStopsURI(context, idOriginStop, idSupplier), urlParams,
                            new DefaultResponseBeanParser(BusStopsResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.getDestinationBusStops: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof BusStopsResponseWrapperBean) {
                final BusStopsResponseWrapperBean responseBean = (BusStopsResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // Filtering is on here as well, so stops of unknown supplier types are
                            // dropped from the result.
                            TransitBusStop[] stops = _buildBusStops(responseBean.response.stops, true);
                            response.setRequestedObject(stops);
                        }
                    } else {
                        Debug.e("TTransitClient.getDestinationBusStops: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getDestinationBusStops: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getDestinationBusStops: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Validates a ticket against a beacon with a PUT carrying the validation content, beacon id,
     * pass id and optional position. It returns a GetObjectExtendedResult whose IO error flag
     * separates transport-level failures from server refusals. No response, a missing meta, an
     * unexpected type and an exception set the flag; a non-2xx meta code does not.
     */
    @Override
    public GetObjectExtendedResult<TransitTicket> processTicketValidationByBluetooth(final Context context, final long idTicket,
                                                                             final long idTicketPass,
                                                                             final String validationContent,
                                                                             final String idBeacon, final double lat,
                                                                             final double lon) throws Exception {
        GetObjectExtendedResult<TransitTicket> response = new GetObjectExtendedResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            ValidateTicketBTRequestBean requestBean = new ValidateTicketBTRequestBean();
            // The content and beacon id are sent as given, null included.
            requestBean.validationContent = validationContent;
            requestBean.idBeacon = idBeacon;
            // Unlike validation by code, the pass id is sent even when it is 0 or negative.
            requestBean.idTicketPass = idTicketPass;
            // Same (0, 0) rule as the other position fields: both are sent if either is non-zero.
            if((lat != 0) || (lon != 0)){
                requestBean.lat = lat;
                requestBean.lon = lon;
            }

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPutRequest(_getTicketValidationByBTURI(context, idTicket), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(ValidateTicketResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.processTicketValidationByBluetooth: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);
                // Marked as an IO error: the server gave no usable answer, which the caller can
                // handle differently from a refusal carried in the meta.
                response.setIsIOError(true);

            } else if (httpResponse instanceof ValidateTicketResponseWrapperBean) {
                final ValidateTicketResponseWrapperBean responseBean = (ValidateTicketResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            TransitTicket ticket = _buildTicket(responseBean.response);
                            response.setRequestedObject(ticket);
                        }
                    } else {
                        // A non-2xx code leaves the IO flag unset, since the server did answer and
                        // gave a reason.
                        Debug.e("TTransitClient.processTicketValidationByBluetooth: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    // A wrapper without meta is also flagged as an IO error, as is the
                    // unexpected-type branch below.
                    response.setIsIOError(true);
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.processTicketValidationByBluetooth: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                response.setIsIOError(true);
                Debug.e("TTransitClient.processTicketValidationByBluetooth: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            // The flag is set in the catch as well, before the exception is held for rethrow.
            response.setIsIOError(true);
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }
    

    /**
     * Asks which tickets match a scanned QR code with a POST whose body holds only the code. The
     * reply uses the same ticket list wrapper as the recent and active ticket calls.
     */
    @Override
    public GetObjectResult<TransitTicket[]> checkTicketsByQR(final Context context, final String qrCode) throws Exception {

        GetObjectResult<TransitTicket[]> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            CheckTicketsByQRRequestBean requestBean = new CheckTicketsByQRRequestBean();
            requestBean.qrCode = qrCode;

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPostRequest(_getCheckTicketsByQRURI(context), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(RecentTicketsResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.checkTicketsByQR: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof RecentTicketsResponseWrapperBean) {
                final RecentTicketsResponseWrapperBean responseBean = (RecentTicketsResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // As in the other ticket list calls, an empty or missing tickets array
                            // gives a null object with no error.
                            TransitTicket[] tickets = _buildTickets(responseBean.response.tickets);
                            response.setRequestedObject(tickets);
                        }
                    } else {
                        Debug.e("TTransitClient.checkTicketsByQR: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.checkTicketsByQR: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.checkTicketsByQR: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Cancels by the id of the ticket to invoice with a POST. The reply is a SimpleResponseBean
     * carrying a meta only, so success is a result with a null error and a null object.
     */
    @Override
    public GetObjectResult<Object> cancelTicket(final Context context,
                                                final long idTicketToInvoice) throws Exception {

        GetObjectResult<Object> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            CancelTicketRequestBean requestBean = new CancelTicketRequestBean();
            // The only body field; no check on its value is made here.
            requestBean.idTicketToInvoice = idTicketToInvoice;

            // Calling to the service
            Object oObjResponse = _processRequest(
                    TRequest.newPostRequest(_getCancelTicketURI(context), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(SimpleResponseBean.class)), oResponse);

            if (oObjResponse == null) {
                Debug.e("TTransitClient.cancelTicket: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (oObjResponse instanceof SimpleResponseBean) {
                errorMsg = null;

                final SimpleResponseBean responseBean = (SimpleResponseBean)oObjResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    // There is no payload to build: a 2xx code alone means success.
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;
                    } else {
                        Debug.e("TTransitClient.cancelTicket: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.cancelTicket: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.cancelTicket: Unexpected response structure: " + oObjResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Fetches the QR value for a ticket with a GET whose path holds the white label and ticket id;
     * null is passed as the query list. Only the qr field of the reply is kept.
     */
    @Override
    public GetObjectResult<TransitTicketCodeResult> getDynamicTicketQR(final Context context,
                                                                       final long idTicket) throws Exception {

        GetObjectResult<TransitTicketCodeResult> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newGetRequest(_getDynamicTicketQRURI(context, idTicket), null,
                            new DefaultResponseBeanParser(TransitTicketCodeResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.getDynamicTicketQR: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof TransitTicketCodeResponseWrapperBean) {
                final TransitTicketCodeResponseWrapperBean responseBean = (TransitTicketCodeResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // _buildTransitTicketCodeResult keeps qr alone, so any other field in
                            // the reply bean is dropped.
                            TransitTicketCodeResult ticketCodeResult = _buildTransitTicketCodeResult(responseBean.response);
                            response.setRequestedObject(ticketCodeResult);
                        }
                    } else {
                        Debug.e("TTransitClient.getDynamicTicketQR: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getDynamicTicketQR: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getDynamicTicketQR: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Gets planned arrival times at a stop for a route with a POST. The stop id goes in the path,
     * and the route id and optional date go in the body. The reply becomes a TransitLineTimes
     * holding periods, each with a label, a timestamp and time entries.
     */
    @Override
    public GetObjectResult<TransitLineTimes> getTransitLineTimes(final Context context, final String idStop,
                                                                 final String idRoute, final long date)
            throws Exception {

        GetObjectResult<TransitLineTimes> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Building the request
            TransitGetLineTimesRequestBean requestBean = new TransitGetLineTimesRequestBean();
            // The route id is sent as given, null included.
            requestBean.idRoute = idRoute;
            // A date of 0 or below is not sent, so the bean keeps its default value for it.
            if(date > 0){
                requestBean.date = date;
            }

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newPostRequest(_getTransitLineTimesURI(context, idStop), JSONUtils.writeBean(requestBean),
                            new DefaultResponseBeanParser(TransitLineTimeEntryResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.getTransitLineTimes: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof TransitLineTimeEntryResponseWrapperBean) {
                final TransitLineTimeEntryResponseWrapperBean responseBean = (TransitLineTimeEntryResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        if (responseBean.response != null) {
                            // Built as a three-level tree: line times, then periods, then entries,
                            // each level passing nulls through.
                            TransitLineTimes transitLineTimes = _buildTransitLineTimes(responseBean.response);
                            response.setRequestedObject(transitLineTimes);
                        }
                    } else {
                        Debug.e("TTransitClient.getTransitLineTimes: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getTransitLineTimes: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getTransitLineTimes: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Fetches the route of one trip with a GET whose query carries idShape, idStop and idTrip,
     * each added whatever its value. The route sits in response.shapeMessage, and both response
     * and shapeMessage must be non-null for a result object to be set.
     */
    @Override
    public GetObjectResult<TransitLineTripRoute> getTransitLineTripRoute(final Context context, final String idShape,
                                                                         final String idStop, final String idTrip)
            throws Exception {

        GetObjectResult<TransitLineTripRoute> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Adding request URL params
            List<NameValuePair> urlParams = new ArrayList<>(3);
            // Unlike getTransitTitles, no text check is made before adding these three parameters.
            urlParams.add(new NameValuePair("idShape", idShape));
            urlParams.add(new NameValuePair("idStop", idStop));
            urlParams.add(new NameValuePair("idTrip", idTrip));

            // Calling to the service
            Object httpResponse = _processRequest(
                    TRequest.newGetRequest(_getTransitLineTripRouteURI(context), urlParams,
                            new DefaultResponseBeanParser(TransitLineTripRouteResponseWrapperBean.class)), oResponse);

            if (httpResponse == null) {
                Debug.e("TTransitClient.getTransitLineTripRoute: No response");
                errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

            } else if (httpResponse instanceof TransitLineTripRouteResponseWrapperBean) {
                final TransitLineTripRouteResponseWrapperBean responseBean = (TransitLineTripRouteResponseWrapperBean)httpResponse;
                processMeta(responseBean.meta, oResponse);

                if (responseBean.meta != null) {
                    if (responseBean.meta.code >= 200 && responseBean.meta.code < 300) {
                        errorMsg = null;

                        // Two-level null check: a body without shapeMessage gives a successful
                        // result with no object and no error.
                        if ((responseBean.response != null) && (responseBean.response.shapeMessage != null)) {
                            TransitLineTripRoute transitLineTripRoute= _buildTransitLineTripRoute(responseBean.response.shapeMessage);
                            response.setRequestedObject(transitLineTripRoute);
                        }
                    } else {
                        Debug.e("TTransitClient.getTransitLineTripRoute: Bad response code " + responseBean.meta);

                        if (StringUtils.isNoEmpty(responseBean.meta.errorMessage)) {
                            errorMsg = responseBean.meta.errorMessage;

                        } else {
                            errorMsg = context.getString(R.string.tbooking_error_genericError);
                        }
                    }

                } else {
                    errorMsg = context.getString(R.string.tbooking_error_serverError);
                    Debug.e("TTransitClient.getTransitLineTripRoute: Response contains no data: " + responseBean);
                }

            } else {
                errorMsg = context.getString(R.string.tbooking_error_serverError);
                Debug.e("TTransitClient.getTransitLineTripRoute: Unexpected response structure: " + httpResponse);

                oResponse.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            exception = e;

            oResponse.put("Response", "[Error]-JSON serializer-" + e.getMessage());
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * Downloads the supplier type configuration from a URI taken whole from one string resource,
     * not joined to the transit base URI. Unlike the other calls, it has no meta check: any
     * SupplierTypeConfigBean is built into a result, and a reply of another type leaves both the
     * object and the error null.
     */
    @Override
    public GetObjectResult<SupplierTypeConfig> getRemoteSupplierType(final Context context) throws Exception {

        GetObjectResult<SupplierTypeConfig> response = new GetObjectResult<>();

        HashMap<String, String> oResponse = new HashMap<>(1);

        Exception exception = null;
        String errorMsg = null;

        try {

            // Read through the synchronized getter, so the resource is looked up once and reused.
            String remoteURI = _getRemoteSupplierTypeConfigURI(context);
            // A null URI skips the request and yields a fixed error text.
            if (remoteURI != null) {

                // Calling to the service
                Object httpResponse = _processRequest(
                        TRequest.newGetRequest(remoteURI, null,
                                new DefaultResponseBeanParser(SupplierTypeConfigBean.class)), oResponse, null, false, false);

                // The reply comes from the five-argument _processRequest overload, called with
                // null, false and false as its extra arguments.
                if (httpResponse == null) {
                    Debug.e("TTransitClient.getRemoteSupplierType: No response");
                    errorMsg = context.getString(R.string.tbooking_error_noResponseTryLater);

                } else if (httpResponse instanceof SupplierTypeConfigBean) {
                    // There is no meta to inspect here; a bean of the expected class is taken as
                    // success.
                    errorMsg = null;

                    final SupplierTypeConfigBean responseBean = (SupplierTypeConfigBean) httpResponse;

                    SupplierTypeConfig supplierTypeConfig = _buildSupplierTypeConfig(responseBean);
                    response.setRequestedObject(supplierTypeConfig);
                }

            } else {
                // A fixed text, unlike the other error texts in this class, which come from
                // resources or from the server meta.
                errorMsg = "NO REMOTE SUPPLIER TYPE CONFIG URL";
            }

        } catch (Exception e) {
            // Unlike the other calls, nothing is written to oResponse before the rethrow.
            exception = e;
        }

        response.setError(errorMsg);

        if (exception != null){
            throw exception;
        }

        return response;
    }


    /**
     * A null bean gives null. Otherwise the types array is built through _buildSupplierTypes,
     * where an empty bean array gives an empty array.
     */
    private SupplierTypeConfig _buildSupplierTypeConfig(final SupplierTypeConfigBean supplierTypeConfigBean) {
        SupplierTypeConfig supplierTypeConfig = null;
        if (supplierTypeConfigBean != null) {
            supplierTypeConfig = new SupplierTypeConfig();
            supplierTypeConfig.setTypes(_buildSupplierTypes(supplierTypeConfigBean.supplierTypes));
        }

        return supplierTypeConfig;
    }


    /**
     * Maps supplier types one to one by index; a null array gives null and null slots stay null.
     */
    private SupplierType[] _buildSupplierTypes(final SupplierTypeBean[] supplierTypeBeans) {
        SupplierType[] types = null;

        if (supplierTypeBeans != null) {
            types = new SupplierType[supplierTypeBeans.length];
            for (int i=0; i<supplierTypeBeans.length; i++) {
                types[i] = _buildSupplierType(supplierTypeBeans[i]);
            }
        }

        return types;
    }


    /**
     * Passes seven bean fields to the SupplierType constructor in a fixed order: type, color,
     * busupVisualMode, then the mini, normal, selected and non-selected pin images. A null bean
     * gives null.
     */
    private SupplierType _buildSupplierType(final SupplierTypeBean supplierTypeBean) {
        return (supplierTypeBean != null) ?
                new SupplierType(supplierTypeBean.type, supplierTypeBean.color, supplierTypeBean.busupVisualMode,
                                 supplierTypeBean.miniImagePin, supplierTypeBean.imagePin,
                                 supplierTypeBean.selectedImagePin, supplierTypeBean.nonSelectedImagePin) : null;
    }


    /**
     * Copies the line identity, label, name, track, color and info. Its stop list is built without
     * the supplier type filter, so every listed stop is kept, and null slots stay null.
     */
    private TransitLineTripRoute _buildTransitLineTripRoute(final TransitLineTripRouteResponseBean transitLineTripRouteBean){
        TransitLineTripRoute transitLineTripRoute = null;

        if(transitLineTripRouteBean != null){
            transitLineTripRoute = new TransitLineTripRoute();

            transitLineTripRoute.setIdLine(transitLineTripRouteBean.idLine);
            transitLineTripRoute.setLineLabel(transitLineTripRouteBean.lineLabel);
            transitLineTripRoute.setLineName(transitLineTripRouteBean.lineName);
            transitLineTripRoute.setTrack(transitLineTripRouteBean.track);
            transitLineTripRoute.setColor(transitLineTripRouteBean.color);
            transitLineTripRoute.setLineInfo(transitLineTripRouteBean.lineInfo);
            transitLineTripRoute.setStopList(_buildBusStops(transitLineTripRouteBean.stopList, false));
        }

        return transitLineTripRoute;
    }


    /**
     * Wraps the planned arrival periods; a null bean gives null.
     */
    private TransitLineTimes _buildTransitLineTimes(final TransitLineTimesBean transitLineTimesBean){
        TransitLineTimes transitLineTimes = null;

        if(transitLineTimesBean != null){
            transitLineTimes = new TransitLineTimes();
            transitLineTimes.setPlannedArrivals(_buildTransitLineTimePeriods(transitLineTimesBean.plannedArrivals));
        }

        return transitLineTimes;
    }


    /**
     * Maps periods one to one by index; a null array gives null and an empty array gives an empty
     * array.
     */
    private TransitLineTimePeriod[] _buildTransitLineTimePeriods(final TransitLineTimePeriodBean[] transitLineTimesPeriodsBeans){
        TransitLineTimePeriod[] transitLineTimesPeriods = null;

        if(transitLineTimesPeriodsBeans != null){
            transitLineTimesPeriods = new TransitLineTimePeriod[transitLineTimesPeriodsBeans.length];
            for(int i=0; i<transitLineTimesPeriodsBeans.length; i++){
                transitLineTimesPeriods[i] = _buildTransitLineTimePeriod(transitLineTimesPeriodsBeans[i]);
            }
        }

        return transitLineTimesPeriods;
    }


    /**
     * Copies the label and timestamp, then builds the period's entries.
     */
    private TransitLineTimePeriod _buildTransitLineTimePeriod(final TransitLineTimePeriodBean transitLineTimesPeriodBean){
        TransitLineTimePeriod transitLineTimesPeriod = null;

        if(transitLineTimesPeriodBean != null){
            transitLineTimesPeriod = new TransitLineTimePeriod();
            transitLineTimesPeriod.setLabel(transitLineTimesPeriodBean.label);
            transitLineTimesPeriod.setTimestamp(transitLineTimesPeriodBean.timestamp);
            transitLineTimesPeriod.setEntries(_buildTransitLineTimeEntries(transitLineTimesPeriodBean.entries));
        }

        return transitLineTimesPeriod;
    }


    /**
     * Maps entries one to one; a null array gives null and null slots stay null.
     */
    private TransitLineTimeEntry[] _buildTransitLineTimeEntries(final TransitLineTimeEntryBean[] transitLineTimeEntriesBeans){
        TransitLineTimeEntry[] transitLineTimeEntries = null;

        if(transitLineTimeEntriesBeans != null){
            transitLineTimeEntries = new TransitLineTimeEntry[transitLineTimeEntriesBeans.length];
            for(int i=0; i<transitLineTimeEntriesBeans.length; i++){
                transitLineTimeEntries[i] = _buildTransitLineTimeEntry(transitLineTimeEntriesBeans[i]);
            }
        }

        return transitLineTimeEntries;
    }


    /**
     * Copies arrival time, line label and name, and service, trip and shape ids, plus line info.
     * The trip and shape ids are the kind of values getTransitLineTripRoute takes as idTrip and
     * idShape.
     */
    private TransitLineTimeEntry _buildTransitLineTimeEntry(final TransitLineTimeEntryBean transitLineTimeEntryBean){
        TransitLineTimeEntry transitLineTimeEntry = null;

        if(transitLineTimeEntryBean != null){
            transitLineTimeEntry = new TransitLineTimeEntry();
            transitLineTimeEntry.setArrivalTime(transitLineTimeEntryBean.arrivalTime);
            transitLineTimeEntry.setBusLineLabel(transitLineTimeEntryBean.busLineLabel);
            transitLineTimeEntry.setBusLineName(transitLineTimeEntryBean.busLineName);
            transitLineTimeEntry.setServiceId(transitLineTimeEntryBean.serviceId);
            transitLineTimeEntry.setTripId(transitLineTimeEntryBean.tripId);
            transitLineTimeEntry.setShapeId(transitLineTimeEntryBean.shapeId);
            transitLineTimeEntry.setLineInfo(transitLineTimeEntryBean.lineInfo);
        }

        return transitLineTimeEntry;
    }


    /**
     * Keeps only the qr value; a null bean gives null.
     */
    private TransitTicketCodeResult _buildTransitTicketCodeResult(final TransitTicketCodeResponseBean transitTicketCodeResponseBean){
        TransitTicketCodeResult transitTicketCodeResult = null;

        if(transitTicketCodeResponseBean != null){
            transitTicketCodeResult = new TransitTicketCodeResult();
            transitTicketCodeResult.setQr(transitTicketCodeResponseBean.qr);
        }

        return transitTicketCodeResult;
    }


    /**
     * Builds the wallet payment check and the purchase summary independently, so one can be
     * present without the other.
     */
    private ValidateTitleTicketsResult _buildValidateTitleTicketsResult(final ValidateTitleTicketsResponseBean validateTitleTicketsResponseBean){
        ValidateTitleTicketsResult validateTitleTicketsResult = null;

        if(validateTitleTicketsResponseBean != null){
            validateTitleTicketsResult = new ValidateTitleTicketsResult();
            validateTitleTicketsResult.setValidatePayment(_buildValidateWalletPaymentResult(validateTitleTicketsResponseBean.validatePayment));
            validateTitleTicketsResult.setPurchaseSummary(_buildTransitTitleTicketPurchaseSummary(validateTitleTicketsResponseBean.purchaseSummary));
        }

        return validateTitleTicketsResult;
    }


    /**
     * amount becomes displayTotalPrice and idTicketUnbornList becomes unbornTicketIds. The profile
     * id and payment texts keep their names, and the items are built one by one.
     */
    private TransitTitleTicketPurchaseSummary _buildTransitTitleTicketPurchaseSummary(final TransitTitleTicketPurchaseSummaryBean transitTitleTicketPurchaseSummaryBean){
        TransitTitleTicketPurchaseSummary transitTitleTicketPurchaseSummary = null;

        if(transitTitleTicketPurchaseSummaryBean != null){
            transitTitleTicketPurchaseSummary = new TransitTitleTicketPurchaseSummary();
            transitTitleTicketPurchaseSummary.setIdUserPaymentProfile(transitTitleTicketPurchaseSummaryBean.idUserPaymentProfile);
            transitTitleTicketPurchaseSummary.setDisplayTotalPrice(transitTitleTicketPurchaseSummaryBean.amount);
            transitTitleTicketPurchaseSummary.setPaymentDescription(transitTitleTicketPurchaseSummaryBean.paymentDescription);
            transitTitleTicketPurchaseSummary.setPaymentName(transitTitleTicketPurchaseSummaryBean.paymentName);
            transitTitleTicketPurchaseSummary.setItems(_buildTransitTitleTicketItems(transitTitleTicketPurchaseSummaryBean.items));
            transitTitleTicketPurchaseSummary.setUnbornTicketIds(transitTitleTicketPurchaseSummaryBean.idTicketUnbornList);
        }

        return transitTitleTicketPurchaseSummary;
    }


    /**
     * The loop runs to the output array's length, which equals the input length, so every bean
     * index is covered.
     */
    private TransitTitleTicketPurchaseItem[] _buildTransitTitleTicketItems(final TransitTitleTicketPurchaseItemBean[] transitTitleTicketPurchaseItemBeans){
        TransitTitleTicketPurchaseItem[] transitTitleTicketPurchaseItems = null;

        if(transitTitleTicketPurchaseItemBeans != null){
            transitTitleTicketPurchaseItems = new TransitTitleTicketPurchaseItem[transitTitleTicketPurchaseItemBeans.length];
            for(int i=0; i<transitTitleTicketPurchaseItems.length; i++){
                transitTitleTicketPurchaseItems[i] = _buildTransitTitleTicketItem(transitTitleTicketPurchaseItemBeans[i]);
            }
        }

        return transitTitleTicketPurchaseItems;
    }


    /**
     * Copies description, price and title, and converts the notification through
     * _buildMobilityNotification; a null bean gives null.
     */
    private TransitTitleTicketPurchaseItem _buildTransitTitleTicketItem(final TransitTitleTicketPurchaseItemBean transitTitleTicketPurchaseItemBean){
        TransitTitleTicketPurchaseItem transitTitleTicketPurchaseItem = null;

        if(transitTitleTicketPurchaseItemBean != null){
            transitTitleTicketPurchaseItem = new TransitTitleTicketPurchaseItem();
            transitTitleTicketPurchaseItem.setDescription(transitTitleTicketPurchaseItemBean.description);
            transitTitleTicketPurchaseItem.setDisplayPrice(transitTitleTicketPurchaseItemBean.displayPrice);
            transitTitleTicketPurchaseItem.setTitle(transitTitleTicketPurchaseItemBean.title);
            transitTitleTicketPurchaseItem.setNotification(_buildMobilityNotification(transitTitleTicketPurchaseItemBean.notification));
        }

        return transitTitleTicketPurchaseItem;
    }


    /**
     * Fills the line fields through _buildBusStopLine into the new detail object, which the
     * compiler accepts because the detail bean and model are passed where TransitBusLineBean and
     * TransitBusLine are expected. It then adds the unfiltered stop list.
     */
    private TransitBusLineDetail _buildBusLineDetail(final TransitBusLineDetailBean transitBusLineDetailBean){
        TransitBusLineDetail busLineDetail = null;

        if(transitBusLineDetailBean != null){
            busLineDetail = new TransitBusLineDetail();
            // The returned reference is ignored here because the detail object passed in is the
            // one filled.
            _buildBusStopLine(transitBusLineDetailBean, busLineDetail);
            busLineDetail.setStopList(_buildBusStops(transitBusLineDetailBean.stopList, false));
        }

        return busLineDetail;
    }


    /**
     * Wraps the per-line tracking array; a null bean gives null.
     */
    private BusStopTrackingInfo _buildBusStopTrackingInfo(final BusStopTrackingResponseBean busStopTrackingResponseBean){
        BusStopTrackingInfo busStopTrackingInfo = null;

        if(busStopTrackingResponseBean != null){
            busStopTrackingInfo = new BusStopTrackingInfo();
            busStopTrackingInfo.setLines(_buildBusStopLinesTrackingInfo(busStopTrackingResponseBean.lines));
        }

        return busStopTrackingInfo;
    }


    /**
     * Maps lines one to one by index; a null array gives null.
     */
    private BusStopLineTrackingInfo[] _buildBusStopLinesTrackingInfo(final BusStopLineTrackingInfoBean[] busStopLineTrackingInfoBeans){
        BusStopLineTrackingInfo[] busStopLineTrackingInfoArray = null;

        if(busStopLineTrackingInfoBeans != null){
            busStopLineTrackingInfoArray = new BusStopLineTrackingInfo[busStopLineTrackingInfoBeans.length];
            for(int i=0; i<busStopLineTrackingInfoBeans.length;i++){
                busStopLineTrackingInfoArray[i] = _buildBusStopLineTrackingInfo(busStopLineTrackingInfoBeans[i]);
            }
        }

        return busStopLineTrackingInfoArray;
    }


    /**
     * Copies the line id and next-buses text, then builds the bus positions.
     */
    private BusStopLineTrackingInfo _buildBusStopLineTrackingInfo(final BusStopLineTrackingInfoBean busStopLineTrackingInfoBean){
        BusStopLineTrackingInfo busStopLineTrackingInfo = null;

        if(busStopLineTrackingInfoBean != null){
            busStopLineTrackingInfo = new BusStopLineTrackingInfo();
            busStopLineTrackingInfo.setIdLine(busStopLineTrackingInfoBean.idLine);
            busStopLineTrackingInfo.setNextBusesInfo(busStopLineTrackingInfoBean.nextBusesInfo);
            busStopLineTrackingInfo.setBuses(_buildBusesTracking(busStopLineTrackingInfoBean.buses));
        }

        return busStopLineTrackingInfo;
    }


    /**
     * Maps bus positions one to one; the loop bound is the output length, which equals the input
     * length.
     */
    private BusTracking[] _buildBusesTracking(final BusTrackingBean[] busesTrackingBeans){
        BusTracking[] busesTracking = null;

        if(busesTrackingBeans != null){
            busesTracking = new BusTracking[busesTrackingBeans.length];
            for(int i=0; i<busesTracking.length; i++){
                busesTracking[i] = _buildBusTracking(busesTrackingBeans[i]);
            }
        }

        return busesTracking;
    }


    /**
     * Keeps only latitude and longitude.
     */
    private BusTracking _buildBusTracking(final BusTrackingBean busesTrackingBean){
        BusTracking busTracking = null;

        if(busesTrackingBean != null){
            busTracking = new BusTracking();
            busTracking.setLat(busesTrackingBean.lat);
            busTracking.setLon(busesTrackingBean.lon);
        }

        return busTracking;
    }


    /**
     * Maps titles one to one by index; a null array gives null and an empty array gives an empty
     * array.
     */
    private TransitTitle[] _buildTransitTitles(final TransitTitleBean[] transitTitlesBeans){
        TransitTitle[] transitTitles = null;

        if(transitTitlesBeans != null){
            transitTitles = new TransitTitle[transitTitlesBeans.length];
            for(int i = 0; i < transitTitlesBeans.length; i++){
                transitTitles[i] = _buildTransitTitle(transitTitlesBeans[i]);
            }
        }

        return transitTitles;
    }


    /**
     * Copies the id, name, texts, price and expiration minutes, then builds the service list.
     */
    private TransitTitle _buildTransitTitle(final TransitTitleBean transitTitleBean){
        TransitTitle transitTitle = null;

        if(transitTitleBean != null){
            transitTitle = new TransitTitle();
            transitTitle.setId(transitTitleBean.id);
            transitTitle.setName(transitTitleBean.name);
            transitTitle.setDescription(transitTitleBean.description);
            transitTitle.setDisplayPrice(transitTitleBean.displayPrice);
            transitTitle.setExpirationTicketMinutes(transitTitleBean.expirationTicketMinutes);
            transitTitle.setInternalDescription(transitTitleBean.internalDescription);
            transitTitle.setSupplierServiceList(_buildTransitTitleServices(transitTitleBean.supplierServiceList));
            // Tags are assigned as they come from the bean, with no conversion, unlike the tags
            // array _buildTransitTitleTags builds for the whole list.
            transitTitle.setTags(transitTitleBean.tags);
        }

        return transitTitle;
    }


    /**
     * Maps services one to one by index; null slots stay null.
     */
    private TransitTitleService[] _buildTransitTitleServices(final TransitTitleServiceBean[] transitTitleServiceBeans){
        TransitTitleService[] transitTitleServices = null;

        if(transitTitleServiceBeans != null){
            transitTitleServices = new TransitTitleService[transitTitleServiceBeans.length];
            for(int i = 0; i<transitTitleServiceBeans.length; i++){
                transitTitleServices[i] = _buildTransitTitleService(transitTitleServiceBeans[i]);
            }
        }

        return transitTitleServices;
    }


    /**
     * Copies the booking and availability flags, date, price, service id and start time.
     */
    private TransitTitleService _buildTransitTitleService(final TransitTitleServiceBean transitTitleServiceBean){
        TransitTitleService transitTitleService = null;

        if(transitTitleServiceBean != null){
            transitTitleService = new TransitTitleService();
            transitTitleService.setAlreadyBooked(transitTitleServiceBean.alreadyBooked);
            transitTitleService.setAvailable(transitTitleServiceBean.available);
            transitTitleService.setDateLocalTime(transitTitleServiceBean.dateLocalTime);
            transitTitleService.setDisplayPrice(transitTitleServiceBean.displayPrice);
            transitTitleService.setIdSupplierService(transitTitleServiceBean.idSupplierService);
            transitTitleService.setTimeServiceStart(transitTitleServiceBean.timeServiceStart);
        }

        return transitTitleService;
    }


    /**
     * Fills the inherited stop fields first, through _buildBusStop on the same object, then the
     * detail-only fields. metersToPoint is stored as the display distance. Booking breaks come
     * from a separate argument, not from the stop bean.
     */
    private TransitBusStopDetail _buildBusStopDetail(final TransitBusStopDetailBean transitBusStopDetailBean,
                                                     final BookingBreakBean[] bookingBreakBeans){
        TransitBusStopDetail transitBusStopDetail = null;

        if (transitBusStopDetailBean != null) {
            transitBusStopDetail = new TransitBusStopDetail();
            // _buildBusStop receives the detail object, so it fills it in place instead of
            // allocating a plain TransitBusStop.
            _buildBusStop(transitBusStopDetailBean, transitBusStopDetail);
            transitBusStopDetail.setDisplayMinutesToPoint(transitBusStopDetailBean.displayMinutesToPoint);
            transitBusStopDetail.setFavourite(transitBusStopDetailBean.isFavourite);
            transitBusStopDetail.setDisplayDistanceToStop(transitBusStopDetailBean.metersToPoint);
            transitBusStopDetail.setSecondsToUpdateTracking(transitBusStopDetailBean.secondsToUpdateTracking);
            transitBusStopDetail.setStopAddress(transitBusStopDetailBean.stopAddress);
            transitBusStopDetail.setStopImageUrl(transitBusStopDetailBean.stopImageUrl);
            transitBusStopDetail.setActions(_buildMobilityActions(transitBusStopDetailBean.actions));
            transitBusStopDetail.setLines(_buildBusStopLines(transitBusStopDetailBean.lines));
            transitBusStopDetail.setNotifications(_buildBusStopNotifications(transitBusStopDetailBean.notifications));
            transitBusStopDetail.setBookingBreaks(_buildBookingBreaks(bookingBreakBeans));
        }

        return transitBusStopDetail;
    }


    /**
     * Maps notifications one to one. Because _buildBusStopNotification returns an object even for
     * a null bean, the array it builds has no null slots.
     */
    private BookingNotification[] _buildBusStopNotifications(final BusStopNotificationBean[] tBusStopNotificationBeans){
        BookingNotification[] transitBusStopNotifications = null;

        if(tBusStopNotificationBeans != null){
            transitBusStopNotifications = new BookingNotification[tBusStopNotificationBeans.length];
            for(int i=0; i<tBusStopNotificationBeans.length; i++){
                transitBusStopNotifications[i] = _buildBusStopNotification(tBusStopNotificationBeans[i]);
            }
        }

        return transitBusStopNotifications;
    }


    /**
     * Always returns an object: a null bean yields an empty BookingNotification. longText is
     * stored as the message.
     */
    private BookingNotification _buildBusStopNotification(final BusStopNotificationBean tBusStopNotificationBean){
        BookingNotification bookingNotification = new BookingNotification();

        if(tBusStopNotificationBean != null){
            bookingNotification.setColor(tBusStopNotificationBean.color);
            bookingNotification.setMessage(tBusStopNotificationBean.longText);
        }

        return bookingNotification;
    }


    /**
     * Passes null as the target so each line gets its own new TransitBusLine.
     */
    private TransitBusLine[] _buildBusStopLines(final TransitBusLineBean[] transitBusLineBeans) {
        TransitBusLine[] transitBusLines = null;

        if (transitBusLineBeans != null) {
            transitBusLines = new TransitBusLine[transitBusLineBeans.length];
            for (int i = 0; i < transitBusLineBeans.length; i++) {
                transitBusLines[i] = _buildBusStopLine(transitBusLineBeans[i], null);
            }
        }

        return transitBusLines;
    }


    /**
     * Fill-in-place builder: with a target, it writes into that object and returns it; with null,
     * it allocates one. A null bean returns null and ignores the target. lineInfo is stored as the
     * next-buses info, and track as the encoded route.
     */
    private TransitBusLine _buildBusStopLine(final TransitBusLineBean transitBusLineBean, TransitBusLine transitBusLine) {
        if (transitBusLineBean != null) {
            if (transitBusLine == null) {
                transitBusLine = new TransitBusLine();
            }
            transitBusLine.setId(transitBusLineBean.idLine);
            transitBusLine.setDirection(transitBusLineBean.direction);
            transitBusLine.setTitle(transitBusLineBean.lineTitle);
            transitBusLine.setLabel(transitBusLineBean.lineLabel);
            transitBusLine.setName(transitBusLineBean.lineName);
            transitBusLine.setNextBusesInfo(transitBusLineBean.lineInfo);
            transitBusLine.setColor(transitBusLineBean.color);
            transitBusLine.setEncodedRoute(transitBusLineBean.track);
            transitBusLine.setActions(_buildMobilityActions(transitBusLineBean.actions));
        } else {
            transitBusLine = null;
        }

        return transitBusLine;
    }


    /**
     * With considerSupplierTypes, stops are filtered by TransitBusStop.isKnownSupplierType using
     * the inherited controller, and the array holds only the kept stops. Without it, the array
     * matches the input one to one. For example, five beans of which two have unknown types yield
     * three stops with filtering and five without.
     */
    private TransitBusStop[] _buildBusStops(final TransitBusStopBean[] transitBusStopBeans, final boolean considerSupplierTypes) {
        TransitBusStop[] transitBusStops = null;

        if (transitBusStopBeans != null) {
            if (considerSupplierTypes) {
                List<TransitBusStop> stopList = new ArrayList<>(transitBusStopBeans.length);
                TransitBusStopBean tsbBean;

                for (int i = 0; i < transitBusStopBeans.length; i++) {
                    // The filtered path reads tsbBean.supplierType before any null check, so every
                    // element must be non-null there; a null slot throws NullPointerException. The
                    // unfiltered path turns a null slot into a null entry instead.
                    tsbBean = transitBusStopBeans[i];

                    if (TransitBusStop.isKnownSupplierType(tsbBean.supplierType, controller)) {
                        stopList.add(_buildBusStop(tsbBean, null));
                    }
                }

                // The array is sized from the list, so its length is the number of stops kept.
                transitBusStops = stopList.toArray(new TransitBusStop[stopList.size()]);

            } else {
                // The unfiltered array has the input's length, null slots included.
                transitBusStops = new TransitBusStop[transitBusStopBeans.length];

                for (int i = 0; i < transitBusStopBeans.length; i++) {
                    transitBusStops[i] = _buildBusStop(transitBusStopBeans[i], null);
                }
            }
        }

        return transitBusStops;
    }


    /**
     * Static fill-in-place builder, used by both instance and static callers. A null bean returns
     * null; otherwise it writes into the given stop or a new one. stopDescription becomes
     * description.
     */
    private static TransitBusStop _buildBusStop(final TransitBusStopBean transitBusStopBean,
                                                TransitBusStop transitBusStop) {
        if (transitBusStopBean != null) {
            if (transitBusStop == null) {
                transitBusStop = new TransitBusStop();
            }
            transitBusStop.setIdStop(transitBusStopBean.idStop);
            transitBusStop.setLat(transitBusStopBean.lat);
            transitBusStop.setLon(transitBusStopBean.lon);
            transitBusStop.setStopName(transitBusStopBean.stopName);
            transitBusStop.setSupplierType(transitBusStopBean.supplierType);
            transitBusStop.setIdSupplier(transitBusStopBean.idSupplier);
            transitBusStop.setSupplierName(transitBusStopBean.supplierName);
            transitBusStop.setDescription(transitBusStopBean.stopDescription);
            transitBusStop.setAutoSelected(transitBusStopBean.autoSelected);
        } else {
            transitBusStop = null;
        }

        return transitBusStop;
    }


    /**
     * Builds the PDF URL only: no request is made and no result wrapper is involved.
     */
    @Override
    public String getTicketPDFURL(final Context context, final long idTicket) {
        return _getTicketPDFURL(context, idTicket);
    }


    /**
     * Builds the ticket QR validation result
     * @param validateTransitQRResponseBean The response bean to build
     * @return The validation result, or null if there is no bean
     */
    private ValidateTicketQRResult _buildValidateTicketQRResult(final ValidateTransitQRResponseBean validateTransitQRResponseBean) {
        if(validateTransitQRResponseBean == null){
            return null;
        }

        // Both parts are built even if one is null; the constructor receives whatever each builder
        // returned.
        TransitTicketPurchaseSummary purchaseSummary = _buildTransitTicketPurchaseSummary(validateTransitQRResponseBean.purchaseSummary);
        ValidateWalletPaymentCallback.WalletPaymentValidationResult validatePayment = _buildValidateWalletPaymentResult(validateTransitQRResponseBean.validatePayment);

        return new ValidateTicketQRResult(purchaseSummary, validatePayment);
    }


    /**
     * Copies amount, texts, ids and the valid-from date and hour as they are; a null bean gives
     * null.
     */
    private TransitTicketPurchaseSummary _buildTransitTicketPurchaseSummary(final TransitTicketPurchaseSummaryBean transitTicketPurchaseSummaryBean) {
        if(transitTicketPurchaseSummaryBean == null){
            return null;
        }

        TransitTicketPurchaseSummary purchaseSummary = new TransitTicketPurchaseSummary();
        purchaseSummary.setAmount(transitTicketPurchaseSummaryBean.amount);
        purchaseSummary.setAmountDescription(transitTicketPurchaseSummaryBean.amountDescription);
        purchaseSummary.setId(transitTicketPurchaseSummaryBean.id);
        purchaseSummary.setIdUserPaymentProfile(transitTicketPurchaseSummaryBean.idUserPaymentProfile);
        purchaseSummary.setPaymentDescription(transitTicketPurchaseSummaryBean.paymentDescription);
        purchaseSummary.setPaymentName(transitTicketPurchaseSummaryBean.paymentName);
        purchaseSummary.setValidDateFrom(transitTicketPurchaseSummaryBean.validDateFrom);
        purchaseSummary.setValidHourFrom(transitTicketPurchaseSummaryBean.validHourFrom);

        return purchaseSummary;
    }


    /**
     * Builds an array of transit tickets
     * @param recentTicketBeans The beans to build
     * @return An array of transit tickets
     */
    private TransitTicket[] _buildTickets(final TransitTicketBean[] recentTicketBeans){
        TransitTicket[] tickets = null;

        // Null and empty input both give null, not an empty array, so the ticket list calls report
        // null in both cases.
        if((recentTicketBeans != null) && (recentTicketBeans.length > 0)){
            tickets = new TransitTicket[recentTicketBeans.length];

            for(int i=0; i<recentTicketBeans.length; i++){
                tickets[i] = _buildTicket(recentTicketBeans[i]);
            }
        }

        return tickets;
    }


    /**
     * Builds a transit ticket
     * @param ticketMessage The ticket message bean
     * @return The built ticket
     */
    private TransitTicket _buildTicket(final TransitTicketBean ticketMessage){
        // Stays null only for a null bean; otherwise every field below is set, even if its value
        // is null.
        TransitTicket ticket = null;

        if(ticketMessage != null){
            ticket = new TransitTicket();
            ticket.setDescription(ticketMessage.description);
            ticket.setId(ticketMessage.id);
            ticket.setIdPaymentProfile(ticketMessage.idUserPaymentProfile);
            ticket.setLocator(ticketMessage.locator);
            ticket.setPaymentDescription(ticketMessage.paymentDescription);
            ticket.setPaymentName(ticketMessage.paymentName);
            ticket.setTitle(ticketMessage.title);
            // timeInitBooking is stored as the ticket's timestamp.
            ticket.setTimestamp(ticketMessage.timeInitBooking);
            ticket.setPaymentMethodIconURL(ticketMessage.paymentMethodIconURL);
            ticket.setNotifications(_buildMobilityNotifications(ticketMessage.notifications));
            ticket.setActions(_buildMobilityActions(ticketMessage.actions));
            ticket.setSecondaryActions(_buildMobilityActions(ticketMessage.secondaryActions));
            // Prefers ticketFieldsConfig whenever it has at least one element; ticketFields is
            // used only when the config array is null or empty. For example, a config of two
            // fields and a plain list of five yields the two config fields.
            if((ticketMessage.ticketFieldsConfig != null) && (ticketMessage.ticketFieldsConfig.length > 0)){
                ticket.setFields(_buildTicketFields(ticketMessage.ticketFieldsConfig));

            } else {
                ticket.setFields(_buildTicketFields(ticketMessage.ticketFields));
            }
            // Main fields come only from mainFieldsConfig; there is no fallback list for them.
            ticket.setMainFields(_buildTicketStyledTextFields(ticketMessage.mainFieldsConfig));
            ticket.setTicketIconURL(ticketMessage.iconUrl);
            ticket.setFormattedPrice(ticketMessage.displayPrice);
            ticket.setPriceDescription(ticketMessage.priceSubTitle);
            ticket.setIdExternalUser(ticketMessage.idExternalUser);
            ticket.setTicketQRCode(ticketMessage.qrCode);
            ticket.setHelpURL(ticketMessage.templateHelpURL);
            ticket.setCodeType(ticketMessage.codeType);
            ticket.setIgnoreOnBadge(ticketMessage.ignoreOnBadge);
            ticket.setTimeZone(ticketMessage.timeZone);
            // Passes go through _buildTicketPasses, which gives null for a null or empty array.
            ticket.setTicketPasses(_buildTicketPasses(ticketMessage.ticketPasses));
        }

        return ticket;
    }


    /**
     * Null and empty input both give null; null slots stay null.
     */
    private TransitTicketPass[] _buildTicketPasses(final TransitTicketPassBean[] passBeans){
        TransitTicketPass[] tickets = null;

        if((passBeans != null) && (passBeans.length > 0)){
            tickets = new TransitTicketPass[passBeans.length];

            for(int i=0; i<passBeans.length; i++){
                tickets[i] = _buildTicketPass(passBeans[i]);
            }
        }

        return tickets;
    }


    /**
     * Copies the pass identity, codes, flags and validation counts, and converts its two text
     * field lists and its actions.
     */
    private TransitTicketPass _buildTicketPass(final TransitTicketPassBean passBean){
        TransitTicketPass ticketPass = null;

        if(passBean != null){
            ticketPass = new TransitTicketPass();
            ticketPass.setId(passBean.id);
            ticketPass.setIdTicketToInvoice(passBean.idTicketToInvoice);
            ticketPass.setAvailableValidations(passBean.availableValidations);
            ticketPass.setLocator(passBean.locator);
            ticketPass.setTitle(passBean.title);
            ticketPass.setDescription(passBean.description);
            ticketPass.setValidationToken(passBean.validationToken);
            ticketPass.setQrCode(passBean.qrCode);
            ticketPass.setAvailableToValidate(passBean.availableToValidate);
            ticketPass.setAvailableValidations(passBean.availableValidations);
            ticketPass.setCodeType(passBean.codeType);
            ticketPass.setShowDefault(passBean.showDefault);
            ticketPass.setShowOnShowMore(passBean.showOnShowMore);
            ticketPass.setTextFields(_buildTicketFields(passBean.textFields));
            ticketPass.setSecondaryTextFields(_buildTicketFields(passBean.secondaryTextFields));
            ticketPass.setActions(_buildMobilityActions(passBean.actions));
        }

        return ticketPass;
    }


    /**
     * Null and empty input both give null, the same rule _buildTicket relies on when it falls back
     * to ticketFields.
     */
    private TransitTicketField[] _buildTicketFields(final TransitTicketFieldBean[] ticketFieldBeans){
        TransitTicketField[] ticketFields = null;

        if((ticketFieldBeans != null) && (ticketFieldBeans.length > 0)){
            ticketFields = new TransitTicketField[ticketFieldBeans.length];

            for(int i=0; i<ticketFieldBeans.length; i++){
                ticketFields[i] = _buildTicketField(ticketFieldBeans[i]);
            }
        }

        return ticketFields;
    }


    /**
     * Null and empty input both give null; null slots stay null.
     */
    private TransitTicketStyledTextField[] _buildTicketStyledTextFields(final TransitTicketStyledTextFieldBean[] styledTextFieldBeans){
        TransitTicketStyledTextField[] styledTextFields = null;

        if((styledTextFieldBeans != null) && (styledTextFieldBeans.length > 0)){
            styledTextFields = new TransitTicketStyledTextField[styledTextFieldBeans.length];

            for(int i=0; i<styledTextFieldBeans.length; i++){
                styledTextFields[i] = _buildTicketStyledTextField(styledTextFieldBeans[i]);
            }
        }

        return styledTextFields;
    }


    /**
     * Copies color, font, size and text; a null bean gives null.
     */
    private TransitTicketStyledTextField _buildTicketStyledTextField(final TransitTicketStyledTextFieldBean styledTextFieldBean){
        TransitTicketStyledTextField styledTextField = null;

        if(styledTextFieldBean != null){
            styledTextField = new TransitTicketStyledTextField();
            styledTextField.setColor(styledTextFieldBean.color);
            styledTextField.setFont(styledTextFieldBean.font);
            styledTextField.setSize(styledTextFieldBean.size);
            styledTextField.setText(styledTextFieldBean.text);
        }

        return styledTextField;
    }


    /**
     * A title and value pair, passed to the constructor; a null bean gives null.
     */
    private TransitTicketField _buildTicketField(final TransitTicketFieldBean ticketFieldBean){
        return (ticketFieldBean != null) ? new TransitTicketField(ticketFieldBean.title, ticketFieldBean.value) : null;
    }


    /**
     * Public and static, so plan beans can be converted without a client instance; it and the
     * static helpers it calls use no instance state. Null and empty input both give null.
     */
    public static TransitPlan[] _buildTransitPlans(final TransitPlanBean[] transitPlanBeans){
        TransitPlan[] transitPlans = null;

        if((transitPlanBeans != null) && (transitPlanBeans.length > 0)){
            transitPlans = new TransitPlan[transitPlanBeans.length];

            for(int i=0; i<transitPlanBeans.length; i++){
                transitPlans[i] = _buildTransitPlan(transitPlanBeans[i]);
            }
        }

        return transitPlans;
    }


    /**
     * provider is stored as the plan's title. The origin stop goes through the static
     * _buildBusStop without supplier filtering, and sections become the plan's steps.
     */
    private static TransitPlan _buildTransitPlan(final TransitPlanBean transitPlanBean){
        TransitPlan transitPlan = null;

        if(transitPlanBean != null){
            transitPlan = new TransitPlan();
            transitPlan.setArrivalTime(transitPlanBean.arrivalTime);
            transitPlan.setDepartureTime(transitPlanBean.departureTime);
            transitPlan.setDescription(transitPlanBean.description);
            transitPlan.setTitle(transitPlanBean.provider);
            transitPlan.setDistanceKms(transitPlanBean.distance);
            transitPlan.setDurationMins(transitPlanBean.duration);
            transitPlan.setDisplayDistance(transitPlanBean.displayDistance);
            transitPlan.setDisplayDistanceUnits(transitPlanBean.displayDistanceUnits);
            transitPlan.setDisplayDuration(transitPlanBean.displayDuration);
            transitPlan.setDisplayDurationUnits(transitPlanBean.displayDurationUnits);
            transitPlan.setDisplayPrice(transitPlanBean.displayPrice);
            transitPlan.setPriceDescription(transitPlanBean.priceDescription);
            transitPlan.setIdTravelProgram(transitPlanBean.idTravelProgram);
            transitPlan.setOriginStop(_buildBusStop(transitPlanBean.stop, null));
            transitPlan.setSteps(_buildTransitSteps(transitPlanBean.sections));
        }

        return transitPlan;
    }


    /**
     * Null and empty input both give null; legs keep the input order.
     */
    private static TransitPlanLeg[] _buildTransitSteps(final TransitPlanSectionBean[] transitStepBeans){
        TransitPlanLeg[] transitSteps = null;

        if((transitStepBeans != null) && (transitStepBeans.length > 0)){
            transitSteps = new TransitPlanLeg[transitStepBeans.length];

            for(int i=0; i<transitStepBeans.length; i++){
                transitSteps[i] = _buildTransitStep(transitStepBeans[i]);
            }
        }

        return transitSteps;
    }


    /**
     * Copies distance, duration, order, type, line and display texts. source becomes the
     * departure, destination the destination, and itinerary a geometry.
     */
    private static TransitPlanLeg _buildTransitStep(final TransitPlanSectionBean transitStepBean){
        TransitPlanLeg transitLeg = null;

        if(transitStepBean != null){
            transitLeg = new TransitPlanLeg();
            transitLeg.setDistanceKms(transitStepBean.distance);
            transitLeg.setDurationMins(transitStepBean.duration);
            transitLeg.setOrder(transitStepBean.order);
            transitLeg.setType(transitStepBean.type);
            transitLeg.setIdLine(transitStepBean.idLine);
            transitLeg.setDisplayDistance(transitStepBean.displayDistance);
            transitLeg.setDisplayDistanceUnits(transitStepBean.displayDistanceUnits);
            transitLeg.setDisplayDuration(transitStepBean.displayDuration);
            transitLeg.setDisplayDurationUnits(transitStepBean.displayDurationUnits);
            transitLeg.setNextBusesInfo(transitStepBean.nextBusesInfo);
            transitLeg.setDeparture(_buildTransitLocation(transitStepBean.source));
            transitLeg.setDestination(_buildTransitLocation(transitStepBean.destination));
            transitLeg.setRoute(_buildTransitRoute(transitStepBean.route));
            transitLeg.setItinerary(_buildTransitGeometry(transitStepBean.itinerary));
        }

        return transitLeg;
    }


    /**
     * The route's features become its steps as TransitLocation objects; null or empty features
     * leave steps null.
     */
    private static TransitRoute _buildTransitRoute(final TransitRouteBean transitRouteBean){
        TransitRoute transitRoute = null;

        if(transitRouteBean != null){
            transitRoute = new TransitRoute();
            transitRoute.setType(transitRouteBean.type);

            TransitLocation[] steps = null;

            if((transitRouteBean.features != null) && (transitRouteBean.features.length > 0)){
                steps = new TransitLocation[transitRouteBean.features.length];

                for(int i=0; i<transitRouteBean.features.length; i++){
                    steps[i] = _buildTransitLocation(transitRouteBean.features[i]);
                }
            }

            transitRoute.setSteps(steps);
        }

        return transitRoute;
    }


    /**
     * Copies the type and builds the geometry and properties, each of which may come back null.
     */
    private static TransitLocation _buildTransitLocation(final TransitLocationBean transitLocationBean){
        TransitLocation transitLocation = null;

        if(transitLocationBean != null){
            transitLocation = new TransitLocation();
            transitLocation.setType(transitLocationBean.type);
            transitLocation.setGeometry(_buildTransitGeometry(transitLocationBean.geometry));
            transitLocation.setProperties(_buildTransitLocationProperties(transitLocationBean.properties));
        }

        return transitLocation;
    }


    /**
     * distance and duration are stored as kilometres and minutes under the setter names used here.
     */
    private static TransitLocationProperties _buildTransitLocationProperties(final TransitLocationPropertiesBean transitLocationPropertiesBean){
        TransitLocationProperties transitLocationProperties = null;

        if(transitLocationPropertiesBean != null){
            transitLocationProperties = new TransitLocationProperties();
            transitLocationProperties.setDescription(transitLocationPropertiesBean.description);
            transitLocationProperties.setName(transitLocationPropertiesBean.name);
            transitLocationProperties.setIdStop(transitLocationPropertiesBean.idStop);
            transitLocationProperties.setDistanceKms(transitLocationPropertiesBean.distance);
            transitLocationProperties.setDurationMins(transitLocationPropertiesBean.duration);
        }

        return transitLocationProperties;
    }


    /**
     * Keeps the geometry type and the encoded polyline string as received, without decoding it.
     */
    private static TransitGeometry _buildTransitGeometry(final TransitGeometryBean transitGeometryBean){
        TransitGeometry transitGeometry = null;

        if(transitGeometryBean != null){
            transitGeometry = new TransitGeometry();
            transitGeometry.setType(transitGeometryBean.type);
            transitGeometry.setEncodedPolyline(transitGeometryBean.encodedPolyline);
        }

        return transitGeometry;
    }


    /**
     * Returns the get user recent tickets URI
     * @param context The context
     * @return The get user recent tickets URI
     */
    private synchronized String _getRecentTicketsURI(final Context context, long idUserPaymentProfile) {
        // Lazy cache: the template joining the base URI and the endpoint string is stored once,
        // then each call formats the white label and profile id into it, so different ids get
        // different URIs from the same template. The getters all lock this client, so concurrent
        // URI lookups run one at a time.
        if (getRecentTicketsURI == null) {
            getRecentTicketsURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                  context.getString(R.string.tBookingClient_transit_getRecentTicketsURI);
        }

        return String.format(getRecentTicketsURI, getWhiteLabel(context), idUserPaymentProfile);
    }


    /**
     * Returns the get user active tickets URI
     * @param context The context
     * @return The get user active tickets URI
     */
    private synchronized String _getActiveTicketsURI(final Context context) {
        // Unlike the recent tickets getter, the white label is formatted in when the string is
        // first built and the finished URI is cached. Later calls return that same string whatever
        // getWhiteLabel would give then.
        if (activeTicketsURI == null) {
            activeTicketsURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                               context.getString(R.string.tBookingClient_transit_activeTicketsURI, getWhiteLabel(context));
        }

        return activeTicketsURI;
    }


    /**
     * Returns the get ticket detail URI
     * @param context The context
     * @return The get ticket detail URI
     */
    private synchronized String _getTicketDetailURI(final Context context, long idTicket) {
        // Caches only the template; the white label and ticket id are formatted in on every call.
        if (ticketDetailURI == null) {
            ticketDetailURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                              context.getString(R.string.tBookingClient_transit_ticketDetailURI);
        }

        return String.format(ticketDetailURI, getWhiteLabel(context), idTicket);
    }


    /**
     * Returns the get ticket PDF URI
     * @param context The context
     * @return The get ticket PDF URI
     */
    private synchronized String _getTicketPDFURL(final Context context, long idTicket) {
        // Same template-then-format scheme as the detail URI, with its own endpoint string.
        if (ticketPDFURI == null) {
            ticketPDFURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                           context.getString(R.string.tBookingClient_transit_ticketPDFURI);
        }

        return String.format(ticketPDFURI, getWhiteLabel(context), idTicket);
    }


    /**
     * Returns the validate ticket qr URI
     * @param context The context
     * @return The validate ticket qr URI
     */
    private synchronized String _getValidateTicketQRURI(final Context context) {
        // Finished URI cached with the white label applied on first use.
        if (validateTicketQRURI == null) {
            validateTicketQRURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                  context.getString(R.string.tBookingClient_transit_validateQRURI, getWhiteLabel(context));
        }

        return validateTicketQRURI;
    }


    /**
     * Returns the purchase ticket URI
     * @param context The context
     * @return The purchase ticket URI
     */
    private synchronized String _getPurchaseTicketURI(final Context context) {
        // Finished URI cached with the white label applied on first use, like the other endpoints
        // that take no ids.
        if (purchaseTicketURI == null) {
            purchaseTicketURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                context.getString(R.string.tBookingClient_transit_purchaseURI, getWhiteLabel(context));
        }

        return purchaseTicketURI;
    }


    /**
     * Returns the bus stops URI
     * @param context The context
     * @return The bus stops URI
     */
    private synchronized String _getBusStopsURI(final Context context) {
        // Finished URI cached once; the box and position travel in the request body, not in this
        // string.
        if (busStopsURI == null) {
            busStopsURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                          context.getString(R.string.tBookingClient_transit_getBusStopsURI, getWhiteLabel(context));
        }

        return busStopsURI;
    }


    /**
     * Returns the get bus stop detail URI
     * @param context The context
     * @return The get bus stop detail URI
     */
    private synchronized String _getBusStopDetailURI(final Context context, final String idStop) {
        // Template cached once; the white label and stop id are formatted in on every call.
        if (busStopDetailsURI == null) {
            busStopDetailsURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                context.getString(R.string.tBookingClient_transit_busStopDetailsURI);
        }

        return String.format(busStopDetailsURI, getWhiteLabel(context), idStop);
    }


    /**
     * Returns the bus stop tracking URI
     * @param context The context
     * @return The get bus stop tracking URI
     */
    private synchronized String _getBusStopTrackingURI(final Context context, final String idStop) {
        // Template cached once, formatted with the white label and stop id per call.
        if (busStopTrackingURI == null) {
            busStopTrackingURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                 context.getString(R.string.tBookingClient_transit_busStopTrackingURI);
        }

        return String.format(busStopTrackingURI, getWhiteLabel(context), idStop);
    }


    /**
     * Returns the get bus line detail URI
     * @param context The context
     * @return The get bus line detail URI
     */
    private synchronized String _getBusLineDetailURI(final Context context, final String idLine) {
        // Template cached once, formatted with the white label and line id per call; the direction
        // is added later as a query parameter.
        if (busLineDetailURI == null) {
            busLineDetailURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                               context.getString(R.string.tBookingClient_transit_busLineDetailURI);
        }

        return String.format(busLineDetailURI, getWhiteLabel(context), idLine);
    }


    /**
     * Returns the get titles URI
     * @param context The context
     * @return The get titles URI
     */
    private synchronized String _getTransitTitlesURI(final Context context) {
        // Finished URI cached once; the filters travel as query parameters.
        if (titlesURI == null) {
            titlesURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                        context.getString(R.string.tBookingClient_transit_getTitlesURI, getWhiteLabel(context));
        }

        return titlesURI;
    }


    /**
     * Returns the validate title ticket URI
     * @param context The context
     * @return The validate title ticket URI
     */
    private synchronized String _getValidateTitleTicketsURI(final Context context) {
        // Finished URI cached with the white label applied on first use.
        if (validateTitleTicketsURI == null) {
            validateTitleTicketsURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                    context.getString(R.string.tBookingClient_transit_validateTitleTicketsURI, getWhiteLabel(context));
        }

        return validateTitleTicketsURI;
    }


    /**
     * Returns the purchase title tickets URI
     * @param context The context
     * @return The purchase title tickets URI
     */
    private synchronized String _getTitleTicketsPurchaseURI(final Context context) {
        // Finished URI cached with the white label applied on first use.
        if (purchaseTitleTicketsURI == null) {
            purchaseTitleTicketsURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                    context.getString(R.string.tBookingClient_transit_purchaseTitleTicketsURI, getWhiteLabel(context));
        }

        return purchaseTitleTicketsURI;
    }


    /**
     * Returns the validate ticket by code URI
     * @param context The context
     * @return The validate ticket by code URI
     */
    private synchronized String _getTicketValidationByCodeURI(final Context context, final long idTicket) {
        // Template cached once, formatted with the white label and ticket id per call.
        if (validateTicketByCodeURI == null) {
            validateTicketByCodeURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                      context.getString(R.string.tBookingClient_transit_validateTicketURI);
        }

        return String.format(validateTicketByCodeURI, getWhiteLabel(context), idTicket);
    }


    /**
     * Returns the validate ticket by bluetooth URI
     * @param context The context
     * @return The validate ticket by bluetooth URI
     */
    private synchronized String _getTicketValidationByBTURI(final Context context, final long idTicket) {
        // Template cached once, formatted with the white label and ticket id per call, using the
        // beacon validation endpoint string.
        if (validateTicketByBTURI == null) {
            validateTicketByBTURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                    context.getString(R.string.tBookingClient_transit_validateTicketWithBeaconURI);
        }

        return String.format(validateTicketByBTURI, getWhiteLabel(context), idTicket);
    }


    /**
     * Returns the get destination stops URI
     * @param context The context
     * @return The get destination stops URI
     */
    private synchronized String _getDestinationBusStopsURI(final Context context, final String idOriginStop, final String idSupplier) {
        // Template cached once and formatted with three values per call: the white label, the
        // origin stop id and the supplier id, in that order.
        if (getDestinationStopsURI == null) {
            getDestinationStopsURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                     context.getString(R.string.tBookingClient_transit_getDestinationStopsURI);
        }

        return String.format(getDestinationStopsURI, getWhiteLabel(context), idOriginStop, idSupplier);
    }


    /**
     * Returns the check tickets by qr URI
     * @param context The context
     * @return The check tickets by qr URI
     */
    private synchronized String _getCheckTicketsByQRURI(final Context context) {
        // Finished URI cached with the white label applied on first use.
        if (checkTicketsByQRURI == null) {
            checkTicketsByQRURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                  context.getString(R.string.tBookingClient_transit_checkTicketsByQRURI, getWhiteLabel(context));
        }

        return checkTicketsByQRURI;
    }


    /**
     * Returns the cancel ticket URI
     * @param context The context
     * @return The cancel ticket URI
     */
    private synchronized String _getCancelTicketURI(final Context context) {
        // Finished URI cached with the white label applied on first use.
        if (cancelTicketURI == null) {
            cancelTicketURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                              context.getString(R.string.tBookingClient_transit_cancelTicketURI, getWhiteLabel(context));
        }

        return cancelTicketURI;
    }


    /**
     * Returns the get dynamic ticket qr URI
     * @param context The context
     * @return The get dynamic ticket qr URI
     */
    private synchronized String _getDynamicTicketQRURI(final Context context, final long idTicket) {
        // Template cached once, formatted with the white label and ticket id per call.
        if (getDynamicTicketQRURI == null) {
            getDynamicTicketQRURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                    context.getString(R.string.tBookingClient_transit_getDynamicTicketQRURI);
        }

        return String.format(getDynamicTicketQRURI, getWhiteLabel(context), idTicket);
    }


    /**
     * Returns the get transit line times URI
     * @param context The context
     * @return The get transit line times URI
     */
    private synchronized String _getTransitLineTimesURI(final Context context, final String idStop) {
        // Template cached once, formatted with the white label and stop id per call; the route and
        // date go in the body.
        if (getTransitLineTimesURI == null) {
            getTransitLineTimesURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                    context.getString(R.string.tBookingClient_transit_getTransitLineTimesURI);
        }

        return String.format(getTransitLineTimesURI, getWhiteLabel(context), idStop);
    }


    /**
     * Returns the transit line trip route URI
     * @param context The context
     * @return The transit line trip route URI
     */
    private synchronized String _getTransitLineTripRouteURI(final Context context) {
        // Finished URI cached once; the three ids travel as query parameters.
        if (transitLineTripRouteURI == null) {
            transitLineTripRouteURI = context.getString(R.string.tBookingClient_transit_baseURI) +
                                    context.getString(R.string.tBookingClient_transit_transitLineTripRouteURI, getWhiteLabel(context));
        }

        return transitLineTripRouteURI;
    }


    /**
     * Returns the remote supplier type config URI
     * @param context The context
     * @return The remote supplier type config URI
     */
    private synchronized String _getRemoteSupplierTypeConfigURI(final Context context) {
        // The only URI not joined to the transit base URI. The field is not volatile, but it is
        // read and written only inside this synchronized method.
        if (remoteSupplierTypeConfigURI == null) {
            remoteSupplierTypeConfigURI = context.getString(R.string.tBookingClient_transitSupplierTypesConfigURI);
        }

        return remoteSupplierTypeConfigURI;
    }
}
