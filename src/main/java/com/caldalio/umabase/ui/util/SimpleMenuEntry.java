package com.caldalio.umabase.ui.util;

/**
 * Simple wrapper for storing the data of a simple menu item that might trigger different action events once tapped.
 *
 */

public class SimpleMenuEntry {

    private final int iconResId;
    private final int titleResId;
    private final int itemId;
    /**
     * this flag is reported back to communicate if an activity should open another activity as the action triggered by taping this button
     */
    private final boolean actionOpenAnotherScene;

    /**
     * Argument order is itemId, iconResId, titleResId. All values are fixed once constructed.
     */
    public SimpleMenuEntry(int itemId, int iconResId, int titleResId, boolean openAnotherScene) {
        this.itemId = itemId;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.actionOpenAnotherScene = openAnotherScene;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isActionOpenAnotherScene() {
        return actionOpenAnotherScene;
    }
}
