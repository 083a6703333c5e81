/*
 * Binds up to three toolbar slots to the actions a provider returns. Each slot is either a panel
 * holding an icon and a caption, or a bare icon. refreshToolbar pulls the current list and maps it
 * onto the slots in order. With four or more actions, the third slot becomes an overflow button
 * whose popup lists every action from the third one on. The constructor used fixes the mode for
 * the object's life, since the other set of slot fields stays null. The popup field is shared
 * between the overflow button, which creates it, and the popup items, which dismiss it.
 */
package com.caldalio.umabase.ui.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;

import java.util.ArrayList;

public class ToolbarHelper {

    /**
     * Supplies the ordered action list on each refresh: index 0 goes to the main slot, 1 to the
     * secondary, and the rest to the overflow slot. It may return null or an empty list to hide
     * every slot.
     */
    public interface ToolbarActionProvider{
        ArrayList<NavigationMenuAction> buildToolbarActions();
    }

    /**
     * Groups a clickable container with the icon and caption views inside it. Clicks, long clicks
     * and visibility apply to the container, while the icon and caption are filled from the bound
     * action.
     */
    public static class ToolbarActionPanel{
        private final ViewGroup actionPanel;
        private final ImageView img;
        private final TextView txt;

        public ToolbarActionPanel(ViewGroup actionPanel, ImageView img, TextView txt) {
            this.actionPanel=actionPanel;
            this.img=img;
            this.txt=txt;
        }

        public ViewGroup getActionPanel() {
            return actionPanel;
        }

        public ImageView getImg() {
            return img;
        }

        public TextView getTxt() {
            return txt;
        }

        /**
         * Only the container changes here; the caption's own visibility is set separately when an
         * action is bound.
         */
        public void setVisibility(int visibility) {
            actionPanel.setVisibility(visibility);
        }
    }



    private final TakseeUIController tuiController;

    private final ToolbarActionProvider provider;

    /**
     * Set only by the image-view constructor; null in panel mode.
     */
    private final ImageView imgActionMain;
    private final ImageView imgActionSecondary;
    private final ImageView imgActionOverflow;

    /**
     * Set only by the panel constructor; null in image-view mode.
     */
    private final ToolbarActionPanel panelActionMain;
    private final ToolbarActionPanel panelActionSecondary;
    private final ToolbarActionPanel panelActionOverflow;

    /**
     * Most recent overflow popup, or null once an item click has dismissed it; a new popup
     * replaces the reference each time the overflow button is pressed.
     */
    private PopupWindow popup;


    /**
     * Panel mode: all three panels must be non-null, because refreshToolbar binds or hides the
     * secondary and overflow panels whenever the main one is set.
     */
    public ToolbarHelper(TakseeUIController tuiController,
                         ToolbarActionProvider provider,
                         ToolbarActionPanel panelActionMain,
                         ToolbarActionPanel panelActionSecondary,
                         ToolbarActionPanel panelActionOverflow)
    {
        this.tuiController=tuiController;

        this.provider = provider;

        this.imgActionMain=null;
        this.imgActionSecondary=null;
        this.imgActionOverflow=null;

        this.panelActionMain=panelActionMain;
        this.panelActionSecondary=panelActionSecondary;
        this.panelActionOverflow=panelActionOverflow;
    }

    /**
     * Image-view mode: all three image views must be non-null, and panelActionMain stays null so
     * refreshToolbar takes the image branch.
     */
    public ToolbarHelper(TakseeUIController tuiController,
                         ToolbarActionProvider provider,
                         ImageView imgActionMain,
                         ImageView imgActionSecondary,
                         ImageView imgActionOverflow)
    {
        this.tuiController=tuiController;

        this.provider = provider;

        this.imgActionMain=imgActionMain;
        this.imgActionSecondary=imgActionSecondary;
        this.imgActionOverflow=imgActionOverflow;

        this.panelActionMain=null;
        this.panelActionSecondary=null;
        this.panelActionOverflow=null;
    }


