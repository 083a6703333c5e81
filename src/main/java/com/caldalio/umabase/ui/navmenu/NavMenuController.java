/*
 * Builds and drives the app's navigation drawer. The constructor finds the drawer views, turns
 * fixed dp sizes into pixels and installs an ActionBarDrawerToggle as the drawer listener.
 * refreshNavigationMenu fills the header from the current user, then rebuilds the rows below the
 * drawer's first two children from the list the UI controller supplies. Each NavigationMenuAction
 * becomes a separator, custom view, collapsible group, travel-program row or plain text row.
 * Clicks come back to onClick, which toggles a group or stores the chosen action and closes the
 * drawer; the stored action runs only once the drawer reports it has fully closed.
 */
package com.caldalio.umabase.ui.navmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.activities.BaseActivity;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.DisplayUtils;

import java.util.LinkedList;

public class NavMenuController implements View.OnClickListener
{
	private static final boolean ONLY_ONE_GROUP_EXPANDED_AT_A_TIME = false;
	
	private final LayoutInflater inflater;
	private DrawerLayout navDrawerLayout;
	private LinearLayout navMenuLayout;
	private TextView txtHeaderTitle, txtHeaderSubtitle;
	private ProgressBar progressBar;
	
	/**
	 * Pixel sizes are computed once in the constructor from dp values through _px, which needs
	 * tuiController to be set already.
	 */
	private int PRIMARY_ACTION_HEIGHT_PX;
	private int SECONDARY_ACTION_HEIGHT_PX;
	private int SEPARATOR_HEIGHT_PX;
	private int PRIMARY_ACTION_DRAWABLE_PADDING_PX;
	private int LEFT_MARGIN_PX;
	private int RIGHT_MARGIN_PX;
	
	private TakseeUIController tuiController;
	private ActionBarDrawerToggle drawerToggle;
	
	/**
	 * Set on each refresh to the list the menu was last built from.
	 */
	private LinkedList<NavigationMenuAction> currentActions;
	/**
	 * The action clicked in the menu that is waiting for the drawer to finish closing; onClick
	 * sets it and onDrawerClosed consumes and clears it.
	 */
	private NavigationMenuAction activeAction;
		
	/**
	 * True once the header shows a user's name and email; it stays false while there is no user,
	 * so each refresh tries again, and reset clears it to force a reread.
	 */
	private boolean headerInitialized;
	
	
	public NavMenuController(final BaseActivity mainActivity, final TakseeUIController tuiController)
	{
		// Assigned before the _px calls below, because _px reads the context through this field.
		this.tuiController = tuiController;
		inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		navDrawerLayout = (DrawerLayout) mainActivity.findViewById(R.id.root_drawerLayout);
		navMenuLayout = (LinearLayout) mainActivity.findViewById(R.id.root_navdrawer);
		navDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		txtHeaderTitle = (TextView) mainActivity.findViewById(R.id.root_navdrawer_txt_header);
		txtHeaderSubtitle = (TextView) mainActivity.findViewById(R.id.root_navdrawer_txt_headersubtitle);
		progressBar = (ProgressBar) mainActivity.findViewById(R.id.root_navdrawer_progress);
		
		PRIMARY_ACTION_HEIGHT_PX = _px(64);
		// Secondary rows use the same 64dp height as primary rows.
		SECONDARY_ACTION_HEIGHT_PX = PRIMARY_ACTION_HEIGHT_PX;
		SEPARATOR_HEIGHT_PX = _px(1);
		PRIMARY_ACTION_DRAWABLE_PADDING_PX = _px(18);
		
		LEFT_MARGIN_PX = _px(14);
		RIGHT_MARGIN_PX = _px(6);
		
		// The two zeros are passed as the open and close content-description resource ids.
		drawerToggle = new ActionBarDrawerToggle(mainActivity, navDrawerLayout, 0, 0)
		{

			/** Called when a drawer has settled in a completely closed state */
            public void onDrawerClosed(View view) 
            {
                mainActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                if (activeAction != null)
                {
                	// Cleared before running, so the action fires once per click even if running
                	// it leads to another close callback.
                	NavigationMenuAction actionToRun = activeAction;
                	activeAction = null;
                	actionToRun.run();
                }
            }

            /** Called when a drawer has settled in a completely open state */
            public void onDrawerOpened(View drawerView) 
            {
                mainActivity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                // Rebuilding on every open keeps the rows and header in step with the controller's
                // latest options and user.
                tuiController.runOnUIThread(new Runnable()
                {
					@Override
					public void run()
					{
						refreshNavigationMenu();
					}
                });
            }
		};
		
        navDrawerLayout.setDrawerListener(drawerToggle);
        
	}
	
	/**
	 * Builds the menu once up front, posted to the UI thread, so the drawer has content before it
	 * is first opened.
	 */
	public void preInit()
	{
		tuiController.runOnUIThread(new Runnable()
		{
			public void run()
			{
				refreshNavigationMenu();
			}
		});
	}

