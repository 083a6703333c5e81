/*
 * A filter holding a single date, kept as a string rather than a number.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

public class GetRoutesFilterBean {

    public String lastDate;
}
