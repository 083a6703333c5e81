package com.caldalio.umabase.ui;
import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.routes.ISharedRouteBleAdvertiseScene;
import com.caldalio.umabase.model.transit.TransitPassPendingValidation;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.ui.navstack.NavStack;
import com.caldalio.umabase.ui.navstack.NavState;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILEBeaconScanScene;
import com.caldalio.umabase.ui.scenes.ITextMessageListenerScene;
import com.caldalio.umabase.ui.scenes.IVerificationSMSScene;
import com.caldalio.umabase.ui.scenes.common.IBluetoothStateChangeListenerScene;
import com.caldalio.umabase.ui.scenes.transit.ITransitPassValidationByBluetoothScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bridges controller and service callbacks to the UI. Each callback hops to the UI thread and is
 * forwarded only to the current scene, and only if that scene implements the matching listener
 * interface. Otherwise the event is dropped.
 */
public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener, AppControllerListener {
    //region Global fields
    private volatile AppController appController;
    private volatile UINavigationController navigationController;

    private int state = 0;
    private HashMap<String, Object> extras = null;
    private volatile NavStack navStack = new NavStack();
    //endregion

    //region Handlers
    //region AppController Handlers
    @Override
    public void onTextMessageReceived(final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable is logged and swallowed so a failure here never escapes into the
                // UI thread's runnable.
                try {
                    playSound_MessageReceived();
                    showAlert(R.string.notifications_gcmTextMessage_title, msg, 0, null);
                    // currentScene is read and called under lock so it cannot be swapped between
                    // the instanceof check and the call.
                    synchronized (lock) {
                        if (currentScene != null) {
                            if (currentScene instanceof ITextMessageListenerScene) {
                                ((ITextMessageListenerScene) currentScene).onTextMessageReceived(msg);
                            }
                        }
                    }
                    // Every cached active booking is re-synced after a text message arrives. An
                    // empty or null cache starts no background work.
                    final ArrayList<Booking> activeBookings = appController.getTransferBookingManager().getCachedActiveBookings();
                    if (activeBookings != null && activeBookings.size() > 0) {
                        // Syncing runs off the UI thread. Only the sound, alert and scene callback
                        // happen on it.
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (Booking booking : activeBookings) {
                                    // Each booking is synced in its own try, so one failing
                                    // booking does not stop the rest from syncing.
                                    try {
                                        appController.getTransferBookingManager().syncBooking(booking);
                                    } catch (Exception sube) {
                                    }
                                }
                            }
                        });
                    }
                } catch (Throwable t) {
                    Debug.e("TUIController.onTextMessageReceived: ERROR", t);
                }
            }
        });
    }

    @Override
    public void onVerificationSMSReceived(final String sms) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof IVerificationSMSScene) {
                            ((IVerificationSMSScene) currentScene).onVerificationSMSReceived(sms);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEBeaconDetected(final ScanResult scanResult, final int scanType) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEBeaconDetected(scanResult, scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEBeaconsDetected(final List<ScanResult> scanResults, final int scanType) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEBeaconsDetected(scanResults, scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEScanError(final int errorCode, final int scanType) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEScanError(errorCode, scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEScanStop(final int scanType) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEScanStop(scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBluetoothAdapterStateChanged(final boolean enabled) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof IBluetoothStateChangeListenerScene) {
                            ((IBluetoothStateChangeListenerScene) currentScene).onBluetoothAdapterStateChanged(enabled);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onProcessTransitTicketValidationByBT(final boolean wasOK, final String error, final TransitPassPendingValidation ticketVal) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ITransitPassValidationByBluetoothScene) {
                            ((ITransitPassValidationByBluetoothScene) currentScene).onProcessTransitTicketValidationByBT(wasOK, error, ticketVal);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSharedRouteAdvEvent(final boolean success, final int adStatus, final AdvertiseSettings advertiseSettingsInEffect) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ISharedRouteBleAdvertiseScene) {
                            ((ISharedRouteBleAdvertiseScene) currentScene).onSharedRouteAdvEvent(success, adStatus, advertiseSettingsInEffect);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isVisible() {
        // Visibility here means the app is running in the foreground, not that a given scene is on
        // screen.
        return runningInForeground;
    }

    /**
     * Returns true only when the current scene handled back itself. With no scene, or a scene that
     * is not back-capable, it returns false so the caller does the default back navigation.
     */
    private boolean processSceneInternalBackAction() {
        synchronized (lock) {
            if (currentScene != null) {
                if (currentScene instanceof IBackCapableScene) {
                    return ((IBackCapableScene) currentScene).onBack();
                }
            }
        }
        return false;
    }
    //endregion

    //region Payments
    public void showPaymentDebtError(String error) {
        //Lo mostramos todo rollo toast.
        showToast(error, true, 3);

        //Ademas, lanzamos el proceso de comprobacion de las properties de pago y de bloqueo por pago.
        getAppController().getCommonBookingManager().checkForPaymentDebt();
    }
    //endregion

    //region UPR
    //region Start
    public void startUPRWizard(final UserProfileReqWizard wizard) {
        //Antes de empezar, macheteamos para que se vuelva atras justo a donde estuviera lo que inició el wizard.
        if (_shouldTryToPushStateInStack(state, true)) {
            // The current state is pushed first, so the wizard's copy ends with the screen that
            // started it. Finishing the wizard then returns exactly there.
            _pushCurrentState(state, extras);
        }

        // The wizard gets a clone, so its own pushes and pops never touch this controller's stack
        // until _restoreNavigationStackState hands a stack back.
        wizard.start((NavStack) navStack.clone());
    }
    //endregion

    //region Wizard complete
    public void _restoreNavigationStackState(NavStack navStack) {
        // A null stack is ignored. An empty stack means there is nothing to return to, so it goes
        // home and clears history. Otherwise the top entry becomes the current state and the rest
        // becomes the history.
        if (navStack != null) {
            if (navStack.size() == 0) {
                navigationController.gotoHome(true);
                _clearNavStack();
            } else {
                NavState prevState = navStack.pop();
                // The passed stack is adopted as-is after the pop, so the caller must not keep
                // using it.
                this.navStack = navStack; //Because we'll lose all the navigation from the wizard...
                changeState(prevState.getState(), prevState.getParams(), false, false);
            }
        }
    }
    //endregion
    //endregion

    public ViewGroup _getRootPanel() {
        return frameLayout;
    }

    public boolean useImbOnboarding() {
        if (getContext() == null) return true;
        return getContext().getResources().getBoolean(R.bool.use_imb_onboarding);
    }

    //region Server Maintenance
    private void showServerMaintenanceMessageDialog(ServerMaintenanceStatusMessage msg) {
        try {
            final androidx.appcompat.app.AlertDialog.Builder alert = DialogUtils.getCompatAlertBuilder(getActivity());
            if (StringUtils.isNoEmpty(msg.getTitle())) {
                alert.setTitle(msg.getTitle());
            } else {
                // With an empty title no title area is set up, and the dialog opens without one.
                alert.setCustomTitle(null);
            }

            alert.setView(R.layout.dlg_servermaintenance);

            final androidx.appcompat.app.AlertDialog dialog = alert.create();
            // The dialog is shown before the window is resized and its views are looked up. The
            // layout set with setView is only inflated once the dialog is created and shown, so
            // findViewById would return null earlier.
            dialog.show();
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            dialog.findViewById(R.id.dlgservermaintenance_btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ((TextView) dialog.findViewById(R.id.dlgservermaintenance_txt)).setText(msg.getText());
            final ImageView img = (ImageView) dialog.findViewById(R.id.dlgservermaintenance_img);
            // With no image URL the image view keeps whatever the layout gives it.
            if (StringUtils.isNoEmpty(msg.getImageUrl())) {
                SceneUtils.setIconFromURL(TakseeUIController.this, RemoteFilesCache.getInstance(getContext()), img, msg.getImageUrl(), null);
            }
        } catch (Throwable error) {
            // Failures are logged only in debug builds. Otherwise the dialog silently does not
            // appear.
            if (Debug.DEBUG) Debug.w("TakseeUIController.showServerMaintenanceMessageDialog: ", error);
        }
    }
    //endregion

    //region Toasts
    public void showToastFromExternalThread(final int resource, final boolean isLong, final int icon) {
        // Toasts must be shown on the UI thread. These overloads let background code post one
        // there.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showToast(resource, isLong, icon);
            }
        });
    }

    public void showToastFromExternalThread(final String msg, final boolean isLong, final int icon) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg, isLong, icon);
            }
        });
    }

    private void showToast(int msgResourceID, boolean isLong, int icon, boolean isException) {
        final String msg = context.getString(msgResourceID);
        showToast(msg, isLong, icon, isException);
    }

    public void showToast(int msgResourceID, boolean isLong, int icon) {
        final String msg = context.getString(msgResourceID);
        showToast(msg, isLong, icon);
    }

    public void showToast(String msg, boolean isLong, int icon) {
        showToast(msg, isLong, icon, false);
    }

    private void showToast(String msg, boolean isLong, int icon, boolean isException) {
        // The icon is passed to the customised toast. Only isLong affects the duration.
        Toast toast = getUICustomization().makeCustomToast(this, msg, icon);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
    //endregion

    //region Dialogs
    public void showAlert(final int alertTitleResource, final String message, final int alertType,
                          final Runnable onDismissCallback) {
        // Errors such as a missing activity are swallowed, and no alert appears.
        try {
            final AlertDialog.Builder alert = DialogUtils.getAlertBuilder(getActivity());
            // A title resource of 0 means the alert has no title.
            if (alertTitleResource != 0) {
                alert.setTitle(alertTitleResource);
            }
            alert.setMessage(message);
            alert.setCancelable(true);
            // A null listener still closes the dialog, because the positive button dismisses by
            // default.
            alert.setPositiveButton(R.string.common_accept, null);

            // 0: info, 1: success, 2: warning, 3: error
            int alertResId = 0;
            switch (alertType) {
                case 3:
                    alertResId = R.drawable.ic_dialog_error;
                    break;
                case 2:
                    alertResId = R.drawable.ic_dialog_warn;
                    break;
                case 0:
                    alertResId = R.drawable.ic_dialog_info;
                    break;
                case 1:
                    alertResId = R.drawable.ic_dialog_ok;
                    break;
                default:
                    break;
            }

            // Alert types outside 0–3, for example 4, leave alertResId at 0 and the dialog gets no
            // icon.
            if (alertResId != 0) {
                alert.setIcon(alertResId);
            }

            final AlertDialog dialog = alert.create();
            // The callback runs on every dismissal, including back or an outside tap, since the
            // dialog is cancelable.
            if (onDismissCallback != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDismissCallback.run();
                    }
                });
            }
            dialog.show();
        } catch (Throwable e) {
            //No ahi deien salir pantallas
        }
    }

    public void showStaticInfoDialog(final int message) {
        final AlertDialog.Builder alert = DialogUtils.getAlertBuilder(getActivity());
        alert.setMessage(message)
                .setCancelable(true)
                .setNegativeButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * This takes a CharSequence, so a Spanned, like the HTML terms in showTOS, keeps its
     * formatting.
     */
    public void showStaticInfoDialog(final CharSequence message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message)
                .setCancelable(true)
                .setNegativeButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    //endregion

    //region TOS & PRIVACY
    public void showTOS() {
        // A configured terms URL wins. Otherwise the bundled HTML terms are shown in a dialog.
        String customURLTOS = getString(R.string.custom_url_terms);

        if (ValidationUtils.isNoEmpty(customURLTOS)) {
            navigationController.gotoStaticWebScene(customURLTOS, null);
        } else {
            final String text = readRawText(R.raw.tos, "UTF-8");
            // If the raw resource cannot be read, nothing is shown.
            if (text != null) {
                //Aqui va el HTML :D
                Spanned tosDialogContent = Html.fromHtml(text);
                if (tosDialogContent != null) {
                    showStaticInfoDialog(tosDialogContent);
                }
            }
        }
    }

    public void showPrivacyPolicy() {
        String customURLPrivacy = getString(R.string.custom_url_privacy);

        // No local fallback exists. With an empty URL nothing happens, so callers can check
        // hasPrivacyPolicyURL first.
        if (ValidationUtils.isNoEmpty(customURLPrivacy)) {
            navigationController.gotoStaticWebScene(customURLPrivacy, null);
        }
    }

    public void showParticularTOS() {
        String customURLParticularTOS = getString(R.string.custom_url_particulartos);

        if (ValidationUtils.isNoEmpty(customURLParticularTOS)) {
            navigationController.gotoStaticWebScene(customURLParticularTOS, null);
        }
    }

    public boolean hasPrivacyPolicyURL() {
        return ValidationUtils.isNoEmpty(getString(R.string.custom_url_privacy));
    }

    public boolean hasParticularTermsURL() {
        return ValidationUtils.isNoEmpty(getString(R.string.custom_url_particulartos));
    }

    public void showTransitHelp() {
        final String customEMTHelpURL = getString(R.string.custom_help_emt_url);
        if (StringUtils.isNoEmpty(customEMTHelpURL)) {
            openWeb(customEMTHelpURL);
        }
    }
    //endregion

    //region Location Tracking
    public boolean isTrackingLocation() {
        return appController.isTrackingLocation();
    }

    public Location getLastLocation() {
        return appController.getLastLocation();
    }

    public boolean isLocationProviderEnabled() {
        return appController.isLocationProviderEnabled();
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldAskForLocationPermission() {
        // The system returns true only after an earlier denial that did not block further prompts.
        // A first request or a permanent denial both give false.
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean hasBluetoothPermission() {
        // From Android 12 (API 31) on, Bluetooth access has its own runtime permission. Before
        // that, BLE scanning depended on fine location, so the location permission stands in for
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldAskForBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.BLUETOOTH_CONNECT);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The flag defaults to true and is only stored here. Callers read it to decide whether to warn
     * about a disabled provider.
     */
    private boolean alertAboutDisabledLocationProvider = true;

    public boolean isAlertAboutDisabledLocationProvider() {
        return alertAboutDisabledLocationProvider;
    }
    public void setAlertAboutDisabledLocationProvider(boolean f) {
        alertAboutDisabledLocationProvider = f;
    }

    public boolean hasGoodLocation() {
        final Location loc = getLastLocation();
        // getAccuracy is a radius in metres, so a fix must be tighter than 40 m. For example 25 m
        // counts and exactly 40 m does not. No fix at all counts as not good.
        return (loc != null && loc.getAccuracy() < 40);
    }

    public void _requestUILocationTracking() {
        // Tracking starts only once fine location is granted. A failure to start is logged, not
        // thrown.
        if (hasLocationPermission()) {
            try {
                appController._startLocationTrackingFromUI();
            } catch (Exception error) {
                Debug.w("Error starting location tracking", error);
            }
        }
    }

    public void _requestLocationTrackingPermission() {
        // Request code 1 marks a rider tracking request. The driver variant asks for the same
        // permission with code 2, so the result handler can tell them apart.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    public void _requestLocationDriverTrackingPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }

    public void requestUILocationTracking(@StringRes final int msgRes) {
        // Tracking starts at once if the permission is granted. After an earlier denial, a
        // rationale is shown first. Otherwise the system prompt appears directly.
        if (hasLocationPermission()) _requestUILocationTracking();
        else {
            if (shouldAskForLocationPermission()) {
                _openLocationPermissionInfoDialog(msgRes);
            } else {
                _requestLocationTrackingPermission();
            }
        }
    }

    private void _openLocationPermissionInfoDialog(@StringRes final int rationaleMsgRes) {
        final androidx.appcompat.app.AlertDialog.Builder alert = DialogUtils.getCompatAlertBuilder(getActivity());

        alert.setView(R.layout.dlg_locationpermissioninfo);
        alert.setTitle(R.string.permissionRequests_location_title);
        alert.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The permission is requested on any dismissal, not only on Continue, so closing the
        // rationale always leads on to the system prompt.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _requestLocationTrackingPermission();
            }
        });

        final androidx.appcompat.app.AlertDialog dialog = alert.create();
        dialog.show();

        ((TextView) dialog.findViewById(R.id.locationpermissioninfo_txt)).setText(rationaleMsgRes);
    }
    //endregion
}
