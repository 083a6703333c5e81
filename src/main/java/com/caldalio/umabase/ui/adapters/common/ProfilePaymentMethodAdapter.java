/*
 * Lists the ProfilePaymentMethod entries of a payment profile, showing each one's name and
 * description. The radio button is checked for the default method; this adapter only reflects
 * isDefault() and sets no listener on it. Icons are loaded from the remote files cache and passed
 * through SceneUtils.tintDrawable with a dark grey. An uncached icon is requested with this
 * adapter as callback, and a completed download redraws the list on the UI thread.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.ProfilePaymentMethod;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.common.StdEditPaymentProfileScene;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

public class ProfilePaymentMethodAdapter extends ArrayAdapter<ProfilePaymentMethod> implements RemoteFileDownloadedCallback {
	/**
	 * Supplies the context, the shared remote files cache, and the UI-thread runner for the
	 * download callback.
	 */
	private final TakseeUIController tuiController;
	private final ProfilePaymentMethod[] methods;
	private final int itemLayout;
	private final LayoutInflater inflater;
	private final RemoteFilesCache imagesCache;
	
	public ProfilePaymentMethodAdapter(TakseeUIController tuiController, 
											 ProfilePaymentMethod[] methods,
											 StdEditPaymentProfileScene scene) {
		super(tuiController.getContext(), R.layout.item_profilepaymentmethod, methods);
		this.tuiController = tuiController;
		this.methods = methods;

		itemLayout = R.layout.item_profilepaymentmethod;

		inflater = (LayoutInflater) tuiController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imagesCache = tuiController.getAppController().getRemoteFilesCache();
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// Rows are recycled, so every view below is set on each call to avoid carrying over
		// another entry's state.
		if (cv == null) {
			cv = inflater.inflate(itemLayout, parent, false);
		}

		if (cv != null) {
			ProfilePaymentMethod entry = getItem(position);

			ImageView imgIcon;
			TextView txtTitle, txtSubtitle;
			RadioButton chkSelect;

			txtTitle = (TextView) cv.findViewById(R.id.itemprofilepaymentmethod_txt_title);
			txtSubtitle = (TextView) cv.findViewById(R.id.itemprofilepaymentmethod_txt_subtitle);
			imgIcon = (ImageView) cv.findViewById(R.id.itemprofilepaymentmethod_img_icon);
			chkSelect = (RadioButton) cv.findViewById(R.id.itemprofilepaymentmethod_radio_select);

			txtTitle.setText(entry.getName());
			txtSubtitle.setText(entry.getDescription());
			// Set explicitly in both states so a reused row does not keep a previous entry's
			// checked mark.
			chkSelect.setChecked(entry.isDefault());
			
			// Only a cached file that decodes to a bitmap is shown; a missing URL, an uncached
			// file or a null bitmap all clear the image.
			if (ValidationUtils.isNoEmpty(entry.getIconURL())){
				if (imagesCache.isImageAvailable(entry.getIconURL())){					
					Bitmap bitmap = imagesCache.getCachedBitmapXXHD(entry.getIconURL(), getContext(), false);
					if (bitmap != null){
						// The colour 0xFF333333 is fully opaque, so the tint applies at full
						// strength.
						imgIcon.setImageDrawable(SceneUtils.tintDrawable(new BitmapDrawable(getContext().getResources(), bitmap), 0xFF333333));
					}else{
						imgIcon.setImageDrawable(null);
					}
					
				}else{
					imgIcon.setImageDrawable(null);
					// The row stays blank until the download callback redraws the list and this
					// lookup finds the file cached.
					imagesCache.downloadFile(entry.getIconURL(), ProfilePaymentMethodAdapter.this, getContext());
				}
			}else{
				imgIcon.setImageDrawable(null);
			}
		}

		return cv;
	}

	@Override
	public void onFileDownloadedOK(String fileName) {
		// Posted to the UI thread because the download may complete elsewhere; every row is
		// rebuilt regardless of which file arrived.
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}
