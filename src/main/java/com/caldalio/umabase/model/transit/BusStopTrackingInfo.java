/*
 * Wraps the per-line tracking entries for one stop and lets callers pick one entry by its line id.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class BusStopTrackingInfo {

    private BusStopLineTrackingInfo[] lines;

    public BusStopLineTrackingInfo[] getLines() {
        return lines;
    }

    public void setLines(BusStopLineTrackingInfo[] lines) {
        this.lines = lines;
    }

    @Override
    public String toString() {
        return "{" +
                "lines=" + Arrays.toString(lines) +
                '}';
    }

    /**
     * Linear scan that returns the first entry whose getIdLine equals idLine. It returns null when
     * lines is null or empty, when idLine is null, or when nothing matches.
     */
    public BusStopLineTrackingInfo findLineTracking(String idLine)
    {
        BusStopLineTrackingInfo ret = null;

        if (this.lines != null && this.lines.length > 0 && idLine != null) {
            // The ret == null test ends the loop at the first match, so an earlier entry wins over
            // later ones with the same id.
            for(int i =0; ret == null && i < this.lines.length; i++)
            {
                ret = this.lines[i];
                if (!idLine.equals(ret.getIdLine())) {
                    ret = null;
                }
            }
        }

        return ret;
    }
}
