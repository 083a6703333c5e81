/*
 * One payment method entry of a payment profile, with an optional card id and default flag.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class PaymentMethodDescriptorBean {
    public int id;
    public String name;
    public String description;
    /**
     * Boxed, so both idCard and isDefault may be null.
     */
    public Long idCard;
    public Boolean isDefault;
    public String iconURL;

    /**
     * The output starts with PaymentMethod rather than the class name.
     */
    @Override
    public String toString() {
        return "PaymentMethod{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", idCard=" + idCard +
                ", isDefault=" + isDefault +
                ", iconURL='" + iconURL + '\'' +
                '}';
    }
}
