/*
 * Declares the general server operations: login and account data, terms of service, bank cards and
 * payment profiles, wallet, favourite addresses, promo codes, geocoding and routing, app versions,
 * maintenance messages and file downloads. An implementation receives the AppController through
 * init. Nearly every other call takes an Android Context and declares Exception, so callers must
 * handle failure. Results come back as a bare String, array or boolean, or wrapped in
 * GetObjectResult. Only init, close and checkConnection declare no checked exception.
 */
package com.caldalio.umabase.apiclient;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsByPeriod;
import com.caldalio.umabase.model.booking.HistoricBookingsPage;
import com.caldalio.umabase.model.geo.GetGeoRouteRequest;
import com.caldalio.umabase.model.geo.GetGeoRouteResult;
import com.caldalio.umabase.model.planner.PlannerItemsByType;
import com.caldalio.umabase.model.planner.PlannerRequest;
import com.caldalio.umabase.model.user.AnonPhoneValidationResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.CardConditions;
import com.caldalio.umabase.model.user.CheckDeeplinkAuthCodeResult;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.FavAddress;
import com.caldalio.umabase.model.user.NewBankCardData;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.model.user.PromosInfo;
import com.caldalio.umabase.model.user.RequestAnonPhoneCodeResult;
import com.caldalio.umabase.model.user.TOSInfo;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.model.user.WalletMovementsByDatePage;
import com.caldalio.umabase.model.util.AppAvailableVersions;
import com.caldalio.umabase.model.util.BookingBreakSearchableValue;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.HashMap;

public interface ICommonClient {

    /**
     * The only method given the AppController on its own. processChangeUserPassword is the one
     * other call that takes the controller in place of a Context.
     */
    void init(AppController controller);

    /**
     * Procesa un user login
     */
    String processUserLogin(User user, Context context, int loginType, String fbId, String fbToken, String oauthCode) throws Exception;

    /**
     * Recuperamos los tos más recientes que tiene el usuario en taksee
     */
    GetObjectResult<TOSInfo> getTOSInfo(Context context, long vatinNumber) throws Exception;

    /**
     * Asociamos un authorization al perfil del usuario;
     */
    String processLinkAuthorization(Context context, User user, String authorization) throws Exception;

    /**
     * Takes the vatinNumber in the same long form getTOSInfo uses, together with the user's email.
     */
    String processAcceptTOS(Context context, long vatinNumber, String userEmail) throws Exception;

    GetObjectResult<CardConditions> getBankCardsConditions(Context context) throws Exception;

    String processUpdateUserData(User user, Context context, String firstName, String lastName, String email, String phone, String documentNumber, String birthDate) throws Exception;

    String processUpdateUserAcceptAds(User user, Context context, boolean acceptAds) throws Exception;

    /**
     * Receives the AppController rather than a Context, and the current password alongside the new
     * one.
     */
    String processChangeUserPassword(User user, AppController controller, String currentPassword, String newPassword) throws Exception;

    String processDeleteUserAccount(Context context, String password, String reason) throws Exception;

    /**
     * Obtenemos el bloqueo temporal disponible más cercano que encuentra en el servidor para un base time dado
     */
    BookingBreakSearchableValue[] searchBookingBreakValues(BookingBreak baseDate, String type, boolean fromNow, Context context) throws Exception;

    /**
     * Realiza la recarga de saldo de la cuenta de usuario con la tarjeta seleccionada
     */
    String loadUserWallet(Context context, double loadValue, long paymentProfileId) throws Exception;

    /**
     * Obtenemos la información sobre la última versión disponible de la app por plataforma
     */
    AppAvailableVersions getAvailableAppVersions(Context context) throws Exception;

    /**
     * Overload of processUpdateUserData with the Context first and a single data String. It
     * reports the outcome as a boolean, where the field-by-field overload returns a String.
     */
    boolean processUpdateUserData(Context context, User user, String data) throws Exception;

    String processRefreshUserData(User user, Context context) throws Exception;

    /**
     * Same as the two-argument overload plus a currentSessionOnly flag. Which value the shorter
     * overload uses is left to the implementation.
     */
    String processRefreshUserData(User user, Context context, boolean currentSessionOnly) throws Exception;

    /**
     * Returns an array of Strings rather than a single one, and receives the DeeplinkData together
     * with the pre-login user.
     */
    String[] requestUserCreation(User preLoginUser, Context context, DeeplinkData deeplinkData) throws Exception;

    String requestSendUserValidationCode(User user, Context context) throws Exception;

    /**
     * Returns nothing, so a failure shows up only as the thrown exception.
     */
    void sendInitSessionEvent(Context context, Location location, long regDate) throws Exception;

    GetObjectResult<PlannerItemsByType> getPlanning(Context context, PlannerRequest plannerRequest) throws Exception;

