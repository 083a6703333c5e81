/*
 * Extends AbstractPlannerSection with a list of PlannerVehicleSummary entries, and can merge
 * another section's notification and vehicles into itself.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.model.planner.AbstractPlannerSection;
import com.caldalio.umabase.model.planner.PlannerVehicleSummary;

import java.util.ArrayList;

public class MobilityPlannerSection extends AbstractPlannerSection {

    private ArrayList<PlannerVehicleSummary> vehicleSummaryList;

    public ArrayList<PlannerVehicleSummary> getVehicleSummaryList() {
        return vehicleSummaryList;
    }

    public void setVehicleSummaryList(ArrayList<PlannerVehicleSummary> vehicleSummaryList) {
        this.vehicleSummaryList = vehicleSummaryList;
    }

    @Override
    public String toString() {
        return "MobilityPlannerSection{" +
                "title='" + title + '\'' +
                ", notification=" + notification +
                ", vehicleSummaryList=" + vehicleSummaryList +
                '}';
    }

    /**
     * Keeps its own notification unless that is null, then appends the other section's vehicles,
     * and section must be non-null. If this list is null or empty it takes the other section's
     * list object itself, so both sections then share that list. Example: own [A] and incoming [B,
     * C] give [A, B, C].
     */
    public void merge(MobilityPlannerSection section) {
        if (notification == null) {
            notification = section.notification;
        }
        if (section.getVehicleSummaryList() != null && section.getVehicleSummaryList().size() > 0) {
            if (vehicleSummaryList == null || vehicleSummaryList.size() == 0) {
                vehicleSummaryList = section.vehicleSummaryList;
            } else {
                vehicleSummaryList.addAll(section.vehicleSummaryList);
            }
        }

    }
}
