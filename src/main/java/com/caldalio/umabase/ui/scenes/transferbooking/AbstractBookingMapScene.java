package com.caldalio.umabase.ui.scenes.transferbooking;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.managers.GeoCoderManager;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.BookingValidation;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.google.android.gms.maps.model.CameraPosition;

import java.text.SimpleDateFormat;

/**
 * Base for map-based booking scenes. It holds the camera distance check, booking and pickup time
 * validation, the location provider prompt and a background reverse-geocoding worker.
 */
public abstract class AbstractBookingMapScene extends Scene {
    //1- Const's
    protected static final double MAX_DISTANCE_DELTA_DEGREES = 0.0003d; //Margen de error para el cálculo de la distancia (en grados) de la dirección seleccionada en el último momento por el usuario a la actual posición de la cámara

    //2- Utils
    protected final SimpleDateFormat DF =new SimpleDateFormat(getString(R.string.bookingmap_when_dateformat));

    public AbstractBookingMapScene(TakseeUIController tuiController
        , int layoutId, int titleId, int navigationAction, int navigationActionIco, boolean addStackDebugLabel) {

        super(tuiController, layoutId, titleId, navigationAction, navigationActionIco, addStackDebugLabel);
    }

    /**
     * Evitamos que se vuelva a resolver la dirección seleccionada por el usuario por la posición de la cámara
     * a no ser que se haya cumplido la siguiente condición:
     * 1) La cámara ha cambiado de posición una distancia en grados de latitud o longitud mayor a MAX_DISTANCE_DELTA_DEGREES
     */
    protected boolean _cameraIsFarEnoughtFromCurrentAddress(CameraPosition camera, BookingAddress bookingAddress){
        return _cameraIsFarEnoughtFromCurrentAddress(camera, bookingAddress.getLatitude(), bookingAddress.getLongitude(), MAX_DISTANCE_DELTA_DEGREES);
    }

    /**
     * Each axis is compared on its own rather than as a combined distance. The comparison is
     * strict. With 0.0003, a camera 0.0002 off in both latitude and longitude is not far enough,
     * and neither is one exactly 0.0003 off.
     */
    protected boolean _cameraIsFarEnoughtFromCurrentAddress(CameraPosition camera, double adddressLatitude, double addressLongitude, double maxDistanceDeltaDegrees){
        double deltaDegreesLat = abs(camera.target.latitude - adddressLatitude);
        double deltaDegreesLon = abs(camera.target.longitude - addressLongitude);

        return deltaDegreesLat > maxDistanceDeltaDegrees || deltaDegreesLon > maxDistanceDeltaDegrees;
    }

    /**
     * Devuelve la URL de autenticación web
     */
    protected String _getWebAuthURL(Booking booking){
        // A null booking is sent as profile id 0.
        long profileId = booking == null ? 0L : booking.getPaymentProfileId();
        return tuiController.getWebAuthURL(profileId);
    }

    /**
     * Valida la reserva; la personalización de la app puede añadir sus propios errores
     *
     * @param booking Reserva
     * @param chequearOperadoraTarjeta si se comprueba que el perfil de pago está completo
     * @return validación con el mensaje de error, o con null si la reserva es válida
     */
    protected BookingValidation validateBooking(Booking booking, boolean chequearOperadoraTarjeta) {
        //0- Localize errors manually
        String err = null;
        // If err stays null after this check, the pickup is non-null with coordinates, so the next
        // line can dereference it.
        if (booking.getPickup() == null || !booking.getPickup().hasCoords())
            err = getString(R.string.bookingmap_error_noPickup);
        if (err == null && booking.getPickup().isUnsolvedCurrentUserLocation())
            err = getString(R.string.bookingmap_error_unresolvedPickup);

        //1- Check payment profile
        boolean profileIncomplete = false;
        // An id of 0 or less means no profile is selected. The user is refreshed in the background
        // so a later validation can see newly added profiles. A payment profile error here
        // replaces any pickup error set above.
        if (booking.getPaymentProfileId() <= 0) {
            _refreshUserInBackground();
            err = getString(R.string.bookingmap_error_noPaymentProfile);
        } else {
            //2- Localize marked like incompletes payment profiles
            User user = tuiController.getCurrentUser();
            // Without a current user, the selected profile is not checked at all.
            if (user != null) {
                PaymentProfile selProfile = user.getPaymentProfile(booking.getPaymentProfileId());
                // The id is not in the cached user, so refresh and report the profile as missing.
                if (selProfile == null) {
                    _refreshUserInBackground();
                    err = getString(R.string.bookingmap_error_noPaymentProfile);
                } else if (chequearOperadoraTarjeta && !selProfile.isComplete()) {
                    // The profile's subtitle is used as the message. The flag lets callers tell
                    // this case apart from other errors.
                    err = selProfile.getSubtitle();
                    profileIncomplete = true;
                }
            }
        }

        //3- Check with customizer
        err = err == null ? tuiController.getAppCustomization().validateBooking(getContext(), booking) : err;

        //4- Write out

        BookingValidation result = new BookingValidation(err);
        // The customization is consulted only when no built-in check failed. The flag is true only
        // in the incomplete-profile case.
        result.setProfileIncompleteError(profileIncomplete);
        return result;
    }

