/*
 * Holds a text string, an int size, and color and font strings; toString quotes the strings, so an
 * unset color prints as color='null' while an unset size prints as 0.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitTicketStyledTextFieldBean {
    public String text;
    public int size;
    public String color;
    public String font;

    @Override
    public String toString( ) {
        return "TransitTicketStyledTextFieldBean{"
                + "text='"
                + text
                + '\''
                + ", size="
                + size
                + ", color='"
                + color
                + '\''
                + ", font='"
                + font
                + '\''
                + '}';
    }
}
