/*
 * Location record made of a geometry, a type string and a properties object, exposed through
 * getters and setters. Its toString embeds the toString of geometry and properties.
 */
package com.caldalio.umabase.model.transit;

public class TransitLocation {

    private TransitGeometry geometry;
    private String type;
    private TransitLocationProperties properties;

    public TransitGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(TransitGeometry geometry) {
        this.geometry = geometry;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TransitLocationProperties getProperties() {
        return properties;
    }

    public void setProperties(TransitLocationProperties properties) {
        this.properties = properties;
    }

    /**
     * A null geometry or properties value prints as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "TransitLocation{" +
                "geometry=" + geometry +
                ", type='" + type + '\'' +
                ", properties=" + properties +
                '}';
    }
}
