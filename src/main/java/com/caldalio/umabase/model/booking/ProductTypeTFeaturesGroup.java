/*
 * Holds one group of product-type features as a read-only value: an optional title, whether
 * several features may be picked together, whether a pick is required, and the features. Values
 * come only from the four-argument constructor, because there are no setters; the no-argument
 * constructor leaves every field null or false.
 */
package com.caldalio.umabase.model.booking;

import java.io.Serializable;
import java.util.Arrays;

public class ProductTypeTFeaturesGroup implements Serializable {
    private String title; // nullable
    private boolean multiselect;
    private boolean mandatory;
    private ProductTypeTFeature[] features;

    public ProductTypeTFeaturesGroup() {
    }

    public ProductTypeTFeaturesGroup(String title, boolean multiselect, boolean mandatory, ProductTypeTFeature[] features) {
        this.title = title;
        this.multiselect = multiselect;
        this.mandatory = mandatory;
        this.features = features;
    }


    public String getTitle() {
        return title;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * group.
     */
    public ProductTypeTFeature[] getFeatures() {
        return features;
    }

    @Override
    public String toString() {
        return "ProductTypeTFeaturesGroup{" +
                "title='" + title + '\'' +
                ", multiselect=" + multiselect +
                ", mandatory=" + mandatory +
                ", features=" + Arrays.toString(features) +
                '}';
    }
}
