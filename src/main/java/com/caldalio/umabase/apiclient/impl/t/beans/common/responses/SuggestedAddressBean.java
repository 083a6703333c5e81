/*
 * One address suggestion with coordinates, optional ids and flags. The boxed fields let an absent
 * value stay null, while lat, lon and resultFromGoogle default to 0.0 or false.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class SuggestedAddressBean {
    public String addressField;
    public String name;
    public double lat;
    public double lon;
    public Integer idPoi;
    public Boolean queryAsDestination;
    public Long idUser;
    public String iconURL;
    public boolean resultFromGoogle;

    /**
     * Prints fields in a different order from their declaration, with resultFromGoogle moved up
     * after idPoi.
     */
    @Override
    public String toString() {
        return "SuggestedAddressBean{" +
                "addressField='" + addressField + '\'' +
                ", name='" + name + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", idPoi=" + idPoi +
                ", resultFromGoogle=" + resultFromGoogle +
                ", queryAsDestination=" + queryAsDestination +
                ", idUser=" + idUser +
                ", iconURL='" + iconURL + '\'' +
                '}';
    }

}
