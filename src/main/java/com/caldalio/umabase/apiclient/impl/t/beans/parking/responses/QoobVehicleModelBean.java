package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

/**
 * One vehicle model that a Qoob box can take, as listed by the backend: its type (as in
 * StartQoobBookingRequestBean.typeVehicle) and the voltage it charges at.
 */
public class QoobVehicleModelBean {
    public long id;
    public String name;
    public String imageUrl;
    public String type;
    public int voltage;

    @Override
    public String toString() {
        return "QoobVehicleModelBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", type='" + type + '\'' +
                ", voltage=" + voltage +
                '}';
    }
}
