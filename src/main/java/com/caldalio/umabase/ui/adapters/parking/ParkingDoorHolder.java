/*
 * Binds one door row by showing the door's name and tinting a color swatch from the door's color
 * string. It falls back to mid gray when the item is not a door, the color is empty, parsing
 * throws, or the parsed value is zero.
 */
package com.caldalio.umabase.ui.adapters.parking;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.parking.AbstractParkingDoorItem;
import com.caldalio.umabase.model.parking.ParkingDoor;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.ColorUtils;
import com.caldalio.umabase.util.StringUtils;

public class ParkingDoorHolder extends AbstractParkingDoorHolder {

	/**
	 * Zero marks that no color was parsed. It is also fully transparent black, so a parsed
	 * transparent color is replaced by gray as well.
	 */
	private final static int NO_COLOR = 0;

	private final TextView txtName;
	private final View vColor;

	public ParkingDoorHolder(View v) {
		super(v);
		txtName = v.findViewById(R.id.itemparkingdoor_txt_name);
		vColor = v.findViewById(R.id.itemparkingdoor_v_color);
		// Clips the row's content to the outline of its background drawable.
		v.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
		v.setClipToOutline(true);
	}

	@Override
	public void bind(AbstractParkingDoorItem doorItem, final TakseeUIController tuiController) {
		if (doorItem instanceof ParkingDoor) {
			_bind((ParkingDoor)doorItem, tuiController);
		}
		else {
			_bind(null, tuiController);
		}
	}

	private void _bind(final ParkingDoor door, final TakseeUIController tuiController) {
		txtName.setText(door == null ? null : door.getName());
		int color = NO_COLOR;
		if (door != null && StringUtils.isNoEmpty(door.getColor())) {
			// Any exception from parsing is swallowed and color stays NO_COLOR, which the next
			// step turns into gray.
			try { color = ColorUtils.parseColor(door.getColor(), 0xFF808080); }
			catch (Throwable e) { }
		}
		if (color == NO_COLOR) color = 0xFF808080;
		vColor.setBackgroundTintList(ColorStateList.valueOf(color));
	}
	
}
