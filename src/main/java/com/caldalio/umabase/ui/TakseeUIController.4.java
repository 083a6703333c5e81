package com.caldalio.umabase.ui;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.ui.navstack.NavStack;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.InternalLinks;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Connects the UI to ControllerService, keeps the scene history in navStack, validates scene
 * changes and decides which scene opens at launch.
 */
public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener,
        AppControllerListener {
    /**
     * Service references are static, so every controller instance shares the last bound service.
     */
    private static volatile RecordDriverRouteService recordRouteService;
    private static volatile ControllerService service;
    private static volatile ShareRouteService shareRouteService;
    private static volatile UploadPendingRoutesService uploadPendingRoutesService;
    private volatile AppController appController;
    private volatile UINavigationController navigationController;
    /**
     * onAppReady treats state 0 as a launch from a clean state.
     */
    private int state = 0;
    private HashMap<String, Object> extras = null;
    private volatile NavStack navStack = new NavStack();
    private volatile boolean serviceReady = false;
    private boolean runningInit;
    /**
     * Ids taken from the start intent. 0 means none pending, and each is reset once read.
     */
    private long bookingToShowOnStart;
    private long trackingToShowOnStart;

    /**
     * Starting at -1 makes the first scene's mode apply, unless that scene also reports -1.
     */
    private volatile int currentWindowSoftInputMethod = -1;

    private boolean _processNewStateInStack(int state, HashMap<String, Object> extras) {
        boolean notifyStateChanged = false;
        int pos = navStack.search(state);
        // A state already in the stack is never pushed again. The stack is cut back instead, and
        // true is returned only when entries were popped. The extras argument is not read.
        if (pos > 0) {
            //Already exist... pop all states until this state becomes the last one.
            int totPop = pos;
            for (int i = 0; i < totPop; i++) {
                navStack.pop();
            }
            notifyStateChanged = true;
        }
        return notifyStateChanged;
    }

    private boolean _shouldTryToPushStateInStack(int state, boolean isForward) {
        boolean shouldPush = false;
        if (isForward) {
            shouldPush = true;
            // Listed states are never recorded in history. State 5 is skipped only for a validated
            // user, and state 3 only while logged in. Backward transitions never push.
            if (state == 0 || state == 25 || state == 26 ||
                    state == 31 || state == 13
                    || state == 109
                    || state == 29
                    || (state == 5 && getCurrentUser() != null && getCurrentUser().isValidated())
                    || (state == 3 && isUserLoggedIn())
                    || state == 43
                    || state == 19
                    || state == 111
                    || state == 301
                    || state == 304
                    || state == 47
                    || state == 57
            ) {
                shouldPush = false;
            }
        }
        return shouldPush;
    }

    private void _pushCurrentState(int state, HashMap<String, Object> extras) {
        int pos = navStack.search(state);
        if (pos <= 0) {
            navStack.push(state, extras);
        } else {
            //Already exist... pop all states until this state becomes the last one.
            int totPop = pos;
            // This pops one entry fewer than _processNewStateInStack does for the same search
            // result, and then replaces the extras of the entry left on top instead of pushing a
            // duplicate.
            for (int i = 0; i < totPop - 1; i++) {
                navStack.pop();
            }
            navStack.updateLastParams(extras);
        }
    }

    void _clearNavigationStack() {
        navStack.clear();
    }


    public String getDebugNavStack() {
        return navStack._debugNavStack(this);
    }

    public boolean isBackToPrevSceneAvailable() {
        // With a single entry, going back is possible only if that entry is not the scene
        // currently shown.
        return navStack.size() > 1 ||
                (navStack.size() == 1 && navStack.lastElement().getState() != this.state);
    }

    public TransitionValidationResult validateTransition(int state, HashMap<String, Object> extras) {
        TransitionValidationResult validationResult = TransitionValidationResult.getOkResult();
        // The checks run in order and only the first match applies. When the app controller is
        // missing or login is required, the stack is cleared so back cannot return to a scene that
        // needs them.
        if (!__isAppControllerAvailable() && state != 0) {
            _clearNavigationStack();
            validationResult = TransitionValidationResult.createErrorResult(0, 0, false);
        } else if (_isOnboardingState(state) && isUserLoggedIn()) {
            validationResult = TransitionValidationResult.createErrorResult(1, 0, false);
        } else if (!_isOnboardingState(state) && !isUserLoggedIn() && !getAppCustomization().allowAccessWithoutLogin()) {
            validationResult = TransitionValidationResult.createErrorResult(2, 0, false);
            _clearNavigationStack();
        } else if (state == 1 && shouldGoToUserPhoneValidationScene()
        ) {
            validationResult = TransitionValidationResult.createErrorResult(5, 0, false);
        } else if (state == 1 && (getCurrentBooking() == null  || getCurrentBooking().isDefaultTravelProgram()) && appController.getTransferBookingManager().areTherePendingRatingBookings()) {
            validationResult = TransitionValidationResult.createErrorResult(31, 0, false);
        } else if ((state == 8 || state == 17 || state == 46) && getCurrentBooking() == null) {
            validationResult = TransitionValidationResult.createErrorResult(1, 0, true);
        }
        return validationResult;
    }

    private boolean shouldGoToUserPhoneValidationScene() {
        User user = getCurrentUser();
        return user != null && !user.isValidated() && isUserLoggedIn();
    }

    public void checkCurrentSceneValidity() {
        // Scene validity cannot be checked until the controller service is bound.
        if (service == null) return;
        TransitionValidationResult tvr = validateTransition(state, extras);
        if (!tvr.isValidated() && tvr.getAlternativeScene() > 0) {
            // A message id of 0 means redirect silently.
            if (tvr.getValidationErrorMessageId() != 0) {
                showToast(tvr.getValidationErrorMessageId(), true, 0);
            }
            changeState(tvr.getAlternativeScene(), null, tvr.needsValidateAlternative(), false);
        }
    }

    private void _changeScene(Scene scene) {
        // The previous scene is closed before being replaced, so only one scene is open at a time.
        if (this.currentScene != null)
            this.currentScene.close();
        this.currentScene = scene;
        if (this.currentScene.showActionBar()) {
            _showActionBar();
        } else {
            _hideActionBar();
        }
        setTitle(scene.getSceneName());
        loadSceneMenu();
        // The mode is only set when it changes. The cached value is updated before the call, so a
        // failed setSoftInputMode is not retried for the same mode.
        if (scene.getWindowSoftInputMethod() != currentWindowSoftInputMethod) {
            currentWindowSoftInputMethod = scene.getWindowSoftInputMethod();
            try {
                getActivity().getWindow().setSoftInputMode(currentWindowSoftInputMethod);
            } catch (Throwable e) {
                if (Debug.DEBUG) Debug.w("TakseeUIController._changeScene: Error setting Window.setSoftInputMode", e);
            }
        }
        if (currentScene != null) {
            this.currentScene.onSceneLoadCompleted();
        }
    }

    public void repaintCurrentScene(boolean disableHistory) {
        changeState(state, extras, disableHistory, false);
    }

    public void refreshSceneName(String sceneName) {
        setTitle(sceneName);
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder binder) {
        if (Debug.DEBUG) Debug.d("--app SpartanUIController.onServiceConnected: Servicio conectado");
        service = ((ControllerService.LocalBinder) binder).getService();
        service.setServiceListener(this);
        // The service may connect before or after the UI is built or while init is running. This
        // guard only starts the app when every condition already holds.
        if (uiCreated && !runningInit && __isServiceAvailable() && !serviceReady) onAppReady();
    }


    /**
     * serviceReady is set before any work, so later reconnections in onServiceConnected never run
     * this startup sequence again for this controller.
     */
    private void onAppReady() {
        serviceReady = true;
        Debug.d("--App is ready");
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The signature check runs off the UI thread, while finishing the app must happen
                // on it.
                if (!AppController._checkApkSign(context)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            _finishApp();
                        }
                    });
                }
            }
        });
        final TakseeUIController tuiController = this;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (Debug.showCrashes()) {
                    String crashError = _getLastLaunchCrash();
                    if (crashError != null) {
                        _clearLastCrashError();
                        _showCrash(crashError);
                    }
                }
                navMenuController.preInit();
                //Check start Intent...
                Intent startIntent = getIntent();
                if (startIntent != null) {
                    // Only one start extra is handled per launch. Each else-if branch excludes the
                    // others, and ids of 0 or below are ignored.
                    boolean resetIntent = false;
                    if (startIntent.hasExtra("bookingupdated")) {
                        long idLocalBooking = startIntent.getLongExtra("bookingupdated", 0);
                        if (idLocalBooking > 0) {
                            resetIntent = true;
                            bookingToShowOnStart = idLocalBooking;
                        }
                    } else if (startIntent.hasExtra("taxiTrackingAvail")) {
                        long idLocalBooking = startIntent.getLongExtra("taxiTrackingAvail", 0);
                        if (idLocalBooking > 0) {
                            resetIntent = true;
                            trackingToShowOnStart = idLocalBooking;
                        }
                    } else if (InternalLinks.isLoadPersonalWalletLink(startIntent)) {
                        resetIntent = true;
                        InternalLinks.processLoadPersonalWallet(tuiController);
                    } else if (InternalLinks.isAppRatingLink(startIntent)) {
                        resetIntent = true;
                        InternalLinks.processAppRatingRequest(tuiController);
                    } else {
                        // For a dynamic link, the start intent is cleared inside the success
                        // callback and only when link data exists, not by resetIntent here.
                        _processFirebaseDeeplinks(true, startIntent, tuiController);
                    }
                    if (resetIntent) _resetStartIntent();
                }
                shareRouteService = appController.getShareRouteService();
                recordRouteService = appController.getRecordDriverRouteService();
                uploadPendingRoutesService = appController.getUploadPendingDriverRouteService();

                if (state == 0) {
                    // Scene 1 is pushed first so the first-use scene or the launch target below is
                    // opened on top of it.
                    changeState(1, null, true);
                    boolean openingSpecialScene = false;
                    if (isFirstAppUse()) {
                        int sceneOnFirstAppUse = getUICustomization().getSceneOnFirstAppUse();
                        if (sceneOnFirstAppUse > 0) {
                            changeState(sceneOnFirstAppUse, null, true);
                            openingSpecialScene = true;
                        }
                        // The first-use flag is cleared even when no special scene is configured,
                        // so this check happens on one launch only.
                        setFirstAppUse(false);
                    }
                    if (!openingSpecialScene) {
                        //app launched from a clean state...
                        if (appController.getDriverTrackingManager() != null && appController.getDriverTrackingManager().isAnyEngineEnabled() && appController.getDriverTrackingManager().isAnyEngineRecording()) {
                            //Driver route recording active...
                            DriverRoute dr = appController.getDriverTrackingManager().getCurrentRoute();
                            if (dr != null) {
                                navigationController.gotoDriverRouteTracking(dr.getIdPaymentProfile(), dr.getIdTravelProgram());
                            }
                        } else if (appController.getDriverTrackingManager() != null && appController.getDriverTrackingManager().getCurrentRouteIdAsPassenger() > 0) {
                            //Shared route as passenger active...
                            navigationController.gotoDriverRouteTracking(appController.getDriverTrackingManager().getSharedRouteAsPassengerPaymentProfile(), appController.getDriverTrackingManager().getSharedRouteAsPassengerTravelProgram());
                        } else if (appController.getMobilityManager() != null && appController.getMobilityManager().isThereAnyActiveMobilityBooking()) {
                            //Mobility booking active
                            MobilityBooking mb = appController.getMobilityManager().getActiveMobilityBooking();
                            if (mb != null) navigationController.gotoMobilityBookingDetail(mb.getId());
                        } else if (appController.getTransitManager() != null && appController.getTransitManager().isThereAnyRecentActiveTicket()) {
                            //Transit ticket active
                            ArrayList<TransitTicket> activeTickets = appController.getTransitManager().getCachedActiveTickets();
                            if (activeTickets != null) {
                                // The base stack is rebuilt before opening the ticket list, so
                                // going back from it does not leave the app.
                                _setBaseNavStack();
                                navigationController.gotoTransitTicketsList(activeTickets.toArray(new TransitTicket[activeTickets.size()]), true);
                            }
                        } else if (trackingToShowOnStart > 0) {
                            Booking bF = appController.getTransferBookingManager().findActiveBooking(trackingToShowOnStart);
                            // The tracking id is consumed even when no active booking matches, but
                            // bookingToShowOnStart is cleared only when one is found. This lets a
                            // plain booking id survive a failed tracking lookup.
                            trackingToShowOnStart = 0;
                            if (bF != null) {
                                bookingToShowOnStart = 0L;
                                navigationController.gotoBookingDetails(bF);
                            }
                        } else if (bookingToShowOnStart > 0) {
                            Booking bF = appController.getTransferBookingManager().findActiveBooking(bookingToShowOnStart);
                            bookingToShowOnStart = 0L;
                            if (bF != null) {
                                navigationController.gotoBookingDetails(bF);
                            }
                        } else {
                            checkCurrentSceneValidity();
                            _checkForUnreadMessages();
                        }
                    }
                } else {
                    if (trackingToShowOnStart > 0) {
                        Booking bF = appController.getTransferBookingManager().findActiveBooking(trackingToShowOnStart);
                        // Same rule as the clean-launch path: the tracking id is always consumed,
                        // and the booking id is dropped only once a tracking booking is shown.
                        trackingToShowOnStart = 0;
                        if (bF != null) {
                            bookingToShowOnStart = 0L;
                            navigationController.gotoBookingDetails(bF);
                        }
                    } else if (bookingToShowOnStart > 0) {
                        Booking bF = appController.getTransferBookingManager().findActiveBooking(bookingToShowOnStart);
                        bookingToShowOnStart = 0L;
                        if (bF != null) {
                            navigationController.gotoBookingDetails(bF);
                        }
                    } else {
                        _checkForUnreadMessages();
                    }
                }
                _checkForPendingRoutesForUpload();

                _checkForAppUpdatesAndServerMaintenance();

                if (!isUserLoggedIn()) {
                    if (appController.getIntercomManager().isEnabled(false))
                        appController.getIntercomManager().onUnidentifiedLogin();
                }
            }
        });
    }

    private void _checkForPendingRoutesForUpload() {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The persistence query runs on a background thread, and nothing runs if the app
                // controller is already gone.
                if (appController != null && appController.getPersistenceManager().isTherePendingTrackingLocations()) {
                    startUploadPendingDriverRouteService();
                }
            }
        });
    }

    private void _processFirebaseDeeplinks(final boolean isStartup, final Intent intent, final TakseeUIController tuiController) {
        //Check if app was opened due to a firebase deeplink... just get the data
        try {
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(final PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                _resetStartIntent();
                                final DeeplinkData data = DeeplinkData.parse(deepLink, intent);
                                if(data.isSignupAction()){
                                    if (isUserLoggedIn()) {
                                        AsyncUtils.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                getAppController().getCommonBookingManager().onAfterDeeplinkLogin(getContext(), data);
                                            }
                                        });
                                    } else {
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationController.gotoDeeplinkLogin(tuiController, data);
                                            }
                                        });
                                    }

                                }else if(data.isReferralCodeAction() && isStartup){
                                    if(isUserLoggedIn()){
                                        //Can't apply a referral code with an active session!
                                        showToastFromExternalThread(R.string.deeplinks_error_referralcodeaction_sessionactive, true, 3);
                                    } else {
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationController.goToSignUpStart(data);
                                            }
                                        });
                                    }
                                }else if(data.isInviteAction()){
                                    if (isUserLoggedIn()) {
                                        _processDLInviteAction(data);
                                    } else {
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationController.gotoDeeplinkLogin(tuiController, data);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Debug.w("getDynamicLink:onFailure", e);
                        }
                    });
        } catch (Throwable e) {
            Debug.w("Error starting deeplinks processing", e);
        }
    }

    public void _processDLInviteAction(final DeeplinkData data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PaymentProfile pp = getCurrentUser().findFirstPersonalProfile();
                    if (pp == null) {
                        // no personal profile: fall back to the current booking's profile
                        Booking currentBooking = getCurrentBooking();
                        if (currentBooking != null) {
                            pp = getCurrentUser().getPaymentProfile(currentBooking.getPaymentProfileId());
                        }
                    }
                    if (pp != null)
                        navigationController.gotoPromos(pp.getId(), data.getAuthorizationCode());
                } catch (Throwable e) {
                    Debug.e("DL action: Error getting user/personal profile to apply promocode", e);
                }
            }
        });
    }

    private void _resetStartIntent() {
        // After this, getIntent returns null, so the same start extras or link are not handled
        // twice.
        getActivity().setIntent(null);
    }

    private void _checkForAppUpdatesAndServerMaintenance() {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Both checks run in this order on one background thread, off the UI thread.
                appController.checkForAppUpdates();
                appController.checkForServerMaintenanceMessages();
            }
        });
    }
}
