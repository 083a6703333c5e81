/*
 * Callback that receives a chosen booking address and whether it is temporary.
 */
package com.caldalio.umabase.ui.util;

import com.caldalio.umabase.model.booking.BookingAddress;

public interface AddressSelectionListener {
    void onAddressSelection(BookingAddress newAddress, boolean tempAddress);
}
