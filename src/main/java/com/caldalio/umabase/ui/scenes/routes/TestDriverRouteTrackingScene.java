/*
 * Test screen showing whether route recording is running and, when a full status is available, its
 * start time, GPS quality, duration and distance. Both listener callbacks feed one update method:
 * a bare on/off change shows only the button state and hides the trip panel, while a status object
 * also fills the panel.
 */
package com.caldalio.umabase.ui.scenes.routes;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TestDriverRouteTrackingScene extends Scene
    implements IDriverRouteTrackingUpdateScene, View.OnClickListener {

    private TextView txtStartTime;
    private TextView txtGPS, txtDuration, txtDistance;
    private Button btnTracking;
    private View panelTripInfo;
    /**
     * Mirrors the recording state last applied to the button.
     */
    private boolean isRecording = false;

    public TestDriverRouteTrackingScene(TakseeUIController controller) {
        super(controller, R.layout.scn_testroutes, R.string.driverroutetracking_title, 1);
        btnTracking = findViewById(R.id.testroutes_btn_tracking);
        panelTripInfo = findViewById(R.id.testroutes_panel_tripinfo);
        txtStartTime = findViewById(R.id.testroutes_txt_starttime);
        txtGPS = findViewById(R.id.testroutes_txt_gps);
        txtDuration = findViewById(R.id.testroutes_txt_duration);
        txtDistance = findViewById(R.id.testroutes_txt_distance);
    }

    @Override
    public void onRouteTrackingChanged(boolean recording, String errorMsg) {
        // Only the flag is known here, so status is null and the trip panel stays hidden even
        // while recording.
        _updateRouteTrackingStatus(null, recording);
    }

    @Override
    public void onRouteTrackingStatus(DriverRouteTrackingStatus status, String errorMsg) {
        // Passing null for recording makes the update read the state from status.isRecording().
        _updateRouteTrackingStatus(status, null);
    }

    /**
     * Callers pass exactly one non-null argument; recording wins when present, otherwise status
     * supplies the state, so status must not be null when recording is.
     */
    private void _updateRouteTrackingStatus(DriverRouteTrackingStatus status, Boolean recording) {
        // The button is re-enabled on every update, whichever state follows.
        btnTracking.setEnabled(true);
        if (recording != null ? recording : status.isRecording()) {
            //STARTED
            isRecording = true;
            btnTracking.setText("FINALIZAR");
            btnTracking.setBackgroundTintList(ColorStateList.valueOf(0xffe04f5f));
            btnTracking.setVisibility(View.VISIBLE);
            if (status != null) {
                panelTripInfo.setVisibility(View.VISIBLE);
                Calendar cal = GregorianCalendar.getInstance();
                // The start timestamp is in epoch milliseconds and is shown through
                // formatDateTimeHHMM.
                cal.setTimeInMillis(status.getStartTS());
                txtStartTime.setText(FormatterUtils.formatDateTimeHHMM(cal));
                txtGPS.setText(status.getGPSStatus().toString());
                int color = tuiController.getColor(R.color.text_dark);
                // BAD and REGULAR GPS each get a fixed colour; any other GPS status keeps the
                // text_dark colour.
                if (status.getGPSStatus() == DriverRouteTrackingStatus.GPSStatus.BAD) color = 0xff7f0600;
                else if (status.getGPSStatus() == DriverRouteTrackingStatus.GPSStatus.REGULAR) color = 0xff826500;
                txtGPS.setTextColor(color);
                // Milliseconds are split into hours, minutes and seconds before formatting, e.g.
                // 3725000 ms is 1 h 2 min 5 s.
                txtDuration.setText(FormatterUtils.formatTimeDurationHHMMSS(TimeUtils.ms2HMS(status.getDurationMS())));
                // Distance is shown unformatted with an m suffix.
                txtDistance.setText(status.getDistanceM() + "m");
            } else {
                panelTripInfo.setVisibility(View.INVISIBLE);
            }
        } else {
            //STOPPED
            isRecording = false;
            // Stopping hides the trip details, whatever status was shown before.
            panelTripInfo.setVisibility(View.INVISIBLE);
            btnTracking.setText("INICIAR");
            btnTracking.setBackgroundTintList(ColorStateList.valueOf(0xff32bea6));
            btnTracking.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
