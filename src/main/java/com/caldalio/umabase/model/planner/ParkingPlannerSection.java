/*
 * Section holding one parking summary and an array of summaries besides the inherited notification
 * and title; merge combines it with another section.
 */
package com.caldalio.umabase.model.planner;

public class ParkingPlannerSection extends AbstractPlannerSection {

    private ParkingPlannerSummary summary;
    private ParkingPlannerSummary[] parkingsList;

    public ParkingPlannerSummary getSummary() {
        return summary;
    }

    public void setSummary(ParkingPlannerSummary summary) {
        this.summary = summary;
    }

    @Override
    public String toString() {
        return "ParkingPlannerSection{" +
                "summary=" + summary +
                ", notification=" + notification +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Unlike the list-based sections, summary and parkingsList are replaced, not combined. The
     * other section's value wins whenever it is non-null, and a null from it leaves this value as
     * it is. The notification keeps this section's value first.
     */
    public void merge(ParkingPlannerSection section) {
        if (notification == null) {
            notification = section.notification;
        }
        if (summary == null || section.summary != null) {
            summary = section.summary;
        }
        if (parkingsList == null || section.parkingsList != null){
            parkingsList = section.parkingsList;
        }
    }

    public void setParkingsList(ParkingPlannerSummary[] parkingsList) {
        this.parkingsList = parkingsList;
    }

    public ParkingPlannerSummary[] getParkingsList() {
        return parkingsList;
    }
}
