/*
 * Describes one input field with a key, title, hint, regex string, field type and required flag;
 * ParkingBean.transportationFields holds these. Nothing here applies the regex or checks the
 * required flag.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

public class TransportationFieldBean {

    public String key;
    public String title;
    public String hint;
    public String regex;
    public String fieldType;
    public boolean required;

    @Override
    public String toString() {
        return "TransportationFieldBean{" +
                "key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", hint='" + hint + '\'' +
                ", regex='" + regex + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", required=" + required +
                '}';
    }
}
