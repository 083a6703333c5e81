/*
 * Builds rows for an array of PaymentProfile: the title, the subtitle coloured by whether the
 * profile is complete, an icon from the remote files cache, and an edit button for editable
 * profiles. The edit button forwards the profile to the IPaymentProfileEditor. When an icon is not
 * yet cached, the row stays blank and a download is requested with this adapter as callback. When
 * it finishes, onFileDownloadedOK redraws the list on the UI thread, so getView runs again and
 * finds the file cached.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

public class PaymentProfileListAdapter extends ArrayAdapter<PaymentProfile> implements RemoteFileDownloadedCallback {
	/**
	 * Supplies the context, the shared remote files cache, and the UI-thread runner used by the
	 * download callback.
	 */
	private final TakseeUIController tuiController;
	private final int itemLayout;
	private final LayoutInflater inflater;
	/**
	 * Receives edit requests with the clicked row's profile.
	 */
	private final IPaymentProfileEditor ppScene;
	private final RemoteFilesCache imagesCache;

	public PaymentProfileListAdapter(TakseeUIController tuiController, PaymentProfile[] pps, 
									 IPaymentProfileEditor ppScene) {
		super(tuiController.getContext(), R.layout.item_paymentprofile, pps);
		this.tuiController = tuiController;
		this.ppScene = ppScene;

		itemLayout = R.layout.item_paymentprofile;

		inflater = (LayoutInflater) tuiController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imagesCache = tuiController.getAppController().getRemoteFilesCache();
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// Rows are recycled, so each branch below sets its view's state explicitly instead of
		// relying on what an earlier entry left.
		if (cv == null) {
			cv = inflater.inflate(itemLayout, parent, false);
		}

		if (cv != null) {
			final PaymentProfile entry = getItem(position);

			ImageView imgIcon;
			TextView txtTitle, txtSubtitle;
			Button btnEdit;

			txtTitle = (TextView) cv.findViewById(R.id.itempaymentprofile_txt_title);
			txtSubtitle = (TextView) cv.findViewById(R.id.itempaymentprofile_txt_subtitle);
			imgIcon = (ImageView) cv.findViewById(R.id.itempaymentprofile_img_icon);
			btnEdit = (Button) cv.findViewById(R.id.itempaymentprofile_btn_edit);

			txtTitle.setText(entry.getName());
			txtSubtitle.setText(entry.getSubtitle());
			// Incomplete profiles get the booking_red subtitle, all others text_mid; both branches
			// are needed because a reused row keeps its last colour.
			if (entry.isComplete()){
				txtSubtitle.setTextColor(this.getContext().getResources().getColor(R.color.text_mid));
			}else{
				txtSubtitle.setTextColor(this.getContext().getResources().getColor(R.color.booking_red));
			}
			
			// A missing URL, an uncached file and a cached file that decodes to null all clear the
			// image, so only a successfully decoded bitmap is ever shown.
			if (ValidationUtils.isNoEmpty(entry.getIconURL())){
				if (imagesCache.isImageAvailable(entry.getIconURL())){
					Bitmap bitmap = imagesCache.getCachedBitmapXXHD(entry.getIconURL(), getContext(), false);
					if (bitmap != null){
						imgIcon.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
					}else{
						imgIcon.setImageDrawable(null);
					}
				}else{
					imgIcon.setImageDrawable(null);
					// Requested with this adapter as the callback; the row stays empty until
					// onFileDownloadedOK triggers a redraw.
					imagesCache.downloadFile(entry.getIconURL(), PaymentProfileListAdapter.this, getContext());
				}
			}else{
				imgIcon.setImageDrawable(null);
			}

			if (entry.isEditable()){
				btnEdit.setVisibility(View.VISIBLE);
				// A fresh listener per bind captures this row's profile, not the one the recycled
				// view showed before.
				btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// edit payment profile
						ppScene._editPaymentProfile(entry);
					}
				});
			}else{
				// GONE removes the button from the row layout entirely for read-only profiles.
				btnEdit.setVisibility(View.GONE);
			}
		}

		return cv;
	}

	@Override
	public void onFileDownloadedOK(String fileName) {
		// The callback may arrive off the main thread, so notifyDataSetChanged is posted to the UI
		// thread; fileName is not used, the whole list is redrawn.
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}
