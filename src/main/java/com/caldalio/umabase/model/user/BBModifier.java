/*
 * Pairs a break id with optional overrides of its mandatory and visible flags; both are boxed
 * Booleans, so each may be null and the getters return it unchanged, which callers must check
 * before unboxing.
 */
package com.caldalio.umabase.model.user;

public class BBModifier {

    private long idBreak;
    private Boolean mandatory;
    private Boolean visible;

    public BBModifier() {
    }

    public BBModifier(long idBreak, Boolean mandatory, Boolean visible) {
        this.idBreak = idBreak;
        this.mandatory = mandatory;
        this.visible = visible;
    }

    public long getIdBreak() {
        return idBreak;
    }

    public Boolean isMandatory() {
        return mandatory;
    }

    public Boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "BBModifier{" +
                "idBreak=" + idBreak +
                ", mandatory=" + mandatory +
                ", visible=" + visible +
                '}';
    }

}
