/*
 * Lists the current user's payment profiles, optionally filtered by booking kind, and lets a
 * selection listener pick one by id. The constructor builds the filtered array, decides whether
 * the add button is shown, and binds a PaymentProfileListAdapter that receives this scene as its
 * profile editor. Edits go through the navigation controller with this scene as the callback. When
 * an edit finishes, the scene is reopened with the same listener and filter so the list is
 * rebuilt.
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

public class StdPaymentProfilesScene extends Scene implements AdapterView.OnItemClickListener,INavigateUpCapableScene, View.OnClickListener, IPaymentProfileEditor {
	public interface OnPaymentProfileSelectionListener {
		void onPaymentProfileSelected(long paymentProfileId);
	}

	private OnPaymentProfileSelectionListener selectionListener;
	private ListAdapter adapter;
	/**
	 * Positive values restrict the list via _matchFilter. With 0 or a negative value, the user's
	 * array is used unfiltered, null entries included.
	 */
	private final int filter;

	public StdPaymentProfilesScene(TakseeUIController tuiController, OnPaymentProfileSelectionListener selectionListener, int filter) {
		super(tuiController, R.layout.scn_std_paymentprofiles, R.string.paymentprofiles_title, 1, 0, true);
		this.selectionListener = selectionListener;
		this.filter = filter;

		PaymentProfile[] paymentProfiles = null;
		User currentUser = tuiController.getCurrentUser();
		if (null != currentUser) { //if not logged in, there are no payment profiles
			paymentProfiles = currentUser.getPaymentProfiles();
			if (null!= paymentProfiles && paymentProfiles.length>0 && filter>0) { //if selection filter is on, keep only matching profiles
				ArrayList<PaymentProfile> finalProfiles = new ArrayList<>(paymentProfiles.length);
				for (int i = 0; i < paymentProfiles.length; i++) {
					final PaymentProfile pProfile = paymentProfiles[i];
					// Null entries are skipped when filtering. For example, filter 2 keeps only
					// profiles enabled for parking booking, and filter 7 keeps every non-null
					// profile.
					if (null != pProfile) {
						if (_matchFilter(filter,pProfile)) {
							finalProfiles.add(pProfile);
						}
					}
				}
				paymentProfiles = finalProfiles.toArray(new PaymentProfile[finalProfiles.size()]);
			}
		}

		Button btnAdd = (Button) findViewById(R.id.paymentprofiles_btn_new);
		// Adding is offered only when the app customization enables user authorizations; the
		// button leads to the add-authorization flow.
		if(tuiController.getAppCustomization().enableUserAuthorizations()) {
			btnAdd.setOnClickListener(this);
		} else {
			btnAdd.setVisibility(View.GONE);
		}

		ListView lst = (ListView)findViewById(R.id.paymentprofiles_list);
		// An empty result, including the no-user case, hides the list and leaves the no-profile
		// header visible; the adapter then stays null.
		if (null==paymentProfiles || paymentProfiles.length==0) {
			lst.setVisibility(View.GONE);
		} else {
			findViewById(R.id.paymentprofiles_header_noPM).setVisibility(View.GONE);
			//generate adapter
			adapter = new PaymentProfileListAdapter(tuiController, paymentProfiles, this);
			// Rows are tappable only in selection mode. onItemClick can rely on adapter being set,
			// because the listener is attached only in this branch after the adapter is built.
			lst.setClickable(null != selectionListener);
			if (null != selectionListener) lst.setOnItemClickListener(this);
			lst.setAdapter(adapter);
		}

	}

    /** 1: cab booking, 2: parking booking, 3: car pooling, any other value matches every profile */
    private boolean _matchFilter(final int filter, final PaymentProfile profile) {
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
				// The profile id, not the object, is passed to the listener before this scene is
				// popped.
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
		// Reopens the scene rather than refreshing it in place, passing the same listener and
		// filter.
		tuiController.getNavigationController().gotoStdPaymentProfiles(selectionListener,filter);
	}
}
