/*
 * Builds one check box per feature of a feature group inside a given container and reports which
 * features are checked. Each box carries its feature as its tag, which is how
 * getSelectedFeatureIds maps boxes back to ids. In a group that is not multiselect, checking one
 * box unchecks the rest, so at most one box stays checked.
 */
package com.caldalio.umabase.ui.adapters.transfer;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.ProductTypeTFeature;
import com.caldalio.umabase.model.booking.ProductTypeTFeaturesGroup;
import com.caldalio.umabase.ui.TakseeUIController;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductTypeTFeatureGroupAdapter {
    private final TakseeUIController tuiController;
    private final ProductTypeTFeaturesGroup group;
    /**
     * Holds every box created by addViews, across calls; calling addViews twice adds a second set.
     */
    private ArrayList<CheckBox> checks = new ArrayList<>(4);

    public ProductTypeTFeatureGroupAdapter(TakseeUIController tuiController, ProductTypeTFeaturesGroup group) {
        this.tuiController = tuiController;
        this.group = group;
    }

    public ProductTypeTFeaturesGroup getGroup() {
        return group;
    }

    /**
     * Boxes whose tag is null are skipped; ids come out in the order the boxes were created.
     */
    public ArrayList<Integer> getSelectedFeatureIds() {
        ArrayList<Integer> selectedIds = new ArrayList<>(3);
        for (CheckBox cb : checks) {
            if (cb.isChecked()) {
                ProductTypeTFeature feature = (ProductTypeTFeature)cb.getTag();
                if (feature != null) {
                    selectedIds.add(feature.getIdTaxiFeature());
                }
            }
        }
        return selectedIds;
    }

    public void addViews(ViewGroup holder, int[] selectedFeatureIds) {
        for (final ProductTypeTFeature feature : group.getFeatures()) {
            CheckBox checkBox = (CheckBox)tuiController.inflateView(R.layout.item_producttypefeatures_check, holder, false);
            checkBox.setTag(feature);
            holder.addView(checkBox);
            checkBox.setText(feature.getName());
            checks.add(checkBox);
            // Put a listener if group non-multiselect
            if (!group.isMultiselect()) {
                checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                        if (isChecked) {
                            _uncheckOthers(buttonView);
                        }
                    }
                );
            }
            // binarySearch needs selectedFeatureIds sorted ascending; with an unsorted array a
            // selected id may not be found.
            if (Arrays.binarySearch(selectedFeatureIds, feature.getIdTaxiFeature()) >= 0) {
                checkBox.setChecked(true);
            }
        }
    }

    private void _uncheckOthers(CompoundButton excluded) {
        for (CheckBox cb : checks) {
            // Unchecking another box fires its listener with isChecked false, which does nothing,
            // so the unchecking does not cascade.
            if (!cb.equals(excluded) && cb.isChecked()) {
                cb.setChecked(false);
            }
        }
    }
}