	public void lockMenuClosed()
	{
		navDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	/**
	 * Touches views, so it must run on the UI thread; the public entry points post it through
	 * runOnUIThread. Options are appended in list order, and a group's sub-actions go into that
	 * group's own content layout at level 2.
	 */
	protected void refreshNavigationMenu()
	{
		if (!headerInitialized)
		{
			// With no user yet, the header is blanked and the flag stays false, so a later refresh
			// can fill it in.
			if (tuiController.getCurrentUser() != null)
			{
				headerInitialized = true;
				txtHeaderTitle.setText(tuiController.getCurrentUser().getName());
				txtHeaderSubtitle.setText(tuiController.getCurrentUser().getEmail());
				// Header listeners are attached only once, because the flag stops this branch from
				// running again.
				txtHeaderTitle.setOnClickListener(this);
				txtHeaderSubtitle.setOnClickListener(this);
			}
			else
			{
				txtHeaderTitle.setText("");
				txtHeaderSubtitle.setText("");
			}
		}
		
		
		LinkedList<NavigationMenuAction> navigationMenuOptions = tuiController.getNavigationMenuOptions();
		currentActions = navigationMenuOptions;
		
		// 1) clear current actions and separators
		_clearMenu();
		
		boolean atLeastOneActionalreadyExpanded = false;
		// 2) add actions
		if (navigationMenuOptions.size() > 0)
		{
			for (NavigationMenuAction action : navigationMenuOptions)
			{
				if (action instanceof NavigationMenuActionGroup)
				{
					// The group row must be added first: _addAction creates the group's view and
					// content layout, which getView().getContent() reads on the next line.
					_addAction(action, navMenuLayout, 1);
					NavigationMenuActionGroup actionGroup = ((NavigationMenuActionGroup)action);
					LinearLayout targetLayout = actionGroup.getView().getContent();
					
					for(NavigationMenuAction subAction : actionGroup.getSubActions())
					{
						_addAction(subAction, targetLayout, 2);
					}
					
					// Only the first group marked expandedByDefault is switched, without
					// animation. For groups A and B, both marked, only A is switched and B stays
					// in its initial hidden state.
					if (!atLeastOneActionalreadyExpanded)
					{
						if (actionGroup.isExpandedByDefault())
						{
							actionGroup.switchCollapseStatus(false);
							atLeastOneActionalreadyExpanded = true;
						}
					}
				}
				else
				{
					_addAction(action, navMenuLayout, 1);
				}
			}
		}
		
	}
	
	private void _addAction(NavigationMenuAction action, LinearLayout layout, int level)
	{
		if (action instanceof NavMenuSeparator)
		{
			View separatorView = new View(tuiController.getContext());
			separatorView.setBackgroundColor(tuiController.getColor(R.color.navmenu_separator_bg));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT_PX, 0);
			// The indent grows with nesting as dimen times (level-1) times 5: 0 at level 1, five
			// times the dimen at level 2.
			int leftMargin = tuiController.getContext().getResources().getDimensionPixelSize(R.dimen.navmen_left_margin) * (level-1) * 5;
			params.setMargins(leftMargin, 0, 0, 0);
			layout.addView(separatorView, params);
		}
		else
		{
			// Custom-view actions supply and wire their own view; no tag or listener is set here,
			// so clicks on them never reach onClick.
			if (action instanceof CustomViewNavigationMenuAction)
			{
				CustomViewNavigationMenuAction actionWithCustomView = (CustomViewNavigationMenuAction)action;
				View actionView = actionWithCustomView.getCustomView(inflater, layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
				layout.addView(actionView, params);
				actionView.setFocusable(true);
				actionView.setFocusableInTouchMode(false);
				actionView.setClickable(true);
				actionWithCustomView.onCustomViewAddedToLayout(actionView);
			}
			else
			{
				// A group is a title row plus a hidden vertical content layout added right after
				// it in the same parent; both are handed to the group as its
				// NavMenuActionGroupView.
				if (action instanceof NavigationMenuActionGroup)
				{
					NavigationMenuActionGroup actionGroup = (NavigationMenuActionGroup)action;
					RelativeLayout actionView = (RelativeLayout) tuiController.inflateView(
							R.layout.item_navmenugrouptitle,
							layout,
							false);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PRIMARY_ACTION_HEIGHT_PX, 0);
					layout.addView(actionView, params);
					
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PRIMARY_ACTION_HEIGHT_PX, 0);
					LinearLayout layoutContent = new LinearLayout(tuiController.getContext());
					layout.addView(layoutContent, params);
					
					TextView txtTitle = (TextView)actionView.findViewById(R.id.itemnavmenugroup_title_txt_text);
					txtTitle.setText(action.getText());
					actionView.setClickable(true);
					actionView.setFocusable(true);
					actionView.setOnClickListener(this);
					// The tag is how onClick tells which action a clicked row belongs to.
					actionView.setTag(action);
					
					layoutContent.setOrientation(LinearLayout.VERTICAL);
					layoutContent.setVisibility(View.GONE);
					actionGroup.setView(new NavMenuActionGroupView(actionView, layoutContent));
				}
				else
				{
					if (action instanceof TravelProgramMenuAction)
					{
						LinearLayout actionView = (LinearLayout) tuiController.inflateView(
								R.layout.item_navmenu_travelprogram,
								layout,
								false);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PRIMARY_ACTION_HEIGHT_PX, 0);
						layout.addView(actionView, params);
						
						TextView txtTitle = (TextView)actionView.findViewById(R.id.itemnavmenutravelprog_txt);
						txtTitle.setText(action.getText());
						
						// Without an icon the ImageView is left untouched.
						if (action.getIconDrawable() != null)
						{
							ImageView imgIcon = (ImageView)actionView.findViewById(R.id.itemnavmenutravelprog_img);
							imgIcon.setImageDrawable(action.getIconDrawable());
						}
						actionView.setClickable(true);
						actionView.setFocusable(true);
						actionView.setFocusableInTouchMode(false);
						actionView.setOnClickListener(this);
						actionView.setTag(action);										
					}
					else
					{
						// Plain action: a single TextView with any icon drawn left of the text,
						// padded by the left and right margins.
						TextView actionView = (TextView) tuiController.inflateView(R.layout.item_navmenu_action, layout, false);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SECONDARY_ACTION_HEIGHT_PX, 0);
						layout.addView(actionView, params);
						actionView.setText(action.getText());
						
						Drawable icon = action.getIconDrawable();
						if (icon != null)
						{
							actionView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
							actionView.setCompoundDrawablePadding(PRIMARY_ACTION_DRAWABLE_PADDING_PX);
						}
						
						actionView.setPadding(LEFT_MARGIN_PX, 0, RIGHT_MARGIN_PX, 0);
						actionView.setTag(action);
						actionView.setFocusable(true);
						actionView.setClickable(true);
						actionView.setOnClickListener(this);
					}
				}
			}
		}

	}
	
	/**
	 * Delegates to DisplayUtils.dp2px with the controller context's resources.
	 */
	private int _px(float dp)
	{
		return DisplayUtils.dp2px(tuiController.getContext().getResources(), dp);
	}
	
	private void _clearMenu()
	{
		// Children at index 0 and 1 are kept, and the loop removes from the end down to index 2,
		// so 5 children leave 2. Going back to front keeps the indices still to be removed valid.
		int childCount = navMenuLayout.getChildCount();
		
		// the first two children are kept
		if (childCount > 1)
		{
			for(int i = childCount-1; i > 1; i--)
			{
				navMenuLayout.removeViewAt(i);
			}
		}
	}

	/**
	 * Forwards to the toggle so its indicator matches the drawer's current state.
	 */
	public void syncState()
	{
		drawerToggle.syncState();
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The action bar home/up action should open or close the drawer.
        return drawerToggle.onOptionsItemSelected(item);
	}
	
	public void disableDrawerIndicator()
	{
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	@Override
	public void onClick(View view)
	{
		// The header views get this listener only after a user was shown; see
		// refreshNavigationMenu.
		if (view.getId() == R.id.root_navdrawer_txt_header || view.getId() == R.id.root_navdrawer_txt_headersubtitle)
		{
			closeMenu();
			tuiController.getNavigationController().goToUserProfile();
		}
		else
		{
			Object tag = view.getTag();
			// Groups are checked before NavigationMenuAction because a group is also a
			// NavigationMenuAction; a group click toggles it, animated, instead of running
			// anything.
			if (tag != null && tag instanceof NavigationMenuActionGroup)
			{
				((NavigationMenuActionGroup)tag).switchCollapseStatus(true);
			}
			else
			{
				if (tag != null && tag instanceof NavigationMenuAction)
				{
					// Not run here: onDrawerClosed runs it after the close settles.
					activeAction = ((NavigationMenuAction)tag);
					closeMenu();
				}
			}	
		}

	}
	
	public void openMenu()
	{
		navDrawerLayout.openDrawer(Gravity.START);
	}
	
	public void closeMenu()
	{
		navDrawerLayout.closeDrawer(Gravity.START);
	}
	
	public boolean isOpen()
	{
		return navDrawerLayout.isDrawerOpen(Gravity.START);
	}

	public void setRefreshing(boolean refreshing)
	{
		progressBar.setIndeterminate(refreshing);
		// INVISIBLE rather than GONE keeps the bar's space in the layout while hidden.
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
	}

	public void repaint()
	{
		tuiController.runOnUIThread(new Runnable()
		{
			public void run()
			{
				// A closed drawer is skipped, since onDrawerOpened rebuilds the menu anyway when
				// it next opens.
				if (isOpen())
				{
					refreshNavigationMenu();
				}
			}
		});	
	}
	
	public void reset()
	{
		tuiController.runOnUIThread(new Runnable()
		{
			public void run()
			{
				// reset user info
				headerInitialized = false;
				// With the flag cleared, this refresh rereads the current user, or blanks the
				// header if there is none.
				refreshNavigationMenu();
			}
		});
	}

}
