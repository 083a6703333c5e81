/*
 * Pairs an int feature id with a name. toString quotes the name and prints the id bare, showing 0
 * when it is unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

@SuppressWarnings("WeakerAccess")
public class ProductTypeTFeatureBean {

    public int idTaxiFeature;
    public String name;

    @Override
    public String toString() {
        return "ProductTypeTFeatureBean{" +
            "idTaxiFeature=" + idTaxiFeature +
            ", name='" + name + '\'' +
            '}';
    }

}
