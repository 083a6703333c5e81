/*
 * Gives Context short typed getters for platform system services. Each getter passes a
 * service-name key to one generic helper, which looks the service up and casts it to the requested
 * type. Nothing is cached, so every call repeats the lookup. The Bluetooth getter differs by
 * returning the adapter held by the Bluetooth manager rather than the manager itself.
 */
package com.raltabex.extensions

import android.accounts.AccountManager
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.WallpaperManager
import android.app.admin.DevicePolicyManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Context
import android.content.RestrictionsManager
import android.content.pm.LauncherApps
import android.hardware.ConsumerIrManager
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.hardware.display.DisplayManager
import android.hardware.input.InputManager
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.media.projection.MediaProjectionManager
import android.media.session.MediaSessionManager
import android.media.tv.TvInputManager
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pManager
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.DropBoxManager
import android.os.PowerManager
import android.os.UserManager
import android.os.Vibrator
import android.os.storage.StorageManager
import android.print.PrintManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import android.view.inputmethod.InputMethodManager
import android.view.textservice.TextServicesManager

/**
 * Calls the platform lookup by name and casts the result to T. Because T is not reified, the cast
 * is unchecked here, so a key paired with the wrong type fails with ClassCastException inside the
 * typed getter that calls this, not in this function. An unknown service name makes the platform
 * return null, which passes through this cast unchanged.
 */
fun <T> Context.getSystemServiceAs(serviceName: String): T = getSystemService(serviceName) as T


/**
 * Uses the literal key instead of the Context constant; the two must stay equal for this lookup to
 * find the accessibility service.
 */
fun Context.getAccessibilityManager() = getSystemServiceAs<AccessibilityManager>("accessibility")

fun Context.getAccountManager() = getSystemServiceAs<AccountManager>(Context.ACCOUNT_SERVICE)

fun Context.getActivityManager() = getSystemServiceAs<ActivityManager>(Context.ACTIVITY_SERVICE)

fun Context.getAlarmManager() = getSystemServiceAs<AlarmManager>(Context.ALARM_SERVICE)

fun Context.getAppWidgetManager() = getSystemServiceAs<AppWidgetManager>(Context.APPWIDGET_SERVICE)

fun Context.getAppOpsManager() = getSystemServiceAs<AppOpsManager>(Context.APP_OPS_SERVICE)

fun Context.getAudioManager() = getSystemServiceAs<AudioManager>(Context.AUDIO_SERVICE)

fun Context.getBatteryManager() = getSystemServiceAs<BatteryManager>(Context.BATTERY_SERVICE)

/**
 * Fetches the Bluetooth manager and returns its adapter. The explicit non-null return type makes
 * Kotlin check the platform value, so a device that reports no adapter throws here instead of
 * handing null onward.
 */
fun Context.getBluetoothAdapter(): BluetoothAdapter = getSystemServiceAs<BluetoothManager>(Context.BLUETOOTH_SERVICE).adapter

fun Context.getCameraManager() = getSystemServiceAs<CameraManager>(Context.CAMERA_SERVICE)

fun Context.getCaptioningManager() = getSystemServiceAs<CaptioningManager>(Context.CAPTIONING_SERVICE)

fun Context.getClipboardManager() = getSystemServiceAs<ClipboardManager>(Context.CLIPBOARD_SERVICE)

fun Context.getConnectivityManager() = getSystemServiceAs<ConnectivityManager>(Context.CONNECTIVITY_SERVICE)

fun Context.getConsumerIrManager() = getSystemServiceAs<ConsumerIrManager>(Context.CONSUMER_IR_SERVICE)

fun Context.getDevicePolicyManager() = getSystemServiceAs<DevicePolicyManager>(Context.DEVICE_POLICY_SERVICE)

fun Context.getDisplayManager() = getSystemServiceAs<DisplayManager>(Context.DISPLAY_SERVICE)

fun Context.getDownloadManager() = getSystemServiceAs<DownloadManager>(Context.DOWNLOAD_SERVICE)

fun Context.getDropBoxManager() = getSystemServiceAs<DropBoxManager>(Context.DROPBOX_SERVICE)

fun Context.getInputMethodManager() = getSystemServiceAs<InputMethodManager>(Context.INPUT_METHOD_SERVICE)

/**
 * The input method manager and this lower-level input manager use distinct keys; swapping them
 * would fail the cast in the typed getter.
 */
