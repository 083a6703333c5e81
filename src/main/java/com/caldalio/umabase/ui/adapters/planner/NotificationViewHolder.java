/*
 * Shows a planner notification message on a background taken from the notification's color,
 * falling back to the booking_blue resource through ParserUtils.parseColor. It then picks a text
 * color that stays readable on that background.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.planner.NotificationPlannerItem;
import com.caldalio.umabase.util.ParserUtils;

public class NotificationViewHolder extends AbstractPlannerItemViewHolder {

    private TextView txt;

    public NotificationViewHolder(View itemView) {
        super(itemView);

        txt = itemView.findViewById(R.id.planner_notification_txt);
    }

    public void bind(NotificationPlannerItem item) {
        if(item != null && item.getNotification() != null) {
            txt.setText(item.getNotification().getMessage());
            final int DEFAULT_COLOR = this.txt.getContext().getResources().getColor(R.color.booking_blue);
            int color = ParserUtils.parseColor(item.getNotification().getColor(), DEFAULT_COLOR);
            itemView.setBackgroundColor(color);
            
            // Luminance runs from 0 to 1: a light background such as white (1.0) gets the text_mid
            // color, while a dark one such as black (0.0) gets white text.
            txt.setTextColor(ColorUtils.calculateLuminance(color) > 0.5 ?
                             itemView.getContext().getResources().getColor(R.color.text_mid) :
                             Color.WHITE);
        }
        else {
            txt.setText("");
        }
    }
}
