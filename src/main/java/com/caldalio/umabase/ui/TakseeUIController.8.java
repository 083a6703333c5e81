package com.caldalio.umabase.ui;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.core.app.ShareCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.CheckDeeplinkAuthCodeResult;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.AppAvailableVersions;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.ui.managers.SoundManager;
import com.caldalio.umabase.ui.managers.UIConfigManager;
import com.caldalio.umabase.ui.scenes.IMapScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.transit.ITransitSupplierTypeConfigListenerScene;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener, AppControllerListener {
    private boolean bookingsSynchronized = false;

    private UIConfigManager uiConfigManager;
    private SoundManager soundManager;
    private volatile AppController appController;

    private boolean addressToEditIsDestination;

    private int skipRequiredUpdateCounter = 0;

    public UIConfigManager getUiConfigManager() {
        return uiConfigManager;
    }

    public void dialPhone(String sPhoneNumber) throws Exception {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + sPhoneNumber));
        // NEW_TASK is needed because the activity is started from a context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void pickImage(String sAlertDescription, int targetWidth, boolean allowGallery, int imgMasterId, boolean showCameraIdDescription) throws Exception {
        Intent intent = ImageUtils.getPickImageIntent(this, sAlertDescription, targetWidth, allowGallery, imgMasterId, showCameraIdDescription);
        if (intent != null) {
            getActivity().startActivityForResult(intent, 4);
        }
    }
    MobilityVehicleList _getCurrentSceneMapMobilityVehicles(long taxiPriorityId, long taxiId) {
        // currentScene is read once into a local, so the check and the call use the same scene.
        // This returns null unless that scene is a map scene.
        Scene scene = currentScene;
        if (scene == null || !(scene instanceof IMapScene)) return null;
        return ((IMapScene)scene).getCurrentMapMobilityVehicles(taxiPriorityId, taxiId);
    }

    public User getCurrentUser() {
        return appController==null ? null : appController.getCurrentUser();
    }

    /**
     * A user id of 0 counts as not logged in.
     */
    public boolean isUserLoggedIn() {
        User currentUser = getCurrentUser();
        return currentUser != null && currentUser.getId() != 0;
    }


    public boolean isUserValidated() {
        User currentUser = getCurrentUser();
        // Being validated also requires a logged-in user with a non-zero id.
        return currentUser != null && currentUser.getId() != 0 && currentUser.isValidated();
    }


    public void processUserLogout() {
        // The flag is reset first, so bookings count as unsynchronized after logout. The
        // navigation stack is cleared only after the controller has logged out.
        this.bookingsSynchronized=false;
        appController.processUserLogout();

        _clearNavStack();
    }

    public Booking startNewBooking() {
        // This overload passes 0 for both origin and destination ids.
        return startNewBooking(0L, 0L);
    }

    public Booking startNewBooking(long originId, long destinationId) {
        // Every new booking starts with the origin as the address to edit.
        setAddressToEditIsDestination(false);
        return appController.getTransferBookingManager().createNewBooking(originId, destinationId);
    }

    public boolean startNewBooking(Booking pBooking, boolean pAskForBreaks) {
        setAddressToEditIsDestination(false);
        return appController.getTransferBookingManager().createNewBooking(pBooking, pAskForBreaks);
    }

    public Booking getCurrentBooking() {
        return appController.getTransferBookingManager().getCurrentBooking();
    }

    public void openWeb_Feedback() {
        String sUrl = getString(R.string.custom_url_feedback);
        if (ValidationUtils.isNoEmpty(sUrl)) {
            trackUsageScene("a-Feedback");
            openWeb(sUrl);
        }
    }

    public void openWeb(String sUrl) {
        try {
            // Any failure, such as no app for the URL, is logged and swallowed.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sUrl));
            startActivity(intent);
        } catch (Exception ex) {
            Debug.e("Error opening URL", ex);
        }
    }

    public void openWeb(int urlKeyId) {
        // An empty URL resource means the link is not configured, and nothing happens.
        String sUrl = getString(urlKeyId);
        if (ValidationUtils.isNoEmpty(sUrl)) {
            openWeb(sUrl);
        }
    }

    public void openWeb_FAQ() {
        // The Intercom help center takes precedence over the web FAQ. Usage is tracked only on the
        // web path.
        if (appController.getIntercomManager().isEnabled(false)) {
            appController.getIntercomManager().showHelpCenter();
        }else {
            String sUrl = getString(R.string.custom_url_faq);
            if (ValidationUtils.isNoEmpty(sUrl)) {
                trackUsageScene("a-FAQ");
                openWeb(sUrl);
            }
        }
    }

    public void openWeb_CompanyWeb() {
        openWeb(R.string.custom_url_web);
    }

    public void openWeb_SupportedCities() {
        openWeb(R.string.custom_url_cities);
    }


    public void openWeb_PickupSpots() {
        openWeb(R.string.custom_url_pickup_spots);
    }



    public void openExtApp_ComposeEmail(String sTo, String sSubject, String sBody) {
        // ACTION_SEND with text/html lets any share target handle the intent, not only mail apps.
        // Failures here are not caught.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sTo});
        if (sSubject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
        if (sBody != null)
            intent.putExtra(Intent.EXTRA_TEXT, sBody);
        startActivity(intent);
    }

    public void openExtApp_ComposeSupportEmail(String sSubject, String sBody) {
        // The support address goes through mailto, so only email apps are offered. Nothing happens
        // when the resource is empty.
        String sSupportEmail = getString(R.string.custom_email_support);
        if (ValidationUtils.isNoEmpty(sSupportEmail)) {
            this.shareByEmail(sSubject, sBody, sSupportEmail);
        }
    }

    public void openExtApp_ComposeSupportEmail() {
        this.openExtApp_ComposeSupportEmail(null, null);
    }


    public void playSound_BookingUpdated() {
        soundManager.playSound(0);
    }

    public void playSound_MessageReceived() {
        soundManager.playSound(0);
    }


    public void playSound_ScanQROk() {
        soundManager.playSound(1);
    }

    public void setAddressToEditIsDestination(boolean addressToEditIsDestination) {
        this.addressToEditIsDestination = addressToEditIsDestination;
    }

    public boolean isAddressToEditIsDestination() {
        return addressToEditIsDestination;
    }

    public void setBookingsSynchronized(boolean bookingsSynchronized) {
        this.bookingsSynchronized = bookingsSynchronized;
    }

    public boolean areBookingsSynchronized() {
        return bookingsSynchronized;
    }

    public boolean hasToFillBookingBreaks(final Booking pBooking) {
        // Breaks need filling only when the booking has at least one. pBooking must not be null.
        BookingBreak[] bookingBreaks = pBooking.getBookingBreaks();
        return bookingBreaks != null && bookingBreaks.length > 0;
    }


    public boolean isDestinationRequired(final Booking pBooking) {
        return getAppCustomization().isDestinationRequired(pBooking);
    }

    public boolean askForDestination(final Booking pBooking) {
        // The destination is asked for when it is required or when customization always asks for
        // it.
        return isDestinationRequired(pBooking) || getAppCustomization().askAlwaysForDestination();
    }

    public void sendShareRequestEmail(Booking booking) {
        User passengerUser = null;
        // Any failure reading the user is ignored, and the name falls back to "-".
        try {
            passengerUser = getCurrentUser();
        } catch (Exception ex) {
        }

        final String sPassengerName = passengerUser == null ? "-" : passengerUser.getName();
        final String sMyFriendName = booking.getPassengerName();
        final String sBookingPickupDatetime = _getBookingDisplayPickupDatetime(booking);
        final String sPickupDesc = booking.getPickup() == null || booking.getPickup().getDesc() == null ? "" : booking.getPickup().getDesc();
        final String sDestinationDesc = booking.getDestination() == null || booking.getDestination().getDesc() == null ? "" : booking.getDestination().getDesc();

        // The argument order (friend, passenger, pickup time, pickup, destination) must match the
        // placeholders in the string resource.
        String sEmailBody = getContext().getString(R.string.requestsharebooking_body, sMyFriendName, sPassengerName, sBookingPickupDatetime, sPickupDesc, sDestinationDesc);
        shareByEmail(getString(R.string.requestsharebooking_subject), sEmailBody, booking.getPassengerEmail());
    }

    private void shareByEmail(String sSubject, String sBody, String sTargetEmailAddress) {
        if (sBody == null) sBody = "";
        // Subject and body are encoded so spaces, "&" and "?" cannot break the mailto query. The
        // address is inserted unencoded, and null subject or body become empty.
        String sMailTo = "mailto:" +
                sTargetEmailAddress +
                "?subject=" + Uri.encode(sSubject == null ? "" : sSubject) +
                "&body=" + Uri.encode(sBody);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(sMailTo));
        // If no app handles the mailto intent, the error is only logged.
        try {
            startActivity(emailIntent);
        }catch(Exception ex){
            Debug.e("Not email app found", ex);
        }
    }

    private String _getBookingDisplayPickupDatetime(final Booking pBook) {
        // The booking's server timezone is used, so the time shown is local to the pickup rather
        // than to the device.
        final Calendar calendar = GregorianCalendar.getInstance(pBook.getServerPickupTimezone());
        calendar.setTimeInMillis(pBook.getServerPickupTS());

        // The time part is in 24-hour form, for example 09:05.
        return String.format(getString(R.string.common_dateformat_date_long), calendar) + " " +
                String.format("%1$tH:%1$tM", calendar);
    }


    /**
     * Transfer bookings count only while alive. Parking and mobility bookings all count, and
     * transit tickets count unless null or flagged to be ignored on the badge. Two alive transfers
     * plus one dead, one parking booking and three tickets with one ignored give 2 + 1 + 2 = 5.
     */
    public int getCountActiveBookings() {
        int count = 0;
        ArrayList<Booking> transferBookings = appController.getTransferBookingManager().getCachedActiveBookings();
        if (transferBookings != null && transferBookings.size() > 0) {
            for (final Booking booking : transferBookings) {
                if (booking.isAlive()) {
                    count++;
                }
            }
        }

        ArrayList<ParkingBooking> activeParkingBookings = appController.getParkingBookingManager().getCachedActiveParkingBookings();

        if(activeParkingBookings!=null){
            count+=activeParkingBookings.size();
        }

        ArrayList<MobilityBooking> activeMobilityBookings = appController.getMobilityManager().getCachedActiveMobilityBookings();

        if(activeMobilityBookings!=null){
            count+=activeMobilityBookings.size();
        }

        ArrayList<TransitTicket> activeTickets = appController.getTransitManager().getCachedActiveTickets();
        if(activeTickets!=null && activeTickets.size()>0){
            for(TransitTicket ticket: activeTickets){
                if(ticket!=null && !ticket.isIgnoreOnBadge()){
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * This returns the alive transfer booking with the earliest pickup timestamp. On a tie the
     * earlier one in the list wins, because the comparison is strict. It returns null when there
     * is none or the controller is missing.
     */
    public Booking getNextBooking() {
        Booking nextBooking = null;
        if (appController != null && appController.getTransferBookingManager() != null) {
            ArrayList<Booking> transferBookings = appController.getTransferBookingManager().getCachedActiveBookings();
            if (transferBookings != null && transferBookings.size() > 0) {
                for (final Booking booking : transferBookings) {
                    if (booking.isAlive()) {
                        if (nextBooking == null) {
                            nextBooking = booking;
                        } else {
                            if (nextBooking.getServerPickupTS() > booking.getServerPickupTS()) {
                                nextBooking = booking;
                            }
                        }
                    }
                }
            }
        }
        return nextBooking;
    }


    /**
     * Subject and recipients are optional and are set only when non-null.
     */
    public ShareCompat.IntentBuilder getShareIntentBuilder(final String subject, final String body, String[] emailTo) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
        builder.setChooserTitle(getString(R.string.common_share));
        builder.setText(body);
        if (subject != null)
            builder.setSubject(subject);
        if (emailTo != null)
            builder.setEmailTo(emailTo);
        builder.setType("text/plain");
        return builder;
    }

    public boolean shareWithTargetApp(Intent sendIntent, String appTarget) {
        boolean hasFoundTargetApp = false;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                // Names are lowercased before the match, so appTarget must be lowercase to match
                // anything. The first matching activity wins, and its package is pinned on the
                // intent.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(appTarget) || resolveInfo.activityInfo.name.toLowerCase().contains(appTarget)) {
                    sendIntent.setPackage(resolveInfo.activityInfo.packageName);
                    hasFoundTargetApp = true;
                    break;
                }
            }
            if (hasFoundTargetApp) {
                startActivity(sendIntent);
            }
        }
        // Nothing is started when no app matches, so a false result leaves the caller free to fall
        // back.
        return hasFoundTargetApp;
    }

    public void addToCalendar(Calendar startCal, String title, long durationMillis, String locationDesc) {
        // The end time is start plus duration. A 10:00 start with 5,400,000 ms ends at 11:30. The
        // event timezone is taken from startCal.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startCal.getTimeInMillis() + durationMillis)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_TIMEZONE, startCal.getTimeZone().getID())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, locationDesc);
        // CUSTOM_APP_PACKAGE is only available from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.putExtra(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getApplicationInfo().packageName);
        }

        startActivity(intent);
    }

    @Override
    public void onPlayServicesError(final int resultCode, final boolean userResolvable) {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (userResolvable) {
                    // The Play Services dialog lets the user resolve the problem. Otherwise only a
                    // toast is shown.
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), resultCode, 0);
                    dialog.show();
                } else {
                    showToast(R.string.notifications_errorConnectingToPlayServices, true, 3);
                }
            }
        });
    }


    @Override
    public void onAppUpdateAvailable(final AppAvailableVersions availableVersions, final int currentVersionCode) {
        if(availableVersions!=null){
            this.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(currentVersionCode < availableVersions.getMinVersionCode()){
                        _showAvailableAppUpdateDialog(true);
                    }else if(currentVersionCode < availableVersions.getCurrentVersionCode()){
                        _showAvailableAppUpdateDialog(false);
                    }
                }
            });
        }
    }

    @Override
    public void onServerMaintenanceMessage(final ServerMaintenanceStatusMessage firstActiveMsg) {
        if(firstActiveMsg!=null){
            this.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showServerMaintenanceMessageDialog(firstActiveMsg);
                }
            });
        }
    }

    @Override
    public void onTransitSupplierTypeConfigUpdated() {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The instanceof check and the callback happen together under the lock.
                synchronized (lock) {
                    if (currentScene != null && currentScene instanceof ITransitSupplierTypeConfigListenerScene) {
                        ((ITransitSupplierTypeConfigListenerScene) currentScene).onTransitSupplierTypeConfigUpdated();
                    }
                }
            }
        });
    }

    @Override
    public void onCheckDeepLinkAuthCodeResult(final CheckDeeplinkAuthCodeResult result, final String error) {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null result counts as an error. The caller's message is shown when there is
                // one, and the generic string otherwise.
                if (result == null || result.isError()) {
                    String sErrorMessage = error;
                    if (StringUtils.isEmpty(sErrorMessage)) {
                        sErrorMessage = getString(R.string.addauth_error_generalErrorProcessingLinkAuthorization);
                    }
                    showToast(sErrorMessage, true, 3);
                }else{
                    if(result.isJustLinked()) {
                        showToast(R.string.addauth_msg_authLinkedOK, true, 1);
                    }
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh runs through AsyncUtils rather than on the UI thread.
                            // The default travel program is changed only when the link named a
                            // payment profile (id > 0) and the refresh returned a user without an
                            // error.
                            getAppController().getCommonBookingManager().refreshRemoteUserData(new RefreshUserDataCallback() {
                                @Override
                                public void onUserDataRefreshed(String sErrorMessage, User user) {
                                    if(result.getIdUserPaymentProfile()>0 && sErrorMessage==null && user!=null){
                                        PaymentProfile paymentProfile = user.getPaymentProfile(result.getIdUserPaymentProfile());
                                        if(paymentProfile!=null){
                                            // The first transfer travel program is preferred, with
                                            // the first supported program as the fallback. If
                                            // neither exists, the user data is left unchanged.
                                            TravelProgram travelProgram = paymentProfile.findFirstTransferTravelProgram();
                                            if(travelProgram==null){
                                                TravelProgram[] travelPrograms = paymentProfile.getSupportedTravelPrograms();
                                                if(travelPrograms!=null && travelPrograms.length>0){
                                                    travelProgram = travelPrograms[0];
                                                }
                                            }
                                            if(travelProgram!=null){
                                                user.setIdDefaultTravelProgram(travelProgram.getId());
                                                appController.updateCurrentUserData(user, true);
                                            }
                                        }
                                    }
                                }
                            }, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * A required dialog gets its own text and icon, cannot be cancelled, and has no "later"
     * button.
     */
    private void _showAvailableAppUpdateDialog(final boolean pRequired) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        final TextView view = (TextView) inflateView(R.layout.dlg_updateapp);
        if(pRequired){
            view.setText(R.string.updateApp_updateRequired);
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dialog_updaterequired, 0, 0);
        }
        dlgBuilder.setView(view)
                .setCancelable(!pRequired)
                .setPositiveButton(R.string.updateApp_updateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppInfoMarketPage();
                    }
                });
        if(!pRequired) {
            dlgBuilder.setNegativeButton(R.string.updateApp_updateLater, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = dlgBuilder.create();
        // Pressing back more than three times dismisses the dialog even when the update is required
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if(keyCode==KeyEvent.KEYCODE_BACK){
                                            if(event.getAction()==KeyEvent.ACTION_UP){
                                                // Only ACTION_UP is counted, so one back press adds
                                                // one even though it sends both a down and an up
                                                // event. The counter is a field, so presses add up
                                                // across every update dialog this controller shows.
                                                skipRequiredUpdateCounter++;
                                                if(skipRequiredUpdateCounter>3){
                                                    dialog.dismiss();
                                                    return true;
                                                }
                                            }
                                        }
                                        // Returning false leaves normal back handling in place: a
                                        // cancelable dialog closes, and a required one stays open
                                        // until the counter passes 3.
                                        return false;
                                    }
                                });
        dialog.show();
    }

    public void openAppInfoMarketPage() {
        // A plain Play Store https URL opens in the store app if installed, or in a browser.
        // Failures are not caught.
        String url = "https://play.google.com/store/apps/details?id=" + getContext().getApplicationInfo().packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void openThisAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Throwable ex) {
            Debug.w("Error opening app settings", ex);
        }
    }
}
