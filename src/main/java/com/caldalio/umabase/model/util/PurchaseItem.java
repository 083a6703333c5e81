package com.caldalio.umabase.model.util;

/**
 * One item to buy: the id of what is bought and how many, plus the service, line and service
 * start time when the item is a ticket for a given service.
 */
public class PurchaseItem {

    private final long id;
    private final int amount;
    private String serviceId;
    private String lineId;
    private String timeServiceStart;

    public PurchaseItem(long id, int amount) {
        this.id = id;
        this.amount = amount;
    }

    public long getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getTimeServiceStart() {
        return timeServiceStart;
    }

    public void setTimeServiceStart(String timeServiceStart) {
        this.timeServiceStart = timeServiceStart;
    }
}
