/*
 * Builds bus line views inside a vertical LinearLayout: a header row per line and one row per
 * stop, whose segments and circles form a vertical strip. Each method picks a busup or generic
 * layout from the stop's mode, inflates it unattached and appends it, so rows appear in call
 * order. Line color starts from the stop color and is replaced by the line's own color when one is
 * set.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusLineDetail;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.drawables.transit.TransitLineDetailStopCircleBGDrawable;
import com.caldalio.umabase.ui.drawables.transit.TransitLineLabelBGDrawable;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeMapScene;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;
import com.caldalio.umabase.util.StringUtils;

public class TransitBusLineAdapter
{
  /**
   * Appends a header row with the line's name, an optional subtitle and a colored label; nothing
   * is added if inflation returns null.
   */
  public static void addBusLineHeader(TakseeUIController uiController,
                                      TransitBusStop busStop,
                                      TransitBusLine busLine,
                                      LinearLayout lnBusLines)
  {
    View newView = busStop.isBusupMode(uiController.getAppController()) ?
        uiController.inflateView(R.layout.item_transit_line_header_busup, lnBusLines, false) :
        uiController.inflateView(R.layout.item_transit_line_header_generic, lnBusLines, false);
    if (newView != null)
    {
      lnBusLines.addView(newView);
      TextView txtName = (TextView) newView.findViewById(R.id.itemtransitlineheader_txt_name);
      TextView txtLabel = (TextView) newView.findViewById(R.id.itemtransitlineheader_txt_label);
      TextView txtSubtitle = (TextView) newView.findViewById(R.id.itemtransitlineheader_txt_subtitle);
      View vVertLine = null;
      try
      {
        vVertLine = newView.findViewById(R.id.itemtransitlineheader_v_vertline);
      } catch (Throwable e)
      { // the vertical line is optional
      }

      txtName.setText(busLine.getName());
      String desc = null;
      // Only detail lines carry a subtitle; for other lines desc stays null and the subtitle view
      // is hidden.
      if (busLine instanceof TransitBusLineDetail)
        desc = ((TransitBusLineDetail) busLine).getSubtitle();

      if (StringUtils.isEmpty(desc))
        txtSubtitle.setVisibility(View.GONE);
      else
      {
        txtSubtitle.setVisibility(View.VISIBLE);
        txtSubtitle.setText(desc);
      }

      // The stop color is the default; when the line has its own color string, resolveColor
      // receives that default and its result replaces it.
      int lineColor = TransitHelper.getStopColor(uiController.getAppController(), busStop);
      if (StringUtils.isNoEmpty(busLine.getColor()))
      {
        lineColor = busLine.resolveColor(lineColor);
        // The label is tinted only when the resolved color is nonzero.
        if (lineColor != 0)
        {
          txtLabel.setBackgroundTintList(ColorStateList.valueOf(lineColor));
          txtLabel.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }
      }
      // The label drawable gets the color and the busup flag, so its look follows the stop's mode.
      txtLabel.setBackground(new TransitLineLabelBGDrawable(uiController.getContext().getResources(),
                                                            lineColor,
                                                            busStop.isBusupMode(uiController.getAppController())));
      txtLabel.setText(busLine.getLabel());

      if (vVertLine != null)
      {
        vVertLine.setBackgroundTintList(ColorStateList.valueOf(lineColor));
        vVertLine.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * Appends one stop row; the caller passes the first, last and boundary flags, so each row knows
   * its place on the line and whether it is highlighted.
   */
  public static void addStopItem(@NonNull TakseeUIController uiController,
                                 @NonNull LinearLayout lnBusLines,
                                 @NonNull TransitBusStop busStop,
                                 @NonNull TransitBusLine busLine,
                                 boolean isFirstStop,
                                 boolean isLastStop,
                                 boolean isInBoundaries,
                                 @NonNull TransitHomeMapScene scene)
  {
    boolean isBusup = busStop.isBusupMode(uiController.getAppController());
    View newView = (isBusup) ?
        uiController.inflateView(R.layout.item_transit_line_stop_busup, lnBusLines, false) :
        uiController.inflateView(R.layout.item_transit_line_stop_generic, lnBusLines, false);
    if (newView != null)
    {
      int lineColor = TransitHelper.getStopColor(uiController.getAppController(), busStop);
      if (StringUtils.isNoEmpty(busLine.getColor()))
        lineColor = busLine.resolveColor(lineColor);
      lnBusLines.addView(newView);
      ((TextView) newView.findViewById(R.id.itemtransitlinestop_txt_stopname)).setText(busStop.getStopName());
      View vLineTop = newView.findViewById(R.id.itemtransitlinestop_v_linetop);
      vLineTop.setBackgroundColor(lineColor);
      View vCircle = newView.findViewById(R.id.itemtransitlinestop_v_circle);
      boolean selected = false;
      // In busup mode the position drives the look: the first stop has no upper segment and the
      // last stop's circle is selected; otherwise the circle is selected when isInBoundaries is
      // true.
      if (busStop.isBusupMode(uiController.getAppController()))
      {
        if (isFirstStop)
          vLineTop.setVisibility(View.INVISIBLE);
        if (isLastStop)
        {
          selected = true;
          _markCircleAsSelected(vCircle);
        }
        ((TextView) newView.findViewById(R.id.itemtransitlinestop_txt_stopinfo)).setText(busStop.getDescription());
      }
      else if (isInBoundaries)
      {
        selected = true;
        _markCircleAsSelected(vCircle);
      }

      // The drawable receives the selected flag on top of the 1.3 scale applied above.
      vCircle.setBackground(new TransitLineDetailStopCircleBGDrawable(uiController.getContext().getResources(), lineColor, selected));
      View vLineBottom = newView.findViewById(R.id.itemtransitlinestop_v_linebottom);
      // The last stop in either mode hides its lower segment, so the strip ends at its circle.
      // Example: with three busup stops, the first has no top segment, and the last has no bottom
      // segment but gets an enlarged circle.
      if (isLastStop)
        vLineBottom.setVisibility(View.INVISIBLE);
      else
        vLineBottom.setBackgroundColor(lineColor);
    }
  }

  /**
   * Enlarges the circle to 130 percent on both axes.
   */
  private static void _markCircleAsSelected(@NonNull View vCircle)
  {
    vCircle.setScaleX(1.3f);
    vCircle.setScaleY(1.3f);
  }
}
