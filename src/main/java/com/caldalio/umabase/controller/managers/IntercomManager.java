/*
 * Reports the signed-in user, their payment-profile companies and app events to Intercom, and
 * passes FCM tokens and push messages to its push client. init decides once, from two string
 * resources, whether the integration is on, and most other methods return early when it is off.
 * onLogin, onUnidentifiedLogin and onLogout move between three states: no session, an anonymous
 * session and an identified session. These states are kept in the volatile flags sessionActive and
 * unidentifiedSessionActive. Event methods build a String-to-Object map and hand it to
 * _registerEvent, which logs it only while an identified session is active. Much of the SDK work
 * is wrapped in Runnables given to AsyncUtils.execute, and any exception there is logged through
 * Debug and dropped.
 */
package com.caldalio.umabase.controller.managers;

import android.app.Application;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.user.Authorization;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.ValidationUtils;

import io.intercom.android.sdk.Company;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * init must be called before the guarded methods do anything, because enabled starts as false and
 * every guard then returns at once.
 */
public class IntercomManager {

    //ATTR
    private static final String USER_MOBILE_VERIFIED = "mobilenumber_is_verified";
    /**
     * These strings are the attribute and metadata keys as sent to Intercom, so changing a value
     * changes the key under which the data is recorded.
     */
    private static final String USER_LAST_RATING_AT = "last_rating_at";
    private static final String ANDROID_APP_VERSION_CODE = "android_app_version_code";
    private static final String BOOKING_ASAP = "Asap";
    private static final String BOOKING_PAYPROFILE_ID = "Payment profile id";
    private static final String BOOKING_PTYPE_ID = "Product type ID";
    private static final String BOOKING_ID = "id";
    private static final String BOOKING_PICKUP = "origin";
    private static final String BOOKING_DEST = "destination";
    private static final String BOOKING_TIMESTART = "timeBookingStart";
    private static final String BOOKING_ASAP_YES = "YES";
    private static final String BOOKING_ASAP_NO = "NO";
    private static final String AUTHORIZATION_CODE = "codeAuthorization";
    private static final String COMPANY_ID = "company_id";
    private static final String COMPANY_TYPE = "type";
    private static final String COMPANY_NAME = "name";
    private static final String CREDITCARD_BRAND = "brand";
    /**
     * The value "type" is also used by COMPANY_TYPE, and "id" by CREDITCARD_ID, BOOKING_ID and
     * PARKINGBOOKING_ID. Each of these goes into a separate map, so the values never collide.
     */
    private static final String CREDITCARD_TYPE = "type";
    private static final String CREDITCARD_IDUSER = "idUser";
    private static final String CREDITCARD_ID = "id";
    private static final String CREDITCARD_ERROR = "error";
    //EVENTS
    private static final String EVENT_CREATE_BOOKING = "create-booking";
    private static final String EVENT_CONFIRM_BOOKING = "confirm-booking";
    private static final String EVENT_CANCEL_BOOKING = "cancel-booking";
    private static final String EVENT_REPEAT_BOOKING = "repeat-booking";
    private static final String EVENT_ADDED_BOOKING_TO_CALENDAR = "added-booking-to-calendar";
    private static final String EVENT_BOOKING_SHARED = "booking-shared";
    private static final String EVENT_LINK_AUTH = "link-authorization";
    private static final String EVENT_UPDATE_USER = "update-user";
    private static final String EVENT_CREATE_CARD_ERROR = "[error] add card";
    private static final String EVENT_CREATE_CARD = "[SUCCESS] - Add card";
    private static final String EVENT_NEW_AENA_PARKING_BOOKING = "[success] create-parking-aena";
    /**
     * onTPSelected picks one of the travelprogram event names from a snippet type string.
     */
    private static final String EVENT_TP_PARKING_OFFSTREET = "travelprogram-offstreet-selected";
    private static final String EVENT_TP_PARKING_ONSTREET = "travelprogram-onstreet-selected";
    private static final String EVENT_TP_TRANSFER = "travelprogram-taxi-selected";
    private static final String EVENT_TP_MOBILITY = "travelprogram-sharing-selected";
    private static final String EVENT_TP_TRANSIT = "travelprogram-publictransport-selected";
    private static final String EVENT_TP_KM = "travelprogram-kmreport-selected";
    private static final String EVENT_TP_QOOB = "travelprogram-qoob-selected";
    private static final String EVENT_TP_CHECKTICKETQR = "travelprogram-checkticketqr-selected";
    private static final String EVENT_PROMOS_VIEW = "promo-button-selected";
    private static final String EVENT_HOME_B2B = "home-b2b";
    private static final String EVENT_HOME_B2C = "home-b2c";
    private static final String EVENT_REFERRALCODE_SENT = "referralcode-sent";
    private static final String EVENT_CANCEL_PARKINGBOOKING = "cancel-parking";
    /**
     * These are the metadata keys for the map built by _getParkingBookingData.
     */
    private static final String PARKINGBOOKING_ID = "id";
    private static final String PARKINGBOOKING_REF = "ref";
    private static final String PARKINGBOOKING_PARKINGADDRESS = "address";
    private static final String PARKINGBOOKING_PAYMENTMETHOD = "paymentMethod";
    private static final String PARKINGBOOKING_START = "start";
    private static final String PARKINGBOOKING_END = "end";
    /**
     * One client is shared by every instance and by the static onFCMMessage. It is created lazily
     * in getPushClient.
     */
    private static volatile IntercomPushClient _intercomPushClient = null;
    /**
     * Holds the last user registered by onLogin. A repeat login with the same id skips the full
     * _onUserUpdated push, and onLogout clears this field.
     */
    private volatile User lastUser;
    /**
     * Set only by init. While it is false, the guarded methods are no-ops.
     */
    private volatile boolean enabled;
    /**
     * True after an identified registration succeeds, and events are logged only while it is true.
     * It is volatile because it is written inside Runnables and read by callers.
     */
    private volatile boolean sessionActive;
    /**
     * True while an anonymous Intercom user is registered. onLogin logs that user out before
     * registering the identified one, and onUnidentifiedLogin will not register a second anonymous
     * user.
     */
    private volatile boolean unidentifiedSessionActive;

