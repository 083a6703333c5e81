/*
 * Links one value of a booking break to an array of modifiers and tells whether a given input
 * selects it, either by equal text or, for the reserved value in SPECIAL_ELSE, as a fallback
 * entry.
 */
package com.caldalio.umabase.model.user;

import com.caldalio.umabase.util.ComparationUtils;

import java.util.Arrays;

public class BBValueDependency {

    private static final String SPECIAL_ELSE = "$else";

    private String value;
    private BBModifier[] dependencies;

    public BBValueDependency() {
    }

    public BBValueDependency(String value, BBModifier[] dependencies) {
        this.value = value;
        this.dependencies = dependencies;
    }

    public String getValue() {
        return value;
    }

    public BBModifier[] getDependencies() {
        return dependencies;
    }


    @Override
    public String toString() {
        return "BBValueDependency{" +
                "value='" + value + '\'' +
                ", dependencies=" + Arrays.toString(dependencies) +
                '}';
    }

    /**
     * Null on either side is turned into an empty string first, so a null input matches an entry
     * whose value is null or empty.
     */
    public boolean match(String val) {
        if(val == null) {
            val = "";
        }
        String ref = getValue();
        if(ref == null) {
            ref = "";
        }
        return ComparationUtils.equalStrings(val, ref);
    }

    public boolean isElse() {
        return SPECIAL_ELSE.equals(value);
    }

}
