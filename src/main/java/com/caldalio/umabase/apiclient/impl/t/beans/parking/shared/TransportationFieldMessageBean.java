/*
 * Holds a key, a value and a title as strings; toString quotes all three, so a null value shows as
 * 'null'.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

public class TransportationFieldMessageBean {

    public String key;
    public String value;
    public String title;

    @Override
    public String toString() {
        return "TransportationFieldMessageBean{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
