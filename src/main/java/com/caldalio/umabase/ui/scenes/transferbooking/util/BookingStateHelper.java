/*
 * Static helpers that turn a `Booking` into the colors and texts the booking UI shows. The text
 * methods share one branching scheme. An uncommitted SENT booking counts as a request. A CONFIRMED
 * or committed booking is split into travelling, tracked (cab on its way) and plain confirmed.
 * CANCELLED and DONE come last. The remaining methods drive the payment error flows: a
 * one-at-a-time dialog for an incomplete payment profile, web authentication for wallet payment
 * validation, and a wallet recharge after a low-balance error. Each flow trims add-card,
 * edit-profile and recharge states from the navigation stack when it finishes.
 */
package com.caldalio.umabase.ui.scenes.transferbooking.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetPaymentProfileDetailsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BookingStateHelper {


    /**
     * The order of checks decides the color. Travelling wins even over confirmed, so a travelling
     * booking is yellow. Committed bookings are green before the cancelled or done checks are
     * reached. A null booking, or any state that matches nothing, falls through to blue.
     */
    public static int getBookingColorId(Booking booking){

        if (booking != null){
            if (booking.isCustomerTravelling()){
                return R.color.booking_yellow;
            }
            // Confirmed
            if (booking.getState() == Booking.STATE_CONFIRMED || booking.isCommitted()) {
                return R.color.booking_green;
            }
            // Cancelled
            if (booking.getState() == Booking.STATE_CANCELLED){
                return R.color.booking_red;
            }
            // Completed
            if (booking.getState() == Booking.STATE_DONE){
                return R.color.booking_purple;
            }
        }

        //Requested
        return R.color.booking_blue;
    }

    /**
     * Expects a non-null booking. Most states show the pickup description. Missing pickup data is
     * caught and leaves "". Confirmed bookings show the destination while travelling, or the
     * assigned car while tracking.
     */
    public static String getBookingMainText(Context context, Booking booking){
        String str = "";

        // Committed bookings skip this branch even when SENT, so they get the confirmed texts.
        if (booking.getState() == Booking.STATE_SENT && !booking.isCommitted()) {
            // Booking Request
            try {
                str = booking.getPickup().getDesc();
            } catch (Exception e) {
            }
        } else if (booking.getState() == Booking.STATE_CONFIRMED || booking.isCommitted()) {
            // Booking Confirmed
            if (booking.isCustomerTravelling()){

                if (booking.getDestination() != null){
                    str = booking.getDestination().getDesc();
                }
                else{
                    // A travelling booking with no destination shows the localized "no
                    // destination" text instead of an empty line.
                    str = context.getString(R.string.bookingstate_noDestination);
                }
            }
            else if (booking.isTrackingAvailable()){

                if (StringUtils.isNoEmpty(booking.getAssignedCarId())) {
                    str = booking.getAssignedCarId();
                }
                if (!StringUtils.isEmpty(booking.getAssignedCarDesc())) {
                    // The separator is added only when a car id came first. Example: id "123" and
                    // description "White sedan" give "123 - White sedan"; with no id the result is
                    // just "White sedan".
                    if (str.length() > 0) {
                        str = str + " - ";
                    }
                    str += booking.getAssignedCarDesc();
                }
            }
            else {
                try {
                    str = booking.getPickup().getDesc();
                } catch (Exception e) {
                }
            }
        }  else if (booking.getState() == Booking.STATE_CANCELLED) {
            // Booking Cancelled
            try {
                str = booking.getPickup().getDesc();
            } catch (Exception e) {
            }
        }  else if (booking.getState() == Booking.STATE_DONE) {
            // Booking Completed
            try {
                str = booking.getPickup().getDesc();
            } catch (Exception e) {
            }
        }



        return str;
    }

    /**
     * Mirrors `getBookingMainText`. Where the main text shows the pickup, this returns the
     * destination description. Travelling and tracked bookings get "". A missing destination is
     * caught and falls through to the final "".
     */
    public static String getBookingSecondaryText(Booking booking){

        if (booking.getState() == Booking.STATE_SENT && !booking.isCommitted()) {
            // Booking Request
            try {
                return booking.getDestination().getDesc();
            } catch (Exception e) {
            }
        } else if (booking.getState() == Booking.STATE_CONFIRMED || booking.isCommitted()) {
            // Booking Confirmed
            if (booking.isCustomerTravelling()){

               return "";
            }
            else if (booking.isTrackingAvailable()){

                return "";
            }
            else {

                try {
                    return booking.getDestination().getDesc();
                } catch (Exception e) {
                }
            }
        }  else if (booking.getState() == Booking.STATE_CANCELLED) {
            // Booking Cancelled
            try {
                return booking.getDestination().getDesc();
            } catch (Exception e) {
            }
        }  else if (booking.getState() == Booking.STATE_DONE) {
            // Booking Completed
            try {
                return booking.getDestination().getDesc();
            } catch (Exception e) {
            }
        }

        return "";
    }

    /**
     * When `showDriverSMS` is true and a status text exists, the status text alone is shown.
     * Otherwise a localized state label is used, with any status text appended on a new line; for
     * example, a plain confirmed booking with status "Gate 3" becomes the confirmed label, then
     * "\nGate 3".
     */
    public static String getBookingDisplayState(Context context, Booking booking, boolean showDriverSMS){

        String str;

        if (showDriverSMS && StringUtils.isNoEmpty(booking.getStatusText())){

            str = booking.getStatusText();
        }
        else {
            if (booking.getState() == Booking.STATE_SENT && !booking.isCommitted()) {
                // Booking Request

                if (booking.isDispatching()){
                    str = context.getString(R.string.bookingstate_dispatching);
                }
                else {
                    str = context.getString(R.string.bookingstate_requested);
                }
            } else if (booking.getState() == Booking.STATE_CONFIRMED || booking.isCommitted()) {
                // Booking Confirmed
                if (booking.isCustomerTravelling()){
                    str = context.getString(R.string.bookingstate_travelling);
                }
                else if (booking.isTrackingAvailable() && !booking.shouldBeStarted(System.currentTimeMillis())){
                    //Booking is in process
                    str = context.getString(R.string.bookingstate_cab_arriving);
                }
                else {
                    str = context.getString(R.string.bookingstate_confirmed);
                }
            }  else if (booking.getState() == Booking.STATE_CANCELLED) {
                // Booking Cancelled
                str = context.getString(R.string.bookingstate_cancelled);
            }  else if (booking.getState() == Booking.STATE_DONE) {
                // Booking Completed
                str = context.getString(R.string.bookingstate_done);
            }
            else {
                // Unknown states give an empty label; any status text is still appended below, so
                // the result starts with a newline.
                str = "";
            }
            if (StringUtils.isNoEmpty(booking.getStatusText())){
                str = str + "\n" + booking.getStatusText();
            }
        }

        return str;
    }

    /**
     * Expects a non-null booking. Requests, finished and cancelled bookings show the price if one
     * is set, otherwise the pickup time. Confirmed bookings show an ETA chosen in the branches
     * below.
     */
    public static String getBookingDisplayTime(Context context, Booking booking){

        String str;

        // DONE and CANCELLED are matched here even when committed, so the confirmed branch only
        // sees committed or CONFIRMED bookings in other states.
        if ((!booking.isCommitted() && booking.getState() == Booking.STATE_SENT) ||
                (booking.getState() == Booking.STATE_DONE) ||
                (booking.getState() == Booking.STATE_CANCELLED) ){

            if (ValidationUtils.isNoEmpty(booking.getPriceStr())) {

                //If price, show it
                str = booking.getPriceStr();
            }
            else{

                str = _getBookingDisplayPickupTime(booking, context);
            }
        }
        else if (booking.getState() == Booking.STATE_CONFIRMED || booking.isCommitted()) {
            // Booking Confirmed
            if (booking.isCustomerTravelling()){
                // A server-provided display string is preferred; otherwise a positive minute count
                // is formatted, and zero or negative minutes give "".
                if (StringUtils.isNoEmpty(booking.getDisplayDestinationETAMins())){
                    str = booking.getDisplayDestinationETAMins();
                }
                else if(booking.getDestinationETAMins() > 0){
                    str = context.getString(R.string.common_duration_minutes,
                            booking.getDestinationETAMins());
                }
                else {
                    str = "";
                }
            }
            else if (booking.isTrackingAvailable() && !booking.shouldBeStarted(System.currentTimeMillis())){
                //Booking is in process
                //Show picked up ETA
                if (StringUtils.isNoEmpty(booking.getDisplayPickupETAMins()) && !booking.isCabAtDoor()){
                    str = booking.getDisplayPickupETAMins();
                }
                else{
                    // A negative pickup ETA falls back to the scheduled pickup time.
                    if (booking.getPickupETAMins() < 0) {
                        str = _getBookingDisplayPickupTime(booking, context);
                    }
                    else{

                        int _eta = booking.getPickupETAMins();

                        // Example: an ETA of 7 shows the minutes string with 7. An ETA of 1 or 0,
                        // or a cab at the door, shows the "car coming" text.
                        if (_eta > 1 && !booking.isCabAtDoor()) {
                            //Set the eta and the displayed eta
                            str =
                                    context.getString(R.string.common_duration_minutes, _eta);
                        }
                        else {
                            str = context.getString(R.string.bookingdetails_car_comming); //is coming or at the door
                        }
                    }
                }
            }
            else{
                //Not tracking
                str = _getBookingDisplayPickupTime(booking, context);
            }
        }
        else {
            str = "";
        }

        return str;
    }

    /**
     * The subtitle under the time from `getBookingDisplayTime`, built from the same state
     * branches. Priced bookings with a known payment method show that method; otherwise the pickup
     * date is shown.
     */
    public static String getBookingDisplayTimeSubtitle(Context context, Booking booking){

        String str;

        if ((!booking.isCommitted() && booking.getState() == Booking.STATE_SENT) ||
                (booking.getState() == Booking.STATE_DONE) ||
                (booking.getState() == Booking.STATE_CANCELLED)){

            if (ValidationUtils.isNoEmpty(booking.getPriceStr()) && ValidationUtils.isNoEmpty(booking.getPaymentMethodDescription())) {

                //If price, show the payment method
                str = booking.getPaymentMethodDescription();
            }
            else {
                str = _getBookingDisplayPickupDate(booking, context);
            }
        }
        else if (booking.getState() == Booking.STATE_CONFIRMED || booking.isCommitted()) {
            // Booking Confirmed
            if (booking.isCustomerTravelling()){
                if (StringUtils.isNoEmpty(booking.getDisplayDestinationCabDist())){
                    str = booking.getDisplayDestinationCabDist();
                }
                else if (booking.getDestinationETAMins() > 0 &&  booking.getDestCabDistM() > 0){

                    str = context.getString(R.string.common_distance_km,
                            booking.getDestCabDistM() / 1000.0);
                }
                else{
                    str = "";
                }
            }
            else if (booking.isTrackingAvailable() && !booking.shouldBeStarted(System.currentTimeMillis())){
                //Booking is in process
                //Show picked up ETA
                if (StringUtils.isNoEmpty(booking.getDisplayPickupCabDist()) && !booking.isCabAtDoor()){
                    str = booking.getDisplayPickupCabDist();
                }
                else if (booking.getPickupETAMins() >= 0  && !booking.isCabAtDoor()){
                    if (booking.getPickupCabDistM() > 0){
                        str = context.getString(R.string.common_distance_km,
                                booking.getPickupCabDistM() / 1000.0);
                    }
                    else{
                        str = "";
                    }
                }
                else{
                    str = _getBookingDisplayPickupDate(booking, context);
                }
            }
            else{
                //Not tracking
                str = _getBookingDisplayPickupDate(booking, context);
            }
        }
        else {
            str = "";
        }
        return str;
    }

    /**
     * A zero pickup timestamp on a live booking means ASAP. Any other case formats the server
     * pickup timestamp in the server pickup time zone as 24-hour hours and minutes, for example
     * 14:05. The ASAP test uses `getPickupTS`, but the time shown comes from `getServerPickupTS`.
     */
    private static String _getBookingDisplayPickupTime(Booking booking, Context context){

        String str;

        if (booking.getPickupTS() == 0 && booking.isAlive()) {
            //ASAP Booking
            str = context.getString(R.string.bookingdetails_asap);
        }
        else{

            final Calendar calendar = GregorianCalendar.getInstance(booking.getServerPickupTimezone());
            calendar.setTimeInMillis(booking.getServerPickupTS());

            str = String.format("%1$tH:%1$tM", calendar);
        }

        return str;
    }

    private static String _getBookingDisplayPickupDate(Booking booking, Context context){
        final Calendar calendar = GregorianCalendar.getInstance(booking.getServerPickupTimezone());
        calendar.setTimeInMillis(booking.getServerPickupTS());

        // The localized pattern takes the calendar as its single argument. It is evaluated in the
        // server pickup time zone, so the date matches the time shown by
        // `_getBookingDisplayPickupTime`.
        return String.format(context.getString(R.string.common_dateformat_date_long), calendar);
    }

    //-------------------------------------------------------------------------------------

    public static String getPickpDateSubtitle(Booking booking, Context ctx){

        // Unlike the helpers above, this uses the device default time zone and `getPickupTS`. A
        // zero timestamp gives the ASAP subtitle; any other value gives the formatted date, a
        // space and HH:MM.
        String subTitle;
        if (booking.getPickupTS() == 0){
            subTitle = ctx.getString(R.string.bookingmap_actionNext_asapSubtitle);
        }
        else{
            //Set date - time subtitle
            final Calendar pickupCal = new GregorianCalendar();
            pickupCal.setTimeInMillis(booking.getPickupTS());

            subTitle = FormatterUtils.formatPickupDate(ctx, pickupCal) + " " + FormatterUtils.formatDateTimeHHMM(pickupCal);
        }

        return subTitle;
    }


    //Avoid launching several times the dialog
    private static volatile boolean showingProfileIncompleteBookingError;
    /**
     * Shows a dialog that leads to the payment settings of an incomplete payment profile.
     */
    public static void showProfileIncompleteBookingError(final TakseeUIController tuiController, final String errorMsg, final long ppId) {


        // The flag is raised before the dialog is built, so further calls do nothing until the
        // dismiss listener or the catch block lowers it again.
        if (!showingProfileIncompleteBookingError) {
            showingProfileIncompleteBookingError = true;

            try {
                final AlertDialog.Builder bld = DialogUtils.getCompatAlertBuilder(tuiController.getActivity());
                bld.setMessage(errorMsg);
                bld.setPositiveButton(R.string.bookingmap_error_incompletepp_gotopaymentsetup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        PaymentProfile incompletePP = null;
                        // A `ppId` of 0, no current user, or an unknown profile all lead to the
                        // general payment settings instead of the profile editor.
                        if (ppId != 0) {
                            //Try get incomplete pp
                            User currUser = tuiController.getCurrentUser();
                            if (currUser != null) {
                                incompletePP = currUser.getPaymentProfile(ppId);
                            }
                        }

                        if (incompletePP == null) {
                            //Go to payment settings
                            tuiController.getNavigationController().gotoPaymentConfig();
                        } else {
                            //Go to PaymentProfile edit
                            tuiController.getNavigationController().gotoEditPaymentProfile(incompletePP, new IPaymentProfileEditor() {
                                @Override
                                public void _editPaymentProfile(PaymentProfile pp) {
                                    //Noop
                                }

                                @Override
                                public void onEditionFinished(PaymentProfile editedProfile) {
                                    // The add-card and edit states are removed both before and
                                    // after stepping back, so neither is left on the navigation
                                    // stack whichever of them was current.
                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                    tuiController.backToPrevState();

                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                }
                            });
                        }

                    }
                });
                bld.setNegativeButton(R.string.bookingmap_error_incompletepp_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dlg = bld.create();
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Both buttons call `dismiss`, so this listener is the single place the guard flag
                // is cleared after a dialog was shown.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showingProfileIncompleteBookingError = false;
                    }
                });
                dlg.show();
            } catch (Throwable e) {
                //Dialog could not be shown, fall back to a toast
                showingProfileIncompleteBookingError = false;

                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        }
    }

    public static boolean needsValidateWalletBookingPayment(Booking booking){

        // A null booking gives false. Otherwise the result is true only when the selected product
        // type has a positive amount to validate.
        return (booking != null && booking.getProductType(booking.getSelectedProductTypeId()).getAmountToValidate() > 0);
    }

    /**
     * Hands the user to web authentication. On success the current booking is reset, the app goes
     * home, and the booking identified by `paymentValidationBookingId` is reloaded so its details
     * can be opened. On cancellation or error the app only goes home.
     */
    public static void processOnBookingPaymentValidationRequired(final TakseeUIController tuiController, String errorWebAuthMessage, final long paymentValidationBookingId){

        final Runnable gotoHome = new Runnable() {
            @Override
            public void run() {
                //Reset the current transfer booking
                tuiController.getAppController().getTransferBookingManager().resetCurrentBooking();
                tuiController.getNavigationController().gotoHome();


                //Reload the booking from server and show its details
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        Booking b = null;
                        try {
                            b = tuiController.getAppController().getTransferBookingManager().getBookingFromServer(paymentValidationBookingId, false);
                        }
                        catch (Throwable ignored) {
                        }
                        if (b != null){
                            // A final copy is needed so the UI-thread runnable can capture the
                            // fetched booking.
                            final Booking _b = b;
                            tuiController.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    tuiController.getNavigationController().gotoBookingDetails(_b);
                                }
                            });
                        }
                    }

                });
            }
        };

        final Runnable errHandler= new Runnable() {
            @Override
            public void run() {
                //In case of cancellation or error, go home
                tuiController.getNavigationController().gotoHome(true);
            }
        };

        //Trigger on browser process
        tuiController.getNavigationController().gotoWebAuthentication(errorWebAuthMessage, gotoHome, errHandler, false);
    }

    /**
     * A payment profile detail error
     */
    public static void processBookingIsProfileIncompleteError(TakseeUIController tuiController, String errorMsg, long ppId) {

        // The toast is always shown. Navigation to the profile editor happens only for a positive
        // `ppId`, a current user with a positive id, and a profile found under that id.
        tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
        if (ppId > 0) {
            PaymentProfile incompletePP = null;

            //Try get incomplete pp
            User currUser = tuiController.getCurrentUser();
            if (currUser != null && currUser.getId() > 0) {
                incompletePP = currUser.getPaymentProfile(ppId);
            }

            if (incompletePP != null) {
                //Go to PaymentProfile edit
                tuiController.getNavigationController().gotoEditPaymentProfile(incompletePP, new IPaymentProfileEditor() {

                    @Override
                    public void _editPaymentProfile(PaymentProfile pp) {
                        //NOP
                    }

                    @Override
                    public void onEditionFinished(PaymentProfile editedProfile) {
                        // Add-card is removed before stepping back, and edit-profile and add-card
                        // after it, so the stack returns to the screen that raised the error.
                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                        tuiController.backToPrevState();

                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                    }
                });
            }
        }
    }

    public static void processBookingIsLowBalanceWalletError(final TakseeUIController tuiController, final String error, final long ppId){

        // The error toast always appears. The recharge flow starts only for a positive `ppId`.
        tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
        if (ppId > 0){
            //Go to wallet recharge

            final GetPaymentProfileDetailsCallback getProfileDetailCallback = new GetPaymentProfileDetailsCallback() {

                @Override
                public void onGetPaymentProfileDetailsResult(final PaymentProfileDetail detail, final String ppDetailError) {
                    // The callback may arrive off the UI thread, so both the error toast and the
                    // navigation are posted to the UI thread.
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ppDetailError != null){

                                tuiController.showToast(ppDetailError, true, TakseeUIController.MSGTYPE_ERROR);
                            }
                            else {
                                // The recharge screen gets the fetched profile detail and the
                                // original error text. On completion the edit, add-card and
                                // recharge states are removed both before and after stepping back.
                                tuiController.getNavigationController().gotoRechargeWallet(detail, error, new UIRunnable() {
                                    @Override
                                    public void run(TakseeUIController tuiController) {
                                        //Remove the booking and wallet states from the stack
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_RECHARGE_WALLET);
                                        tuiController.backToPrevState();
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_RECHARGE_WALLET);
                                    }
                                });
                            }
                        }
                    });
                }
            };

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The payment profile details request is started from a background thread; its
                    // result comes back through `getProfileDetailCallback`.
                    tuiController.getAppController().getCommonBookingManager().getPaymentProfileDetails(tuiController.getContext(), ppId, getProfileDetailCallback);
                }
            });
        }

    }

}
