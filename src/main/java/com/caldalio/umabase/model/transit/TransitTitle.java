/*
 * A purchasable transit title with an id, names, a display price, a description, expiry minutes,
 * the services offered under it and a set of tags. setTags sorts the tag array in place so that
 * matchTags can look each requested tag up by binary search. A title passes matchTags only when it
 * holds every non-null requested tag. A transient flag records whether the title is selected in
 * the client.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class TransitTitle {

    private long id;

    private String internalDescription;

    private String name;

    private String displayPrice;

    private String description;

    /**
     * Whole minutes, stored as given; nothing here turns them into a date.
     */
    private int expirationTicketMinutes;

    private TransitTitleService[] supplierServiceList;

    private String[] tags;

    /**
     * transient keeps the flag out of Java serialization, and volatile makes a write from one
     * thread visible to readers on another.
     */
    private transient volatile boolean _selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInternalDescription() {
        return internalDescription;
    }

    public void setInternalDescription(String internalDescription) {
        this.internalDescription = internalDescription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getExpirationTicketMinutes() {
        return expirationTicketMinutes;
    }

    public void setExpirationTicketMinutes(int expirationTicketMinutes) {
        this.expirationTicketMinutes = expirationTicketMinutes;
    }

    public void _setSelected(boolean selected) {
        this._selected = selected;
    }

    public boolean _isSelected() {
        return _selected;
    }

    public void setSupplierServiceList(TransitTitleService[] supplierServiceList) {
        this.supplierServiceList = supplierServiceList;
    }

    public TransitTitleService[] getSupplierServiceList() {
        return supplierServiceList;
    }

    @Override
    public String toString() {
        return "TransitTitle{" +
                "id=" + id +
                ", internalDescription='" + internalDescription + '\'' +
                ", name='" + name + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", description='" + description + '\'' +
                ", expirationTicketMinutes=" + expirationTicketMinutes +
                ", _selected*=" + _selected +
                ", supplierServiceList=" + Arrays.toString(supplierServiceList) +
                '}';
    }

    /**
     * Sorts the caller's own array in place, with no copy, which the binary search in _matchTag
     * requires; arrays of 0 or 1 elements are already ordered and skip the sort.
     */
    public void setTags(String[] tags) {
        if (tags != null) {
            if (tags.length > 1) {
                Arrays.sort(tags);
            }
        }
        this.tags = tags;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * A null or empty selection matches every title. Otherwise match stays true only while each
     * tag matches, and once false it stays false, because the && skips _matchTag; for tags
     * {"a","b"} and selection [a, c], a keeps true and c makes it false.
     */
    public boolean matchTags(TransitTitleTag[] selectablesTags) {
        boolean match = true;
        if (selectablesTags != null && selectablesTags.length > 0) {
            for (TransitTitleTag tag : selectablesTags) {
                if (match && _matchTag(tag)) {
                    match = true;
                } else {
                    match = false;
                }
            }
        }

        return match;
    }

    /**
     * A null tag counts as a match, and a title with no tags matches no non-null tag. The lookup
     * searches the sorted tags for tag.getValue(), and a negative index means the value is absent.
     */
    private boolean _matchTag(TransitTitleTag tag) {
        boolean match = true;
        if (tag != null) {
            if (tags == null || tags.length <= 0) {
                match = false;
            } else {
                int ix = Arrays.binarySearch(tags, tag.getValue());
                if (ix < 0) {
                    match = false;
                } else {
                    match = true;
                }

            }
        }
        return match;
    }

}
