/*
 * Bundles the data needed to validate one pass into a single object that cannot change: the ticket
 * and pass ids, the validation code, a beacon id and the user's latitude and longitude. All six
 * values are fixed in the constructor and can only be read back, so an instance can be passed
 * between callers without any of them altering it.
 */
package com.caldalio.umabase.model.transit;

public class TransitPassPendingValidation {
    private final long idTicketToInvoice;
    private final long passId;
    private final String validationCode;
    private final String idBeacon;
    private final double userLat;
    private final double userLon;

    /**
     * No value is checked here. Null strings and 0 ids are stored exactly as given.
     */
    public TransitPassPendingValidation(long idTicketToInvoice, long passId, String validationCode, String idBeacon, double userLat, double userLon) {
        this.idTicketToInvoice = idTicketToInvoice;
        this.passId = passId;
        this.validationCode = validationCode;
        this.idBeacon = idBeacon;
        this.userLat = userLat;
        this.userLon = userLon;
    }

    public long getIdTicketToInvoice() {
        return idTicketToInvoice;
    }

    public long getPassId() {
        return passId;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public String getIdBeacon() {
        return idBeacon;
    }

    public double getUserLat() {
        return userLat;
    }

    public double getUserLon() {
        return userLon;
    }

}
