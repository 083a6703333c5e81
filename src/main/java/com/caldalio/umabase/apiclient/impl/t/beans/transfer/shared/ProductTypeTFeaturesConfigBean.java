/*
 * Holds a booking notification and an array of feature groups; toString expands the array element
 * by element and prints null when it is unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

import java.util.Arrays;

public class ProductTypeTFeaturesConfigBean {
    public BookingNotificationBean notification;
    public ProductTypeTFeaturesGroupBean[] featureConfig;

    @Override
    public String toString() {
        return "ProductTypeTFeaturesConfigBean{" +
                "notification=" + notification +
                ", featureConfig=" + Arrays.toString(featureConfig) +
                '}';
    }
}