    String processValidateUser(User user, Context context, String validationCode) throws Exception;

    /**
     * Takes a centre point and a cityId, and of the bounding values only minLat and maxLon.
     */
    GeoCoderResultEntry[] searchPOIs(Context context, double lat, double lon, String query, boolean strictProximity, long cityId, double minLat, double maxLon) throws Exception;

    GetObjectResult<GroupedHistoricBookingsByPeriod> getGroupedHistoricBookings(Context context, HistoricBookingsPage historicBookingsPage) throws Exception;

    /**
     * Receives the user's current cards as a map keyed by Long id, alongside the new card data and
     * a payment profile.
     */
    String processAddCard(User user, Context context, NewBankCardData bank, PaymentProfile paymentProfile, HashMap<Long, CreditCard> userCards) throws Exception;

    GetObjectResult<PaymentProfileDetail> getPaymentProfileDetails(Context context, long paymentProfileId) throws Exception;


    /**
     * Takes a whole PaymentProfile, whereas loadUserWallet and getPaymentProfileDetails identify a
     * profile by its long id.
     */
    String payDebt(Context context, PaymentProfile paymentProfile) throws Exception;

    String processAddFavAddress(User user, Context context, FavAddress address) throws Exception;

    /**
     * Elimina el token para las push notifications del perfil del usuario
     */
    void deletePushToken(Context context, User user, String newToken) throws Exception;

    String processRemoveFavAddress(User user, Context context, FavAddress favAddress) throws Exception;

    String processRemoveCard(User user, Context context, CreditCard bankCard) throws Exception;

    String processRedeemPromoCode(Context context, String promoCode) throws Exception;

    GetObjectResult<PromosInfo> getPromosInfo(Context context, long vatinNumber) throws Exception;

    String processUserPasswordRecovery(Context context, String email) throws Exception;

    /**
     * @return Devuelve true si el servicio de geolocalización por webservice está disponible, false en caso contrario
     */
    boolean isGeocodingWSEnabled(Context context) throws Exception;

    GetObjectResult<GetGeoRouteResult> getGeoRoute(Context context, GetGeoRouteRequest getRouteRequest) throws Exception;

    GetObjectResult<RequestAnonPhoneCodeResult> processSendAnonPhoneValidationCode(Context context, String isoCountryCode, String phoneNumber) throws Exception;

    GetObjectResult<GeoCoderResult> processGeoCodingLookup(Context context, String queryWords, double lat, double lon, int proximitySort) throws Exception;

    /**
     * The parameter order differs from processSendAnonPhoneValidationCode: here the phone number
     * comes first and the ISO country code last, so positional arguments must not be copied
     * between the two.
     */
    GetObjectResult<AnonPhoneValidationResult> processValidateAnonPhoneCode(Context context, String phoneNumber, String validationCode, String isoCountryCode) throws Exception;

    String processEditPaymentProfile(User user, Context context, PaymentProfile paymentProfile, ProfilePaymentMethod profilePaymentMethod) throws Exception;

    void updateLastUsedPaymentProfile(Context context, long newVal) throws Exception;

    ServerMaintenanceStatusMessage[] getServerMaintenanceMessages(Context context) throws Exception;

    String requestResendAuthCode(String phone, Context context) throws Exception;

    /**
     * The public and protected download calls share the same parameters and both return a String
     * wrapped in GetObjectResult.
     */
    GetObjectResult<String> downloadPublicFile(Context context, String fileName) throws Exception;

    GetObjectResult<String> downloadProtectedFile(Context context, String fileName) throws Exception;

    /**
     * Takes no Context and declares no checked exception, so it can be called from cleanup code
     * without a try block.
     */
    void close();

    GetObjectResult<CheckDeeplinkAuthCodeResult> checkDeeplinkAuthCode(Context context, DeeplinkData deeplinkData) throws Exception;

    /**
     * Reports connectivity as a plain boolean and, unlike the network calls, declares no checked
     * exception.
     */
    boolean checkConnection(Context context);

    boolean updateUserUTMData(Context context, User user, DeeplinkData deeplinkData) throws Exception;

    /**
     * Returns one WalletMovementsByDatePage per call. useHistoric is passed as an int, not a
     * boolean.
     */
    GetObjectResult<WalletMovementsByDatePage> getWalletMovements(Context context, long last, int useHistoric, int currentMonthsRequested) throws Exception;

    GetObjectResult<UserDocument[]> getUserDocuments(Context context) throws Exception;

    /**
     * The result type is nested inside ValidateWalletPaymentCallback, so this interface depends on
     * that callback class. checkType is passed as an int.
     */
    GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult> validateWalletPayment(Context context, double paymentValue, long ppId, int checkType) throws Exception;
}
