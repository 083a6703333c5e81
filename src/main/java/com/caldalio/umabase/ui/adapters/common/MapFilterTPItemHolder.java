/*
 * Binds one travel program to a row of the home-map filter: an icon loaded from its URL, its name,
 * and a switch preset from the UI config manager's stored setting for that program id. The holder
 * saves nothing itself; callers later read isChecked() and getTPId() to collect what the user
 * chose.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;

public class MapFilterTPItemHolder {

    private final ImageView imgTP;
    private final TextView txtTP;
    private final Switch switchTP;
    private final TravelProgram tp;

    public MapFilterTPItemHolder(TakseeUIController controller, ViewGroup containerLayout, RemoteFilesCache remoteFilesCache, TravelProgram tp) {
        // The container must already hold views with these three ids; they are looked up once,
        // here.
        imgTP = (ImageView) containerLayout.findViewById(R.id.homemapconfigitem_img);
        txtTP = (TextView) containerLayout.findViewById(R.id.homemapconfigitem_txt);
        switchTP = (Switch) containerLayout.findViewById(R.id.homemapconfigitem_switch);
        this.tp = tp;

        SceneUtils.setIconFromURL(controller, remoteFilesCache, imgTP, tp.getIconUrl(), null);
        txtTP.setText(tp.getName());
        switchTP.setChecked(controller.getUiConfigManager().isEnableTPOnHomeMap(tp.getId()));
    }

    public boolean isChecked() {
        return this.switchTP.isChecked();
    }

    public long getTPId() {
        return this.tp.getId();
    }


}
