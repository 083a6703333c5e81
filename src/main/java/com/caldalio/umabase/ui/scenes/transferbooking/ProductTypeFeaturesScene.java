/*
 * Lets the user pick features of one product type for a transfer booking, then passes the choice
 * on to the planner's transfer-booking flow. The constructor builds one adapter per feature group
 * from the product type's config, pre-selecting ids already stored on the booking. When the config
 * is missing or has no content, nothing is built and the scene presses its own continue button
 * once loading completes. Continuing checks mandatory groups, stores the gathered ids on the
 * booking under the product type's id and hands over to PlannerScene.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingNotification;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.booking.ProductTypeTFeaturesConfig;
import com.caldalio.umabase.model.booking.ProductTypeTFeaturesGroup;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transfer.ProductTypeTFeatureGroupAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.PlannerScene;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ProductTypeFeaturesScene extends Scene implements
        IBackCapableScene, INavigateUpCapableScene, View.OnClickListener {

    private final Booking booking;
    private final ProductType productType;

    private final TextView txtNotification;
    private final Button btnContinue;
    private final ViewGroup panelContainer;

    /**
     * Stays true unless a config with content is found; onSceneLoadCompleted reads it to leave the
     * scene without user input.
     */
    private boolean autoContinue;
    /**
     * Set when a continue attempt starts and cleared only when validation fails, so further taps
     * after a successful attempt do nothing.
     */
    private boolean processing;
    /**
     * Holds one adapter per group in the config's group order, and validation walks it in that
     * same order.
     */
    private ArrayList<ProductTypeTFeatureGroupAdapter> featureGroupAdapters = new ArrayList<>(2);

    public ProductTypeFeaturesScene(TakseeUIController uicontroller,
                                    Booking booking, ProductType productType) {

        super(uicontroller, R.layout.scn_producttypefeatures,
                R.string.producttypefeatures_title, 1, 0, true);

        this.booking = booking;
        this.productType = productType;

        txtNotification = findViewById(R.id.producttypefeatures_txt_header);
        btnContinue = findViewById(R.id.producttypefeatures_btn_continue);
        panelContainer = findViewById(R.id.producttypefeatures_panel_container);
        autoContinue = true;

        ProductTypeTFeaturesConfig tFeaturesConfig = productType.getTFeaturesConfig();
        if (tFeaturesConfig != null && tFeaturesConfig.hasContent()) {
            autoContinue = false;
            _setupDynamicContent(tFeaturesConfig);
        }

        btnContinue.setOnClickListener(this);
    }

    private void _setupDynamicContent(ProductTypeTFeaturesConfig tFeaturesConfig) {
        BookingNotification notification = tFeaturesConfig.getNotification();

        if (notification != null && StringUtils.isNoEmpty(notification.getMessage())) {
            txtNotification.setText(notification.getMessage());
            if (ValidationUtils.isNoEmpty(notification.getColor())) {
                String color = notification.getColor();
                // Colours may arrive without the leading hash: "ff0000" becomes "#ff0000", the
                // form Color.parseColor accepts.
                if (!color.startsWith("#")) color = "#" + color;
                try {
                    int notificationColor = Color.parseColor(color);
                    txtNotification.setBackgroundColor(notificationColor);
                    // Dark text on light backgrounds, white text on dark ones
                    if (ColorUtils.calculateLuminance(notificationColor) > 0.5) {
                        txtNotification.setTextColor(0xff101010);
                    } else {
                        txtNotification.setTextColor(0xFFFFFFFF);
                    }
                } catch (IllegalArgumentException e) {
                    // An unparsable colour keeps the layout's default colours
                }
            }
        } else {
            // Without a message the header is hidden, and any colour in the notification is
            // ignored.
            txtNotification.setVisibility(View.GONE);
        }

        // Emptied first so the container holds only this config's group titles and feature rows.
        panelContainer.removeAllViews();
        ProductTypeTFeaturesGroup[] groups = tFeaturesConfig.getGroups();

        // An empty array stands for no earlier selection, so adapters always receive a non-null
        // array.
        int[] selectedFeatures = new int[0];
        ArrayList<Integer> fullSelectedFeatures = booking.getSelectedProductTypeTaxiFeatures();
        if (fullSelectedFeatures != null) {
            selectedFeatures = new int[fullSelectedFeatures.size()];
            for (int i = 0; i < fullSelectedFeatures.size(); i++)
                selectedFeatures[i] = fullSelectedFeatures.get(i);
            // Stored ids such as [7, 3, 5] reach every adapter as the ascending array [3, 5, 7].
            Arrays.sort(selectedFeatures);
        }

        if (groups != null && groups.length > 0) {
            for (ProductTypeTFeaturesGroup group : groups)
                _setupFeaturesGroup(group, panelContainer, selectedFeatures);
        }
    }

    private void _setupFeaturesGroup(ProductTypeTFeaturesGroup group,
                                     ViewGroup container,
                                     int[] selectedFeatures) {

        ProductTypeTFeatureGroupAdapter adapter = new ProductTypeTFeatureGroupAdapter(tuiController, group);
        // Registered before the feature check, so a group with no features still takes part in
        // validation although none of its views are shown.
        featureGroupAdapters.add(adapter);

        if (group.getFeatures() != null && group.getFeatures().length > 0) {
            // The title row is added before the adapter's rows, placing each group's heading
            // directly above its options.
            ViewGroup groupTitleVg = (ViewGroup) tuiController.inflateView(
                    R.layout.item_producttypefeatures_title, container, false);
            container.addView(groupTitleVg);

            TextView txtGroupName = groupTitleVg.findViewById(R.id.producttypefeaturetitle_txt_name);
            TextView txtMandatoryMark = groupTitleVg.findViewById(R.id.producttypefeaturetitle_txt_mandatorymark);

            txtGroupName.setText(group.getTitle());
            // Mandatory groups show an asterisk; others get an empty string so no mark appears.
            txtMandatoryMark.setText(group.isMandatory() ? "*" : "");

            adapter.addViews(container, selectedFeatures);
        }
    }

    @Override
    public void onSceneLoadCompleted() {
        super.onSceneLoadCompleted();
        // performClick takes the same onClick path as a tap, so a skipped scene still stores an
        // empty selection before moving on.
        if (autoContinue) btnContinue.performClick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.producttypefeatures_btn_continue) {
            _validateAndContinue();
        }
    }

    private void _validateAndContinue() {

        if (processing) return;
        processing = true;

        String validationError = null;
        ArrayList<Integer> selectedFeatures = new ArrayList<>(5);

        Iterator<ProductTypeTFeatureGroupAdapter> iter = featureGroupAdapters.iterator();
        // Ids from groups are gathered only until the first failing group is met.
        while (validationError == null && iter.hasNext()) {
            ProductTypeTFeatureGroupAdapter adapter = iter.next();
            // With two groups where the first is mandatory and has nothing selected, the error
            // names that first group's title and the second group is never read.
            if (adapter.getGroup().isMandatory() && adapter.getSelectedFeatureIds().isEmpty()) {
                validationError = getString(R.string.producttypefeatures_error_mandatorygroup,
                        adapter.getGroup().getTitle());
            } else {
                selectedFeatures.addAll(adapter.getSelectedFeatureIds());
            }
        }

        if (validationError != null) {
            // Cleared so the user can change the selection and tap again.
            processing = false;
            tuiController.showToast(validationError, true, TakseeUIController.MSGTYPE_ERROR);
        } else {
            // The ids are stored keyed by the product type's id before PlannerScene continues with
            // the same booking.
            if (booking != null) booking.setSelectedProductTypeTaxiFeatures(
                    productType.getId(), selectedFeatures);
            PlannerScene.continueTransferBookingFromPlanner(tuiController, booking, productType);
        }
    }

    @Override
    public boolean onBack() {
        tuiController.backToPrevState();
        // Returning true reports the back press as handled after returning to the previous state.
        return true;
    }

    @Override
    public void onNavigateUp() {
        // Up navigation behaves exactly like back.
        onBack();
    }
}
