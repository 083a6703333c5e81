/*
 * Holds the body of a titles response: an array of TransitTitleBean entries and an array of
 * TransitTitleTagBean tags. toString prints each array with Arrays.toString, giving null for an
 * unset array and [] for an empty one.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleTagBean;

import java.util.Arrays;

public class TransitTitlesResponseBean {
    public TransitTitleBean[] ticketTitles;
    public TransitTitleTagBean[] tags;

    @Override
    public String toString( ) {
        return "TransitTitlesResponseBean{"
                + "ticketTitles="
                + Arrays.toString( ticketTitles )
                + ", tags="
                + Arrays.toString( tags )
                + '}';
    }
}
