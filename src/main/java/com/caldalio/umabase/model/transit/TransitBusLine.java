/*
 * Bus line model holding text fields, a next-buses summary, a direction, a color string, an
 * encoded route and a list of MobilityServiceAction items. findFirstBuyByTitleAction picks the
 * first action of the buy-ticket-by-title kind. resolveColor turns the color string into an
 * Android color int, falling back to a given default. The fields are protected, so
 * TransitBusLineDetail assigns them directly.
 */
package com.caldalio.umabase.model.transit;

import android.graphics.Color;

import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.util.StringUtils;

import java.util.Arrays;

public class TransitBusLine {

    protected String id;
    protected String label;
    protected String name;
    protected String title;
    protected String nextBusesInfo;
    protected String direction;
    protected String color;
    protected String encodedRoute;
    protected MobilityServiceAction[] actions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNextBusesInfo() {
        return nextBusesInfo;
    }

    public void setNextBusesInfo(String nextBusesInfo) {
        this.nextBusesInfo = nextBusesInfo;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getEncodedRoute() {
        return encodedRoute;
    }

    public void setEncodedRoute(String encodedRoute) {
        this.encodedRoute = encodedRoute;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TransitBusLine{");
        sb.append("id='").append(id).append('\'');
        sb.append(", label='").append(label).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", nextBusesInfo='").append(nextBusesInfo).append('\'');
        sb.append(", direction='").append(direction).append('\'');
        sb.append(", color='").append(color).append('\'');
        sb.append(", encodedRoute='").append(encodedRoute).append('\'');
        sb.append(", actions=").append(Arrays.toString(actions));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns the first action, in array order, for which isTypeTransitBuyTicketByTitle is true.
     * It returns null when actions is null, empty or has no such entry.
     */
    public MobilityServiceAction findFirstBuyByTitleAction()
    {
        MobilityServiceAction ret = null;
        if (this.actions != null && this.actions.length > 0)
        {
            // Putting ret == null in the loop test stops the scan at the first match.
            for(int i=0; ret == null && i < this.actions.length; i++) {
                ret = this.actions[i];
                if (!ret.isTypeTransitBuyTicketByTitle()) {
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * Returns defaultColor unless StringUtils.isNoEmpty accepts color and the value parses. A
     * missing leading '#' is added first, so "FF0000" becomes "#FF0000" and parses to opaque red,
     * 0xFFFF0000.
     */
    public int resolveColor(int defaultColor){
        int ret = defaultColor;
        // Color.parseColor throws IllegalArgumentException on a format it does not know, such as
        // "#12". Catching Throwable turns that, and any other failure, into the default.
        try {
            if (StringUtils.isNoEmpty(color)) {
                String tmpColor = color;
                if (tmpColor.charAt(0) != '#') {
                    tmpColor = "#" + tmpColor;
                }
                ret = Color.parseColor(tmpColor);
            }
        } catch (Throwable Err) {
            // unparseable color: keep the default
        }

        return ret;
    }
}
