/*
 * One bookable service of a title, used as a list item of type 1 next to header items of type 2.
 * Service data such as id, local date and time, price, availability, booking state and start time
 * comes from setters. The selected flag and the display name are transient client-side state.
 * Selection only changes while the service is available.
 */
package com.caldalio.umabase.model.transit;

public class TransitTitleService extends AbstractTransitTitleServiceItem {

    private String idSupplierService;

    private String dateLocalTime;

    private String displayPrice;

    /**
     * Gates selection: _setSelected has no effect while this is false.
     */
    private boolean available;

    private boolean alreadyBooked;

    private String timeServiceStart;

    /**
     * transient keeps the flag out of Java serialization, and volatile makes a write from one
     * thread visible to another.
     */
    private transient volatile boolean _selected;

    /**
     * Display name kept apart from the service data and returned by getName; it is null until
     * _setName is called.
     */
    private transient volatile String _name;

    public String getIdSupplierService() {
        return idSupplierService;
    }

    public void setIdSupplierService(String idSupplierService) {
        this.idSupplierService = idSupplierService;
    }

    public String getDateLocalTime() {
        return dateLocalTime;
    }

    public void setDateLocalTime(String dateLocalTime) {
        this.dateLocalTime = dateLocalTime;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAlreadyBooked() {
        return alreadyBooked;
    }

    public void setAlreadyBooked(boolean alreadyBooked) {
        this.alreadyBooked = alreadyBooked;
    }

    public String getTimeServiceStart() {
        return timeServiceStart;
    }

    public void setTimeServiceStart(String timeServiceStart) {
        this.timeServiceStart = timeServiceStart;
    }

    /**
     * With available false the call is ignored, even when deselecting, so an item selected while
     * available keeps its flag if availability later turns false.
     */
    @Override
    public void _setSelected(boolean selected) {
        // only available services can be selected
        if (available) {
            _selected = selected;
        }
    }

    @Override
    public boolean _isSelected() {
        return _selected;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void _setName(String name) {
        this._name = name;
    }

    @Override
    public String toString() {
        // Lists only the service data; the transient name and selected flag are left out.
        return "TransitTitleServiceBean{" +
                "idSupplierService='" + idSupplierService + '\'' +
                ", dateLocalTime='" + dateLocalTime + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", available=" + available +
                ", alreadyBooked=" + alreadyBooked +
                ", timeServiceStart='" + timeServiceStart + '\'' +
                '}';
    }

    /**
     * 1 marks a service item; TransitTitleServiceHeader returns 2 for headers.
     */
    @Override
    public int getType() {
        return 1;
    }
}
