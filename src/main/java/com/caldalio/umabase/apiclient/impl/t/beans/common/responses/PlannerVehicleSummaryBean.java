/*
 * Plain holder for one vehicle option's display strings plus a numeric travel program id.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class PlannerVehicleSummaryBean {
    public String iconURL;
    public String title;
    public String subtitle;
    public String fare;
    public String description;
    public String priceDescription;
    /**
     * Primitive long, so an absent value reads as 0 rather than null, unlike the boxed ids in
     * other beans.
     */
    public long idTravelProgram;

    @Override
    public String toString() {
        return "PlannerVehicleSummaryBean{" +
                "iconURL='" + iconURL + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", fare='" + fare + '\'' +
                ", description='" + description + '\'' +
                ", priceDescription='" + priceDescription + '\'' +
                ", idTravelProgram=" + idTravelProgram +
                '}';
    }
}
