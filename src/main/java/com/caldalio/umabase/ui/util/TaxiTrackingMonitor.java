/*
 * Polls the server for an assigned taxi's position every 12 seconds on a background thread and
 * applies each answer to a Booking on the UI thread. start() spawns the polling thread, which
 * calls requestTaxiLocation with this object as the callback. onTaxiLocation posts each result to
 * the UI thread, where a valid position updates the booking's cab location and its pickup or
 * destination display fields and is passed to the ITrackingTaxiListener. ETA results arriving
 * through onETAResult update the booking's ETA minutes and distance while tracking is active.
 * stop() ends polling and, unless soft, also makes later ETA results be ignored.
 */
package com.caldalio.umabase.ui.util;

import com.caldalio.umabase.controller.callbacks.carbookings.TrackingTaxiCallback;
import com.caldalio.umabase.geo.eta.ETACallback;
import com.caldalio.umabase.geo.eta.ETAResult;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.TaxiTraking;
import com.caldalio.umabase.ui.TakseeUIController;

/**
 *
 * Monitors the tracking of a given taxi.
 */
public class TaxiTrackingMonitor  implements TrackingTaxiCallback, ETACallback {

    private static final boolean ENABLE_WS_ETA_ESTIMATION=false;

    private final TakseeUIController tuiController;

    private TrackingTaxiTask trackingTaxiTask;
    /**
     * Non-null only while a polling thread runs; start() checks it to avoid starting a second one.
     */
    private volatile Thread trackingTaxiThread;
    /**
     * Gates onETAResult; start() sets it even when tracking is disabled, and only a hard stop
     * clears it.
     */
    private boolean _keepTrackingTaxi;
    /**
     * Indicates what is the taxi we are currently tracking.
     * If false, we are tracking the destination.
     */
    private final boolean isPickupTracking;
    private double lastLat, lastLon;
    /**
     * Target point used as the destination of ETA requests.
     */
    private final double targetLat;
    private final double targetLon;
    private boolean anyTaxiLocationReceivedOk;
    /**
     * Counts consecutive failed location answers; a valid location resets it to 0.
     */
    private int taxiLocationErrorCount;
    private final Booking booking;
    private final ITrackingTaxiListener listener;

    public TaxiTrackingMonitor(TakseeUIController tuiController, double targetLat, double targetLon, Booking booking, ITrackingTaxiListener listener, boolean isPickupTracking) {
        this.tuiController = tuiController;
        this.targetLat = targetLat;
        this.targetLon = targetLon;
        this.booking = booking;
        this.listener = listener;
        this.isPickupTracking=isPickupTracking;
    }

    public Booking getBooking() {
        return booking;
    }

    public boolean isPickupTracking() {
        return isPickupTracking;
    }

    public void start() {
        _keepTrackingTaxi=true;
        // Repeated start() calls reuse the running thread; no thread is created when the app
        // customization disables taxi tracking.
        if ( trackingTaxiThread==null && tuiController.getAppCustomization().isEnableTaxiTracking()) {

            trackingTaxiTask = new TrackingTaxiTask(this);
            trackingTaxiThread = new Thread(trackingTaxiTask, "TrackingTaxiTask");
            trackingTaxiThread.start();
        }
    }

    /**
     * Stops the polling thread. A soft stop keeps accepting ETA results.
     */
    public void stop(boolean softStop) {

        if (!softStop) {
            _keepTrackingTaxi = false;
        }
        if (trackingTaxiThread!=null) {
            // The stop flag is set before the interrupt, so the loop sees it when the interrupted
            // sleep returns; the fields are nulled so a later start() can create a new thread.
            trackingTaxiTask.stop();
            trackingTaxiTask =null;
            trackingTaxiThread.interrupt();
            trackingTaxiThread =null;
        }
    }

    /**
     * Inner class so it can reach the monitor's tuiController and booking.
     */
    public class TrackingTaxiTask implements Runnable {

        private volatile boolean stop;
        private TrackingTaxiCallback callback;

        public TrackingTaxiTask(TrackingTaxiCallback callback) {
            stop=false;
            this.callback = callback;
        }

        public void stop() {
            stop=true;
        }

        @Override
        public void run() {
            // Requests a location immediately and then every 12 s; the InterruptedException is
            // swallowed, so only the stop flag ends the loop.
            while (!stop) {
                tuiController.getAppController().getTransferBookingManager().requestTaxiLocation(booking, callback);
                try {
                    Thread.sleep(12*1000L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void onTaxiLocation(final TaxiTraking tt) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A missing tracking object, a missing location or exactly (0,0) counts as a
                // location error.
                if (tt!=null && tt.getLoc()!=null && !(tt.getLoc().getLatitude()==0&&tt.getLoc().getLongitude()==0)) {
                    _onTaxiLocationUpdated(false, tt.getLoc().getLatitude(),tt.getLoc().getLongitude(), tt.getEta(), tt.getEstimatedDistance(), tt.getEncodedWaypoints());
                } else {
                    _onTaxiLocationUpdated(true, 0,0,null, null, null);
                }
            }
        });
    }

    /**
     *
     * @param cabLat
     * @param cabLon
     * @param edd ETA text to display for the cab.
     * @param distStr
     */
    public void _onTaxiLocationUpdated(boolean locationError, double cabLat, double cabLon, String edd, String distStr, String encWayPoints) {
        if (locationError) {
            // Errors only update the counter; the listener is not notified and the booking keeps
            // its previous values.
            this.taxiLocationErrorCount++;
        } else {
            this.anyTaxiLocationReceivedOk=true;
            this.taxiLocationErrorCount=0;
            booking.setLastAssignedCabLocation(cabLat, cabLon);

            // The ETA text and distance go to the pickup or destination fields depending on which
            // leg this monitor tracks.
            if (isPickupTracking) {
                booking.setDisplayPickupETAMins(edd);
                booking.setDisplayPickupCabDist(distStr);
            } else {
                booking.setDisplayDestinationETAMins(edd);
                booking.setDisplayDestinationCabDist(distStr);
            }
            listener.onTrackingCabLocationUpdated(booking, isPickupTracking, cabLat, cabLon, edd, distStr, encWayPoints);
        }
    }

    /**
     * Request the server to calculate ETA
     * @param fromLat
     * @param fromLon
     */
    private void _requestETAUpdate(double fromLat, double fromLon) {
        // The reply comes back to this monitor through onETAResult.
        tuiController.getAppController().requestETA(fromLat, fromLon, this.targetLat, this.targetLon, this);
    }


    @Override
    public void onETAResult(final ETAResult result) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // After a hard stop results are dropped, including ones already queued for the UI
                // thread.
                if (_keepTrackingTaxi) {
                    if (result !=null) {
                        // Seconds are truncated to whole minutes and floored at 1; e.g. 150 s
                        // gives 2, and 45 s gives 0, then 1.
                        int etaMins = (int)(result.getDurationS()/60);
                        if (etaMins<1) etaMins=1; // never present a 0 minute ETA
                        if (isPickupTracking) {
                            booking.setPickupETAMins(etaMins);
                            booking.setPickupCabDistM(result.getDistancetM());
                        } else {
                            booking.setDestinationETAMins(etaMins);
                            booking.setDestCabDistM(result.getDistancetM());
                        }
                    }
                    // Notified even when result is null, with the booking's values unchanged.
                    listener.onTrackingETAUpdated(booking, isPickupTracking);
                }
            }
        });
    }

}
