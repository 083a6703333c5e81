/*
 * Pairs a title string with a value string; toString prints both in quotes.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

public class TransitTitleTagBean {

    public String title;
    public String value;

    @Override
    public String toString() {
        return "TransitTitleTagBean{" +
                "title='" + title + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
