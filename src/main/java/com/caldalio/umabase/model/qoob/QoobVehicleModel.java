package com.caldalio.umabase.model.qoob;

import com.caldalio.umabase.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A vehicle model that a Qoob box can take: name, image, type and charging voltage.
 */
public class QoobVehicleModel {

    private long id;
    private String name;
    private String imageUrl;
    private String type;
    private int voltage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    /**
     * The icon of the model's type ("car", "motorbike", "van"; any other type gets the generic
     * one).
     */
    @JsonIgnore
    public int getTypeIcon() {
        if ("car".equalsIgnoreCase(type)) {
            return R.drawable.ic_qoobmodel_car;
        } else if ("motorbike".equalsIgnoreCase(type)) {
            return R.drawable.ic_qoobmodel_motorbike;
        } else if ("van".equalsIgnoreCase(type)) {
            return R.drawable.ic_qoobmodel_van;
        }
        return R.drawable.ic_qoobmodel_other;
    }

    /**
     * Case-insensitive substring test on the name; a null query matches every model.
     */
    public boolean matchQuery(String query) {
        return query == null || (name != null && name.toUpperCase().contains(query.toUpperCase()));
    }
}
