/*
 * Extends the bus line with a subtitle and a stop list, and builds itself by merging a
 * TransitBusLine with a TransitLineTripRoute.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class TransitBusLineDetail extends TransitBusLine {

    private String subtitle;
    private TransitBusStop[] stopList;

    /**
     * Takes the route-specific values from trip: stops, color, subtitle from getLineInfo, encoded
     * route from getTrack, label and name. It takes actions, direction, id, next-buses info and
     * title from lineInfo. Both arguments must be non-null. The arrays are assigned by reference,
     * so changes to either source array show through.
     */
    public static TransitBusLineDetail buildFromTripRoute(TransitBusLine lineInfo, TransitLineTripRoute trip)
    {
        TransitBusLineDetail ret = new TransitBusLineDetail();
        ret.stopList = trip.getStopList();
        ret.actions = lineInfo.actions;
        ret.color = trip.getColor();
        ret.subtitle = trip.getLineInfo();
        ret.encodedRoute = trip.getTrack();
        ret.direction = lineInfo.direction;
        ret.id = lineInfo.id;
        ret.label = trip.getLineLabel();
        ret.name = trip.getLineName();
        ret.nextBusesInfo = lineInfo.nextBusesInfo;
        ret.title = lineInfo.title;
        return ret;
    }

    public TransitBusStop[] getStopList() {
        return stopList;
    }

    public void setStopList(TransitBusStop[] stopList) {
        this.stopList = stopList;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Unlike the parent's text, this leaves out color and adds subtitle and stopList.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TransitBusLineDetail{");
        sb.append("id='").append(id).append('\'');
        sb.append(", label='").append(label).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", nextBusesInfo='").append(nextBusesInfo).append('\'');
        sb.append(", direction='").append(direction).append('\'');
        sb.append(", subtitle='").append(subtitle).append('\'');
        sb.append(", stopList=").append(Arrays.toString(stopList));
        sb.append(", encodedRoute='").append(encodedRoute).append('\'');
        sb.append(", actions=").append(Arrays.toString(actions));
        sb.append("}");
        return sb.toString();
    }
}
