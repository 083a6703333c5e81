/*
 * Pairs a display label with an optional key for one searchable entry. A non-null key marks the
 * value as coming from the server and a null key marks it as recently used; getType maps this to
 * the two constants. toString returns only the label, while toDebugString shows every field.
 */
package com.caldalio.umabase.model.util;

public class BookingBreakSearchableValue {

    public static final int TYPE_RECENTLY_USED = 1;
    public static final int TYPE_FROM_SERVER = 0;

    private final String label ;
    private final String key ;
    private final boolean fromServer;

    public BookingBreakSearchableValue(String label, String key) {
        this.label = label;
        this.key = key;
        // Derived once from the key; for example, a label with a null key gives
        // TYPE_RECENTLY_USED.
        this.fromServer = key!=null;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public boolean isResultFromServer(){
        return fromServer;
    }

    public int getType(){
        return fromServer?TYPE_FROM_SERVER:TYPE_RECENTLY_USED;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    public String toDebugString() {
        return "{" +
                "label='" + label + '\'' +
                ", key='" + key + '\'' +
                ", fromServer=" + fromServer +
                '}';
    }
}
