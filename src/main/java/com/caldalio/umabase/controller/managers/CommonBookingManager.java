/*
 * Sits between the app's screens and the remote booking client. Most public methods call the
 * client synchronously on the caller's thread, turn any thrown exception into a localized error
 * string, log failures through `_trackBookingClientError`, and then call the matching ok or error
 * method of a callback. The class also keeps per-session state. The password hash and API token
 * are mirrored to `PersistenceManager`. A local favourite-address list is guarded by locking on
 * the list itself, and a per-wallet-profile `PromosInfo` cache is guarded by locking on the map. A
 * current planner request id lets late background planner results be recognised as obsolete.
 * `init` must run before anything else, because the controller, persistence manager, client and
 * address list are only assigned there.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;
import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.TCommonClient;
import com.caldalio.umabase.apiclient.impl.t.exceptions.PaymentValidationWebException;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.geo.GetGeoRouteCallback;
import com.caldalio.umabase.controller.callbacks.planner.PlannerCallback;
import com.caldalio.umabase.controller.callbacks.user.AddCardProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.AddFavAddressProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ChangeUserPasswordProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.CreateStripeCardCallback;
import com.caldalio.umabase.controller.callbacks.user.DeleteUserAccountCallback;
import com.caldalio.umabase.controller.callbacks.user.DownloadFileCallback;
import com.caldalio.umabase.controller.callbacks.user.EditPaymentProfileCallback;
import com.caldalio.umabase.controller.callbacks.user.GetCardConditionsCallback;
import com.caldalio.umabase.controller.callbacks.user.GetGroupedHistoricBookingsCallback;
import com.caldalio.umabase.controller.callbacks.user.GetPaymentProfileDetailsCallback;
import com.caldalio.umabase.controller.callbacks.user.GetPromosCallback;
import com.caldalio.umabase.controller.callbacks.user.GetTOSCallback;
import com.caldalio.umabase.controller.callbacks.user.GetUserDocumentsCallback;
import com.caldalio.umabase.controller.callbacks.user.GetWalletMovementsCallback;
import com.caldalio.umabase.controller.callbacks.user.LinkAuthorizationProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.LoadWalletCallback;
import com.caldalio.umabase.controller.callbacks.user.LoginProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.PayDebtCallback;
import com.caldalio.umabase.controller.callbacks.user.RecoverPasswordProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.RedeemPromoCodeCallback;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.controller.callbacks.user.RemoveCardProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.RemoveFavAddressProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.RequestSendAnonValidationCodeCallback;
import com.caldalio.umabase.controller.callbacks.user.RequestSendValidationCodeProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ResendAuthCodeProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.TOSAcceptCallback;
import com.caldalio.umabase.controller.callbacks.user.UpdateUserDataProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateAnonPhoneCodeCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateUserProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.GroupedHistoricBookingsByPeriod;
import com.caldalio.umabase.model.booking.HistoricBookingsPage;
import com.caldalio.umabase.model.geo.GetGeoRouteRequest;
import com.caldalio.umabase.model.geo.GetGeoRouteResult;
import com.caldalio.umabase.model.planner.AbstractPlannerItem;
import com.caldalio.umabase.model.planner.CachedPlannerRequest;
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
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.SyncCounter;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ByAddressComparator;
import com.caldalio.umabase.util.net.GetObjectResult;
import com.stripe.android.model.CardParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CommonBookingManager {
	
	/**
	 * Created and initialised in `init`; every remote operation in this class goes through it, so
	 * any call made before `init` fails on a null client.
	 */
	private volatile ICommonClient client;
	private volatile PersistenceManager persistenceManager;
	/**
	 * Holds whatever `setCurrentUserPassword` stored: a hash when it was given a plain password,
	 * otherwise the value as passed. It is restored from persistence in `init` and set to null on
	 * logout. Several methods send it back to the server in place of a password.
	 */
	private volatile String userPass;
	private volatile String apiAuthToken;
	/**
	 * Local favourites list, which also serves as the lock object for every read and write of
	 * itself. Since the blocks synchronize on the object this field points to, replacing it after
	 * `init` would let threads lock different objects and edit the list concurrently.
	 */
	private volatile ArrayList<BookingAddress> favoriteAddresses;
	private volatile AppController controller;

	/**
	 * Read and written only through the synchronized accessors near the end of the class.
	 * Background planner threads compare their request id with this value to decide whether their
	 * result is still wanted.
	 */
	private int currentPlannerRequestId = 0;

    /**
     * Maps a wallet payment profile id to its last fetched `PromosInfo`. Every access is wrapped
     * in `synchronized` on this map, because plain `HashMap` is not safe under concurrent use.
     */
    private final HashMap<Long, PromosInfo> promosInfoCache = new HashMap<Long, PromosInfo>(4);

	/**
	 * The order matters: the controller is stored first because the persistence manager is taken
	 * from it, and the client is initialised with the same controller. Saved credentials and
	 * favourites are then loaded from disk.
	 */
	public void init(AppController controller) {
		this.controller = controller;
		persistenceManager = controller.getPersistenceManager();
		this.client = new TCommonClient();
		this.client.init(controller);
		
		userPass = persistenceManager.loadCurrentUserPass();
		apiAuthToken = persistenceManager.loadCurrentUserAPIAuthToken();
		// A `Throwable` is caught so that corrupt persisted favourites only get logged and never
		// abort initialisation.
		try {
			favoriteAddresses = controller.getPersistenceManager().loadFavoriteAddresses();
		} catch (Throwable e) {
			Debug.e("Error loading fav addresses", e);
		}
		// Falls back to an empty list when loading failed or returned nothing. The later
		// `synchronized(favoriteAddresses)` blocks would throw on a null lock object.
		if (this.favoriteAddresses == null){
			this.favoriteAddresses = new ArrayList<BookingAddress>(2);
		}
	}
	
	public void close() {
		client.close();
	}

	public ICommonClient getClient(){
		return client;
	}

	private User getCurrentUser() {
		return controller.getCurrentUser();
	}

	public ArrayList<BookingAddress> getFavoriteAddresses() {
		return favoriteAddresses;
	}
	
	/**
	 * With `isPlainPassword` true the text is hashed through `AppCustomization` before it is
	 * stored. With false it is assumed to be a hash already and kept unchanged. Either way the
	 * stored value is persisted at once, so it survives restarts.
	 */
	public void setCurrentUserPassword(String pass, boolean isPlainPassword){
		if (isPlainPassword){
			this.userPass = AppCustomization.get(controller.getContext()).calculatePassHash(pass);
		} else {
			this.userPass = pass;
		}
		persistenceManager.saveCurrentUserPass(this.userPass);
	}
	
	public String _getCurrentUserPassword(){
		return this.userPass;
	}

    public String getCurrentUserAPIAuthToken(){
        return this.apiAuthToken;
    }
    /**
     * Updates the in-memory token and its persisted copy together, so a later `init` restores the
     * same value.
     */
    public void storeCurrentUserAPIAuthToken(String apiAuthToken){
        this.apiAuthToken = apiAuthToken;
        persistenceManager.saveCurrentUserAPIAuthToken(apiAuthToken);
    }

    /**
     * The client returns a two-element array: index 0 holds the error text (null on success) and
     * index 1 holds "true" when a new account was created. When no account was created but the
     * current user already has a server id above 0, the user's name and phone are copied onto the
     * current transfer booking. If that user is also not validated, a new validation code is
     * requested, and the error from that request replaces the creation error. The callback
     * receives the final error plus the `userCreated` flag, so the UI can tell the two failure
     * cases apart.
     */
    public void processUserSignup(final SignUpProcessCallback callback, final Context ctx, final DeeplinkData deeplinkData) {
        boolean userCreated = false;
		String error = null;

		try {
			String[] result = client.requestUserCreation(getCurrentUser(), ctx, deeplinkData);
			error = result[0];
            userCreated = result[1].equals("true");

            if (!userCreated){
                final User user = getCurrentUser();
                if (user != null && user.getId() > 0) {
                    final Booking currentBooking = controller.getTransferBookingManager().getCurrentBooking();
                    if (currentBooking != null){
                        currentBooking.setPassengerName(user.getName());
                        if (user.getPhone() != null) {
                            // The phone is built as prefix followed by number. Both parts go
                            // through `StringUtils.noNull`, so a missing prefix does not abort the
                            // copy.
                            currentBooking.setPhoneNumberPassenger(StringUtils.noNull(user.getPhonePrefix()) + StringUtils.noNull(user.getPhone()));
                        }
                    }
                }
                // This runs only on the not-created path. A null return from
                // `requestSendUserValidationCode` therefore turns the whole signup into a success
                // reported through `onSignupOk`.
                if (user != null && user.getId() > 0 && !user.isValidated()) {
                    error = client.requestSendUserValidationCode(getCurrentUser(), ctx);
                }
            }
		} catch (Exception e){
			Debug.e("ControllerService.processUserSignup: Error processing signup", e);
			error = ctx.getString(R.string.signup_error_generalErrorProcessingSignup);
		}

		if (error == null) {
			controller.trackUsageEvent("SUCCESS_User_created");
			callback.onSignupOk(getCurrentUser());
		} else {
            // Any failure is logged to usage tracking with the method name and the error text
            // before the UI is told.
            _trackBookingClientError("processUserSignup: [" + error + "]");
			callback.onSignupError(error, userCreated);
		}

	}

    /**
     * Sends a usage event named "Alert_Error" with category "Error" and the given message. Every
     * failure path in this class that reports errors uses it.
     */
    private void _trackBookingClientError(String errMsg){
		controller.trackUsageEvent("Alert_Error", "Error", errMsg);
	}

	/**
	 * Asks the server to send a fresh validation code for the current user; any exception becomes
	 * the generic signup error message.
	 */
	public void processResendUserValidationCode(RequestSendValidationCodeProcessCallback callback, Context ctx){
		String error = null;

		try {
			error = client.requestSendUserValidationCode(getCurrentUser(), ctx);
		} catch (Exception e){
			Debug.e("ControllerService.processResendUserValidationCode: Error processing request", e);
			error = ctx.getString(R.string.signup_error_generalErrorProcessingSignup);
		}

		if (error == null) {
			callback.onRequestSendValidationOk(getCurrentUser());
		} else {
            _trackBookingClientError("processResendUserValidationCode: [" + error + "]");
			callback.onRequestSendValidationCodeError(error);
		}
	}

	/**
	 * Requests a new authentication code for the given user identifier. This does not depend on a
	 * current user object.
	 */
	public void processResendAuthCode(final ResendAuthCodeProcessCallback callback, final Context ctx, String user) {
		String error = null;

		try {
			error = client.requestResendAuthCode(user, ctx);
		} catch (Exception e){
			Debug.e("ControllerService.processResendAuthCode: Error processing request", e);
			error = ctx.getString(R.string.signup_error_generalErrorProcessingSignup);
		}

		if (error == null) {
			callback.onResendAuthCodeOk();
		} else {
            _trackBookingClientError("processResendAuthCode: [" + error + "]");
			callback.onResendAuthCodeError(error);
		}
	}

	/**
	 * Sends the code the user typed to validate the current account, and logs a success event only
	 * when the server reports no error.
	 */
	public void processValidateUser(final ValidateUserProcessCallback callback, final Context ctx, String authCode) {
		String error = null;

		try {
			error = client.processValidateUser(getCurrentUser(), ctx, authCode);
		} catch (Exception e){
			Debug.e("ControllerService.processValidateUser: Error processing request", e);
			error = ctx.getString(R.string.signup_error_generalErrorProcessingUserValidation);
		}

		if (error == null) {
			controller.trackUsageEvent("SUCCESS_Mobile_validated");
			callback.onValidateUserOk(getCurrentUser());
		} else {
            _trackBookingClientError("processValidateUser: [" + error + "]");
			callback.onValidateUserError(error);
		}
	}
	
	/**
	 * The password is hashed before it reaches the client when it arrives in plain form, so the
	 * server always receives the hashed value.
	 */
	public void processUserLogin(final LoginProcessCallback callback, final Context ctx, int loginType, String user, String pass, String providerToken, boolean isPlainPassword) {
		String error = null;

		if (isPlainPassword){
			pass = AppCustomization.get(controller.getContext()).calculatePassHash(pass);
		}
		
		try {
			error = client.processUserLogin(getCurrentUser(), ctx, loginType, user, pass, providerToken);
		} catch (Exception e){
			Debug.e("ControllerService.processUserLogin: Error processing request", e);
			error = ctx.getString(R.string.login_error_generalErrorProcessingUserLogin);
		}

		if (error == null) {
			// The value stored here is already hashed, so it is passed with `isPlainPassword`
			// false to avoid hashing it a second time.
			setCurrentUserPassword(pass, false);
            controller.getUsageStatsManager().trackLogin();
			callback.onLoginOK(getCurrentUser());
		} else {
            _trackBookingClientError("processUserLogin: [" + error + "]");
			callback.onLoginError(error);
		}
	}
	
	public void processUserPasswordRecovery(final RecoverPasswordProcessCallback callback, final Context ctx, String user) {
		String error = null;

		try {
			error = client.processUserPasswordRecovery(ctx, user);
		} catch (Exception e){
			Debug.e("ControllerService.processUserPasswordRecovery: Error processing request", e);
			error = ctx.getString(R.string.resetpass_error_generalErrorProcessingUserPassRecovery);
		}

		if (error == null) {
			callback.onRecoverPasswordOK();
		} else {
            _trackBookingClientError("processUserPasswordRecovery: [" + error + "]");
			callback.onRecoverPasswordError(error);
		}
	}
	
	/**
	 * Both the old and the new password are hashed with the customization for `ctx`. Hashing
	 * happens inside the `try`, so a hashing failure also ends as the generic change-password
	 * error. The client receives the controller rather than `ctx`.
	 */
	public void processChangeUserPassword(final ChangeUserPasswordProcessCallback callback, final Context ctx, String oldPass, String newPass) {
		String error = null;

		try {
			oldPass = AppCustomization.get(ctx).calculatePassHash(oldPass);
			newPass = AppCustomization.get(ctx).calculatePassHash(newPass);
			error = client.processChangeUserPassword(getCurrentUser(), controller, oldPass, newPass);
		} catch (Exception e){
			Debug.e("ControllerService.processChangeUserPassword: Error processing request", e);
			error = ctx.getString(R.string.changepass_error_generalErrorProcessingUserPassChange);
		}

		if (error == null) {
			callback.onPassChangedOk();
		} else {
            _trackBookingClientError("processChangeUserPassword: [" + error + "]");
			callback.onPassChangeError(error);
		}
	}
	
	/**
	 * Full profile update from form fields, followed by the ads-consent update when that flag
	 * changed.
	 */
	public void processUpdateUserData(final UpdateUserDataProcessCallback callback, final Context ctx,
                                      String userName, String userSurname,
                                      String language, String phonePrefix, String phone, String newPassword, boolean acceptReceiveAd) {
		String error = null;

        // A null surname is sent as an empty string.
        if (userSurname == null){
            userSurname = "";
        }

        // When no new password is given, the stored current hash is re-sent so the server keeps
        // the same password. Otherwise the new plain password is hashed first.
        String passToUse = null;
        if (newPassword == null){
            passToUse = _getCurrentUserPassword();
        } else {
            passToUse = AppCustomization.get(controller.getContext()).calculatePassHash(newPassword);
        }
		try {
			error = client.processUpdateUserData(getCurrentUser(), ctx, userName, userSurname, language, phonePrefix, phone, passToUse);
			// The ads-consent call runs only when the main update succeeded and the requested flag
			// differs from the value the current user object holds at that moment. Its error
			// replaces the null success.
			if (error == null && acceptReceiveAd != getCurrentUser().getNonNullAcceptedAd()) {
                error = client.processUpdateUserAcceptAds(getCurrentUser(), ctx, acceptReceiveAd);
            }
		} catch (Exception e){
			Debug.e("ControllerService.processUpdateUserData: Error processing request", e);
			error = ctx.getString(R.string.userprofile_error_generalErrorProcessingUserUpdate);
		}

		if (error == null) {
            // On success, the Intercom manager is notified first, then the controller's
            // user-updated listeners, then the caller's callback.
            controller.getIntercomManager().onEventUpdateUser();
            controller._notifyUserUpdated();
			callback.onUserUpdatedOK(getCurrentUser());
		} else {
            _trackBookingClientError("processUpdateUserData: [" + error + "]");
			callback.onUserUpdateError(error);
		}
	}
	
	/**
	 * Variant that sends a whole `User` object with the stored password value and returns whether
	 * it worked. The callback is optional; when it is null, only the boolean reports the outcome.
	 */
	public boolean processUpdateUserData(final Context context, User user, UpdateUserDataProcessCallback callback) {
		boolean ok = false;

		try {
			ok = client.processUpdateUserData(context, user, this._getCurrentUserPassword());
		} catch (Exception e){
			Debug.e("ControllerService.processUpdateUserData: Error processing request", e);
			ok = false;
		}

		if (callback != null) {
			if (ok) {
				callback.onUserUpdatedOK(user);
			} else {
				callback.onUserUpdateError(context.getString(R.string.userprofile_error_generalErrorProcessingUserUpdate));
			}
		}
		
		return ok;
	}
	
	/**
	 * Same update as the overload above, but with no callback at all; any exception simply yields
	 * false.
	 */
	public boolean processUpdateUserData(final Context context, User user) {
		boolean ok = false;

		try {
			ok = client.processUpdateUserData(context, user, this._getCurrentUserPassword());
		} catch (Exception e) {
			Debug.e("ControllerService.processUpdateUserData: Error processing request", e);
			ok = false;
		}
		
		return ok;
	}
	
	/**
	 * Silent refresh used internally, for example after paying a debt. It runs only when there is
	 * a current user with an email and a stored password value. Failures are logged to tracking,
	 * and nobody is called back.
	 */
	public void _refreshRemoteUserData() {
		final User user = this.getCurrentUser();
		final String pass = this._getCurrentUserPassword();
		if (user != null && user.getEmail() != null && pass != null) {
			String error = null;

			try {
				error = client.processRefreshUserData(getCurrentUser(), controller.getContext());
			} catch (Exception e) {
				Debug.e("ControllerService._refreshRemoteUserData: Error processing request", e);
				error = getString(R.string.login_error_generalErrorProcessingUserLogin);
			}
			if (error != null) {
                _trackBookingClientError("refreshRemoteUserData: [" + error + "]");
            }
		}
	}

    /**
     * Convenience overload that always forces the client to fetch from the server.
     */
    public void refreshRemoteUserData(RefreshUserDataCallback callback) {
        this.refreshRemoteUserData(callback, true);
    }

	/**
	 * Like `_refreshRemoteUserData`, but reports to the callback with the error (null on success)
	 * and the user captured at entry. When there is no user, no email or no stored password,
	 * nothing runs and the callback is never invoked. A `Throwable` is caught here rather than
	 * only `Exception`.
	 */
	public void refreshRemoteUserData(RefreshUserDataCallback callback, boolean forceRefreshFromServer) {
		final User user = this.getCurrentUser();
		final String pass = this._getCurrentUserPassword();
		if (user != null && user.getEmail() != null && pass != null) {
			String error = null;

			try {
				error = client.processRefreshUserData(user, controller.getContext(), forceRefreshFromServer);
			} catch (Throwable e) {
				Debug.e("ControllerService._refreshRemoteUserData: Error processing request", e);
				error = getString(R.string.login_error_generalErrorProcessingUserLogin);
			}
			if (error != null) {
                _trackBookingClientError("refreshRemoteUserData: [" + error + "]");
            }
			callback.onUserDataRefreshed(error, user);
		}
	}

	private String getString(int resId) {
		return controller.getString(resId);
	}

	/**
	 * Links an authorization code to the current user.
	 */
	public void processLinkAuthorization(final LinkAuthorizationProcessCallback callback, final Context ctx, String authCode) {
		String error = null;

		try {
			error = client.processLinkAuthorization(ctx, this.getCurrentUser(), authCode);
		} catch (Exception e){
			Debug.e("ControllerService.processLinkAuthorization: Error processing request", e);
			error = ctx.getString(R.string.addauth_error_generalErrorProcessingLinkAuthorization);
		}

		if (error == null) {
            controller.trackUsageEvent("SUCCESS_Authorization_linked");
            // After a successful link, a current booking marked as using the default travel
            // program gets the default payment method applied again, so it reflects the new
            // authorization. The `finally` block makes sure `onLinkAuthorizationOk` is still
            // called if that step throws; the exception then continues to the caller.
            try {
                Booking booking = controller.getTransferBookingManager().getCurrentBooking();
                if (booking != null &&
                        this.getCurrentUser() != null &&
                        booking.isDefaultTravelProgram()
                        ){
                    controller.getTransferBookingManager()._applyDefaultPMToBooking(booking);
                }
            }finally {
                callback.onLinkAuthorizationOk(this.getCurrentUser());
            }
		} else {
            _trackBookingClientError("processLinkAuthorization: [" + error + "]");
			callback.onLinkAuthorizationError(error);
		}
	}

	/**
	 * Adding a card is a chain of steps. First the server's card conditions are fetched. When
	 * Stripe is enabled for this context, the card is tokenised with Stripe, and only the token
	 * and Stripe card id are sent to the server. Otherwise the raw card data is sent. In both
	 * branches the raw card number is passed along separately, so the business-card prefix check
	 * can still run after the data has been replaced by a token.
	 */
	public void processAddCard(final AddCardProcessCallback callback, final Context ctx, final NewBankCardData cardData, final PaymentProfile setAsDefaultInProfile) {
        this.getBankCardsConditions(ctx, new GetCardConditionsCallback() {
            @Override
            public void onCardConditionsOk(final CardConditions conditionsToApply) {
                if (StripeManager.isEnabled(ctx)) {
                    CreateStripeCardCallback cScb = new CreateStripeCardCallback() {
                        @Override
                        public void onStripeCardCreatedOk(CardParams stripeCardData, String stripeTokenCard, String stripeIdCard) {
                            // This builds a new card-data object from the Stripe token and Stripe
                            // card id. Only this token-based object goes to `_processAddCard` as
                            // card data.
                            final NewBankCardData cardData2 = new NewBankCardData(stripeTokenCard, stripeIdCard);
                            _processAddCard(callback, ctx, cardData2, setAsDefaultInProfile, cardData.getCard(), conditionsToApply);
                        }

                        @Override
                        public void onStripeCardCreatedError(CardParams stripeCardData, int errorCode, String error) {
                            callback.onAddCardError(error);
                        }
                    };
                    // Stripe's `CardParams` is built from the number, month, year, CVC and holder
                    // name the user entered.
                    CardParams stripeCardData = new CardParams(cardData.getCard(), cardData.getMonth(), cardData.getYear(), cardData.getCvc(), cardData.getHolderName());
                    StripeManager.createCardToken(ctx, stripeCardData, cScb);
                } else {
                    _processAddCard(callback, ctx, cardData, setAsDefaultInProfile, cardData.getCard(), conditionsToApply);
                }
            }

            @Override
            public void onCardConditionsError(String error) {
                callback.onAddCardError(error);
            }
        });
	}

    /**
     * Runs synchronously and answers through the callback before returning. A thrown exception
     * maps to the generic booking error; otherwise the error carried inside the result decides
     * which callback method runs.
     */
    private void getBankCardsConditions(final Context ctx, final GetCardConditionsCallback callback) {
        GetObjectResult<CardConditions> result = null;
        String error = null;
        try {
            result = client.getBankCardsConditions(ctx);
        } catch (Exception e) {
            error = ctx.getString(R.string.tbooking_error_genericError);
            Debug.e("Error getting card conditions from server", e);
        }
        if (error == null) error = result.getError();
        if (error != null) {
            callback.onCardConditionsError(error);
        } else {
            callback.onCardConditionsOk(result.getRequestedObject());
        }
    }

    /**
     * Applies the business-card rule first, so the flag is set on `cardData` before the client
     * sends it. The client fills `tokenData` as an output map, and the first value found there is
     * treated as the added card. When the map stays empty, `onAddCardOk` receives null and
     * Intercom is not told about a card.
     */
    private void _processAddCard(final AddCardProcessCallback callback, final Context ctx, NewBankCardData cardData, final PaymentProfile setAsDefaultInProfile, String pan, CardConditions conditionsToApply) {
        if (conditionsToApply != null) {
            this._processCardConditions(conditionsToApply, cardData, pan);
        }
        String error = null;
        HashMap<Long, CreditCard> tokenData = new HashMap<Long, CreditCard>(1);
        try {
            error = client.processAddCard(getCurrentUser(), ctx, cardData, setAsDefaultInProfile, tokenData);
        } catch (Exception e) {
            Debug.e("ControllerService.processAddCard: Error processing request", e);
            error = ctx.getString(R.string.tbooking_error_errorAddingCardInServer);
        }

        if (error == null) {
            CreditCard tc = null;
            // Only one entry is read, so which card is reported depends on `HashMap` iteration
            // order if the client ever adds more than one.
            if (tokenData.size() > 0) {
                tc = tokenData.values().iterator().next();
            }
            controller.getUsageStatsManager().trackAddCardOk();
            if (controller.getIntercomManager() != null && tc != null) {
                controller.getIntercomManager().onCardAdded(this.getCurrentUser(), tc);
            }
            callback.onAddCardOk(tc);
        } else {
            _trackBookingClientError("processAddCard: [" + error + "]");
            if (controller.getIntercomManager() != null) {
                controller.getIntercomManager().onCardAddError(error);
            }
            callback.onAddCardError(error);
        }
    }

    /**
     * Marks the new card as a business card when the raw card number starts with any configured
     * prefix. For example, with prefixes ["4000", null, "52"] and a number starting "5212": "4000"
     * does not match, null is skipped, "52" matches and the loop stops with the flag set. This
     * method only ever sets the flag to true and never clears it.
     */
    private void _processCardConditions(CardConditions cardConditions, NewBankCardData newBankCardData, String rawCardData) {
        if (rawCardData != null && cardConditions != null && newBankCardData != null) {
            String[] prefixNumbers = cardConditions.getBusinessTypePrefixNumbers();
            if (prefixNumbers != null && prefixNumbers.length > 0) {
                boolean found = false;
                for (int i = 0; !found && i < prefixNumbers.length; i++) {
                    String prefix = prefixNumbers[i];
                    if (prefix != null && rawCardData.startsWith(prefix)) {
                        found = true;
                    }
                }
                if (found) {
                    newBankCardData.setBussinesTypeCard(true);
                }
            }
        }
    }

	/**
	 * Sends the new payment method for a payment profile. Failures use the update-payment-profile
	 * error message.
	 */
	public void processEditPaymentProfile(final EditPaymentProfileCallback callback, PaymentProfile paymentProfile, ProfilePaymentMethod newProfilePaymentMethod) {
		String error = null;

		try {
			error = client.processEditPaymentProfile(getCurrentUser(), controller.getContext(), paymentProfile, newProfilePaymentMethod);
		} catch (Exception e){
			Debug.e("ControllerService.processEditPaymentProfile: Error processing request", e);
			error = getString(R.string.tbooking_error_errorUpdatingPaymentProfile);
		}

		if (error == null) {
			controller.trackUsageEvent("Request_Update_payment_profile");
			callback.onPayProfileUpdatedOk();
		} else {
            _trackBookingClientError("processEditPaymentProfile: [" + error + "]");
			callback.onPayProfileUpdateError(error);
		}
	}
	
	/**
	 * Removes a stored card on the server; the local user object is not changed here.
	 */
	public void processRemoveCard(final RemoveCardProcessCallback callback, final Context ctx, final CreditCard card) {
		String error = null;

		try {
			error = client.processRemoveCard(getCurrentUser(), ctx, card);
		} catch (Exception e){
			Debug.e("ControllerService.processRemoveCard: Error processing request", e);
			error = ctx.getString(R.string.tbooking_error_errorRemovingCard);
		}

		if (error == null) {
			controller.trackUsageEvent("Request_Remove_card");
			callback.onRemoveCardOk();
		} else {
            _trackBookingClientError("processRemoveCard: [" + error + "]");
			callback.onRemoveCardError(error);
		}
	}
	
	/**
	 * Unlike most methods here, the callback may be null. The server call and tracking still
	 * happen, but nobody is told the outcome.
	 */
	public void processRemoveFavAddress(final RemoveFavAddressProcessCallback callback, final Context ctx, final FavAddress address) {
		String error = null;

		try {
			error = client.processRemoveFavAddress(getCurrentUser(), ctx, address);
		} catch (Exception e){
			Debug.e("ControllerService.processRemoveFavAddress: Error processing request", e);
			error = ctx.getString(R.string.tbooking_error_errorRemovingFavAddress);
		}

		if (error == null) {
			controller.trackUsageEvent("Request_Remove_fav_address");
			if (callback != null) {
				callback.onRemoveFavAddressOk();
			}
		} else {
            _trackBookingClientError("processRemoveFavAddress: [" + error + "]");
			if (callback != null) {
				callback.onRemoveFavAddressError(error);
			}
		}
	}
	
	/**
	 * The callback is called synchronously before this method returns.
	 * `_uploadOldFavAddressesToServer` relies on that to count successes.
	 */
	public void processAddFavAddress(final AddFavAddressProcessCallback callback, final Context ctx, final FavAddress address) {
		String error = null;

		try {
			error = client.processAddFavAddress(getCurrentUser(), ctx, address);
		} catch (Exception e){
			Debug.e("ControllerService.processAddFavAddress: Error processing request", e);
			error = ctx.getString(R.string.tbooking_error_genericError);
		}

		if (error == null) {
			controller.trackUsageEvent("Request_Add_fav_address");
			if (callback != null) {
				callback.onFavAddedOK();
			}
		} else {
            _trackBookingClientError("processAddFavAddress: [" + error + "]");
			if (callback != null) {
				callback.onFavAddError(error);
			}
		}
	}
	
	/**
	 * Moves locally stored favourites to the server one by one.
	 */
	public void _uploadOldFavAddressesToServer(){
		controller.trackUsageEvent("Local_fav_addresses migration started");
		
		ArrayList<BookingAddress> list = null;
		// The list is copied under the lock, so the network calls below run without holding it.
		// Other threads can then still use the favourites while the upload is in progress.
		synchronized(this.favoriteAddresses){
			list = new ArrayList<BookingAddress>(this.favoriteAddresses);
		}
		
		// A one-element array is used because the anonymous callback may only capture effectively
		// final locals but still needs to increment a counter.
		final int [] uploadCount = {0};
		Iterator<BookingAddress> iterator = list.iterator();
		BookingAddress item = null;
		while(iterator.hasNext()){
			item = iterator.next();
			FavAddress fa = new FavAddress();
			fa.setAddress(item.getDesc());
			fa.setAlias(item.getAlias());
			fa.setLon(item.getLongitude());
			fa.setLat(item.getLatitude());
			processAddFavAddress(new AddFavAddressProcessCallback(){
				@Override
				public void onFavAddedOK() {
					uploadCount[0]++;
				}

				@Override
				public void onFavAddError(String error) {
					
				}
			}, controller.getContext(), fa);
		}
		
		// If at least one upload succeeded, the whole local list is cleared and the cleared list
		// is persisted. For example, with 3 local addresses of which 1 uploaded, all 3 are removed
		// locally. With 0 successes the local list is kept.
		if (uploadCount[0] > 0){
			controller.trackUsageEvent("SUCCESS_Local_fav_addresses_uploaded");
			deleteFavoriteAddresses();
		}
	}
	
	/**
	 * Reads the server-side favourites held on the current user. An empty filter returns the
	 * user's own array instance. A filter with no matches returns null rather than an empty array,
	 * and so does a missing user or a missing array.
	 */
	public FavAddress[] getFavAddress(String filter){
		User u = this.getCurrentUser();
		if (u != null){
			FavAddress [] fav = u.getFavAddresses();
			if (fav != null) {
				if (StringUtils.isEmpty(filter)) {
					return fav;
				} else {
					ArrayList<FavAddress> filtered = new ArrayList<FavAddress>(3);
					for (int i = 0; i < fav.length; i++) {
						if (fav[i].match(filter)) {
							filtered.add(fav[i]);
						}
					}
					if (filtered.size() > 0) {
						return filtered.toArray(new FavAddress[filtered.size()]);
					} else {
						return null;
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Checks alias uniqueness by comparing after trimming and upper-casing, so " Home " matches
	 * "HOME". `exclude` is compared by reference with its `FavAddress`, so editing an entry does
	 * not clash with itself. `alias` is only read when the user has at least one favourite.
	 */
	public boolean existsFavAddress(String alias, GeoCoderResultEntry exclude){
		boolean found = false;
		FavAddress [] fav = this.getFavAddress(null);
		if (fav != null && fav.length > 0){
			alias = alias.trim().toUpperCase();
			for(int i = 0; i < fav.length && !found; i++){
				if (fav[i].getAlias() != null){
					found = fav[i].getAlias().trim().toUpperCase().equals(alias);
					if (found){
						if (exclude != null && fav[i] == exclude.getFavAddress()){
							found = false;
						}
					}
				}
			}
		}
		
		return found;
	}
	
	/**
	 * An empty filter is turned into null, meaning no filtering. Without a filter at most 6
	 * addresses are collected; with a filter the cap is 32. Active bookings are scanned before
	 * historic ones, and duplicates are removed by the `HashSet`. The method returns null when
	 * nothing is found, and otherwise a list sorted with `ByAddressComparator`.
	 */
	public ArrayList<BookingAddress> getRecentlyUsedAddresses(String filter){
		if (!ValidationUtils.isNoEmpty(filter)){
			filter = null;
		}
		HashSet<BookingAddress> res = new HashSet<BookingAddress>();
		ArrayList<BookingAddress> resFinal = null;
		
		int limit = 6;
		if (filter != null){
			limit = 32;
		}
		
		_getAddressesFromBookings(filter, this.controller.getTransferBookingManager().getCachedActiveBookings(), res, limit);
		_getAddressesFromBookings(filter, this.controller.getTransferBookingManager().getCachedHistoricBookings(), res, limit);
		
		if (res.size() > 0) {
			resFinal = new ArrayList<BookingAddress>(res);

			if (resFinal.size() > 1) {
				Collections.sort(resFinal, new ByAddressComparator());
			}
		}
		
		return resFinal;		
	}
	
	/**
	 * Adds each booking's pickup and then its destination to `destino`, checking the limit before
	 * each. So the set never grows past `limit`. For example, with limit 6 and 5 entries, the
	 * pickup makes 6, the destination is skipped and the loop ends. Since `destino` is shared
	 * between calls, the second call only fills whatever room the first one left.
	 */
	private void _getAddressesFromBookings(String filter, ArrayList<Booking> list, HashSet<BookingAddress> destino, int limit){
		if (list != null && list.size() > 0){
			Iterator<Booking> it = list.iterator();
			Booking booking = null;
			while(it.hasNext() && destino.size() < limit){
				booking = it.next();
				if (booking.getPickup() != null){
					if (filter == null){
						destino.add(booking.getPickup());
					} else {
						if (booking.getPickup().matchQuery(filter)){
							destino.add(booking.getPickup());
						}
					}
				}
				if (booking.getDestination() != null && destino.size() < limit){
					if (filter == null){
						destino.add(booking.getDestination());
					} else {
						if (booking.getDestination().matchQuery(filter)){
							destino.add(booking.getDestination());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Locks both this manager and the list. It always returns a new list, empty when nothing
	 * matches, so callers may change it freely. A null filter returns every entry.
	 */
	public synchronized ArrayList<BookingAddress> getFavoriteAddress(String filter){
		synchronized(this.favoriteAddresses){
			ArrayList<BookingAddress> result = new ArrayList<BookingAddress>(this.favoriteAddresses.size());
			
			if (this.favoriteAddresses.size() > 0){
				BookingAddress item = null;
				
				Iterator<BookingAddress> it = this.favoriteAddresses.iterator();
				while(it.hasNext()){
					item = it.next();
					
					if (filter == null || item.matchQuery(filter)){
						result.add(item);
					}
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Removes only the first entry whose alias equals `alias` exactly, with case and spaces
	 * significant. The list is persisted only when something was removed.
	 */
	public synchronized void removeFavoriteAddress(String alias){
		synchronized(this.favoriteAddresses){
			boolean removed = false;
			BookingAddress item = null;
			
			Iterator<BookingAddress> it = this.favoriteAddresses.iterator();
			while(!removed && it.hasNext()){
				item = it.next();
				
				if (alias.equals(item.getAlias())){
					removed = true;
					it.remove();
				}
			}
			
			if (removed){
				try {
					persistenceManager.saveFavoriteAddresses(this.favoriteAddresses);
				} catch (Exception e) {
					Debug.e("Error saving fav addresses", e);
				}
			}
		}
	}
	
	/**
	 * Compares with `equals` and returns the stored instance rather than the argument. It returns
	 * null for a null argument or when nothing matches.
	 */
	public BookingAddress isFavoriteAddress(BookingAddress other){
		BookingAddress found = null;
		if (other != null){
			if (this.favoriteAddresses != null){
				synchronized(this.favoriteAddresses){
					BookingAddress item = null;

					Iterator<BookingAddress> it = this.favoriteAddresses.iterator();
					while (found == null && it.hasNext()) {
						item = it.next();

						if (other.equals(item)) {
							found = item;
						}
					}
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Local-list counterpart of `existsFavAddress`: aliases are trimmed and compared
	 * case-insensitively, and `exclude` is skipped by reference identity.
	 */
	public boolean existsFavoriteAddress(String alias, BookingAddress exclude){
		boolean found = false;

		synchronized(this.favoriteAddresses){
			Iterator<BookingAddress> it = this.favoriteAddresses.iterator();

			BookingAddress item = null;
			alias = alias.trim().toUpperCase();
			while(!found && it.hasNext()){
				item = it.next();

				if (item.getAlias() != null) {
					found = item.getAlias().trim().toUpperCase().equals(alias);
					if (found){
						if (exclude != null && item  == exclude){
							found = false;
						}
					}
				}
			}
		}
		
		return found;
	}
		
	/**
	 * An address without an alias, a description or coordinates is silently ignored. Passing `fav`
	 * itself as the exclusion means only a different entry with the same alias blocks the add. The
	 * nested lock inside `existsFavoriteAddress` is re-entrant, so it does not deadlock. The list
	 * is saved after each successful add.
	 */
	public void addNewFavoriteAddress(BookingAddress fav){
		synchronized(this.favoriteAddresses){
			try {
				if (!ValidationUtils.isNoEmpty(fav.getAlias())) {
					return;
				}
				if (!ValidationUtils.isNoEmpty(fav.getDesc())) {
					return;
				}
				if (!fav.hasCoords()){
					return;
				}
				if (!existsFavoriteAddress(fav.getAlias(), fav)){
					this.favoriteAddresses.add(fav);
					
					persistenceManager.saveFavoriteAddresses(this.favoriteAddresses);
				}
			} catch (Exception e){
				Debug.e("Error adding new fav address", e);
			}
		}
	}
	
	public void saveFavoriteAddresses(){
		synchronized(this.favoriteAddresses){
			try {
				persistenceManager.saveFavoriteAddresses(this.favoriteAddresses);
			} catch (Exception e) {
				Debug.e("Error saving fav address", e);
			}
		}
	}
	
	/**
	 * Clears the list in place rather than replacing it, so the object used as the lock stays the
	 * same, and the now-empty list is persisted.
	 */
	@SuppressWarnings("ConstantConditions")
	public void deleteFavoriteAddresses(){
		synchronized(this.favoriteAddresses){
			this.favoriteAddresses.clear();
			try {
				persistenceManager.saveFavoriteAddresses(this.favoriteAddresses);
			} catch (Exception e) {
				Debug.e("Error deleting fav address", e);
			}
		}
	}

	/**
	 * In-memory credentials are always dropped, but the persisted user info is deleted only when
	 * asked. Local favourites are always cleared, including on disk.
	 */
	public void onUserLogout(boolean deleteCurrentUserInfo){
		userPass = null;
        apiAuthToken = null;
		if (deleteCurrentUserInfo) {
			persistenceManager.deleteCurrentUserInfo();
		}
		
		deleteFavoriteAddresses();
	}
	

	
	/**
	 * Thin pass-throughs to the client. Unlike the callback-based methods, these declare or let
	 * exceptions reach the caller.
	 */
	public BookingBreakSearchableValue[] searchBookingBreakValues(BookingBreak bookingBreak, String filter, boolean forceServerRefresh) throws Exception {
		return client.searchBookingBreakValues(bookingBreak, filter, forceServerRefresh, controller.getContext());
	}

	public GeoCoderResultEntry[] searchBookingClientPOIs(Context ctx, double lat, double lon, String keywords, boolean useBaseNotOwnerCollection, long baseOrOwnerId, double maxDistKm, double maxTimeHops) throws Exception {
		return client.searchPOIs(ctx, lat, lon, keywords, useBaseNotOwnerCollection, baseOrOwnerId, maxDistKm, maxTimeHops);
	}

	public AppAvailableVersions getAvailableAppVersions(Context ctx) throws Exception {
		return client.getAvailableAppVersions(ctx);
	}
	
	public ServerMaintenanceStatusMessage[] getServerMaintenanceMessages(Context ctx) throws Exception {
		return client.getServerMaintenanceMessages(ctx);
	}
	
	public boolean checkConnection(Context context){
		return client.checkConnection(context);
	}

	public void deletePushToken(Context context, User currentUser, String pushToken) throws Exception {
		client.deletePushToken(context, currentUser, pushToken);
	}

    /**
     * The callback is always invoked. When the client returned a result, that result's error
     * replaces the exception message, which stays only when the call threw. The requested object
     * is passed on even when an error is also set.
     */
    public void validateWalletPayment(Context context, double walletAmount, long targetWalletPaymentProfileId, int actionType, ValidateWalletPaymentCallback callback){
        GetObjectResult<ValidateWalletPaymentCallback.WalletPaymentValidationResult> result = null;
        String error = null;

        try {
            result = client.validateWalletPayment(context, walletAmount, targetWalletPaymentProfileId, actionType);
        } catch (Throwable e) {
            Debug.e("CommonBookingManager.validateWalletPayment: Error processing request", e);
            error = context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
        }

        if (result != null){
            error = result.getError();
        }
        if (error != null){
            this._trackBookingClientError("validateWalletPayment: [" + error + "]");
        }

        callback.onValidateWalletPaymenyResult(result != null ? result.getRequestedObject() : null, error);
    }

    /**
     * A `PaymentValidationWebException` means the server requires an extra web step. Its URL is
     * handed to the callback and takes priority over any error.
     */
    public void loadUserWallet(Context context, double loadAmount, long targetWalletPaymentProfileId, LoadWalletCallback callback){
        String error = null;
        String validationUrl = null;

        try {
            error = client.loadUserWallet(context, loadAmount, targetWalletPaymentProfileId);
        } catch (PaymentValidationWebException e){
            validationUrl = e.getValidationURL();
        } catch (Throwable e) {
            Debug.e("CommonBookingManager.loadUserWallet: Error processing request", e);
            error = context.getString(R.string.tbooking_error_errorValidatingWalletPayment);
        }

        if (error != null){
            this._trackBookingClientError("loadUserWallet: [" + error + "]");
        }

        if (validationUrl != null){
            callback.onLoadWalletPaymentValidationRequired(validationUrl);
        } else {
            if (error == null){
                // A successful load removes the cached promos for the target profile, so the next
                // read fetches fresh data instead of the values from before the load.
                controller.getCommonBookingManager().invalidateCachedPromosInfo(targetWalletPaymentProfileId);
                controller.getUsageStatsManager().trackWalletLoadEventOk(loadAmount, targetWalletPaymentProfileId);
                callback.onLoadWalletOk();
            } else {
                callback.onLoadWalletError(error);
            }
        }
    }

    /**
     * When details arrive without an error, the matching payment profile on the current user is
     * updated and saved before the callback runs.
     */
    public void getPaymentProfileDetails(Context context, long profileId, GetPaymentProfileDetailsCallback callback){
        GetObjectResult<PaymentProfileDetail> result = null;
        String error = null;

        try {
            result = client.getPaymentProfileDetails(context, profileId);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.getPaymentProfileDetails: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error != null){
            this._trackBookingClientError("getPaymentProfileDetails: [" + error + "]");
        }

        if (error == null && result != null && result.getRequestedObject() != null){
            this._updateUserPaymentProfileUsingDetail(result.getRequestedObject());
        }

        callback.onGetPaymentProfileDetailsResult(result != null ? result.getRequestedObject() : null, error);
    }

    /**
     * Copies only the icon URL, name and subtitle from the detail into the user's profile with the
     * same id, then persists the whole user. If the user has no profile with that id, nothing
     * changes.
     */
    private void _updateUserPaymentProfileUsingDetail(PaymentProfileDetail paymentProfileDetail){
        final User user = this.getCurrentUser();
        if (user != null){
            final PaymentProfile paymentProfile = user.getPaymentProfile(paymentProfileDetail.getId());
            if (paymentProfile != null){
                paymentProfile.setIconURL(paymentProfileDetail.getIconURL());
                paymentProfile.setName(paymentProfileDetail.getName());
                paymentProfile.setSubtitle(paymentProfileDetail.getSubtitle());

                persistenceManager.saveCurrentUser(user);
            }
        }
    }

    /**
     * When the server accepts the payment, the user data is refreshed synchronously so debt values
     * are current. A refresh failure is only logged, so the payment is still reported as OK. A
     * validation URL from `PaymentValidationWebException` takes priority over both ok and error.
     */
    public void payDebt(Context context, PaymentProfile paymentProfile, PayDebtCallback requestCallback){
        String error = null;
        String validationURL = null;
        try {
            error = client.payDebt(context, paymentProfile);
            if (error == null){
                try {
                    this._refreshRemoteUserData();
                } catch (Throwable t){
                    Debug.e("CommonBookingManager.payDebt: Error refreshing user data", t);
                }
            }
        } catch (PaymentValidationWebException e){
            validationURL = e.getValidationURL();
        } catch (Throwable e) {
            Debug.e("CommonBookingManager.payDebt: Error processing request", e);
            error = context.getString(R.string.tbooking_error_errorPayingDebt);
        }

        if (error != null){
            this._trackBookingClientError("payDebt: [" + error + "]");
        }

        if (validationURL != null){
            requestCallback.onDebtPaymentValidationWebRequired(validationURL);
        } else {
            if (error == null){
                requestCallback.onDebtPaymentOK();
            } else {
                requestCallback.onDebtPaymentError(error);
            }
        }
    }

    /**
     * Reports only the first profile with a debt found on the current user to the controller.
     */
    public void checkForPaymentDebt(){
        final User user = this.getCurrentUser();
        if (user != null) {
            final PaymentProfile profileWithDebt = user.findFirstProfileWithDebt();
            if (profileWithDebt != null) {
                controller.onPaymentDebt(profileWithDebt);
            }
        }
    }

    /**
     * Any non-zero balance counts, positive or negative. A profile with no debt object is ignored.
     */
    public void checkForPaymentDebt(PaymentProfile paymentProfile){
        if (paymentProfile != null) {
            if (paymentProfile.getPaymentDebt() != null && paymentProfile.getPaymentDebt().getAmountBalance() != 0) {
                controller.onPaymentDebt(paymentProfile);
            }
        }
    }

    /**
     * The requested page number is passed back to the callback, so the caller can place the
     * results. The server's own error replaces the exception message when a result exists.
     */
    public void getWalletMovements(Context context, long paymentProfileId, GetWalletMovementsCallback callback, int page, int pageSize){
        GetObjectResult<WalletMovementsByDatePage> result = null;
        String error = null;

        try {
            result = client.getWalletMovements(context, paymentProfileId, page, pageSize);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.getWalletMovements: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error != null){
            this._trackBookingClientError("getWalletMovements: [" + error + "]");
        }

        if (error == null && result != null){
            callback.onGetWalletMovementsOk(result.getRequestedObject(), page);
        } else {
            callback.onGetWalletMovementsError(error);
        }
    }

    /**
     * Same result handling as `getWalletMovements`, without paging numbers in the callback.
     */
    public void getGroupedHistoricBookings(Context context, GetGroupedHistoricBookingsCallback callback, HistoricBookingsPage page){
        GetObjectResult<GroupedHistoricBookingsByPeriod> result = null;
        String error = null;

        try {
            result = client.getGroupedHistoricBookings(context, page);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.getGroupedHistoricBookings: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error != null){
            this._trackBookingClientError("getGroupedHistoricBookings: [" + error + "]");
        }

        if (error == null && result != null){
            callback.onGetGroupedHistoricBookingsOk(result.getRequestedObject());
        } else {
            callback.onGetGroupedHistoricBookingsError(error);
        }
    }

    /**
     * Stores the new tracking id on the current user and persists it. Without a current user,
     * nothing happens.
     */
    public void updateTrackingPlatformUserId(String newUserId){
        final User user = this.getCurrentUser();
        if (user != null) {
            user.setTrackingPlatformId(newUserId);
            persistenceManager.saveCurrentUser(user);
        }
    }

    /**
     * The request id is recorded as current before any work starts, so results from earlier
     * planner requests still running are reported as obsolete. Each background task gets its own
     * clone, so the caller's object and the parallel tasks never share mutable state. The last
     * argument, 2 or 1, tells the handler how many responses this request produces and reaches the
     * callback as `responseType`.
     */
    public void getPlanning(final Context context, final PlannerRequest reqOriginal, final PlannerCallback requestCallback){
        this.setCurrentPlannerRequestId(reqOriginal.getPlannerRequestId());

        // Shared by the fast and slow tasks of one request; each task increments it once when its
        // call finishes.
        final SyncCounter syncCounter = new SyncCounter();

        try {
            // A request without a type runs both a fast and a slow variant in parallel. Each calls
            // the callback on its own, so the callback may fire twice, in any order.
            if (reqOriginal.getType() == null) {
                /* Auto-type request => execute fast and slow request */
                final PlannerRequest reqFast = (PlannerRequest) reqOriginal.clone();
                reqFast.setReqTypeFast();
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        _processAsyncPlanningReq(context, reqFast, requestCallback, syncCounter, 2);
                    }
                });

                final PlannerRequest reqSlow = (PlannerRequest) reqOriginal.clone();
                reqSlow.setReqTypeSlow();
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        _processAsyncPlanningReq(context, reqSlow, requestCallback, syncCounter, 2);
                    }
                });
            } else {
                final PlannerRequest req = (PlannerRequest) reqOriginal.clone();
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        _processAsyncPlanningReq(context, req, requestCallback, syncCounter, 1);
                    }
                });
            }
        } catch (CloneNotSupportedException ex){
            // Cloning failed, so no task was started. The error is reported synchronously with a
            // null message and zero for both counts.
            requestCallback.onPlannerError(null, 0, 0);
        }
    }

    /**
     * Runs on a background thread. The counter is increased whether the call succeeded or threw,
     * so every finished task receives a `counterValue`. The staleness check comes after the
     * network call because a newer `getPlanning` may have replaced the current id in the meantime.
     * An obsolete result is reported only as obsolete, without error tracking.
     */
    private void _processAsyncPlanningReq(Context context, PlannerRequest req, PlannerCallback requestCallback, SyncCounter syncCounter, int responseType) {
        GetObjectResult<PlannerItemsByType> result = null;
        String error = null;

        int counterValue = 0;

        try {
            result = client.getPlanning(context, req);
            counterValue = syncCounter.increase();
        } catch (Throwable e){
            Debug.e("CommonBookingManager.getPlanning: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
            counterValue = syncCounter.increase();
        }

        if (req.getPlannerRequestId() != this.getCurrentPlannerRequestId()){
            requestCallback.onPlannerObsoleteRequestResult(req.getPlannerRequestId());
        } else {
            if (result != null) {
                error = result.getError();
            }
            if (error != null) {
                this._trackBookingClientError("getPlanning: [" + error + "]");
            }

            if (error == null && result != null && result.getRequestedObject() != null){
                PlannerItemsByType items = result.getRequestedObject();
                if (items != null) {
                    // The returned items are tagged with the id of the request that produced them,
                    // so the consumer can match them to a request.
                    items.setRequestId(req.getPlannerRequestId());
                }
                requestCallback.onPlannerOK(items, req.getPlannerRequestId(), responseType, counterValue);
            } else {
                requestCallback.onPlannerError(error, responseType, counterValue);
            }
        }
    }

    /**
     * Returns the geocoding result or null. Errors are only tracked, never returned, so callers
     * cannot tell a failure from an empty lookup.
     */
    public GeoCoderResult processGeoCodingLookup(Context context, String filter, double lat, double lon, int mostSuitableResultsToReturn) {
        GetObjectResult<GeoCoderResult> result = null;
        String error = null;
        try {
            result = client.processGeoCodingLookup(context, filter, lat, lon, mostSuitableResultsToReturn);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.processGeoCodingLookup: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error != null){
            this._trackBookingClientError("processGeoCodingLookup: [" + error + "]");
        }

        return result != null ? result.getRequestedObject() : null;
    }

    /**
     * Returns false both when the server says the feature is off and when the check throws.
     */
    public boolean isGeocodingWSEnabled(Context context){
        boolean result = false;
        String error = null;
        try {
            result = client.isGeocodingWSEnabled(context);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.isGeocodingWSEnabled: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (error != null){
            this._trackBookingClientError("isGeocodingWSEnabled: [" + error + "]");
        }

        return result;
    }

    /**
     * The callback receives a success flag derived from the error being null, together with the
     * error itself.
     */
    public void acceptTOS(Context context, long tosId, String tosVersion, TOSAcceptCallback callback){
        String error = null;
        try {
            error = client.processAcceptTOS(context, tosId, tosVersion);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.acceptTOS: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (error != null){
            this._trackBookingClientError("acceptTOS: [" + error + "]");
        }

        callback.onTOSAcceptResult(error == null, error);
    }

    /**
     * Calls `onGetTOSOk` only when the server returned an actual object. A missing object with no
     * error reaches `onGetTOSError` with a null message.
     */
    public void getTOSInfo(Context context, long tosId, GetTOSCallback callback){
        GetObjectResult<TOSInfo> result = null;
        String error = null;
        try {
            result = client.getTOSInfo(context, tosId);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.getTOSInfo: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error != null){
            this._trackBookingClientError("getTOSInfo: [" + error + "]");
        }

        if (error == null && result != null && result.getRequestedObject() != null){
            callback.onGetTOSOk(result.getRequestedObject());
        } else {
            callback.onGetTOSError(error);
        }

    }

    public synchronized int getCurrentPlannerRequestId() {
        return currentPlannerRequestId;
    }

    public synchronized void setCurrentPlannerRequestId(int currentPlannerRequestId) {
        this.currentPlannerRequestId = currentPlannerRequestId;
    }

    /**
     * Increments before returning, so a current id of 4 yields and stores 5. Being synchronized,
     * two callers never receive the same value.
     */
    public synchronized int nextCurrentPlannerRequestId() {
        currentPlannerRequestId++;

        return currentPlannerRequestId;
    }

    /**
     * On failure the callback receives only the file name. The reason is written to the debug log
     * and not sent to usage tracking.
     */
    public void downloadProtectedFile(Context context, String filename, DownloadFileCallback callback){
        GetObjectResult<String> result = null;
        String error = null;
        try {
            result = client.downloadProtectedFile(context, filename);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.downloadProtectedFile: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error == null && result != null && result.getRequestedObject() != null){
            callback.onFileDownloadedOk(filename, result.getRequestedObject());
        } else {
            Debug.e("CommonBookingManager.downloadProtectedFile: Download failed: " + error);
            callback.onFileDownloadFailed(filename);
        }
    }

    /**
     * Same flow as `downloadProtectedFile`, using the client's public download.
     */
    public void downloadPublicFile(Context context, String filename, DownloadFileCallback callback){
        GetObjectResult<String> result = null;
        String error = null;
        try {
            result = client.downloadPublicFile(context, filename);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.downloadPublicFile: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error == null && result != null && result.getRequestedObject() != null){
            callback.onFileDownloadedOk(filename, result.getRequestedObject());
        } else {
            Debug.e("CommonBookingManager.downloadPublicFile: Download failed: " + error);
            callback.onFileDownloadFailed(filename);
        }
    }

    /**
     * After a deeplink login, the server checks the link's auth code. UTM data is sent only when
     * that check returned an object that is not marked as an error, the link carries UTM info, and
     * the current user has a server id above 0. A failed UTM update is logged only when
     * `Debug.showCrashes()` allows it. The controller is always given the check result and error,
     * whatever happened.
     */
    public void onAfterDeeplinkLogin(final Context context, final DeeplinkData deeplinkData){
        GetObjectResult<CheckDeeplinkAuthCodeResult> result = null;
        String error = null;

        try {
            result = client.checkDeeplinkAuthCode(context, deeplinkData);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.onAfterDeeplinkLogin: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (result != null && result.getRequestedObject() != null && !result.getRequestedObject().isError()) {
            if (deeplinkData.hasUTMInfo()){
                try {
                    User user = this.getCurrentUser();
                    if (user != null && user.getId() > 0){
                        this.client.updateUserUTMData(context, user, deeplinkData);
                    }
                } catch (Throwable e){
                    if (Debug.showCrashes()) {
                        Debug.e("Error updating user UTM info", e);
                    }
                }
            }
        }

        controller.onCheckDeepLinkAuthCodeResult(result != null ? result.getRequestedObject() : null, error);
    }

    /**
     * Returns null when no promos are cached for the profile.
     */
    public PromosInfo getCachedPromosInfo(long walletPaymentProfileId){
        synchronized (this.promosInfoCache){
            return this.promosInfoCache.get(walletPaymentProfileId);
        }
    }

    public void invalidateAllCachedPromosInfo(){
        synchronized (this.promosInfoCache){
            this.promosInfoCache.clear();
        }
    }

    public void invalidateCachedPromosInfo(long walletPaymentProfileId){
        synchronized (this.promosInfoCache){
            this.promosInfoCache.remove(walletPaymentProfileId);
        }
    }

    public void putCachedPromosInfo(long walletPaymentProfileId, PromosInfo promosInfo){
        synchronized (this.promosInfoCache){
            this.promosInfoCache.put(walletPaymentProfileId, promosInfo);
        }
    }

    /**
     * Only fetches the data. It neither reads nor fills `promosInfoCache`, so callers must call
     * `putCachedPromosInfo` themselves if they want the result cached.
     */
    public void getPromosInfoFromServer(Context context, long walletPaymentProfileId, GetPromosCallback callback){
        GetObjectResult<PromosInfo> result = null;
        String error = null;

        try {
            result = client.getPromosInfo(context, walletPaymentProfileId);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.getPromosInfo: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error == null && result != null){
            callback.onGetPromosInfoOk(walletPaymentProfileId, result.getRequestedObject());
        } else {
            callback.onGetPromosInfoError(walletPaymentProfileId, error);
        }
    }

    /**
     * Requires a current user, because its profiles are read without a null check. Profiles are
     * checked in order, with one synchronous server call each, until the first one whose detail
     * says the wallet can be recharged. A profile whose call fails is logged and skipped. Null
     * means no profile qualified.
     */
    public PaymentProfileDetail findFirstProfileWithRechargeableWallet(Context context){
        PaymentProfileDetail result = null;

        final User user = this.getCurrentUser();

        final PaymentProfile [] paymentProfiles = user.getPaymentProfiles();
        if (paymentProfiles != null && paymentProfiles.length > 0){
            PaymentProfile currentProfile = null;
            PaymentProfileDetail paymentProfileDetail = null;
            for (int i=0; result == null && i < paymentProfiles.length; i++){
                currentProfile = paymentProfiles[i];
                try {
                    paymentProfileDetail = client.getPaymentProfileDetails(context, currentProfile.getId()).getRequestedObject();
                    if (paymentProfileDetail != null){
                        if (paymentProfileDetail.isWalletRechargeable()){
                            result = paymentProfileDetail;
                        }
                    }
                } catch (Throwable ex){
                    Debug.e("CommonBookingManager.getPaymentProfileDetails: Error processing request", ex);
                }
            }
        }

        return result;
    }

    /**
     * The promo code itself is sent with both the success event and the error event.
     */
    public void processRedeemPromoCode(final Context context, final String code, final RedeemPromoCodeCallback callback) {
        String error = null;

        try {
            error = client.processRedeemPromoCode(context, code);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.processRedeemPromoCode: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (error != null) {
            controller.getUsageStatsManager().trackEvent("promotional_codes_added_error", "code", code);
            callback.onRedeemPromoCodeError(error);
        } else {
            controller.getUsageStatsManager().trackEvent("promotional_codes_added", "code", code);
            callback.onRedeemPromoCodeOk();
        }
    }

    /**
     * The raw `GetObjectResult` is cast to `UserDocument[]` when handed to the callback.
     */
    public void getUserDocs(Context context, GetUserDocumentsCallback callback){
        GetObjectResult result = null;
        String error = null;

        try {
            result = client.getUserDocuments(context);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.getUserDocs: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error == null && result != null){
            callback.onUserDocumentsOk((UserDocument[]) result.getRequestedObject());
        } else {
            callback.onUserDocumentsError(error);
        }
    }

    /**
     * The password is hashed outside the `try`, so a failure while hashing reaches the caller
     * instead of the error callback.
     */
    public void processDeleteUserAccount(final DeleteUserAccountCallback callback, final Context ctx, String user, String pass) {
        String error = null;

        pass = AppCustomization.get(controller.getContext()).calculatePassHash(pass);

        try {
            error = client.processDeleteUserAccount(ctx, user, pass);
        } catch (Exception e){
            Debug.e("ControllerService.processDeleteUserAccount: Error processing request", e);
            error = ctx.getString(R.string.tbooking_error_genericError);
        }

        if (error == null) {
            callback.onDeleteUserAccountOk();
        } else {
            this._trackBookingClientError("processDeleteUserAccount: [" + error + "]");
            callback.onDeleteUserAccountError(error);
        }
    }

    /**
     * The planner cache is static, so it is shared by every instance. It is guarded by the class
     * lock through these synchronized static methods.
     */
    public static synchronized void resetPlannerCache(){
        CommonBookingManager.cachedPlannerRequest = null;
        CommonBookingManager.cachedPlannerResult = null;
    }

    private static CachedPlannerRequest cachedPlannerRequest = null;
    private static ArrayList<AbstractPlannerItem> cachedPlannerResult = null;

    /**
     * Returns the stored items only when the cached request is equivalent to the new one according
     * to `isEquivalent`; otherwise it returns null. The stored list itself is returned, not a
     * copy.
     */
    public static synchronized ArrayList<AbstractPlannerItem> getLastPlannerCache(PlannerRequest newRequest){
        if (CommonBookingManager.cachedPlannerRequest != null){
            if (CommonBookingManager.cachedPlannerRequest.isEquivalent(newRequest)){
                return CommonBookingManager.cachedPlannerResult;
            }
        }
        return null;
    }

    /**
     * Wraps the request in a `CachedPlannerRequest` for later comparison and replaces any previous
     * entry. Only one request/result pair is kept at a time.
     */
    public static synchronized void setLastPlannerCache(PlannerRequest request, ArrayList<AbstractPlannerItem> result){
        CommonBookingManager.cachedPlannerRequest = new CachedPlannerRequest(request);
        CommonBookingManager.cachedPlannerResult = result;
    }

    /**
     * Best-effort calls: failures are only logged and never reported to the caller.
     */
    public void updateLastUsedPaymentProfile(Context context, long newLastUsedPaymentProfileId) {
        try {
            client.updateLastUsedPaymentProfile(context, newLastUsedPaymentProfileId);
        } catch (Exception e){
            Debug.e("ControllerService.updateLastUsedPaymentProfile: Error processing request", e);
        }
    }


    public void sendInitSessionEvent(Context context, Location location, long geoRegionId) {
        try {
            client.sendInitSessionEvent(context, location, geoRegionId);
        } catch (Exception e) {
            Debug.e("ControllerService.sendInitSessionEvent: Error processing request", e);
        }
    }

    /**
     * On error, the callback gets back the phone and prefix that were used, so the screen can
     * offer a retry with the same values.
     */
    public void processSendAnonPhoneValidationCode(Context context, String anonPhone, String prefix, RequestSendAnonValidationCodeCallback callback) {
        GetObjectResult<RequestAnonPhoneCodeResult> result = null;
        String error = null;
        try {
            result = client.processSendAnonPhoneValidationCode(context, anonPhone, prefix);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.processSendAnonPhoneValidationCode: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (result != null){
            error = result.getError();
        }
        if (error == null && result != null){
            callback.onSendAnonValidationCodeOk(result.getRequestedObject());
        } else {
            callback.onSendAnonValidationCodeError(error, anonPhone, prefix);
        }
    }

    /**
     * On error, the phone, prefix and entered code are all passed back to the callback.
     */
    public void processValidateAnonPhoneCode(Context context, String anonPhone, String prefix, String fullCode, ValidateAnonPhoneCodeCallback callback) {
        GetObjectResult<AnonPhoneValidationResult> result = null;
        String error = null;
        try {
            result = client.processValidateAnonPhoneCode(context, anonPhone, prefix, fullCode);
        } catch (Throwable e){
            Debug.e("CommonBookingManager.processValidateAnonPhoneCode: Error processing request", e);
            error = context.getString(R.string.tbooking_error_genericError);
        }
        if (result != null){
            error = result.getError();
        }

        if (error == null && result != null){
            callback.onAnonValidationCodeOk(result.getRequestedObject());
        } else {
            callback.onAnonValidationCodeError(error, anonPhone, prefix, fullCode);
        }
    }

    /**
     * The original request is passed back in both outcomes, so the caller can tell which route the
     * answer belongs to.
     */
    public void getGeoRoute(Context context, GetGeoRouteRequest request, GetGeoRouteCallback callback){
        GetObjectResult<GetGeoRouteResult> result = null;
        String error = null;

        try {
            result = this.client.getGeoRoute(context, request);
        } catch (Throwable t){
            Debug.e("CommonBookingManager.getGeoRoute: Error processing request", t);
            error = context.getString(R.string.tbooking_error_genericError);
        }

        if (result != null){
            error = result.getError();
        }

        if (error == null && result != null){
            callback.onGeoRouteOk(result.getRequestedObject(), request);
        } else {
            callback.onGeoRouteError(error, request);
        }
    }


}
