/*
 * Mutable holder for a coloured tag: background and text colour strings, an opacity and the tag
 * text. Colours are stored exactly as given, with no parsing or checks, and opacity stays 0 until
 * setOpacity is called.
 */
package com.caldalio.umabase.model.util;

public class ColorTag {
    private String backgroundColor;
    private float opacity;
    private String textColor;
    private String textTag;

    public void setBackgroundColor(String backgroundColor){
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor(){
        return backgroundColor;
    }

    public void setOpacity(float opacity){
        this.opacity = opacity;
    }

    public float getOpacity(){
        return opacity;
    }

    public void setTextColor(String textColor){
        this.textColor = textColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextTag(String textTag){
        this.textTag = textTag;
    }

    public String getTextTag() {
        return textTag;
    }
}
