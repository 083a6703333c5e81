/*
 * Gives every Context read-only extension properties, each of which looks up one platform system
 * service by name and returns it already typed as the matching manager class. Every getter goes
 * through the generic helper getSystemServiceAs at the bottom, which calls
 * Context.getSystemService and casts the result to the type argument the getter names. Nothing is
 * cached. Each read of a property does a fresh lookup on the Context it is read from, so the
 * result depends on that receiver. Only bluetoothAdapter returns something other than the
 * looked-up service object itself.
 */
package com.fenlarex.extensions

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
 * Every getter below has this shape. The type argument must match the class that the service name
 * resolves to, because the helper's cast is unchecked and a wrong pairing is not caught inside the
 * helper.
 */
val Context.accessibilityManager: AccessibilityManager
    get() = getSystemServiceAs<AccessibilityManager>(Context.ACCESSIBILITY_SERVICE)

val Context.accountManager: AccountManager
    get() = getSystemServiceAs<AccountManager>(Context.ACCOUNT_SERVICE)

val Context.activityManager: ActivityManager
    get() = getSystemServiceAs<ActivityManager>(Context.ACTIVITY_SERVICE)

val Context.alarmManager: AlarmManager
    get() = getSystemServiceAs<AlarmManager>(Context.ALARM_SERVICE)

/**
 * Looked up by the literal name "appwidget" rather than a Context constant. The string must stay
 * exactly equal to the platform's registered service name, or the lookup will not find the
 * manager.
 */
val Context.appWidgetManager: AppWidgetManager
    get() = getSystemServiceAs<AppWidgetManager>("appwidget")

val Context.appOpsManager: AppOpsManager
    get() = getSystemServiceAs<AppOpsManager>(Context.APP_OPS_SERVICE)

/**
 * Reading context.audioManager calls getSystemServiceAs<AudioManager>(Context.AUDIO_SERVICE). That
 * calls context.getSystemService with that name and returns the object typed as AudioManager, and
 * every other getter follows the same path.
 */
val Context.audioManager: AudioManager
    get() = getSystemServiceAs<AudioManager>(Context.AUDIO_SERVICE)

val Context.batteryManager: BatteryManager
    get() = getSystemServiceAs<BatteryManager>(Context.BATTERY_SERVICE)

/**
 * Works in two steps. The lookup yields a BluetoothManager, and the property returns that
 * manager's adapter, so callers never see the BluetoothManager itself. Each read repeats both
 * steps.
 */
val Context.bluetoothAdapter: BluetoothAdapter
    get() = getSystemServiceAs<BluetoothManager>(Context.BLUETOOTH_SERVICE).adapter

val Context.cameraManager: CameraManager
    get() = getSystemServiceAs<CameraManager>(Context.CAMERA_SERVICE)

val Context.captioningManager: CaptioningManager
    get() = getSystemServiceAs<CaptioningManager>(Context.CAPTIONING_SERVICE)

val Context.clipboardManager: ClipboardManager
    get() = getSystemServiceAs<ClipboardManager>(Context.CLIPBOARD_SERVICE)

val Context.connectivityManager: ConnectivityManager
    get() = getSystemServiceAs<ConnectivityManager>(Context.CONNECTIVITY_SERVICE)

/**
 * Written with the fully qualified type even though ConsumerIrManager is also imported. Both forms
 * name the same class and are interchangeable.
 */
val Context.consumerIrManager: android.hardware.ConsumerIrManager
    get() = getSystemServiceAs<android.hardware.ConsumerIrManager>(Context.CONSUMER_IR_SERVICE)

val Context.devicePolicyManager: DevicePolicyManager
    get() = getSystemServiceAs<DevicePolicyManager>(Context.DEVICE_POLICY_SERVICE)

val Context.displayManager: DisplayManager
    get() = getSystemServiceAs<DisplayManager>(Context.DISPLAY_SERVICE)

val Context.downloadManager: DownloadManager
    get() = getSystemServiceAs<DownloadManager>(Context.DOWNLOAD_SERVICE)

val Context.dropBoxManager: DropBoxManager
    get() = getSystemServiceAs<DropBoxManager>(Context.DROPBOX_SERVICE)

val Context.inputMethodManager: InputMethodManager
    get() = getSystemServiceAs<InputMethodManager>(Context.INPUT_METHOD_SERVICE)

val Context.inputManager: InputManager
    get() = getSystemServiceAs<InputManager>(Context.INPUT_SERVICE)

val Context.jobScheduler: JobScheduler
    get() = getSystemServiceAs<JobScheduler>(Context.JOB_SCHEDULER_SERVICE)

