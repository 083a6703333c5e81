/*
 * Carries a pass id, validation content and an optional position; every field is boxed or a
 * reference, so each may be null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

public class ValidateTicketRequestBean {


    public Long idTicketPass;
    public String validationContent;
    public Double lat,lon;

    @Override
    public String toString() {
        return "ValidateTicketRequestBean{" +
                "validationContent='" + validationContent + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                '}';
    }
}
