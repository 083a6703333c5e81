/*
 * Named header item of type 2 in the same list as services; it can never be selected, since
 * _isSelected always returns false and _setSelected does nothing.
 */
package com.caldalio.umabase.model.transit;

public class TransitTitleServiceHeader extends AbstractTransitTitleServiceItem{

    private final String name;

    public TransitTitleServiceHeader(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean _isSelected() {
        return false;
    }

    @Override
    public void _setSelected(boolean selected) {

    }

    @Override
    public int getType() {
        return 2;
    }
}
