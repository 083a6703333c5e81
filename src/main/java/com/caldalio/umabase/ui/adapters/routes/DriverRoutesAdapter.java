/*
 * Shows driver routes as a flat list, built by buildFlatList, in which each date header is
 * followed by its routes. Header items get view type 0 and a header holder; all other items get
 * type 1 and a route holder whose layout depends on selection mode. Binding the last row passes
 * the earliest route start found so far to the paging callback, until the owner marks the list
 * complete. In selection mode, switchSelection flips a route's send flag, and getSelectedIds and
 * isAnySelected read those flags back.
 */
package com.caldalio.umabase.ui.adapters.routes;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.routes.AbstractDriverRouteItem;
import com.caldalio.umabase.model.routes.DriverRouteHeader;
import com.caldalio.umabase.model.routes.SimpleDriverRoute;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.routes.util.DriverRouteStateHelper;
import com.caldalio.umabase.util.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DriverRoutesAdapter extends RecyclerView.Adapter<AbstractDriverRouteItemViewHolder> {
	
	private final TakseeUIController tuiController;
	private ArrayList<AbstractDriverRouteItem> routes;
	/**
	 * When null, no further pages are ever requested.
	 */
	private IDriverRoutesPagingCallback pagingCallback;
	private final boolean enableSelection;

	public DriverRoutesAdapter(TakseeUIController tuiController, ArrayList<AbstractDriverRouteItem> routes, IDriverRoutesPagingCallback pagingCallback, boolean enableSelection){
		this.tuiController = tuiController;
		this.routes = routes;
		this.pagingCallback = pagingCallback;
		this.enableSelection = enableSelection;
	}

	@Override
	public int getItemViewType(int position) {
		// Header items map to 0 and every other item to 1; onCreateViewHolder branches on these
		// same two values.
		return getItem(position) instanceof DriverRouteHeader ? 0 : 1;
	}

	@Override
	public AbstractDriverRouteItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		AbstractDriverRouteItemViewHolder result;
		View v;
		// RecyclerView passes the view type here, so 1 means a route row and any other value a
		// header row.
		if(position == 1){
			v = enableSelection ? tuiController.inflateView(R.layout.item_selectdriverroute, viewGroup, false) : tuiController.inflateView(R.layout.item_driverroute, viewGroup, false);
			result = new DriverRouteViewHolder(v,enableSelection);
		}else{
			v = tuiController.inflateView(R.layout.item_driverrouteheader, viewGroup, false);
			result = new DriverRouteHeaderViewHolder(v);
		}
		return result;
	}

	@Override
	public void onBindViewHolder(AbstractDriverRouteItemViewHolder taxiNumberViewHolder, int position) {
		try {
			// The holder type decides the cast. getItemViewType keeps holder type and item type
			// matched for each position.
			if (taxiNumberViewHolder instanceof DriverRouteViewHolder) {
				((DriverRouteViewHolder) taxiNumberViewHolder).bind((SimpleDriverRoute) getItem(position));
			} else if (taxiNumberViewHolder instanceof DriverRouteHeaderViewHolder) {
				((DriverRouteHeaderViewHolder) taxiNumberViewHolder).bind((DriverRouteHeader) getItem(position));
			}
		} catch (Exception e) {
			// binding errors are ignored
		}
		// Only the last row triggers paging, and only while complete is false. Each bind of that
		// row, including a rebind, calls the callback again.
		if(pagingCallback != null && !isComplete() && position == routes.size() - 1){
			pagingCallback.fetchMoreItemsFromServer(_findLastRouteDate());
		}
	}

	/**
	 * Scans every route, not just the last one, and returns the raw start string of the earliest
	 * start, to be used as the paging cursor. For starts at 10:00, 08:00 and 09:00 on the same day
	 * it returns the 08:00 string. Returns null when the list is null or holds no routes.
	 */
	private String _findLastRouteDate(){
		String result = null;
		if(routes != null) {
			Date lastDate = null;
			for (AbstractDriverRouteItem item : routes) {
				if (item instanceof SimpleDriverRoute) {
					final String formattedStart = ((SimpleDriverRoute) item).getFormattedStart();
					try {
						Date curDate = DriverRouteStateHelper.parseDate(formattedStart);
						// While no date is kept, any route is taken, even one whose start failed
						// to parse. After that, only a strictly earlier parsed date replaces the
						// kept one, so on a tie the first route wins.
						if (lastDate == null || curDate != null && curDate.compareTo(lastDate) < 0) {
							lastDate = curDate;
							result = formattedStart;
						}
					} catch (Exception e) {
						Debug.e("Error processing route date", e);
					}
				}
			}
		}
		return result;
	}

	@Override
	public int getItemCount() {
		return routes != null ? routes.size() : 0;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * Set by the owner once no more pages remain. While it is false, each bind of the last row
	 * asks for more.
	 */
	private boolean complete;

	/**
	 * There is no range check, so callers must pass a position inside a non-null list.
	 */
	public AbstractDriverRouteItem getItem(int position){
		return routes.get(position);
	}

	/**
	 * Flattens headers into one list, placing each header before its routes; a header with no
	 * routes is dropped together with its routes. Headers A with 2 routes, B with none and C with
	 * 1 give [A, a1, a2, C, c1]. The capacity assumes about six items per header. A null or empty
	 * input returns null, which getItemCount treats as empty.
	 */
	public static ArrayList<AbstractDriverRouteItem> buildFlatList(ArrayList<DriverRouteHeader> fromList){
		ArrayList<AbstractDriverRouteItem> result = null;
		if(fromList != null && fromList.size() > 0){
			result = new ArrayList<>(fromList.size()*6);
			for (DriverRouteHeader header : fromList){
				if(header.getRoutes() != null && header.getRoutes().size() > 0){
					result.add(header);
					result.addAll(header.getRoutes());
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the list without notifying RecyclerView, so the caller must call a notify method
	 * afterwards for the rows to refresh.
	 */
	public void _setItems(ArrayList<AbstractDriverRouteItem> items){
		routes = items;
	}

	/**
	 * Headers are ignored. For a route, the send flag is flipped and only that row is rebound,
	 * which updates its checkbox.
	 */
	public void switchSelection(int position){
		final AbstractDriverRouteItem item = getItem(position);
		if(item instanceof SimpleDriverRoute){
			final SimpleDriverRoute removePage = (SimpleDriverRoute) item;
			final boolean selected = !removePage._isSelectedToSend();
			removePage._setIsSelectedToSend(selected);
			notifyItemChanged(position);
		}
	}

	/**
	 * Collects the ids of flagged routes in list order. Returns null, not an empty array, when no
	 * route is flagged.
	 */
	public long[] getSelectedIds(){
		ArrayList<Long> ids = new ArrayList<>(8);
		if(this.routes != null && this.routes.size() > 0){
			for(AbstractDriverRouteItem item : this.routes){
				if(item instanceof SimpleDriverRoute){
					final SimpleDriverRoute route = (SimpleDriverRoute) item;
					if(route._isSelectedToSend()){
						ids.add(route.getId());
					}
				}
			}
		}
		long result[] = null;
		if(ids.size() > 0){
			result = new long[ids.size()];
			for(int i=0;i<ids.size();i++){
				result[i] = ids.get(i);
			}
		}
		return result;
	}

	/**
	 * The loop stops at the first flagged route and skips headers.
	 */
	public boolean isAnySelected(){
		boolean result = false;
		if(this.routes != null && this.routes.size() > 0) {
			for (final Iterator<AbstractDriverRouteItem> it = this.routes.iterator(); !result && it.hasNext(); ) {
				final AbstractDriverRouteItem item = it.next();
				if(item instanceof SimpleDriverRoute){
					result = ((SimpleDriverRoute) item)._isSelectedToSend();
				}
			}
		}
		return result;
	}
}
