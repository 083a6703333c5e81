/*
 * Lists the parkings that match the current parking booking. The constructor reads the booking,
 * fills the address and date controls, and starts a search. The search runs in the background
 * through AsyncUtils and reports back through onParkingsSearchResult. That callback switches to
 * the UI thread and toggles three views: the searching panel, the no-results panel and the list.
 * Tapping the dates opens a range selector whose result is written into the booking. Tapping a
 * list item opens that parking's detail.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.SearchParkingsForBookingCallback;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentProfileHeaderAdapter;
import com.caldalio.umabase.ui.adapters.parking.ParkingListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeRangeScene;
import com.caldalio.umabase.ui.util.IDatetimeRangeSelectionListener;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class StdParkingListScene extends Scene
		implements View.OnClickListener, SearchParkingsForBookingCallback, IDatetimeRangeSelectionListener, IBackCapableScene, INavigateUpCapableScene, AdapterView.OnItemClickListener {
	
	ParkingListAdapter adapter;
	private ListView list;
	private View panelNoResults;
	private View panelSearching;
	/**
	 * Volatile because the booking is also read from the background search runnable.
	 */
	private volatile ParkingBooking booking;
	public StdParkingListScene(TakseeUIController controller) {
		super(controller, R.layout.scn_std_parkinglist, R.string.parkingbooking_parkinglist_title, 1);

		booking = controller.getAppController().getParkingBookingManager().getCurrentParkingBooking();
		
		ViewGroup ppPanelHeader = (ViewGroup) findViewById(R.id.parkinglist_panel_ppheadercontainer);
		PaymentProfileHeaderAdapter ppHeader = new PaymentProfileHeaderAdapter(controller, ppPanelHeader);
		// The payment-profile header is bound only when the UI customization enables it and a
		// booking exists.
		if(controller.getUICustomization().enablePPHeader()&&booking!=null
				) {
			ppHeader.bind(booking.getPaymentProfileId());
		}
		
		_setupControlPanel();
		panelNoResults = findViewById(R.id.parkinglist_panel_noresults);
		list = (ListView)findViewById(R.id.parkinglist_list);
		adapter = new ParkingListAdapter(controller, list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		panelSearching = findViewById(R.id.parkinglist_panel_searching);
		// Runs last because the search toggles the panels and list found just above.
		_searchParkings();
	}

	private void _searchParkings() {
		// Only the searching panel is visible until the result callback arrives.
		panelNoResults.setVisibility(View.INVISIBLE);
		list.setVisibility(View.INVISIBLE);
		panelSearching.setVisibility(View.VISIBLE);
		
		if (booking!=null){
			Location l = tuiController.getLastLocation();
			// Fall back to the last known location when no search address was given
			if(booking.getSearchAddress()==null && l!=null) {
				BookingAddress ba = new BookingAddress();
				ba.setLatitude(l.getLatitude());
				ba.setLongitude(l.getLongitude());
				booking.setSearchAddress(ba);
			}
			if (booking.getSearchAddress()!=null){
				// The manager's search call runs off the UI thread, and this scene receives the
				// outcome as its callback.
				AsyncUtils.execute(new Runnable(){
					@Override
					public void run() {
						tuiController.getAppController().getParkingBookingManager().searchParkingsForBooking(tuiController.getContext(), booking, (SearchParkingsForBookingCallback)StdParkingListScene.this);			
					}
				});
			}
			
		}else{
			// With no booking, the scene reports an empty result itself, so the no-results panel
			// appears.
			onParkingsSearchResult(null, null, 0);
		}
	}

	private void _setupControlPanel() {
		TextView txtAddress = (TextView)findViewById(R.id.parkinglist_txt_searchAddress);
		txtAddress.setOnClickListener(this);
		BookingAddress safe = (booking==null)?null:booking.getSearchAddress();
		// A missing address or one without a description shows the red select prompt instead of
		// text.
		if (safe==null || StringUtils.isEmpty(safe.getDesc())){
			txtAddress.setText(R.string.parkingbooking_parkinglist_selectAddress);
			txtAddress.setTextColor(tuiController.getColor(R.color.booking_red));
		}else{
			txtAddress.setTextColor(Color.BLACK);
			txtAddress.setText(safe.getDesc());
		}
		View datesPanel = findViewById(R.id.parkinglist_panel_dates);
		TextView datesSummary = (TextView)findViewById(R.id.parkinglist_txt_datessummary);
		Button btnSelectDates = (Button)findViewById(R.id.parkinglist_btn_selectdates);
		// With dates, the dates panel and summary are shown and the select button is hidden.
		// Without dates, the button is shown and the panel is hidden. Either one opens the range
		// selector.
		if (booking!=null && booking.hasDates()) {
			datesPanel.setVisibility(View.VISIBLE);
			datesSummary.setVisibility(View.VISIBLE);
			btnSelectDates.setVisibility(View.GONE);
			
			// One Calendar is reused, set first to the start timestamp and then to the end
			// timestamp.
			Calendar cal = Calendar.getInstance();
			TextView txtDate = (TextView)findViewById(R.id.parkinglist_txt_date_start_weekday);
			TextView txtDDMM = (TextView)findViewById(R.id.parkinglist_txt_date_start_date);
			TextView txtHHMM = (TextView)findViewById(R.id.parkinglist_txt_date_start_time);
			cal.setTimeInMillis(booking.getSelectedStartTS());
			txtDate.setText(FormatterUtils.getWeekdayName(cal)); 
			txtDDMM.setText(FormatterUtils.formatDateDDMMYYYY(cal));
			txtHHMM.setText(FormatterUtils.formatDateTimeHHMM(cal));
			txtDate = (TextView)findViewById(R.id.parkinglist_txt_date_end_weekday);
			txtDDMM = (TextView)findViewById(R.id.parkinglist_txt_date_end_date);
			txtHHMM = (TextView)findViewById(R.id.parkinglist_txt_date_end_time);
			cal.setTimeInMillis(booking.getSelectedEndTS());
			txtDate.setText(FormatterUtils.getWeekdayName(cal)); 
			txtDDMM.setText(FormatterUtils.formatDateDDMMYYYY(cal));
			txtHHMM.setText(FormatterUtils.formatDateTimeHHMM(cal));

			// The duration is in milliseconds. For example, 10:00 to 12:30 the next day gives
			// 95,400,000 ms, or 26.5 hours, before formatting.
			long duration = booking.getSelectedEndTS()-booking.getSelectedStartTS();
			datesSummary.setText(FormatterUtils.formatTimeDurationDDHHMM(getContext(), duration));
			
			datesPanel.setOnClickListener(this);
		}else{
			datesPanel.setVisibility(View.GONE);
			datesSummary.setVisibility(View.GONE);
			btnSelectDates.setVisibility(View.VISIBLE);
			btnSelectDates.setOnClickListener(this);
		} 
	}

	@Override
	public void onParkingsSearchResult(final ArrayList<Parking> parkings, final String error, long totalParkings) {
		// The callback can come from the background search thread, so all view changes are posted
		// to the UI thread.
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Any error is shown as a toast, and the panels below are still updated from
				// whatever list arrived.
				if (StringUtils.isNoEmpty(error)){
					tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
				}
				panelSearching.setVisibility(View.INVISIBLE);
				if (parkings==null || parkings.size()==0){
					panelNoResults.setVisibility(View.VISIBLE);
					list.setVisibility(View.INVISIBLE);
				}else{
					panelNoResults.setVisibility(View.INVISIBLE);
					list.setVisibility(View.VISIBLE);
					adapter.setItems(parkings);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id==R.id.parkinglist_txt_searchAddress){
			// Tapping the address returns to the previous state instead of opening a picker here.
			tuiController.backToPrevState();
		}else if(id==R.id.parkinglist_btn_selectdates||id==R.id.parkinglist_panel_dates){
			SelectDatetimeRangeScene.SelectDatetimeRangeConfig conf = 
						new SelectDatetimeRangeScene.SelectDatetimeRangeConfig(R.string.parkingbooking_dateRangeSelector_title,
																	getString(R.string.parkingbooking_dateRangeSelector_arrival),
																	getString(R.string.parkingbooking_dateRangeSelector_departure),
																	getString(R.string.parkingbooking_dateRangeSelector_confirmDates),
						this);
			// The selector's start is the selected start when it is positive, otherwise the
			// booking's default start. If neither exists, no start is set.
			if (booking!=null && booking.getSelectedStartTS()>0){
				conf.setStartTS(booking.getSelectedStartTS());
			}else if(booking!=null && booking.getDefaultStartTS()!=null){
				conf.setStartTS(booking.getDefaultStartTS().getTimeInMillis());
			}
			if (booking!=null) conf.setEndTS(booking.getSelectedEndTS());
			conf.setOnlyOClockHours(false);
			tuiController.getNavigationController().openDatetimeRangeSelector(conf);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Parking p = (Parking) adapter.getItem(position);
		if (p!=null) tuiController.getNavigationController().gotoParkingDetail(p.getId(), true, booking.getPaymentProfileId());
	}
	@Override
	public boolean onBack() {
		tuiController.backToPrevState();
		return true;
	}
	@Override
	public void onNavigateUp() {
		tuiController.backToPrevState();
	}
	/**
	 * The return code is ignored. The range is stored only when a booking exists.
	 */
	@Override
	public void onDatetimeRangeSelected(int returnCode, long startTS, long endTS) {
		if (booking!=null){
			booking.setSelectedStartTS(startTS);
			booking.setSelectedEndTS(endTS);
		}
	}
}
