/*
 * Binds one vehicle model row: the type icon, the name and a volts label. The volts label is
 * filled only when the model reports a positive voltage. A null model clears the icon and the
 * name.
 */
package com.caldalio.umabase.ui.adapters.qoob;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;

public class QoobVehicleModelHolder extends RecyclerView.ViewHolder {

    /**
     * Positional integer format, so a voltage of 48 is shown as "48V".
     */
    private static final String VOLTAGE_FORMAT = "%1$dV";

    private ImageView imgIcon;
    private TextView txtName,txtVolts;

    public QoobVehicleModelHolder(View view){
        super(view);
        imgIcon = (ImageView) view.findViewById(R.id.itemqoobmodel_img_icon);
        txtName = (TextView) view.findViewById(R.id.itemqoobmodel_txt_name);
        txtVolts = (TextView) view.findViewById(R.id.itemqoobmodel_txt_volts);
    }

    public void bind(QoobVehicleModel model){
        if(model == null){
            imgIcon.setImageDrawable(null);
            txtName.setText("");
        }else{
            imgIcon.setImageResource(model.getTypeIcon());
            txtName.setText(model.getName());
            // A zero or negative voltage leaves the label empty instead of showing "0V".
            if(model.getVoltage() > 0){
                txtVolts.setText(String.format(VOLTAGE_FORMAT,model.getVoltage()));
            }else{
                txtVolts.setText("");
            }
        }
    }
}
