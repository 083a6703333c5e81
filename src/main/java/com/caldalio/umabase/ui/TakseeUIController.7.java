package com.caldalio.umabase.ui;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.customization.ui.UICustomization;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.ui.managers.UIOverlayManager;
import com.caldalio.umabase.ui.scenes.IMapScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.util.DialogRunnable;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.CameraPosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TakseeUIController extends UIController  implements ServiceConnection, ControllerServiceListener, AppControllerListener{
	private UIOverlayManager overlayManager;

	/**
	 * Static, so all controller instances share one service reference. Volatile, so a value
	 * written on one thread is seen by readers on others.
	 */
	private static volatile RecordDriverRouteService recordRouteService;

	private volatile AppController appController;

	private int state = 0;

	private HashMap<String, Object> extras = null;

	public void openLocationPermissionDriverTrackingInfoDialog(final int infoStringResId) {
		androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(getActivity());
		builder.setView(R.layout.dlg_locationpermissioninfo);
		builder.setTitle(R.string.permissionRequests_location_title);
		builder.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		// The permission request is started from the dismiss listener, so every way of closing the
		// dialog leads to the system prompt: Continue, back, or a touch outside.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_requestLocationDriverTrackingPermission();
			}
		});
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
		// The view is looked up only after show(), when the layout passed to setView exists in the
		// dialog.
		TextView infoTxt = (TextView)dialog.findViewById(R.id.locationpermissioninfo_txt);
		infoTxt.setText(infoStringResId);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with the first permission granted restarts UI location tracking.
		if(requestCode == 1 && grantResults != null && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			_requestUILocationTracking();
		}
		// This check ignores the request code, so a denied ACCESS_FINE_LOCATION from any request
		// shows the warning. For example, code 5 below API 31 asks only for fine location, so a
		// denial there shows the warning too.
		if(grantResults != null && permissions != null) {
			int permIdx = Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_FINE_LOCATION);
			if (permIdx >= 0 && grantResults.length > permIdx && grantResults[permIdx] == PackageManager.PERMISSION_DENIED) {
				onLocationPermissionDenied();
			}
		}
		Scene currentScene;
		// The scene is read under the lock but called outside it, so the scene's handler never
		// runs while the lock is held.
		synchronized (lock) {
			currentScene = this.currentScene;
		}
		if (currentScene != null) {
			currentScene.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void onLocationPermissionDenied() {
		// The warning touches overlay views, so it is posted to the UI thread and skipped when
		// there is no overlay manager.
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(overlayManager != null) {
					overlayManager.showNoLocationPermissionWarning(true);
				}
			}
		});
	}

	/**
	 * Failures are only logged, so stopping tracking never throws to the caller.
	 */
	public void stopUILocationTracking() {
		try {
			appController._stopLocationTrackingFromUI();
		} catch (Exception e) {
			Debug.w("Error stoping location tracking", e);
		}
	}

	public boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldAskForCameraPermission() {
		return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
	}

	public void _requestCameraForQRScanPermission() {
		ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 3);
	}

	public void _openCameraPermissionForQRScanInfoDialog(final int infoStringResId) {
		androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(getActivity());
		builder.setView(R.layout.dlg_camerapermissioninfo);
		builder.setTitle(R.string.permissionRequests_camera_title);
		builder.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_requestCameraForQRScanPermission();
			}
		});
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
		TextView infoTxt = (TextView)dialog.findViewById(R.id.camerapermissioninfo_txt);
		infoTxt.setText(infoStringResId);
	}

	public void _openCameraPermissionForDocPhotoInfoDialog(final int infoStringResId) {
		androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(getActivity());
		builder.setView(R.layout.dlg_camerapermissioninfo);
		builder.setTitle(R.string.permissionRequests_camera_title);
		builder.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The document photo dialog uses the same camera request as the QR scan, so its
				// result comes back with request code 3.
				_requestCameraForQRScanPermission();
			}
		});
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
		TextView infoTxt = (TextView)dialog.findViewById(R.id.camerapermissioninfo_txt);
		infoTxt.setText(infoStringResId);
		ImageView infoImg = (ImageView)dialog.findViewById(R.id.camerapermissioninfo_icon);
		infoImg.setImageResource(R.drawable.ic_docscan);
	}

	public boolean hasReadExternalStoragePermission() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldAskForReadExternalStoragePermission() {
		return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	public void _requestReadExternalStorageForPickDocumentPhotoPermission() {
		ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
	}

	public void _openReadExternalStorageForPickDocumentPhotoInfoDialog(final int infoStringResId) {
		androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(getActivity());
		builder.setView(R.layout.dlg_readextstoragepermissioninfo);
		builder.setTitle(R.string.permissionRequests_readextstorage_title);
		builder.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_requestReadExternalStorageForPickDocumentPhotoPermission();
			}
		});
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
		TextView infoTxt = (TextView)dialog.findViewById(R.id.readextstoragepermissioninfo_txt);
		infoTxt.setText(infoStringResId);
	}

	public void _openBluetoothPermissionInfoDialog(final int infoStringResId) {
		androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(getActivity());
		// From API 31 Bluetooth has its own runtime permissions. Below that the request is for
		// fine location, so the dialog uses the location layout and title.
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			builder.setView(R.layout.dlg_bluetoothpermissioninfo);
			builder.setTitle(R.string.permissionRequests_bt_title);
		} else {
			builder.setView(R.layout.dlg_locationpermissioninfo);
			builder.setTitle(R.string.permissionRequests_location_title);
		}
		builder.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_requestBluetoothPermission();
			}
		});
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			TextView infoTxt = dialog.findViewById(R.id.btpermissioninfo_txt);
			infoTxt.setText(infoStringResId);
		} else {
			TextView infoTxt = dialog.findViewById(R.id.locationpermissioninfo_txt);
			infoTxt.setText(infoStringResId);
		}
	}

	public void _requestBluetoothPermission() {
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE}, 5);
		} else {
			// Both branches use request code 5, so results can't be told apart by code alone.
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
		}
	}

	public void trackUsageScene(String screenName) {
		appController.trackUsageScene(getActivity(), screenName);
	}

	public void trackUsageEvent(String eventAction) {
		appController.trackUsageEvent(eventAction);
	}

	public void trackUsageValidationErrorEvent(String validationPattern) {
		// Sent with the fixed category "Validation failed" and action "Pattern", with the failing
		// pattern as the label.
		trackUsageEvent("Validation failed", "Pattern", validationPattern);
	}

	public void trackUsageEvent(String eventCategory, String eventAction, String eventLabel) {
		appController.trackUsageEvent(eventCategory, eventAction, eventLabel);
	}

	public void trackUsageEvent(String eventCategory, String eventAction, String eventLabel, String tDimension1, String tDimension2) {
		appController.trackUsageEvent(eventCategory, eventAction, eventLabel, tDimension1, tDimension2);
	}

	public void trackSharedBookingEvent(final String eventTag, final long bookingId, final long idPaymentProfile) {
		// The booking manager call is handed to AsyncUtils, so this method returns without waiting
		// for the tracking to finish.
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				appController.getTransferBookingManager().trackSharedBookingEvent(eventTag, bookingId, idPaymentProfile);
			}
		});
	}

	public void openMapsApp(double latitude, double longitude) {
		Intent mapMarkerIntent = new Intent(Intent.ACTION_VIEW);
		// For example, 48.2 and 16.37 give "geo:48.2,16.37", which any installed maps app can
		// handle.
		mapMarkerIntent.setData(Uri.parse("geo:" + latitude + "," + longitude));
		try {
			context.startActivity(mapMarkerIntent);
		} catch (Throwable ignored) {
			showToast(R.string.error_maps_noMapsAppFound, true, 3);
		}
	}

	public void openMapsApp(double latitude, double longitude, String locationName) {
		Intent mapMarkerIntent = new Intent(Intent.ACTION_VIEW);
		mapMarkerIntent.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + locationName));
		try {
			context.startActivity(mapMarkerIntent);
		} catch (Throwable ignored) {
			showToast(R.string.error_maps_noMapsAppFound, true, 3);
		}
	}

	public void openSystemLocationSettings() {
		Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Unlike the maps helpers there is no catch here, so a failure to start the settings
		// activity reaches the caller.
		context.startActivity(gpsOptionsIntent);
	}

	public void openNavigationApp(double latitude, double longitude) {
		_openNavigationAppWalkMode(latitude, longitude, null);
	}

	public void openNavigationAppWalkMode(double latitude, double longitude) {
		_openNavigationAppWalkMode(latitude, longitude, "w");
	}

	private void _openNavigationAppWalkMode(double latitude, double longitude, String mode) {
		// For example, latitude 48.2, longitude 16.37 and mode "w" give
		// "google.navigation:q=48.2,16.37&mode=w". A null mode leaves out the mode parameter.
		String navInfo = "google.navigation:q="+latitude+","+longitude;
		if (mode != null) {
			navInfo += "&mode="+mode;
		}
		Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(navInfo));
		// The intent is bound to the Google Maps package. Without that app, startActivity throws
		// and the toast is shown.
		navigation.setPackage("com.google.android.apps.maps");
		try {
			context.startActivity(navigation);
		} catch (Throwable ignored) {
			showToast(R.string.error_maps_noMapsAppFound, true, 3);
		}
	}

	/**
	 * User-recoverable codes throw so the caller can offer a resolution. Other failures return
	 * false, and only SUCCESS returns true.
	 */
	public boolean areGooglePlayServicesAvailable() throws GooglePlayServicesNotAvailableException {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			Debug.e("GooglePlayServices userRecoverableError: "+resultCode);
			throw new GooglePlayServicesNotAvailableException(resultCode);
		}
		if (resultCode == ConnectionResult.SUCCESS) {
			Debug.i("GooglePlayServices OK");
		} else {
			Debug.e("GooglePlayServices fatal error: "+resultCode);
		}
		return resultCode == ConnectionResult.SUCCESS;
	}

	private void _processVoiceInputResult(int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the scene gets the recognizer's list from EXTRA_RESULTS. Any other
			// result code passes false and null.
			if(currentScene != null) {
				currentScene.processVoiceInputResult(true, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
			}
		} else {
			if(currentScene != null) {
				currentScene.processVoiceInputResult(false, null);
			}
		}
	}

	/**
	 * Any failure to open the dialer is only logged, with no message to the user.
	 */
	public void requestDialPhone(final String phoneNumber) {
		try {
			String uri = "tel:"+phoneNumber;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(uri));
			context.startActivity(intent);
		} catch(Throwable e) {
			Debug.e("Cannot open dial activity", e);
		}
	}

	public void askForConfirmation(final int titleRid, final int contentRid, final Runnable acceptTask) {
		askForConfirmation(titleRid, contentRid, R.string.common_accept, R.string.common_cancel, acceptTask);
	}

	public void askForConfirmation(final int titleRid, final int contentRid, final int acceptRid, final int cancelRid, final Runnable acceptTask) {
		AlertDialog.Builder alert = DialogUtils.getAlertBuilder(getActivity());
		alert.setTitle(titleRid);
		alert.setMessage(contentRid);
		alert.setCancelable(true);
		alert.setIcon(R.drawable.ic_dialog_warn);
		alert.setNegativeButton(cancelRid, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setPositiveButton(acceptRid, null);
		final AlertDialog dialog = alert.create();
		final long showTime = System.currentTimeMillis();
		dialog.show();
		// The positive button's listener is set after show() because getButton() gives no button
		// before the dialog is shown. A listener set this way replaces the automatic dismiss, so a
		// click inside the first 1000 ms leaves the dialog open and does nothing, and a later
		// click must dismiss it here itself.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore clicks within the first second after showing
				if (System.currentTimeMillis() > (showTime+1000)) {
					dialog.dismiss();
					acceptTask.run();
				}
			}
		});
	}

	public void askForConfirmation(final int titleRid, final View contentView, final int acceptRid, final int cancelRid, final DialogRunnable acceptTask) {
		AlertDialog.Builder builder = DialogUtils.getAlertBuilder(getActivity());
		builder.setTitle(titleRid).setView(contentView);
		builder.setCancelable(true);
		builder.setNegativeButton(cancelRid, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(acceptRid, null);
		final AlertDialog dialog = builder.create();
		final long showTime = System.currentTimeMillis();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore clicks within the first second after showing
				if (System.currentTimeMillis() > (showTime+1000)) {
					// The dialog is never dismissed here; acceptTask gets the dialog and decides
					// whether and when to close it, for example after checking the custom view's
					// contents.
					acceptTask.run(dialog);
				}
			}
		});
	}

	public void askForConfirmation(final int titleRid, final CharSequence contentMessage, final String acceptText, final String cancelText, final Runnable acceptTask, final Runnable cancelTask) {
		String title = getString(titleRid);
		askForConfirmation(title, contentMessage, acceptText, cancelText, acceptTask, cancelTask);
	}

	public void askForConfirmation(String title, CharSequence contentMessage, final String acceptText, final String cancelText, final Runnable acceptTask, final Runnable cancelTask) {
		AlertDialog.Builder alert = DialogUtils.getAlertBuilder(getActivity());
		alert.setTitle(title);
		alert.setMessage(contentMessage);
		alert.setCancelable(false);
		alert.setIcon(R.drawable.ic_dialog_warn);
		alert.setNegativeButton(cancelText, null);
		alert.setPositiveButton(acceptText, null);
		final AlertDialog dialog = alert.create();
		final long showTime = System.currentTimeMillis();
		dialog.show();
		// Both buttons are overridden and the dialog is not cancelable, so only these two buttons
		// close it, and cancelTask runs only on an explicit cancel click.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(cancelTask != null) {
					cancelTask.run();
				}
			}
		});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This overload ignores clicks within the first 900 ms, not 1000 ms like the
				// others.
				if (System.currentTimeMillis() > (showTime+900)) {
					dialog.dismiss();
					if(acceptTask != null) {
						acceptTask.run();
					}
				}
			}
		});
	}

	public AppCustomization getAppCustomization() {
		return AppCustomization.get(context);
	}
	
	public UICustomization getUICustomization() {
		return AppCustomization.get(context).getUICustomization();
	}

	/*
	 * Route recording service access
	 */
	public static RecordDriverRouteService getRecordRouteService() {
		return recordRouteService;
	}

	public void _updateCurrentMobilityMapSceneExtras(MobilityHomeState state) {
		// Extras are only updated while state is 410. In any other state, or with no extras map,
		// the call does nothing.
		if(this.state == 410) {
			// The field is copied to a local so the null check and the put act on the same map.
			HashMap<String, Object> extras = this.extras;
			if(extras != null) {
				extras.put("mobRestInfo", state);
			}
		}
	}

	CameraPosition _getCurrentSceneMapCameraPosition() {
		Scene currentScene = this.currentScene;
		// Returns null when there is no current scene or it is not a map scene, so callers must
		// handle null.
		if(currentScene != null && currentScene instanceof IMapScene) {
			return ((IMapScene)currentScene).getCurrentMapCameraPosition();
		}
		return null;
	}

	ArrayList<TransitBusStop> _getCurrentSceneMapTransitStops(long minLat, long minLng) {
		Scene currentScene = this.currentScene;
		// Like the camera lookup, this returns null unless the current scene is a map scene.
		if(currentScene != null && currentScene instanceof IMapScene) {
			return ((IMapScene)currentScene).getCurrentMapTransitStops(minLat, minLng);
		}
		return null;
	}
}
