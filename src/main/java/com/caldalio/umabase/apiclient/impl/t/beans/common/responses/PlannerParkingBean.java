/*
 * Holds a parking section: a title, a PlannerNotificationBean, one ParkingPlannerSummaryBean in
 * parkings and an array of them in parkingList. toString prints all four, and prints the array
 * through Arrays.toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class PlannerParkingBean {

    public String title;
    public PlannerNotificationBean notification;
    public ParkingPlannerSummaryBean parkings;
    public ParkingPlannerSummaryBean[] parkingList;

    @Override
    public String toString() {
        return "PlannerParkingBean{" +
                "title='" + title + '\'' +
                ", notification=" + notification +
                ", parkings=" + parkings +
                ", parkingList=" + Arrays.toString(parkingList) +
                '}';
    }
}
