/*
 * Array adapter for the vehicle selection list, where each row shows brand and model, plate, a
 * delete icon and a radio button. The radio is checked when the row's vehicle id equals the
 * selected id read from the scene. The scene owns both selection and deletion; the adapter only
 * reads the selected id and forwards delete taps with the row position.
 */
package com.caldalio.umabase.ui.adapters.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.parkingbooking.SelectVehicleForParkingScene;

public class UserVehicleListAdapter extends ArrayAdapter<UserVehicle> {

	private final LayoutInflater inflater;
	private SelectVehicleForParkingScene selectVehicleForParkingScene;

	public UserVehicleListAdapter(final TakseeUIController tuiController, UserVehicle[] objects, SelectVehicleForParkingScene selectVehicleForParkingScene) {
		super(tuiController.getContext(), R.layout.item_selectvehicle, objects);
		this.inflater = (LayoutInflater)tuiController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectVehicleForParkingScene = selectVehicleForParkingScene;
	}
	
	@Override public long getItemId(final int position) {
		// The item id is the vehicle id, or 0 for a null entry.
		UserVehicle userVehicle = getItem(position);
		return userVehicle == null ? 0 : userVehicle.getId();
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null)	v = inflater.inflate(R.layout.item_selectvehicle, parent, false);
		UserVehicle item = getItem(position);
		TextView txtBrandModel = v.findViewById(R.id.itemselectvehicle_txt_brandmodel);
		TextView txtPlate = v.findViewById(R.id.itemselectvehicle_txt_plate);
		RadioButton radio = v.findViewById(R.id.itemselectvehicle_radio);
		ImageView imgDeleteVehicle = v.findViewById(R.id.itemselectvehicle_img_delete);

		txtBrandModel.setText(item == null ? "" : item.getBrandAndModel());
		txtPlate.setText(item == null ? "" : item.getPlate());
		if(item != null){
			// The listener is set again on every bind, so a recycled row deletes its current
			// position rather than the one it was first built for.
			imgDeleteVehicle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectVehicleForParkingScene._deleteVehicle(position);
				}
			});
		}

		// Selection is read from the scene on every bind, so the scene must refresh the list after
		// changing the selection for the radios to update.
		long selectedVehicleId = selectVehicleForParkingScene.getSelectedVehicleId();

		if (item == null)
			radio.setChecked(false);
		else
			radio.setChecked(selectedVehicleId == item.getId());

		return v;
	}
	
}
