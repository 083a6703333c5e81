/*
 * Section holding a list of vehicle items besides the inherited notification and title; merge
 * folds a second section's content into this one.
 */
package com.caldalio.umabase.model.planner;

import java.util.ArrayList;

public class MobilityVehiclesPlannerSection extends AbstractPlannerSection {

    private ArrayList<MobilityVehiclePlannerItem> vehicles;

    public ArrayList<MobilityVehiclePlannerItem> getVehicles() {
        return vehicles;
    }

    public void setVehicles(ArrayList<MobilityVehiclePlannerItem> vehicles) {
        this.vehicles = vehicles;
    }

    @Override
    public String toString() {
        return "MobilityVehiclesPlannerSection{" +
                "vehicles=" + vehicles +
                ", notification=" + notification +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Keeps this section's notification unless it is null. When this list is null or empty, the
     * other list is adopted by reference, so both sections then share one list; otherwise the
     * other's vehicles are appended. A null argument throws NullPointerException.
     */
    public void merge(MobilityVehiclesPlannerSection section) {
        if (notification == null) {
            notification = section.notification;
        }
        if (section.getVehicles() != null && section.getVehicles().size() > 0) {
            if (vehicles == null || vehicles.size() == 0) {
                vehicles = section.vehicles;
            } else {
                vehicles.addAll(section.vehicles);
            }
        }
    }
}
