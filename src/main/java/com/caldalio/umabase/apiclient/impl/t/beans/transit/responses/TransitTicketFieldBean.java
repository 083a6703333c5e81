/*
 * Holds a title and value pair; toString prints title Zone and value A as {'Zone'='A'}.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitTicketFieldBean {
    public String title;
    public String value;

    @Override
    public String toString( ) {
        return '{' + "'" + title + "'" + '=' + "'" + value + "'" + '}';
    }
}
