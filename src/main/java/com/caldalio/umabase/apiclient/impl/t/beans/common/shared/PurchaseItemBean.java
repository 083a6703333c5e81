/*
 * One item to purchase, identified by id and quantity, with optional supplier service, bus line
 * and start time strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class PurchaseItemBean {
    public long id;
    public int quantity;
    public String idSupplierService;
    public String idBusLine;
    public String timeServiceStart;

    /**
     * This is the only constructor, so there is no no-arg form, and the three string fields stay
     * null until assigned.
     */
    public PurchaseItemBean(long id, int quantity) {
        this.id = id;
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "PurchaseItemBean{" +
                "id=" + id +
                ", quantity=" + quantity +
                ", idSupplierService='" + idSupplierService + '\'' +
                ", idBusLine='" + idBusLine + '\'' +
                ", timeServiceStart='" + timeServiceStart + '\'' +
                '}';
    }
}
