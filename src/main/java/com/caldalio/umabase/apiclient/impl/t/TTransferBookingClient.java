/*
 * Books taxi transfers against a remote booking service and keeps the app's Booking objects in
 * step with it. Each public method turns the local Booking and User into request beans and builds
 * its endpoint from cached string-resource templates. It sends the request through the inherited
 * request helpers, then maps the wrapped response (a meta block plus a response body) back into
 * model objects, mostly through _buildBooking. A booking is created in two calls:
 * processPreBooking posts a validated draft and stores the server id, then processBooking confirms
 * it with a PUT to a URI built from that id. Outcomes reach the caller as a null or error-message
 * return, a thrown exception, or both, and most calls also report a usage-statistics event through
 * the controller.
 */
package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.ITransferBookingClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.AddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.POIInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.requests.BookingRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.requests.PreBookingRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.requests.ShareBookingEventRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.BookingCancellationReasonBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.BookingDetailsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.BookingListResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.BookingRatingResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.BookingResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.PreBookingResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.PreCancelBookingResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.RequestCallFromDriverResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.ShareBookingTextResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses.TaxiTrackingResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BaseBookingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingDetailsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingMessageBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingRatingBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.FleetBookingOfferBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeTFeatureBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeTFeaturesConfigBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ProductTypeTFeaturesGroupBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.ShareBookingEventBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.TaxiTrakingBean;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentDebtException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentProfileIncompleteException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentValidationWebException;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentWalletLowBalanceException;
import com.caldalio.umabase.apiclient.impl.t.processors.GetErrorResponseProcessor;
import com.caldalio.umabase.apiclient.impl.t.processors.GetObjectResponseProcessor;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.BookingCancelInfo;
import com.caldalio.umabase.model.booking.BookingCancellationReason;
import com.caldalio.umabase.model.booking.BookingListSet;
import com.caldalio.umabase.model.booking.BookingNotification;
import com.caldalio.umabase.model.booking.FleetBookingOffer;
import com.caldalio.umabase.model.booking.POIInfo;
import com.caldalio.umabase.model.booking.PaymentMethods;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.booking.ProductTypeTFeature;
import com.caldalio.umabase.model.booking.ProductTypeTFeaturesConfig;
import com.caldalio.umabase.model.booking.ProductTypeTFeaturesGroup;
import com.caldalio.umabase.model.booking.TaxiTraking;
import com.caldalio.umabase.model.user.Authorization;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TTransferBookingClient extends TBaseAPIClient implements ITransferBookingClient {
    /**
     * Server-side booking status codes. VALIDATED is sent with pre-bookings and
     * shared-compatibility queries, REQUESTED with confirmations and edits, and CANCELLED_BY_USER
     * with cancellations. _T2GenericBookingState turns received codes into the app's generic
     * states. _buildBooking treats VALIDATED as a draft: it keeps the locally chosen pickup time
     * and always rebuilds booking breaks.
     */
    private static final int BOOKING_STATE_VALIDATED = 5;
    /**
     * Set by init. processBooking calls it to refresh the user's data after a confirmed booking
     * and on a 402 debt response, so init must run before any confirmation.
     */
    private ICommonClient commonBookigClient;
    private static final int BOOKING_STATE_REJECTED = -10;
    private static final int BOOKING_STATE_CANCELLED_BY_USER = -20;
    private static final int BOOKING_STATE_ASSIG_PENDING = -30;
    private static final int BOOKING_STATE_CANCELLED_BY_CALLCNT = -40;
    private static final int BOOKING_STATE_REQUESTED = 10;
    private static final int BOOKING_STATE_ASSIGNED = 20;
    private static final int BOOKING_STATE_FINISHED = 30;

    /**
     * Lazily built endpoint templates, null until their getter first runs. Every getter is
     * synchronized, so each template is built once. The creation, list, rating and
     * compatible-shared templates are stored already formatted with the white label from that
     * first call. The others keep their placeholders and are formatted on every call with the
     * white label and an id.
     */
    private volatile String bookingCreationURI;
    private volatile String bookingUpdateURI;
    private volatile String listActiveBookingsURI;
    private volatile String listHistoricBookingsURI;
    private volatile String taxiTrackingURI;
    private volatile String compatibleSharedBookingsURI;
    private volatile String sendBookingRatingURI;
    private volatile String bookingDetailsURI;
    private volatile String bookingDetailsHistoricURI;
    private volatile String activeBookingsURI;
    private volatile String shareBookingEventURI;
    private volatile String shareBookingTextURI;
    private volatile String requestCallFromDriverURI;
    private volatile String bookingEditURI;
    private volatile String preCancelBookingURI;
    /**
     * Query parameter names for the taxi-tracking request: the internal booking id, the external
     * booking id and the external fleet id.
     */
    private static final String PARAM_TAXITRACKING_BOOKING = "idService";
    private static final String PARAM_TAXITRACKING_EXTBOOKING = "idExternalService";
    private static final String PARAM_TAXITRACKING_EXTFLEET = "idExternalFleet";
    /**
     * Sent as "true" only when active bookings are listed with pending ratings requested.
     */
    private static final String PARAM_ACTIVEBOOKINGS_GET_PENDING_RATING = "getPendingRatings";


    /**
     * Stores the shared client after the base class initialisation. It must run before any booking
     * call, because processBooking uses commonBookigClient without a null check.
     */
    @Override
    public void init(AppController controller, ICommonClient commonBookigClient){
        super.init(controller);
        this.commonBookigClient = commonBookigClient;
    }

    /**
     * A new formatter is built on every call because SimpleDateFormat is not thread-safe and these
     * methods can run concurrently. It uses the device's default locale and time zone, and both
     * formatting and parsing follow the day/month/year hour:minute pattern, so a pickup at 14:05
     * gets a time part of "14:05".
     */
    private static SimpleDateFormat buildBookingDateDF(){
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    }

    /**
     * Posts a draft booking with status VALIDATED to the creation endpoint. On success it copies
     * the server id and fields into the given booking and attaches the offered product types, then
     * returns null. When the server gives no usable booking it returns a user-facing message
     * instead. An exception from serialization, the request or the mapping is rethrown after its
     * message is recorded in the tracking map. The id stored here is what processBooking later
     * puts in the update URI.
     */
    @Override
    public String processPreBooking(Booking booking, User user, Context ctx) throws Exception {
        HashMap<String, String> m = new HashMap<>(4);
        // A pickup timestamp of 0 means "as soon as possible" throughout this class. It is used
        // here for the tracking attribute and below to pick asap over a formatted start time.
        m.put("Asap", booking.getPickupTS()==0? "YES" : "NO");
        m.put("Payment_method_id", Integer.toString(booking.getPaymentMethod()));
        m.put("Payment_method_alias", _getPMName(ctx, booking));
        BookingBean r = new BookingBean();
        r.destination = _buildAddressBean(booking.getDestination());
        r.entryChannel = 12;
        r.idUser = user.getId();
        r.origin = _buildAddressBean(booking.getPickup());
        // The optional ids are only sent when positive, so a zero or negative id leaves the bean
        // field at its default.
        if (booking.getPaymentProfileId()>0)
            r.idUserPaymentProfile = booking.getPaymentProfileId();
        if (booking.getTravelProgramId()>0)
            r.idSelectedTravelProgram = booking.getTravelProgramId();
        r.paymentMethod = booking.getPaymentMethod();
        r.idCard = booking.getBankCardId();
        if (booking.getAuthorization() != null)
            r.idAuthorization = booking.getAuthorization().getId();
        r.status = BOOKING_STATE_VALIDATED;
        // The request carries either the asap flag or a formatted start time, never both.
        if (booking.getPickupTS()==0){
            r.asap = true;
        }else{
            r.timeBookingStart = buildBookingDateDF().format(new Date(booking.getPickupTS()));
        }
        // The catch only stores the exception so that it can be recorded in the tracking map
        // first; it is rethrown straight after the try block, before any success events fire.
        Exception ex = null;
        String outErrorMsg = null;
        try {
            PreBookingRequestBean req = new PreBookingRequestBean();
            req.booking = r;
            // The tracking map goes to the request helper and to processMeta, which can add
            // attributes to it before it is reported.
            Object ro = _processRequest(TRequest.newPostRequest(_getBookingCreationURI(ctx),
                            JSONUtils.writeBean(req),
                            new DefaultResponseBeanParser(PreBookingResponseWrapperBean.class)),
                    m);
            if (ro == null){
                Debug.e("TBookingClient.processPreBooking: No response");
                outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            }else if (ro instanceof PreBookingResponseWrapperBean){
                PreBookingResponseWrapperBean rr= (PreBookingResponseWrapperBean)ro;
                // A pre-booking counts as created only when processMeta accepts the meta block and
                // the body holds a service with a non-zero id. A reply with id 0 falls through to
                // the error branch.
                if (processMeta(rr.meta, m) && rr.response != null && rr.response.service != null && rr.response.service.id != 0){
                    BookingBean b = rr.response.service;
                    booking.setId(b.id);
                    _buildBooking(b, user, booking);
                    ProductType[] pts = null;
                    // A missing or empty productTypes array leaves pts null, so the booking's
                    // product types are cleared rather than kept from an earlier call.
                    if (rr.response.productTypes != null && rr.response.productTypes.length>0){
                        pts = new ProductType[rr.response.productTypes.length];
                        for (int i = 0; i < rr.response.productTypes.length; i++) {
                            pts[i] = _buildProductType(rr.response.productTypes[i]);
                        }
                    }
                    booking.setProductTypes(pts);
                }else{
                    Debug.e("TBookingClient.processPreBooking: Response contains no booking data: "+ rr);
                    // The server's own error message is preferred, and the generic localized text
                    // is used only when it is missing or empty.
                    if (rr.meta!= null && ValidationUtils.isNoEmpty(rr.meta.errorMessage)){
                        outErrorMsg = rr.meta.errorMessage;
                    }else {
                        outErrorMsg = ctx.getString(R.string.tbooking_error_badBooking);
                    }
                    m.put("Response", "[Error]-JSON-No booking data");
                }
            }else{
                Debug.e("TBookingClient.processPreBooking: Unexpected response structure: "+ ro);
                outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                m.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch(Exception ex1){
            ex = ex1;
            m.put("Response", "[Error]-JSON serializer-"+ ex1.getMessage());
        }
        if (ex != null)
            throw ex;

        // The booking-created event and the usage statistic are only sent on success, with the
        // same attribute map that went through the request.
        if (outErrorMsg == null){
            controller.getIntercomManager().onEventCreateBooking(booking);
            controller.getUsageStatsManager().trackEvent("Request_Create_Booking", m);
        }
        return outErrorMsg;
    }



    /**
     * Returns null for a null address. The POI id is copied only when positive, so a zero or
     * negative id leaves the bean's idPoi unset.
     */
    public static AddressBean _buildAddressBean(BookingAddress d) {
        AddressBean ba = null;
        if (d != null) {
            ba = new AddressBean();
            ba.addressField = d.getDesc();
            ba.lat = d.getLatitude();
            ba.lon = d.getLongitude();
            if (d.getIdPoi() > 0)
                ba.idPoi = d.getIdPoi();
        }
        return ba;
    }

    /**
     * An attached authorization's alias wins over the payment method's display name. This value is
     * only used as a tracking attribute.
     */
    private String _getPMName(Context ctx, Booking b){
        if (b.getAuthorization() == null){
            return PaymentMethods.getPMName(ctx, b.getPaymentMethod());
        }else{
            return b.getAuthorization().getAlias();
        }
    }

    /**
     * Maps one offered product type from the response. Null wrapper fields get defaults: a missing
     * availability counts as available and a missing id becomes 0. The nested feature
     * configuration, POI list and requirement are converted by helpers that pass null input
     * through as null.
     */
    public static ProductType _buildProductType(ProductTypeBean taxiService){
        ProductType pt = new ProductType();
        // Only an explicit FALSE marks the type unavailable: null gives true and TRUE gives true.
        pt.setAvailable(taxiService.available==null || taxiService.available ? true: false);
        pt.setEta(taxiService.eta);
        pt.setIconUrl(taxiService.iconUrl);
        pt.setId(taxiService.id==null ? 0 : taxiService.id);
        pt.setName(taxiService.name);
        pt.setPrice(taxiService.price);
        pt.setAlternativeDisplayPrice(taxiService.alternativeDisplayPrice);
        pt.setPriceDescription(taxiService.priceDescription);
        pt.setAmountToValidate(taxiService.amountToValidate);
        pt.setDescription(taxiService.description);
        pt.setTimeBookingStart(taxiService.timeBookingStart);
        pt.setExternalBookingUrl(taxiService.externalBookingUrl);
        pt.setExternalBookingLabelTitle(taxiService.externalBookingLabelTitle);
        pt.setExternalBookingLabelSubtitle(taxiService.externalBookingLabelSubtitle);
        pt.setExternalBookingUrlType(taxiService.externalBookingUrlType);
        pt.setHideInPlanner(taxiService.hideInPlanner);
        pt.setTFeaturesConfig(_buildProducttypeTFeaturesConfig(taxiService.taxiFeaturesUserConfig));
        // The notification object is only created when the server sent one, so the product type
        // keeps no notification otherwise.
        if (taxiService.notification != null){
            BookingNotification n = new BookingNotification();
            n.setMessage(taxiService.notification.message);
            n.setColor(taxiService.notification.color);
            pt.setNotification(n);
        }
        pt.setPOIInfos(_buildPOIInfos(taxiService.poiFleetList));
        pt.setUserRequirement(_buildUPRequirement(taxiService.requirementMessage));
        return pt;
    }

    /**
     * Returns null when no feature configuration was sent. A config without a notification still
     * gets its feature groups, with a null notification.
     */
    private static ProductTypeTFeaturesConfig _buildProducttypeTFeaturesConfig(ProductTypeTFeaturesConfigBean b){
        BookingNotification n = null;
        ProductTypeTFeaturesConfig ret = null;
        if (b != null){
            if (b.notification != null){
                n = new BookingNotification();
                n.setMessage(b.notification.message);
                n.setColor(b.notification.color);
            }
            ret = new ProductTypeTFeaturesConfig(n, _buildProductTypeTFeatureGroups(b.featureConfig));
        }
        return ret;
    }

    /**
     * Keeps array length and order. A null input array gives null, and a null element stays null
     * through _buildProductTypeTFeatureGroup.
     */
    private static ProductTypeTFeaturesGroup[] _buildProductTypeTFeatureGroups(ProductTypeTFeaturesGroupBean[] bs){
        ProductTypeTFeaturesGroup[] ret = null;
        if (bs != null){
            ret = new ProductTypeTFeaturesGroup[bs.length];
            for (int i = 0; i < bs.length; i++) {
                ret[i] = _buildProductTypeTFeatureGroup(bs[i]);
            }
        }
        return ret;
    }

    /**
     * Copies the group's title and its multiselect and mandatory flags together with its converted
     * features. A null group gives null.
     */
    private static ProductTypeTFeaturesGroup _buildProductTypeTFeatureGroup(ProductTypeTFeaturesGroupBean bb){
        return bb != null? new ProductTypeTFeaturesGroup(bb.title, bb.multiselect,
                bb.mandatory, _buildProducttypeTFeatures(bb.features)): null;
    }

    /**
     * Same shape as the group conversion: null array gives null, and the length, order and null
     * elements are kept.
     */
    private static ProductTypeTFeature[] _buildProducttypeTFeatures(ProductTypeTFeatureBean[] bs){
        ProductTypeTFeature[] ret = null;
        if (bs != null){
            ret = new ProductTypeTFeature[bs.length];
            for (int i = 0; i < bs.length; i++) {
                ret[i] = _buildProductTypeTFeature(bs[i]);
            }
        }
        return ret;
    }

    /**
     * Keeps only the feature id and name. A null bean gives null.
     */
    private static ProductTypeTFeature _buildProductTypeTFeature(ProductTypeTFeatureBean b){
        return b != null? new ProductTypeTFeature(b.idTaxiFeature, b.name) : null;
    }

    /**
     * Converts the fleet POI list element by element. A null list gives null and null elements
     * stay null.
     */
    private static POIInfo[] _buildPOIInfos(POIInfoBean[] p){
        POIInfo[] ret = null;
        if (p != null){
            ret = new POIInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                ret[i] = _buildPOIInfo(p[i]);
            }
        }
        return ret;
    }

    /**
     * The bean's description becomes the POI's instructions and its pickup coordinates become the
     * POI location. The ask-flight-number flag is also carried over.
     */
    private static POIInfo _buildPOIInfo(POIInfoBean p){
        POIInfo i = null;
        if (p != null){
            i = new POIInfo();
            i.setId(p.idPoi);
            i.setName(p.poiName);
            i.setInstructions(p.description);
            i.setLat(p.pickupLat);
            i.setLon(p.pickupLon);
            i.setAskFlightNumber(p.askFlightNumber);
        }
        return i;
    }

    /**
     * Converts the cancellation reasons from a pre-cancel response. A null array gives null, and
     * the order and null elements are kept.
     */
    private BookingCancellationReason[] _buildCancellationReasons(BookingCancellationReasonBean[] os){
        BookingCancellationReason[] ret = null;
        if (os != null){
            ret = new BookingCancellationReason[os.length];
            for (int i = 0; i < os.length; i++) {
                ret[i] = _buildCancellationReason(os[i]);
            }
        }
        return ret;
    }

    /**
     * Each reason keeps the server's value and description. A null bean gives null.
     */
    private BookingCancellationReason _buildCancellationReason(BookingCancellationReasonBean o){
        BookingCancellationReason r =null;
        if (o != null){
            r = new BookingCancellationReason(o.value, o.description);
        }
        return r;
    }

    /**
     * Confirms a pre-booked service with a PUT of status REQUESTED to the update URI for
     * booking.getId(), so processPreBooking must have stored an id first. On success it merges the
     * reply into the booking and refreshes the user's data, ignoring refresh failures, then
     * returns null. Some meta codes become typed payment exceptions: 402 for debt, 449 with a
     * validation URL, 428 for an incomplete profile and 412 for a low wallet balance. These are
     * thrown inside the try, caught, recorded in the tracking map and rethrown to the caller.
     */
    @Override
    public String processBooking(Booking booking, User user, Context ctx) throws Exception {
        HashMap<String, String> m = new HashMap<>(5);
        m.put("Asap", booking.getPickupTS()==0? "YES" : "NO");
        m.put("Payment_method_id", Integer.toString(booking.getPaymentMethod()));
        m.put("Payment_method_alias", _getPMName(ctx, booking));
        // The request body comes from _buildBookingBean, which is also used for edits, so both
        // calls send the same booking fields.
        BookingRequestBean br = _buildBookingBean(booking, user);
        String outErrorMsg = null;
        Exception ex = null;
        try {
            Object ro = _processRequest(TRequest.newPutRequest(_getBookingUpdateURI(ctx, booking.getId()),
                            JSONUtils.writeBean(br),
                            new DefaultResponseBeanParser(BookingResponseWrapperBean.class)),
                    m);
            if (ro == null){
                Debug.e("TBookingClient.processBooking: No response");
                outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            }else if (ro instanceof BookingResponseWrapperBean){
                BookingResponseWrapperBean r = (BookingResponseWrapperBean)ro;
                // Unlike pre-booking, success here does not require a non-zero service id. Any
                // service in the body is accepted once processMeta passes.
                if (processMeta(r.meta, m) && r.response != null && r.response.service != null){
                    booking.setId(r.response.service.id);
                    _buildBooking(r.response.service, user, booking);
                    // The user refresh runs after the booking is already merged, so a refresh
                    // failure cannot undo the confirmation.
                    try {
                        commonBookigClient.processRefreshUserData(user, ctx);
                    }catch(Exception r1){
                        //Nothing. At least we've tried!
                    }
                }else{
                    Debug.e("TBookingClient.processBooking: Response contains no booking data: "+ r);
                    // This branch needs both code 404 and this exact errorDetail text. A 404 with
                    // any other detail goes to the generic message below.
                    if (r.meta != null && r.meta.code == 404 && "There is no service unborn with this id".equals(r.meta.errorDetail)){
                        Debug.w("TBookingClient.processBooking: Server timeout between pre-booking and booking...");
                        //Reloop the auto processPreBooking & processBooking sequence!
                        if (!booking.isFlagAsNotRetryToSend()) {
                            Debug.w("TBookingClient.processBooking: ...Sending new pre-booking");
                            booking.setFlagAsNotRetryToSend(true);
                            outErrorMsg = processPreBooking(booking, user, ctx);
                            if (outErrorMsg == null) {
                                outErrorMsg = processBooking(booking, user, ctx);
                            }
                        }else{
                            Debug.w("TBookingClient.processBooking: ...No auto-retry allowed");
                            outErrorMsg = r.meta.errorMessage;
                        }
                    }else if (r.meta != null && r.meta.code == 402){
                        // Only when the local user has no profile flagged with debt is their data
                        // refreshed, so the debt the server reported can show up locally. A failed
                        // refresh is only logged, and the debt exception is thrown either way.
                        if (user != null && user.findFirstProfileWithDebt() == null) {
                            try {
                                commonBookigClient.processRefreshUserData(user, ctx);
                            }catch(Exception ex2){
                                Debug.w("TBookingClient.processBooking: ...Error 402. RefreshingUser", ex2);
                            }
                        }
                        outErrorMsg = r.meta.errorMessage;
                        throw new PaymentDebtException(outErrorMsg);
                    }else if (r.meta != null && r.meta.code == 449 && r.meta.validationURL != null && r.response != null && r.response.service != null){
                        throw new PaymentValidationWebException(r.meta.validationURL, r.response.service.id);
                    }else if (r.meta != null && r.meta.code == 428) {
                        throw new PaymentProfileIncompleteException(booking.getPaymentProfileId(), r.meta.errorMessage);

                    }else if (r.meta != null && r.meta.code == 412) {
                        throw new PaymentWalletLowBalanceException(booking.getPaymentProfileId(), r.meta.errorMessage);
                    }

                    // Any non-success reply that did not throw ends here. The server's message is
                    // used when present, and the tracking map is marked with the no-booking-data
                    // error.
                    if (r.meta != null && ValidationUtils.isNoEmpty(r.meta.errorMessage)){
                        outErrorMsg = r.meta.errorMessage;
                    }else {
                        outErrorMsg = ctx.getString(R.string.tbooking_error_badBooking);
                    }
                    m.put("Response", "[Error]-JSON-No booking data");
                }
            }else{
                Debug.e("TBookingClient.processBooking: Unexpected response structure: "+ ro);
                outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                m.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch(Exception ex1){
            ex = ex1;
            m.put("Response", "[Error]-JSON serializer-"+ ex1.getMessage());
        }
        if (ex != null)
            throw ex;

        // The confirm event and statistic are sent only when no error message was set.
        if (outErrorMsg == null) {
            controller.getIntercomManager().onEventConfirmBooking(booking);
            controller.getUsageStatsManager().trackEvent("Request_Confirm_Booking", m);
        }
        return outErrorMsg;
    }

    /**
     * Builds the PUT body shared by confirmation and edit. Compared with the pre-booking draft it
     * adds the booking id, the selected product type, the shared flag, passenger and flight data,
     * the visible booking breaks, the user's comment as a message and the selected taxi features,
     * and it uses status REQUESTED. Optional fields are only set when the booking has them, so
     * absent values stay at the bean defaults.
     */
    private BookingRequestBean _buildBookingBean(Booking booking, User user) {
        BookingRequestBean br = new BookingRequestBean();
        BookingBean rb = new BookingBean();
        rb.id = booking.getId();
        rb.destination = _buildAddressBean(booking.getDestination());
        rb.entryChannel = 12;
        rb.idUser = user.getId();
        rb.origin = _buildAddressBean(booking.getPickup());
        // A null selected product type leaves the field unset here. The cancel request sends 0
        // instead.
        if (booking.getSelectedProductTypeId() != null)
            rb.idSelectedProductType = booking.getSelectedProductTypeId();
        if (booking.getPaymentProfileId()>0)
            rb.idUserPaymentProfile = booking.getPaymentProfileId();
        if (booking.getTravelProgramId()>0)
            rb.idSelectedTravelProgram = booking.getTravelProgramId();
        // Only a true shared flag is sent. A non-shared booking leaves the field null rather than
        // sending FALSE.
        if (booking.isShared()){
            rb.shared = Boolean.TRUE;
        }
        rb.paymentMethod = booking.getPaymentMethod();
        rb.idCard = booking.getBankCardId();
        if (booking.getAuthorization() != null)
            rb.idAuthorization = booking.getAuthorization().getId();
        rb.status = BOOKING_STATE_REQUESTED;
        if (booking.getPickupTS()==0){
            rb.asap = true;
        }else{
            rb.timeBookingStart = buildBookingDateDF().format(new Date(booking.getPickupTS()));
        }
        if (booking.getPassengerName() != null)
            rb.passengerName = booking.getPassengerName();
        if (booking.getPhoneNumberPassenger() != null)
            rb.phoneNumberPassenger = booking.getPhoneNumberPassenger();
        if (booking.getFlightNumber() != null)
            rb.flightNumber = booking.getFlightNumber();
        // Null and invisible breaks are dropped, and the rest keep their order. For example, three
        // breaks with one invisible give two beans. If every break is dropped an empty array is
        // sent, not null.
        if (booking.getBookingBreaks() != null && booking.getBookingBreaks().length>0){
            BookingBreak bs[] = booking.getBookingBreaks();
            ArrayList<BookingBreakBean> pbs = new ArrayList<BookingBreakBean>(bs.length);
            for (int i = 0; i < bs.length; i++) {
                BookingBreak b = bs[i];
                if (b != null && !b.isInvisible()){
                    BookingBreakBean bb = new BookingBreakBean();
                    bb.id = b.getId();
                    bb.order = b.getOrder();
                    bb.list = b.getValuesList();
                    // The mandatory flag is sent as an integer, 1 for true and 0 for false.
                    bb.mandatory = b.isMandatory() ? 1 : 0;
                    bb.regex = b.getRegex();
                    bb.title = b.getTitle();
                    bb.value = b.getValue();
                    bb.filter = b.getFilter();
                    bb.idBookingBreakConfig = b.getIdBookingBreakConfig();
                    pbs.add(bb);
                }
            }
            rb.bookingBreaks = pbs.toArray(new BookingBreakBean[pbs.size()]);
        }
        //Use the valid formatted time from UI
        rb.timeBookingStart = booking.getFormattedPickupTime();

        // Holds at most the one comment message. When the comment is empty, br.messages stays
        // unset instead of being an empty array.
        ArrayList<BookingMessageBean> pbms = new ArrayList<BookingMessageBean>(2);
        if(ValidationUtils.isNoEmpty(booking.getComments())){
            BookingMessageBean bm = new BookingMessageBean();
            // A new message is sent with ids 0 and the device clock's current time in
            // milliseconds. Its sender and type values are the ones _findUserComments looks for
            // when reading comments back from booking details.
            bm.id = 0L;
            bm.idService = booking.getId();
            bm.idSupplier = 0L;
            bm.readers = "60";
            bm.sender = 60; //User sender
            bm.timestampCreated = System.currentTimeMillis();
            bm.message = booking.getComments();
            bm.type = 22;
            bm.status = 0;
            pbms.add(bm);
        }
        if (pbms.size()>0) {
            br.messages = pbms.toArray(new BookingMessageBean[pbms.size()]);
        }

        // The selected taxi feature ids are sent as one string produced by FormatterUtils.
        rb.taxiFeaturesUserConfig = FormatterUtils.formatIntegerListAsString(booking.getSelectedProductTypeTaxiFeatures());

        br.booking = rb;
        return br;
    }

    /**
     * Sends the same body as a confirmation to the edit URI and merges the reply into the booking.
     * It returns null on success or an error message otherwise. It has no payment-code handling,
     * no retry and no tracking events. Exceptions are recorded in the local map and rethrown.
     */
    @Override
    public String processBookingEdition(Booking booking, User user, Context ctx) throws Exception {
        HashMap<String, String> m = new HashMap<>(2);
        BookingRequestBean br = _buildBookingBean(booking, user);
        String outErrorMsg = null;
        Exception ex = null;
        try {
            Object ro = _processRequest(TRequest.newPutRequest(_getBookingEditURI(ctx, booking.getId()),
                            JSONUtils.writeBean(br),
                            new DefaultResponseBeanParser(BookingResponseWrapperBean.class)),
                    m);
            if (ro == null){
                Debug.e("TBookingClient.processBookingEdition: No response");
                outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            }else if (ro instanceof BookingResponseWrapperBean){
                BookingResponseWrapperBean r = (BookingResponseWrapperBean)ro;
                if (processMeta(r.meta, m) && r.response != null && r.response.service != null){
                    booking.setId(r.response.service.id);
                    _buildBooking(r.response.service, user, booking);
                }else{
                    Debug.e("TBookingClient.processBookingEdition: Response contains no booking data: "+ r);
                    if (r.meta != null && ValidationUtils.isNoEmpty(r.meta.errorMessage)){
                        outErrorMsg = r.meta.errorMessage;
                    }else {
                        outErrorMsg = ctx.getString(R.string.tbooking_error_badBooking);
                    }
                    m.put("Response", "[Error]-JSON-No booking data");
                }
            }else{
                Debug.e("TBookingClient.processBookingEdition: Unexpected response structure: "+ ro);
                outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                m.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch(Exception ex1){
            ex = ex1;
            m.put("Response", "[Error]-JSON serializer-"+ ex1.getMessage());
        }
        if (ex != null)
            throw ex;
        return outErrorMsg;
    }

    /**
     * Cancels a booking by PUTting it to the update URI with status CANCELLED_BY_USER. The body
     * also carries the chosen reason code, the user's last known location when it has an accuracy,
     * and an optional free-text message. Success depends only on processMeta, and then the booking
     * is marked cancelled locally. The cancel event and statistic are sent only when no error
     * message was produced.
     */
    @Override
    public String processCancelBooking(Booking booking, User user, String message, String cancellationReasonCode, Context ctx) throws Exception {
        BookingRequestBean br = new BookingRequestBean();
        BookingBean rb = new BookingBean();
        rb.id = booking.getId();
        rb.destination = _buildAddressBean(booking.getDestination());
        rb.entryChannel = 12;
        rb.idUser = user.getId();
        rb.origin = _buildAddressBean(booking.getPickup());
        if (booking.getPaymentProfileId()>0)
            rb.idUserPaymentProfile = booking.getPaymentProfileId();
        if (booking.getTravelProgramId()>0)
            rb.idSelectedTravelProgram = booking.getTravelProgramId();
        rb.paymentMethod = booking.getPaymentMethod();
        rb.idCard = booking.getBankCardId();
        if (booking.getAuthorization() != null)
            rb.idAuthorization = booking.getAuthorization().getId();
        // The cancel body is built here rather than by _buildBookingBean, so it has no passenger,
        // break or feature data.
        rb.status = BOOKING_STATE_CANCELLED_BY_USER;
        // The product type id is always present in a cancel request, with 0 standing in when none
        // was selected.
        if (booking.getSelectedProductTypeId() != null)
            rb.idSelectedProductType = booking.getSelectedProductTypeId();
        else
            rb.idSelectedProductType = 0L;
        if (booking.getPickupTS()==0){
            rb.asap = true;
        }else{
            rb.timeBookingStart = buildBookingDateDF().format(new Date(booking.getPickupTS()));
        }

        rb.timeBookingStart = booking.getFormattedPickupTime();

        // The location is attached only when there is a fix that reports an accuracy. Otherwise
        // userLat and userLon stay unset.
        Location l = controller.getLastLocation();
        if (l != null && l.hasAccuracy()){
            rb.userLat = l.getLatitude();
            rb.userLon = l.getLongitude();
        }

        rb.cancellationReasonCode = cancellationReasonCode;

        ArrayList<BookingMessageBean> pbms = null;
        // The message is optional. With an empty or null message pbms stays null and the request
        // has no messages.
        if (ValidationUtils.isNoEmpty(message)) {
            pbms = new ArrayList<BookingMessageBean>(1);
            BookingMessageBean bm = new BookingMessageBean();
            bm.id = 0L;
            bm.idService = booking.getId();
            bm.idSupplier = 0L;
            // This reader list is wider than the one used for booking comments, so the
            // cancellation note goes to every reader listed here.
            bm.readers = "60,70,80,90";
            bm.sender = 60; //User sender
            bm.timestampCreated = System.currentTimeMillis();
            bm.message = message;
            bm.type = 22;
            bm.status = 0;
            pbms.add(bm);
        }
        if (pbms != null && pbms.size()>0) {
            br.messages = pbms.toArray(new BookingMessageBean[pbms.size()]);
        }

        br.booking = rb;
        Exception ex = null;
        String outErrorMsg = null;
        // This call uses its own map, em, which collects processMeta's attributes and any error
        // marker for the cancel statistic.
        HashMap<String, String> em = new HashMap<>(1);
        try {
            Object ro = _processRequest(TRequest.newPutRequest(_getBookingUpdateURI(ctx, booking.getId()),
                            JSONUtils.writeBean(br),
                            new DefaultResponseBeanParser(BookingResponseWrapperBean.class)),
                    em);
            if (ro == null){
                Debug.e("TBookingClient.processCancelBooking: No response");
                outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            }else if (ro instanceof BookingResponseWrapperBean){
                BookingResponseWrapperBean r = (BookingResponseWrapperBean)ro;
                if (processMeta(r.meta, em)){
                    // Sets locally the same generic STATE_CANCELLED that _T2GenericBookingState gives
                    // for cancelled statuses. Success here depends only on processMeta, with no
                    // booking body required, unlike processBooking.
                    booking.setState(Booking.STATE_CANCELLED);
                }else{
                    Debug.e("TBookingClient.processCancelBooking: Response has error code: "+ r);
                    // The server's message is preferred, and otherwise the localized cancellation
                    // failure text is returned.
                    if (r.meta != null && ValidationUtils.isNoEmpty(r.meta.errorMessage)){
                        outErrorMsg = r.meta.errorMessage;
                    }else {
                        outErrorMsg = ctx.getString(R.string.cancelbooking_error_generalErrorProcessingCancelBooking);
                    }
                }
            }else{
                Debug.e("TBookingClient.processCancelBooking: Unexpected response structure: "+ ro);
                outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                em.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch(Exception ex1){
            ex = ex1;
            em.put("Response", "[Error]-JSON serializer-"+ ex1.getMessage());
        }
        if (ex != null)
            throw ex;

        if (outErrorMsg == null){
            controller.getIntercomManager().onEventCancelBooking(booking);
            controller.getUsageStatsManager().trackEvent("Request_Cancel_Booking", em);
        }
        return outErrorMsg;
    }

    /**
     * Fetches the user's active or historic bookings and builds a new Booking for each entry, plus
     * pending-rating bookings flagged with needsRating. Failures are thrown as plain Exceptions
     * carrying the message, but only after the usage event is tracked, so the event fires on
     * failure too. Either list is null when the server returned none.
     */
    @Override
    public BookingListSet getLastBookings(User user, Context ctx, boolean historic, boolean fetchPendingRatings) throws Exception {
        HashMap<String, String> m = new HashMap<>(1);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
        // The pending-ratings parameter is only requested for active lists. A historic call never
        // sends it, even when fetchPendingRatings is true.
        if (fetchPendingRatings && !historic){
            params.add(new NameValuePair(PARAM_ACTIVEBOOKINGS_GET_PENDING_RATING, "true"));
        }
        // The user id passed here is not part of the URI built by the getter, which is fixed per
        // list type.
        Object ro = _processRequest(TRequest.newGetRequest(_getLastBookingsURI(ctx, user.getId(), historic),
                        params,
                        new DefaultResponseBeanParser(BookingListResponseWrapperBean.class)),
                m);
        String outErrorMsg = null;
        ArrayList<Booking> bs =null;
        ArrayList<Booking>ps=null;
        if (ro == null){
            Debug.e("TBookingClient.getLastBookings: No response");
            outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
        }else if (ro instanceof BookingListResponseWrapperBean){
            BookingListResponseWrapperBean r = (BookingListResponseWrapperBean)ro;
            if (processMeta(r.meta, m)) {
                // The list is read from services first and from bookings only when services is
                // null or empty. If both have entries, bookings is ignored.
                BookingBean[] ubs=  r.response == null ? null: r.response.services;
                if (ubs == null || ubs.length==0){
                    ubs= r.response == null ? null: r.response.bookings;
                }
                if ( ubs != null && ubs.length>0) {
                    bs = new ArrayList<>(ubs.length);
                    for (int i = 0; i < ubs.length; i++) {
                        Booking b = new Booking();
                        _buildBooking(ubs[i], user, b);
                        bs.add(b);
                    }
                }
                // Pending ratings are parsed whenever the flag is true, including historic calls
                // where they were not requested. A missing array just leaves ps null.
                if (fetchPendingRatings){
                    ubs= r.response == null ? null: r.response.pendingRatings;
                    if ( ubs != null && ubs.length>0) {
                        ps = new ArrayList<>(ubs.length);
                        for (int i = 0; i < ubs.length; i++) {
                            Booking b = new Booking();
                            _buildBooking(ubs[i], user, b);
                            b.setNeedsRating(true);
                            ps.add(b);
                        }
                    }
                }
            }else{
                Debug.e("TBookingClient.getLastBookings: Response contains no data: "+ r);
                // This message is a fixed literal rather than a localized resource.
                outErrorMsg = "Response bad code";
            }
        }else{
            Debug.e("TBookingClient.getLastBookings: Unexpected response structure: "+ ro);
            outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
            m.put("Response", "[Error]-Unexpected JSON structure");
        }
        controller.getUsageStatsManager().trackEvent(historic ? "Request_Get_Bookings" : "Request_Get_Active_bookings", m);
        if (outErrorMsg != null)
            throw new Exception(outErrorMsg);

        return new BookingListSet(bs, ps);
    }

    /**
     * Loads one booking's details into b, or into a new Booking when b is null, and returns it.
     * Beyond _buildBooking it sets the external fleet id from the fleet block, the formatted
     * pickup time, the fleet pickup timestamp and the user's comment taken from the message list.
     * A missing service, bad meta or unexpected body is thrown as an Exception after the usage
     * event is tracked.
     */
    @Override
    public Booking getBookingDetails(User user, Booking b, long idBooking, Context ctx, boolean archived) throws Exception {
        HashMap<String, String> m = new HashMap<>(1);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(0);
        Object ro = _processRequest(TRequest.newGetRequest(_getBookingDetailsURI(ctx, idBooking, true, archived),
                        params,
                        new DefaultResponseBeanParser(BookingDetailsResponseWrapperBean.class)),
                m);
        String outErrorMsg = null;
        if (ro == null){
            Debug.e("TBookingClient.getBookingDetails: No response");
            outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
        }else if (ro instanceof BookingDetailsResponseWrapperBean){
            BookingDetailsResponseWrapperBean r = (BookingDetailsResponseWrapperBean)ro;
            if (processMeta(r.meta, m)) {
                // Success needs an accepted meta block and a service body. With no service, the
                // call fails with "No booking" even though the meta block passed.
                BookingDetailsBean db = r.response == null ? null : r.response.service;
                if (db != null) {
                    if (b == null)
                        b = new Booking();
                    _buildBooking(db, user, b);
                    // This replaces the external fleet id that _buildBooking derived from
                    // idSupplierFleet. The fleet's idExternal is used, or 0 when it is null, and
                    // nothing changes when no fleet block was sent.
                    if (db.fleet != null){
                        b.setExternalFleetId(db.fleet.idExternal != null ? db.fleet.idExternal.intValue() : 0);
                    }
                    b.setFormattedPickupTime(db.timeBookingStart);
                    // The fleet pickup time is copied from the pickup timestamp just set by
                    // _buildBooking, which is 0 for asap bookings.
                    b.setFleetPickupTS(b.getPickupTS());
                    // Replaces the booking's comments with the first user comment in the details,
                    // or null when there is none.
                    b.setComments(_findUserComments(db.messages));
                } else {
                    outErrorMsg = "No booking";
                }
            }else{
                Debug.e("TBookingClient.getBookingDetails: Response contains no data: "+ r);
                outErrorMsg = "Response bad code";
            }
        }else{
            Debug.e("TBookingClient.getBookingDetails: Unexpected response structure: "+ ro);
            outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
            m.put("Response", "[Error]-Unexpected JSON structure");
        }
        controller.getUsageStatsManager().trackEvent("Request_Get_booking_details", m);
        if (outErrorMsg != null)
            throw new Exception(outErrorMsg);

        return b;
    }

    /**
     * Scans the messages in order and returns the text of the first one with sender 60 and type
     * 22, the values used when comments are sent. It returns null for a null array or when nothing
     * matches. The ed flag stops the loop after the first match.
     */
    private String _findUserComments(BookingMessageBean[] bms){
        String msg = null;
        boolean ed = false;
        if (bms != null){
            int i = 0;
            while(!ed && i < bms.length){
                BookingMessageBean b = bms[i];
                //User sender
                if (b.sender == 60 && b.type == 22){
                    msg = b.message;
                    ed = true;
                }
                i++;
            }
        }
        return msg;
    }

    /**
     * Merges a server booking bean into an existing Booking. Some fields are only written when the
     * server sent them, such as pickup, destination, passenger data, phones, status text, price,
     * payment description and icon, and profile id, so older values survive. Others are always
     * overwritten, including state, ids, bank card, payment method, formatted pickup time and
     * rating. A positive idAuthorization needs a non-null user, because the authorization is
     * looked up among user's authorizations.
     */
    public static void _buildBooking(BaseBookingBean r, User user, Booking booking){
        if (r.idAuthorization != null && r.idAuthorization>0) {
            Authorization auth = null;
            Authorization[] auths = user.getAuthorizations();
            if (auths != null && auths.length>0) {
                auth=null;
                int i=0;
                // A linear search that stops at the first authorization whose id matches. If none
                // matches, the booking keeps whatever authorization it had before.
                while(auth==null && i<auths.length){
                    auth = auths[i++];
                    if (auth.getId()!=r.idAuthorization)
                        auth=null;
                }
            }
            if (auth != null)
                booking.setAuthorization(auth);
        }
        // Breaks are rebuilt when the server sent any, or always for a VALIDATED draft even when
        // the array is null or empty. Otherwise the booking's existing breaks are kept.
        if ((r.bookingBreaks != null && r.bookingBreaks.length>0) || (r.status==BOOKING_STATE_VALIDATED)){
            booking.setBookingBreaks(_buildBookingBreaks(r.bookingBreaks));
        }

        // The address is rebuilt from the description and coordinates, and the POI id is only set
        // when the server sent one.
        if (r.origin != null){
            booking.setPickup(new BookingAddress(r.origin.addressField, r.origin.lat, r.origin.lon));
            if (r.origin.idPoi !=null)
                booking.getPickup().setIdPoi(r.origin.idPoi);
        }
        if (r.destination != null){
            booking.setDestination(new BookingAddress(r.destination.addressField, r.destination.lat, r.destination.lon));
            if (r.destination.idPoi !=null)
                booking.getDestination().setIdPoi(r.destination.idPoi);
        }
        if (r.passengerName != null){
            booking.setPassengerName(r.passengerName);
        }
        if (r.phoneNumberPassenger != null){
            booking.setPhoneNumberPassenger(r.phoneNumberPassenger);
        }
        if (r.emailPassenger != null){
            booking.setPassengerEmail(r.emailPassenger);
        }
        // The external booking id and fleet id are always overwritten. A null fleet id becomes 0.
        booking.setExternalBookingId(r.idSupplierService);
        // The generic state comes from the status and dispatch status, and _T2GenericBookingState
        // explains the mapping.
        booking.setState(_T2GenericBookingState(r.status, r.statusDispatch));
        if (r.statusDispatch != null)
            booking.setDispatchStatus(r.statusDispatch);
        booking.setExternalFleetId(r.idSupplierFleet ==null? 0 : r.idSupplierFleet.intValue());
        if (r.shared != null){
            booking.setShared(r.shared);
        }
        long ts=0;
        long ts2=0;
        // VALIDATED drafts skip this block and keep their local timestamps. Other bookings prefer
        // the numeric start timestamp. If it is missing or not positive, the formatted start time
        // is parsed with the booking format in the device time zone. With neither, both timestamps
        // become 0. The same value is stored as the creation time and the server pickup time.
        if (r.status != BOOKING_STATE_VALIDATED) {
            if (r.timeBookingStartTimestamp != null && r.timeBookingStartTimestamp>0) {
                ts = r.timeBookingStartTimestamp;
                ts2 = r.timeBookingStartTimestamp;
            } else if (ValidationUtils.isNoEmpty(r.timeBookingStart)) {
                //No timestamp from the server: parse the formatted pickup time instead
                Debug.w("No pickup ts warning!!. Using fallback!!");
                try {
                    // A string in another format throws, and the catch sets ts to 0. So a
                    // malformed start time gives 0, the same value that marks an asap booking.
                    Date d = buildBookingDateDF().parse(r.timeBookingStart);
                    if (d != null)
                        ts = d.getTime();
                } catch (Exception ex2) {
                    Debug.w("Error parsing timeBookingStart [" + r.timeBookingStart + "] has no [" + buildBookingDateDF().toPattern() + "] format", ex2);
                    ts = 0L;
                }
                ts2 = ts;
            }
            booking.setCreationTS(ts);
            booking.setServerPickupTS(ts2);
        }
        booking.setPickupTimezoneName(r.timeZone);

        booking.setAssignedCarDesc(r.supplierTaxiDescription);
        if (r.idSupplierTaxi != null)
            booking.setAssignedCarId(r.idSupplierTaxi);
        if (r.statusDispatch != null)
            booking.setDispatchStatus(r.statusDispatch);

        // A non-draft booking flagged asap gets pickup timestamp 0, the class-wide asap marker.
        // Any other gets the timestamp worked out above, which may also be 0 when nothing could be
        // read.
        if (r.status != BOOKING_STATE_VALIDATED) {
            if (r.asap != null && r.asap) {
                booking.setPickupTS(0L);
            } else {
                booking.setPickupTS(ts);
            }
        }

        if (ValidationUtils.isNoEmpty(r.phoneNumberSupplier)){
            booking.setPhoneNumberSupplier(r.phoneNumberSupplier);
        }
        if (ValidationUtils.isNoEmpty(r.phoneNumberTaxiDriver)){
            booking.setPhoneNumberTaxiDriver(r.phoneNumberTaxiDriver);
        }
        booking.setBankCardId(r.idCard);
        booking.setPaymentMethod(r.paymentMethod);
        booking.setId(r.id);
        // Business status follows the authorization left on the booking after the lookup above,
        // which may be an older one when the server sent no match.
        booking.setBusinessBooking(booking.getAuthorization() != null ? true : false);
        if (ValidationUtils.isNoEmpty(r.statusText)){
            booking.setStatusText(r.statusText);
        }
        if (ValidationUtils.isNoEmpty(r.priceCustomerTotalFormatted)){
            booking.setPriceStr(r.priceCustomerTotalFormatted);
        }
        if (r.paymentMethodDescription != null){
            booking.setPaymentMethodDescription(r.paymentMethodDescription);
        }
        if (r.paymentMethodIconURL != null){
            booking.setPaymentMethodIconURL(r.paymentMethodIconURL);
        }
        booking.setPickupDescription(r.pickupDescription);
        booking.setFormattedPickupTime(r.timeBookingStart);
        booking.setSelectedProductTypeId(r.idSelectedProductType);
        // Only a non-null server profile id replaces the local one, so a missing value keeps the
        // existing profile.
        if (r.idUserPaymentProfile != null)
            booking.setPaymentProfileId(r.idUserPaymentProfile != null ? r.idUserPaymentProfile : 0L);
        booking.setEnableRequestCallFromDriver(r.canRequestCallFromDriver);
        // A score of -1 means the booking awaits rating: it gives needsRating true and a stored
        // score of 0. A null score gives 0 and no rating needed, and a score of 4 is stored as 4
        // with no rating needed. Any negative score is stored as 0.
        int score = r.ratingScore == null ? 0 : r.ratingScore;
        booking.setNeedsRating(score==-1 ? true : false);
        booking.setRatingScore(score >=0 ? score : 0);
        booking.setFlightNumber(r.flightNumber);
        booking.setLastSyncTS(System.currentTimeMillis());
    }

    //Maps the server status to the app's generic booking state
    public static int _T2GenericBookingState(int status, Integer statusDispatch){
        // Any status not listed below, such as VALIDATED, REQUESTED or the pending-assignment
        // code, maps to STATE_SENT. For example, -40 gives STATE_CANCELLED, 20 with dispatch 3000
        // gives STATE_DONE, 20 with no dispatch gives STATE_CONFIRMED, and 30 gives STATE_DONE.
        int ret = Booking.STATE_SENT;
        switch (status){
            case BOOKING_STATE_CANCELLED_BY_CALLCNT:
            case BOOKING_STATE_CANCELLED_BY_USER:
            case BOOKING_STATE_REJECTED:
                ret = Booking.STATE_CANCELLED;
                break;
            case BOOKING_STATE_ASSIGNED:
                // An assigned booking whose dispatch status is 3000 is reported as STATE_DONE, the
                // same as finished. Any other dispatch status, or none at all, gives STATE_CONFIRMED.
                ret = statusDispatch != null && statusDispatch == 3000 ? Booking.STATE_DONE : Booking.STATE_CONFIRMED;
                break;
            case BOOKING_STATE_FINISHED:
                ret = Booking.STATE_DONE;
                break;
        }
        return ret;
    }



    /**
     * Asks for the assigned taxi's position with a GET carrying the internal id, external booking
     * id and external fleet id. It returns a TaxiTraking with location, bearing, distance, ETA and
     * encoded route waypoints, or null when the server has no usable coordinates. A bad meta block
     * or unexpected body is thrown as an Exception after the tracking event is sent.
     */
    @Override
    public TaxiTraking requestTaxiLocation(Booking booking, Context ctx) throws Exception {
        HashMap<String, String> m = new HashMap<>(1);
        ArrayList<NameValuePair> params = new ArrayList<>(3);
        params.add(new NameValuePair(PARAM_TAXITRACKING_BOOKING,
                Long.toString(booking.getId())));
        params.add(new NameValuePair(PARAM_TAXITRACKING_EXTBOOKING,
                booking.getExternalBookingId()));
        params.add(new NameValuePair(PARAM_TAXITRACKING_EXTFLEET,
                Integer.toString(booking.getExternalFleetId())));
        Object ro = _processRequest(TRequest.newGetRequest(_getTaxiTrackingQueryURI(ctx),
                        params,
                        new DefaultResponseBeanParser(TaxiTrackingResponseWrapperBean.class)),
                m);
        String outErrorMsg = null;
        TaxiTraking tt = null;
        if (ro == null){
            Debug.e("TBookingClient.requestTaxiLocation: No response");
            outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
        }else if (ro instanceof TaxiTrackingResponseWrapperBean){
            TaxiTrackingResponseWrapperBean r = (TaxiTrackingResponseWrapperBean)ro;
            // This processMeta call passes two extra boolean flags that the other calls in this
            // class leave at their defaults.
            if (processMeta(r.meta, m, false, true)) {
                TaxiTrakingBean ttb = r.response == null ? null: r.response.coords;
                // Coordinates of exactly (0, 0) count as no position, so the method returns null
                // instead of a location there.
                if ( ttb != null && (ttb.lat != 0 || ttb.lng != 0) ) {
                    Location l = new Location("EXTERNAL");
                    l.setLatitude(ttb.lat);
                    l.setLongitude(ttb.lng);
                    // The bearing is narrowed to float, which is what Location.setBearing accepts.
                    l.setBearing((float) ttb.bearing);
                    tt = new TaxiTraking();
                    tt.setLoc(l);
                    tt.setEstimatedDistance(ttb.estimatedDistance);
                    tt.setEta(ttb.eta);
                    tt.setEncodedWaypoints(ttb.routeWayPoints);
                }
            }else{
                Debug.e("TBookingClient.requestTaxiLocation: Response contains no data: "+ r);
                // The message embeds the meta code, or -1 when the meta block is missing.
                outErrorMsg = "Response bad code: "+ (r.meta == null ? -1 : r.meta.code);
            }
        }else{
            Debug.e("TBookingClient.requestTaxiLocation: Unexpected response structure: "+ ro);
            outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
            m.put("Response", "[Error]-Unexpected JSON structure");
        }
        controller.getUsageStatsManager().trackEvent("Request_Taxi_tracking", m);
        if (outErrorMsg != null)
            throw new Exception(outErrorMsg);

        return tt;
    }

    /**
     * Posts a VALIDATED copy of the booking to find shared bookings that could be combined with
     * it, and returns them as new Booking objects. It returns null both when none are found and
     * when the reply is missing, rejected or malformed, since those cases are only logged. Only
     * exceptions from serialization, the request or the mapping reach the caller. No usage event
     * is sent.
     */
    @Override
    public ArrayList<Booking> requestSharedCompatibleBookings(Booking booking, User user, Context ctx) throws Exception {
        HashMap<String, String> m = new HashMap<>(0);
        BookingBean r = new BookingBean();
        r.id = booking.getId();
        r.destination = _buildAddressBean(booking.getDestination());
        r.entryChannel = 12;
        r.idUser = user.getId();
        r.origin = _buildAddressBean(booking.getPickup());
        if (booking.getPaymentProfileId()>0)
            r.idUserPaymentProfile = booking.getPaymentProfileId();
        if (booking.getTravelProgramId()>0)
            r.idSelectedTravelProgram = booking.getTravelProgramId();
        r.paymentMethod = booking.getPaymentMethod();
        r.idCard = booking.getBankCardId();
        if (booking.getAuthorization() != null)
            r.idAuthorization = booking.getAuthorization().getId();
        if (booking.isShared()){
            r.shared = Boolean.TRUE;
        }
        if (booking.getAuthorization() != null)
            r.idAuthorization = booking.getAuthorization().getId();
        r.status = BOOKING_STATE_VALIDATED;
        if (booking.getPickupTS()==0){
            r.asap = true;
        }else{
            r.timeBookingStart = buildBookingDateDF().format(new Date(booking.getPickupTS()));
        }
        if (booking.getPassengerName() != null)
            r.passengerName = booking.getPassengerName();
        if (booking.getPhoneNumberPassenger() != null)
            r.phoneNumberPassenger = booking.getPhoneNumberPassenger();
        FleetBookingOffer[] froffs = booking.getFleetOffers();
        // Only the first fleet offer's id is sent. With no offers the fleet field stays unset.
        if (froffs != null && froffs.length>0){
            r.fleet = froffs[0].getFleetId();
        }
        Exception ex = null;
        ArrayList<Booking> outBookings =null;
        try {
            Object ro = _processRequest(TRequest.newPostRequest(_getCompatibleSharedBookingsURI(ctx),
                            JSONUtils.writeBean(r),
                            new DefaultResponseBeanParser(BookingListResponseWrapperBean.class)),
                    m);
            if (ro == null){
                Debug.e("TBookingClient.requestSharedCompatibleBookings: No response");
            }else if (ro instanceof BookingListResponseWrapperBean){
                BookingListResponseWrapperBean rr = (BookingListResponseWrapperBean)ro;
                // Only the services array is read here. Unlike getLastBookings, this call has no
                // fallback to a bookings array.
                if (processMeta(rr.meta, m)){
                    BookingBean[] r2s = rr.response == null ? null : rr.response.services;
                    if (r2s != null && r2s.length >0) {
                        outBookings = new ArrayList<Booking>(r2s.length);
                        for (int i = 0; i < r2s.length; i++) {
                            Booking b =new Booking();
                            _buildBooking(r2s[i], user, b);
                            outBookings.add(b);
                        }
                    }
                }else{
                    Debug.e("TBookingClient.requestSharedCompatibleBookings: Response contains no data: "+ rr);
                }
            }else{
                Debug.e("TBookingClient.requestSharedCompatibleBookings: Unexpected response structure: "+ ro);
                m.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch(Exception ex1){
            ex = ex1;
            m.put("Response", "[Error]-JSON serializer-"+ ex1.getMessage());
        }
        if (ex != null)
            throw ex;

        return outBookings;
    }

    /**
     * Fetches the shareable text for a booking and appends it to outMessage. The call and its
     * error handling are left to processAPICallWithErrorResult with 404s ignored, and that result
     * is returned.
     */
    @Override
    public String processGetBookingShareText(Booking booking, User user, Context ctx, final StringBuilder outMessage) throws Exception {
        TRequest r = TRequest.newGetRequest(
                _getShareBookingTextURI(ctx,booking),
                null, // no post data
                new DefaultResponseBeanParser(ShareBookingTextResponseWrapperBean.class));

        GetErrorResponseProcessor prc = new GetErrorResponseProcessor<ShareBookingTextResponseWrapperBean>() {
            @Override
            public String processResponse(ShareBookingTextResponseWrapperBean object) {
                // StringBuilder.append on a null String adds the four characters "null", which
                // happens when the body has no response or no text.
                outMessage.append(object.response == null ? null : object.response.text);
                // The processor itself reports no error, so the returned value comes only from the
                // shared helper's own checks.
                return null;

            }
        };

        TRequestOptions rops = new TRequestOptions();
        rops.setIgnore404s(true);

        return processAPICallWithErrorResult(ctx,r,null, prc, rops);
    }

    /**
     * Fetches the cancellation notice and the list of reasons to offer before a cancel. It returns
     * them in a GetObjectResult built by the shared object-result helper, with 404s ignored.
     */
    @Override
    public GetObjectResult<BookingCancelInfo> processPreCancelBooking(Booking booking, User user, Context ctx) throws Exception{
        TRequest r = TRequest.newGetRequest(
                _getPreCancelBookingURI(ctx, booking),
                null, // no post data
                new DefaultResponseBeanParser(PreCancelBookingResponseWrapperBean.class));

        GetObjectResponseProcessor prc = new GetObjectResponseProcessor<PreCancelBookingResponseWrapperBean,BookingCancelInfo>() {
            @Override
            public void processResponseOk(PreCancelBookingResponseWrapperBean object, GetObjectResult<BookingCancelInfo> result) {
                String msg = object.response == null ? null : object.response.message;
                BookingCancelInfo rf =new BookingCancelInfo();
                // The result gets the object before its fields are filled. Both refer to the same
                // instance, so the caller still sees the message and reasons.
                result.setRequestedObject(rf);
                rf.setMessage(msg);
                // With no response body both the message and the reasons stay null.
                rf.setReasons(object.response == null ? null : _buildCancellationReasons(object.response.cancelList));
            }
        };

        TRequestOptions rops = new TRequestOptions();
        rops.setIgnore404s(true);

        return processAPICallWithObjectResult(ctx, r, null, prc, rops);
    }

    /**
     * Posts an empty request asking the driver to call the passenger, and appends the server's
     * confirmation text to outMessage. A missing body appends "null". Errors are handled by the
     * shared helper with 404s ignored.
     */
    @Override
    public String processRequestCallFromDriver(Booking booking, User user, Context ctx, final StringBuilder outMessage) throws Exception {
        TRequest r = TRequest.newPostRequest(
                _getRequestCallFromDriverURI(ctx, booking.getId()),
                null, // no data
                new DefaultResponseBeanParser(RequestCallFromDriverResponseWrapperBean.class));

        GetErrorResponseProcessor prc = new GetErrorResponseProcessor<RequestCallFromDriverResponseWrapperBean>() {
            @Override
            public String processResponse(RequestCallFromDriverResponseWrapperBean object) {
                outMessage.append(object.response == null ? null : object.response.message);
                return null;
            }
        };

        TRequestOptions rops = new TRequestOptions();
        rops.setIgnore404s(true);

        return processAPICallWithErrorResult(ctx, r, null, prc, rops);
    }

    /**
     * Maps a fleet offer bean to the model: the long name becomes the offer name, along with its
     * price, start time and pickup description.
     */
    private FleetBookingOffer _parseFleetOffer(FleetBookingOfferBean b){
        FleetBookingOffer o = new FleetBookingOffer();
        o.setFleetId(b.id);
        o.setName(b.nameLong);
        o.setPriceCustomerTotal(b.priceCustomerTotal);
        o.setTimeServiceStart(b.timeServiceStart);
        o.setPickupDescription(b.pickUpDescription);
        return o;
    }

    /**
     * The template is built once from the base URI and the share-text path. On each call
     * String.format fills its placeholders in order with the current white label and the booking
     * id.
     */
    private synchronized String _getShareBookingTextURI(Context ctx, Booking b) {
        if (shareBookingTextURI ==null) {
            shareBookingTextURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_shareBookingText);
        }
        return String.format(shareBookingTextURI, getWhiteLabel(ctx), b.getId());
    }

    /**
     * Same lazy template pattern as the other getters, filled on each call with the white label
     * and the service id.
     */
    private synchronized String _getRequestCallFromDriverURI(Context ctx, long idService) {
        if (requestCallFromDriverURI ==null) {
            requestCallFromDriverURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_requestCallFromDriver);
        }
        return String.format(requestCallFromDriverURI, getWhiteLabel(ctx), idService);
    }

    /**
     * Filled on each call with the white label and the booking id, like the share-text URI.
     */
    private synchronized String _getPreCancelBookingURI(Context ctx, Booking b) {
        if (preCancelBookingURI ==null) {
            preCancelBookingURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_preCancelBooking);
        }
        return String.format(preCancelBookingURI, getWhiteLabel(ctx), b.getId());
    }

    /**
     * The white label is formatted in once and the finished URI is cached, so later calls return
     * the same string with no per-call formatting.
     */
    private synchronized String _getBookingCreationURI(Context ctx) {
        if (bookingCreationURI ==null) {
            bookingCreationURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_bookingCreationPathv2);
            bookingCreationURI = String.format(bookingCreationURI, getWhiteLabel(ctx));
        }
        return bookingCreationURI;
    }

    /**
     * The update template is shared by confirmation and cancellation. It is formatted on every
     * call, because the service id changes between bookings.
     */
    private synchronized String _getBookingUpdateURI(Context ctx, long idService) {
        if (bookingUpdateURI ==null) {
            bookingUpdateURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_bookingUpdatePathV2);
        }
        return String.format(bookingUpdateURI, getWhiteLabel(ctx), idService);
    }

    /**
     * The edit template is formatted on every call with the white label and the service id.
     */
    private synchronized String _getBookingEditURI(Context ctx, long idService) {
        if (bookingEditURI ==null) {
            bookingEditURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_bookingEditPath);
        }
        return String.format(bookingEditURI, getWhiteLabel(ctx), idService);
    }

    /**
     * The tracking URI is the base URI plus the tracking path with no formatting, and the booking
     * is identified by query parameters instead.
     */
    private synchronized String _getTaxiTrackingQueryURI(Context ctx) {
        if (taxiTrackingURI ==null) {
            taxiTrackingURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_taxiTrackingURI);
        }
        return taxiTrackingURI;
    }

    /**
     * Picks between two separately cached URIs by the archived flag. Each is formatted with the
     * white label the first time it is built, and idUser plays no part in the result.
     */
    private synchronized String _getLastBookingsURI(Context ctx, long idUser, boolean archived) {
        String uri;
        if (archived) {
            if (listHistoricBookingsURI == null) {
                listHistoricBookingsURI = ctx.getString(R.string.tBookingClient_baseURI) +
                        ctx.getString(R.string.tBookingClient_historicBookingsURI);
                listHistoricBookingsURI = String.format(listHistoricBookingsURI, getWhiteLabel(ctx));
            }
            uri = listHistoricBookingsURI;
        }else{
            if (listActiveBookingsURI == null) {
                listActiveBookingsURI = ctx.getString(R.string.tBookingClient_baseURI) +
                        ctx.getString(R.string.tBookingClient_activeBookingsURI);
                listActiveBookingsURI = String.format(listActiveBookingsURI, getWhiteLabel(ctx));
            }
            uri = listActiveBookingsURI;
        }
        return uri;
    }

    /**
     * Builds the same active-bookings URI as the non-archived branch of _getLastBookingsURI, but
     * caches it in its own field.
     */
    private synchronized String _getActiveBookingsURI(Context ctx) {
        if (activeBookingsURI ==null) {
            activeBookingsURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_activeBookingsURI);
            activeBookingsURI = String.format(activeBookingsURI, getWhiteLabel(ctx));
        }
        return activeBookingsURI;
    }

    /**
     * Only the exact event name "internal.shareBooking.call" gives "byCall". Any other name,
     * including null, gives "byEmail", because equals is called on the literal.
     */
    private synchronized String _getShareBookingEventURI(Context ctx, long idService, String eventName) {
        if (shareBookingEventURI ==null) {
            shareBookingEventURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_shareBookingEventURI);
        }
        String typeEvent = "internal.shareBooking.call".equals(eventName) ? "byCall" : "byEmail";
        return String.format(shareBookingEventURI, getWhiteLabel(ctx), idService, typeEvent);
    }

    /**
     * Cached fully formatted with the white label, because the rating request carries the booking
     * id in its body rather than in the path.
     */
    private synchronized String _getSendBookingRatingURI(Context ctx) {
        if (sendBookingRatingURI ==null) {
            sendBookingRatingURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_sendBookingRatingURI);
            sendBookingRatingURI = String.format(sendBookingRatingURI, getWhiteLabel(ctx));
        }
        return sendBookingRatingURI;
    }


    /**
     * The archived flag picks the historic or the generic details template. Both are formatted on
     * each call with the white label and the booking id, and fromLoggedUser plays no part in the
     * result.
     */
    private synchronized String _getBookingDetailsURI(Context ctx, long idBooking, boolean fromLoggedUser, boolean archived) {
        String s;
        if (archived) {
            if (bookingDetailsHistoricURI == null) {
                bookingDetailsHistoricURI = ctx.getString(R.string.tBookingClient_baseURI) +
                        ctx.getString(R.string.tBookingClient_historicBookingDetailsURI);
            }
            s = bookingDetailsHistoricURI;
        } else {
            if (bookingDetailsURI == null) {
                bookingDetailsURI = ctx.getString(R.string.tBookingClient_baseURI) +
                        ctx.getString(R.string.tBookingClient_genericBookingDetailsURI);
            }
            s = bookingDetailsURI;
        }
        return String.format(s, getWhiteLabel(ctx), idBooking);
    }

    /**
     * Cached already formatted with the white label, like the creation URI.
     */
    private synchronized String _getCompatibleSharedBookingsURI(Context ctx) {
        if (compatibleSharedBookingsURI ==null) {
            compatibleSharedBookingsURI = ctx.getString(R.string.tBookingClient_baseURI) +
                    ctx.getString(R.string.tBookingClient_compatibleSharedBookingsURI);
            compatibleSharedBookingsURI = String.format(compatibleSharedBookingsURI, getWhiteLabel(ctx));
        }
        return compatibleSharedBookingsURI;
    }

    /**
     * Reports that a booking was shared, by call or by email as chosen from eventName, for the
     * given service and payment profile. It returns nothing: a missing, rejected or malformed
     * reply is only logged and recorded in the local map, and only exceptions reach the caller.
     */
    @Override
    public void trackSharedBookingEvent(User user, Context ctx, String eventName, long idService, long profileId) throws Exception{
        HashMap<String, String> m = new HashMap<>(1);
        ShareBookingEventRequestBean r = new ShareBookingEventRequestBean();
        r.booking = new ShareBookingEventBean();
        r.booking.idService = idService;
        r.booking.idUserPaymentProfile = profileId;
        Exception ex = null;
        try {
            Object ro = _processRequest(TRequest.newPostRequest(_getShareBookingEventURI(ctx, idService, eventName),
                            JSONUtils.writeBean(r),
                            new DefaultResponseBeanParser(SimpleResponseBean.class)),
                    m);
            String outErrorMsg = null;
            if (ro == null){
                Debug.e("TBookingClient.trackSharedBookingEvent: No response");
                outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            }else if (ro instanceof SimpleResponseBean){
                SimpleResponseBean rr = (SimpleResponseBean)ro;
                if (!processMeta(rr.meta, m)){
                    Debug.e("TBookingClient.trackSharedBookingEvent: Response contains no user data: "+ rr);
                    outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                    m.put("Response", "[Error]-JSON-No user data");
                }
            }else{
                Debug.e("TBookingClient.trackSharedBookingEvent: Unexpected response structure: "+ ro);
                outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                m.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch(Exception ex1){
            ex = ex1;
            m.put("Response", "[Error]-JSON serializer-"+ ex1.getMessage());
        }
        if (ex != null)
            throw ex;
    }

    /**
     * Posts a rating with score, comma-joined improvement tags and optional comments for the
     * booking. It returns null when the meta code is in the 2xx range, otherwise the server's
     * error message, which may itself be null. A missing meta block or unexpected body gives the
     * localized server-error text. Exceptions are recorded and rethrown.
     */
    @Override
    public String processSendBookingRating(Context ctx, User user, Booking booking, int score, ArrayList<String> values, String comments) throws Exception{
        HashMap<String, String> m = new HashMap<>(1);
        BookingRatingBean r = new BookingRatingBean();
        r.idBooking = booking.getId();
        // Empty comments are sent as null instead of an empty string.
        r.comments = ValidationUtils.isEmpty(comments) ? null : comments;
        r.score = score;
        r.toImprove = _buildRatingTagsString(values);
        // Source and type are fixed for every rating sent from this client.
        r.source = "android";
        r.type = "ratingBooking";
        Exception ex = null;
        String outErrorMsg = null;

        try {
            Object ro = _processRequest(TRequest.newPostRequest(_getSendBookingRatingURI(ctx),
                            JSONUtils.writeBean(r),
                            new DefaultResponseBeanParser(BookingRatingResponseWrapperBean.class)),
                    m);
            if (ro == null){
                Debug.e("TBookingClient.processSendBookingRating: No response");
                outErrorMsg = ctx.getString(R.string.tbooking_error_noResponseTryLater);
            }else if (ro instanceof BookingRatingResponseWrapperBean){
                BookingRatingResponseWrapperBean rr = (BookingRatingResponseWrapperBean)ro;
                // The result of processMeta is not used for the decision. Success is judged from
                // the raw meta code below, so for example 201 returns null and 400 returns the
                // server message.
                processMeta(rr.meta, m);
                if (rr.meta != null){
                    if (rr.meta.code >=200 && rr.meta.code<300) {
                        //All ok NOP
                    }else{
                        Debug.e("TBookingClient.processSendBookingRating: Bad response code "+ rr.meta);
                        outErrorMsg = rr.meta.errorMessage;
                    }
                }else{
                    Debug.e("TBookingClient.processSendBookingRating: Response contains no data: "+ rr);
                    outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                }
            }else{
                Debug.e("TBookingClient.processSendBookingRating: Unexpected response structure: "+ ro);
                outErrorMsg = ctx.getString(R.string.tbooking_error_serverError);
                m.put("Response", "[Error]-Unexpected JSON structure");
            }
        }catch(Exception ex1){
            ex = ex1;
            m.put("Response", "[Error]-JSON serializer-"+ ex1.getMessage());
        }
        if (ex != null)
            throw ex;
        return outErrorMsg;
    }

    /**
     * Joins the non-null tags with commas and no spaces, so ["a", null, "b"] gives "a,b". A null
     * or empty list gives null, but a list holding only nulls gives an empty string. The initial
     * capacity of ten characters per tag is only a size hint.
     */
    private String _buildRatingTagsString(ArrayList<String> values){
        String ret = null;
        if (values != null && values.size()>0){
            StringBuilder sb = new StringBuilder(values.size() * 10);
            for (String s : values) {
                if (s != null){
                    // The separator goes before every tag except the first one actually written,
                    // so skipped nulls never leave doubled or leading commas.
                    if (sb.length() >0)
                        sb.append(',');
                    sb.append(s);
                }
            }
            ret = sb.toString();
        }
        return ret;
    }
}
