/*
 * Binds one driver route row: the origin address as title, the start time as HH:MM, the distance,
 * the status text, and a status dot tinted with a colour chosen from the status. With selection
 * enabled, a checkbox mirrors the route's send flag. Otherwise the icon shows either an animated
 * repeat image for status 150 or a static next arrow.
 */
package com.caldalio.umabase.ui.adapters.routes;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.routes.SimpleDriverRoute;
import com.caldalio.umabase.ui.scenes.routes.util.DriverRouteStateHelper;
import com.caldalio.umabase.util.FormatterUtils;

import java.util.Date;

class DriverRouteViewHolder extends AbstractDriverRouteItemViewHolder {

	private TextView txtTitle,txtDistance,txtTime,txtStatus;
	private ImageView imgStatusDot,icon;
	/**
	 * Fixed at construction. It decides whether the checkbox is looked up and which branch bind
	 * takes for the trailing control.
	 */
	private final boolean enableSelection;
	private CheckBox chkSelected;

	public DriverRouteViewHolder(View view,boolean enableSelection) {
		super(view);

		this.txtTitle = (TextView) view.findViewById(R.id.itemroute_txt_title);
		this.txtDistance = (TextView) view.findViewById(R.id.itemroute_txt_distance);
		this.txtTime = (TextView) view.findViewById(R.id.itemroute_txt_time);
		this.txtStatus = (TextView) view.findViewById(R.id.itemroute_txt_status);
		this.imgStatusDot = (ImageView) view.findViewById(R.id.itemroute_img_statusdot);
		this.icon = (ImageView) view.findViewById(R.id.itemroute_img_icon);
		this.enableSelection = enableSelection;
		if(enableSelection){
			// Looked up only in selection mode, where the adapter inflates the selectable layout.
			// In the other mode the field stays null and bind never reads it.
			chkSelected = (CheckBox) view.findViewById(R.id.itemroute_check);
		}
	}

	public void bind(SimpleDriverRoute route) {
		// A null route leaves every view unchanged.
		if (route != null) {

			txtTitle.setText(route.getOriginAddressString());

			Date start = DriverRouteStateHelper.parseDate(route.getFormattedStart());
			// A missing or unparseable start gives an empty time label rather than keeping text
			// from a recycled row.
			if (start != null) {
				txtTime.setText(FormatterUtils.formatDateTimeHHMM(start));
			} else {
				txtTime.setText("");
			}

			txtDistance.setText(route.getFormattedDistance());
			txtStatus.setText(route.getStatusText());

			int color = DriverRouteStateHelper.getStatusColor(itemView.getContext(), route.getStatus());

			// SRC_ATOP keeps the dot's shape and paints it in the status colour.
			imgStatusDot.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
			imgStatusDot.setImageTintList(ColorStateList.valueOf(color));

			if(enableSelection){
				chkSelected.setChecked(route._isSelectedToSend());
			}else if(route.getStatus() == 150){
				icon.setImageResource(R.drawable.ic_repeat2);
				icon.setAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.tracking_processing));
			}else{
				icon.setImageResource(R.drawable.ic_next);
				// Clearing the animation matters because holders are recycled; a row that once
				// showed status 150 would otherwise keep animating.
				icon.setAnimation(null);
			}
		}
	}

}
