package com.caldalio.umabase.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.IBinder;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserProfileRequirement;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.ui.managers.UIOverlayManager;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.navmenu.OnActionIconReadyListener;
import com.caldalio.umabase.ui.navmenu.TravelProgramMenuAction;
import com.caldalio.umabase.ui.scenes.IUserUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.parkingbooking.IParkingLocationProviderScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.ParkingBookingSummaryScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqStep;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * UI controller that also acts as the service connection and as listener for controller services
 * and the app controller. The route service references are static, so every instance sees the same
 * bound services.
 */
public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener, AppControllerListener {

    /**
     * Static and volatile because the connection callbacks below write them, and other threads may
     * read them.
     */
    private static volatile ShareRouteService shareRouteService;
    private static volatile RecordDriverRouteService recordRouteService;

    private volatile AppController appController;
    private volatile UINavigationController navigationController;
    private static volatile UploadPendingRoutesService uploadPendingRoutesService;
    private UIOverlayManager overlayManager;

    private int state = 0;

    /**
     * Static nested class, so it keeps no hidden outer reference; the controller it reports to is
     * passed in explicitly.
     */
    private static class UploadPendingRoutesServiceConnection implements ServiceConnection {

        private TakseeUIController tuiController;

        public UploadPendingRoutesServiceConnection(TakseeUIController tuiController) {
            this.tuiController = tuiController;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Any other binder type is ignored and leaves the static field unchanged.
            if (service instanceof UploadPendingRoutesService.LocalBinder) {
                uploadPendingRoutesService = ((UploadPendingRoutesService.LocalBinder) service).getService();
                uploadPendingRoutesService.setUiListener(tuiController, tuiController.getAppController());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The UI listener is detached before the reference is dropped, so the service stops
            // calling back into this controller.
            if (uploadPendingRoutesService!=null) {
                uploadPendingRoutesService.setUiListener(null, tuiController.getAppController());
                uploadPendingRoutesService = null;
            }
        }
    };

    private static class RecordDriverRouteServiceConnection implements ServiceConnection {

        private TakseeUIController tuiController;

        public RecordDriverRouteServiceConnection(TakseeUIController tuiController) {
            this.tuiController = tuiController;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service instanceof RecordDriverRouteService.LocalBinder) {
                recordRouteService = ((RecordDriverRouteService.LocalBinder) service).getService();
                recordRouteService.setUiListener(tuiController, tuiController.getAppController());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (recordRouteService!=null) {
                recordRouteService.setUiListener(null, tuiController.getAppController());
                recordRouteService = null;
            }
        }
    };

    private static class ShareRouteServiceConnection implements ServiceConnection {

        private TakseeUIController tuiController;

        public ShareRouteServiceConnection(TakseeUIController tuiController) {
            this.tuiController = tuiController;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service instanceof ShareRouteService.LocalBinder) {
                shareRouteService = ((ShareRouteService.LocalBinder) service).getService();
                shareRouteService.setUiListener(tuiController, tuiController.getAppController());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (shareRouteService!=null) {
                shareRouteService.setUiListener(null, tuiController.getAppController());
                shareRouteService = null;
            }
        }
    };

    /**
     * Builds the menu entry for one travel program under a payment profile. If the icon is cached
     * at size 120 it is used at once. Otherwise the entry starts with no icon and gets one after
     * the download.
     */
    public NavigationMenuAction _buildNavMenuActionForTravelProgram(final PaymentProfile pp, final TravelProgram tp, OnActionIconReadyListener actionIconListener) {

        Bitmap bitmap = null;
        BitmapDrawable bmd = null;
        boolean needsDownloadIcon = false;

        RemoteFilesCache cache = RemoteFilesCache.getInstance(context);

        // Final alias so the anonymous click and download callbacks can capture the travel
        // program.
        final TravelProgram travelProgram = tp;
        if (StringUtils.isNoEmpty(travelProgram.getIconUrl())) {
            bitmap = cache.getCachedBitmap(travelProgram.getIconUrl(), 120, context, false);
            if (bitmap==null) {
                needsDownloadIcon = true;
            } else {
                bmd = new BitmapDrawable(getContext().getResources(), bitmap);
            }
        }

        TravelProgramMenuAction action = new TravelProgramMenuAction(this, tp.getName(), bmd, new NavMenuRunnable() {
            @Override
            public void run(TakseeUIController controller) {
                // a payment debt check is done unless the payment profile stays the same
                boolean needsWebAuthorization = true;
                if (travelProgram.isTransferType()) {
                    Booking booking = getCurrentBooking();
                    if (booking!=null) {
                        // Compares profile ids, not objects. Reselecting the profile the booking
                        // already uses skips the debt check.
                        if (booking.getPaymentProfileId() == pp.getId()) {
                            needsWebAuthorization = false;
                        }
                        booking.setTravelProgramId(travelProgram.getId());
                        booking.setPaymentProfileId(pp.getId());
                        // Marks the travel program as picked from the menu rather than defaulted.
                        booking.setDefaultTravelProgram(false);
                        onBookingPaymentMethodUpdated(booking);

                        // When state is already 1, the jump home is skipped. The booking is still
                        // updated.
                        if (state != 1) {
                            navigationController.gotoHome();
                        }
                    } else {
                        booking = startNewBooking(pp.getId(), travelProgram.getId());
                        booking.setDefaultTravelProgram(false);
                        navigationController.gotoHome();
                    }
                    if (needsWebAuthorization) {
                        final PaymentProfile auxPP = pp;
                        // Runs off the UI thread, waits 1000 ms, then posts the debt check back to
                        // the UI thread. The navigation above is not delayed.
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getAppController().getCommonBookingManager().checkForPaymentDebt(auxPP);
                                        }
                                    } );
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } else if (travelProgram.isParkingBookingType()) {
                    ParkingBooking parkingBooking = getAppController().getParkingBookingManager().getCurrentParkingBooking();
                    if (parkingBooking!=null) {
                        if(parkingBooking.getPaymentProfileId() == pp.getId()){
                            needsWebAuthorization = false;
                        }
                        parkingBooking.setTravelProgramId(travelProgram.getId());
                        parkingBooking.setPaymentProfileId(pp.getId());
                        parkingBooking.setDefaultTravelProgram(false);
                        onParkingBookingPaymentMethodUpdated(parkingBooking);

                        // Same rule as the transfer branch, but for state 102 and the new parking
                        // booking screen.
                        if (state != 102) {
                            navigationController.gotoNewParkingBooking();
                        }
                    } else {
                        parkingBooking = getAppController().getParkingBookingManager().createNewParkingBooking(pp.getId(), travelProgram.getId());
                        parkingBooking.setDefaultTravelProgram(false);
                        navigationController.gotoNewParkingBooking();
                    }
                    if (needsWebAuthorization) {
                        final PaymentProfile auxPP = pp;
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getAppController().getCommonBookingManager().checkForPaymentDebt(auxPP);
                                        }
                                    } );
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } else if (travelProgram.isOnStreetParkingExternalType()) {
                    // Read once into a local, so the type check and the cast use the same scene.
                    Scene currentScene = TakseeUIController.this.currentScene;
                    // to support for whatever scene that defines a parking location (will use it)
                    Location location = null;
                    // Location stays null when the scene offers no parking location. It is passed
                    // on as null.
                    if (currentScene!=null && currentScene instanceof IParkingLocationProviderScene){
                        location = ((IParkingLocationProviderScene)currentScene).getParkingLocation();
                    }
                    navigationController.gotoOnStreetParkingLink(pp.getId(), travelProgram.getId(), location);
                } else if (travelProgram.isRouteTrackingType()) {
                    navigationController.gotoDriverRouteTracking(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isTransitType()) {
                    navigationController._gotoTransitTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isMobilityType()) {
                    navigationController._gotoMobilityTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isQoobType()) {
                    navigationController._gotoQoobTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isTransitCheckTicketQRType()) {
                    navigationController.gotoTransitCheckTicketQRTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isLinkType()) {
                    // Link type 11 opens the parking booking web flow, 1 opens a static web scene,
                    // and 0 or any other value opens the link with openWeb.
                    if (travelProgram.getLinkType() == 11) {
                        String newParkingBookingURL = controller.getAppController().getParkingBookingManager().getNewParkingBookingURL(travelProgram.getLink(), pp.getId(), travelProgram.getId(),true);
                        controller.navigationController.gotoNewParkingBookingWeb(newParkingBookingURL, false);
                    } else if (travelProgram.getLinkType() == 0) {
                        controller.openWeb(travelProgram.getLink());
                    } else if (travelProgram.getLinkType() == 1) {
                        controller.navigationController.gotoStaticWebScene(travelProgram.getLink(),travelProgram.getName());
                    } else {
                        controller.openWeb(travelProgram.getLink());
                    }
                }
            }
        }, actionIconListener);

        // A program that needs terms gets one "terms" requirement per terms id. An empty or null
        // id array leaves the click action unwrapped.
        if (tp.needsTermsApproval()) {
            long[] termsId = tp.getTermsIds();
            if (termsId!=null && termsId.length>0) {
                UserProfileRequirement[] reqs = new UserProfileRequirement[termsId.length];
                for (int i=0; i<termsId.length; i++) {
                    UserProfileRequirement upr = new UserProfileRequirement();
                    upr.setType("terms");
                    upr.setIdTerms(termsId[i]);
                    // Completing a terms requirement asks for the travel programs to be refreshed.
                    upr.setNeedsRefreshTravelProgramsAfterReqCompletion(true);
                    reqs[i] = upr;
                }

                UserProfileReqStep[] reqSteps = UserProfileReqWizard.buildReqSteps(this, reqs, pp.getId());
                // The original click action is captured before it is replaced. The wizard runs it
                // only after the requirement steps finish.
                final NavMenuRunnable onClickAction = action.getOnClickAction();
                final UserProfileReqWizard wiz = new UserProfileReqWizard(TakseeUIController.this, reqSteps, new Runnable(){
                    @Override
                    public void run() {
                        onClickAction.run(TakseeUIController.this);
                    }
                });
                action.setOnClickAction(new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController controller) {
                        controller.startUPRWizard(wiz);
                    }
                });
            }
        }

        // The icon is fetched asynchronously. On success it is read back from the cache and set on
        // the already returned action. If it still cannot be decoded, the action keeps no icon.
        if (needsDownloadIcon) {
            cache.downloadFile(tp.getIconUrl(), new RemoteFileDownloadedCallback() {
                @Override
                public void onFileDownloadedOK(String url) {
                    Bitmap bitmap = cache.getCachedBitmap(travelProgram.getIconUrl(), 120, context, false);
                    if (bitmap!=null) {
                        BitmapDrawable bmd = new BitmapDrawable(getContext().getResources(), bitmap);
                        action.setIcon(bmd);
                    }
                }
            }, context);
        }

        return action;
    }

    public void openNavMenu() {
        navMenuController.openMenu();
    }

    public void closeNavMenu() {
        navMenuController.closeMenu();
    }

    /**
     * Shows a cancelable error dialog whose Share button sends the crash message through a
     * chooser.
     */
    @Override
    public void _showCrash(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setTitle("Ooops!!!")
                .setIcon(R.drawable.ic_dialog_error)
                .setPositiveButton(R.string.common_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getShareIntentBuilder("Crash", message, null).startChooser();
                    }
                })
                .setNegativeButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBatteryChanged(DeviceBatteryStatus deviceBatteryStatus) {

    }

    /**
     * The toast is shown before moving to the booking ended screen.
     */
    public void onNewBookingConfirmedOK(Booking booking) {
        showToast(R.string.bookingconfirm_bookingConfirmed_title, true, 1);
        navigationController.gotoBookingProcessEndedOK(booking);
    }

    @Override
    public void onUserDataUpdated() {
        runOnUIThread(new Runnable() {
            public void run() {
                navMenuController.reset();
                Scene currentScene = TakseeUIController.this.currentScene;
                if (currentScene!=null && currentScene instanceof IUserUpdateListenerScene) {
                    ((IUserUpdateListenerScene)currentScene).onUserUpdated();
                }
            }
        });
    }

    @Override
    public void onPaymentDebt(final PaymentProfile pp) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigationController.gotoPaymentDebt(pp);
            }
        });
    }

    /**
     * Nothing opens when the manager returns a null or empty URL.
     */
    public void openNewParkingBookingURL() {
        String newParkingBookingURL = appController.getParkingBookingManager().getNewParkingBookingURL(false);
        if (ValidationUtils.isNoEmpty(newParkingBookingURL)) {
            openWeb(newParkingBookingURL);
        }
    }

    /**
     * Same mapping as the menu link types: 1 opens a static web scene, 11 opens the parking
     * booking web scene, and 0 or unknown types open the URL with openWeb. The second argument to
     * gotoNewParkingBookingWeb is true here but false from the menu.
     */
    public void openProductTypeExternalURL(int productType, String url) {
        switch (productType) {
            case 1:
                navigationController.gotoStaticWebScene(url, null);
                break;
            case 0:
                openWeb(url);
                break;
            case 11:
                navigationController.gotoNewParkingBookingWeb(url, true);
                break;
            default:
                openWeb(url);
        }
    }

    public void onPaymentProfileEditionCancelled() {
        // Static flag, so it affects every ParkingBookingSummaryScene instance after this call.
        ParkingBookingSummaryScene.skipAutoEditPaymentProfilyIfNoCard = true;
    }

    public UIOverlayManager getOverlayManager(){
        return overlayManager;
    }

    public AppController getAppController() {
        return appController;
    }

    public UINavigationController getNavigationController() {
        return navigationController;
    }

    @Override
    public Activity getMainActivity(){
        return super.getActivity();
    }


    /**
     * Returns null unless the id is positive, a user is present, the user has that profile, and
     * the profile needs web authorization.
     */
    public String getWebAuthURL(long paymentProfileId) {
        if (paymentProfileId>0) {
            User user = getCurrentUser();
            if (user!=null) {
                PaymentProfile pp = user.getPaymentProfile(paymentProfileId);
                if (pp!=null && pp.needsWebAuthorization()) {
                    return pp.getAuthorizationValidationURL();
                }
            }
        }
        return null;
    }

    /**
     * True for 2, 3, 45, 560 and the inclusive range 550 to 557. For example, 557 is true and 558
     * is false.
     */
    private boolean _isOnboardingState(int state) {
        // onboarding state codes
        return state == 2 ||
               state == 3 ||
               state == 45 ||
               state == 560 ||
               (state >= 550 && state <= 557);
    }

    /**
     * Source retention only, so the annotation is dropped at compile time and nothing checks it at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastType {}

}
