/*
 * Wraps an array of BookingBreakSearchableValueBean entries, and toString uses Arrays.toString, so
 * a null array prints as "null" rather than failing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class BookingBreakSearchableValuesResponseBean {

    public BookingBreakSearchableValueBean[] projectBeanList;

    @Override
    public String toString() {
        return "BookingBreakSearchableValuesResponseBean{" +
                "projectBeanList=" + Arrays.toString(projectBeanList) +
                '}';
    }
}
