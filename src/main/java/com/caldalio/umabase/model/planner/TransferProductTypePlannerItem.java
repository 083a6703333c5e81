/*
 * Planner item tagged TYPE_TRANSFER_PRODTYPE that wraps one ProductType, set once in the
 * constructor and never replaced.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.model.booking.ProductType;

public class TransferProductTypePlannerItem extends AbstractPlannerItem {

    private final ProductType productType;

    public TransferProductTypePlannerItem(ProductType productType) {
        super(TYPE_TRANSFER_PRODTYPE);
        this.productType = productType;
    }

    public ProductType getProductType() {
        return productType;
    }
}
