/*
 * Modifier that sets mandatory and visible for the break identified by idBreak. The boxed Booleans
 * let either value be null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class BBModifierBean {
    public long idBreak;
    public Boolean mandatory;
    public Boolean visible;

    @Override
    public String toString() {
        return "BBModifierBean{" +
                "idBreak=" + idBreak +
                ", mandatory=" + mandatory +
                ", visible=" + visible +
                '}';
    }
}
