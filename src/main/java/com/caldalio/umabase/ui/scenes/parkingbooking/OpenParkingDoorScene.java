/*
 * Lists a parking's doors, ranks the doors whose BLE beacons are heard by signal strength, and
 * sends an open request for the door the user taps. The door list comes either from a given
 * Parking or from a background fetch using the booking's parking id. If BLE is supported and
 * permitted, a 12-second beacon scan tagged with request id 1 runs at the same time. Scan
 * callbacks keep the strongest reading per device address in scanResults. _updateParkingDoors then
 * matches those readings to doors by beacon serial, stores the signal on each door and rebuilds
 * the adapter items with section headers. If Bluetooth is off, the scan is parked in onBTOnTask
 * until the adapter reports it is on. While an open request is pending, the opening overlay is
 * visible and back is ignored.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.GetParkingDetailCallback;
import com.caldalio.umabase.controller.callbacks.parking.RequestOpenParkingDoorCallback;
import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.model.parking.AbstractParkingDoorItem;
import com.caldalio.umabase.model.parking.DetectedParkingDoor;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.parking.ParkingDoor;
import com.caldalio.umabase.model.parking.ParkingDoorsTitle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.parking.ParkingDoorListAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILEBeaconScanScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.IBluetoothStateChangeListenerScene;
import com.caldalio.umabase.ui.util.RecyclerTouchListener;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.BinaryUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.comparators.ParkingDoorBySignalComparator;
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OpenParkingDoorScene extends Scene implements View.OnClickListener,
		IBackCapableScene, INavigateUpCapableScene, ILEBeaconScanScene, IBluetoothStateChangeListenerScene, RequestOpenParkingDoorCallback,
		RecyclerTouchListener.OnItemClickListener, GetParkingDetailCallback {

	private static final boolean ENABLE_DEBUG_UI = false;
	/**
	 * Holds the strongest reading seen per beacon address during the current scan. It is cleared
	 * whenever a new scan starts.
	 */
	private final HashMap<String, DetectedParkingDoor> scanResults = new HashMap<String, DetectedParkingDoor>();
	private final ImageView btnRefresh;
	private final ViewGroup frameOpening;
	private final ProgressBar openingProgressBar;
	private final ProgressBar progressBar;
	private final ParkingDoorListAdapter adapter;
	private final BTManager btManager;
	private final ParkingBooking booking;
	private final Parking parking;
	/**
	 * Holds the doors currently shown. Their detected-signal values are written during matching
	 * and reset when the doors are no longer detected or the scene closes.
	 */
	private ParkingDoor[] doors;
	private StringBuilder debugBTLog;

	/**
	 * Holds a one-shot action that restarts the scan once Bluetooth turns on. It is null when
	 * nothing is waiting. It is volatile because the adapter-state callback reads it separately
	 * from the code that sets it.
	 */
	private volatile Runnable onBTOnTask;

	private OpenParkingDoorScene(TakseeUIController tuiController, ParkingBooking booking, Parking parking) {
		super(tuiController, R.layout.scn_parkingdoors, 0, 1, 0, false);
		debugBTLog = new StringBuilder();
		this.booking = booking;
		this.parking = parking;
		findViewById(R.id.parkingdoors_img_close).setOnClickListener(this);
		btnRefresh = (ImageView) findViewById(R.id.parkingdoors_img_refresh);
		btnRefresh.setOnClickListener(this);
		_setEnableRefresh(false);

		findViewById(R.id.parkingdoors_btn_debugbt).setVisibility(View.GONE);

		frameOpening = findViewById(R.id.parkingdoors_frame_opening);
		openingProgressBar = findViewById(R.id.parkingdoors_opening_progress);
		_closeOpeningOverlay();

		progressBar = findViewById(R.id.parkingdoors_progress);
		hideProgress();

		RecyclerView recyclerView = findViewById(R.id.parkingdoors_list);
		adapter = new ParkingDoorListAdapter(tuiController, null);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, this));

		this.btManager = tuiController.getAppController().getBluetoothManager();
		// Without BLE support no scan starts at all. The door list still loads, and every door
		// falls under the non-detected header.
		if(btManager.isBLESupported()){
			if(tuiController.hasBluetoothPermission()){
				_checkForLEScan();
			}
			else if(tuiController.shouldAskForBluetoothPermission()){
				// From Android 12 (API level 31, S) on, the explanation text is about Bluetooth
				// permission; before that it is about the location permission used for Bluetooth
				// scanning.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_bt_parkingdoors);
				}
				else{
					tuiController._openBluetoothPermissionInfoDialog(R.string.permissionRequests_location_bluetoothparkingdoor);
				}
			}
			else{
				tuiController._requestBluetoothPermission();
			}
		}

		// A booking without a Parking needs a background fetch of the parking detail. A given
		// Parking is fed through the same callback directly.
		if(parking == null && booking != null){
			showProgress();
			final GetParkingDetailCallback callback = this;
			AsyncUtils.execute(new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getParkingBookingManager().getParkingDetail(getContext(), booking.getIdParking(), null, callback, booking.getPaymentProfileId());
				}
			});
		}
		else if(parking != null){
			onGetParkingDetail(parking.getId(), parking, null);
		}
	}

	public OpenParkingDoorScene(TakseeUIController tuiController, ParkingBooking booking) {
		this(tuiController, booking, null);
	}

	public OpenParkingDoorScene(TakseeUIController tuiController, Parking parking) {
		this(tuiController, null, parking);
		// The doors are set at once here. onGetParkingDetail, called from the private constructor,
		// sets them again later on the UI thread.
		this.onGetParkingDoors(parking.getDoors());
	}

	private void _setEnableRefresh(boolean enable){
		btnRefresh.setClickable(enable);
		// A disabled button is dimmed to 20% opacity and ignores clicks. It becomes usable again
		// only when the scan stops or fails.
		btnRefresh.setAlpha(enable ? 1f : 0.2f);
	}

	private void _closeOpeningOverlay(){
		openingProgressBar.setIndeterminate(false);
		frameOpening.setVisibility(View.INVISIBLE);
	}

	private void _showOpeningOverlay(){
		frameOpening.setVisibility(View.VISIBLE);
		openingProgressBar.setIndeterminate(true);
	}

	/**
	 * Every scan starts from scratch: old readings and door signals are dropped. The scan uses the
	 * parking-door filters and request id 1, which the scan callbacks check for.
	 */
	private void _checkForLEScan(){
		if(btManager.isBTEnabled()){
			showProgress();
			_setEnableRefresh(false);
			scanResults.clear();
			_resetDoorsSignal();
			btManager.startBLEBeaconsScan(12000, BTManager.createParkingDoorsScanFilters(), 1);
		}
		else{
			// If Bluetooth is off, the scan is retried on the UI thread once the adapter reports
			// it is on. Cancelling the prompt clears the retry, so turning Bluetooth on later does
			// not start a scan.
			onBTOnTask = new Runnable() {
				@Override
				public void run() {
					tuiController.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							_checkForLEScan();
						}
					});
				}
			};
			Runnable postiveAction = new Runnable() {
				@Override
				public void run() {
					tuiController.getAppController().getBluetoothManager().requestEnableBT();
				}
			};
			Runnable cancelAction = new Runnable() {
				@Override
				public void run() {
					onBTOnTask = null;
				}
			};
			tuiController.askForConfirmation(R.string.transitbeacons_enablebt_title,
					getString(R.string.parkingopendoor_enablebt_msg),
					getString(R.string.transitbeacons_enablebt_enable),
					getString(R.string.common_cancel),
					postiveAction, cancelAction);
		}
	}

	private void showProgress(){
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
	}

	private void hideProgress(){
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.parkingdoors_img_close){
			onBack();
		}
		else if(view.getId() == R.id.parkingdoors_img_refresh){
			_checkForLEScan();
		}
		else if(view.getId() == R.id.parkingdoors_btn_debugbt){
			tuiController.getShareIntentBuilder("Log", debugBTLog.toString(), null).startChooser();
		}
	}

	@Override
	public boolean onBack() {
		// While a door request is in progress (overlay visible), back is swallowed. Otherwise the
		// scan is stopped before leaving. The method returns true in both cases.
		if(frameOpening.getVisibility() != View.VISIBLE){
			btManager.stopBLEBeaconsScan();
			tuiController.backToPrevState();
		}
		return true;
	}

	@Override
	public void onNavigateUp() {
		onBack();
	}

	@Override
	public void close() {
		super.close();

		if(btManager != null){
			btManager.stopBLEBeaconsScan();
		}
		// Detected signal values live on the door objects themselves, so they are cleared when the
		// scene closes.
		_resetDoorsSignal();
	}

	private void _resetDoorsSignal(){
		if(doors != null){
			for(ParkingDoor door : doors){
				door._resetDetectedBeaconSignal();
			}
		}
	}

	private void onGetParkingDoors(ParkingDoor[] doors){
		this.doors = doors;
		_updateParkingDoors();
	}

	@Override
	public void onLEBeaconDetected(ScanResult result, int idRequest) {
		onLEBeaconsDetected(Collections.singletonList(result), idRequest);
	}

	@Override
	public void onLEBeaconsDetected(List<ScanResult> results, int idRequest) {
		if(idRequest == 1){
			if(results != null){
				for(ScanResult scanResult : results){
					DetectedParkingDoor parkingDoor = DetectedParkingDoor.parseIfValid(scanResult);
					if(parkingDoor != null){
						DetectedParkingDoor previousParkingDoor = scanResults.get(parkingDoor.getAddress());
						if(previousParkingDoor == null || previousParkingDoor.getRssi() < parkingDoor.getRssi()){
							scanResults.put(parkingDoor.getAddress(), parkingDoor);
						}
					}
				}
			}
			_updateParkingDoors();
		}
	}

	private String _debugScanResults(List<ScanResult> results) {
		StringBuilder log = new StringBuilder();

		if(results == null){
			log.append("null");
		}
		else{
			log.append('[');
			boolean first = true;
			for(ScanResult result : results){
				if(first){
					first = false;
				}
				else{
					log.append(", ");
				}
				_debugScanResult(log, result);
			}
			log.append(']');
		}

		return log.toString();
	}

	private void _debugScanResult(StringBuilder log, ScanResult result) {
		BluetoothDevice device = result.getDevice();
		ScanRecord scanRecord = result.getScanRecord();
		log.append("\n  MAC=");
		log.append(device.getAddress());
		log.append("\n  deviceUUids=");
		log.append(Arrays.toString(device.getUuids()));
		log.append("\n  recordBytes(hex)=");
		log.append(BinaryUtils.buffer2debugHexString(scanRecord.getBytes()));
		log.append("\n  recordBytes(asc)=");
		log.append(BinaryUtils.buffer2debugAsciiString(scanRecord.getBytes()));
		log.append("\n  getServiceUuids=");
		log.append(scanRecord.getServiceUuids());
		log.append("\n  getServiceData=");
		_debugScanResultServiceData(log, scanRecord.getServiceData());
		log.append("\n  getManufacturerSpecificData=");
		log.append(scanRecord.getManufacturerSpecificData());

		List<ADStructure> adStructures =  ADPayloadParser.getInstance().parse(scanRecord.getBytes());
		log.append("\n  adStructures=");
		log.append(adStructures);
		if(adStructures != null){
			for(ADStructure adStructure : adStructures){
				if(adStructure instanceof IBeacon){
					log.append("\n  IBeacon=");
					log.append(adStructure);
					log.append("\n  IBeacon data=");
					log.append(BinaryUtils.buffer2debugHexString(adStructure.getData()));
				}
			}
		}
	}

	private void _debugScanResultServiceData(StringBuilder log, Map<ParcelUuid, byte[]> serviceData) {
		if(serviceData == null){
			log.append("null");
		}
		else{
			Set<Map.Entry<ParcelUuid, byte[]>> entries = serviceData.entrySet();
			for (Map.Entry<ParcelUuid, byte[]> entry : entries){
				log.append("\n      ");
				log.append(entry.getKey());
				log.append(" HEX-> ");
				log.append(BinaryUtils.buffer2debugHexString(entry.getValue()));
				log.append("\n      ");
				log.append(entry.getKey());
				log.append(" ASC-> ");
				log.append(BinaryUtils.buffer2debugAsciiString(entry.getValue()));
			}
		}
	}

	@Override
	public void onLEScanError(int error, int idRequest) {
		if(idRequest == 1){
			hideProgress();
			_setEnableRefresh(true);
		}
	}

	@Override
	public void onLEScanStop(int idRequest) {
		if(idRequest == 1){
			hideProgress();
			_setEnableRefresh(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the first grant result is checked. A grant starts the scan; a denial shows a
		// warning whose text depends on the Android version.
		if(requestCode == TakseeUIController.REQUEST_PERMISSION_LOCATION_BLUETOOTH){
			if(grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						_checkForLEScan();
					}
				});
			}
			else{
				tuiController.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						tuiController.showToast(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
								? R.string.permissionRequests_bt_parkingdoors
								: R.string.permissionRequests_location_bluetoothparkingdoor, true, TakseeUIController.MSGTYPE_WARNING);
					}
				});
			}
		}
	}

	@Override
	public void onBluetoothAdapterStateChanged(boolean on) {
		if(on){
			// The task is read once and cleared before it runs, so each stored task runs at most
			// once even if the adapter toggles again.
			Runnable runnable = onBTOnTask;
			if(runnable != null){
				onBTOnTask = null;
				runnable.run();
			}
		}
	}

	/**
	 * Shows the blocking overlay, then sends the request in the background. A booking supplies
	 * both its id and its parking id; a bare Parking supplies only the parking id. If neither is
	 * present, no request is sent and the overlay is closed.
	 */
	private void requestOpenDoor(final ParkingDoor door){
		_showOpeningOverlay();
		final RequestOpenParkingDoorCallback callback = this;
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				String idParking = null;
				Long idBooking = null;
				if(booking != null){
					idBooking = booking.getId();
					idParking = booking.getIdParking();
				}
				else if(parking != null){
					idParking = parking.getId();
				}
				if(idParking != null || idBooking != null){
					tuiController.getAppController().getParkingBookingManager().requestOpenParkingDoor(getContext(), idParking, idBooking, door, callback);
				}
				else{
					_closeOpeningOverlay();
				}
			}
		});
	}

	@Override
	public void onOpenParkingDoorOk() {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The overlay is closed before onBack, because onBack ignores back while the
				// overlay is visible.
				_closeOpeningOverlay();
				tuiController.showToast(R.string.parkingopendoor_dooropenok, true, TakseeUIController.MSGTYPE_INFO_OK);
				onBack();
			}
		});
	}

	@Override
	public void onOpenParkingDoorError(final String error) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				_closeOpeningOverlay();
				tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

	@Override
	public void onItemClick(View view, int position) {
		ParkingDoor parkingDoor = adapter.getDoor(position);
		// Positions for which the adapter returns no door are ignored.
		if(parkingDoor != null){
			requestOpenDoor(parkingDoor);
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {

	}

	@Override
	public void onGetParkingDetail(String idParking, Parking parking, final String error) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The same progress bar also shows the scan, so it is hidden only when no scan is
				// running. A non-null error or a missing parking leaves the current door list
				// unchanged.
				if(!btManager.isScanningBLEBeacons()){
					hideProgress();
				}
				if(parking != null && error == null){
					OpenParkingDoorScene.this.doors = parking.getDoors();
					_updateParkingDoors();
				}
			}
		});
	}

	/**
	 * With no doors the adapter is left as it is. Otherwise detected doors come first, sorted with
	 * the signal comparator, then non-detected doors, each group preceded by its header only if it
	 * has members. For example, with doors A, B and C, where A and C are detected, the items are
	 * [detected header, A and C in comparator order, non-detected header, B]. Non-detected doors
	 * have their old signal reset.
	 */
	private void _updateParkingDoors(){
		if(doors != null && doors.length > 0){
			ArrayList<ParkingDoor> detected = new ArrayList<ParkingDoor>();
			ArrayList<ParkingDoor> nonDetected = new ArrayList<ParkingDoor>();
			ArrayList<AbstractParkingDoorItem> list = new ArrayList<AbstractParkingDoorItem>();

			for(ParkingDoor door : doors){
				if(_checkDoorIsDetected(door)){
					detected.add(door);
				}
				else{
					door._resetDetectedBeaconSignal();
					nonDetected.add(door);
				}
			}

			if(detected.size() > 0){
				if(detected.size() > 1){
					Collections.sort(detected, new ParkingDoorBySignalComparator());
				}
				list.add(new ParkingDoorsTitle(getString(R.string.parkingopendoor_listheader_detected)));
				list.addAll(detected);
			}

			if(nonDetected.size() > 0){
				list.add(new ParkingDoorsTitle(getString(R.string.parkingopendoor_listheader_nondetected)));
				list.addAll(nonDetected);
			}
			adapter.setItems(list.toArray(new AbstractParkingDoorItem[0]));
		}
	}

	/**
	 * Compares serials ignoring case and stops at the first match in map iteration order. That
	 * match's RSSI is written onto the door as its detected signal.
	 */
	private boolean _checkDoorIsDetected(ParkingDoor door) {
		boolean detected = false;
		if(scanResults.size() > 0){
			for(Iterator<DetectedParkingDoor> iterator = scanResults.values().iterator(); !detected && iterator.hasNext();){
				DetectedParkingDoor scanResult = iterator.next();
				if(ComparationUtils.equalStringsIgnoreCase(scanResult.getSerial(), door.getBeaconSerial())){
					detected = true;
					door._setDetectedBeaconSignal(scanResult.getRssi());
				}
			}
		}
		return detected;
	}
}
