/*
 * Holds one vehicle registered to a user and linked to it by idUser, with plate, brand, model,
 * colour, a numeric status and a creation date; toString lists all nine fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class UserVehicleBean {

    /**
     * All ids, status and dateCreated are primitives, so an absent value shows as 0 and cannot be
     * told apart from a real 0.
     */
    public long id;
    public long idUser;
    public int status;
    public String type;
    public String plate;
    public String brand;
    public String model;
    public String color;
    public long dateCreated;

    @Override
    public String toString() {
        return "UserVehicleBean{" +
                "id=" + id +
                ", idUser=" + idUser +
                ", status=" + status +
                ", type='" + type + '\'' +
                ", plate='" + plate + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", color='" + color + '\'' +
                ", dateCreated=" + dateCreated +
                '}';
    }
}
