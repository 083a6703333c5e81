/*
 * Taxi feature as an int id and a name, and toString leaves the name unquoted.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class TaxiFeatureBean {
    public int id;
    public String name;

    @Override
    public String toString() {
        return "TaxiFeatureBean [id=" + id + ", name=" + name + "]";
    }
}
