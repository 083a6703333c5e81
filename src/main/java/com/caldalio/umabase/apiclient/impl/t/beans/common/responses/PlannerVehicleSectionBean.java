/*
 * Holds a titled group of planner vehicles with an optional notification. Its toString renders the
 * vehicles array element by element through Arrays.toString, which prints an absent array as null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.model.planner.PlannerNotification;

import java.util.Arrays;

public class PlannerVehicleSectionBean {
    public PlannerNotification notification;
    public String title;
    public PlannerVehicleBean[] vehicles;

    @Override
    public String toString() {
        return "PlannerVehicleSectionBean{" +
                "notification=" + notification +
                ", title='" + title + '\'' +
                ", vehicles=" + Arrays.toString(vehicles) +
                '}';
    }
}
