/*
 * Saved favourite address. All its numeric fields are boxed, so each may be null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class FavAddressBean {
    public Integer id;
    public Integer idUser;
    public String addressField;
    public Double lat;
    public Double lon;
    public String alias;
}
