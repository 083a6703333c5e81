/*
 * ListView adapter that renders parking entries with price, distance, name, address, a thumbnail,
 * colored tags and the first notification. getView reuses or inflates a row, clears its tag panel,
 * then fills every field, dimming text, image and tags when the parking is unavailable. Images
 * load from URLs through the shared remote file cache. When an image arrives from the network
 * rather than the cache, the adapter posts a full notifyDataSetChanged on the UI thread so the
 * rows redraw. Items are replaced only through setItems.
 */
package com.caldalio.umabase.ui.adapters.parking;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingTag;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.util.ColorTag;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;

public class ParkingListAdapter extends BaseAdapter {

	private static final int SOURCE_DENSITY = 400;

	private ArrayList<Parking> items;

	private final TakseeUIController tuiController;
	private final RemoteFilesCache filesCache;
	private ListView listView;
	private final Context ctx;
	private final LayoutInflater inflater;

	public ParkingListAdapter(final TakseeUIController tuiController, ListView listView) {
		super();
		this.tuiController = tuiController;
		this.ctx = tuiController.getContext();
		this.listView = listView;
		this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filesCache = RemoteFilesCache.getInstance(ctx);
	}

	@Override
	public int getCount() { return items == null ? 0 : items.size(); }

	@Override
	public Object getItem(final int position) { return items != null && items.size() > position ? items.get(position) : null; }

