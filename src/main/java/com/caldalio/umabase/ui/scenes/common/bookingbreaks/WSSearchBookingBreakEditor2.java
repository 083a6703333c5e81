/*
 * Lets the user pick a booking break value from a search dialog that merges locally known values
 * with server results. A read-only field opens the dialog, and while searching is enabled each
 * text change or search action puts the text into a one-slot queue. A background QueryResolverTask
 * takes the latest query, starts background lookups of recent and server values, then pauses
 * before the next one. Both lookups feed _updateDynamicResults, which replaces entries of its own
 * type in a shared list under the object lock and posts a snapshot to the adapter on the UI
 * thread. Dismissing the dialog or calling close stops the resolver thread.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.BookingBreakSearchableValue;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ByTypeBookingBreakSearchableValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * One instance serves as the listener for the clear button, the search action, text edits and list
 * taps of whichever dialog is open, reached through the dialog, etSearch and adapter fields.
 */
public class WSSearchBookingBreakEditor2 extends AbstractWSSearchBookingBreakEditor implements OnClickListener, OnEditorActionListener, TextWatcher, OnItemClickListener {

	private final Context ctx;
	private BookingBreakSearchableValueSelectionAdapter adapter;

	/**
	 * The committed choice; volatile because background runnables read it, for example when
	 * recording it as recently used.
	 */
	private volatile BookingBreakSearchableValue selectedItem;

	private final TakseeUIController tuiController;

	/**
	 * Both lists are guarded by the object lock in the update and delete methods and are recreated
	 * each time the dialog opens.
	 */
	private volatile ArrayList<BookingBreakSearchableValue> staticResults;
	private volatile ArrayList<BookingBreakSearchableValue> dynamicResults;

	private TextView nonEditableTextView;

	private Dialog dialog;
	private EditText etSearch;
	/**
	 * When false, afterTextChanged ignores edits, so the setText calls made by _selectItem itself
	 * do not queue a query.
	 */
	private volatile boolean enableSearch;

	/**
	 * Single-slot queue shared with QueryResolverTask and used as its lock and wait monitor; a
	 * newer query overwrites one not yet taken, so only the latest text gets searched.
	 */
	private final String[] queriesToProcess = new String[1];

	private QueryResolverTask queryResolverTask;
	private Thread queryResolverThread;

	private BookingBreakDependenciesMonitor dependenciesMonitor;

