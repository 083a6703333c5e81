/*
 * Groups a route count, a payment profile id, a GetRoutesFilterBean and an onlyToSend flag.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

public class GetRoutesRequestBean {

    public int routeCount;
    public long idUserPaymentProfile;
    public GetRoutesFilterBean routeFilter;
    public boolean onlyToSend;
}