val Context.keyguardManager: KeyguardManager
    get() = getSystemServiceAs<KeyguardManager>(Context.KEYGUARD_SERVICE)

val Context.launcherApps: LauncherApps
    get() = getSystemServiceAs<LauncherApps>(Context.LAUNCHER_APPS_SERVICE)

/**
 * Named layoutService but returns the LayoutInflater that getSystemService provides for this
 * receiver Context. Reading it on a different Context can give a different inflater.
 */
val Context.layoutService: LayoutInflater
    get() = getSystemServiceAs<LayoutInflater>(Context.LAYOUT_INFLATER_SERVICE)

val Context.locationManager: LocationManager
    get() = getSystemServiceAs<LocationManager>(Context.LOCATION_SERVICE)

val Context.mediaProjectionManager: MediaProjectionManager
    get() = getSystemServiceAs<MediaProjectionManager>(Context.MEDIA_PROJECTION_SERVICE)

val Context.mediaRouter: MediaRouter
    get() = getSystemServiceAs<MediaRouter>(Context.MEDIA_ROUTER_SERVICE)

val Context.mediaSessionManager: MediaSessionManager
    get() = getSystemServiceAs<MediaSessionManager>(Context.MEDIA_SESSION_SERVICE)

val Context.nfcManager: NfcManager
    get() = getSystemServiceAs<NfcManager>(Context.NFC_SERVICE)

val Context.notificationManager: NotificationManager
    get() = getSystemServiceAs<NotificationManager>(Context.NOTIFICATION_SERVICE)

val Context.nsdManager: NsdManager
    get() = getSystemServiceAs<NsdManager>(Context.NSD_SERVICE)

val Context.powerManager: PowerManager
    get() = getSystemServiceAs<PowerManager>(Context.POWER_SERVICE)

val Context.printManager: PrintManager
    get() = getSystemServiceAs<PrintManager>(Context.PRINT_SERVICE)

val Context.restrictionsManager: RestrictionsManager
    get() = getSystemServiceAs<RestrictionsManager>(Context.RESTRICTIONS_SERVICE)

val Context.searchManager: SearchManager
    get() = getSystemServiceAs<SearchManager>(Context.SEARCH_SERVICE)

val Context.sensorManager: SensorManager
    get() = getSystemServiceAs<SensorManager>(Context.SENSOR_SERVICE)

val Context.storageManager: StorageManager
    get() = getSystemServiceAs<StorageManager>(Context.STORAGE_SERVICE)

val Context.telephonyManager: TelephonyManager
    get() = getSystemServiceAs<TelephonyManager>(Context.TELEPHONY_SERVICE)

val Context.textServicesManager: TextServicesManager
    get() = getSystemServiceAs<TextServicesManager>(Context.TEXT_SERVICES_MANAGER_SERVICE)

val Context.tvInputManager: TvInputManager
    get() = getSystemServiceAs<TvInputManager>(Context.TV_INPUT_SERVICE)

val Context.uiModeManager: UiModeManager
    get() = getSystemServiceAs<UiModeManager>(Context.UI_MODE_SERVICE)

val Context.usbManager: UsbManager
    get() = getSystemServiceAs<UsbManager>(Context.USB_SERVICE)

val Context.userManager: UserManager
    get() = getSystemServiceAs<UserManager>(Context.USER_SERVICE)

val Context.vibrator: Vibrator
    get() = getSystemServiceAs<Vibrator>(Context.VIBRATOR_SERVICE)

val Context.wallpaperService: WallpaperManager
    get() = getSystemServiceAs<WallpaperManager>(Context.WALLPAPER_SERVICE)

val Context.wifiP2pManager: WifiP2pManager
    get() = getSystemServiceAs<WifiP2pManager>(Context.WIFI_P2P_SERVICE)

val Context.wifiManager: WifiManager
    get() = getSystemServiceAs<WifiManager>(Context.WIFI_SERVICE)

val Context.windowService: WindowManager
    get() = getSystemServiceAs<WindowManager>(Context.WINDOW_SERVICE)


//Helper methods and utils

@Suppress("UNCHECKED_CAST")
fun <T> Context.getSystemServiceAs(serviceName: String): T {
    // Uses the String-name overload of getSystemService, so the caller chooses the service name
    // and the result type separately. T is erased at runtime, which is why the cast is unchecked
    // and the warning is suppressed. A name and type that do not match surface only where a
    // concrete type is expected, such as a getter's declared return type.
    return getSystemService(serviceName) as T
}
