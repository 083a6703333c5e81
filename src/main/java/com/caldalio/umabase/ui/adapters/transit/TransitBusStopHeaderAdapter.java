/*
 * Adds a bus stop's header and its notification banners to a LinearLayout. Both kinds of row carry
 * one shared marker tag, and isFixedHeader tests that tag, so code that walks the container can
 * tell these rows from others added to it. Distance, provider icon and notifications come only
 * from detail stops; plain stops show just the supplier and stop name.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.BookingNotification;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitBusStopDetail;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class TransitBusStopHeaderAdapter
{
  private static final String TAG_FIXED_HEADER = "fixedHeader";

  /**
   * Appends the header row; the supplier name is drawn in the stop color, and for detail stops the
   * icon is loaded through the remote files cache.
   */
  public static void addBusStopHeader(@NonNull TakseeUIController uiController,
                                      @NonNull TransitBusStop busStop,
                                      @NonNull LinearLayout lnBusLines,
                                      @NonNull RemoteFilesCache remoteFilesCache)
  {
    View newView = uiController.inflateView(R.layout.item_transit_stop_header, lnBusLines, false);
    lnBusLines.addView(newView);
    newView.setTag(TAG_FIXED_HEADER);
    ImageView imgProvider = (ImageView) newView.findViewById(R.id.itemtransitstopheader_img_provider);
    ViewGroup panelDist = (ViewGroup) newView.findViewById(R.id.itemtransitstopheader_panel_dist);
    TextView txtDist = (TextView) newView.findViewById(R.id.itemtransitstopheader_txt_dist);

    TextView txtStopName = (TextView) newView.findViewById(R.id.itemtransitstopheader_txt_stopname);

    TextView txtTitle = (TextView) newView.findViewById(R.id.itemtransitstopheader_txt_title);
    txtTitle.setText(busStop.getSupplierName());
    txtTitle.setTextColor(TransitHelper.getStopColor(uiController.getAppController(), busStop));

    txtStopName.setText(busStop.getStopName());
    if (busStop instanceof TransitBusStopDetail)
    {
      TransitBusStopDetail stopDetail = (TransitBusStopDetail) busStop;
      String sDist = stopDetail.getDisplayMinutesToPoint();
      // An empty distance text hides the distance panel with INVISIBLE, which keeps its space so
      // the layout does not shift.
      if (StringUtils.isNoEmpty(sDist))
      {
        panelDist.setVisibility(View.VISIBLE);
        txtDist.setText(sDist);
      }
      else
        panelDist.setVisibility(View.INVISIBLE);
      imgProvider.setVisibility(View.VISIBLE);

      SceneUtils.setIconFromURL(uiController, remoteFilesCache, imgProvider,
                                stopDetail.getStopImageUrl(), null);
    }
    else
    {
      // Plain stops hide the icon and clear the distance text.
      imgProvider.setVisibility(View.INVISIBLE);
      txtDist.setText("");
    }
  }

  public static void addBusStopNotifications(@NonNull TakseeUIController uiController,
                                             @NonNull TransitBusStop busStop,
                                             @NonNull LinearLayout lnContainer)
  {
    TransitBusStopDetail stopDetail;
    if (!(busStop instanceof TransitBusStopDetail))
      return;

    stopDetail = (TransitBusStopDetail) busStop;
    BookingNotification[] notifications = stopDetail.getNotifications();
    // A null or empty array adds nothing; otherwise banners are appended in array order.
    if (null != notifications && notifications.length > 0)
    {
      for (BookingNotification bn : notifications)
        addBusStopNotification(uiController, bn, lnContainer);
    }
  }

  /**
   * Inflates one banner, tags it as a fixed header and shows the message; a color string, if
   * given, sets the background and a readable text color.
   */
  private static void addBusStopNotification(@NonNull TakseeUIController uiController,
                                             @NonNull BookingNotification notification,
                                             @NonNull LinearLayout lnContainer)
  {
    TextView newView = (TextView) uiController.inflateView(R.layout.item_transit_stop_notification, lnContainer, false);
    newView.setTag(TAG_FIXED_HEADER);
    lnContainer.addView(newView);
    newView.setText(notification.getMessage());
    if (ValidationUtils.isNoEmpty(notification.getColor()))
    {
      int bgColor;
      try
      {
        bgColor = Color.parseColor(notification.getColor());
      }
      catch (IllegalArgumentException e)
      {
        // A color string that cannot be parsed leaves the banner with its layout's default colors
        // and the message already set.
        return;
      }
      newView.setBackgroundColor(bgColor);
      int textColor; // change text color if background is bright
      // Relative luminance runs from 0 to 1; for example a white background (1.0) gets near-black
      // text, while black (0) gets white text.
      if (ColorUtils.calculateLuminance(bgColor) > 0.5)
        textColor = 0xff101010;
      else
        textColor = 0xffffFFFF;
      newView.setTextColor(textColor);
    }
  }

  /**
   * True only for views whose tag equals the marker set by the two adders above; untagged views
   * and views with other tags return false.
   */
  public static boolean isFixedHeader(@NonNull View view)
  {
    Object tag = view.getTag();
    return tag instanceof String && TAG_FIXED_HEADER.equals(tag);
  }
}