    /**
     * Call after construction and whenever the provider's actions change. Each bind replaces a
     * slot's listeners, so repeated calls do not stack handlers.
     */
    public void refreshToolbar() {
        ArrayList<NavigationMenuAction> toolbarActions = provider.buildToolbarActions();
        // A null or empty list falls through to the branch that hides every slot.
        if (toolbarActions!=null && toolbarActions.size()!=0) {
            if (panelActionMain!=null){
                _bindToolbarAction(panelActionMain, toolbarActions.get(0));

                // Slots follow list size. One action fills main only, two fill main and secondary,
                // and three fill all slots directly. Five put actions 0 and 1 in main and
                // secondary, and the overflow slot opens a popup with actions 2, 3 and 4. Unused
                // panels are GONE, so they take no layout space.
                if (toolbarActions.size() == 1) {
                    panelActionSecondary.setVisibility(View.GONE);
                    panelActionOverflow.setVisibility(View.GONE);
                } else {
                    _bindToolbarAction(panelActionSecondary, toolbarActions.get(1));

                    if (toolbarActions.size() == 2) {
                        panelActionOverflow.setVisibility(View.GONE);
                    } else {
                        if (toolbarActions.size() == 3) {
                            _bindToolbarAction(panelActionOverflow, toolbarActions.get(2));
                        } else {
                            // Synthetic overflow action: its empty text leaves the caption hidden
                            // and adds no long-click toast. Its callback shows the popup for the
                            // list captured at this refresh.
                            _bindToolbarAction(panelActionOverflow, new NavigationMenuAction(tuiController, "", tuiController.getContext().getResources().getDrawable(R.drawable.ic_overflow2), new NavMenuRunnable() {
                                @Override
                                public void run(TakseeUIController controller) {
                                    _showOverflowActions(toolbarActions);
                                }
                            }));
                        }
                    }
                }
            }
            else{
                // Mirrors the panel branch but hides unused icons with INVISIBLE, so they keep
                // their space and the remaining icons do not shift.
                _bindToolbarAction(imgActionMain, toolbarActions.get(0));

                if (toolbarActions.size() == 1) {
                    imgActionSecondary.setVisibility(View.INVISIBLE);
                    imgActionOverflow.setVisibility(View.INVISIBLE);
                } else {
                    _bindToolbarAction(imgActionSecondary, toolbarActions.get(1));

                    if (toolbarActions.size() == 2) {
                        imgActionOverflow.setVisibility(View.INVISIBLE);
                    } else {
                        if (toolbarActions.size() == 3) {
                            _bindToolbarAction(imgActionOverflow, toolbarActions.get(2));
                        } else {
                            _bindToolbarAction(imgActionOverflow, new NavigationMenuAction(tuiController, "", tuiController.getContext().getResources().getDrawable(R.drawable.ic_overflow2), new NavMenuRunnable() {
                                @Override
                                public void run(TakseeUIController controller) {
                                    _showOverflowActions(toolbarActions);
                                }
                            }));
                        }
                    }
                }
            }
        }
        else {
            // Nothing to show, so every slot of the active mode is hidden.
            if (panelActionMain != null) {
                panelActionMain.setVisibility(View.GONE);
                panelActionSecondary.setVisibility(View.GONE);
                panelActionOverflow.setVisibility(View.GONE);
            }
            else{
                imgActionMain.setVisibility(View.INVISIBLE);
                imgActionSecondary.setVisibility(View.INVISIBLE);
                imgActionOverflow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a fresh popup for the actions at index 2 onward and does nothing for two or fewer
     * actions. It is reached only through the synthetic overflow action, which exists only when
     * the list has four or more entries.
     */
    private void _showOverflowActions(ArrayList<NavigationMenuAction> toolbarActions) {
        if (toolbarActions!=null && toolbarActions.size()>2) {
            View popupView = tuiController.inflateView(R.layout.dlg_bookingdetails_overflowmenu);

            LinearLayout itemsLayout=(LinearLayout)popupView.findViewById(R.id.overflowmenu_root);
            for (int i=2; i<toolbarActions.size(); i++){
                NavigationMenuAction action=toolbarActions.get(i);

                View actionView = tuiController.inflateView(R.layout.item_bookingdetails_overflowmenu);

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses and clears the popup before running the chosen action. The
                        // isShowing check skips a popup already closed by an outside touch, which
                        // leaves the field set.
                        if (popup!=null &&  popup.isShowing()){
                            popup.dismiss();
                            popup=null;
                        }

                        action.run();
                    }
                });

                ImageView imgIcon=(ImageView)actionView.findViewById(R.id.item_overflowmenu_icon);
                TextView txtText=(TextView)actionView.findViewById(R.id.item_overflowmenu_txt);

                imgIcon.setImageDrawable(action.getIconDrawable());
                txtText.setText(action.getText());

                itemsLayout.addView(actionView);
            }

            // WRAP_CONTENT sizes the popup to the items just added.
            popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Outside touches and focus let a tap elsewhere or the back key close the popup. The
            // background drawable is set because PopupWindow on older Android releases ignores
            // outside touches without one.
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setAnimationStyle(android.R.style.Animation_Dialog);

            // The anchor is the overflow slot of whichever mode is active.
            View anchorView=imgActionOverflow;
            if (panelActionOverflow!=null)
                anchorView=panelActionOverflow.getActionPanel();

            // showAtLocation places the popup relative to the anchor's window, not the anchor
            // itself. With BOTTOM|LEFT it sits 20 dp from the left edge and is raised from the
            // bottom by the anchor's height; a 48 px anchor lifts it 48 px.
            popup.showAtLocation(anchorView, Gravity.BOTTOM|Gravity.LEFT, DisplayUtils.dp2px(tuiController.getContext().getResources(), (float)20), anchorView.getHeight());
        }
    }

