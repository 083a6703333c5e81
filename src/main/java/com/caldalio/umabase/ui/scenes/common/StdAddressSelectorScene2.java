/*
 * Lets the user pick a booking address, either from a static list (their own location,
 * booking-server points of interest, favorites and an optional search-on-map entry) or from a
 * dynamic list built for the typed text. Each edit stamps a time. A polling thread queues the
 * trimmed text after 1200 ms without edits, and a resolver thread takes the newest query from a
 * one-slot array and runs favorites, geocoder and POI searches for it. Worker threads post their
 * results to the UI thread, which merges and sorts them by type and swaps the adapter between the
 * static and dynamic lists. Tapping an entry resolves its coordinates if needed and passes a
 * BookingAddress to the listener. close() stops both threads.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.AddFavAddressProcessCallback;
import com.caldalio.umabase.controller.managers.GeoCoderManager;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.geo.geocoding.IFetchGeoCoderResultCoordsCallback;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.geo.GeoPoint;
import com.caldalio.umabase.model.user.FavAddress;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.AddressSelectionAdapter2;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.ByTypeGeoCoderResultEntryComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class StdAddressSelectorScene2 extends Scene implements
		INavigateUpCapableScene, IBackCapableScene, TextView.OnEditorActionListener, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Receives the chosen BookingAddress together with isDestination; a tap does nothing when this
	 * is null.
	 */
	protected AddressSelectionListener listener;
	private EditText etSearch;
	private LinearLayout panelPoweredByGoogle;
	private ImageView imgPoweredByGoogle;
	/**
	 * Text filled in from the given address. afterTextChanged treats this text like an empty
	 * field, so the prefilled value never starts a search.
	 */
	private String initialSearchTerm;
	/**
	 * One-slot queue shared with AddressResolverTask and used as its monitor. A new query
	 * overwrites one that has not been taken yet, so only the latest query is searched.
	 */
	private String[] addressToProcess = new String[1]; 
	private AddressResolverTask addressResolverTask;
	private final boolean isDestination;
	private final long idPaymentAccount;
	private Thread addressResolverThread;
	private ProgressBar progress;
	
	private final boolean enableMapSearch;
	private final double destinationLat;
	private final double destinationLon;
	private String title;
	public boolean dynamicListHasUserLocation;
	private final Location referenceLocation;
	
	/**
	 * Set once a favorite has been saved; the next time the field is emptied, the static list is
	 * cleared and fetched again.
	 */
	private volatile boolean staticListDirty;
	/**
	 * Collects entries from several async fetches; _updateStaticResults adds to it and sorts it
	 * while holding the scene's monitor.
	 */
	private volatile ArrayList<GeoCoderResultEntry> staticResults;
	/**
	 * Each source replaces only entries of its own type code: 1 for favorites, 6 for POIs, 7 for
	 * geocoder results.
	 */
	private volatile ArrayList<GeoCoderResultEntry> dynamicResults;
	
	private AddressSelectionAdapter2 adapter;
	private GeoCoderResultEntry[] userLocationResults;
	private volatile ProgressDialog progressDialog;
	/**
	 * Time of the last edit that left new, non-empty text; 0 means no timed search is pending.
	 */
	private volatile long lastEditionTS;
	private TypeSearchDelayTask typeSearchDelayTask;
	private Thread typeSearchDelayThread;
	
	/**
	 * Half-width of the box passed to the geocoder. For a reference point at 40.00, -3.70 this
	 * gives SW 39.94, -3.76 and NE 40.06, -3.64.
	 */
	private static final double ADDRESS_SEARCH_MARGIN_DEGREES = 0.06;
	/**
	 * The first three searches (searchCount 0 to 2 before the increment) pass
	 * needsGeoLookup=false. Lazy geocoders are prepared during the third search.
	 */
	private static final int MIN_SEARCH_COUNT_BEFORE_USE_PLACES = 3;
	private volatile int searchCount = 0;
	/**
	 * Each resolver search increments this value. A POI fetch records the value when it starts and
	 * posts results only if the value has not changed, so late answers are dropped.
	 */
	private final AtomicInteger currentSearchRequestId = new AtomicInteger(0);
	
	public StdAddressSelectorScene2(TakseeUIController tuiController, String title, BookingAddress address, AddressSelectionListener listener, Location referenceLocation, boolean isDestination, long idPaymentAccount, boolean enableMapSearch, double destinationLat, double destinationLon) {
		super(tuiController, R.layout.scn_std_addressselector2, 0, 1, 0, true);
		this.title = title;
		this.listener = listener;
		this.referenceLocation = referenceLocation;
		this.isDestination = isDestination;
		this.idPaymentAccount = idPaymentAccount;
		this.enableMapSearch = enableMapSearch;
		this.destinationLat = destinationLat;
		this.destinationLon = destinationLon;
        
		View clear = findViewById(R.id.addresssel_imgbtn_clr);
		clear.setOnClickListener(this);

        imgPoweredByGoogle = (ImageView) findViewById(R.id.addresssel_img_google);
        imgPoweredByGoogle.setVisibility(View.GONE);

        panelPoweredByGoogle = (LinearLayout) findViewById(R.id.addresssel_panel_google);

		this.progress = (ProgressBar) findViewById(R.id.addresssel_progress);
        
		etSearch = (EditText) findViewById(R.id.addresssel_et_search);
		if(address!=null) {
			initialSearchTerm = address.getDesc();
		}
		// A destination prefilled with the "my location" label starts with an empty field.
		if(initialSearchTerm==null || (isDestination && getString(R.string.addressselection_header_mylocation).equals(initialSearchTerm))) {
			initialSearchTerm = "";
		}
		etSearch.setText(initialSearchTerm);
		if(initialSearchTerm.length()>0) {
			// Selecting the prefilled text lets the first keystroke replace it.
			etSearch.selectAll();
		}
		etSearch.setOnEditorActionListener(this);
		etSearch.addTextChangedListener(this);
		
		// Both worker threads start here and keep running until close() stops them.
		addressResolverTask = new AddressResolverTask(addressToProcess);
		addressResolverThread = new Thread(addressResolverTask, "Address resolver (addressSel)");
		addressResolverThread.start();

		typeSearchDelayTask = new TypeSearchDelayTask();
		typeSearchDelayThread = new Thread(typeSearchDelayTask, "Search type delay (addressSel)");
		typeSearchDelayThread.start();
	
		staticResults = new ArrayList<GeoCoderResultEntry>(8);
		dynamicResults = new ArrayList<GeoCoderResultEntry>(1);
		// The adapter starts with an empty array; static entries arrive later through
		// _updateStaticResults.
		adapter = new AddressSelectionAdapter2(getContext(), staticResults.toArray(new GeoCoderResultEntry[staticResults.size()]), tuiController, this, true);
		ListView lstAddress = (ListView) findViewById(R.id.addresssel_list);
		lstAddress.setAdapter(adapter);
		lstAddress.setOnItemClickListener(this);
		
		_fetchStaticResults(tuiController.getLastLocation());
	}

	/**
	 * Adds the user-location entry right away when a location is known. POIs and favorites are
	 * fetched with a null query, so they go to the static list. They arrive in any order, and the
	 * sort by type fixes the order shown.
	 */
	private void _fetchStaticResults(Location lastLocation) {
		if(lastLocation!=null) {
			_fetchUserLocationLazy(lastLocation);
		}
		_fetchPOIResults(lastLocation, null, idPaymentAccount, currentSearchRequestId.get());
		_fetchFavoritesResults(null);
		_fetchRecentlyUsedAddressesResults(null);
		if(enableMapSearch) {
			_addMapSearch();
		}
	}

	private void _addMapSearch() {
		GeoCoderResultEntry entry = new GeoCoderResultEntry();
		// Type 8: search on map
		entry.setType(GeoCoderResultEntry.TYPE_SEARCH_ON_MAP);
		entry.setTitle(tuiController.getString(R.string.addressselection_searchOnMap));
		_updateStaticResults(new GeoCoderResultEntry[] {entry});
	}

	/**
	 * With a null query, favorites join the static list, and nothing is added when there are none.
	 * With a query, an empty array is passed when nothing matches, so earlier type-1 entries are
	 * still removed from the dynamic list.
	 */
	private void _fetchFavoritesResults(final String query) {
	    AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				FavAddress[] favs = tuiController.getAppController().getCommonBookingManager().getFavAddress(query);
				final GeoCoderResultEntry[] result;
				if(favs!=null && favs.length>0) {
					int n = favs.length;
					result = new GeoCoderResultEntry[n];
					for(int i=0; i<n; i++) {
						FavAddress favAddress = favs[i];
						GeoCoderResultEntry entry = new GeoCoderResultEntry();
						entry.setCoords(GeoPoint.buildFromDegrees(favAddress.getLat(), favAddress.getLon()));
						entry.setTitle(favAddress.getAlias());
						entry.setSubtitle(favAddress.getAddress());
						entry.setDescriptionForTaxi(favAddress.getAddress());
						entry.setType(GeoCoderResultEntry.TYPE_FAVORITE);
						entry.setFavAddress(favAddress);
						result[i] = entry;
					}
				} else {
					result = null;
				}
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if(query==null) {
							if(result!=null && result.length>0) {
								_updateStaticResults(result);
							}
						} else {
							_updateDynamicResults(result!=null ? result : new GeoCoderResultEntry[0], 1);
						}
					}
				});
			}
		});
	}


	/**
	 * Picks the search centre from referenceLocation, then lastLocation, then the default map
	 * coordinates in resources. If parsing fails, lat and lon stay 0 and no request is made.
	 * requestId must still be current when the answer comes back, otherwise the result is
	 * discarded.
	 */
	private void _fetchPOIResults(final Location lastLocation, final String query, final long idPaymentAccount, final int requestId) {
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				double lat = 0;
				double lon = 0;
				if(referenceLocation!=null) {
					lat = referenceLocation.getLatitude();
					lon = referenceLocation.getLongitude();
				} else if(lastLocation!=null) {
					lat = lastLocation.getLatitude();
					lon = lastLocation.getLongitude();
				} else {
					String sLat = getString(R.string.custom_defaultMapLat);
					String sLon = getString(R.string.custom_defaultMapLon);
					try {
						lat = Double.parseDouble(sLat);
						lon = Double.parseDouble(sLon);
					} catch(Exception e) {
						// Ignore
					}
				}
				if(lat!=0 || lon!=0) {
					GeoCoderResultEntry[] entries;
					try {
						// Failures are logged and treated as a null result. For a query, a null
						// result removes the old type-6 entries but posts no list refresh.
						entries = tuiController.getAppController().getCommonBookingManager().searchBookingClientPOIs(getContext(), lat, lon, query, isDestination, idPaymentAccount, destinationLat, destinationLon);
					} catch (Exception e) {
						Debug.e("Error getting booking server POIs", e);  
						entries = null;
					}
					final GeoCoderResultEntry[] result = entries;
					if(requestId==currentSearchRequestId.get()) {
						tuiController.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								if(query==null) {
									if(result!=null && result.length>0) {
										_updateStaticResults(result);
									}
								} else {
									_updateDynamicResults(result, 6);
								}
							}
						});
				    }
				}
			}
		});
	}

	/**
	 * The entry shows the "my location" label and is marked unresolved. It is reverse-geocoded to
	 * a real address only when tapped, in onItemClick.
	 */
	protected void _fetchUserLocationLazy(Location lastLocation) {
		GeoCoderResultEntry userLocation = new GeoCoderResultEntry();
		userLocation.setCoords(GeoPoint.buildFromDegrees(lastLocation.getLatitude(), lastLocation.getLongitude()));
		userLocation.setType(GeoCoderResultEntry.TYPE_USER_LOCATION);
		String s = tuiController.getString(R.string.addressselection_header_mylocation);
		userLocation.setDescriptionForTaxi(s);
		userLocation.setTitle(s);
		userLocation.setSubtitle(s);
		userLocation.setUnresolvedUserLocation(true);
		userLocationResults = new GeoCoderResultEntry[] {userLocation};
		
		_updateStaticResults(userLocationResults);
	}

	/**
	 * Appends the entries and sorts by type, then hands the adapter a fresh array copy on the UI
	 * thread. A null array changes nothing.
	 */
	protected synchronized void _updateStaticResults(GeoCoderResultEntry[] result) {
		if(result!=null) {
			for(int i=0; i<result.length; i++) {
				staticResults.add(result[i]);
			}
			Collections.sort(staticResults, new ByTypeGeoCoderResultEntryComparator());
			tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					adapter.setStaticList(true);
					adapter.setList(staticResults.toArray(new GeoCoderResultEntry[staticResults.size()]));
					_updatePoweredByGoogleStatus(staticResults);
				}
			});
		}
	}

	/**
	 * Drops every entry whose type equals the given code, then adds the new entries. The adapter
	 * is switched to this list only while the field has text, so results that arrive after the
	 * field is cleared do not replace the static list.
	 */
	protected synchronized void _updateDynamicResults(GeoCoderResultEntry[] result, int type) {

        Iterator<GeoCoderResultEntry> iterator = dynamicResults.iterator();
        while(iterator.hasNext()) {
            GeoCoderResultEntry entry = iterator.next();
            if(entry.getType()==type) {
                iterator.remove();
            }
        }

		if(result!=null) {
			for(int i=0; i<result.length; i++) {
				dynamicResults.add(result[i]);
			}
			Collections.sort(dynamicResults, new ByTypeGeoCoderResultEntryComparator());
			tuiController.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if(etSearch.getText().length()>0) {
						adapter.setStaticList(false);
						adapter.setList(dynamicResults.toArray(new GeoCoderResultEntry[dynamicResults.size()]));
					}
					_updatePoweredByGoogleStatus(dynamicResults);
				}
			});
		}
	}

	/**
	 * Shows the attribution image when at least one entry is flagged as coming from the Places
	 * API, and hides it otherwise.
	 */
	private void _updatePoweredByGoogleStatus(ArrayList<GeoCoderResultEntry> list) {
		if (list != null && list.size() > 0 && _hasGooglePlacesResuls(list)) {
			imgPoweredByGoogle.setVisibility(View.VISIBLE);
			panelPoweredByGoogle.setBackgroundColor(Color.TRANSPARENT);
			panelPoweredByGoogle.invalidate();
		} else {
			imgPoweredByGoogle.setVisibility(View.GONE);
		}
	}

	public void onNavigateUp() {
		tuiController.trackUsageEvent("AddressSelection", "action", "Cancel");
		tuiController.backToPrevState();
	}
	
	/**
	 * Returns true so the scene consumes the back press after going back.
	 */
	public boolean onBack() {
		tuiController.trackUsageEvent("AddressSelection", "action", "Cancel");
		tuiController.backToPrevState();
		return true;
	}


	@Override
	public String getSceneName() {
		return title;
	}

	@Override
	public void onClick(View v) {
		// Emptying the text triggers afterTextChanged, which restores the static list. Focus and
		// the keyboard are then returned to the field.
		if(v.getId() == R.id.addresssel_imgbtn_clr) {
			etSearch.setText("");
			etSearch.requestFocus();
			tuiController.showSWKeyboard(etSearch);
		}
	}

	/**
	 * Only the IME search action is handled and consumed; any other action returns false so
	 * default handling applies.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean processed = false;
		if(actionId==EditorInfo.IME_ACTION_SEARCH) {
			processed = true;
			_searchAddress();
		}
		return processed;
	}


	/**
	 * Queues the text at once, without waiting for the typing delay. Empty text shows a warning
	 * toast instead.
	 */
	private void _searchAddress() {
		tuiController.hideSWKeyboard();
		String query = etSearch.getText().toString();
		if(ValidationUtils.isEmpty(query)) {
			tuiController.showToast(R.string.bookingmap_error_noPlaceQuery, true, TakseeUIController.MSGTYPE_WARNING);
		} else {
			_addQueryToQueue(query);
		}
	}

	/**
	 * Runs on the resolver thread. A null result or an empty one becomes null, which clears the
	 * type-7 entries in _updateDynamicResults.
	 */
	private void onGeoCoderResult(GeoCoderResult result) {
		final GeoCoderResultEntry[] finalArray;
		if(result!=null) {
			ArrayList<GeoCoderResultEntry> entries = result.getEntries();
			if(entries!=null && entries.size()>0) {
				int n = entries.size();
				finalArray = entries.toArray(new GeoCoderResultEntry[n]);
			} else {
				finalArray = null;
			}
		} else {
			finalArray = null;
		}
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_updateDynamicResults(finalArray, 7);
			}
		});
	}

	/**
	 * Stops scanning at the first entry that carries the flag.
	 */
	private boolean _hasGooglePlacesResuls(ArrayList<GeoCoderResultEntry> aResult) {
		boolean result = false;
		for(int i=0; !result && i<aResult.size(); i++) {
			result = aResult.get(i).isFromGooglePlacesAPI();
		}
		return result;
	}

	  
	/**
	 * Text that is non-empty and differs from the prefilled term only stamps the time; the delay
	 * thread then starts the search. An empty field or the original text brings back the static
	 * list, which is rebuilt first if a favorite was saved in the meantime.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(s.length()>0 && !initialSearchTerm.equals(s.toString())) {
			lastEditionTS = System.currentTimeMillis(); 
		} else  {
			if(staticListDirty) {
				_setStaticListDirty(false);
				staticResults.clear();
				_fetchStaticResults(tuiController.getLastLocation());
			}
			adapter.setStaticList(true);
		    adapter.setList(staticResults.toArray(new GeoCoderResultEntry[staticResults.size()]));
		}
	}

	/**
	 * Overwrites the slot and wakes the resolver thread if it is waiting.
	 */
	private void _addQueryToQueue(String query) {
		synchronized(addressToProcess) {
			addressToProcess[0] = query;
			addressToProcess.notifyAll();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Southwest corner of the search box around referenceLocation, or around the last location;
	 * null when neither is known.
	 */
	public GeoPoint getBoundsSW() {
		Location location = referenceLocation!=null ? referenceLocation : tuiController.getLastLocation();
		return location==null ? null : GeoPoint.buildFromDegrees(location.getLatitude() - ADDRESS_SEARCH_MARGIN_DEGREES, location.getLongitude() - ADDRESS_SEARCH_MARGIN_DEGREES);
	}
	
	public GeoPoint getBoundsNE() {
		Location location = referenceLocation!=null ? referenceLocation : tuiController.getLastLocation();
		return location==null ? null : GeoPoint.buildFromDegrees(location.getLatitude() + ADDRESS_SEARCH_MARGIN_DEGREES, location.getLongitude() + ADDRESS_SEARCH_MARGIN_DEGREES);
	}
	
	@Override
	public void close() {
		_stopAddressResolver();
		tuiController.hideSWKeyboard();
	}
	
	/**
	 * Sets each stop flag, then interrupts the thread so a pending wait() or sleep ends and the
	 * loop reads the flag again.
	 */
	private void _stopAddressResolver() {
		if(typeSearchDelayTask!=null) {
			typeSearchDelayTask.stop();
			try {
				typeSearchDelayThread.interrupt();
			} catch(Exception e) {
				// Ignore
			}
		}
		if(addressResolverTask!=null) {
			addressResolverTask.stop();
			try {
				addressResolverThread.interrupt();
			} catch(Exception e) {
				// Ignore
			}
		}
	}

	/**
	 * Loop: under the lock, take the query from the slot and empty it. If nothing was there, wait.
	 * Otherwise show the progress bar, run _doSearch, pause one second, and hide the progress bar
	 * in finally even if the search throws.
	 */
	public class AddressResolverTask implements Runnable {

		private volatile boolean stop = false;
		private final String[] queue;
		private GeoCoderManager gcm;
		
		public AddressResolverTask(String[] queue) {
			this.queue = queue;
			this.gcm = tuiController.getAppController().getGeoCoderManager();
		}
		
		public void stop() {
			stop = true;
		}
		
		@Override
		public void run() {
			while(!stop) {
				String query = null;
				synchronized(queue) {
					query = queue[0];
					if(query!=null) {
						queue[0] = null;
					}
				}
				if(query==null) {
					if(!stop) {
						try {
							synchronized(queue) {
								// Checking the slot again inside the lock means a query stored
								// between the two synchronized blocks is not lost while waiting.
								if(queue[0]==null) {
									queue.wait();
								}
							}
						} catch(InterruptedException e) {
							// Ignore
						}
					}
				} else {
					tuiController.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							progress.setIndeterminate(true);
							progress.setVisibility(View.VISIBLE);
						}
					});
					try {
						_doSearch(query);
						try {
							// The pause spaces searches about a second apart; queries typed in
							// that time collapse into the last one.
							Thread.sleep(1000L);
						} catch(InterruptedException ie) {
							// Ignore
						}
					}finally {
						tuiController.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								progress.setIndeterminate(false);
								progress.setVisibility(View.INVISIBLE);
							}
						});
					}
				}
			}
			gcm = null;
		}

		/**
		 * Runs on the resolver thread. It increments the request id first so POI fetches still
		 * running are ignored, then queues the favorites fetch, runs the geocoder lookup
		 * synchronously, and finally starts a POI fetch under the new id. An empty query becomes
		 * null, so favorites return to the static list.
		 */
		protected void _doSearch(String query) {
			double lat = 0; 
			double lon = 0;
			
			GeoCoderResult result = null;
			if(ValidationUtils.isEmpty(query)) {
				query = null;
			}
			
			Location lastLocation = tuiController.getLastLocation();

			currentSearchRequestId.incrementAndGet();
			_fetchFavoritesResults(query);
			
			// Needs text longer than 3 characters and at least 3 earlier searches. For example,
			// "Main" on the fourth search gives true, while "Mai" gives false.
			boolean needsGeoLookup = !StringUtils.isEmpty(query) && query.length()>3 && searchCount>=MIN_SEARCH_COUNT_BEFORE_USE_PLACES;
			// Without a reference location, lat and lon stay 0, but the box still falls back to
			// the last location through getBoundsSW and getBoundsNE.
			if(referenceLocation!=null) {
				lat = referenceLocation.getLatitude();
				lon = referenceLocation.getLongitude();
			}

			if(!needsGeoLookup && searchCount==MIN_SEARCH_COUNT_BEFORE_USE_PLACES-1) {
				gcm.prepareLazyGeoCoders();
			}
			
			searchCount++;
			tuiController.getAppController().getUsageStatsManager().trackSearchAddressEvent(query);
			
			result = gcm.geoCoderLookup(query, lat, lon, getBoundsSW(), getBoundsNE(), needsGeoLookup, searchCount);
			onGeoCoderResult(result);
			_fetchPOIResults(lastLocation, query, idPaymentAccount, currentSearchRequestId.get());
		}
	}
	
	/**
	 * Does nothing beyond hiding the keyboard when the item or the listener is null. Otherwise it
	 * has four cases: reverse-geocode an unresolved user location, open the map search, select an
	 * entry that already has coordinates, or resolve coordinates through the entry's resolver. An
	 * entry with none of these is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> aView, View aItemView, int aPosition, long aId) {
		final GeoCoderResultEntry item = adapter.getItem(aPosition);  
		tuiController.hideSWKeyboard();
		if(item!=null && listener!=null) {
			if(item.isUnresolvedUserLocation()) {
				progressDialog = new ProgressDialog(getContext());
	 			progressDialog.setMessage(getString(R.string.common_searching));
	 			progressDialog.show();
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						GeoCoderManager gcManager = tuiController.getAppController().getGeoCoderManager();
						// Runs off the UI thread while the progress dialog is shown. The address
						// found becomes the item's title and description, and the item is selected
						// only when the address is non-empty.
						final String address = gcManager.geoCoderInverseLookup(item.getCoords().getLatDegrees(), item.getCoords().getLonDegrees());
						tuiController.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								if(progressDialog!=null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								item.setDescriptionForTaxi(address);
								item.setTitle(address);
								if(StringUtils.isNoEmpty(address)) {
									_onEntrySelected(item, aPosition);
								}
							}
						});
					}
				});
			}else if(item.getType()==GeoCoderResultEntry.TYPE_SEARCH_ON_MAP) {
				tuiController.getNavigationController().gotoSearchOnMap(title, _getMapMarkerDrawable(isDestination), listener, isDestination);
			} else if(item.getCoords()!=null) {
				_onEntrySelected(item, aPosition);
			} else if(item.getCoordsResolver()!=null) {
				progressDialog = new ProgressDialog(getContext());
	 			progressDialog.setMessage(getString(R.string.common_searching));
	 			progressDialog.show();
				AsyncUtils.execute(new Runnable() {
					@Override
					public void run() {
						item.getCoordsResolver().fetchCoords(item, new IFetchGeoCoderResultCoordsCallback() {
							@Override
							public void onFetchGeoCoderResultCoords(final boolean ok, final GeoCoderResultEntry result) {
								tuiController.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										if(progressDialog!=null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
										// Requires a successful fetch and coordinates on the
										// tapped item, then passes the resolver's returned entry
										// on.
										if(ok && item.getCoords()!=null) {
											_onEntrySelected(result, aPosition);
										}
									}
								});
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Picks the destination or origin marker for the map search scene.
	 */
	private Drawable _getMapMarkerDrawable(boolean isDestination) {
		return tuiController.getContext().getResources().getDrawable(isDestination ? R.drawable.ic_location_dest2 : R.drawable.ic_location2);
	}

	/**
	 * Builds the address from the entry's description and coordinates, so coordinates must be set.
	 * It records two usage events with the category and the tapped list position, then calls the
	 * listener.
	 */
	private void _onEntrySelected(GeoCoderResultEntry item, int aPosition) {
		BookingAddress address = new BookingAddress(item.getDescriptionForTaxiStr(), item.getCoords().getLatDegrees(),item.getCoords().getLonDegrees());
		address.setIdPoi(item.getIdPoi());
		String addressCategory = _getUsageTrackingAddressCategory(item.getType());
		tuiController.trackUsageEvent("AddressSelection", "action", addressCategory);
		tuiController.trackUsageEvent("AddressSelectionV2", "section", addressCategory, "position", Integer.toString(aPosition));
		listener.onAddressSelection(address, isDestination);
	}

	/**
	 * Maps an entry type to its usage-tracking label; unknown types give "?".
	 */
	private String _getUsageTrackingAddressCategory(int type) {
		switch (type) {
		case GeoCoderResultEntry.TYPE_USER_LOCATION:
			return "My Location";
		case GeoCoderResultEntry.TYPE_FAVORITE:
			return "My favorite locations";
		case GeoCoderResultEntry.TYPE_CONTACTADDRESS:
			return "Contacts address";
		case GeoCoderResultEntry.TYPE_POI:
			return "Points of interes";
		case GeoCoderResultEntry.TYPE_FOURSQUARE:
			return "Places nearby - provided by Foursquare";
		case GeoCoderResultEntry.TYPE_RECENTLY_USED_ADDRESS:
			return "Recently used";
		case GeoCoderResultEntry.TYPE_SUGGESTION:
			return "Suggestion";
		case GeoCoderResultEntry.TYPE_GEOCODERENGINE:
			return "Google places";
		case GeoCoderResultEntry.TYPE_SEARCH_ON_MAP:
			return "SearchOnMap";
		}
		return "?";
	}
	
	/**
	 * Polls in a loop. Once the last edit is older than 1200 ms and no check is pending, it posts
	 * a check to the UI thread. Text longer than 2 characters after trimming is queued and the
	 * timestamp is reset; running stops a second check being posted while one is pending. For
	 * example, "cafe" is queued 1.2 s after the last keystroke, while "ab" is not.
	 */
	private class TypeSearchDelayTask implements Runnable {

		private volatile boolean stop = false;
		private volatile boolean running = false;
		
		public void stop() {
			stop = true;
		}
		
		@Override
		public void run() {
			while(!stop) {
				if(!running && lastEditionTS>0 && lastEditionTS + 1200 < System.currentTimeMillis()) {
					running = true;
					tuiController.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							String query = etSearch.getText().toString();
							if(query.trim().length()>2) {
								_addQueryToQueue(query.trim());
								lastEditionTS = 0;
							}
							running = false;
						}
					});
				} 
			}
		}

	}

	/**
	 * Removes the entry by equals() from the list, if the list is non-empty.
	 */
	private void _removeFavorite(ArrayList<GeoCoderResultEntry> lst, GeoCoderResultEntry entry) {
		if(lst!=null && lst.size()>0) {
			lst.remove(entry);
		}
	}

	/**
	 * A favorite is removed after confirmation, first from the list shown (the static or dynamic
	 * one, chosen by staticLst) and then in the background through the booking manager. Any other
	 * entry opens the dialog for naming a new favorite.
	 */
	public void _switchFavStatus(final GeoCoderResultEntry entry, final boolean staticLst) {
		if(entry.getType()==GeoCoderResultEntry.TYPE_FAVORITE) {
			tuiController.askForConfirmation(R.string.common_confirmationTitle, R.string.favaddresses_confirm_unfav, new Runnable() {
				@Override
				public void run() {
					tuiController.trackUsageEvent("Favorite address - update");
					if(staticLst) {
						_removeFavorite(staticResults, entry);
						adapter.setList(staticResults.toArray(new GeoCoderResultEntry[staticResults.size()]));
					} else {
						_removeFavorite(dynamicResults, entry);
						adapter.setList(dynamicResults.toArray(new GeoCoderResultEntry[dynamicResults.size()]));
					}
					if(entry.getFavAddress()!=null) {
						AsyncUtils.execute(new Runnable() {
							@Override
							public void run() {
								tuiController.getAppController().getCommonBookingManager().processRemoveFavAddress(null, getContext(), entry.getFavAddress());
							}
						});
					}
				}
			});
		} else {
			_askForFavName(entry, staticLst);
		}
	}
	
	private void _setStaticListDirty(boolean b) {
		staticListDirty = b;
	}
	
	/**
	 * An empty alias or one that already exists shows an error toast. Otherwise the favorite is
	 * saved in the background, and on success the static list is marked for rebuilding.
	 */
	private void _askForFavName(final GeoCoderResultEntry gcre, boolean staticLst) {
		AlertDialog.Builder alert = DialogUtils.getAlertBuilder(tuiController.getActivity());
		View dialogView = tuiController.inflateView(R.layout.dlg_favaddress);
		
		final EditText etAlias = (EditText) dialogView.findViewById(R.id.favaddress_et_alias);
		TextView txtDesc = (TextView) dialogView.findViewById(R.id.favaddress_txt_desc);
		TextView txtTitle = (TextView) dialogView.findViewById(R.id.favaddress_txt_title);
		txtDesc.setText(gcre.getDescriptionForTaxiStr());
		alert.setView(dialogView);

		txtTitle.setText(R.string.bookingmap_add_favaddress);

		alert.setCancelable(false);
		
		alert.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			  }
			});

		alert.setPositiveButton(R.string.common_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String alias = etAlias.getText().toString().trim();
				if(ValidationUtils.isEmpty(alias)) {
					tuiController.showToast(R.string.favaddress_error_noAlias, false, TakseeUIController.MSGTYPE_ERROR);
				} else if(tuiController.getAppController().getCommonBookingManager().existsFavAddress(alias, gcre)) {
					tuiController.showToast(R.string.favaddress_error_aliasalreadyExists, false, TakseeUIController.MSGTYPE_ERROR);
				} else {
					final FavAddress fa = new FavAddress();
					fa.setLon(gcre.getCoords().getLonDegrees());
					fa.setLat(gcre.getCoords().getLatDegrees());
					fa.setAddress(gcre.getDescriptionForTaxiStr());
					fa.setAlias(alias);
					AsyncUtils.execute(new Runnable() {
						@Override
						public void run() {
							tuiController.getAppController().getCommonBookingManager().processAddFavAddress(new AddFavAddressProcessCallback() {
								@Override
								public void onFavAddedOK() {
									_setStaticListDirty(true);
								}
								@Override
								public void onFavAddError(String errorMessage) {
									tuiController.showToastFromExternalThread(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
								}
							}, getContext(), fa);
						}
					});
					tuiController.trackUsageEvent("Favorite address - update");
					// Turns the shown entry into a favorite at once. Clearing the Places flag
					// stops it counting toward the attribution image.
					gcre.setType(GeoCoderResultEntry.TYPE_FAVORITE);
					gcre.setTitle(alias);
					gcre.setFromGooglePlacesAPI(false);
					dialog.dismiss();
					adapter.notifyDataSetChanged();
				}
			  }
			});

		alert.show();
	}

	private void _fetchRecentlyUsedAddressesResults(String query) {
	}
}
