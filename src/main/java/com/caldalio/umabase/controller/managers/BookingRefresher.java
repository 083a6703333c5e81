package com.caldalio.umabase.controller.managers;

import android.content.Context;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.util.Debug;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the active bookings fresh while the controller lives: a daemon Timer calls, every
 * REFRESH_INTERVAL_MS, the managers' active-booking requests without forcing them, so each manager
 * asks the server only when its own cache timeout has passed. Transfer bookings are also synced one
 * by one when their state asks for it (Booking.needsToBeRefreshed). Nothing runs without a
 * logged-in user; parking, mobility and transit only when enabled for the user.
 */
public class BookingRefresher {

    private static final long REFRESH_INTERVAL_MS = 30 * 1000L;

    private final AppController controller;

    private Timer timer;

    public BookingRefresher(AppController controller) {
        this.controller = controller;
    }

    /**
     * The first refresh comes one interval after start, as the UI asks for the bookings itself at
     * launch. Calling start again while started does nothing.
     */
    public synchronized void start() {
        if (this.timer == null) {
            this.timer = new Timer("BookingRefresher Timer", true);
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        refreshActiveBookings();
                    } catch (Throwable t) {
                        // One failed round must not cancel the timer.
                        Debug.e("BookingRefresher: Error refreshing active bookings", t);
                    }
                }
            }, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
        }
    }

    public synchronized void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    private void refreshActiveBookings() {
        User user = this.controller.getCurrentUser();
        if (user == null || user.getId() <= 0) {
            return;
        }
        Context context = this.controller.getContext();

        TransferBookingManager tbm = this.controller.getTransferBookingManager();
        if (tbm != null) {
            tbm.getActiveBookings(null, true);
            tbm.checkForBookingRefresh();
        }

        ParkingBookingManager pbm = this.controller.getParkingBookingManager();
        if (pbm != null && user.isEnableParkingBookings()) {
            pbm.getActiveParkingBookings(null, false);
        }

        MobilityManager mm = this.controller.getMobilityManager();
        if (mm != null && user.isEnableMobility()) {
            mm.requestActiveBookings(context, null, false);
        }

        TransitManager tm = this.controller.getTransitManager();
        if (tm != null && user.isEnableTransit()) {
            tm.requestActiveTickets(context, null, false);
        }
    }
}
