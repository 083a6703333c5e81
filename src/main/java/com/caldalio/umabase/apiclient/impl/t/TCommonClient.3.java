package com.caldalio.umabase.apiclient.impl.t;

import android.content.Context;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.requests.PassChangeRequestBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.UserCreationResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.FavAddressBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentDebtBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentMethodDescriptorBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentProfileBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PaymentProfileDetailsBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.TravelProgramBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserDataBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserVehicleBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.FavAddress;
import com.caldalio.umabase.model.user.PaymentDebt;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.PhoneUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.net.NameValuePair;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Server client for account operations. Each process method turns the server reply into either a
 * user-facing error string (null meaning success) or a boolean, and most send one analytics event
 * before returning.
 */
public class TCommonClient extends TBaseAPIClient implements ICommonClient {

    @Override
    public String processUserPasswordRecovery(Context context, String emailUser) throws Exception {
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);

        TRequest tRequest;
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
        parameters.add(new NameValuePair("email", emailUser));
        // The email is sent as a query parameter of a GET request, not as a body.
        tRequest = TRequest.newGetRequest(_getPasswordRecoveryURI(context), parameters, new DefaultResponseBeanParser(SimpleResponseBean.class));

        String result = null;
        Object resp = _processRequest(tRequest, analyticParams, null, false);

        if (resp == null) {
            Debug.e("TBookingClient.processUserPasswordRecovery: No response");
            result = context.getString(R.string.tbooking_error_noResponseTryLater);
        } else if (resp instanceof SimpleResponseBean) {
            SimpleResponseBean response = (SimpleResponseBean) resp;
            processMeta(response.meta, analyticParams);

            // Only code 200 counts as success here, while password change below accepts any 2xx
            // code. A null return means the recovery mail was accepted.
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
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);

        PassChangeRequestBean reqData = new PassChangeRequestBean();
        reqData.oldPassword = oldPassword;
        reqData.newPassword = newPassword;


        String result = null;
        Object resp = _processRequest(TRequest.newPutRequest(_getChangePassURI(controller.getContext()),
                JSONUtils.writeBean(reqData), new DefaultResponseBeanParser(SimpleResponseBean.class)), analyticParams);

        if (resp == null) {
            Debug.e("TBookingClient.processChangeUserPassword: No response");
            result = controller.getString(R.string.tbooking_error_noResponseTryLater);
        } else if (resp instanceof SimpleResponseBean) {
            SimpleResponseBean response = (SimpleResponseBean) resp;
            processMeta(response.meta, analyticParams);

            // Any code from 200 to 299 is success; a missing meta is treated as failure.
            if (response.meta == null || !(response.meta.code >= 200 && response.meta.code < 300)) {
                Debug.e("TBookingClient.processChangeUserPassword: Response contains no meta or bad code: " + response);

                // With no meta, or a meta without a message, the generic password-change error is
                // returned instead.
                result = response.meta == null ? null : response.meta.errorMessage;
                if (StringUtils.isEmpty(result))
                    result = controller.getString(R.string.changepass_error_generalErrorProcessingUserPassChange);
            } else {
                // The locally stored password is only replaced after the server confirms the
                // change, so a failed request keeps the old one usable.
                controller.getCommonBookingManager().setCurrentUserPassword(newPassword, false);
            }
        } else {
            Debug.e("TBookingClient.processChangeUserPassword: Unexpected response structure: " + resp);
            result = controller.getString(R.string.tbooking_error_serverError);
            analyticParams.put("Response", "[Error]-Unexpected JSON structure");
        }

