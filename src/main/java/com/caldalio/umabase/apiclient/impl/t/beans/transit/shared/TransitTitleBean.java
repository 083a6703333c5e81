/*
 * Describes a transit title: its id, name, display price, descriptions, a ticket expiry in
 * minutes, the supplier services offered under it, and string tags.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

import java.util.Arrays;

public class TransitTitleBean {

    public long id;
    public String name;
    public String displayPrice;
    public String description;
    public String internalDescription;
    /**
     * An int count of minutes; it is 0 when not set.
     */
    public int expirationTicketMinutes;
    public TransitTitleServiceBean[] supplierServiceList;
    public String[] tags;

    /**
     * internalDescription is left out of the output, and both arrays go through Arrays.toString.
     */
    @Override
    public String toString() {
        return "TransitTitleBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", description='" + description + '\'' +
                ", expirationTicketMinutes=" + expirationTicketMinutes +
                ", supplierServiceList=" + Arrays.toString(supplierServiceList) +
                ", tags=" + Arrays.toString(tags) +
                '}';
    }
}
