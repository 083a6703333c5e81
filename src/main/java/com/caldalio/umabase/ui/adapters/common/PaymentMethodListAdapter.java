/*
 * Adapts an array of PaymentMethodDescriptor into list rows, inflating one row layout and reusing
 * recycled rows. Each row shows the entry's name and optional icon, plus a divider under every row
 * except the last. A delete icon appears only when deletion was enabled at construction and the
 * entry allows it. Clicking it hands that entry to the StdPaymentMethodsScene.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.util.PaymentMethodDescriptor;
import com.caldalio.umabase.ui.scenes.common.StdPaymentMethodsScene;

public class PaymentMethodListAdapter extends ArrayAdapter<PaymentMethodDescriptor> {
	/**
	 * Fixed for the adapter's lifetime; combined with each entry's canBeDeleted() to decide
	 * whether the delete icon shows.
	 */
	private final boolean enableDeletePMs;
	/**
	 * Scene that receives delete requests through _deleteCard with the clicked row's entry.
	 */
	private final StdPaymentMethodsScene pmScene;
	private int itemLayout;
	private LayoutInflater inflater;
	private String payInTaxi;

	public PaymentMethodListAdapter(Context context, PaymentMethodDescriptor[] pms,
									StdPaymentMethodsScene pmScene, boolean enableDeletePMs) {
		super(context, R.layout.item_paymentmethod_withheader, pms);
		this.pmScene = pmScene;
		this.enableDeletePMs = enableDeletePMs;

		itemLayout = R.layout.item_paymentmethod_withheader;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		payInTaxi = getContext().getString(R.string.paymentmethods_payInTaxiSubtitle);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// Rows are recycled, so a view is inflated only when none is offered, and every property
		// below must be set on each call or a reused row keeps the previous entry's state.
		if (cv == null) {
			cv = inflater.inflate(itemLayout, parent, false);
		}

		if (cv != null) {
			// get item
			final PaymentMethodDescriptor entry = getItem(position);
			
			TextView txtSeparator = (TextView) cv.findViewById(R.id.pmlistitem_txt_separator);
			txtSeparator.setVisibility(View.GONE);
			View headerSeparator = cv.findViewById(R.id.pmlistitem_v_separator);
			// The divider only separates rows, so the last position (getCount()-1) hides it; with
			// 3 items, positions 0 and 1 show it and position 2 does not.
			if (position < getCount()-1){
				headerSeparator.setVisibility(View.VISIBLE);
			}else{
				headerSeparator.setVisibility(View.GONE);
			}
			
			TextView txtName = (TextView) cv.findViewById(R.id.pmlistitem_txt_name);
			ImageView iconImageView = (ImageView) cv.findViewById(R.id.pmlistitem_img_icon);
			ImageView imgDeleteCard = (ImageView) cv.findViewById(R.id.pmlistitem_img_delete);

			// show summary
			txtName.setText(entry.getName());
			// An icon id of 0 means no icon; clearing the drawable keeps a recycled row from
			// showing an earlier entry's image.
			if (entry.getIcon() != 0){
				iconImageView.setImageResource(entry.getIcon());
			}else{
				iconImageView.setImageDrawable(null);
			}

			if (enableDeletePMs && entry.canBeDeleted()){
				imgDeleteCard.setVisibility(View.VISIBLE);
				// A new listener is attached on each bind so the click captures this row's entry,
				// not the one the recycled view held before.
				imgDeleteCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pmScene._deleteCard(entry);
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the space the icon takes in the row, and an
				// invisible view receives no clicks, so the listener left from an earlier bind
				// cannot fire.
				imgDeleteCard.setVisibility(View.INVISIBLE);
			}
		}

		return cv;
	}

	private int getHeader(int index, PaymentMethodDescriptor entry) {
		if ((index==0 && entry.getAuthorization() != null)||
			(index>0 && entry.getAuthorization() != null && getItem(index-1).getAuthorization() == null)){
			return R.string.paymentmethods_authorizationsTitle;
			
		}else if ((index==0 && entry.getCreditCard() != null)||
			(index>0 && entry.getCreditCard() != null && getItem(index-1).getCreditCard() == null)){
			return R.string.paymentmethods_cardsTitle;
		
		}else if ((index==0) || 
				((index>0) && 
				 (entry.getCreditCard() == null) &&
				 (entry.getAuthorization() == null) &&
				 ((getItem(index-1).getCreditCard() != null) || 
				  (getItem(index-1).getAuthorization() != null)))){
			return R.string.paymentmethods_payInCabTitle;
		}else{
			return 0;
		}			
	}
}
