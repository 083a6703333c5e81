/*
 * Builds the help menu from configured support options, tagging each entry with one of the ITEM_
 * constants, and routes taps on those entries to the FAQ or pickup-spot web pages, a support
 * email, Intercom chat, the phone dialer or the legal scene. Back and navigate-up share one exit
 * path, which returns to the previous state or falls back to home. Tapping the app-version text
 * opens the app's market page.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.managers.IntercomManager;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.SimpleMenuEntryListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SimpleMenuEntry;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;

// Provides the following options:
//  + FAQ
//  + Pickup locations
//  + Mail
//  + Chat :: Intercom
//  + Call
//  + Legal

public class StdHelpScene2 extends Scene implements INavigateUpCapableScene, View.OnClickListener, AdapterView.OnItemClickListener, IBackCapableScene {
    public StdHelpScene2(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_std_help2, R.string.help_title, 1, 0, true);

        // Capacity 6 matches the six possible entries; optional entries are skipped, so the list
        // may end up shorter.
        ArrayList<SimpleMenuEntry> lste = new ArrayList<>(6);
        // NOTES: a) If 'url_faq' is empty -> means, no FAQ. Otherwise, include ITEM_FAQ
        //        b) If 'email:support' is empty -> means, no email support
        //        c) If 'phone:support' is empty -> means, no phone support
        if (StringUtils.isNoEmpty(getString(R.string.custom_url_faq)))
            lste.add(new SimpleMenuEntry(ITEM_FAQ, R.drawable.ic_faq2, R.string.help_faq, true));
        if (StringUtils.isNoEmpty(getString(R.string.custom_url_pickup_spots)))
            lste.add(new SimpleMenuEntry(ITEM_POI, R.drawable.ic_helppois2, R.string.help_pickup_locations, true));
        if (StringUtils.isNoEmpty(getString(R.string.custom_email_support)))
            lste.add(new SimpleMenuEntry(ITEM_SENDMSG, R.drawable.ic_sendmsg2, R.string.help_sendmsg, true));
        // Chat appears only when Intercom reports itself enabled and the UI customization does not
        // hide it on this scene; it has no string resource to check.
        if (tuiController.getAppController().getIntercomManager().isEnabled(true)
                && !tuiController.getUICustomization().hideIntercomOnHelpScene())
            lste.add(new SimpleMenuEntry(ITEM_CHAT, R.drawable.ic_chat2, R.string.help_chat, true));
        if (StringUtils.isNoEmpty(getString(R.string.custom_phone_support)))
            lste.add(new SimpleMenuEntry(ITEM_CALL, R.drawable.ic_call2, R.string.help_call, true));
        // Legal is added unconditionally, so the menu always has at least one entry even when
        // every custom string is empty.
        lste.add(new SimpleMenuEntry(ITEM_LEGAL, R.drawable.ic_tos2, R.string.legal_title, true));

        // Entries appear in the order they were added above, not in the order of their numeric
        // ids.
        SimpleMenuEntryListAdapter adapter = new SimpleMenuEntryListAdapter(tuiController.getContext(), lste);
        ListView lv = (ListView) findViewById(R.id.help2_list);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        // "App version"
        TextView txtAppVer = (TextView) findViewById(R.id.help_txt_appver);
        txtAppVer.setText(Debug.getAppVersionDesc(getContext()));
        txtAppVer.setOnClickListener(this);
    }

    ////////////////////////////////////////////////////////////////
    // UI/Renderer interface implementation

    @Override
    public void onNavigateUp() {
        _goBack();
    }

    @Override
    public boolean onBack() {
        // Returning true reports the back press as handled, so the scene's own navigation in
        // _goBack replaces any default back behaviour.
        _goBack();
        return true;
    }

    private void _goBack() {
        // A previous state id of zero or less is treated as having no scene to return to, for
        // example when help is the first state shown, so the user is sent home instead.
        if (tuiController.getPrevStateId() <= 0) {
            tuiController.getNavigationController().gotoHome(true);
        }
        else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adp, View v, int i, long id) {
        // The switch matches the row id, not the position i, so taps still reach the right action
        // when optional entries are left out, as long as the adapter's item ids are the entries'
        // ITEM_ values.
        switch ((int) id) {
            case ITEM_FAQ:
                tuiController.openWeb_FAQ();
                break;

            case ITEM_POI:
                tuiController.openWeb_PickupSpots();
                break;

            case ITEM_SENDMSG:
                tuiController.openExtApp_ComposeSupportEmail();
                break;

            case ITEM_CHAT:
                IntercomManager mgr = tuiController.getAppController().getIntercomManager();
                // With no Intercom manager, the tap does nothing.
                if (mgr != null)
                    mgr.showMessageComposer();
                break;

            case ITEM_CALL:
                // Dialing may fail; errors are ignored to avoid a crash
                try {
                    tuiController.dialPhone(getString(R.string.custom_phone_support));
                } catch (Exception ex) {
                    // ignore
                }
                break;

            case ITEM_LEGAL:
                tuiController.getNavigationController().gotoLegal();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the app-version text is registered with this listener, but the id check keeps other
        // views from triggering the market page.
        if (v.getId() == R.id.help_txt_appver)
            tuiController.openAppInfoMarketPage();
    }


    ////////////////////////////////////////////////////////////////
    // Constants

    private static final int ITEM_FAQ = 1;
    /**
     * These values only need to be distinct, because the menu order comes from the constructor;
     * ITEM_POI being 5 does not place it fifth.
     */
    private static final int ITEM_POI = 5;
    private static final int ITEM_CHAT = 2;
    private static final int ITEM_SENDMSG = 3;
    private static final int ITEM_CALL = 4;
    private static final int ITEM_LEGAL = 6;

} // class
