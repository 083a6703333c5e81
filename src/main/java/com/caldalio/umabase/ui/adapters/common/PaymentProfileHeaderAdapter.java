/*
 * Manages a single header view describing one payment profile. The constructor inflates the header
 * into the given container, keeps its child views and hides it by binding null. Callers then bind
 * either a profile or a profile id, and the id form looks the profile up on the current user
 * first. A bound profile shows its name, its subtitle in parentheses and an icon loaded from its
 * URL through the remote files cache.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

public class PaymentProfileHeaderAdapter {
	
	private TakseeUIController tuiController;
	private RemoteFilesCache filesCache;
	private ViewGroup container, headerRoot;
	private ImageView imgIcon;
	private TextView txtName, txtDesc;
	
	public PaymentProfileHeaderAdapter(TakseeUIController tuiController, ViewGroup container){
		this.tuiController = tuiController;
		this.container = container;
		this.filesCache = RemoteFilesCache.getInstance(tuiController.getContext());
		
		// Inflated without attaching, then added explicitly, so headerRoot is the header's own
		// root and can be hidden or shown as a unit.
		headerRoot = (ViewGroup) tuiController.inflateView(R.layout.item_ppheader, container, false);
    	container.addView(headerRoot);
    	
    	imgIcon = (ImageView) headerRoot.findViewById(R.id.itemppheader_img_icon);
    	txtName = (TextView) headerRoot.findViewById(R.id.itemppheader_txt_name);
    	txtDesc = (TextView) headerRoot.findViewById(R.id.itemppheader_txt_desc);
    	
		// The header starts hidden until a profile is bound.
		bind(null);
	}
	
	public void bind(long ppId){
		PaymentProfile pp = null;
		User currentUser;
		// The user lookup runs only for a non-zero id; an id of 0 or a null current user leaves pp
		// null, which hides the header.
		if (ppId != 0 && (currentUser = tuiController.getCurrentUser()) != null)
			pp = currentUser.getPaymentProfile(ppId);
		bind(pp);
	}
	
	public void bind(PaymentProfile pp){
		if (pp == null){
			headerRoot.setVisibility(View.GONE);
			
		}else{
			headerRoot.setVisibility(View.VISIBLE);
			txtName.setText(pp.getName());
			// Reset to empty for a profile without subtitle so a previously bound description is
			// cleared; a subtitle "Work" becomes "(Work)".
			String desc = "";
			if (StringUtils.isNoEmpty(pp.getSubtitle())){
				desc = "(" + pp.getSubtitle() + ")";
			}
			txtDesc.setText(desc);
			// Selecting the TextView is what lets a marquee scroll long text, if the layout
			// enables one.
			txtDesc.setSelected(true);
			
			SceneUtils.setIconFromURL(tuiController, filesCache, imgIcon, pp.getIconURL(), null);
		}
	}
	
}
