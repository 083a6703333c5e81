/*
 * Describes one group of features: a title, multiselect and mandatory flags, and the feature
 * array, which toString expands per element.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

import java.util.Arrays;

public class ProductTypeTFeaturesGroupBean {
    public String title;
    /**
     * Both flags default to false when never assigned.
     */
    public boolean multiselect;
    public boolean mandatory;
    public ProductTypeTFeatureBean[] features;

    @Override
    public String toString() {
        return "ProductTypeTFeaturesGroupBean{" +
                "title='" + title + '\'' +
                ", multiselect=" + multiselect +
                ", mandatory=" + mandatory +
                ", features=" + Arrays.toString(features) +
                '}';
    }
}
