/*
 * Describes one driver route as a list item: an id, a numeric status and its text, and
 * preformatted strings for the start, origin address and distance. A transient flag marks whether
 * the route is selected for sending. isReadyToSend derives readiness from the status code alone.
 */
package com.caldalio.umabase.model.routes;

public class SimpleDriverRoute extends AbstractDriverRouteItem {

    private long id;

    private String statusText;

    private int status;

    private String formattedStart;

    /**
     * Kept as a string; this class never parses it.
     */
    private String timeStartTimestamp;

    private String originAddressString;

    private String formattedDistance;

    /**
     * Marked transient, so Java serialization leaves it out; it is false until the setter is
     * called.
     */
    private transient boolean _isSelectedToSend;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getFormattedStart() {
        return formattedStart;
    }

    public void setFormattedStart(String formattedStart) {
        this.formattedStart = formattedStart;
    }

    public String getTimeStartTimestamp() {
        return timeStartTimestamp;
    }

    public void setTimeStartTimestamp(String timeStartTimestamp) {
        this.timeStartTimestamp = timeStartTimestamp;
    }

    public String getOriginAddressString() {
        return originAddressString;
    }

    public void setOriginAddressString(String originAddressString) {
        this.originAddressString = originAddressString;
    }

    public String getFormattedDistance() {
        return formattedDistance;
    }

    public void setFormattedDistance(String formattedDistance) {
        this.formattedDistance = formattedDistance;
    }

    public boolean _isSelectedToSend() {
        return _isSelectedToSend;
    }

    public void _setIsSelectedToSend(boolean isSelectedToSend) {
        this._isSelectedToSend = isSelectedToSend;
    }

    /**
     * True only for status 300 or 350; for example, 300 gives true and 320 gives false.
     */
    public boolean isReadyToSend() {
        return status == 300 || status == 350;
    }
}