    /**
     * Binds one action to a bare icon: sets the drawable and a click that runs the action, and
     * makes the icon visible again in case an earlier refresh hid it.
     */
    private void _bindToolbarAction(final ImageView img, final NavigationMenuAction action) {
        img.setImageDrawable(action.getIconDrawable());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        img.setVisibility(View.VISIBLE);

        // Non-empty text adds a long-click toast showing it. The toast is placed from the icon's X
        // and its Y plus its height, which are offsets within the icon's parent.
        if (action.getText() != null && action.getText().length()>0) {
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast toast = Toast.makeText(tuiController.getContext(), action.getText(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, (int) img.getX(), (int) img.getY() + img.getHeight());
                    toast.show();

                    return true;
                }
            });
        }
        else{
            // Slots are reused across refreshes, so clearing here stops a toast for a previous
            // action's text from remaining.
            img.setOnLongClickListener(null);
        }
    }

    /**
     * Panel version of the binding: click and long-click listeners go on the container rather than
     * the icon, and the caption shows the action text.
     */
    private void _bindToolbarAction(final ToolbarActionPanel panel, final NavigationMenuAction action) {
        panel.getImg().setImageDrawable(action.getIconDrawable());

        panel.getActionPanel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        panel.setVisibility(View.VISIBLE);

        // Non-empty text is shown in the caption and offered as a long-click toast placed below
        // the container.
        if (action.getText() != null && action.getText().length()>0) {
            panel.getTxt().setVisibility(View.VISIBLE);
            panel.getTxt().setText(action.getText());

            panel.getActionPanel().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast toast = Toast.makeText(tuiController.getContext(), action.getText(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, (int) panel.getActionPanel().getX(), (int) panel.getActionPanel().getY() + panel.getActionPanel().getHeight());
                    toast.show();

                    return true;
                }
            });
        }
        else{
            // Null or empty text, as with the synthetic overflow action, hides the caption with
            // GONE and drops any earlier long-click listener.
            panel.getTxt().setVisibility(View.GONE);
            panel.getActionPanel().setOnLongClickListener(null);
        }
    }
}
