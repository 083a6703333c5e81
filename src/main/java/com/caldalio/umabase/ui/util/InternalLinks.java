/*
 * Recognises deep-link intents by scheme and host, and runs the wallet-loading and app-rating
 * flows. The wallet flow looks up a rechargeable payment profile on a background thread, then
 * switches to the UI thread to go either to card linking or straight to wallet recharge. After
 * recharge it may replace the current transfer booking with one for that profile and return home.
 * The rating flow asks the review manager for review info, launches the review UI and records when
 * rating was last requested.
 */
package com.caldalio.umabase.ui.util;

import android.content.Intent;

import com.caldalio.umabase.controller.callbacks.user.GetPaymentProfileDetailsCallback;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class InternalLinks {
    /**
     * A link matches when its scheme equals this value and its URI host equals one of the host
     * constants below, compared case-sensitively with equals.
     */
    private final static String SCHEME = "imbric";
    private final static String HOST_LOADWALLETPERSONAL = "loadwallet-personal";

    private final static String HOST_APPRATING = "rating-app";
    private final static String HOST_PRIVACYPOLICY = "privacy";
    private final static String HOST_TOS = "tos";

    /**
     * Needs a current user with a positive id. A personal profile is preferred; the
     * rechargeable-wallet search runs only when none exists. Any Throwable is logged and the flow
     * simply ends.
     */
    public static void processLoadPersonalWallet(final TakseeUIController tuiController) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    User u = tuiController.getCurrentUser();

                    if (u != null && u.getId() > 0) {
                        // Seek for first personal profile and, if not found, for a profile with rechargeable wallet
                        PaymentProfile paymentProfile = u.findFirstPersonalProfile();
                        PaymentProfileDetail d = null;

                        // Reached only when no personal profile exists; if this search also finds
                        // nothing, both branches below are skipped and nothing happens.
                        if (paymentProfile == null) {
                            d = tuiController.getAppController().getCommonBookingManager().findFirstProfileWithRechargeableWallet(tuiController.getContext());
                        }

                        if (d != null) {
                            _processLoadPersonalWallet(tuiController, d);
                        }
                        else if (paymentProfile != null) {
                            // Load profile
                            tuiController.getAppController().getCommonBookingManager().getPaymentProfileDetails(tuiController.getContext(), paymentProfile.getId(), new GetPaymentProfileDetailsCallback() {
                                @Override
                                public void onGetPaymentProfileDetailsResult(PaymentProfileDetail detail, String errorMsg) {
                                    // An error, a null detail or a wallet that cannot be recharged
                                    // ends the flow silently; only a rechargeable personal wallet
                                    // continues.
                                    if (errorMsg == null && detail != null) {
                                        if (detail.isWalletRechargeable()) {
                                            _processLoadPersonalWallet(tuiController, detail);
                                        }
                                    }
                                }
                            });
                        }
                    }

                } catch (Throwable t) {
                    Debug.e("Error process iLink LoadPersonalWallet", t);
                }
            }
        });
    }

    /**
     * Navigation runs on the UI thread. A profile with no card id, when card payment is enabled,
     * is sent to the profile editor with card linking forced before recharge.
     */
    private static void _processLoadPersonalWallet(final TakseeUIController tuiController, final PaymentProfileDetail d) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (d.getIdCard() <= 0 && tuiController.getAppCustomization().enablePayWithCard()) {
                    // Enhance profile and force card link
                    tuiController.getNavigationController().gotoEditPaymentProfile(d, new IPaymentProfileEditor() {
                        @Override
                        public void _editPaymentProfile(PaymentProfile profile) {
                            // No need to implement
                        }

                        @Override
                        public void onEditionFinished(PaymentProfile profile) {
                            // The new card id is copied into d so that the recharge screen sees
                            // the linked card. Without a card the user is sent home instead, and
                            // the base navigation stack is reset after either navigation.
                            if (profile.getIdCard() > 0) {
                                d.setIdCard(profile.getIdCard());
                                tuiController.getNavigationController().gotoRechargeWallet(d, null, new UIRunnable() {
                                    @Override
                                    public void run(TakseeUIController tuiController) {
                                        _setProfileAsCurrentAndGoHome(tuiController, d.getId());
                                    }
                                });
                                tuiController._setBaseNavStack();
                            } else {
                                tuiController.getNavigationController().gotoHome(true);
                                tuiController._setBaseNavStack();
                            }
                        }
                    }, true);
                }
                else {
                    tuiController.getNavigationController().gotoRechargeWallet(d, null, new UIRunnable() {
                        @Override
                        public void run(TakseeUIController tuiController) {
                            _setProfileAsCurrentAndGoHome(tuiController, d.getId());
                        }
                    });
                    tuiController._setBaseNavStack();
                }
            }
        });
    }

    /**
     * Acts only while a transfer booking exists. It starts a new booking for this profile with its
     * first transfer travel program and goes home. A missing user, profile or program leaves
     * everything unchanged.
     */
    private static void _setProfileAsCurrentAndGoHome(TakseeUIController tuiController, long idProfile) {
        if (tuiController.getAppController().getTransferBookingManager().getCurrentBooking() != null) {
            User u = tuiController.getCurrentUser();
            if (u != null && u.getId() > 0) {
                PaymentProfile profile = u.getPaymentProfile(idProfile);
                if (profile != null) {
                    TravelProgram tTp = profile.findFirstTransferTravelProgram();
                    if (tTp != null) {
                        tuiController.getAppController().getTransferBookingManager().createNewBooking(idProfile, tTp.getId());
                        tuiController.getNavigationController().gotoHome(true);
                    }
                }
            }
        }
    }

    public static boolean isLoadPersonalWalletLink(Intent intent) {
        // The scheme test comes first, and getData is null-checked before getHost; the other three
        // predicates follow the same pattern with their own host.
        return intent != null && (SCHEME.equals(intent.getScheme())) && (intent.getData() != null && HOST_LOADWALLETPERSONAL.equals(intent.getData().getHost()));
    }

    public static boolean isAppRatingLink(Intent intent) {
        return intent != null && (SCHEME.equals(intent.getScheme())) && (intent.getData() != null && HOST_APPRATING.equals(intent.getData().getHost()));
    }

    public static boolean isAppPrivacyLink(Intent intent) {
        return intent != null && (SCHEME.equals(intent.getScheme())) && (intent.getData() != null && HOST_PRIVACYPOLICY.equals(intent.getData().getHost()));
    }

    public static boolean isAppTOSLink(Intent intent) {
        return intent != null && (SCHEME.equals(intent.getScheme())) && (intent.getData() != null && HOST_TOS.equals(intent.getData().getHost()));
    }

    /**
     * Runs as two asynchronous steps, and a failed request skips everything. The last-rating date
     * is saved right after launching the review flow, whether or not a review UI actually appears.
     */
    public static void processAppRatingRequest(final TakseeUIController tuiController) {
        final ReviewManager manager = _getReviewManager(tuiController);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    if (reviewInfo != null) {
                        Task<Void> flow = manager.launchReviewFlow(tuiController.getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Not checking result
                            }
                        });

                        try {
                            // Mark last update ts
                            tuiController.getAppController().getIntercomManager().updateLastRatingAppDate(tuiController.getCurrentUser());
                        } catch (Throwable t) {
                            Debug.e("Error updating last rate app intent ts", t);
                        }
                    }
                }
            }
        });
    }

    private static ReviewManager _getReviewManager(TakseeUIController tuiController) {
        ReviewManager manager;

        // When Debug.showCrashes is true, a toast is shown and FakeReviewManager is used, so no
        // real review UI appears; otherwise the Play review manager is created for the activity.
        if (Debug.showCrashes()) {
            tuiController.showToast("App rating process running in BG for testing, rating UI is not available for PRE", true, TakseeUIController.MSGTYPE_INFO_NEUTRAL);
            manager = new FakeReviewManager(tuiController.getActivity());
        } else {
            manager = ReviewManagerFactory.create(tuiController.getActivity());
        }

        return manager;
    }
}
