/*
 * Links one value string to the modifiers in dependencies. BookingBreakBean holds an array of
 * these in valueDependencies.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

import java.util.Arrays;

public class BBValueDependencyBean {

    public String value;
    public BBModifierBean[] dependencies;

    @Override
    public String toString() {
        return "BBValueDependencyBean{" +
                "value='" + value + '\'' +
                ", dependencies=" + Arrays.toString(dependencies) +
                '}';
    }
}