    public void init(AppController applicationContext) {
        final String apiKey = applicationContext.getString(R.string.custom_intercom_apikey);
        final String appId = applicationContext.getString(R.string.custom_intercom_appid);
        // Both resource strings must pass ValidationUtils.isNoEmpty. If either fails,
        // Intercom.initialize is never called and enabled stays false.
        this.enabled = ValidationUtils.isNoEmpty(apiKey) && ValidationUtils.isNoEmpty(appId);
        this.sessionActive = false;
        if (this.enabled) {
            Intercom.initialize(applicationContext.getApplication(), apiKey, appId);
        }
    }

    /**
     * Only the scheduling is synchronized; the registration runs inside the Runnable, outside the
     * lock. Users that are null or have an id of zero or less are ignored.
     */
    public synchronized void onLogin(final User user) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The checks are made inside the task, so the enabled flag is read at the moment
                // the task runs.
                if (!enabled || user == null || user.getId() <= 0) {
                    return;
                }
                try {
                    // The anonymous session is ended first. If that logout throws, the error is
                    // logged and the identified registration still goes ahead.
                    if (unidentifiedSessionActive) {
                        unidentifiedSessionActive = false;
                        try {
                            Intercom.client().logout();
                        } catch (Exception ie) {
                            Debug.e("IntercomManager.onLogin: Error in anon user logout!", ie);
                        }
                    }
                    UserAttributes.Builder userBuilder = new UserAttributes.Builder();
                    userBuilder.withName(user.getFullName()).withEmail(user.getEmail());
                    userBuilder.withCustomAttribute(USER_MOBILE_VERIFIED, user.isValidated());
                    userBuilder.withCustomAttribute(ANDROID_APP_VERSION_CODE, 372);
                    // Intercom identifies the user by the numeric id as a decimal string; for
                    // example, id 42 becomes "42".
                    Registration reg = new Registration().withUserId(Long.toString(user.getId()))
                            .withUserAttributes(userBuilder.build());
                    Intercom.client().registerIdentifiedUser(reg);
                    // The full attribute push, including companies, is sent only when the id
                    // differs from lastUser, for example after onLogout has cleared it.
                    if (lastUser == null || lastUser.getId() != user.getId()) {
                        _onUserUpdated(user);
                    }
                    // The flags are set only after registerIdentifiedUser returns. If it throws,
                    // sessionActive is not set to true by this call.
                    lastUser = user;
                    sessionActive = true;
                } catch (Exception e) {
                    Debug.e("IntercomManager.onLogin: Error!", e);
                }
            }
        });
    }

    /**
     * Does nothing when an identified or anonymous session already exists. The same check is
     * repeated inside the task, because another call may have registered a user in between.
     */
    public synchronized void onUnidentifiedLogin() {
        if (!enabled || sessionActive) {
            return;
        }
        if (unidentifiedSessionActive) {
            return;
        }
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (!enabled || sessionActive || unidentifiedSessionActive) {
                    return;
                }
                try {
                    Intercom.client().registerUnidentifiedUser();
                    // Set only after the SDK call returns without throwing, so a failed attempt
                    // can be retried by a later call.
                    unidentifiedSessionActive = true;
                } catch (Exception e) {
                    Debug.e("IntercomManager.onUnidentifiedLogin: Error!", e);
                }
            }
        });
    }

    /**
     * Only ignoreSession == true has any effect. In that case the flags and lastUser are cleared
     * at once, before the SDK logout task is handed off, so events issued after this call are
     * dropped.
     */
    public void onLogout(boolean ignoreSession) {
        if (!enabled) {
            return;
        }
        if (ignoreSession) {
            sessionActive = false;
            unidentifiedSessionActive = false;
            lastUser = null;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intercom.client().logout();
                    } catch (Exception e) {
                        Debug.e("IntercomManager.onLogout: Error!", e);
                    }
                }
            });
        }
    }

    /**
     * The choice is made when the task runs. With an identified session, the attributes are pushed
     * directly. Otherwise onLogin is called, which schedules a second task that registers the user
     * and, for a new id, pushes the attributes.
     */
    public synchronized void onUserUpdated(final User user) {
        if (!enabled) {
            return;
        }
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (sessionActive) {
                    _onUserUpdated(user);
                } else {
                    onLogin(user);
                }
            }
        });
    }

    /**
     * Sends the current time as Unix seconds under USER_LAST_RATING_AT. This method checks the
     * user id but not the session flags.
     */
    public void updateLastRatingAppDate(final User user) {
        if (!enabled) {
            return;
        }
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.getId() <= 0) {
                    return;
                }
                try {
                    UserAttributes.Builder userBuilder = new UserAttributes.Builder();
                    // Integer division drops the milliseconds; for example, 90500 ms becomes 90.
                    userBuilder.withCustomAttribute(USER_LAST_RATING_AT, System.currentTimeMillis() / 1000L);
                    Intercom.client().updateUser(userBuilder.build());
                } catch (Exception e) {
                    Debug.e("IntercomManager.updateLastRatingAppDate: Error!", e);
                }
            }
        });
    }

    /**
     * Runs directly on the calling thread and checks neither enabled nor the session flags. Within
     * this class it is called from the tasks of onLogin and onUserUpdated.
     */
    public void _onUserUpdated(User user) {
        if (user == null || user.getId() <= 0) {
            return;
        }
        try {
            UserAttributes.Builder userBuilder = new UserAttributes.Builder();
            userBuilder.withName(user.getFullName());
            userBuilder.withEmail(user.getEmail());
            userBuilder.withCustomAttribute(USER_MOBILE_VERIFIED, user.isValidated());
            userBuilder.withCustomAttribute(ANDROID_APP_VERSION_CODE, 372);
            // Each payment profile with a company id above zero is attached as an Intercom
            // Company, using that id as a string and the profile name. For example, profiles with
            // company ids 7 and 0 attach only company "7".
            PaymentProfile[] profiles = user.getPaymentProfiles();
            if (profiles != null && profiles.length > 0) {
                ArrayList<Object> companyList = new ArrayList<>(2);
                for (PaymentProfile profile : profiles) {
                    final long idCompany = profile.getIdCompany();
                    if (idCompany <= 0) {
                        continue;
                    }
                    Company.Builder companyBuilder = new Company.Builder();
                    companyBuilder.withCompanyId(Long.toString(idCompany));
                    companyBuilder.withName(profile.getName());
                    userBuilder.withCompany(companyBuilder.build());
                }
            }
            Intercom.client().updateUser(userBuilder.build());
        } catch (Exception e) {
            Debug.e("IntercomManager.onUserUpdated: Error!", e);
        }
    }

    /**
     * Returns the first positive company code in array order, or 0 when the array is empty or no
     * code is positive. It expects a non-null array.
     */
    private long _findCompanyCode(Authorization[] authorizations) {
        for (Authorization auth : authorizations) {
            if (auth.getCompanyCode() > 0) {
                return auth.getCompanyCode();
            }
        }
        return 0;
    }

    /**
     * Hands the FCM token to the shared push client inside a task. Any error is logged and
     * dropped.
     */
    public void onFCMRegistration(final Application app, final String regId) {
        if (!enabled) {
            return;
        }
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getPushClient().sendTokenToIntercom(app, regId);
                } catch (Exception e) {
                    Debug.e("IntercomManager.onFCMRegistration: Error!", e);
                }
            }
        });
    }

    /**
     * Static and synchronized on the class, so concurrent first calls still create only one
     * client.
     */
    private synchronized static IntercomPushClient getPushClient() {
        if (_intercomPushClient == null) {
            _intercomPushClient = new IntercomPushClient();
        }
        return _intercomPushClient;
    }

    /**
     * Being static, this method cannot read the instance's enabled flag, so it repeats init's
     * resource check instead. Data that the push client does not recognise as an Intercom push is
     * left untouched.
     */
    public static void onFCMMessage(Application app, Map<String, String> data) {
        final String apiKey = app.getString(R.string.custom_intercom_apikey);
        final String appId = app.getString(R.string.custom_intercom_appid);
        final boolean enabled = ValidationUtils.isNoEmpty(apiKey) && ValidationUtils.isNoEmpty(appId);
        if (!enabled) {
            return;
        }
        try {
            final IntercomPushClient pushClient = getPushClient();
            if (pushClient != null && pushClient.isIntercomPush(data)) {
                pushClient.handlePush(app, data);
            }
        } catch (Exception e) {
            Debug.e("IntercomManager.onGCMMessage: Error!", e);
        }
    }

    /**
     * When withSession is true, an identified session is also required, so an anonymous session
     * alone returns false.
     */
    public boolean isEnabled(boolean withSession) {
        if (withSession) {
            return this.enabled && this.sessionActive;
        }
        return this.enabled;
    }

    public void showMessageComposer() {
        Intercom.client().displayMessenger();
    }

    public void onEventCreateBooking(Booking b) {
        if (!enabled || !sessionActive) {
            return;
        }
        _registerEvent(EVENT_CREATE_BOOKING, _getBookingData(b));
    }

    public void onEventConfirmBooking(Booking b) {
        if (!enabled || !sessionActive) {
            return;
        }
        _registerEvent(EVENT_CONFIRM_BOOKING, _getBookingData(b));
    }

    public void onEventCancelBooking(Booking b) {
        if (!enabled || !sessionActive) {
            return;
        }
        _registerEvent(EVENT_CANCEL_BOOKING, _getBookingData(b));
    }

    /**
     * This method and the next three pass a null payload and rely on _registerEvent for the
     * enabled and session checks.
     */
    public void onEventRepeatBooking(Booking b) {
        _registerEvent(EVENT_REPEAT_BOOKING, null);
    }

    public void onEventAddBookingToCalendar(Booking b) {
        _registerEvent(EVENT_ADDED_BOOKING_TO_CALENDAR, null);
    }

    public void onEventBookingShared(Booking b) {
        _registerEvent(EVENT_BOOKING_SHARED, null);
    }

    public void onEventLinkAuth(String authCode) {
        if (!enabled || !sessionActive) {
            return;
        }
        Map<String, Object> data = new HashMap<>(1);
        data.put(AUTHORIZATION_CODE, authCode);
        _registerEvent(EVENT_LINK_AUTH, data);
    }

    public void onEventUpdateUser() {
        _registerEvent(EVENT_UPDATE_USER, null);
    }

    public void onCardAdded(User u, CreditCard c) {
        if (!enabled || !sessionActive) {
            return;
        }
        // A missing card or user drops the event instead of sending partial data.
        if (c == null || u == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>(1);
        // Ids are sent as decimal strings; brand and type are sent exactly as returned by the
        // card.
        data.put(CREDITCARD_ID, Long.toString(c.getId()));
        data.put(CREDITCARD_IDUSER, Long.toString(u.getId()));
        data.put(CREDITCARD_BRAND, c.getBrand());
        data.put(CREDITCARD_TYPE, c.getType());
        _registerEvent(EVENT_CREATE_CARD, data);
    }

    public void onCardAddError(String error) {
        if (!enabled || !sessionActive) {
            return;
        }
        Map<String, Object> data = new HashMap<>(1);
        // A null error still logs the event, with an empty map.
        if (error != null) {
            data.put(CREDITCARD_ERROR, error);
        }
        _registerEvent(EVENT_CREATE_CARD_ERROR, data);
    }

    /**
     * Returns an empty map for a null booking or an id of zero or less, and the caller still logs
     * the event with that map. A missing pickup, destination or formatted time becomes "-". For
     * example, booking 42 with no destination and a pickup timestamp of 0 yields id "42",
     * destination "-" and Asap "YES".
     */
    private Map<String, Object> _getBookingData(Booking b) {
        Map<String, Object> data = new HashMap<>(16);
        if (b == null || b.getId() <= 0) {
            return data;
        }
        data.put(BOOKING_ID, Long.toString(b.getId()));
        data.put(BOOKING_PICKUP, (b.getPickup() == null) ? "-" : b.getPickup().getDesc());
        data.put(BOOKING_DEST, (b.getDestination() == null) ? "-" : b.getDestination().getDesc());
        // A pickup timestamp of 0 is reported as Asap YES, and any other value as NO.
        data.put(BOOKING_ASAP, (b.getPickupTS() == 0) ? BOOKING_ASAP_YES : BOOKING_ASAP_NO);
        // Optional ids are added only when set. A null or non-positive product type id, or a
        // payment profile id of 0, leaves that key out.
        if (b.getSelectedProductTypeId() != null && b.getSelectedProductTypeId() > 0) {
            data.put(BOOKING_PTYPE_ID, Long.toString(b.getSelectedProductTypeId()));
        }
        if (b.getPaymentProfileId() != 0) {
            data.put(BOOKING_PAYPROFILE_ID, Long.toString(b.getPaymentProfileId()));
        }
        data.put(BOOKING_TIMESTART, (b.getFormattedPickupTime() != null) ? b.getFormattedPickupTime() : "-");
        return data;
    }

    /**
     * The session check runs both before scheduling and inside the task. An event queued just
     * before onLogout is therefore dropped if its task runs after the flags were cleared.
     */
    private void _registerEvent(final String eventName, final Map<String, Object> eventData) {
        if (!enabled || !sessionActive) {
            return;
        }
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!enabled || !sessionActive) {
                        return;
                    }
                    Intercom.client().logEvent(eventName, eventData);
                } catch (Exception e) {
                    Debug.e("IntercomManager._registerEvent: Error!", e);
                }
            }
        });
    }

    public void onEventCancelParkingBooking(ParkingBooking pb) {
        if (!enabled || !sessionActive) {
            return;
        }
        _registerEvent(EVENT_CANCEL_PARKINGBOOKING, _getParkingBookingData(pb));
    }

    /**
     * Follows the same empty-map rule as _getBookingData. The other values are stored as returned
     * by the parking booking, nulls included, which HashMap accepts.
     */
    private Map<String, Object> _getParkingBookingData(ParkingBooking pb) {
        Map<String, Object> data = new HashMap<>(16);
        if (pb == null || pb.getId() <= 0) {
            return data;
        }
        data.put(PARKINGBOOKING_ID, Long.toString(pb.getId()));
        data.put(PARKINGBOOKING_REF, pb.getIdSupplierBooking());
        data.put(PARKINGBOOKING_PARKINGADDRESS, pb.getParkingAddress());
        data.put(PARKINGBOOKING_PAYMENTMETHOD, pb.getPaymentMethodDescription());
        data.put(PARKINGBOOKING_START, pb.getDateInitFormatted());
        data.put(PARKINGBOOKING_END, pb.getDateEndFormatted());

        return data;
    }

    public void onNewAENAPArkingBooking() {
        if (!enabled || !sessionActive) {
            return;
        }
        // An empty map is sent here rather than null.
        Map<String, Object> data = new HashMap<>(0);
        _registerEvent(EVENT_NEW_AENA_PARKING_BOOKING, data);
    }

    /**
     * Unrecognised or null snippet types log nothing. equals is called on the literal, so a null
     * argument does not throw.
     */
    public void onTPSelected(String snippetType) {
        if (!enabled || !sessionActive) {
            return;
        }
        Map<String, Object> data = new HashMap<>(0);
        if ("transfer".equals(snippetType)) {
            _registerEvent(EVENT_TP_TRANSFER, data);
        } else if ("parkingBooking".equals(snippetType)) {
            _registerEvent(EVENT_TP_PARKING_OFFSTREET, data);
        } else if ("onstreetExternal".equals(snippetType)) {
            _registerEvent(EVENT_TP_PARKING_ONSTREET, data);
        } else if ("freeFloat".equals(snippetType)) {
            _registerEvent(EVENT_TP_MOBILITY, data);
        } else if ("publicTransport".equals(snippetType)) {
            _registerEvent(EVENT_TP_TRANSIT, data);
        } else if ("routeTracking".equals(snippetType)) {
            _registerEvent(EVENT_TP_KM, data);
        } else if ("qoob".equals(snippetType)) {
            _registerEvent(EVENT_TP_QOOB, data);
        } else if ("checkTicketQr".equals(snippetType)) {
            _registerEvent(EVENT_TP_CHECKTICKETQR, data);
        }
    }

    public void onPromosView() {
        if (!enabled || !sessionActive) {
            return;
        }
        Map<String, Object> data = new HashMap<>(0);
        _registerEvent(EVENT_PROMOS_VIEW, data);
    }

    public void onReferralCodeSent() {
        if (!enabled || !sessionActive) {
            return;
        }
        Map<String, Object> data = new HashMap<>(0);
        _registerEvent(EVENT_REFERRALCODE_SENT, data);
    }

    public void onEventHomePP(boolean b2b) {
        if (!enabled || !sessionActive) {
            return;
        }
        Map<String, Object> data = new HashMap<>(0);
        if (b2b) {
            _registerEvent(EVENT_HOME_B2B, data);
        } else {
            _registerEvent(EVENT_HOME_B2C, data);
        }
    }

    /**
     * Returns without opening anything when Intercom is disabled.
     */
    public void showHelpCenter() {
        if (!enabled) {
            return;
        }
        Intercom.client().displayHelpCenter();
    }
}
