package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.EditPaymentProfileCallback;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.ProfilePaymentMethodAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileRequirementScene;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

// NOTE: All profile payment methods must have a REAL card associated. Then, the ProfilePaymentMethod.getIdCard() is not 0, it is <0 or >0:
//  + >0: it is a REAL card (not faked ie cash)
//  + <0: it is NOT a REAL card (ie: cash)

// This scene is used in 2 different situations:
// (1) Called from a IPaymentProfileEditor: ie: ChoosePaymentProfileScene (or, similarly, StdProfileRequiredScene; etc)
// In this case, when the user cancels this scene (or press back), then this cancellation is notified to the original IPaymentProfileEditor
// (2) Called from UserProfileRequirementsWizard:
// In this case "requestedBy" is NULL
public class StdEditPaymentProfileScene extends UserProfileRequirementScene implements INavigateUpCapableScene, IBackCapableScene, View.OnClickListener, AdapterView.OnItemClickListener, EditPaymentProfileCallback {
    /**
     * Static, so it outlives this instance: it is set just before the automatic jump to 'add card'
     * and read by the next instance built on return.
     */
    private ProgressDialog progressDialog;
    private ProfilePaymentMethodAdapter adapter;
    private final IPaymentProfileEditor requestedBy;
    private PaymentProfile pp;
    /**
     * Volatile because it is set in onNavigateUp and cleared on the UI thread after the remote
     * refresh; it stops repeated back presses from starting overlapping refreshes.
     */
    private volatile boolean inSyncUser;
    private static boolean inAutoNavigateToAddCard;

