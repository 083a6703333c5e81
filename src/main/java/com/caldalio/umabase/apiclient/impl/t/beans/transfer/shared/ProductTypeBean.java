/*
 * A selectable product type. It holds display strings, availability, price and ETA text, external
 * booking URL and labels, fleet POIs, a requirement message and a feature configuration.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.POIInfoBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserProfileRequirementBean;

import java.util.Arrays;

public class ProductTypeBean {


    public Long id;
    public String name;
    public String iconUrl;
    /**
     * available is a nullable Boolean, so null, true and false are three separate states.
     * hideInPlanner below is primitive and reads false when unset.
     */
    public Boolean available;
    /**
     * price, alternativeDisplayPrice and eta are kept as strings; this class does no numeric work
     * on them.
     */
    public String price;
    public String alternativeDisplayPrice;
    public String eta;

    public BookingNotificationBean notification;

    public String description;

    public String timeBookingStart;
    public String externalBookingUrl;
    public String externalBookingLabelTitle;
    public String externalBookingLabelSubtitle;
    /**
     * A primitive int with no range check: unset reads as 0, and this class gives its values no
     * meaning.
     */
    public int externalBookingUrlType;
    public String priceDescription;
    /**
     * The only floating-point amount in the class; as a primitive double it reads 0.0 when not
     * supplied.
     */
    public double amountToValidate;

    public POIInfoBean[] poiFleetList;
    public UserProfileRequirementBean requirementMessage;

    public boolean hideInPlanner;

    public ProductTypeTFeaturesConfigBean taxiFeaturesUserConfig;

    @Override
    public String toString() {
        // Prints every field, with the array through Arrays.toString and nested beans through
        // their own toString.
        return "ProductTypeBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", available=" + available +
                ", price='" + price + '\'' +
                ", alternativeDisplayPrice='" + alternativeDisplayPrice + '\'' +
                ", eta='" + eta + '\'' +
                ", notification=" + notification +
                ", description='" + description + '\'' +
                ", timeBookingStart='" + timeBookingStart + '\'' +
                ", externalBookingUrl='" + externalBookingUrl + '\'' +
                ", externalBookingLabelTitle='" + externalBookingLabelTitle + '\'' +
                ", externalBookingLabelSubtitle='" + externalBookingLabelSubtitle + '\'' +
                ", externalBookingUrlType=" + externalBookingUrlType +
                ", priceDescription='" + priceDescription + '\'' +
                ", amountToValidate=" + amountToValidate +
                ", hideInPlanner=" + hideInPlanner +
                ", poiFleetList=" + Arrays.toString(poiFleetList) +
                ", requirementMessage=" + requirementMessage +
                ", taxiFeaturesUserConfig=" + taxiFeaturesUserConfig +
                '}';
    }
}
