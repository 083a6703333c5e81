/*
 * Callback interface for a UI-side listener of the app controller, covering deep-link auth
 * results, server maintenance notices, incoming text and SMS payloads, parking and taxi booking
 * updates, payment debt, app updates, shared route changes, transit ticket validation and offline
 * mode. It also exposes the listener's visibility, its Application and main Activity, and
 * runOnUIThread for posting work to the UI thread. All route tracking, Bluetooth LE, battery,
 * location and user callbacks are inherited from BaseAppControllerClient.
 */
package com.caldalio.umabase.controller;

import android.app.Activity;
import android.app.Application;

import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.transit.TransitPassPendingValidation;
import com.caldalio.umabase.model.user.CheckDeeplinkAuthCodeResult;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.util.AppAvailableVersions;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;

public interface AppControllerListener extends BaseAppControllerClient {

    boolean isVisible();

    Application getApplication();

    Activity getMainActivity();

    void onCheckDeepLinkAuthCodeResult(CheckDeeplinkAuthCodeResult result, String data);

    void onServerMaintenanceMessage(ServerMaintenanceStatusMessage message);

    void onTextMessageReceived(String payload);

    void onVerificationSMSReceived(String payload);

    void onParkingBookingPaymentMethodUpdated(ParkingBooking parkingBooking);

    void onParkingBookingUpdated(ParkingBooking parkingBooking);

    void onPlayServicesError(int errorCode, boolean resolvable);

    void onTaxiTrackingAvailable(Booking booking, String payload);

    void onPaymentDebt(PaymentProfile paymentProfile);

    void onAppUpdateAvailable(AppAvailableVersions result, int flags);

    void onSharedRouteUpdated(DriverRoute result, String payload);

    void onBookingUpdated(Booking booking, String event, boolean replaceInList);

    void onBookingPaymentMethodUpdated(Booking booking);

    void onSharedRouteAsPassengerUpdated(long timestamp, String routeCode, long routeId, long routeOwnerId, String routeOwnerName);

    /**
     * Gives callers on background threads a way to hand work to the listener so that the Runnable
     * runs on the UI thread.
     */
    void runOnUIThread(Runnable runnable);

    void onTransitSupplierTypeConfigUpdated();

    void onProcessTransitTicketValidationByBT(boolean isTicketValid, String reason, TransitPassPendingValidation transitPassPendingValidation);

    void onOfflineModeChanged(boolean offlineMode);

    void _closeShareRouteService();
}
