/*
 * Section holding transfer product-type items besides the inherited notification and title; merge
 * combines another section into it.
 */
package com.caldalio.umabase.model.planner;

import java.util.ArrayList;

public class TransferPlannerSection extends AbstractPlannerSection {

    private ArrayList<TransferProductTypePlannerItem> productTypes;

    public ArrayList<TransferProductTypePlannerItem> getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(ArrayList<TransferProductTypePlannerItem> productTypes) {
        this.productTypes = productTypes;
    }

    @Override
    public String toString() {
        return "TransferPlannerSection{" +
                "productTypes=" + productTypes +
                ", notification=" + notification +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Keeps this section's notification if present. Product types are adopted by reference when
     * this list is null or empty and appended otherwise. There is no duplicate check, so the same
     * product type can end up listed twice.
     */
    public void merge(TransferPlannerSection section) {
        if (notification == null) {
            notification = section.notification;
        }
        if (section.getProductTypes() != null && section.getProductTypes().size() > 0) {
            if (productTypes == null || productTypes.size() == 0) {
                productTypes = section.productTypes;
            } else {
                productTypes.addAll(section.productTypes);
            }
        }
    }
}
