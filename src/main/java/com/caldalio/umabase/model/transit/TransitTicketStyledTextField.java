/*
 * Text with display styling: a size, a color string and a font keyword. The font checks compare
 * the keyword against fixed words ignoring case. resolveColor turns the color string into an
 * Android color int and falls back to a default supplied by the caller.
 */
package com.caldalio.umabase.model.transit;

import android.graphics.Color;

public class TransitTicketStyledTextField {

    private String text;

    private int size;

    /**
     * Color kept as text and parsed only when resolveColor is called, so a bad value is stored
     * without complaint.
     */
    private String color;

    private String font;

    public TransitTicketStyledTextField() {
        //EMPTY
    }

    public TransitTicketStyledTextField(String text, int size, String color, String font) {
        this.text = text;
        this.size = size;
        this.color = color;
        this.font = font;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    @Override
    public String toString() {
        return "TransitTicketStyledTextField{" +
                "text='" + text + '\'' +
                ", size=" + size +
                ", color='" + color + '\'' +
                ", font='" + font + '\'' +
                '}';
    }

    /**
     * Only bold and light are tested below; "normal" or any other keyword leaves both checks
     * false, and a null font also gives false.
     */
    private final static String FONT_NORMAL = "normal";
    private final static String FONT_BOLD = "bold";
    private final static String FONT_LIGHT = "light";

    public boolean isFontBold() {
        return FONT_BOLD.equalsIgnoreCase(font);
    }

    public boolean isFontLight() {
        return FONT_LIGHT.equalsIgnoreCase(font);
    }

    /**
     * Returns defaultColor when color is null, empty or unparsable; a value without a leading '#'
     * gets one added, so "FF0000" becomes "#FF0000" before Color.parseColor, and any exception
     * from parsing is caught so the default stands.
     */
    public int resolveColor(int defaultColor) {
        int c = defaultColor;
        if (color != null && color.length() > 0) {
            try {
                String colour = color.charAt(0) != '#' ? "#" + color : color;
                c = Color.parseColor(colour);
            } catch (Exception e) {
                // EMPTY
            }
        }
        return c;
    }
}
