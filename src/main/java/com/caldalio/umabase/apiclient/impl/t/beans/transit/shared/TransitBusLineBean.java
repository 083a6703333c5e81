/*
 * Describes a bus line with string fields for its id, labels, info, direction, color and track,
 * plus an array of MobilityServiceActionBean. TransitBusLineDetailBean extends it, and
 * TransitBusStopDetailBean holds an array of it.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;

import java.util.Arrays;

public class TransitBusLineBean {

    public String idLine;
    public String lineLabel;
    public String lineName;
    public String lineTitle;
    public String lineInfo;
    public String stopInfoList;
    public String direction;
    public String color;
    public String track;
    public MobilityServiceActionBean[] actions;

    /**
     * Each string sits inside single quotes, so a null field prints as 'null', and actions go
     * through Arrays.toString, which calls each action's own toString.
     */
    @Override
    public String toString() {
        return "TransitBusLineBean{" +
                "idLine='" + idLine + '\'' +
                ", lineLabel='" + lineLabel + '\'' +
                ", lineName='" + lineName + '\'' +
                ", lineTitle='" + lineTitle + '\'' +
                ", lineInfo='" + lineInfo + '\'' +
                ", stopInfoList='" + stopInfoList + '\'' +
                ", direction='" + direction + '\'' +
                ", color='" + color + '\'' +
                ", track='" + track + '\'' +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }
}
