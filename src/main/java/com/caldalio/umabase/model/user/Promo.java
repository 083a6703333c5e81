/*
 * Holds one user promotion with an id, a name, a description and a type. Each value is filled
 * through its setter and stays null, or 0 for the id, until then.
 */
package com.caldalio.umabase.model.user;

/**
 * A promotion of the user.
 */
public class Promo {

    private long id;
    private String name;
    private String description;
    /**
     * The type is a free string, and no allowed values are checked here.
     */
    private String type;

    public void setId(long id) {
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

    public void setType(String type) {
        this.type = type;
    }
}
