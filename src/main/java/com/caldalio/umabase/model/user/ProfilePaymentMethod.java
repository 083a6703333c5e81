/*
 * Describes one payment method in a payment profile: an int id, a name, description and icon URL,
 * the id of a linked card, and a flag for whether it is the profile default.
 */
package com.caldalio.umabase.model.user;

/**
 * A payment method of a payment profile (a card, the wallet...).
 */
public class ProfilePaymentMethod {

    private int id;
    private String name;
    private String description;
    private String iconURL;
    /**
     * Linked card id as a long; it reads 0 until set.
     */
    private long idCard;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public long getIdCard() {
        return idCard;
    }

    public void setIdCard(long idCard) {
        this.idCard = idCard;
    }

    /**
     * False until setDefault(true) is called; the accessors drop the "is" from the field name for
     * the setter and keep it for the getter.
     */
    private boolean isDefault;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
