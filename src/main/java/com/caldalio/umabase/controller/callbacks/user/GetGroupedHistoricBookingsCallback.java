/*
 * Delivers past bookings grouped by period in one object on success, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.booking.GroupedHistoricBookingsByPeriod;

public interface GetGroupedHistoricBookingsCallback {
    void onGetGroupedHistoricBookingsOk(GroupedHistoricBookingsByPeriod bookings);
    void onGetGroupedHistoricBookingsError(String error);
}
