/*
 * Builds the settings menu from fixed entries, adding the postal address and document entries only
 * when the app customization enables them, and routes taps to navigation targets by entry id.
 * Logout asks for confirmation, with a stronger warning when a tracking engine is recording, and
 * on confirmation logs the user out and goes home. Back and navigate-up both go to the home screen
 * rather than to the previous state.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.SimpleMenuEntryListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SimpleMenuEntry;

import java.util.ArrayList;

/**
 * Esta pantalla lista una serie de opciones de perfil de usuario, y el list view es customizable.
 */
public class StdSettingsScene2 extends Scene implements AdapterView.OnItemClickListener, INavigateUpCapableScene, IBackCapableScene {

    /**
     * Entry ids double as list row ids for onItemClick, so each value must be unique.
     */
    private static final int ITEM_USER_PROFILE = 1;
    private static final int ITEM_CHANGE_PASS = 2;
    private static final int ITEM_FAV_ADDRESSES = 4;
    private static final int ITEM_BOOKING_HISTORY = 5;
    private static final int ITEM_LOGOUT = 6;
    private static final int ITEM_POSTAL_ADDRESS = 7;
    private static final int ITEM_USER_DOCS = 8;
    
    public StdSettingsScene2(TakseeUIController tuiController) {
        super(tuiController, 
                R.layout.scn_std_settings2, 
                R.string.settings_title,
                1, 0, true);

        // At most five entries are added, and the order of the add calls is the order shown in the
        // list.
        ArrayList<SimpleMenuEntry> items = new ArrayList<SimpleMenuEntry>(6);
        items.add(new SimpleMenuEntry(ITEM_USER_PROFILE, R.drawable.ic_editprofile, R.string.settings_userprofile, true));

        if(tuiController.getAppCustomization().isEnableUserPostalAddress()) {
            items.add(new SimpleMenuEntry(ITEM_POSTAL_ADDRESS, R.drawable.ic_postaladdress, R.string.userpostaladdress_title, true));
        }

        if(tuiController.getAppCustomization().isEnableUserDocuments()) {
            items.add(new SimpleMenuEntry(ITEM_USER_DOCS, R.drawable.ic_iddocument, R.string.userdocs_title, true));
        }

        items.add(new SimpleMenuEntry(ITEM_CHANGE_PASS, R.drawable.ic_password, R.string.settings_changepass, true));
        items.add(new SimpleMenuEntry(ITEM_LOGOUT, R.drawable.ic_logout, R.string.settings_logout, false));

        SimpleMenuEntryListAdapter adapter = new SimpleMenuEntryListAdapter(tuiController.getContext(), items);

        ListView lstView = (ListView) findViewById(R.id.settings_list);
        lstView.setOnItemClickListener(this);
        lstView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The cases match only if the adapter reports each entry's id, set above, as the row id;
        // an unknown id is ignored.
        switch((int)id) {
            case ITEM_USER_PROFILE:
                tuiController.getNavigationController().goToUserProfile();
                break;
            case ITEM_POSTAL_ADDRESS:
                tuiController.getNavigationController().gotoUserPostalAddress(null);
                break;
            case ITEM_CHANGE_PASS:
                tuiController.getNavigationController().gotoStdChangeUserPass();
                break;
            case ITEM_BOOKING_HISTORY:
                tuiController.getNavigationController().goToHistoricBookingListScene();
                break;
            case ITEM_FAV_ADDRESSES:
                tuiController.getNavigationController().gotoStdFavAddresses();
                break;
            case ITEM_USER_DOCS:
                tuiController.getNavigationController().gotoUserDocuments();
                break;
            case ITEM_LOGOUT:
                _logout();
                break;
        }
    }

    private void _logout() {
        // While a trip is being recorded the dialog uses the recording warning with logout and
        // cancel buttons; otherwise a plain yes or no question. Both confirm actions are the same,
        // and the null cancel action means declining does nothing further.
        if (tuiController.getAppController().getDriverTrackingManager().isAnyEngineRecording()) {
            tuiController.askForConfirmation(R.string.settings_logout,
                    getString(R.string.settings_logout_confirmationrecordingtrip), getString(R.string.settings_logout), getString(R.string.common_cancel),
                    new Runnable() {
                        @Override
                        public void run() {
                            tuiController.processUserLogout();
                            tuiController.getNavigationController().gotoHome();
                        }
                    }, null);
        } else {
            tuiController.askForConfirmation(R.string.settings_logout,
                    getString(R.string.settings_logout_confirmation), getString(R.string.common_yes), getString(R.string.common_no),
                    new Runnable() {
                        @Override
                        public void run() {
                            tuiController.processUserLogout();
                            tuiController.getNavigationController().gotoHome();
                        }
                    }, null);
        }
    }

    @Override
    public boolean onBack() {
        _goBack();
        return true;
    }

    @Override
    public void onNavigateUp() {
        _goBack();
    }

    /**
     * Leaving settings always jumps to home instead of popping the navigation stack.
     */
    private void _goBack() {
        tuiController.getNavigationController().gotoHome(true);
    }
}
