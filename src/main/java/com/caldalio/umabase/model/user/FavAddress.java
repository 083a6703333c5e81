package com.caldalio.umabase.model.user;

/**
 * A favourite address of the user: an alias, the address text and its position. The id is
 * the server one (null while the address is only stored on the device).
 */
public class FavAddress {

    private Integer id;
    private String alias;
    private String address;
    private Double lat;
    private Double lon;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    /**
     * Case-insensitive substring test on the alias, then on the address; e.g. "home" matches the
     * alias "Home". A null filter matches every address.
     */
    public boolean match(String filter) {
        if (filter == null) {
            return true;
        }
        String f = filter.toUpperCase();
        return (alias != null && alias.toUpperCase().contains(f))
                || (address != null && address.toUpperCase().contains(f));
    }
}
