/*
 * Notification texts in short, normal and long forms, with a colour, an icon URL and highlighted
 * info. It has no toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class MobilityServiceNotificationBean {
    public String shortText;
    public String text;
    public String longText;
    public String color;
    public String urlIcon;
    public String highlightedInfo;
}
