package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.DeleteUserAccountRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GetGroupedHistoricBookingsRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.GroupedHistoricBookingsFilterBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.LoadWalletRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetGroupedHistoricBookingsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetUserDocumentsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.PaymentProfileDetailsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletDailyMovementsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletMovementBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletMovementsResponse;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.WalletMovementsResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentValidationWebException;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsByPeriod;
import com.caldalio.umabase.model.booking.HistoricBookingsPage;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.model.user.WalletDailyMovements;
import com.caldalio.umabase.model.user.WalletMovement;
import com.caldalio.umabase.model.user.WalletMovementsByDatePage;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements ICommonClient on top of TBaseAPIClient. Every call follows the same pattern: the
 * outcome is sorted into no response, an unexpected type, missing meta, a non-2xx code or a 2xx
 * code. Only exceptions propagate; every other failure becomes a user-facing error string.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {

    /**
     * Loads the given amount into the wallet through the payment profile. Returns null on success
     * or a message, and throws PaymentValidationWebException when the server asks for web
     * validation.
     */
    @Override
    public String loadUserWallet(Context context, double amount, long paymentProfileId)
            throws Exception {

        // Diagnostics for this single call. The map is handed to _processRequest and processMeta
        // and written by the error branches below.
        HashMap markers = new HashMap<>(1);

        LoadWalletRequestBean requestBean = new LoadWalletRequestBean();
        // The amount goes into the JSON body unchanged. The profile id is used only to build the
        // URI.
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

            // A null result from _processRequest becomes the retry-later message rather than an
            // exception.
            if (response == null) {
                Debug.e("TCommonBookingClient.loadUserWallet: No response");
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (response instanceof SimpleResponseBean) {
                responseBean = (SimpleResponseBean) response;
                // processMeta is called before meta is null-checked, so it receives null whenever
                // the server sent no meta.
                processMeta(responseBean.meta, markers);
                if (responseBean.meta != null) {
                    // Any code from 200 to 299 counts as success. Code 449 with a validation URL
                    // leaves through an exception rather than an error string, so callers must
                    // catch it to send the user to that URL.
                    if(responseBean.meta.code >= 200 && responseBean.meta.code <300) {
                        error = null;
                    } else if(responseBean.meta.code == 449 && responseBean.meta.validationURL != null) {
                        // The payment needs to be validated at the given URL
                        throw new PaymentValidationWebException(responseBean.meta.validationURL, 0L);
                    } else {
                        Debug.e("TCommonBookingClient.loadUserWallet: Bad response code " + responseBean.meta);
                        // A non-empty server errorMessage wins; otherwise the localized fallback
                        // is used.
                        error = StringUtils.isNoEmpty(responseBean.meta.errorMessage) ? responseBean.meta.errorMessage:context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
                    }
                } else {
                    Debug.e("TCommonBookingClient.loadUserWallet: Response contains no data: " + responseBean);
                    error = context.getString(R.string.tbooking_error_serverError);
                }
            } else {
                Debug.e("TCommonBookingClient.loadUserWallet: Unexpected response structure: " + response);
                error = context.getString(R.string.tbooking_error_serverError);
                // Records in the diagnostics that the body parsed into a type other than the one
                // requested.
                markers.put("Response", "[Error]-Unexpected JSON structure");
            }
        } catch (Exception e) {
            // This also catches the PaymentValidationWebException thrown for code 449. That
            // exception is recorded in markers under the serializer label like any other, then
            // rethrown below.
            exception = e;
            markers.put("Response", "[Error]-JSON serializer-" + exception.getMessage());
        }

        // The exception is held back until its marker has been written, and then the original one
        // is rethrown. Otherwise a null return means success and a non-null string is the message
        // to show.
        if (exception != null)
            throw exception;
        else
            return error;
    }

    /**
     * Fetches the payment profile's available balance. Server and format failures come back in the
     * result's error; only exceptions are thrown.
     */
    @Override
    public GetObjectResult<PaymentProfileDetail> getPaymentProfileDetails(Context context, long paymentProfileId) throws Exception {
        GetObjectResult<PaymentProfileDetail> result =new GetObjectResult<>();
        HashMap markers = new HashMap<>(1);
        PaymentProfileDetailsResponseWrapperBean responseBean;
        Exception exception = null;
        String error = null;
        try {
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
                        // Both the response and its availableBalance must be present. Otherwise a
                        // 2xx reply still returns a null error, but with no requested object.
                        if (responseBean.response != null && responseBean.response.availableBalance != null)
                            result.setRequestedObject(_buildPaymentProfileDetails(responseBean.response.availableBalance));
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.getPaymentProfileDetails: Bad response code " + responseBean.meta);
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

        // Reached on every path that does not throw. The result holds either an error, or a null
        // error with the object or, for an empty 2xx payload, without it.
        result.setError(error);

        if (exception != null)
            throw exception;
        else
            return result;
    }

    /**
     * Fetches one page of wallet movements grouped by day. hasMoreResults in the returned page
     * tells whether another page exists.
     */
    @Override
    public GetObjectResult<WalletMovementsByDatePage> getWalletMovements(Context context, long paymentProfileId, int pageNumber, int resultsPerPage) throws Exception {
        GetObjectResult<WalletMovementsByDatePage> result = new GetObjectResult<>();
        HashMap markers = new HashMap<>(1);
        WalletMovementsResponseWrapperBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // Paging values are sent as given, with no range check. For example, page 2 with 20
            // per page becomes "2" and "20".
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
                        // A 2xx reply without a response body yields a result with neither an
                        // object nor an error.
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

    /**
     * Assumes a non-null response; the caller checks this before calling.
     */
    private WalletMovementsByDatePage _buildWalletMovementsByDate(WalletMovementsResponse response) {
        WalletMovementsByDatePage page = new WalletMovementsByDatePage();
        // The balance is copied as received; the setter name shows it is held in cents, for
        // example 1250 for 12.50.
        page.setBalanceCents(response.balance);
        page.setHasMoreResults(response.hasMoreResults);
        page.setCurrency(response.currency);
        page.setWalletDailyMovements(_buildWalletMovementsGroupsByDate(response.movements));
        return page;
    }

    /**
     * Converts the day groups one by one, each with its own movement list.
     */
    private WalletDailyMovements[] _buildWalletMovementsGroupsByDate(WalletDailyMovementsBean[] beans) {
        WalletDailyMovements[] movements;

        // A null or empty array maps to null, not to an empty array, so consumers of
        // WalletDailyMovements must null-check.
        if (beans != null && beans.length > 0) {
            movements = new WalletDailyMovements[beans.length];

            // The mapping is one-to-one and keeps the server's order, so day groups stay in the
            // sequence they arrived.
            for (int i = 0; i < beans.length; i++)
                movements[i] = _buildWalletDailyMovements(beans[i]);
        } else {
            movements = null;
        }

        return movements;
    }

    /**
     * Assumes a non-null bean. A null element inside the server's array would fail here and be
     * rethrown by the calling method.
     */
    private WalletDailyMovements _buildWalletDailyMovements(WalletDailyMovementsBean bean) {
        WalletDailyMovements wallet = new WalletDailyMovements();
        wallet.setAmountCents(bean.amountCents);
        wallet.setAmountFormatted(bean.amountFormatted);
        wallet.setDate(bean.day);
        wallet.setMovements(_buildWalletMovements(bean.movements));
        return wallet;
    }

    /**
     * Same null-for-empty rule as _buildWalletMovementsGroupsByDate.
     */
    private WalletMovement[] _buildWalletMovements(WalletMovementBean[] beans) {
        WalletMovement[] movements;

        // Same rule as for day groups: no movements maps to null rather than to an empty array.
        if (beans != null && beans.length > 0) {
            movements = new WalletMovement[beans.length];

            for (int i = 0; i < beans.length; i++)
                movements[i] = _buildWalletMovement(beans[i]);
        } else {
            movements = null;
        }

        return movements;
    }

    /**
     * Copies display fields only; amounts and dates stay in their server-formatted text.
     */
    private WalletMovement _buildWalletMovement(WalletMovementBean bean) {
        WalletMovement movement = new WalletMovement();
        movement.setFormattedAmount(bean.amountFormatted);
        movement.setFormattedDate(bean.hourCreated);
        movement.setFamily(bean.family);
        movement.setIconURL(bean.iconUrl);
        movement.setBookingId(bean.idBooking);
        movement.setTitle(bean.title);
        return movement;
    }

    /**
     * Pays the outstanding debt on the given profile. It returns and throws like loadUserWallet,
     * but uses its own fallback message.
     */
    @Override
    public String payDebt(Context context, PaymentProfile paymentProfile) throws Exception {
        HashMap markers = new HashMap<>(1);
        SimpleResponseBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // paymentProfile must be non-null. Its getId() runs inside the try, so a
            // NullPointerException is recorded and rethrown like any other failure.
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
                    // Same rules as loadUserWallet: 2xx is success, and 449 with a validation URL
                    // throws PaymentValidationWebException instead of returning an error.
                    if(responseBean.meta.code >= 200 && responseBean.meta.code <300) {
                        error = null;
                    } else if(responseBean.meta.code == 449 && responseBean.meta.validationURL != null) {
                        // The payment needs to be validated at the given URL
                        throw new PaymentValidationWebException(responseBean.meta.validationURL, 0L);
                    } else {
                        Debug.e("TCommonBookingClient.payDebt: Bad response code " + responseBean.meta);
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

    /**
     * Fetches one page of historic bookings across four categories, each paged by its own last id
     * from the previous page.
     */
    @Override
    public GetObjectResult<GroupedHistoricBookingsByPeriod> getGroupedHistoricBookings(
            Context context, HistoricBookingsPage page) throws Exception {
        GetObjectResult<GroupedHistoricBookingsByPeriod> result = new GetObjectResult<>();
        HashMap markers = new HashMap<>(1);
        GetGroupedHistoricBookingsResponseWrapperBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            GetGroupedHistoricBookingsRequestBean requestBean =
                    new GetGroupedHistoricBookingsRequestBean();
            // The page size travels as bookingCount.
            requestBean.bookingCount = page.getPageSize();
            // The device's default zone ID (for example "Europe/Madrid") is read on every call, so
            // a zone change between pages changes what is sent.
            requestBean.timezone = TimeZone.getDefault().getID();
            requestBean.bookingFilter = new GroupedHistoricBookingsFilterBean();
            // A last id of 0 means "no earlier page" for that category and is sent as null. The
            // first page sends four nulls, and later pages continue each category from its own
            // last id.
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

    /**
     * Redeems a promo code. Returns null on success or a message to show.
     */
    @Override
    public String processRedeemPromoCode(Context context, String promoCode) throws Exception {
        HashMap markers = new HashMap<>(1);
        SimpleResponseBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // The code is passed only to the URI builder; the POST has no body.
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

    /**
     * Fetches the user's documents. A 2xx reply without a documents array returns a null error and
     * no object.
     */
    @Override
    public GetObjectResult<UserDocument[]> getUserDocuments(Context context) throws Exception {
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
                        // Both levels must be present before building, since either may be absent
                        // in a 2xx reply.
                        if (responseBean.response != null && responseBean.response.documents != null)
                            result.setRequestedObject(_buildUserDocuments(responseBean.response.documents));
                        error = null;
                    } else {
                        Debug.e("TCommonBookingClient.getUserDocuments: Bad response code " + responseBean.meta);
                        // Generic fallback used when the server gives no message.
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

    /**
     * Requests deletion of the account identified by the given email and password. Returns null on
     * success or a message.
     */
    @Override
    public String processDeleteUserAccount(Context context, String emailUser, String password) throws Exception {
        HashMap markers = new HashMap<>(1);
        SimpleResponseBean responseBean;
        Exception exception = null;
        String error = null;
        try {
            // The credentials go in the JSON body, not in the URI.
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

}
