/*
 * A numbered route stop with address text and coordinates; ordering and equality both rest on
 * order alone.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.shared;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class RouteAddressBean implements Comparable<RouteAddressBean> {

    public String address;
    public double lat;
    public double lon;
    public int order;


    @Override
    @JsonIgnore
    public int compareTo(RouteAddressBean bean) {
        // Ascending by order: order 3 against order 1 gives 2, so it sorts after.
        return this.order - bean.order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RouteAddressBean that = (RouteAddressBean) o;
        // Address and coordinates are ignored, so stops with equal order are equal and hash alike.
        return order == that.order;
    }

    @Override
    public int hashCode() {
        return Objects.hash(order);
    }
}
