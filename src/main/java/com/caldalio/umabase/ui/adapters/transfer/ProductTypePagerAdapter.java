/*
 * Pages through product types, one fragment per type, using the controller's support fragment
 * manager. The array is held as passed, so its length fixes the page count.
 */
package com.caldalio.umabase.ui.adapters.transfer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transferbooking.fragments.ProductTypePageFragment;

public class ProductTypePagerAdapter extends FragmentStatePagerAdapter {
    private final TakseeUIController tuiController;
    private final ProductType[] productTypes;

    public ProductTypePagerAdapter(TakseeUIController tuiController, ProductType[] productTypes) {
        super(tuiController.getSupportFragmentManager());
        this.tuiController = tuiController;
        this.productTypes = productTypes;
    }

    public int getCount() {
        return productTypes.length;
    }

    /**
     * A new page fragment is created for the requested type each time the pager asks for one.
     */
    public Fragment getItem(int position) {
        ProductType productType = productTypes[position];
        return ProductTypePageFragment.create(productType);
    }
}