fun Context.getInputManager() = getSystemServiceAs<InputManager>(Context.INPUT_SERVICE)

fun Context.getJobScheduler() = getSystemServiceAs<JobScheduler>(Context.JOB_SCHEDULER_SERVICE)

fun Context.getKeyguardManager() = getSystemServiceAs<KeyguardManager>(Context.KEYGUARD_SERVICE)

fun Context.getLauncherApps() = getSystemServiceAs<LauncherApps>(Context.LAUNCHER_APPS_SERVICE)

/**
 * Returns the LayoutInflater registered under the inflater key; the inflater belongs to the
 * receiver Context, so inflating through an Activity applies that Activity's theme.
 */
fun Context.getLayoutService() = getSystemServiceAs<LayoutInflater>(Context.LAYOUT_INFLATER_SERVICE)

fun Context.getLocationManager() = getSystemServiceAs<LocationManager>(Context.LOCATION_SERVICE)

fun Context.getMediaProjectionManager() = getSystemServiceAs<MediaProjectionManager>(Context.MEDIA_PROJECTION_SERVICE)

fun Context.getMediaRouter() = getSystemServiceAs<MediaRouter>(Context.MEDIA_ROUTER_SERVICE)

fun Context.getMediaSessionManager() = getSystemServiceAs<MediaSessionManager>(Context.MEDIA_SESSION_SERVICE)

/**
 * Returns the NFC manager, not an adapter; callers read its default adapter themselves, unlike the
 * Bluetooth getter, which unwraps one.
 */
fun Context.getNfcManager() = getSystemServiceAs<NfcManager>(Context.NFC_SERVICE)

fun Context.getNotificationManager() = getSystemServiceAs<NotificationManager>(Context.NOTIFICATION_SERVICE)

fun Context.getNsdManager() = getSystemServiceAs<NsdManager>(Context.NSD_SERVICE)

fun Context.getPowerManager() = getSystemServiceAs<PowerManager>(Context.POWER_SERVICE)

fun Context.getPrintManager() = getSystemServiceAs<PrintManager>(Context.PRINT_SERVICE)

fun Context.getRestrictionsManager() = getSystemServiceAs<RestrictionsManager>(Context.RESTRICTIONS_SERVICE)

fun Context.getSearchManager() = getSystemServiceAs<SearchManager>(Context.SEARCH_SERVICE)

fun Context.getSensorManager() = getSystemServiceAs<SensorManager>(Context.SENSOR_SERVICE)

fun Context.getStorageManager() = getSystemServiceAs<StorageManager>(Context.STORAGE_SERVICE)

fun Context.getTelephonyManager() = getSystemServiceAs<TelephonyManager>(Context.TELEPHONY_SERVICE)

fun Context.getTextServicesManager() = getSystemServiceAs<TextServicesManager>(Context.TEXT_SERVICES_MANAGER_SERVICE)

fun Context.getTvInputManager() = getSystemServiceAs<TvInputManager>(Context.TV_INPUT_SERVICE)

fun Context.getUiModeManager() = getSystemServiceAs<UiModeManager>(Context.UI_MODE_SERVICE)

fun Context.getUsbManager() = getSystemServiceAs<UsbManager>(Context.USB_SERVICE)

fun Context.getUserManager() = getSystemServiceAs<UserManager>(Context.USER_SERVICE)

/**
 * Looks up the vibrator by its key and returns it typed as Vibrator; whether the device has
 * vibration hardware is not checked here.
 */
fun Context.getVibrator() = getSystemServiceAs<Vibrator>(Context.VIBRATOR_SERVICE)

fun Context.getWallpaperService() = getSystemServiceAs<WallpaperManager>(Context.WALLPAPER_SERVICE)

fun Context.getWifiP2pManager() = getSystemServiceAs<WifiP2pManager>(Context.WIFI_P2P_SERVICE)

fun Context.getWifiManager() = getSystemServiceAs<WifiManager>(Context.WIFI_SERVICE)

/**
 * Like the other getters, this repeats the lookup on each call, so callers that want one shared
 * WindowManager must hold the result themselves. The window manager comes from the receiver
 * Context, so an Activity and the application can return different instances.
 */
fun Context.getWindowService() = getSystemServiceAs<WindowManager>(Context.WINDOW_SERVICE)
