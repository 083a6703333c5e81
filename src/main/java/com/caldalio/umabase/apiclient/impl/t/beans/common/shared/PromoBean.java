package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

/**
 * One promotion of the user, as the backend sends it inside PromosInfoBean.
 */
public class PromoBean {
    public long id;
    public String name;
    public String description;
    public String type;

    @Override
    public String toString() {
        return "PromoBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
