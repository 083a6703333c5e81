/*
 * Public-field data for a new vehicle: colour, model, plate, type and brand, all held as text.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.requests;

public class NewVehicleRequestBean {

    public String color;
    public String model;
    public String plate;

    public String type;
    public String brand;
}
