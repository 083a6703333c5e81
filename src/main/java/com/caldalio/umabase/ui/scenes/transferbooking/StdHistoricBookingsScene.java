/*
 * Lists past bookings. The constructor shows the cached history at once, then starts a background
 * fetch through the transfer booking manager. When onListBookings arrives, the spinner is hidden
 * and the cache is read again; the list passed in is ignored. onBookingUpdated also reads the
 * cache again, and can play a sound and show a toast. Once close sets the closed flag, refreshes
 * and fetch results do nothing. Back and navigate-up clear the navigation stack and go home, and
 * tapping a row opens that booking's details.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.FetchBookingsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transfer.HistoricBookingListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.ArrayList;

/**
 * Manage the home booking history. It is simple with a single list view
 */
public class StdHistoricBookingsScene extends Scene implements AdapterView.OnItemClickListener, IBookingUpdateListenerScene, FetchBookingsCallback,
	INavigateUpCapableScene, IBackCapableScene {
	
	/**
	 * Set only by close. It is checked by _refreshBookings and onListBookings because background
	 * callbacks can arrive after the scene closes.
	 */
	private boolean             closed;
	private ProgressBar         progressBar;
	/**
	 * Created on the first refresh that finds bookings, so it stays null while the history is
	 * empty.
	 */
	private HistoricBookingListAdapter adapter;
	
	public StdHistoricBookingsScene(final TakseeUIController tuiController) {
		super(tuiController, R.layout.scn_std_historicbookings, R.string.historicbookings_title, 1);
		
		closed = false;
		
		progressBar = (ProgressBar) findViewById(R.id.historicbookings_progress);
		
		// Refreshes before the fetch starts, so cached bookings appear while the request is
		// pending.
		_refreshBookings();
		
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		
		// Launch fetch of history bookings in background
		final FetchBookingsCallback callback = this;
		AsyncUtils.execute(new Runnable() {
			public void run() {
				tuiController.getAppController().getTransferBookingManager().getHistoryBookings(callback, false);
			}
		});
		
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// The adapter is non-null here, because the list gets this listener only when the adapter
		// is created.
		Booking b = adapter.getItem(position);
		tuiController.getNavigationController().gotoBookingDetails(b);
	}
	
	@Override
	public void onTaxiTrackingAvailable(Booking b, String url) {
		// Not used in this scene
	}
	
	@Override
	public void onBookingUpdated(Booking b, final String msg, final boolean statusUpdated) {
		// Note: this callback may happen after the scene is closed; _refreshBookings checks it.
		
		tuiController.runOnUIThread(new Runnable() {
			public void run() {
				
				// Play sound 
				if (statusUpdated) {
					tuiController.playSound_BookingUpdated();
				}
				
				// Reads the manager's cache again rather than using the booking passed in.
				_refreshBookings();
				
				// Toast message
				if (ValidationUtils.isNoEmpty(msg)) {
					tuiController.showToast(msg, true, TakseeUIController.MSGTYPE_INFO_NEUTRAL);
				}
			}
		});
		
	}
	
	protected void _refreshBookings() {
		if (closed) {
			return;
		}
		
		// Show the cached bookings
		ArrayList<Booking> bookings = tuiController.getAppController().getTransferBookingManager().getCachedHistoricBookings();
		// A null list and an empty list both show the no-bookings frame; the adapter keeps its old
		// array behind the hidden frame.
		if (bookings == null || bookings.size() == 0) {
			findViewById(R.id.historicbookings_frame_nobookings).setVisibility(View.VISIBLE);
			findViewById(R.id.historicbookings_frame_withbookings).setVisibility(View.GONE);
		} else {
			findViewById(R.id.historicbookings_frame_nobookings).setVisibility(View.GONE);
			findViewById(R.id.historicbookings_frame_withbookings).setVisibility(View.VISIBLE);
			
			// On the first call this creates the adapter and wires the list once. Later calls only
			// replace the array through setContent.
			if (adapter == null) {
				adapter = new HistoricBookingListAdapter(getContext(), bookings.toArray(new Booking[bookings.size()]), this, tuiController);
				ListView list = (ListView) findViewById(R.id.historicbookings_list);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);
			} else {
				adapter.setContent(bookings.toArray(new Booking[bookings.size()]));
			}
		}
	}
	
	// Just receives the pre-cached bookings but ignoring them as the data is accessed from the taxi booking manager each time to keep the data consistent
	public void onListBookings(ArrayList<Booking> historicBookings, boolean statusUpdated) {
		// Checked on the calling thread, and checked again in _refreshBookings on the UI thread,
		// because close may run between the post and the run.
		if (closed) {
			return;
		}
		
		// We can receive it from background thread
		tuiController.runOnUIThread(new Runnable() {
			public void run() {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.INVISIBLE);
				
				_refreshBookings();
			}
		});
		
	}
	
	@Override
	public void onNavigateUp() {
		_back();
	}
	
	@Override
	public boolean onBack() {
		_back();
		return true;
	}
	
	private void _back() {
		// Clear stack.
		tuiController._clearNavStack();
		// Go to home
		tuiController.getNavigationController().gotoHome(true);
		
	}
	
	
	public void close() {
		// A fetch still in progress is not cancelled; its result is dropped by the closed checks.
		super.close();
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.INVISIBLE);
		closed = true;
	}
	
}