	public WSSearchBookingBreakEditor2(TakseeUIController tuiController, BookingBreak bookingBreak, ViewGroup controlContainer, BookingBreakDependenciesMonitor dependenciesMonitor, TextView mainTxt, View relatedViewsContainer, View statusFeedbackPanel) {
		super(_createPanel(bookingBreak, tuiController, controlContainer), bookingBreak, mainTxt, relatedViewsContainer, statusFeedbackPanel);

		this.tuiController = tuiController;
		this.ctx = tuiController.getContext();
		this.dependenciesMonitor = dependenciesMonitor;

		this.nonEditableTextView = (TextView) super.getView();
		this.nonEditableTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_openSearchDialog();
			}
		});
		// Reports the current selection once the monitor field is set, so dependents start from
		// this editor's state.
		dependenciesMonitor.onSetValue(this, bb, getSelectedValue());
	}

	@Override
	public BookingBreak getBookingBreak() {
		return this.bb;
	}


	/**
	 * Static because it has to build the view before the super constructor runs.
	 */
	private static View _createPanel(BookingBreak bookingBreak, TakseeUIController tuiController, ViewGroup controlContainer) {
		EditText et = (EditText) tuiController.inflateView(R.layout.item_bbreaks_text2, controlContainer, true);

		// Not focusable and with no input type, so a tap shows no keyboard and the field acts as a
		// button that opens the dialog.
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);
		et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next, 0);

		return et;
	}

	private void _openSearchDialog() {
		this.enableSearch = true;
		dialog = new Dialog(ctx, tuiController.getUICustomization().getDialogsThemeId());
		dialog.setContentView(R.layout.dlg_searchbookingbreakvalue);
		dialog.setCancelable(true);
		// Without this the resolver thread would stay blocked on the queue after the dialog
		// closes.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				_stopQueryResolver();
			}
		});
		((TextView) dialog.findViewById(R.id.bbsearch_txt_title)).setText(bb.getTitle());

		TextView hint = (TextView) dialog.findViewById(R.id.bbsearch_txt_hint);
		// With no notes the hint is shrunk to one pixel and hidden, so it takes almost no space.
		if (StringUtils.isEmpty(bb.getNotes())) {
			hint.setHeight(1);
			hint.setVisibility(View.INVISIBLE);
		} else {
			hint.setText(bb.getNotes());
		}
		dialog.findViewById(R.id.bbsearch_imgbtn_clr).setOnClickListener(this);
		this.etSearch = (EditText) dialog.findViewById(R.id.bbsearch_et_search);
		this.etSearch.setOnEditorActionListener(this);
		etSearch.addTextChangedListener(this);



		// Each opening starts a new resolver thread that sleeps on the queue until a query
		// arrives.
		this.queryResolverTask = new QueryResolverTask(queriesToProcess);
		queryResolverThread = new Thread(this.queryResolverTask, "BBreak value resolver");
		queryResolverThread.start();

		this.staticResults = new ArrayList<BookingBreakSearchableValue>(1);
		this.dynamicResults = new ArrayList<BookingBreakSearchableValue>(1);

		this.adapter = new BookingBreakSearchableValueSelectionAdapter(ctx, this.staticResults.toArray(new BookingBreakSearchableValue[this.staticResults.size()]), this, true);
		ListView listView = (ListView) dialog.findViewById(R.id.bbsearch_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		dialog.show();

		_fetchStaticResults();
	}

	private void _fetchStaticResults() {
		_fetchRecentlyUsedResults(null);
	}
	/**
	 * Without a query, suggestions of the booking break win when present; otherwise stored recent
	 * values matching the query and the filter are used.
	 */
	private void _fetchRecentlyUsedResults(final String query) {
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				BookingBreakSearchableValue[] list = null;
				if (query==null && bb.getSuggestions()!=null && bb.getSuggestions().length>0) {
					list = new BookingBreakSearchableValue[bb.getSuggestions().length];
					for (int i = 0; i < list.length; i++) {
						list[i] = new BookingBreakSearchableValue(bb.getSuggestions()[i], null);
					}
				} else {
					ArrayList<String> recentlyUsedSearchableBBreaksValues = tuiController.getAppController().getRecentlyUsedSearchableBBreaksValues(query, bb.getFilter());
					if (recentlyUsedSearchableBBreaksValues != null && recentlyUsedSearchableBBreaksValues.size()>0) {
						list = new BookingBreakSearchableValue[recentlyUsedSearchableBBreaksValues.size()];
						for (int i = 0; i < list.length; i++) {
							String recentValue = recentlyUsedSearchableBBreaksValues.get(i);
							list[i] = new BookingBreakSearchableValue(recentValue, null);
						}
					}
				}
				// The initial fill only pushes a non-empty local list, then loads server values
				// for a null query inside the same background task; a typed query always passes
				// its list, so a null list drops the old local entries.
				if (query == null) {
					if (list != null && list.length > 0) {
						_updateDynamicResults(list, 1);
					}
					_syncFetchServerResults(null);
				} else {
					_updateDynamicResults(list, 1);
				}
			}
		});

	}


	private void _fetchServerResults(final String query) {
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				_syncFetchServerResults(query);
			}
		});
	}
	/**
	 * A failed call is logged and leaves entries null, which then only removes old server entries
	 * without refreshing the adapter.
	 */
	private void _syncFetchServerResults(String query) {
		BookingBreakSearchableValue[] entries = null;
		try {
			entries = tuiController.getAppController().getCommonBookingManager().searchBookingBreakValues(bb, query, false);
		} catch (Exception ex) {
			Debug.e("Error getting booking break server values", ex);
		}
		_updateDynamicResults(entries, 0);
	}

	/**
	 * Appends without removing anything, sorts, and converts the whole static list to an array on
	 * the UI thread.
	 */
	protected synchronized void _updateStaticResults(BookingBreakSearchableValue[] entries) {
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				staticResults.add(entries[i]);
			}

			Collections.sort(staticResults, new ByTypeBookingBreakSearchableValueComparator());

			tuiController.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					adapter.setStaticList(true);
					adapter.setList(staticResults.toArray(new BookingBreakSearchableValue[staticResults.size()]));
				}
			});
		}
	}

	/**
	 * Each caller owns one type: local lists pass 1 and server answers pass 0. For example, with 2
	 * local and 3 server entries shown, a new server answer of 4 leaves 2 local plus 4 server
	 * entries, sorted by type.
	 */
	protected synchronized void _updateDynamicResults(BookingBreakSearchableValue[] entries, int searchType) {
		// Delete existing entries of the same type
		Iterator<BookingBreakSearchableValue> itentries = dynamicResults.iterator();
		while (itentries.hasNext()) {
			BookingBreakSearchableValue next = itentries.next();
			if (next.getType() == searchType) {
				itentries.remove();
			}
		}

		// With null entries the removal still happens but nothing is posted, so the adapter keeps
		// its previous array.
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				dynamicResults.add(entries[i]);
			}

			Collections.sort(dynamicResults, new ByTypeBookingBreakSearchableValueComparator());
			// The snapshot is taken inside the lock so the UI thread gets a stable array while
			// background updates keep changing the list.
			final BookingBreakSearchableValue[] dynamicSnapshot = dynamicResults.toArray(new BookingBreakSearchableValue[dynamicResults.size()]);

			tuiController.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					adapter.setStaticList(false);
					adapter.setList(dynamicSnapshot);
				}
			});
		}
	}


	@Override
	public String getSelectedValue() {
		// Returns the key of the chosen item, or null when nothing is chosen.
		return selectedItem==null? null : selectedItem.getKey();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clearing fires afterTextChanged with an empty query, which brings back the
			// suggestions or recent values together with server values.
			case R.id.bbsearch_imgbtn_clr:{
				etSearch.setText("");
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH: {

				_search();
				return true;
			}
			default:

				return false;
		}
	}

	/**
	 * Unlike typing, an explicit search with empty text queues nothing.
	 */
	private void _search() {
		tuiController.hideSWKeyboard();
		String query = etSearch.getText().toString();
		if (!ValidationUtils.isEmpty(query)) {
			_addQueryToQueue(query);
		}
	}


	private void _addQueryToQueue(String query) {
		synchronized (queriesToProcess) {
			queriesToProcess[0] = query;
			// Wakes the resolver if it is waiting on an empty slot.
			queriesToProcess.notifyAll();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Queues every edit, empty text included, so the list follows the typing.
		if (this.enableSearch) _addQueryToQueue(s.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		final BookingBreakSearchableValue item = adapter.getItem(position);

		tuiController.hideSWKeyboard();
		_selectItem(item);

	}

	/**
	 * A server result is committed at once; any other entry is first resolved against the server
	 * with its label.
	 */
	private void _selectItem(final BookingBreakSearchableValue item) {
		if (item.isResultFromServer()) {
			this.selectedItem = item;
			if (this.dialog!=null) {
				this.dialog.dismiss();
				this.dialog = null;
			}
			dependenciesMonitor.onSetValue(this, bb, getSelectedValue());
			this.nonEditableTextView.setText(selectedItem.getLabel());

			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					// Read once into a local, since the volatile field can change before this
					// background task runs.
					BookingBreakSearchableValue localSelectedItem = selectedItem;
					if (localSelectedItem != null) {
						tuiController.getAppController().addRecentlyUsedSearchableBBreaksValue(bb.getFilter(), localSelectedItem.getLabel());
					}
				}
			});
		} else {
			// The label is shown without queueing a typed search for it.
			this.enableSearch = false;
			etSearch.setText(item.getLabel());
			this.enableSearch = true;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					BookingBreakSearchableValue[] entries = null;
					try {
						entries = tuiController.getAppController().getCommonBookingManager().searchBookingBreakValues(bb, item.getLabel(), true);
					} catch (Exception ex) {
						Debug.e("Error getting booking break server values", ex);
					}
					final BookingBreakSearchableValue[] finalEntries = entries;
					tuiController.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							if (finalEntries!=null && finalEntries.length!=0) {
								// Exactly one match that has a key is committed by recursing into
								// this method; several matches replace the list so the user can
								// choose.
								if (finalEntries.length==1 && finalEntries[0].getKey()!=null) {
									_selectItem(finalEntries[0]);
								} else {
									// The unresolved local entry is removed, the text restored
									// without queueing a search, and the matches shown as server
									// entries.
									_deleteEntry(item, adapter.isStaticList());
									enableSearch = false;
									etSearch.setText(item.getLabel());
									_updateDynamicResults(finalEntries, 0);
									enableSearch = true;
								}
							} else {
								// No match: the entry is removed and the text cleared; since
								// searching is enabled again, clearing queues an empty query that
								// refills the list.
								_deleteEntry(item, adapter.isStaticList());
								etSearch.setText("");
								enableSearch = true;
								tuiController.showToast(R.string.bbreaks_error_localWSValueNotFound, false, TakseeUIController.MSGTYPE_WARNING);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void _deleteEntry(BookingBreakSearchableValue item, boolean isStaticList) {
		// Only recently used entries are deleted, both from the stored history and from whichever
		// list the adapter currently shows; the adapter is updated on the caller's thread.
		if (item.getType()== BookingBreakSearchableValue.TYPE_RECENTLY_USED) {
			tuiController.getAppController().removeRecentlyUsedSearchableBBreaksValue(bb.getFilter(), item.getLabel());
			synchronized (this) {
				if (isStaticList) {
					_removeRecentValue(staticResults, item);
					adapter.setList(staticResults.toArray(new BookingBreakSearchableValue[staticResults.size()]));
				} else {
					_removeRecentValue(dynamicResults, item);
					adapter.setList(dynamicResults.toArray(new BookingBreakSearchableValue[dynamicResults.size()]));
				}
			}
		}
	}

	private void _removeRecentValue(ArrayList<BookingBreakSearchableValue> list, BookingBreakSearchableValue item) {
		if (list!=null && list.size()>0) {
			// Removal relies on the equals method of BookingBreakSearchableValue.
			list.remove(item);
		}
	}


	/**
	 * Sets the stop flag first, then interrupts, so a thread woken from wait or sleep sees the
	 * flag and leaves its loop.
	 */
	private void _stopQueryResolver() {
		if (this.queryResolverTask!=null) {

			this.queryResolverTask.stop();
			try {
				queryResolverThread.interrupt();
			} catch (Exception ex) {/**/}


		}
	}

	@Override
	public void close() {
		this._stopQueryResolver();
	}

	@Override
	public void resetValueToDefault() {
		// The stored value wins over the default. The selection is replaced only when it is not
		// equivalent to that value. The value is a key, which also stands as its label; an empty
		// value clears the selection.
		String defaultValue = bb.getValue()==null? bb.getDefaultValue() : bb.getValue();


		if (!ComparationUtils.equivalentStrings(getSelectedValue(), defaultValue)) {
			this.selectedItem = StringUtils.isEmpty(defaultValue)? null : new BookingBreakSearchableValue(defaultValue, defaultValue);
			dependenciesMonitor.onSetValue(this, bb, getSelectedValue());
			// The display shows the raw value, which is also the key and label of the new
			// selection.
			this.nonEditableTextView.setText(defaultValue);
		}
	}


	@Override
	public String validateValue() {
		// This editor never reports a validation error.
		return null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing to do
	}

	@Override
	public void setError(String error) {
		// Nothing to do
	}


	/**
	 * Consumer of the one-slot queue: it takes a query, clears the slot and runs both lookups, so
	 * bursts of edits collapse into fewer searches.
	 */
	public class QueryResolverTask implements Runnable {

		private final String[] queue;
		private volatile boolean stop = false;

		public QueryResolverTask(String[] queue) {
			this.queue = queue;
		}

		public void stop() {
			this.stop = true;
		}

		@Override
		public void run() {

			String query;
			while (!stop) {
				synchronized (queue) {
					query = queue[0];
					if (query != null) {
						queue[0] = null;
					}
				}
				if (query != null) {
					_doSearch(query);
					try {
						// Throttles searches: if "a" starts a search and "ab" then "abc" arrive
						// within the 1400 ms pause, only "abc" runs next.
						Thread.sleep(1400);
					} catch (InterruptedException e) {/**/}
				} else if (!stop) {
					try {
						synchronized (queue) {
							// Rechecks the slot under the lock so a query queued between the take
							// and the wait is not missed.
							if (queue[0] == null) {
								queue.wait();
							}
						}
					} catch (InterruptedException e) {/**/}
				}
			}
		}

		private void _doSearch(String query) {
			// An empty query becomes null, giving the initial suggestions or recent values, while
			// the server search still receives the text as typed.
			_fetchRecentlyUsedResults(StringUtils.isEmpty(query) ? null : query);
			_fetchServerResults(query);
		}

	}
}
