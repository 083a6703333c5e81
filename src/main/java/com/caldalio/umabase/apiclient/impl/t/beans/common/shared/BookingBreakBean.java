/*
 * Describes one booking break field: its display text, ordering and validation hints, its current
 * and default values, and per-value dependency rules. Those rules point at other breaks through
 * BBModifierBean via BBValueDependencyBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

import java.util.Arrays;

public class BookingBreakBean {
    public long id;
    public String title;
    public int order;
    /**
     * This is an int here, whereas BBModifierBean carries mandatory as a Boolean.
     */
    public int mandatory;
    public String[] list;
    public String regex;
    public String note;
    public String value;
    public String type;
    public String filter;
    public String defaultValue;
    public Long idBookingBreakConfig;
    public BBValueDependencyBean[] valueDependencies;
    public String[] suggestions;

    /**
     * Non-string values such as idBookingBreakConfig and the arrays are also wrapped in single
     * quotes in this output.
     */
    @Override
    public String toString() {
        return "BookingBreakBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", order=" + order +
                ", mandatory=" + mandatory +
                ", list=" + Arrays.toString(list) +
                ", regex='" + regex + '\'' +
                ", note='" + note + '\'' +
                ", value='" + value + '\'' +
                ", type='" + type + '\'' +
                ", filter='" + filter + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", idBookingBreakConfig='" + idBookingBreakConfig + '\'' +
                ", valueDependencies='" + Arrays.toString(valueDependencies) + '\'' +
                ", suggestions='" + Arrays.toString(suggestions) + '\'' +
                '}';
    }
}