        // controller here is the method parameter, which shadows the field of the same name used
        // by the other methods.
        controller.getUsageStatsManager().trackEvent("Request_Change_password", analyticParams);
        return result;
    }

    @Override
    public String processUpdateUserData(User user, Context context, String name, String surname, String email, String phoneNumber, String prefix, String password) throws Exception {
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);
        UserDataBean reqData = new UserDataBean();
        reqData.id = user.getId();
        reqData.emailUser = email;
        reqData.mobileNumber = phoneNumber;
        reqData.mobileNumberPrefix = PhoneUtils.getPhonePrefixAsNumber(prefix);
        reqData.password = password;
        reqData.name = name;
        reqData.surname = surname;
        reqData.additionalInfo = user.getAdditionalInfo();
        reqData.deviceTokenAndroid = _encodeFCMRegId(user);

        Exception toReThrow = null;
        String result = null;

        try {

            Object resp = _processRequest(TRequest.newPutRequest(_getUserUpdateURI(context),
                    JSONUtils.writeBean(reqData), new DefaultResponseBeanParser(UserCreationResponseBean.class)), analyticParams);
            if (resp == null) {
                Debug.e("TBookingClient.processUpdateUserData: No response");
                result = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (resp instanceof UserCreationResponseBean) {
                UserCreationResponseBean response = (UserCreationResponseBean) resp;
                boolean noUserData = true;

                boolean ok = processMeta(response.meta, analyticParams);
                // A user id of 0 is treated as no user returned, even when the meta reports
                // success.
                if (ok && response.response != null && response.response.user != null && response.response.user.id != 0) {
                    noUserData = false;
                    // Sync with fullUserData false so cards, favourites, profiles and vehicles
                    // stay as they are locally.
                    _syncUserData(response.response.user, user, controller, false);
                }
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

        controller.getUsageStatsManager().trackEvent("Request_Update_User", analyticParams);
        if (toReThrow != null)
            throw toReThrow;

        return result;
    }

    @Override
    public String processUpdateUserAcceptAds(User user, Context context, boolean accept) throws Exception {
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);

        Exception toReThrow = null;
        String result = null;

        try {
            // The accept flag travels in the URI, so the request has no body.
            Object resp = _processRequest(TRequest.newPutRequest(_getUserUpdateAcceptAdsURI(context, accept),
                    null, new DefaultResponseBeanParser(SimpleResponseBean.class)), analyticParams);
            if (resp == null) {
                Debug.e("TBookingClient.processUpdateUserAcceptAds: No response");
                result = context.getString(R.string.tbooking_error_noResponseTryLater);
            } else if (resp instanceof SimpleResponseBean) {
                SimpleResponseBean response = (SimpleResponseBean) resp;

                boolean ok = processMeta(response.meta, analyticParams);
                if (ok) {
                    // The local flag changes only after the server accepts it, and the updated
                    // user is stored right away.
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

        // Shares the event name of the full profile update, so both kinds of update appear as one
        // event.
        controller.getUsageStatsManager().trackEvent("Request_Update_User", analyticParams);
        if (toReThrow != null)
            throw toReThrow;

        return result;
    }

    @Override
    public boolean processUpdateUserData(Context context, User user, String password) throws Exception {
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);
        UserDataBean reqData = new UserDataBean();
        reqData.id = user.getId();
        reqData.emailUser = user.getEmail();
        reqData.mobileNumber = user.getPhone();
        reqData.mobileNumberPrefix = PhoneUtils.getPhonePrefixAsNumber(user.getPhonePrefix());
        reqData.password = password;
        reqData.name = user.getName();
        reqData.surname = user.getSurname();
        reqData.additionalInfo = user.getAdditionalInfo();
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

                boolean ok = processMeta(response.meta, analyticParams);
                if (ok && response.response != null && response.response.user != null && response.response.user.id != 0) {
                    noUserData = false;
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

        // An empty token means the push ids were cleared, which is how logout reaches the server,
        // so the event is named after that case.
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
        HashMap<String, String> analyticParams = new HashMap<String, String>(1);
        UserDataBean reqData = new UserDataBean();
        reqData.id = user.getId();
        reqData.emailUser = user.getEmail();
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

        if (toReThrow != null)
            throw toReThrow;

        return result;
    }


    /**
     * Convenience overload that always persists the synced user through the controller.
     */
    private void _syncUserData(UserDataBean data, User targetUser, AppController controller, boolean fullUserData) {
        _syncUserData(data, targetUser, controller, fullUserData, true);
    }

    private void _syncUserData(UserDataBean src, User targetUser, AppController controller, boolean fullUserData, boolean persist) {
        targetUser.setId(src.id);
        // A null verification flag keeps the user's current validated state; the other scalar
        // fields are overwritten even with null.
        if (src.isMobileNumberVerified != null) targetUser.setValidated(src.isMobileNumberVerified);
        targetUser.setAdditionalInfo(src.additionalInfo);
        targetUser.setEmail(src.emailUser);
        targetUser.setPhone(src.mobileNumber);
        // The prefix travels without the plus sign, and PhoneUtils.getPhonePrefixAsNumber strips
        // it on the way out, so it is put back here.
        targetUser.setPhonePrefix("+" + src.mobileNumberPrefix);
        targetUser.setName(src.name);
        targetUser.setSurname(src.surname);
        targetUser.setAddressCity(src.addressCity);
        targetUser.setAddressZipCode(src.addressZipCode);
        targetUser.setAddressStreet(src.addressStreet);
        targetUser.setAddressHouseNumber(src.addressHouseNumber);

        String[] regIds = _parseFCMRegIds(src.deviceTokenAndroid);
        // Both ids are always overwritten from the response token, so a response without a token
        // clears any ids held locally.
        targetUser.setFCMSenderId(regIds[0]);
        targetUser.setGCMRegistrationId(regIds[1]);

        targetUser.setAcceptedAd(src.isAcceptedAd);
        targetUser.setTrackingPlatformId(src.idPlatformUser);

        // Partial syncs only take a positive default travel program, so the id held locally
        // survives a response that leaves it at 0. A full sync copies it even when it is 0.
        if (fullUserData || src.idDefaultTravelProgram > 0)
            targetUser.setIdDefaultTravelProgram(src.idDefaultTravelProgram);

        //Only to fullUserData
        if (fullUserData) {
            targetUser.setAuthorizations(_buildAuthorizations(src.authorizations));

            if (src.cards != null)
                targetUser.setCards(_buildCards(src.cards));
            else
                targetUser.setCards(null);

            if (src.favourites != null)
                targetUser.setFavAddresses(_buildFavAddresses(src.favourites));
            else
                targetUser.setFavAddresses(null);

            if (src.profiles != null)
                targetUser.setPaymentProfiles(_buildPaymentProfiles(src.profiles));
            else
                targetUser.setPaymentProfiles(null);

            if (src.userVehicles != null)
                targetUser.setVehicles(_buildVehicles(src.userVehicles));
            else
                targetUser.setVehicles(null);
        }

        if (persist)
            controller.updateCurrentUserData(targetUser);
    }


    /**
     * Packs the two push ids into the single token field the server stores. With sender "123" and
     * registration id "abc" this sends "123@abc". With no sender it sends the registration id
     * alone, which may itself be null or empty. With a sender but no registration id it sends
     * null, which the token-only update below tracks as a logout.
     */
    private String _encodeFCMRegId(User targetUser) {
        return StringUtils.isEmpty(targetUser.getFCMSenderId()) ? targetUser.getGCMRegistrationId() :
                (StringUtils.isNoEmpty(targetUser.getGCMRegistrationId()) ?
                        targetUser.getFCMSenderId() + "@" + targetUser.getGCMRegistrationId() : null);
    }

    private static String[] _parseFCMRegIds(String token) {
        String[] result = new String[2];

        if (token != null && token.length() > 0) {
            int atIndex = token.indexOf('@');
            if (atIndex > 0) {
                result[0] = token.substring(0, atIndex);
                result[1] = token.substring(atIndex + 1);
            } else
                result[1] = token;
        }

        return result;
    }

    private UserVehicle[] _buildVehicles(UserVehicleBean[] vehicle) {
        UserVehicle[] c;
        // Null and empty inputs both give null, not an empty array.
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

    private UserVehicle _buildVehicle(UserVehicleBean src) {
        UserVehicle c = new UserVehicle();
        // A null entry gives an empty vehicle rather than being skipped, so the output keeps the
        // input length.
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

    private PaymentProfile[] _buildPaymentProfiles(PaymentProfileBean[] profiles) {
        PaymentProfile[] result;

        // Unlike vehicles and favourites, an empty input gives an empty array, so callers can tell
        // "none" from "not sent".
        if (profiles == null) {
            result = null;
        } else if (profiles.length == 0) {
            result = new PaymentProfile[0];
        } else {
            ArrayList<PaymentProfile> ppList = new ArrayList<PaymentProfile>(profiles.length);
            for (int i = 0; i < profiles.length; i++) {
                PaymentProfileBean ppBean = profiles[i];
                PaymentProfile paymentProfile = new PaymentProfile();
                _buildPaymentProfile(paymentProfile, ppBean);

                ppList.add(paymentProfile);
            }

            result = ppList.toArray(new PaymentProfile[ppList.size()]);
        }

        return result;
    }

    /**
     * Fills the shared fields only. _buildPaymentProfileDetails reuses it for the wallet variant,
     * so new profile fields belong here.
     */
    private void _buildPaymentProfile(PaymentProfile paymentProfile, PaymentProfileBean ppBean) {
        paymentProfile.setId(ppBean.id);
        paymentProfile.setName(ppBean.title);
        paymentProfile.setSubtitle(ppBean.description);

        paymentProfile.setIconURL(ppBean.iconURL);

        paymentProfile.setIdCard(ppBean.idCard);
        paymentProfile.setPaymentMethodId(ppBean.paymentMethod);
        paymentProfile.setStatus(ppBean.status);
        paymentProfile.setIdCompany(ppBean.idCompany);

        paymentProfile.setProfilePaymentMethods(_buildProfilePaymentMethods(ppBean.paymentMethods));

        paymentProfile.setTravelPrograms(_buildTravelPrograms(ppBean.travelPrograms));

        paymentProfile.setAuthorizationValidationURL(ppBean.authorizationValidatorUrl);

        paymentProfile.setPaymentDebt(_buildPaymentDebt(ppBean.outstandingDebt));
    }

    private PaymentDebt _buildPaymentDebt(PaymentDebtBean outstandingDebt) {
        // No debt from the server gives a null debt, not a zero one.
        PaymentDebt paymentDebt = outstandingDebt == null ? null : new PaymentDebt();
        if (paymentDebt != null) {
            paymentDebt.setAmountBalance(outstandingDebt.amountBalance);
            paymentDebt.setBalance(outstandingDebt.balance);
            paymentDebt.setCurrency(outstandingDebt.currency);
            paymentDebt.setStatusText(outstandingDebt.statusText);
        }

        return paymentDebt;
    }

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

    private TravelProgram[] _buildTravelPrograms(TravelProgramBean[] travelPrograms) {
        TravelProgram[] result;

        // Null stays null and an empty array gives an empty result.
        if (travelPrograms == null) {
            result = null;
        } else {
            ArrayList<TravelProgram> travelProgramList = new ArrayList<TravelProgram>(travelPrograms.length);
            for (int i = 0; i < travelPrograms.length; i++) {
                TravelProgramBean travelProgramBean = travelPrograms[i];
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

                // Missing card ids become 0 and a missing default flag becomes false, so the model
                // never holds nulls for them.
                paymentMethod.setIdCard(paymentMethodBean.idCard == null ? 0l : paymentMethodBean.idCard);
                paymentMethod.setDefault(paymentMethodBean.isDefault == null ? false : paymentMethodBean.isDefault);

                ppmList.add(paymentMethod);
            }

            result = ppmList.toArray(new ProfilePaymentMethod[ppmList.size()]);
        }

        return result;
    }

    private FavAddress[] _buildFavAddresses(FavAddressBean[] favourites) {
        FavAddress[] result;

        // Null and empty inputs give null. If every entry is filtered out below, an empty array
        // comes back instead.
        if (favourites == null || favourites.length == 0) {
            result = null;
        } else {
            ArrayList<FavAddress> resultada = new ArrayList<FavAddress>(favourites.length);
            for (int i = 0; i < favourites.length; i++) {
                FavAddressBean fabDescriptor = favourites[i];
                // Entries need an id and an address text. Coordinates of exactly 0,0 are taken as
                // no location and dropped, while a single zero coordinate is kept.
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

            result = resultada.toArray(new FavAddress[resultada.size()]);
        }

        return result;
    }

}
