/*
 * Static helpers for the mobility screens. validateMobilityForBooking asks the booking manager on
 * a background thread whether the wallet can pay an amount. It then routes on the UI thread to the
 * mobility home, the payment profile editor or the wallet recharge screen, and tidies the
 * navigation stack afterwards. Booking statuses are mapped to display strings and color resources.
 * Map markers take their icons from a static cache guarded by the class lock, keyed by a small
 * integer code built from the vehicle's provider, the icon flags and a fuel bucket.
 */
package com.caldalio.umabase.ui.scenes.mobility.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.Currency;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.DisplayUtils;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class MobilityHelper {

    /**
     * Shared by every caller and read or written only inside the synchronized
     * _getCachedVehicleIcon, so the plain HashMap is never touched by two threads at once.
     */
    private static final HashMap<VehicleIconKey, BitmapDescriptor> VEHICLE_ICONS_CACHE = new HashMap<>(16);

    /**
     * Shows the optional progress bar, then starts the wallet validation in the background. Every
     * result is handled on the UI thread: a validated wallet goes to mobility home with
     * walletValidated set, no selected card opens the payment profile editor, offered amounts open
     * the wallet recharge screen, and anything else goes home with a warning. The flags are
     * written onto the caller's stateToNavigate object itself.
     */
    public static void validateMobilityForBooking(final TakseeUIController tuiController, final long idPaymentProfile,
            final long idTariffPlan, final double amountToValidate, final ProgressBar progressBar,
            final MobilityHomeState stateToNavigate, final boolean autoBookIfOk) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
        final ValidateWalletPaymentCallback callback = new ValidateWalletPaymentCallback() {
            @Override
            public void onValidateWalletPaymenyResult(final WalletPaymentValidationResult result, String error) {
                // Success needs both a null error and a result. A null result with no error falls
                // through to the generic error message in the else branch.
                if (error == null && result != null) {
                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setIndeterminate(false);
                                progressBar.setVisibility(View.GONE);
                            }

                            // Read before any navigation, so it names the screen that started the
                            // check, not the one navigated to.
                            int currentStateId = tuiController.getCurrentStateId();

                            if (result.isValidated()) {
                                if (stateToNavigate != null) {
                                    stateToNavigate.autoBooking = autoBookIfOk;
                                    stateToNavigate.walletValidated = true;
                                    tuiController.getNavigationController()
                                            .gotoMobilityHome(idPaymentProfile, idTariffPlan, stateToNavigate);
                                    // Removes that earlier state id from the nav stack after the
                                    // new home navigation, but only when the check was started
                                    // from the home state.
                                    if (currentStateId == TakseeUIController.STATE_MOBILITY_HOME) {
                                        tuiController.removeStateFromNavStack(currentStateId);
                                    }
                                }
                            } else {
                                //Wallet is not validated
                                if (result.getSelectedIdCard() <= 0) {
                                    tuiController.getNavigationController().gotoEditPaymentProfile(
                                            tuiController.getCurrentUser().getPaymentProfile(idPaymentProfile),
                                            new IPaymentProfileEditor() {
                                                @Override
                                                public void _editPaymentProfile(PaymentProfile paymentProfile) {
                                                    //Do nothing here
                                                }

                                                @Override
                                                public void onEditionFinished(PaymentProfile paymentProfile) {
                                                    // If the editor finishes without a card, auto
                                                    // booking is switched off so home does not try to
                                                    // book; with a card the caller's choice is kept.
                                                    if (paymentProfile.getIdCard() <= 0) {
                                                        stateToNavigate.autoBooking = false;
                                                    } else {
                                                        stateToNavigate.autoBooking = autoBookIfOk;
                                                    }
                                                    tuiController.getNavigationController()
                                                            .gotoMobilityHome(idPaymentProfile, idTariffPlan,
                                                                    stateToNavigate);
                                                    // Removes the editor and add-card states after
                                                    // returning home so that back does not reopen them.
                                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                                    if (currentStateId == TakseeUIController.STATE_MOBILITY_HOME) {
                                                        tuiController.removeStateFromNavStack(currentStateId);
                                                    }
                                                }
                                            }, true);
                                } else if (result.getAmountOptions() != null && result.getAmountOptions().length > 0) {
                                    User currUser = tuiController.getCurrentUser();

                                    if (currUser != null) {
                                        PaymentProfile payProfile = currUser.getPaymentProfile(idPaymentProfile);

                                        if (payProfile != null) {
                                            // Builds a detail from the stored profile and marks it
                                            // rechargeable with the server's options and currency
                                            // name, which the recharge screen shows.
                                            PaymentProfileDetail ppDetail =
                                                    PaymentProfileDetail.buildFromPP(payProfile);

                                            //Ask to recharge wallet
                                            ppDetail.setWalletRechargeable(true);
                                            ppDetail.setWalletAmountOptions(result.getAmountOptions());
                                            ppDetail.setWalletCurrency(result.getCurrency());

                                            // An unknown name or a failing lookup leaves wcurrency
                                            // null, and the balance is then formatted with the
                                            // euro constant.
                                            Currency wcurrency = null;
                                            try {
                                                wcurrency = Currency.getCurrencyByName(result.getCurrency());
                                            } catch (Exception ex) {
                                                //Ignore and default will be used
                                            }
                                            if (wcurrency == null) {
                                                wcurrency = Currency.EURO;
                                            }
                                            ppDetail.setWalletBalance(
                                                    wcurrency.formatAsSimplifiedNumber(result.getBalanceAmount()));

                                            tuiController.getNavigationController()
                                                    .gotoRechargeWallet(ppDetail, result.getStatusText(),
                                                            new UIRunnable() {
                                                                @Override
                                                                public void run(TakseeUIController childController) {
                                                                    stateToNavigate.autoBooking = autoBookIfOk;
                                                                    childController.getNavigationController()
                                                                            .gotoMobilityHome(idPaymentProfile,
                                                                                    idTariffPlan, stateToNavigate);
                                                                    childController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                                                    childController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                                                    // Also drops the recharge screen, so the stack
                                                                    // returns to where it was before the flow apart from
                                                                    // the new home state.
                                                                    childController.removeStateFromNavStack(TakseeUIController.STATE_STD_RECHARGE_WALLET);
                                                                    if (currentStateId == TakseeUIController.STATE_MOBILITY_HOME) {
                                                                        childController.removeStateFromNavStack(
                                                                                currentStateId);
                                                                    }
                                                                }
                                                            });
                                        }
                                    }
                                } else {
                                    //No more options, nothing more to do
                                    tuiController.getNavigationController()
                                            .gotoMobilityHome(idPaymentProfile, idTariffPlan, stateToNavigate);
                                    // Not validated and no way forward: the user still lands on
                                    // home, and the server's status text is shown as a warning.
                                    if (currentStateId == TakseeUIController.STATE_MOBILITY_HOME) {
                                        tuiController.removeStateFromNavStack(currentStateId);
                                    }
                                    tuiController.showToast(result.getStatusText(), true, TakseeUIController.MSGTYPE_WARNING);
                                }
                            }
                        }
                    });
                } else {
                    // Falls back to a generic string when the call gave neither a result nor an
                    // error message.
                    if (error == null) {
                        error = tuiController.getString(R.string.tbooking_error_errorValidatingWalletPayment);
                    }
                    // A final copy is needed because the parameter was reassigned above and the
                    // anonymous Runnable may only capture final or effectively final variables.
                    final String error1 = error;

                    tuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setIndeterminate(false);
                                progressBar.setVisibility(View.GONE);
                            }
                            tuiController.showToast(error1, true, TakseeUIController.MSGTYPE_ERROR);
                        }
                    });
                }
            }
        };

        // The network call runs off the UI thread; the callback above handles the result on
        // whichever thread it is called.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager()
                        .validateWalletPayment(tuiController.getContext(), amountToValidate, idPaymentProfile,
                                3, callback);
            }
        });
    }

    /**
     * Maps a booking status to its localized label. A status that matches no case returns null,
     * since there is no default branch.
     */
    public static String getBookingDisplayState(Context ctx, MobilityBooking booking) {
        String bookingState = null;
        switch (booking.getStatus()) {
            case MobilityBooking.STATUS_EXPIRED:
                bookingState = ctx.getString(R.string.mobilitybooking_state_expired);
                break;
            case MobilityBooking.STATUS_INITIAL:
                bookingState = ctx.getString(R.string.mobilitybooking_state_initial);
                break;
            case MobilityBooking.STATUS_STARTED:
                bookingState = ctx.getString(R.string.mobilitybooking_state_started);
                break;
            case MobilityBooking.STATUS_PAUSED:
                bookingState = ctx.getString(R.string.mobilitybooking_state_paused);
                break;
            case MobilityBooking.STATUS_FINISHED:
                bookingState = ctx.getString(R.string.mobilitybooking_state_finished);
                break;
            case MobilityBooking.STATUS_CANCELLED:
                bookingState = ctx.getString(R.string.mobilitybooking_state_cancelled);
                break;
        }

        return bookingState;
    }

    /**
     * Maps a booking status to a color resource id; the initial status and any unmatched status
     * both give blue.
     */
    public static int getBookingStateColorId(MobilityBooking booking) {
        int statusColorId = R.color.booking_blue;
        switch (booking.getStatus()) {
            case MobilityBooking.STATUS_EXPIRED:
                statusColorId = R.color.booking_grey;
                break;
            case MobilityBooking.STATUS_INITIAL:
                statusColorId = R.color.booking_blue;
                break;
            case MobilityBooking.STATUS_STARTED:
                statusColorId = R.color.booking_green;
                break;
            case MobilityBooking.STATUS_PAUSED:
                statusColorId = R.color.booking_yellow;
                break;
            case MobilityBooking.STATUS_FINISHED:
                statusColorId = R.color.booking_purple;
                break;
            case MobilityBooking.STATUS_CANCELLED:
                statusColorId = R.color.booking_red;
                break;
            default:
                statusColorId = R.color.booking_blue;
                break;
        }

        return statusColorId;
    }

    public static MarkerOptions buildVehicleMapMarker(TakseeUIController tuiController, MobilityVehicle vehicle,
            boolean detailed, boolean withStatus, boolean big) {
        // The 0.5 by 0.5 anchor centers the icon on the vehicle's coordinates instead of using the
        // bottom-center default.
        MarkerOptions opt = new MarkerOptions();

        opt.anchor(0.5f, 0.5f);
        opt.position(new LatLng(vehicle.getLat(), vehicle.getLon()));
        opt.icon(_getCachedVehicleIcon(tuiController, vehicle, detailed, withStatus, big));

        return opt;
    }

    /**
     * Synchronized on the class so the shared cache is read and filled atomically; two threads
     * missing the same key cannot both insert.
     */
    private static synchronized BitmapDescriptor _getCachedVehicleIcon(TakseeUIController tuiController,
            MobilityVehicle vehicle, boolean detailed, boolean withStatus, boolean big) {
        // These icons show the vehicle's own available count and status color, which the integer
        // key does not encode, so they are built fresh on every call.
        if (vehicle.isProviderBiciMad() && detailed && withStatus) {
            //Detailed BiciMad icons are built each time, not cached
            return _buildVehicleIcon(tuiController, vehicle, detailed, withStatus, big);
        }

        // Vehicles that produce the same key code share one descriptor, so the key must cover
        // every input that changes the chosen drawable.
        VehicleIconKey key = new VehicleIconKey(vehicle, detailed, withStatus, big);
        BitmapDescriptor icon = VEHICLE_ICONS_CACHE.get(key);
        if (icon == null) {
            icon = _buildVehicleIcon(tuiController, vehicle, detailed, withStatus, big);
            VEHICLE_ICONS_CACHE.put(key, icon);
        }

        return icon;
    }

    private static BitmapDescriptor _buildVehicleIcon(TakseeUIController tuiController, MobilityVehicle vehicle,
            boolean detailed, boolean withStatus, boolean big) {
        // Holds a drawable resource id for fromResource. It stays 0 only on the layout-built path,
        // where icon is set instead.
        int iconSizeId = 0;
        BitmapDescriptor icon = null;

        if (vehicle.isProviderMuving()) {
            if (detailed) {
                // Fuel buckets: 70 or more is full, above 30 is mid, otherwise low. For example 70
                // gives full, 30.5 gives mid and exactly 30 gives low. big only matters when the
                // status is shown.
                iconSizeId = withStatus ? (vehicle.getFuelStatePercentage() >= 70f ?
                        (big ? R.drawable.ic_mapmarker_muving_full_big : R.drawable.ic_mapmarker_muving_full) :
                        vehicle.getFuelStatePercentage() > 30f ?
                                (big ? R.drawable.ic_mapmarker_muving_mid_big : R.drawable.ic_mapmarker_muving_mid) :
                                (big ? R.drawable.ic_mapmarker_muving_low_big
                                        : R.drawable.ic_mapmarker_muving_low)) : R.drawable.ic_mapmarker_muving;
            } else {
                iconSizeId = R.drawable.ic_mapmarker_muving_dot;
            }
        } else if (vehicle.isProviderECooltra()) {
            // Uses the same fuel thresholds and big handling as the first provider, written as a
            // single nested conditional.
            iconSizeId = detailed ? (withStatus ? (vehicle.getFuelStatePercentage() >= 70f ?
                    (big ? R.drawable.ic_mapmarker_ecooltra_full_big : R.drawable.ic_mapmarker_ecooltra_full) :
                    vehicle.getFuelStatePercentage() > 30f ?
                            (big ? R.drawable.ic_mapmarker_ecooltra_mid_big : R.drawable.ic_mapmarker_ecooltra_mid) :
                            (big ? R.drawable.ic_mapmarker_ecooltra_low_big
                                    : R.drawable.ic_mapmarker_ecooltra_low)) : R.drawable.ic_mapmarker_ecooltra)
                    : R.drawable.ic_mapmarker_ecooltra_dot;
        } else if (vehicle.isProviderBiciMad()) {
            if (detailed) {
                if (withStatus) {
                    //Built from a layout showing the available vehicles
                    iconSizeId = 0;
                    // The only branch that builds a bitmap at runtime instead of loading a
                    // drawable.
                    icon = BitmapDescriptorFactory
                            .fromBitmap(_buildBicimadVehicleComplexIcon(tuiController, vehicle, big));
                } else {
                    iconSizeId = R.drawable.ic_mapmarker_bicimad;
                }
            } else {
                iconSizeId = R.drawable.ic_mapmarker_bicimad_dot;
            }
        } else {
            // A vehicle that matches no provider check gets the first provider's dot icon.
            iconSizeId = R.drawable.ic_mapmarker_muving_dot;
        }

        // A prebuilt bitmap icon takes priority; otherwise the descriptor comes from the chosen
        // drawable id.
        return icon == null ? BitmapDescriptorFactory.fromResource(iconSizeId) : icon;
    }

    private static Bitmap _buildBicimadVehicleComplexIcon(TakseeUIController tuiController, MobilityVehicle vehicle,
            boolean big) {
        // captureView reads and rewrites this view's layout params, so the inflated view must
        // carry them; the false flag keeps it out of the root panel.
        RelativeLayout vIcon =
                (RelativeLayout) tuiController.inflateView(R.layout.item_bicimadicon, tuiController._getRootPanel(),
                        false);

        TextView txtNumber = (TextView) vIcon.findViewById(R.id.itembicimadicon_txt);
        txtNumber.setText(Integer.toString(vehicle.getAvailableVehicles()));
        View vStatus = vIcon.findViewById(R.id.itembicimadicon_v_line);
        // Color.parseColor throws IllegalArgumentException if the status color string is not in a
        // form it accepts.
        vStatus.setBackgroundColor(Color.parseColor(vehicle.getAvailabilityStatusColor()));

        // The bitmap is 44 by 52 dp when big and 36 by 40 dp otherwise, converted to pixels for
        // the current display.
        return captureView(vIcon, DisplayUtils.dp2px(tuiController.getContext().getResources(), big ? 44f : 36f),
                DisplayUtils.dp2px(tuiController.getContext().getResources(), big ? 52f : 40f));
    }

    /**
     * Renders a view that is not attached anywhere into a bitmap. It sets fixed layout params,
     * measures with EXACTLY specs, lays out at the origin and then draws. Drawing before measure
     * and layout would produce an empty or wrongly sized image.
     */
    private static Bitmap captureView(View v, int width, int height) {
        ViewGroup.LayoutParams vglp = v.getLayoutParams();
        vglp.width = width;
        vglp.height = height;

        v.setLayoutParams(vglp);
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Clearing to transparent keeps the parts the layout does not paint see-through on the
        // map.
        b.eraseColor(Color.TRANSPARENT);
        v.draw(new Canvas(b));

        return b;
    }

    /**
     * Equality and hashing depend only on the integer code, so two keys are equal exactly when
     * their codes match.
     */
    private static class VehicleIconKey {
        private final int hc;

        public VehicleIconKey(MobilityVehicle vehicle, boolean detailed, boolean withStatus, boolean big) {
            // Provider digit is 1, 2 or 3 from the provider checks, and 0 when none match.
            int hcHolder = 0;
            if (vehicle.isProviderMuving()) {
                hcHolder = 1;
            } else if (vehicle.isProviderBiciMad()) {
                hcHolder = 2;
            } else if (vehicle.isProviderECooltra()) {
                hcHolder = 3;
            }

            // Worked trace: provider digit 3, detailed, with status, big and fuel 80 gives 3, then
            // 23, then 73, then 273. Without detail the code stays between 0 and 3, and big counts
            // only when the status is shown, matching how the icon is chosen.
            if (detailed) {
                hcHolder = 20 + hcHolder;
                if (withStatus) {
                    if (big) {
                        hcHolder = 50 + hcHolder;
                    }

                    // These thresholds match _buildVehicleIcon, so a cached icon always fits its
                    // fuel bucket.
                    if (vehicle.getFuelStatePercentage() >= 70f) {
                        hcHolder = 200 + hcHolder;
                    } else if (vehicle.getFuelStatePercentage() > 30f) {
                        hcHolder = 500 + hcHolder;
                    } else {
                        hcHolder = 900 + hcHolder;
                    }
                }
            }

            hc = hcHolder;
        }

        @Override
        public int hashCode() {
            return hc;
        }

        @Override
        public boolean equals(Object compareObj) {
            if (!(compareObj instanceof VehicleIconKey)) {
                return false;
            }

            return hc == ((VehicleIconKey) compareObj).hc;
        }
    }
}
