/*
 * Pairs a type string with an array of TransitLocationBean features; toString prints an unset
 * array as null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import java.util.Arrays;

public class TransitRouteBean {
    public String type;
    public TransitLocationBean[] features;

    @Override
    public String toString( ) {
        return "TransitRouteBean{" + "type='" + type + '\'' + ", features=" + Arrays.toString( features ) + '}';
    }
}
