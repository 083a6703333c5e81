package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.EditPaymentProfileRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.CheckDeeplinkAuthCodeResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.EditPaymentProfileResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.GetPromosInfoResponseWrapperBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.UserCreationResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.AuthorizationBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.FavAddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PromoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PromoReferralInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PromosInfoBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.IgnoreResponseContentParser;
import com.caldalio.umabase.model.user.Authorization;
import com.caldalio.umabase.model.user.CheckDeeplinkAuthCodeResult;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.FavAddress;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.model.user.Promo;
import com.caldalio.umabase.model.user.PromoReferralInfo;
import com.caldalio.umabase.model.user.PromosInfo;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.caldalio.umabase.util.net.NameValuePair;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * API client for card, payment profile, favourite address, login, deeplink and promo calls. Most
 * methods return a user-facing error string, where null means success, or a result holding both
 * the object and that string.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {
    /**
     * Deletes the card, then refreshes the user's data on a 2xx meta code. Exceptions from the
     * request, from parsing or from the refresh are recorded in the usage parameters and rethrown,
     * so the caller gets either an error string or an exception.
     */
    @Override
    public String processRemoveCard(User user, Context context, CreditCard card) throws Exception {
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(SimpleResponseBean.class);
            TRequest request = TRequest.newDeleteRequest(_getRemoveCardURI(context, card.getId()), responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TBookingClient.processRemoveCard: No response");
            } else if (responseObj instanceof SimpleResponseBean){
                SimpleResponseBean responseBean = (SimpleResponseBean)responseObj;
                // processMeta runs before the null check below, so it is handed a null meta when
                // the body has none.
                processMeta(responseBean.meta, usageEventParams);
                if(responseBean.meta!=null){
                    // Success covers the whole 2xx range, codes 200 through 299. Any other code is
                    // a failure even if the body parsed.
                    if (responseBean.meta.code>=200 && responseBean.meta.code<300){
                        processRefreshUserData(user, context);
                    } else {
                        Debug.e("TBookingClient.processRemoveCard: Bad response " +" Meta=" + responseBean.meta);
                        // The server's own message is preferred. An empty or missing message falls
                        // back to the local card-removal text, so a non-2xx code never returns
                        // null here.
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
            usageEventParams.put("Response", "[Error]-JSON serializer-" + e.getMessage());
            throw e;
        }
        return error;
    }

    /**
     * Points the payment profile at the given payment method and, optionally, a card. On a 2xx
     * code it refreshes the user data. The returned string follows the same null-means-success
     * rule as the other calls.
     */
    @Override
    public String processEditPaymentProfile(User user, Context context, PaymentProfile paymentProfile, ProfilePaymentMethod profilePaymentMethod) throws Exception{
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        EditPaymentProfileRequestBean requestBean = new EditPaymentProfileRequestBean();
        requestBean.id = profilePaymentMethod.getId();
        // idCard is copied only when positive. A zero or negative card id leaves the bean's field
        // as the bean sets it, instead of sending that value.
        if (profilePaymentMethod.getIdCard()>0) requestBean.idCard = profilePaymentMethod.getIdCard();
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(EditPaymentProfileResponseWrapperBean.class);
            TRequest request = TRequest.newPutRequest(_getEditPaymentProfileURI(context, user.getId(), paymentProfile.getId()), JSONUtils.writeBean(requestBean), responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TBookingClient.processEditPaymentProfile: No response");
            } else if (responseObj instanceof EditPaymentProfileResponseWrapperBean){
                EditPaymentProfileResponseWrapperBean responseBean = (EditPaymentProfileResponseWrapperBean)responseObj;
                processMeta(responseBean.meta, usageEventParams);
                if(responseBean.meta!=null){
                    if (responseBean.meta.code>=200 && responseBean.meta.code<300){
                        processRefreshUserData(user, context);
                    } else {
                        Debug.e("TBookingClient.processEditPaymentProfile: Bad response code " + responseBean.meta);
                        // On this path the text comes only from the server, with no local fallback
                        // as in processRemoveCard.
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
    /**
     * Posts a new favourite address built from the model's address text, alias and coordinates. It
     * then refreshes the user data so the stored list includes it.
     */
    @Override
    public String processAddFavAddress(User user, Context context, FavAddress address) throws Exception{
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(SimpleResponseBean.class);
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
                    if (responseBean.meta.code>=200 && responseBean.meta.code<300){
                        processRefreshUserData(user, context);
                    } else {
                        Debug.e("TBookingClient.processAddFavAddress: Bad response " +" Meta=" + responseBean.meta);
                        // Any server error text is ignored here; the user always sees the generic
                        // message on a non-2xx code.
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
    /**
     * Deletes the favourite address by id and then refreshes the user data.
     */
    @Override
    public String processRemoveFavAddress(User user, Context context, FavAddress address) throws Exception{
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(SimpleResponseBean.class);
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
                        // A non-2xx code always maps to the local removal message, whatever the
                        // server sent.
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
        boolean connected = true;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        try{
            TRequest request = TRequest.newGetRequest(_getCheckConnectionURI(context), null, new IgnoreResponseContentParser());
            request.setBypassCertPinningCheck(true);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj!=null) connected=false;
        }catch (Exception e){
            usageEventParams.put("Response", "[Error]-Check connection");
        }
        return connected;
    }

    /**
     * Logs in with the two break values and stores the returned user as the controller's current
     * user. Unlike the other calls, this one has no try/catch, so an exception skips the
     * trackEvent call at the end.
     */
    @Override
    public String processUserLogin(User user, Context context, int type, String breaks1,String breaks2, String otp) throws Exception {
        String error = null;
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        ArrayList<NameValuePair> params = new ArrayList<>(3);
        params.add(new NameValuePair("extraParams", "userVehicles"));
        DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(UserCreationResponseBean.class);
        TRequest request = TRequest.newGetRequest(_getLoginURI(context), params, responseParser);
        // The break values go to _processRequest, not into the query parameters. The only query
        // parameter asks the server to include the user's vehicles.
        Object responseObj = _processRequest(request, usageEventParams, breaks1, breaks2);
        if (responseObj == null){
            // A missing response is reported as a bad login here, not as the "try later" text the
            // other calls use.
            error = context.getString(R.string.tbooking_error_badLogin);
            Debug.e("TBookingClient.processUserLogin: No response");
        } else if (responseObj instanceof UserCreationResponseBean){
            UserCreationResponseBean responseBean = (UserCreationResponseBean)responseObj;
            // Login counts as successful only when the meta passes processMeta and the body holds
            // a user with a non-zero id. A user id of 0 is treated as no user.
            if (processMeta(responseBean.meta, usageEventParams) && responseBean.response!=null && responseBean.response.user!=null && responseBean.response.user.id!=0){
                // Login successful. Sync user data
                User controllerUser = controller.getCurrentUser();
                // With no current user in the controller, a fresh User is created and filled, so
                // login also works from a logged-out state.
                if (null==controllerUser) controllerUser = new User();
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
        // The event is tracked once per login attempt, after every branch has filled
        // usageEventParams.
        controller.getUsageStatsManager().trackEvent("Request_Login", usageEventParams);
        return error;
    }

    /**
     * Checks a deeplink authorization code against the server. The result carries a
     * CheckDeeplinkAuthCodeResult and an error string, and either may be null.
     */
    @Override
    public GetObjectResult<CheckDeeplinkAuthCodeResult> checkDeeplinkAuthCode(Context context, DeeplinkData deeplinkData) throws Exception {
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        GetObjectResult<CheckDeeplinkAuthCodeResult> result = new GetObjectResult<>();
        String error = null;
        try{
            ArrayList<NameValuePair> params = new ArrayList<>(8);
            params.add(new NameValuePair("h", deeplinkData.getHash()));
            params.add(new NameValuePair("authorizationCode", deeplinkData.getAuthorizationCode()));
            params.add(new NameValuePair("email", deeplinkData.getEmailAddress()));
            params.add(new NameValuePair("timestamp", Long.toString(deeplinkData.getTimestamp())));
            // Each authorizationBreak parameter is sent only when it is non-empty, so absent
            // breaks are omitted rather than sent blank. The fixed parameters h,
            // authorizationCode, email and timestamp are always sent.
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
            TRequest request = TRequest.newGetRequest(_getCheckDeeplinkAuthCodeURI(context), params, responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TCommonBookingClient.checkDeeplinkAuthCode: No response");
            } else if (responseObj instanceof CheckDeeplinkAuthCodeResponseWrapperBean){
                CheckDeeplinkAuthCodeResponseWrapperBean responseBean = (CheckDeeplinkAuthCodeResponseWrapperBean)responseObj;
                CheckDeeplinkAuthCodeResult checkDeeplinkAuthCodeResult;
                if (processMeta(responseBean.meta, usageEventParams)){
                    // A 200 code means the link was just made and a 204 code means it already
                    // existed. Both use 0 as the profile id when the body has no response.
                    if (responseBean.meta.code==200){
                        checkDeeplinkAuthCodeResult = CheckDeeplinkAuthCodeResult.buildAuthLinkOk(responseBean.response!=null?responseBean.response.idUserPaymentProfile:0L);
                    }else if (responseBean.meta.code==204){
                        checkDeeplinkAuthCodeResult = CheckDeeplinkAuthCodeResult.buildAuthAlreadyLinked(responseBean.response!=null?responseBean.response.idUserPaymentProfile:0L);
                    }else{
                        // Any other code that processMeta accepts yields a null result object
                        // together with a null error.
                        checkDeeplinkAuthCodeResult = null;
                    }
                }else {
                    Debug.e("TCommonBookingClient.checkDeeplinkAuthCode: Response has error code: " + responseBean);
                    error = responseBean.meta.errorMessage;
                    checkDeeplinkAuthCodeResult = CheckDeeplinkAuthCodeResult.buildAuthLinkError();
                }
                // The result object is set on both the accepted and the rejected meta paths, but
                // not when the response is missing or has an unexpected type.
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

    /**
     * Loads promos and referral info for one payment profile. When the meta is accepted but the
     * body is empty, the result holds a null PromosInfo and no error.
     */
    @Override
    public GetObjectResult<PromosInfo> getPromosInfo(Context context, long idPaymentProfile) throws Exception {
        HashMap<String, String> usageEventParams = new HashMap<>(1);
        GetObjectResult<PromosInfo> result = new GetObjectResult<>();
        String error = null;
        try{
            DefaultResponseBeanParser responseParser = new DefaultResponseBeanParser(GetPromosInfoResponseWrapperBean.class);
            TRequest request = TRequest.newGetRequest(_getGetPromosInfoURI(context, idPaymentProfile), null, responseParser);
            Object responseObj = _processRequest(request, usageEventParams);
            if (responseObj == null){
                error = context.getString(R.string.tbooking_error_noResponseTryLater);
                Debug.e("TCommonBookingClient.getPromosInfo: No response");
            } else if (responseObj instanceof GetPromosInfoResponseWrapperBean){
                GetPromosInfoResponseWrapperBean responseBean = (GetPromosInfoResponseWrapperBean)responseObj;
                PromosInfo promosInfo;
                if (processMeta(responseBean.meta, usageEventParams)){
                    promosInfo = _buildPromosInfo(responseBean.response);
                }else {
                    Debug.e("TCommonBookingClient.getPromosInfo: Response has error code: " + responseBean);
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
    /**
     * Maps the promos bean to the model. A null source gives null, and null promos or referral
     * info inside it stay null on the model.
     */
    private PromosInfo _buildPromosInfo(PromosInfoBean sourceObject){
        PromosInfo parsedObject = null;
        if (sourceObject!=null){
            parsedObject = new PromosInfo();
            parsedObject.setPromos(_buildPromos(sourceObject.promos));
            parsedObject.setReferralInfo(_buildPromosReferralInfo(sourceObject.referralInfo));
        }
        return parsedObject;
    }
    /**
     * Copies the referral fields one by one. A null source gives null.
     */
    private PromoReferralInfo _buildPromosReferralInfo(PromoReferralInfoBean sourceObject){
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
    /**
     * A null array gives null. Otherwise the length and order are kept, and a null entry stays
     * null at the same index.
     */
    private Promo[] _buildPromos(PromoBean[] sourcePromos){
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

    /**
     * Converts authorization beans to model objects. Both a null array and an empty array give
     * null, never an empty array, so callers must treat null as "none".
     */
    private Authorization[] _buildAuthorizations(AuthorizationBean[] sourcePaymentProfiles){
        Authorization[] parsedPaymentProfiles = null;
        if (sourcePaymentProfiles!=null && sourcePaymentProfiles.length!=0){
            parsedPaymentProfiles = new Authorization[sourcePaymentProfiles.length];
            for (int i=0; i<sourcePaymentProfiles.length; i++) {
                AuthorizationBean sourcePaymentProfile = sourcePaymentProfiles[i];
                Authorization parsedPaymentProfile = new Authorization(sourcePaymentProfile.id, sourcePaymentProfile.alias);
                parsedPaymentProfile.setValidFromTS(sourcePaymentProfile.dateValidFrom);
                parsedPaymentProfile.setExpirationTS(sourcePaymentProfile.dateExpiration);
                parsedPaymentProfile.setPaymentMethod(sourcePaymentProfile.paymentMethodType);
                parsedPaymentProfile.setStatus(sourcePaymentProfile.status);
                parsedPaymentProfile.setLastUpdateTS(sourcePaymentProfile.updatedAt);
                // The company code is set only when idPaymentAccount is present, so a missing
                // account leaves that field as the Authorization constructor left it.
                if (sourcePaymentProfile.idPaymentAccount!=null) parsedPaymentProfile.setCompanyCode(sourcePaymentProfile.idPaymentAccount);
                parsedPaymentProfile.setBookingBreaks(_buildBookingBreaks(sourcePaymentProfile.bookingBreaks));
                parsedPaymentProfiles[i]=parsedPaymentProfile;
            }
        }
        return parsedPaymentProfiles;
    }

}
