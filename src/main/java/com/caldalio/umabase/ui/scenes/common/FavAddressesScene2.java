/*
 * Lists the current user's favourite addresses through FavAddressListAdapter and passes the scene
 * itself to that adapter. Removing one takes three steps: a confirmation dialog, a background
 * request to the common booking manager, and, on success, a toast followed by navigation back to
 * the standard favourites scene.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.RemoveFavAddressProcessCallback;
import com.caldalio.umabase.model.user.FavAddress;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.FavAddressListAdapter;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

import java.util.ArrayList;
import java.util.List;

public class FavAddressesScene2 extends Scene implements INavigateUpCapableScene {


    public FavAddressesScene2(TakseeUIController tui) {
        super(tui, R.layout.scn_std_favaddresses, R.string.favaddresses_title, 20, 0, true);

        final List<FavAddress> dataSet = new ArrayList<>(4);

        final User user = tui.getCurrentUser();

        // With no current user, nothing is changed and the layout keeps its default views.
        if (user != null) {

            final FavAddress[] favAddresses = user.getFavAddresses();

            final ListView favList = (ListView) findViewById(R.id.favaddresses_list);

            // A non-empty array hides the no-content header and fills the list. A null or empty
            // array hides the list and leaves the header visible.
            if (favAddresses != null && favAddresses.length > 0) {

                findViewById(R.id.favaddresses_header_nocontent).setVisibility(View.GONE);

                FavAddressListAdapter adapter = new FavAddressListAdapter(getContext(), favAddresses, this);

                favList.setClickable(false);

                favList.setAdapter(adapter);

            } else {
                favList.setVisibility(View.GONE);
            }
        }
    }


    /*
    Scene Callbacks
     */

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }


    /**
     * Deletes one favourite after the user confirms. A null argument is ignored, and no dialog is
     * shown for it.
     */
    public void _deleteFav(final FavAddress favToDelete) {
        if (favToDelete != null) {
            tuiController.askForConfirmation(R.string.common_confirmationTitle, R.string.favaddresses_confirm_unfav, new Runnable() {
                @Override
                public void run() {

                    // The removal request is built and sent on the background executor only after
                    // the dialog is confirmed.
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            RemoveFavAddressProcessCallback callback = new RemoveFavAddressProcessCallback() {
                                @Override
                                public void onRemoveFavAddressOk() {
                                    // Success is posted to the UI thread. The toast is shown, then
                                    // the favourites scene is opened again, and its constructor
                                    // rereads the user's addresses.
                                    tuiController.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tuiController.showToast(R.string.favaddresses_favRemovedOk, true, TakseeUIController.MSGTYPE_INFO_OK);
                                            tuiController.getNavigationController().gotoStdFavAddresses();
                                        }
                                    });
                                }

                                @Override
                                public void onRemoveFavAddressError(String errorMsg) {
                                    // The error path uses showToastFromExternalThread rather than
                                    // posting a Runnable itself.
                                    tuiController.showToastFromExternalThread(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);

                                }
                            };
                            // The scene's context is passed explicitly, since inside the nested
                            // anonymous classes getContext needs the outer instance.
                            tuiController.getAppController().getCommonBookingManager().processRemoveFavAddress(callback, FavAddressesScene2.this.getContext(), favToDelete);
                        }
                    });

                }
            });
        }
    }


}
