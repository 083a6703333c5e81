/*
 * Pairs an array of transit titles with an array of TransitTitleTag, the type
 * TransitTitle.matchTags takes when filtering titles.
 */
package com.caldalio.umabase.model.transit;

public class TransitTitleListResult {

    private TransitTitle[] titles;

    private TransitTitleTag[] tags;

    public TransitTitle[] getTitles() {
        return titles;
    }

    public void setTitles(TransitTitle[] titles) {
        this.titles = titles;
    }

    public TransitTitleTag[] getTags() {
        return tags;
    }

    public void setTags(TransitTitleTag[] tags) {
        this.tags = tags;
    }
}
