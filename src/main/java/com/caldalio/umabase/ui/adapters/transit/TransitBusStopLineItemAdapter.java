/*
 * Builds, inside a parent layout, the views for one bus line at a stop: an optional separator, a
 * header row with the line's label, colour and texts, and a collapsible panel of action rows added
 * right after it. addLineItem creates an instance only to wire these views, and the instance then
 * lives on through the click listeners it installs. Tapping the header toggles the panel through
 * expand and collapse, which share the collapsed flag and the menu icon and can animate the panel
 * height. Static helpers refresh an existing row's next-bus text or add a placeholder row when a
 * stop has no lines.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.transit.BusStopLineTrackingInfo;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeMapScene;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;

import java.util.ArrayList;

public class TransitBusStopLineItemAdapter {
    /**
     * Length of each expand or collapse animation, in milliseconds.
     */
    private static final long ANIM_DURATION_MS = 500;

    /**
     * Panel holding the action rows; expand and collapse change its visibility and layout height.
     */
    private final LinearLayout content;
    private final TakseeUIController tuiController;

    /**
     * True while the panel is hidden. collapse and expand set it, but an animation sets it only on
     * its last frame or when an expand frame fails.
     */
    private volatile boolean collapsed;
    private ImageView imgMenu;

    /**
     * First buy-by-title action of the line, looked up once. It is also passed to the timetable
     * action built later, so it must be set before _buildLineActions runs.
     */
    private final MobilityServiceAction buyTicketAction;

    /**
     * Builds the line's views and appends them to parentView in order. The created instance is not
     * returned and stays reachable only through its click listeners.
     */
    public static void addLineItem(TakseeUIController tuiController, ViewGroup parentView, TransitBusStop stop, TransitBusLine line, boolean addSeparator, TransitHomeMapScene transitHomeMapScene, boolean limitedTitleAvailability, long ppId, long tpId) {
        new TransitBusStopLineItemAdapter(tuiController, parentView, stop, line, addSeparator, transitHomeMapScene, limitedTitleAvailability, ppId, tpId);
    }

    private TransitBusStopLineItemAdapter(final TakseeUIController tuiController, ViewGroup parentView, final TransitBusStop stop, final TransitBusLine line, boolean addSeparator, final TransitHomeMapScene transitHomeMapScene, boolean limitedTitleAvailability, final long ppId, final long tpId) {
        this.tuiController = tuiController;

        // The separator goes above the header row and carries the same line-id tag as the other
        // views of this line.
        if (addSeparator) {
            View tv = tuiController.inflateView(R.layout.item_transit_stop_separatorline, parentView, false);
            tv.setTag(parentView.getId(), line.getId());
            parentView.addView(tv);
        }

        View vItem = tuiController.inflateView(R.layout.item_transit_stop_lineitem, parentView, false);
        parentView.addView(vItem);
        // The header row keeps the whole line as its plain tag. Like the separator and the panel,
        // it also keeps the line id under a key equal to the parent's id, so all views of one line
        // can be found in the parent together.
        vItem.setTag(line);
        vItem.setTag(parentView.getId(), line.getId());

        // The panel is a sibling added right after the header row, not a child of it, so hiding
        // the panel shrinks the parent list.
        View vContent = tuiController.inflateView(R.layout.item_transit_stop_lineitemcontent, parentView, false);
        this.content = (LinearLayout) vContent;
        vContent.setTag(parentView.getId(), line.getId());
        parentView.addView(vContent);
        imgMenu = (ImageView) vItem.findViewById(R.id.itemtransitstoplineitem_img_menu);

        TextView txtLineNumber = (TextView) vItem.findViewById(R.id.itemtransitstoplineitem_txt_linenumber);
        TextView txtLineInfo = (TextView) vItem.findViewById(R.id.itemtransitstoplineitem_txt_lineinfo);
        TextView txtLineName = (TextView) vItem.findViewById(R.id.itemtransitstoplineitem_txt_linename);
        final TextView txtLineTitle = (TextView) vItem.findViewById(R.id.itemtransitstoplineitem_txt_title);
        TextView txtLineMainAction = (TextView) vItem.findViewById(R.id.itemtransitstoplineitem_btn_linemainaction);
        buyTicketAction = line.findFirstBuyByTitleAction();

        // The main action button shows only when a buy-by-title action exists and is available;
        // otherwise it is removed from layout with GONE.
        if (buyTicketAction != null && buyTicketAction.isAvailable()) {
            txtLineMainAction.setText(buyTicketAction.getText());
            txtLineMainAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buyTicketAction.isExtraRequestDestination()) { // a destination stop must be chosen before buying titles
                        tuiController.getNavigationController().gotoTransitSelectDestinationStopBeforeBuyTitles(ppId, tpId, stop, line);
                    } else {
                        tuiController.getNavigationController().gotoTransitSelectTitles(ppId, tpId, stop, null, line);
                    }
                }
            });
        } else {
            txtLineMainAction.setVisibility(View.GONE);
        }

        txtLineNumber.setText(line.getLabel());
        // The label background is tinted with the line's colour resolved against the stop's
        // colour, and SRC_IN keeps the tint inside the background's shape.
        txtLineNumber.setBackgroundTintList(ColorStateList.valueOf(line.resolveColor(TransitHelper.getStopColor(tuiController.getAppController(), stop))));
        txtLineNumber.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        txtLineTitle.setText(line.getTitle());
        txtLineName.setText(line.getName());
        txtLineInfo.setText(line.getNextBusesInfo());

        NavigationMenuAction[] lineActions = _buildLineActions(stop, line, transitHomeMapScene);

        // Any rows already in the inflated panel are cleared before action rows are added. A
        // separator goes between consecutive actions, so three actions yield two separators.
        content.removeAllViews();
        if (lineActions != null && lineActions.length > 0) {
            imgMenu.setVisibility(View.VISIBLE);
            for (int mi = 0; mi < lineActions.length; mi++) {
                if (mi > 0) {
                    View llv_action_sep = tuiController.inflateView(R.layout.item_transit_stop_separatorline, content, false);
                    content.addView(llv_action_sep);
                }
                _addLineActionView(lineActions[mi], content);
            }
        } else {
            // With no actions the icon is INVISIBLE rather than GONE, so it still keeps its space
            // in the header row.
            imgMenu.setVisibility(View.INVISIBLE);
        }
        // Each line starts collapsed without animation, which sets the collapsed flag and hides
        // the panel.
        collapse(false);

        vItem.setClickable(true);
        vItem.setFocusableInTouchMode(false);
        // Every tap on the header row flips the panel, with animation.
        vItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCollapseStatus(true);
            }
        });
    }

    /**
     * Updates only the next-bus text found under parentView. A null trackingInfo clears it, a
     * trackingInfo whose text is null leaves the current text, and nothing happens if that label
     * view is not found.
     */
    public static void updateLineItemTrackingInfo(View parentView, BusStopLineTrackingInfo trackingInfo) {
        TextView lblLineInfo = (TextView) parentView.findViewById(R.id.itemtransitstoplineitem_txt_lineinfo);
        if (lblLineInfo != null) {
            if (trackingInfo != null && trackingInfo.getNextBusesInfo() != null) {
                lblLineInfo.setText(trackingInfo.getNextBusesInfo());
            } else if (trackingInfo == null) {
                lblLineInfo.setText("");
            }
        }
    }

    /**
     * Adds a separator followed by a placeholder row for a stop with no lines; no instance or
     * listener is created.
     */
    public static void addNoLinesItem(TakseeUIController tuiController, ViewGroup parentView) {
        View vBkg = tuiController.inflateView(R.layout.item_transit_stop_separatorline, parentView, false);
        parentView.addView(vBkg);
        View vItem = tuiController.inflateView(R.layout.item_transit_stop_nolinesitem, parentView, false);
        parentView.addView(vItem);
    }

    // ------------------------------------------------- PRIVATE - LINE ACTIONS

    private View _addLineActionView(final NavigationMenuAction a, ViewGroup vgActions) {
        // Each action becomes one inflated row appended to vgActions, showing the action's text
        // and icon and running the action when tapped; the row is also returned.
        View vAction = tuiController.inflateView(R.layout.item_transit_stop_lineitemaction, vgActions, false);
        vgActions.addView(vAction);

        TextView txtActionTitle = (TextView) vAction.findViewById(R.id.itemtransitstoplineitemaction_txt);
        ImageView imgAction = (ImageView) vAction.findViewById(R.id.itemtransitstoplineitemaction_img_icon);
        txtActionTitle.setText(a.getText());
        imgAction.setImageDrawable(a.getIconDrawable());

        vAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a.run();
            }
        });

        return vAction;
    }

    /**
     * Maps the line's platform actions onto menu actions in their original order. Only the
     * show-line-details and timetable types are kept and others are skipped. A null or empty
     * action array gives a zero-length result rather than null.
     */
    private NavigationMenuAction[] _buildLineActions(final TransitBusStop stop, final TransitBusLine line, final TransitHomeMapScene transitHomeMapScene) {
        ArrayList<NavigationMenuAction> actionsList = new ArrayList<>(1);
        MobilityServiceAction[] platformActions = line.getActions();
        if (platformActions != null && platformActions.length > 0) {
            for (MobilityServiceAction a : platformActions) {
                if (a.isTypeTransitShowLineDetails()) {
                    actionsList.add(new NavigationMenuAction(tuiController, a.getText(), tuiController.getContext().getResources().getDrawable(R.drawable.ic_transit_lineaction_showroute), new NavMenuRunnable() {
                        @Override
                        public void run(TakseeUIController tuiController) {
                            transitHomeMapScene._showBusLineDetails(line);
                        }
                    }));
                } else if (a.isTypeTransitLineTimetable()) {
                    // The timetable action hands the scene this instance's buyTicketAction, which
                    // is null when the line has no buy-by-title action.
                    actionsList.add(new NavigationMenuAction(tuiController, a.getText(), tuiController.getContext().getResources().getDrawable(R.drawable.ic_transit_line_times), new NavMenuRunnable() {
                        @Override
                        public void run(TakseeUIController tuiController) {
                            transitHomeMapScene._gotoTransitLineTimetable(stop, line, buyTicketAction);
                        }
                    }));
                }
            }
        }
        NavigationMenuAction[] lineActions = new NavigationMenuAction[actionsList.size()];
        return actionsList.toArray(lineActions);
    }

    // ------------------------------------------------- PRIVATE - COLLAPSE MENU

    private void switchCollapseStatus(boolean animate) {
        // The current flag picks the direction.
        if (isCollapsed()) {
            expand(animate);
        } else {
            collapse(animate);
        }
    }

    private boolean isCollapsed() {
        return collapsed;
    }

    /**
     * When animated, it measures the panel with an unspecified size to get its full natural
     * height, then grows its layout height from 1 pixel to that value. Without animation it shows
     * the panel at once at wrap-content height.
     */
    private void expand(boolean animate) {
        if (animate) {
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = content.getMeasuredHeight();
            content.getLayoutParams().height = 1;
            content.setVisibility(View.VISIBLE);
            imgMenu.setImageResource(R.drawable.ic_transit_stop_arrow_down);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    try {
                        // Height follows the interpolated fraction; for example, a 200-pixel
                        // target is 100 pixels at fraction 0.5. The decelerate interpolator makes
                        // the fraction rise fast and then slow. On the final frame the height
                        // becomes WRAP_CONTENT, so later content changes still size the panel.
                        content.getLayoutParams().height = interpolatedTime == 1 ? FrameLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                        // The parent is asked to relayout because the sibling rows below the panel
                        // must move as it grows.
                        content.getParent().requestLayout();
                        if (interpolatedTime < 1) {
                            // The menu icon turns from 0 towards 180 degrees while the panel
                            // grows.
                            imgMenu.setRotation(interpolatedTime * 180);
                        } else {
                            collapsed = false;
                        }
                    } catch (Throwable exception) {
                        // Any failure in a frame leaves the panel counted as expanded and stops
                        // the animation.
                        collapsed = false;
                        this.cancel();
                    }
                }

                // Reporting bound changes tells the framework that the animation alters layout,
                // not only drawing.
                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setInterpolator(new DecelerateInterpolator());
            a.setDuration(ANIM_DURATION_MS);
            content.startAnimation(a);
        } else {
            // The non-animated path resets rotation and swaps the icon instead of turning it.
            collapsed = false;
            content.setVisibility(View.VISIBLE);
            content.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
            content.requestLayout();
            imgMenu.setRotation(0);
            imgMenu.setImageResource(R.drawable.ic_transit_stop_arrow_up);
        }
    }

    /**
     * When animated, it shrinks the panel from its last measured height to 0 and hides it on the
     * final frame. The shrunken layout height is left in place until the next animated expand
     * resets it.
     */
    private void collapse(boolean animate) {
        if (animate) {
            final int initialHeight = content.getMeasuredHeight();
            imgMenu.setImageResource(R.drawable.ic_transit_stop_arrow_up);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        content.setVisibility(View.GONE);
                    } else {
                        // For an initial height of 200 and a fraction of 0.25, the height becomes
                        // 200 - 50 = 150 pixels.
                        content.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        content.requestLayout();
                    }
                    if (interpolatedTime < 1) {
                        // The icon turns from 0 towards -180 degrees while the panel shrinks.
                        imgMenu.setRotation(-180 * interpolatedTime);
                    } else {
                        collapsed = true;
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setInterpolator(new DecelerateInterpolator());
            a.setDuration(ANIM_DURATION_MS);
            content.startAnimation(a);
        } else {
            // The non-animated path, used when the row is built, hides the panel without touching
            // its layout height.
            collapsed = true;
            content.setVisibility(View.GONE);
            imgMenu.setRotation(0);
            imgMenu.setImageResource(R.drawable.ic_transit_stop_arrow_down);
        }
    }
}
