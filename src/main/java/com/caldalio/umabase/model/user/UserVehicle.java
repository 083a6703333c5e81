/*
 * Stores one user vehicle as received: ids of the vehicle and its owner, plate, brand, model,
 * colour, type text, an int status and a creation time. The only derived value is
 * getBrandAndModel, marked @JsonIgnore so it is not serialized as a field.
 */
package com.caldalio.umabase.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A vehicle of the user (parking bookings): plate, brand, model, colour and type ("car",
 * "motorbike", "van" or "other").
 */
public class UserVehicle {

    private long id;
    private long idUser;
    private String plate;
    private String brand;
    private String model;
    private String color;
    private String type;
    /**
     * A raw int status; its values are not interpreted in this class.
     */
    private int status;
    private long dateCreated;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdUser() {
        return idUser;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Brand and model joined by a space, leaving out the one that is empty; null when both are.
     */
    @JsonIgnore
    public String getBrandAndModel() {
        // A part counts only if it still has text once trimmed, so null, empty and blank strings
        // are all skipped.
        boolean hasBrand = brand != null && brand.trim().length() > 0;
        boolean hasModel = model != null && model.trim().length() > 0;
        if (hasBrand && hasModel) {
            // With both parts present, the trimmed parts are joined by one space: brand " Blue "
            // and model "Star " give "Blue Star".
            return brand.trim() + " " + model.trim();
        }
        // With only one part present, that part is returned trimmed. With neither, the result is
        // null rather than an empty string.
        return hasBrand ? brand.trim() : (hasModel ? model.trim() : null);
    }
}
