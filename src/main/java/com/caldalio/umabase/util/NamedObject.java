package com.caldalio.umabase.util;

/**
 * An object with the name it is shown by (spinners use toString()).
 */
public class NamedObject {

    private final String name;
    private final Object object;

    public NamedObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return name;
    }
}
