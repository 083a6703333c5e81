/*
 * Carries a pass id, a beacon id, validation content and boxed lat/lon that may stay null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

public class ValidateTicketBTRequestBean {


    public long idTicketPass;
    public String idBeacon;
    public String validationContent;
    public Double lat, lon;

}
