/*
 * Backs a menu list with an ArrayList of SimpleMenuEntry, each row showing an icon and a title
 * from resource ids. A 'next' arrow appears for entries that open another scene. Item ids come
 * from each entry's own getItemId() rather than from its position.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.util.SimpleMenuEntry;

import java.util.ArrayList;

public class SimpleMenuEntryListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<SimpleMenuEntry> items;
	private final LayoutInflater inflater;

	private ImageView icon, next;
	private TextView title;
	
	public SimpleMenuEntryListAdapter(Context context, ArrayList<SimpleMenuEntry> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and getItem is not reached
		// through it.
		return items==null? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		SimpleMenuEntry entry = (SimpleMenuEntry) getItem(position);
		// Returns the entry's own id, so click handlers receive a value tied to the menu entry
		// rather than to its position.
		return entry.getItemId();
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Inflates item_settings only when no recycled row is offered.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_settings, parent, false);
		}

		if (rowView != null) {
			icon = (ImageView) rowView.findViewById(R.id.settingsitem_img_icon);
			title = (TextView) rowView.findViewById(R.id.settingsitem_txt_title);
			next = (ImageView) rowView.findViewById(R.id.settingsitem_img_next);
			
			SimpleMenuEntry entry = items.get(position);
			icon.setImageResource(entry.getIconResId());
			title.setText(entry.getTitleResId());

			// INVISIBLE keeps the arrow's space in the row for entries that do not open another
			// scene; setting both states is needed because rows are reused.
			if (entry.isActionOpenAnotherScene()){
				next.setVisibility(View.VISIBLE);
			}else{
				next.setVisibility(View.INVISIBLE);
			}
		}
		
		return rowView;
	}
}