    public void _refreshUserInBackground() {
        //Refresh remote user data in background
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager()._refreshRemoteUserData();
            }
        });
    }

    /**
     * Valida la hora de recogida
     *
     * @param pickUpTime hora de recogida en milisegundos
     * @return 0 si es correcta, o bien el código del mensaje de error
     */
    protected int validatePickupTime(long pickUpTime) {
        // 0 means no time was chosen and is accepted. Any time at or before the current moment is
        // rejected.
        if (pickUpTime != 0 && pickUpTime <= System.currentTimeMillis()) {
            return R.string.bookingtime_error_pastPickupTime;
        }

        return 0;
    }

    protected void _checkLocationProviderStatus() {
        // The alert appears only while the provider is disabled and the user has not dismissed it
        // with cancel.
        if (!tuiController.isLocationProviderEnabled() && tuiController.isAlertAboutDisabledLocationProvider()) {
            AlertDialog.Builder alertBuilder = DialogUtils.getAlertBuilder(tuiController.getActivity());

            alertBuilder.setTitle(R.string.bookingmap_locationProviderDisabled_title);
            alertBuilder.setMessage(R.string.bookingmap_locationProviderDisabled_msg);
            alertBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    //Desactivamos la comprobación
                    tuiController.setAlertAboutDisabledLocationProvider(false);
                }
            });

            alertBuilder.setPositiveButton(R.string.bookingmap_locationProviderDisabled_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // After the settings screen is opened, the app is finished.
                    tuiController.openSystemLocationSettings();

                    //Finish the app
                    tuiController._finishApp();
                }
            });

            alertBuilder.show();
        }
    }

    public static double _getRefDestinationLat(Booking booking) {
        BookingAddress destination = _getRefDestinationAddress(booking);
        // Returns 0.0 when there is no booking, no destination, or the destination is an
        // unresolved current user location.
        return destination == null ? 0.0 : destination.getLatitude();
    }

    public static double _getRefDestinationLon(Booking booking) {
        BookingAddress destination = _getRefDestinationAddress(booking);
        return destination == null ? 0.0 : destination.getLongitude();
    }

    //Destination of the booking, ignoring an unresolved current user location
    private static BookingAddress _getRefDestinationAddress(Booking booking) {
        BookingAddress destination = booking == null ? null : booking.getDestination();
        if (destination != null && destination.isUnsolvedCurrentUserLocation())
            return null;
        return destination;
    }

    //Utilities
    protected static final double abs(double value) {
        return value < 0 ? -value : value;
    }

    protected abstract void _onResolvedAddress(BookingAddress address);

    /**
     * The queue is a single slot, queue[0]. Writing a new address replaces one not yet taken, so
     * only the latest is geocoded. The loop leaves wait() only when notified on the queue array.
     */
    public class AddressResolverTask implements Runnable{
        private GeoCoderManager gcm;
        private BookingAddress[] queue;
        /**
         * Volatile so a stop() from another thread is seen by the loop.
         */
        private volatile boolean stop = false;

        public AddressResolverTask(BookingAddress[] queue){
            this.queue = queue;
            this.gcm = tuiController.getAppController().getGeoCoderManager();
        }

        public void stop(){
            stop = true;
        }

        @Override
        public void run() {
            BookingAddress currentAddress;

            while(!stop) {

                currentAddress = null;
                // The slot is taken and cleared under the same lock the producer uses, so an
                // address is never processed twice.
                synchronized (queue) {
                    //Tomamos la dirección pendiente, si existe
                    if (queue[0] != null) {
                        currentAddress = queue[0];
                        queue[0] = null;
                    }
                }

                //Procesamos la dirección
                if (currentAddress != null)
                    _processAddress(currentAddress);
                else {
                    // Stop is checked again so the loop does not start waiting after stop was
                    // requested.
                    if(!stop) {
                        try {
                            synchronized (queue) {
                                if (queue[0] == null)
                                    queue.wait();
                            }
                        } catch (InterruptedException ex) {

                        }
                    }
                }
            }

            //Limpiamos referencias
            queue = null;
            // References are dropped so the finished task no longer holds the queue or the
            // geocoder.
            gcm = null;
        }

        private void _processAddress(BookingAddress address) {
            //Resolvemos la descripción de la dirección a partir de sus coordenadas
            String resolvedAddressDesc = gcm.geoCoderInverseLookup(address.getLatitude(), address.getLongitude());
            // Geocoding and the callback both run on this worker thread, not the UI thread.
            address.setDesc(resolvedAddressDesc);

            //Callback
            _onResolvedAddress(address);
        }
    }
}
