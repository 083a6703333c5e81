package com.caldalio.umabase.model.transit;

/**
 * A period (a day) of a line timetable, a header row of the timetable list followed by its
 * entries.
 */
public class TransitLineTimePeriod extends TransitLineTimeAbstractListItem {

    public TransitLineTimePeriod() {
        super(TYPE_PERIOD);
    }

    private String label;
    private long timestamp;
    private TransitLineTimeEntry[] entries;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public TransitLineTimeEntry[] getEntries() {
        return entries;
    }

    public void setEntries(TransitLineTimeEntry[] entries) {
        this.entries = entries;
    }
}
