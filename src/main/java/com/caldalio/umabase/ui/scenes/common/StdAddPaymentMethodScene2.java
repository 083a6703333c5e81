/*
 * Shows a list of ways to add a payment method, with one entry each for a business authorization
 * and a bank card. Each entry appears only when the app customization enables it. Tapping an entry
 * opens the matching navigation scene.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.SimpleMenuEntryListAdapter;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SimpleMenuEntry;

import java.util.ArrayList;

public class StdAddPaymentMethodScene2
        extends Scene
        implements AdapterView.OnItemClickListener,
        INavigateUpCapableScene {

    private static final int ITEM_BUSINESS = 1;
    private static final int ITEM_BANK_CARD = 2;

    public StdAddPaymentMethodScene2(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_std_addpaymentmethod, R.string.addpm_title, 1, 0, true);

        // Either entry can be left out, so the list may hold zero, one or two items.
        final ArrayList<SimpleMenuEntry> items = new ArrayList<SimpleMenuEntry>(2);

        if (tuiController.getAppCustomization().enableUserAuthorizations()) {
            items.add(new SimpleMenuEntry(
                    ITEM_BUSINESS,
                    R.drawable.ic_business2,
                    R.string.addpm_business,
                    true));
        }

        if (tuiController.getAppCustomization().enablePayWithCard()) {
            items.add(new SimpleMenuEntry(
                    ITEM_BANK_CARD,
                    R.drawable.ic_card2,
                    R.string.addpm_bankcard,
                    true));
        }

        final SimpleMenuEntryListAdapter adapter = new SimpleMenuEntryListAdapter(tuiController.getContext(), items);


        final ListView lv = (ListView) findViewById(R.id.addpm_list);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The code compares the row id, not the position, against the ITEM_ constants, because
        // when the business entry is left out the bank card entry sits at position 0.
        switch ((int) id) {

            case ITEM_BUSINESS:
                tuiController.getNavigationController().gotoStdAddAuthorization();
                break;

            case ITEM_BANK_CARD:
                tuiController.getNavigationController().gotoStdAddCard(null);
                break;

        }

    }
}
