/*
 * Base for list rows that report a name, a type code (service or header) and a settable selection
 * flag.
 */
package com.caldalio.umabase.model.transit;

public abstract class AbstractTransitTitleServiceItem {

    public static final int TYPE_SERVICE = 1;
    public static final int TYPE_HEADER = 2;

    public abstract String getName();
    public abstract int getType();
    public abstract boolean _isSelected();
    public abstract void _setSelected(boolean selected);

}