	@Override
	public long getItemId(final int position) {
		// Unlike getItem, this indexes the list directly, so it needs a non-null list and an
		// in-range position.
		Parking p = items.get(position);
		return p == null ? 0 : p.getIdParking();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_parking, parent, false);
		}
		Parking p = (Parking)getItem(position);

		TextView txtPrice = v.findViewById(R.id.itemparking_txt_price);
		TextView txtDistance = v.findViewById(R.id.itemparking_txt_distance);
		TextView txtName = v.findViewById(R.id.itemparking_txt_name);
		TextView txtTypeOrAddress = v.findViewById(R.id.itemparking_txt_typeoraddress);
		ImageView imgImage = v.findViewById(R.id.itemparking_img);
		LinearLayout panelTags = v.findViewById(R.id.itemparking_panel_tags);
		// Tags and notifications are added fresh on every bind, so a recycled row's old ones must
		// be removed first.
		panelTags.removeAllViews();
		
		if (p != null) {
			txtPrice.setText(p.getDisplayPrice());
			// Unavailable parkings use the light text color on every field; available ones keep
			// their own per-field colors.
			if (p.isAvailable())
				txtPrice.setTextColor(tuiController.getColor(R.color.text_normal));
			else
				txtPrice.setTextColor(tuiController.getColor(R.color.text_mid_light));
				
			txtDistance.setText(p.getDisplayDistance());
			if (p.isAvailable())
				txtDistance.setTextColor(tuiController.getColor(R.color.text_normal));
			else
				txtDistance.setTextColor(tuiController.getColor(R.color.text_mid_light));
	
			txtName.setText(p.getParkingName());
			if (p.isAvailable())
				txtName.setTextColor(tuiController.getColor(R.color.text_dark));
			else
				txtName.setTextColor(tuiController.getColor(R.color.text_mid_light));

			txtTypeOrAddress.setText(p.getAddress());
			if (p.isAvailable())
				txtTypeOrAddress.setTextColor(tuiController.getColor(R.color.text_mid));
			else
				txtTypeOrAddress.setTextColor(tuiController.getColor(R.color.text_mid_light));
			
			Drawable phDrawable = ctx.getResources().getDrawable(R.drawable.ic_thumb_placeholder_portrait);
			// The placeholder shows until the thumbnail loads. A successful network load redraws
			// the whole list, while a cache hit needs no redraw.
			SceneUtils.setIconFromURL(tuiController, filesCache, imgImage, p.getImageThumbURL(), phDrawable, SOURCE_DENSITY, new SceneUtils.OnImageReadyListenter() {
				@Override public void onImageReady(boolean success, boolean fromCache) {
					if (success && !fromCache)
						tuiController.runOnUIThread(new Runnable(){@Override public void run() {
							_repaintImage(position, p.getImageThumbURL());
						}});
				}
			});
			// Unavailable parkings show the thumbnail at 30% opacity, and their tags and
			// notification at 60%.
			if (p.isAvailable())
				imgImage.setAlpha(Float.parseFloat("1.0f"));
			else
				imgImage.setAlpha(Float.parseFloat("0.3f"));
				
			ParkingTag[] tags = p.getParkingTags();
			if (tags != null && tags.length > 0) {
				for (int i=0; i<tags.length; i++) {
					View tagView = createTagView(ctx, inflater, tags[i], panelTags);
					if (p.isAvailable())
						tagView.setAlpha(Float.parseFloat("1.0f"));
					else
						tagView.setAlpha(Float.parseFloat("0.6f"));
					panelTags.addView(tagView);
				}
			}

			if (p.getNotifications() != null && p.getNotifications().length > 0) {
				// Only the first notification is shown, and it is added to the same panel after
				// the tags.
				View notificationView = createNotificationView(ctx, inflater, p.getNotifications()[0], panelTags);
				if (p.isAvailable())
					notificationView.setAlpha(Float.parseFloat("1.0f"));
				else
					notificationView.setAlpha(Float.parseFloat("0.6f"));
				panelTags.addView(notificationView);
			}
		}
		else {
			// A null item blanks the text and image so a recycled row shows no stale data; the tag
			// panel was already emptied above.
			txtPrice.setText("");
			txtDistance.setText("");
			txtName.setText("");
			txtTypeOrAddress.setText("");
			imgImage.setImageDrawable(null);
		}

		return v;
	}

	
	private View createNotificationView(Context ctx, LayoutInflater inflater, MobilityServiceNotification notification, LinearLayout panelTags) {

		// The notification reuses the mini parking type layout, which has one icon and one short
		// text, both colored with the notification color.
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.item_parkingtypemini, panelTags, false);

		ImageView imgIcon = layout.findViewById(R.id.itemparkingtypemini_icon);
		TextView txtText = layout.findViewById(R.id.itemparkingtypemini_text);
		txtText.setText(notification.getShortText());
		
		// The same color sets the text and, through SRC_IN, recolors every opaque pixel of the
		// icon.
		int color = ParserUtils.parseColor(notification.getColor(), 0xFF000000);
		txtText.setTextColor(color);
		imgIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

		if (StringUtils.isNoEmpty(notification.getIconURL())) {
			// No placeholder is passed here; a network load refreshes the whole list so the icon
			// can appear.
			SceneUtils.setIconFromURL(tuiController, filesCache, imgIcon, notification.getIconURL(), null, SOURCE_DENSITY, new SceneUtils.OnImageReadyListenter() {
				@Override public void onImageReady(boolean success, boolean fromCache) {
					if (success && !fromCache)
						tuiController.runOnUIThread(new Runnable(){@Override public void run() {
							notifyDataSetChanged();
						}});
				}
			});
		}
		
		return layout;
	}
	
	/**
	 * Static and independent of adapter state, so it can build a tag chip for any ColorTag without
	 * an adapter instance.
	 */
	public static View createTagView(final Context ctx, final LayoutInflater inflater, ColorTag tag, ViewGroup parent) {
		TextView txtTag = (TextView)inflater.inflate(R.layout.item_parkingtag, parent, false);
		txtTag.setText(tag.getTextTag());
		int backgroundColor = ParserUtils.parseColor(tag.getBackgroundColor(), 0xFF000000);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Drawable backDrawable = ctx.getResources().getDrawable(R.drawable.bg_parkingtag);
			backDrawable = SceneUtils.tintDrawable(backDrawable, backgroundColor);
			// The tag's opacity is scaled to the 0..255 drawable alpha; for example, 0.5 gives
			// 127.5, which truncates to 127.
			backDrawable.setAlpha((int)(tag.getOpacity() * 255.0F));
			txtTag.setBackground(backDrawable);
		}
		else {
			// Older platforms get a flat background color with no tag shape and no opacity.
			txtTag.setBackgroundColor(backgroundColor);
		}
		
		// Light backgrounds (luminance above 0.5) default to dark text and the rest to white. For
		// example, 0xFFFFFFFF has luminance 1 and gets the dark color, while 0xFF000000 has
		// luminance 0 and gets white. An explicit text color on the tag overrides this default.
		int defaultTextColor = ColorUtils.calculateLuminance(backgroundColor) > 0.5 ? ctx.getResources().getColor(R.color.text_dark) : 0xFFFFFFFF;  
		txtTag.setTextColor(ParserUtils.parseColor(tag.getTextColor(), defaultTextColor));
		
		return txtTag;
	}

	/**
	 * Position and URL are ignored; every newly downloaded thumbnail refreshes the whole list.
	 */
	private void _repaintImage(final int position, final String iconURL) {
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<Parking> items) {
		this.items = items;
		super.notifyDataSetChanged();
	}

}