    public StdEditPaymentProfileScene(TakseeUIController tuiController, PaymentProfile pp, IPaymentProfileEditor requestedBy, boolean needsCreditCard, UserProfileReqWizard userReqWizard) {
        super(tuiController, R.layout.scn_std_editpayprofile, R.string.editpayprofile_title, 1, userReqWizard);

        // Initialize
        this.pp = pp;
        this.requestedBy = requestedBy;

        // Setup view: header
        TextView txtHeader = (TextView) findViewById(R.id.editpayprofile_txt_header);
        txtHeader.setText(Html.fromHtml(getString(R.string.editpayprofile_header, pp.getName().toUpperCase())));

        // Get profile payment methods
        ProfilePaymentMethod[] ppms = pp.getProfilePaymentMethods();
        // Counted before any filtering, so countGeneric below reflects all methods even when only
        // cards are shown.
        int count = ppms == null ? 0 : ppms.length;
        ProfilePaymentMethod[] onlyCards = _filterOnlyCards(ppms);
        int countCards = onlyCards == null ? 0 : onlyCards.length;
        // NOTE: by default, we display ALL payment methods ... but, if needsCreditCard, we display only Cards
        if (needsCreditCard) ppms = onlyCards;
        // For example, 3 methods of which 1 is a card gives countGeneric = 2, so hasGenericPMs is
        // true and no automatic 'add card' happens unless needsCreditCard.
        int countGeneric = count - countCards;
        boolean hasGenericPMs = countGeneric > 0;

        // Setup view: button 'add credit card'
        Button btnAddCard = (Button) findViewById(R.id.editpayprofile_btn_addCard);
        // With card payments disabled the button is hidden and the automatic 'add card' jump is
        // skipped entirely.
        if (!tuiController.getAppCustomization().enablePayWithCard()) {
            btnAddCard.setVisibility(View.GONE);
        } else {
            btnAddCard.setOnClickListener(this);

            // If:
            // + There's no other profile payment methods (or only cards are wanted)
            // + The payment profile in "pp" doesn't have a credit card associated
            // + We're not already returning from an automatic 'add credit card'
            // -> Auto-invoke 'add credit card':
            if ((!hasGenericPMs || needsCreditCard) && countCards == 0 && !inAutoNavigateToAddCard) {
                // The short delay runs off the UI thread and the navigation is posted back, so it
                // happens after this constructor has finished building the scene.
                AsyncUtils.execute(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (Throwable e) {
                            // ignore
                        }
                        tuiController.runOnUIThread(new Runnable() {
                            public void run() {
                                // Remember that 'add credit card' was opened automatically
                                inAutoNavigateToAddCard = true;
                                tuiController.getNavigationController().gotoStdAddCard(pp);
                            }
                        });
                    }
                });
            }
        }

        // REFINEMENT: when returning from StdAddCreditCardScene: if a PM has been selected -> close this scene
        if (inAutoNavigateToAddCard && _isAnyPMSelected(ppms)) {
            inAutoNavigateToAddCard = false;
            AsyncUtils.execute(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (Throwable e) {
                        // ignore
                    }
                    tuiController.runOnUIThread(new Runnable() {
                        public void run() {
                            onBack();
                        }
                    });
                }
            });
        } else {
            // Reset the static variable
            inAutoNavigateToAddCard = false;
        }

        // Setup list view
        ListView lv = (ListView) findViewById(R.id.editpayprofile_list);
        // With nothing to list, the list and header are hidden and the "no payment method" text
        // stays visible; adapter stays null.
        if (ppms == null || ppms.length == 0) {
            lv.setVisibility(View.GONE);
            txtHeader.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.editpayprofile_txt_noPM).setVisibility(View.GONE);
            adapter = new ProfilePaymentMethodAdapter(tuiController, ppms, this);
            lv.setAdapter(adapter);
            lv.setClickable(true);
            lv.setOnItemClickListener(this);
        }
    } // ctor

    /**
     * Returns false for null or empty input and stops at the first default entry. When
     * needsCreditCard is set, only cards are checked.
     */
    private boolean _isAnyPMSelected(ProfilePaymentMethod[] ppms) {
        boolean res = false;
        if (ppms != null && ppms.length > 0) {
            for (int i = 0; !res && i < ppms.length; i++)
                res = ppms[i].isDefault();
        }
        return res;
    }

    /**
     * Keeps entries with getIdCard() > 0. Null or empty input is returned unchanged, so null stays
     * null.
     */
    private ProfilePaymentMethod[] _filterOnlyCards(ProfilePaymentMethod[] ppms) {
        ProfilePaymentMethod[] res = ppms;
        if (ppms != null && ppms.length != 0) {
            // For simplicity, all PPMs are copied in ArrayList --> filtered --> returned as array
            List<ProfilePaymentMethod> lste = new ArrayList<>(Arrays.asList(ppms));
            // Remove those without associated cards
            for (Iterator<ProfilePaymentMethod> iterator = lste.iterator(); iterator.hasNext(); ) {
                ProfilePaymentMethod ppm = iterator.next();
                if (ppm.getIdCard() <= 0) {
                    iterator.remove();
                }
            }
            res = lste.toArray(new ProfilePaymentMethod[lste.size()]);
        }
        return res;
    }

    ////////////////////////////////////////////////////////////////
    // Callback implementation: navigate-up, back

    @Override
    public synchronized void onNavigateUp() {
        // Inform that edition is cancelled
        tuiController.onPaymentProfileEditionCancelled();

        // We're been called in a UserProfileRequiredScene context (UserProfileRequirementsWizard)
        if (getUserReqWizard() != null) {
            if (!inSyncUser) {
                inSyncUser = true;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getCommonBookingManager().refreshRemoteUserData(new RefreshUserDataCallback() {
                            @Override
                            public void onUserDataRefreshed(String errorMsg, User user) {
                                tuiController.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        inSyncUser = false;
                                        // Runs on the UI thread once the refresh callback arrives,
                                        // so the wizard step and navigation stack change happen
                                        // together.
                                        getUserReqWizard().nextStep();
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        // Called from IPaymentProfileEditor
        else if (requestedBy != null) {
            // Current payment profile: get the updated object from current user
            try {
                // Prefer the current user's copy so the editor sees the server-side change; the
                // original pp is kept if the lookup returns null or throws.
                PaymentProfile pp2 = tuiController.getCurrentUser().getPaymentProfile(pp.getId());
                if (pp2 != null) pp = pp2;
            } catch (Exception ex) {
                // ignore
            }

            requestedBy.onEditionFinished(pp);
        }

        // Should never get here!!!
        else {
            Debug.e("StdEditPaymentProfileScene.onNavigateUp: requestedBy is null but it is mandatory!!!");
            // Safety measure
            tuiController.backToPrevState();
        }
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }


    ////////////////////////////////////////////////////////////////
    // Callback implementation: view.onClick

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editpayprofile_btn_addCard) {
            tuiController.getNavigationController().gotoStdAddCard(pp);
        }
    }


    ////////////////////////////////////////////////////////////////
    // Callback implementation: AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ProfilePaymentMethod ppm = adapter.getItem(position);
        if (ppm != null) {
            // No change
            if (ppm.getId() == pp.getPaymentMethodId() && ppm.getIdCard() == pp.getIdCard()) {
                onBack();
            }
            // Set defaultPaymentMethodId -> Send request to server
            else {
                // Show progress
                progressDialog = new ProgressDialog(getContext());
                // The dialog is dismissed in both server callbacks, which post to the UI thread
                // because they may arrive on a worker thread.
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();

                // Send request
                final StdEditPaymentProfileScene callback = this;
                AsyncUtils.execute(new Runnable() {
                    public void run() {
                        // The request runs off the UI thread; the result comes back through
                        // onPayProfileUpdatedOk or onPayProfileUpdateError.
                        tuiController.getAppController().getCommonBookingManager().processEditPaymentProfile(callback, pp, ppm);
                    }
                });
            }
        }
    }


    ////////////////////////////////////////////////////////////////
    // Callback implementation: EditPaymentProfileCallback

    @Override
    public void onPayProfileUpdatedOk() {
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                onBack();
            }
        });
    }

    @Override
    public void onPayProfileUpdateError(final String msg) {
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(msg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

} // class
