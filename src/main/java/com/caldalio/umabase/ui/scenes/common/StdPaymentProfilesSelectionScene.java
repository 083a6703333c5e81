/*
 * Shows payment profiles to choose from. It keeps only cab-booking profiles when a selection
 * listener is given, and only editable profiles when it is not. The list is built only when a user
 * is logged in and selectedPPId is above 0; otherwise it stays empty. Tapping a row reports the
 * profile id through a listener typed as
 * StdPaymentProfilesScene.OnPaymentProfileSelectionListener, then pops the scene. Finishing an
 * edit reopens the selection scene with the same listener and selectedPPId.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentProfileListAdapter;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;

import java.util.ArrayList;

public class StdPaymentProfilesSelectionScene extends Scene implements AdapterView.OnItemClickListener,INavigateUpCapableScene, View.OnClickListener, IPaymentProfileEditor {
	public interface OnPaymentProfileSelectionListener {
		void onPaymentProfileSelected(long paymentProfileId);
	}

	private StdPaymentProfilesScene.OnPaymentProfileSelectionListener selectionListener;
	private ListAdapter adapter;
	/**
	 * Only its sign is checked in the constructor; it is also passed on when the scene is reopened
	 * after an edit.
	 */
	private long selectedPPId;

	public StdPaymentProfilesSelectionScene(TakseeUIController tuiController, StdPaymentProfilesScene.OnPaymentProfileSelectionListener selectionListener, long selectedPPId) {
		super(tuiController, R.layout.scn_std_selpaymentprofile, R.string.paymentprofiles_title, 1);
		this.selectionListener = selectionListener;
		this.selectedPPId = selectedPPId;

		PaymentProfile[] paymentProfiles = null;
		User currentUser = tuiController.getCurrentUser();
		// With selectedPPId at 0 or below, no profiles are loaded even for a logged-in user, so
		// the no-profile header is shown.
		if (null != currentUser && selectedPPId>0) { //if not logged in, there are no payment profiles
			paymentProfiles = currentUser.getPaymentProfiles();
			if ((null!= paymentProfiles) && (paymentProfiles.length>0)) {
				ArrayList<PaymentProfile> finalProfiles = new ArrayList<>(4);
				for (int i = 0; i < paymentProfiles.length; i++) {
					final PaymentProfile pProfile = paymentProfiles[i];
					// In selection mode only cab-booking profiles are kept. With no listener, only
					// editable ones are kept, and those rows are then not clickable.
					if (null != selectionListener) {
						if (_matchFilter(1, pProfile)) { //cab booking profiles only
							finalProfiles.add(pProfile);
						}
					} else {
						if (pProfile.isEditable()) finalProfiles.add(pProfile); //null: this list is an edition list
					}
				}
				paymentProfiles = finalProfiles.toArray(new PaymentProfile[finalProfiles.size()]);
			}
		}

		// Same rule as the profiles list: the add button appears only when user authorizations are
		// enabled.
		Button btnAdd = (Button) findViewById(R.id.paymentprofiles_btn_new);
		if(tuiController.getAppCustomization().enableUserAuthorizations()) {
			btnAdd.setOnClickListener(this);
		} else {
			btnAdd.setVisibility(View.GONE);
		}

		ListView lst = (ListView)findViewById(R.id.paymentprofiles_list);
		// An empty filtered array hides the list and keeps the no-profile header visible.
		if (null==paymentProfiles || paymentProfiles.length==0) {
			lst.setVisibility(View.GONE);
		} else {
			findViewById(R.id.paymentprofiles_header_noPM).setVisibility(View.GONE);
			//generate adapter
			adapter = new PaymentProfileListAdapter(tuiController, paymentProfiles, this);
			// Clicks are wired only when a listener exists and only after the adapter is assigned,
			// so onItemClick always finds it.
			lst.setClickable(null != this.selectionListener);
			if (null != this.selectionListener) lst.setOnItemClickListener(this);
			lst.setAdapter(adapter);
		}
	}

    /** 1: cab booking, 2: parking booking, 3: car pooling, any other value matches every profile */
    private boolean _matchFilter(final int filter, final PaymentProfile profile) {
        // Called here only with filter 1; profiles disabled for cab booking are dropped.
        switch (filter) {
            case 1: return profile.isEnableCabBooking();
            case 2: return profile.isEnableParkingBooking();
            case 3: return profile.isEnableCarPooling();
        }
        return true;
    }

	@Override
	public void onClick(View view) {
		if (view.getId()== R.id.paymentprofiles_btn_new) {
			tuiController.getNavigationController().gotoStdAddAuthorization();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
		PaymentProfile pp = (PaymentProfile)adapter.getItem(index);
		if (null!=pp) {
			if (null!=selectionListener) {
				selectionListener.onPaymentProfileSelected(pp.getId());
				tuiController.backToPrevState();
			}
		}
	}

	/**
	 * Go Back
	 * */
	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}

	@Override
	public void _editPaymentProfile(PaymentProfile profile) {
		tuiController.getNavigationController().gotoEditPaymentProfile(profile, this);
	}

	@Override
	public void onEditionFinished(PaymentProfile paymentProfile) {
		// Rebuilds through a new selection scene instead of updating the current list, keeping the
		// listener and selectedPPId.
		tuiController.getNavigationController().gotoStdSelectPaymentProfile(selectionListener, selectedPPId);
	}
}
