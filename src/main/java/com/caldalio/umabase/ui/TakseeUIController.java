/*
 * Runs the app's screen flow. A caller asks changeState for an integer state id plus a HashMap of
 * extras, validateTransition may redirect the request (to login, home, phone validation or a
 * pending rating), and the matching switch case reads its extras and builds a new Scene that
 * _changeScene installs. Back and Up navigation rely on navStack, which holds earlier state ids
 * with their extras; _processNewStateInStack, _shouldTryToPushStateInStack and _pushCurrentState
 * trim or extend it. Startup binds ControllerService and waits for it in __ensureServiceReady,
 * then onAppReady picks the first scene from the launch intent, deeplinks, running routes and
 * active bookings. Most service and AppController callbacks hop to the UI thread and reach the
 * current scene under the shared lock, and only when that scene implements the matching listener
 * interface.
 */
package com.caldalio.umabase.ui;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.carbookings.FetchBookingsCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetActiveMobilityBokingsCallback;
import com.caldalio.umabase.controller.callbacks.parking.FetchParkingBookingsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitTicketsCallback;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.customization.ui.UICustomization;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.model.booking.AbstractBooking;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.POIInfo;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.msg.PendingToReadTextMessage;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.ISharedRouteBleAdvertiseScene;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitPassPendingValidation;
import com.caldalio.umabase.model.transit.TransitPlan;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketField;
import com.caldalio.umabase.model.transit.TransitTicketPass;
import com.caldalio.umabase.model.transit.TransitTicketStyledTextField;
import com.caldalio.umabase.model.transit.TransitTitle;
import com.caldalio.umabase.model.transit.TransitTitleTicketsOrder;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.CheckDeeplinkAuthCodeResult;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.PromoReferralInfo;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserDocument;
import com.caldalio.umabase.model.user.UserProfileRequirement;
import com.caldalio.umabase.model.util.AppAvailableVersions;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.ui.managers.SoundManager;
import com.caldalio.umabase.ui.managers.UIConfigManager;
import com.caldalio.umabase.ui.managers.UIOverlayManager;
import com.caldalio.umabase.ui.navmenu.ActiveBookingNavMenuAction;
import com.caldalio.umabase.ui.navmenu.ActiveMobilityBookingNavMenuAction;
import com.caldalio.umabase.ui.navmenu.ActiveParkingBookingNavMenuAction;
import com.caldalio.umabase.ui.navmenu.ActiveTransitTicketNavMenuAction;
import com.caldalio.umabase.ui.navmenu.BookingsPlaceholderNavMenuAction;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavMenuSeparator;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.navmenu.NavigationMenuActionGroup;
import com.caldalio.umabase.ui.navmenu.OnActionIconReadyListener;
import com.caldalio.umabase.ui.navmenu.TravelProgramMenuAction;
import com.caldalio.umabase.ui.navstack.NavStack;
import com.caldalio.umabase.ui.navstack.NavState;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.IBookingPaymentMethodUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.ILEBeaconScanScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.IMapScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.IPickImageScene;
import com.caldalio.umabase.ui.scenes.ITextMessageListenerScene;
import com.caldalio.umabase.ui.scenes.IUserUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.IVerificationSMSScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.DeeplinkLoginScene;
import com.caldalio.umabase.ui.scenes.common.DeleteAccountConfirmScene;
import com.caldalio.umabase.ui.scenes.common.DeleteAccountInfoScene;
import com.caldalio.umabase.ui.scenes.common.FavAddressesScene2;
import com.caldalio.umabase.ui.scenes.common.HistoricBookingsScene2;
import com.caldalio.umabase.ui.scenes.common.HomeMapConfigScene;
import com.caldalio.umabase.ui.scenes.common.IBluetoothStateChangeListenerScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingAuthCodeScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingEmailScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingLoginScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingNameScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingPasswordScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingPhoneScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingTOSScene;
import com.caldalio.umabase.ui.scenes.common.ImbOnboardingValidatePhoneScene;
import com.caldalio.umabase.ui.scenes.common.LegalScene;
import com.caldalio.umabase.ui.scenes.common.PaymentDebtScene;
import com.caldalio.umabase.ui.scenes.common.PlannerScene;
import com.caldalio.umabase.ui.scenes.common.PromoInviteScene;
import com.caldalio.umabase.ui.scenes.common.PromosScene;
import com.caldalio.umabase.ui.scenes.common.SelectAddressOnMapScene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeRangeScene;
import com.caldalio.umabase.ui.scenes.common.SelectDatetimeScene;
import com.caldalio.umabase.ui.scenes.common.SetCardToIncompleteProfileScene;
import com.caldalio.umabase.ui.scenes.common.StdAddCardScene;
import com.caldalio.umabase.ui.scenes.common.StdAddPaymentMethodScene2;
import com.caldalio.umabase.ui.scenes.common.StdChangePassScene2;
import com.caldalio.umabase.ui.scenes.common.StdEditPaymentProfileScene;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.caldalio.umabase.ui.scenes.common.StdPaymentConfigScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentMethodsScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfileDetailsScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfilesScene;
import com.caldalio.umabase.ui.scenes.common.StdPaymentProfilesSelectionScene;
import com.caldalio.umabase.ui.scenes.common.StdRechargeWalletScene;
import com.caldalio.umabase.ui.scenes.common.StdSettingsScene2;
import com.caldalio.umabase.ui.scenes.common.StdWebAuthorizationScene;
import com.caldalio.umabase.ui.scenes.common.TOSScene;
import com.caldalio.umabase.ui.scenes.common.UserDocumentsScene;
import com.caldalio.umabase.ui.scenes.common.WalletMovementsScene;
import com.caldalio.umabase.ui.scenes.common.WebScene;
import com.caldalio.umabase.ui.scenes.mobility.DriverLicenseScene;
import com.caldalio.umabase.ui.scenes.mobility.MobilityBBreaksScene;
import com.caldalio.umabase.ui.scenes.mobility.MobilityBookQRScannerScene;
import com.caldalio.umabase.ui.scenes.mobility.MobilityMapScene;
import com.caldalio.umabase.ui.scenes.mobility.UserBirthdateScene;
import com.caldalio.umabase.ui.scenes.mobility.UserIdCardNumberScene;
import com.caldalio.umabase.ui.scenes.mobility.UserIdCardScene;
import com.caldalio.umabase.ui.scenes.mobility.UserPostalAddressScene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.scenes.parkingbooking.IParkingBookingPaymentMethodUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.IParkingBookingUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.IParkingLocationProviderScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.NewParkingBookingWebScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.NewVehicleScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.OnStreetParkingLinkScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.OpenParkingDoorScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.ParkingBookingBreaksScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.ParkingBookingSummaryScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.SelectVehicleForParkingScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingBookingAddressSelectionScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingBookingDetailsScene2;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingBookingExtraFieldsScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingDetailScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.StdParkingListScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.UUIDParkingBookingBreaksScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.OnStreetParkingRequestInfo;
import com.caldalio.umabase.ui.scenes.qoob.QoobBookingScene;
import com.caldalio.umabase.ui.scenes.qoob.QoobHomeScene;
import com.caldalio.umabase.ui.scenes.qoob.QoobScanQRScene;
import com.caldalio.umabase.ui.scenes.qoob.QoobSelectModelScene;
import com.caldalio.umabase.ui.scenes.routes.ConfirmRouteLocationScene;
import com.caldalio.umabase.ui.scenes.routes.DriverRouteBBreaksScene;
import com.caldalio.umabase.ui.scenes.routes.DriverRouteDetailsScene;
import com.caldalio.umabase.ui.scenes.routes.DriverRouteTrackingHomeScene;
import com.caldalio.umabase.ui.scenes.routes.EditRouteScene;
import com.caldalio.umabase.ui.scenes.routes.IDriverRouteTrackingUpdateScene;
import com.caldalio.umabase.ui.scenes.routes.ISharedRouteUpdatedListenerScene;
import com.caldalio.umabase.ui.scenes.routes.SendDriverRoutesScene;
import com.caldalio.umabase.ui.scenes.test.TestBleBeaconsScene;
import com.caldalio.umabase.ui.scenes.test.TestBuiltinRouteEngineScene;
import com.caldalio.umabase.ui.scenes.test.TestStylesScene;
import com.caldalio.umabase.ui.scenes.transferbooking.ConfirmAddressMapScene;
import com.caldalio.umabase.ui.scenes.transferbooking.IBookingUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.transferbooking.ProductTypeFeaturesScene;
import com.caldalio.umabase.ui.scenes.transferbooking.StdEditBookingScene;
import com.caldalio.umabase.ui.scenes.transferbooking.StdEditPreBookingsScene;
import com.caldalio.umabase.ui.scenes.transferbooking.TransferBookingSummaryScene;
import com.caldalio.umabase.ui.scenes.transferbooking.TransferBookingWalletSummaryScene;
import com.caldalio.umabase.ui.scenes.transit.ITransitPassValidationByBluetoothScene;
import com.caldalio.umabase.ui.scenes.transit.ITransitSupplierTypeConfigListenerScene;
import com.caldalio.umabase.ui.scenes.transit.OnQRScanResultListener;
import com.caldalio.umabase.ui.scenes.transit.SelectTransitDestinationStopBeforeBuyTitlesScene;
import com.caldalio.umabase.ui.scenes.transit.SelectTransitTitleServicesScene;
import com.caldalio.umabase.ui.scenes.transit.SelectTransitTitlesScene;
import com.caldalio.umabase.ui.scenes.transit.TransitBBreaksScene;
import com.caldalio.umabase.ui.scenes.transit.TransitCheckTicketListScene;
import com.caldalio.umabase.ui.scenes.transit.TransitCheckTicketScanQRScene;
import com.caldalio.umabase.ui.scenes.transit.TransitErrorMsgScene;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeMapScene;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeScene;
import com.caldalio.umabase.ui.scenes.transit.TransitPlanDetailsScene;
import com.caldalio.umabase.ui.scenes.transit.TransitQRScannerScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTicketDetailScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTicketPurchaseSummaryScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTicketsByTitlePurchaseSummaryScene;
import com.caldalio.umabase.ui.scenes.transit.TransitTitleTicketsListScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqStep;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.DialogRunnable;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.caldalio.umabase.ui.util.InternalLinks;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.comparators.AbstractBookingDateComparator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Through ServiceConnection, Android calls onServiceConnected and onServiceDisconnected on this
 * controller, alongside the controller listener callbacks. The constants below are numeric state
 * ids, string scene tags, message types and request codes.
 *
 * Maps integer state ids to scenes and keeps the current state and its extras. It uses the back
 * stack and transition validation inherited from UIController. It also acts as ServiceConnection
 * and as listener for ControllerService and AppController.
 *
 * Connects the UI to ControllerService, keeps the scene history in navStack, validates scene
 * changes and decides which scene opens at launch.
 *
 * UI controller - as a controller layer of the MVC architecture.
 *
 * Bridges controller and service callbacks to the UI. Each callback hops to the UI thread and is
 * forwarded only to the current scene, and only if that scene implements the matching listener
 * interface. Otherwise the event is dropped.
 *
 * Builds the navigation menu and starts background refreshes of every enabled booking source. The
 * menu is always built from cached data; fresh results arrive later through the callbacks, which
 * only touch the refresh indicator and ask for a repaint.
 *
 * UI controller that also acts as the service connection and as listener for controller services
 * and the app controller. The route service references are static, so every instance sees the same
 * bound services.
 */
public class TakseeUIController extends UIController implements  ServiceConnection, ControllerServiceListener, AppControllerListener
{


    public static final String USAGEEVENTPARAMVALUE_BOOKING_ACTION_CANCEL = "cancel";
    public static final String USAGEEVENTPARAMVALUE_BOOKING_ACTION_REPEAT = "repeat";
    /**
     * Scene tags. changeState passes the same text to trackUsageScene as string literals instead
     * of reading these constants. Changing a value here therefore does not change what a scene
     * reports, and the constant and the literal have to be edited together to stay in step.
     */
    public static final String SCENETAG_DEEPLINKLOGIN = "a-DeeplinkLogin";
    public static final String SCENETAG_WEB_AUTHORIZATION = "a-WebAuth";
    public static final String SCENETAG_TOS = "a-TOSInfo";
    public static final String SCENETAG_LEGAL = "a-Legal";
    public static final String SCENETAG_USER_DOCS = "a-UserDocs";
    public static final String SCENETAG_BASIC_TERMS = "a-BasicTerms";
    public static final String SCENETAG_DELETEACCOUNTINFO = "a-DeleteAccountInfo";
    public static final String SCENETAG_DELETEACCOUNTCONFIRM = "a-DeleteAccountConfirm";
    public static final String SCENETAG_CONFIRM_ADDRESS = "a-ConfirmAddressMap";
    public static final String SCENETAG_HOMEMAPCONFIG = "a-HomeMapConfig";
    public static final String SCENETAG_PAYMENT_CONFIG = "a-PaymentConfig";
    public static final String SCENETAG_BOOKINGTIME_SELECTION = "a-PickupTimeSelection";
    public static final String SCENETAG_COUNTRY_SELECTION = "a-CountrySelection";
    public static final String SCENETAG_FEEDBACK = "a-Feedback";
    public static final String SCENETAG_TRANSFER_BOOKING_WALLET_SUMMARY = "a-TransferBookingWalletSummary";
    public static final String SCENETAG_TRANSFER_SETUPPRODUCTTYPETFEATURES = "a-TransferSetupProductTypeFeatures";
    public static final String SCENETAG_SELECT_VEHICLE_FOR_PARKING = "a-SelectVehicleForParking";
    public static final String SCENETAG_PARKINGBOOKING_EXTRAFIELDS = "a-ParkingBookingExtraFields";
    public static final String SCENETAG_FAV_ADDRESSES = "a-FavAddresses";
    public static final String SCENETAG_NEW_VEHICLE = "a-NewVehicle";
    public static final String SCENETAG_EDIT_PAYMENT_PROFILE = "a-EditPaymentProfile";
    public static final String SCENETAG_NEWPARKINGBOOKINGWEB = "a-NewParkingBooking-web";
    public static final String SCENETAG_NEWPARKINGBOOKING = "a-NewParkingBooking";
    public static final String SCENETAG_ONSTREETPARKING_LINK = "a-OnStreetParkingLink";
    public static final String SCENETAG_PARKING_LIST = "a-ParkingList";
    public static final String SCENETAG_PARKING_DETAIL = "a-ParkingDetail";
    public static final String SCENETAG_PARKING_OPENDOOR = "a-ParkingOpenDoor";
    public static final String SCENETAG_PAYMENT_DEBT = "a-PaymentDebt";
    public static final String SCENETAG_PARKINGBOOKING_BREAKS = "a-ParkingBookingBreaks";
    public static final String SCENETAG_PARKINGBOOKING_BREAKSBYUUID = "a-ParkingBBreaksByUUID";
    public static final String SCENETAG_PARKINGBOOKINGDETAILS = "a-ParkingBookingDetails";
    public static final String SCENETAG_PARKINGBOOKING_SUMMARY = "a-ParkingBookingSummary";
    public static final String SCENETAG_RECHARGE_WALLET = "a-RechargeWallet";
    public static final String SCENETAG_PP_SELECTION = "a-PaymentProfileSelection";
    public static final String SCENETAG_PM_SELECTION = "a-PaymentMethodSelection";
    public static final String SCENETAG_EDIT_PRE_BOOKING = "a-editPreBooking";
    public static final String SCENETAG_FAQ = "a-FAQ";
    public static final String SCENETAG_SETTINGS = "a-Settings";
    public static final String SCENETAG_EDIT_BOOKING = "a-EditBooking";
    public static final String SCENETAG_HELP = "a-Help";
    public static final String SCENETAG_PLANNER = "a-Planner";
    public static final String SCENETAG_BOOKINGDETAILS = "a-BookingDetail";
    public static final String SCENETAG_HISTORICBOOKINGLIST = "a-rideHistory";
    public static final String SCENETAG_CHANGE_USER_PASS = "a-ChangePass";
    public static final String SCENETAG_ADDPM = "a-AddPaymentMethod";
    public static final String SCENETAG_ADDCARD = "a-AddCard";
    public static final String SCENETAG_ADDRESS_SELECTION = "a-AddressSelection";
    public static final String SCENETAG_ADDAUTHORIZATION = "a-AddAuthorization";
    public static final String SCENETAG_WALLET_MOVEMENTS = "a-WalletMovements";
    public static final String SCENETAG_SET_CARD_TO_INCOMPLETE_PROFILE = "a-SetCardIncompleteProfile";
    public static final String SCENETAG_PROMOS = "a-Promos";
    public static final String SCENETAG_PROMOINVITE = "a-PromosInvite";
    public static final String SCENETAG_BOOKINGBREAKS = "a-BookingBreaks";


    /**
     * Transit scene tags. STATE_TRANSIT_HOME and STATE_TRANSIT_HOMEMAP both report the
     * a-TransitHome text, so tracked usage data does not tell the list variant from the map
     * variant.
     */
    public static final String SCENETAG_TRANSIT_HOME = "a-TransitHome";
    public static final String SCENETAG_TRANSIT_QR_SCANNER = "a-TransitQRScanner";
    public static final String SCENETAG_TRANSIT_PURCHASESUMMARY = "a-TransitTicketPurchaseSummary";
    public static final String SCENETAG_TRANSIT_TICKETDETAIL = "a-TransitTicketDetail";
    public static final String SCENETAG_TRANSIT_ERROR = "a-TransitError";
    public static final String SCENETAG_TRANSIT_PLAN = "a-TransitPlan";
    public static final String SCENETAG_TRANSIT_SELECT_TITLES = "a-TransitSelectTitles";
    public static final String SCENETAG_TRANSIT_LINE_TIMETABLE = "a-TransitLineTimetable";
    public static final String SCENETAG_TRANSIT_BYTITLE_PURCHASE_SUMMARY = "a-TransitTitleTicketsPurchaseSummary";
    public static final String SCENETAG_TRANSIT_TICKETS_LIST = "a-TransitTicketsList";
    public static final String SCENETAG_TRANSIT_SELECT_TITLESERVICES = "a-TransitSelectTitleServices";
    public static final String SCENETAG_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES = "a-TransitSelectDestStopBeforeBuyTitles";
    public static final String SCENETAG_TRANSIT_CHECKTICKET_SCANQR = "a-TransitCheckTicketScanQR";
    public static final String SCENETAG_TRANSIT_CHECKTICKET_TICKETLIST = "a-TransitCheckTicketList";
    public static final String SCENETAG_TRANSIT_BBREAKS = "a-TransitBBreaks";


    /**
     * Private tags for the home, login, signup and onboarding flow. As with the public tags,
     * changeState repeats their text as literals instead of using these names.
     */
    private static final String SCENETAG_HOME = "a-Home";
    private static final String SCENETAG_HOME3 = "a-HomeMaaS";
    private static final String SCENETAG_LOGIN = "a-Login";
    private static final String SCENETAG_SIGNUP1 = "a-SignUp - Step 1";
    /**
     * The booking step 2 text is tracked for both STATE_BOOKINGCONFIRMATION and
     * STATE_BOOKINGSUMMARY, so usage data cannot tell those two scenes apart.
     */
    private static final String SCENETAG_BOOKINGCONFIRM = "a-Booking - Step 2";
    private static final String SCENETAG_SIGNUP_CODE = "a-SignUp - Step 3";
    private static final String SCENETAG_USERPROFILE = "a-UserAccount";
    private static final String SCENETAG_ONBOARD_LOGIN = "a-Onboard-Login";
    private static final String SCENETAG_ONBOARD = "a-Onboard-Welcome";
    private static final String SCENETAG_ONBOARD_PHONE = "a-Onboard-Phone";
    private static final String SCENETAG_ONBOARD_VALPHONE = "a-Onboard-ValidatePhone";
    private static final String SCENETAG_ONBOARD_EMAIL = "a-Onboard-Email";
    private static final String SCENETAG_ONBOARD_AUTHCODE = "a-Onboard-AuthCode";
    private static final String SCENETAG_ONBOARD_PASS = "a-Onboard-Pass";
    private static final String SCENETAG_ONBOARD_NAME = "a-Onboard-Name";
    private static final String SCENETAG_ONBOARD_TOS = "a-Onboard-TOS";

    /**
     * Tags for the Qoob scenes. Each Qoob case in changeState reports the matching text before it
     * checks its extras, so the tag is tracked even when no scene gets built.
     */
    public static final String SCENETAG_QOOB_SELECTVEHMODEL = "a-QoobSelectVehicleModel";
    public static final String SCENETAG_QOOB_HOME = "a-QoobHome";
    public static final String SCENETAG_QOOB_BOOKINGDETAIL = "a-QoobBookingDetail";
    public static final String SCENETAG_QOOB_SCANQR = "a-QoobScanQR";

    /**
     * Mobility and driver route tags. The a-SelectDatetimeRange text is reported by both
     * STATE_SELECT_DATETIME and STATE_SELECT_DATETIME_RANGE.
     */
    public static final String SCENETAG_MOBILITY_DRIVERLICENSE = "a-MobilityDriverLicense";
    public static final String SCENETAG_MOBILITY_IDCARD = "a-MobilityIDCard";
    public static final String SCENETAG_MOBILITY_POSTALADDRESS = "a-MobilityPostalAddress";
    public static final String SCENETAG_MOBILITY_BIRTHDATE = "a-MobilityBirthdate";
    public static final String SCENETAG_MOBILITY_IDCARDNUMBER = "a-MobilityIDCardNumber";
    public static final String SCENETAG_MOBILITY_BBREAKS = "a-MobilityBBreaks";
    public static final String SCENETAG_MOBILITY_BOOKING_BY_QR_SCANNER = "a-MobilityBookScanningQR";
    public static final String SCENETAG_MOBILITY_HOME = "a-MobilityHome";
    public static final String SCENETAG_DRIVER_ROUTE_TRACKING = "a-DriverRouteTracking";
    public static final String SCENETAG_DRIVER_ROUTE_BBREAKS = "a-DriverRouteBBreaks";
    public static final String SCENETAG_DRIVER_ROUTE_DETAILS = "a-DriverRouteDetails";
    public static final String SCENETAG_DRIVER_ROUTE_CONFIRMLOCATION = "a-DriverRouteConfirmLocation";
    public static final String SCENETAG_DRIVER_ROUTE_SEND = "a-SendDriverRoutes";
    public static final String SCENETAG_NEW_MANUAL_DRIVER_ROUTE = "a-NewManualDriverRoute";
    public static final String SCENETAG_SELECT_DATETIME_RANGE = "a-SelectDatetimeRange";
    public static final String SCENETAG_SEARCH_ON_MAP = "a-LocateOnMap";


    /**
     * State ids are the keys of the switch in changeState and the values stored in navStack. They
     * are compared by value everywhere: navStack.search, _getStateDebugName and
     * _isOnboardingState. Each id therefore needs a value no other STATE_ constant uses; gaps in
     * the numbering carry no meaning.
     */
    public static final int STATE_INITIALIZING=0;

    /**
     * _setBaseNavStack pushes the bare literal 1 rather than this constant, so renumbering
     * STATE_HOME means updating that call as well.
     */
    public static final int STATE_HOME=1;
    public static final int STATE_LOGIN=2;
    public static final int STATE_SIGNUP_1 =3;
    public static final int STATE_SIGNUP_CODE =5;
    public static final int STATE_USERPROFILE =6; //Mi cuenta

    /**
     * Booking confirmation needs a current booking. validateTransition redirects to STATE_HOME
     * with a validated alternative when getCurrentBooking is null. It applies the same rule to
     * STATE_STD_BOOKING_BREAKS and STATE_TRANSFER_BOOKING_WALLET_SUMMARY.
     */
    public static final int STATE_BOOKINGCONFIRMATION =8;
    public static final int STATE_TOS =44;
    public static final int STATE_DEEPLINKLOGIN =45;
    public static final int STATE_HOMEMAPCONFIG =47;
    public static final int STATE_BOOKINGSUMMARY =42;

    /**
     * STATE_WEB has package visibility while its neighbours are public, so only classes in this
     * package can name it.
     */
    static final int STATE_WEB =16;
    public static final int STATE_LEGAL =52;
    public static final int STATE_USER_DOCS =51;
    public static final int STATE_DELETEACCOUNTCONFIRM =54;
    public static final int STATE_DELETEACCOUNTINFO =53;
    public static final int STATE_CONFIRM_ADDRESS =55;
    public static final int STATE_TRANSITPLANNER =56;
    public static final int STATE_WEB_AUTHORIZATION =33;
    public static final int STATE_TRANSFER_BOOKING_WALLET_SUMMARY =46;
    public static final int STATE_TRANSFER_SETUPPRODUCTTYPETFEATURES =58;

    /**
     * STATE_HOME3 builds StdHomeScene3 directly, whereas STATE_HOME asks UICustomization for its
     * home scene.
     */
    public static final int STATE_HOME3=40;
    public static final int STATE_EDIT_PRE_BOOKING =25;
    public static final int STATE_STD_FAV_ADDRESSES =23;

    /**
     * These two ids are redirect states. Their cases put a booking into a new extras map and
     * re-enter changeState for STATE_STD_BOOKINGDETAILS. Both are on the no-push list in
     * _shouldTryToPushStateInStack, so leaving them pushes nothing.
     */
    public static final int STATE_NEXT_BOOKING_DETAILS=26;
    public static final int STATE_NEXT_PENDING_RATING_BOOKING_DETAILS=31;
    public static final int STATE_SELECT_DATETIME=39;
    public static final int STATE_SELECT_DATETIME_RANGE =32;

    public static final int STATE_PLANNER=41;

    /**
     * Leaving STATE_SEARCH_ON_MAP pushes nothing, so Back from the scene that follows skips the
     * map picker.
     */
    public static final int STATE_SEARCH_ON_MAP =43;

    public static final int STATE_STD_PAYMENTPROFILES=27;
    public static final int STATE_STD_EDITPAYMENTPROFILE=28;
    public static final int STATE_STD_EDITBOOKING=29;
    public static final int STATE_STD_SELECTPAYMENTPROFILE=30;
    public static final int STATE_STD_PAYMENTMETHODS=9;
    public static final int STATE_STD_ADDAUTHORIZATION=10;
    public static final int STATE_STD_ADDRESSSELECTOR=11;
    public static final int STATE_STD_BOOKINGDETAILS=13;
    public static final int STATE_STD_HELP=14;
    public static final int STATE_STD_BOOKING_BREAKS=17;
    public static final int STATE_STD_HISTORICBOOKINGLIST=24;
    public static final int STATE_STD_CHANGEPASS=21;
    public static final int STATE_STD_ADDPAYMENTMETHOD =22;
    public static final int STATE_STD_WALLET_MOVEMENTS=38;
    public static final int STATE_STD_ADDCARD=19;
    public static final int STATE_STD_SETTINGS=20;
    /**
     * The onboarding ids 550 to 557 are matched as a numeric range in _isOnboardingState. Any new
     * id placed inside that range becomes an onboarding state, which validateTransition hides from
     * logged-in users.
     */
    public static final int STATE_IMB_ONBOARD_START =550;
    /**
     * Id 560 lies outside the 550 to 557 range, so _isOnboardingState names it explicitly.
     */
    public static final int STATE_IMB_ONBOARD_LOGIN =560;
    public static final int STATE_IMB_ONBOARD_PHONE =551;
    public static final int STATE_IMB_ONBOARD_VALPHONE =552;
    public static final int STATE_IMB_ONBOARD_EMAIL =553;
    public static final int STATE_IMB_ONBOARD_AUTHCODE =556;
    public static final int STATE_IMB_ONBOARD_PASS =554;
    public static final int STATE_IMB_ONBOARD_NAME =555;
    public static final int STATE_IMB_ONBOARD_TOS =557;

    public static final int STATE_STD_PAYMENTPROFILEDETAILS=35;

    public static final int STATE_STD_PAYMENT_CONFIG=34;
    public static final int STATE_STD_PAYMENT_DEBT=37;

    public static final int STATE_STD_RECHARGE_WALLET=36;

    /**
     * Parking states use 100 to 112. STATE_STD_PARKINGBOOKING_SUMMARY and
     * STATE_STD_ONSTREETPARKING_LINK are on the no-push list, so Back does not return to them.
     */
    public static final int STATE_STD_NEWPARKINGBOOKINGWEB =100;
    public static final int STATE_STD_PARKINGBOOKINGDETAILS =101;
    public static final int STATE_STD_NEWPARKINGBOOKING =102;
    public static final int STATE_STD_PARKING_LIST =103;
    public static final int STATE_STD_PARKING_DETAIL =104;
    public static final int STATE_STD_SELECT_VEHICLE_FOR_PARKING =105;
    public static final int STATE_STD_NEW_VEHICLE =106;
    public static final int STATE_STD_PARKINGBOOKING_EXTRAFIELDS =107;
    public static final int STATE_STD_PARKINGBOOKING_BOOKINGBREAKS =108;
    public static final int STATE_STD_PARKINGBOOKING_SUMMARY =109;
    public static final int STATE_STD_PARKINGBOOKING_BREAKSBYUUID =110;
    public static final int STATE_STD_ONSTREETPARKING_LINK =111;
    public static final int STATE_PARKING_OPENDOOR =112;

    public static final int STATE_SET_CARD_TO_INCOMPLETE_PROFILE =57;
    public static final int STATE_PROMOS=48;
    public static final int STATE_PROMOINVITE=49;

    /**
     * Qoob ids sit just below the onboarding range. Any id from 550 to 557 added later would be
     * treated as onboarding.
     */
    public static final int STATE_QOOB_SELECTVEHMODEL =500;
    public static final int STATE_QOOB_HOME =501;
    public static final int STATE_QOOB_BOOKINGDETAIL =502;
    public static final int STATE_QOOB_SCANQR =503;

    /**
     * STATE_TRANSIT_HOMEMAP is declared before the home id although it is numbered after it.
     * STATE_TRANSIT_QR_SCANNER and STATE_TRANSIT_ERROR are not pushed when left.
     */
    public static final int STATE_TRANSIT_HOMEMAP =306;
    public static final int STATE_TRANSIT_HOME =300;
    public static final int STATE_TRANSIT_QR_SCANNER =301;
    public static final int STATE_TRANSIT_PURCHASESUMMARY =302;
    public static final int STATE_TRANSIT_TICKETDETAIL=303;
    public static final int STATE_TRANSIT_ERROR=304;
    public static final int STATE_TRANSIT_PLAN=305;
    public static final int STATE_TRANSIT_SELECT_TITLES=307;
    public static final int STATE_TRANSIT_BYTITLE_PURCHASE_SUMMARY=308;
    public static final int STATE_TRANSIT_TICKETS_LIST =309;
    public static final int STATE_TRANSIT_SELECT_TITLESERVICES =310;
    public static final int STATE_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES=311;
    public static final int STATE_TRANSIT_CHECKTICKET_SCANQR =312;
    public static final int STATE_TRANSIT_CHECKTICKET_TICKETLIST =313;
    public static final int STATE_TRANSIT_BBREAKS =314;

    public static final int STATE_MOBILITY_DRIVERLICENSE =400;
    public static final int STATE_MOBILITY_IDCARD =401;
    public static final int STATE_MOBILITY_POSTALADDRESS =402;
    public static final int STATE_MOBILITY_BIRTHDATE =403;
    public static final int STATE_MOBILITY_IDCARDNUMBER =404;
    public static final int STATE_MOBILITY_HOME =410;
    public static final int STATE_MOBILITY_BBREAKS =411;
    public static final int STATE_MOBILITY_BOOKING_BY_QR_SCANNER =412;

    public static final int STATE_DRIVER_ROUTE_TRACKING =200;
    public static final int STATE_DRIVER_ROUTE_BBREAKS =202;
    public static final int STATE_NEW_MANUAL_DRIVER_ROUTE =201;
    public static final int STATE_DRIVER_ROUTE_DETAILS =203;
    public static final int STATE_DRIVER_ROUTE_CONFIRMLOCATION =205;
    public static final int STATE_DRIVER_ROUTE_SEND =204;

    /**
     * Test states build their scenes without usage tracking. The Debug group of the navigation
     * menu opens them through navigationController.
     */
    public static final int STATE_TEST_STYLES =900;
    public static final int STATE_TEST_BLE_BEACONS =901;
    public static final int STATE_TEST_BUILTIN_ROUTES =902;

    /**
     * Message types choose the dialog icon in showAlert and are also passed as the icon argument
     * of UICustomization.makeCustomToast. A value outside 0 to 3 gives an alert with no icon.
     */
    public static final int MSGTYPE_INFO_NEUTRAL =0;
    public static final int MSGTYPE_INFO_OK =1;
    public static final int MSGTYPE_WARNING =2;
    public static final int MSGTYPE_ERROR =3;

    /**
     * Permission request codes. onRequestPermissionsResult acts itself only on
     * REQUEST_PERMISSION_LOCATION_STARTTRACKING, plus any fine location denial, and then hands
     * every result unchanged to the current scene, which matches the other codes.
     */
    public static final int REQUEST_PERMISSION_LOCATION_STARTTRACKING =1;
    public static final int REQUEST_PERMISSION_LOCATION_DRIVERROUTES =2;
    public static final int REQUEST_PERMISSION_CAMERA_QRSCAN =3;
    public static final int REQUEST_PERMISSION_READEXTSTORAGE_DOCUMENTPHOTO =4;
    /**
     * Used both for the Bluetooth permission set on API 31 and later and for the fine location
     * request on earlier versions. A result with this code can therefore carry either set of
     * permission names.
     */
    public static final int REQUEST_PERMISSION_LOCATION_BLUETOOTH =5;


    /**
     * Activity result codes. REQUEST_PICK_IMAGE shares 4 with a permission code and
     * REQUEST_VOICE_INPUT shares 2. They do not clash because Android delivers activity results to
     * onActivityResult and permission results to onRequestPermissionsResult.
     */
    private static final int REQUEST_PICK_IMAGE =4;

    private static final int REQUEST_VOICE_INPUT =2;
    public static final int REQUEST_GOOGLEPLAYSERVICES_ERRORDIALOG =3;

	// transient data

	// estatico para que sobreviva a la recreacion del controlador
	private static volatile ControllerService service;
	/**
	 * Set by ShareRouteServiceConnection when the binding completes, and also copied from
	 * AppController in onAppReady. It is cleared only in the connection's onServiceDisconnected.
	 * isShareRouteServiceConnected and appCloseDueToACrash test it for null.
	 */
	private static volatile ShareRouteService shareRouteService;

	/**
	 * A new connection object is created by startShareRouteService for each binding.
	 * _closeShareRouteService unbinds through it only when it is non-null, and still stops the
	 * service either way.
	 */
	private volatile ShareRouteServiceConnection sharedRouteServiceConnection;
	/**
	 * Service references are static, so every controller instance shares the last bound service.
	 * Static, so all controller instances share one service reference. Volatile, so a value
	 * written on one thread is seen by readers on others.
	 */
	private static volatile RecordDriverRouteService recordRouteService;

	/**
	 * Static like the service it binds, so stopRecordDriverRouteService unbinds whichever
	 * connection was made last by any controller instance.
	 */
	private static volatile RecordDriverRouteServiceConnection recordDriverRouteServiceConnection;
	/**
	 * Set in asyncInit. While it is null, __isAppControllerAvailable is false and
	 * validateTransition redirects every request except STATE_INITIALIZING.
	 */
	private volatile AppController appController;

	/**
	 * Built in asyncInit around this controller. Scenes, menu actions and callbacks call its goto
	 * methods, which in turn call changeState.
	 */
	private volatile UINavigationController navigationController;

	/**
	 * Created and initialised in asyncInit. onUserLogout tests it for null before use, so a logout
	 * before init does not throw.
	 */
	private UIConfigManager uiConfigManager;

	/**
	 * Shows the offline and missing location permission overlays. The callbacks that use it test
	 * for null because it exists only after asyncInit has run.
	 */
	private UIOverlayManager overlayManager;

	/**
	 * True for the whole of asyncInit. onServiceConnected and onServiceControllerStatusChanged
	 * skip onAppReady while it is set, which leaves the call to asyncInit after its splash wait.
	 */
	private boolean runningInit;

	// LOGICA PRINCIPAL

	// Estado (transitorio)
	/**
	 * 0 is the starting value and has no case below. It is the state pushed if the very first
	 * transition asks for a push.
	 * onAppReady treats state 0 as a launch from a clean state.
	 */
	private int state = STATE_INITIALIZING;
	// Extras asociados/requeridos por el estado
	private HashMap<String, Object> extras = null;

	// pila de estados a los que ir si se pulsa atras. En cada estado se apila el estado y
	// los extras utilizados
	private volatile NavStack navStack = new NavStack();

	// MANAGERS
	private SoundManager soundManager;

	/**
	 * Local booking id read from the taxiTrackingAvail launch extra. onAppReady consumes it by
	 * resetting it to 0. When the booking is found, it also clears bookingToShowOnStart, so only
	 * the tracking booking opens.
	 */
	private long trackingToShowOnStart; // para abrir pantalla con tracking especial
	/**
	 * Local booking id read from the bookingupdated launch extra. It is used only when no tracking
	 * id is pending and is reset to 0 once read.
	 */
	private long bookingToShowOnStart; // para abrir pantalla con un booking en particular

	/**
	 * Read by scenes through isAddressToEditIsDestination. Every startNewBooking variant sets it
	 * back to false before creating a booking.
	 */
	private boolean addressToEditIsDestination;

	// USO INTERNO
	// Para comprobar el estado del GPS
	private boolean alertAboutDisabledLocationProvider = true;

	// USO INTERNO
	// Para comprobar el estado de la sincronizacion de bookings
	private boolean bookingsSynchronized = false;

	/**
	 * Counts Back key releases inside the app update dialog; the fourth release dismisses it.
	 * Nothing in this class resets the counter, so releases made in an earlier update dialog count
	 * toward a later one.
	 */
	private int skipRequiredUpdateCounter = 0;

	/**
	 * Set true at the top of onAppReady and false in onServiceDisconnected. It keeps onAppReady
	 * from running twice and gates all link handling in appStartedFromExternalIntent.
	 */
	private volatile boolean serviceReady = false;

	/**
	 * Holds a target state id; its starting value 2 is STATE_LOGIN's id. The paired extras field
	 * below starts as null.
	 */
	private volatile int onAcceptBasicTermsTargetState = 2;

	private volatile HashMap<String, Object> onAcceptBasicTermsTargetExtras = null;
	/**
	 * Starts at -1, so the first _changeScene applies the scene's soft input mode unless the scene
	 * itself reports -1. After that, the window is touched only when the mode actually changes.
	 */
	private volatile int currentWindowSoftInputMethod = -1;


	/**
	 * Starts ControllerService as a started service so it outlives the binding that asyncInit
	 * makes. When the app is in the background, startService throws IllegalStateException on
	 * recent Android versions. That is logged and swallowed, so startup carries on and relies on
	 * the bind alone.
	 */
	@Override
	protected void startServices()
	{
		Debug.i("Starting service...");

		Intent intent = new Intent(context, ControllerService.class);

		try
		{ context.startService(intent);}
		catch (IllegalStateException ise)
		{
			Debug.e("Cannot start service in this state. Is activity in background?", ise);
		}
	}

	/**
	 * Must not run on the UI thread: it sleeps for the splash and can block about 12 seconds in
	 * __ensureServiceReady. The navigation controller and AppController are created before the
	 * bind so that an early connection finds them. runningInit keeps onServiceConnected from
	 * calling onAppReady while the managers below are still being set up.
	 */
	@Override
	protected void asyncInit(Bundle savedInstanceState)
	{
		runningInit = true;
		// t0 marks the start, so the splash wait below subtracts the time already spent on setup.
		long t0 = System.currentTimeMillis();

		Debug.i("Starting app...");

		if (Debug.DEBUG) Debug.d("--app TUIController.asyncInit: Conectando servicio");

		navigationController = new UINavigationController(this);
		appController = AppController.getInstance(context, this);

		Intent intent = new Intent(context, ControllerService.class);
		// BIND_AUTO_CREATE creates ControllerService if needed. onServiceConnected later stores
		// the static service reference that __ensureServiceReady polls.
		context.bindService(intent, this, Context.BIND_AUTO_CREATE);


		// The three managers each receive this controller in init. Callbacks that use them check
		// for null because the service may already be calling back before these lines run.
		uiConfigManager = new UIConfigManager();
		uiConfigManager.init(this);

		overlayManager = new UIOverlayManager();
		overlayManager.init(this);

		soundManager = new SoundManager();
		soundManager.init(this);

		runOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				// Locks the lateral menu closed when the customization disables it. This is posted
				// to the UI thread because it touches views.
				if (navMenuController != null)
					if (getUICustomization() != null && !getUICustomization().enableLateralNavigationMenu())
						navMenuController.lockMenuClosed();

			}
		});

		//*********************************************************

		// tiempo minimo de splash
		long minSplashScreenTimeMillis = getAppCustomization().getUICustomization().getMinSplashScreenTimeMS();
		long currentMillis = System.currentTimeMillis();

		// Pads the splash up to the customization's minimum. With a 2000 ms minimum and 500 ms
		// already spent, the thread sleeps 1500 ms; an interrupt just ends the wait early.
		// Afterwards __ensureServiceReady blocks for the service, and onAppReady runs here only if
		// serviceReady is not already set.
		if (currentMillis - t0 < minSplashScreenTimeMillis)
		{
			try
			{ Thread.sleep(minSplashScreenTimeMillis-(currentMillis-t0)); }

			catch (Exception e)
			{}
		}

		//*****************************

		// esperar a que el servicio este en funcionamiento

		if (__ensureServiceReady() && !serviceReady)
			onAppReady();

		// uiCreated is raised only after the wait and runningInit is dropped last. From then on a
		// later onServiceConnected can start onAppReady itself, and _commonStart rebinds on each
		// appStart.
		this.uiCreated = true;
		this.runningInit = false;
	}

	/**
	 * Polls the static service every 300 ms until it exists and reports status 2. On success it
	 * returns true; on timeout it returns false, and asyncInit then does not call onAppReady.
	 */
	@Override
	protected boolean __ensureServiceReady()
	{
		int counter = 0;

		while (true)
		{
			// Status 2 is the value every readiness test in this class uses: here, in
			// __isServiceAvailable and in onServiceControllerStatusChanged.
			if (service != null)
				if (service.getServiceStatus() == 2)
					break;

			try { Thread.sleep(300); }
			catch (InterruptedException ie) {}

			counter++;

			// The counter rises after each 300 ms sleep and the loop gives up once it passes 40.
			// That is after 41 sleeps, about 12.3 seconds, not counting time spent in
			// getServiceStatus.
			if (counter > 40)
			{
				if (Debug.DEBUG) Debug.w("TUIController.__ensureServiceReady: TIMEOUT!");
				return false;
			}
		}

		return true;
	}

	@Override
	protected boolean __isServiceAvailable()
	{
		// Non-blocking form of the readiness test: same null and status 2 check, with no waiting.
		return (service != null && service.getServiceStatus() == 2);
	}

	@Override
	protected boolean __isAppControllerAvailable()
	{
		return this.appController != null;
	}

	/**
	 * Crash teardown: stops the share route service and unbinds and stops ControllerService when
	 * their static references are set. The record and upload services are left alone here.
	 */
	@Override
	protected void appCloseDueToACrash()
	{
		if (shareRouteService != null)
			_closeShareRouteService();

		if (service != null)
			_closeService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back hides the keyboard first and then goes to the scene or to the state table. The
		// return value tells the caller whether the key was consumed. Keys other than Back go to
		// the current scene.
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{

			hideSWKeyboard();

			boolean hijackedEvent = false;

			// A back-capable scene owns Back entirely. Its onBack result is returned as is, and
			// the state list below is not consulted even when onBack returns false.
			if(currentScene!=null && currentScene instanceof IBackCapableScene)
			{
				hijackedEvent = processSceneInternalBackAction();
			}

			else
				switch (state)
				{
					// estados en los que atras vuelve al estado anterior
					case STATE_LOGIN:
					// Listed states go back one step on Back. Any state not listed, such as
					// STATE_HOME, leaves hijackedEvent false, so the key is reported as not
					// consumed.
					case STATE_SIGNUP_1:
					case STATE_SIGNUP_CODE:
					case STATE_BOOKINGCONFIRMATION:
					case STATE_STD_PAYMENTMETHODS:
					case STATE_STD_ADDAUTHORIZATION:
					case STATE_STD_ADDRESSSELECTOR:
					case STATE_STD_BOOKINGDETAILS:
					case STATE_STD_HELP:
					case STATE_WEB:
					case STATE_STD_BOOKING_BREAKS:
					case STATE_STD_ADDCARD:
					case STATE_STD_SETTINGS:
					case STATE_STD_CHANGEPASS:
					case STATE_STD_ADDPAYMENTMETHOD:
					case STATE_STD_FAV_ADDRESSES:
					case STATE_STD_HISTORICBOOKINGLIST:
					case STATE_EDIT_PRE_BOOKING:
					case STATE_NEXT_BOOKING_DETAILS:
					case STATE_STD_PAYMENTPROFILES:
					case STATE_STD_EDITPAYMENTPROFILE:
					case STATE_STD_EDITBOOKING:
					case STATE_STD_SELECTPAYMENTPROFILE:
					case STATE_NEXT_PENDING_RATING_BOOKING_DETAILS:
					case STATE_SELECT_DATETIME_RANGE:
					case STATE_STD_PAYMENTPROFILEDETAILS:
					case STATE_STD_RECHARGE_WALLET:
					case STATE_STD_WALLET_MOVEMENTS:
					case STATE_SELECT_DATETIME:
					case STATE_STD_NEWPARKINGBOOKINGWEB:
					case STATE_STD_PARKINGBOOKINGDETAILS:
					case STATE_STD_PARKING_LIST:
					case STATE_STD_PARKING_DETAIL:
					case STATE_STD_SELECT_VEHICLE_FOR_PARKING:
					case STATE_STD_NEW_VEHICLE:
					case STATE_STD_PARKINGBOOKING_EXTRAFIELDS:
					case STATE_STD_PARKINGBOOKING_BOOKINGBREAKS:
					case STATE_STD_PARKINGBOOKING_SUMMARY:
					case STATE_STD_PARKINGBOOKING_BREAKSBYUUID:
					case STATE_STD_ONSTREETPARKING_LINK:
					case STATE_DRIVER_ROUTE_TRACKING:
					case STATE_NEW_MANUAL_DRIVER_ROUTE:
					case STATE_DRIVER_ROUTE_BBREAKS:
					case STATE_DRIVER_ROUTE_DETAILS:
					case STATE_DRIVER_ROUTE_SEND:
					case STATE_IMB_ONBOARD_START:
						// backToPrevState pops the previous state and rebuilds it. With an empty
						// stack it finishes the app instead.
						backToPrevState();
						hijackedEvent = true;
						break;
				}

			return hijackedEvent;
		}

		// Keys other than Back go straight to the current scene. This assumes a scene is already
		// installed.
		return currentScene.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key release is forwarded to the current scene, Back included.
		return currentScene.onKeyUp(keyCode, event);
	}

	//----------------------------------------------------------------------------------- ON NAVIGATE UP
	@Override
	public boolean onNavigateUp()
	{
		// Takes a local copy so the type check and the call see the same scene even if
		// currentScene is replaced meanwhile.
		Scene currentScene = this.currentScene;

		if(currentScene!=null)
			if(currentScene instanceof INavigateUpCapableScene)
				((INavigateUpCapableScene)currentScene).onNavigateUp();
			else
				defaultNavigateUp(currentScene);
		else
			return false;

		// Returns true whenever a scene exists, even when defaultNavigateUp finds no parent and
		// does nothing.
		return true;
	}

	/**
	 * Fallback Up behaviour for scenes that do not implement INavigateUpCapableScene; it reads the
	 * parent id the scene declares.
	 */
	public void defaultNavigateUp(Scene currentScene)
	{
		// vamos a la escena padre? (si la tiene)

		int parentState = currentScene.getParentSceneId();

		// A parent id below 0 means the scene has no parent. The change is validated but does not
		// push, so the child scene is not left in the back history.
		if(parentState>=0)
			changeState(parentState, null,true, false);
	}

	//**************************************************************** LIFE CYCLE RELATED METHODS

	@Override
	public void appPause()
	{
		// The base class handles the pause first, then the scene is paused. appResume below
		// mirrors this order.
		super.appPause();

		if (this.currentScene!=null)
			this.currentScene.pauseScene();
	}


	@Override
	public void appResume()
	{
		super.appResume();

		if (this.currentScene!=null)
			this.currentScene.resumeScene();

	}

	@Override
	public void appStart()
	{
		super.appStart();

		// _commonStart rebinds ControllerService on every start once the UI exists, since appStop
		// unbinds and stops it.
		_commonStart();
	}

	@Override
	public void appRestart()
	{
		super.appRestart();
	}

	/**
	 * Vuelve a conectarse al ControllerService si la UI ya esta creada
	 */
	private void _commonStart()
	{
		// Skipped until asyncInit has finished, because asyncInit makes the first bind itself.
		// Later starts need this bind because appStop dropped the previous one.
		if(this.uiCreated)
		{
			if(Debug.DEBUG) Debug.d("--app SpartanUIController._commonStart: Conectando servicio");
			Intent intent = new Intent(context, ControllerService.class);
			context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void appStop()
	{
		// Stopping the activity also stops UI-started location tracking and unbinds and stops
		// ControllerService. The static service field keeps its value, because Android does not
		// call onServiceDisconnected for an unbindService.
		super.appStop();

		if (appController != null)
			appController._stopLocationTrackingFromUI();


		// desconectarnos del ControllerService
		if (service != null)
			_closeService();
	}

	@Override
	public void appDestroy()
	{
		super.appDestroy();

		// Detaching the listener stops AppController from calling back into a controller whose
		// activity is gone.
		if (appController != null)
			appController.setAppControllerListener(null);

		// Releases the sound manager; the playSound methods dereference soundManager, so they must
		// not run after this.
		if (soundManager != null)
			soundManager.close();
	}

	/**
	 * Unbinds, then stops ControllerService. Each step has its own try block, so a failed unbind,
	 * for example when the service was not bound, still lets the stop go ahead.
	 */
	private void _closeService()
	{
		try
		{ context.unbindService(this); }
		catch (Exception e)
		{
			Debug.w("TUIController._closeService", e);
		}

		try
		{
			Intent intent = new Intent(context, ControllerService.class);
			context.stopService(intent);
		}
		catch (Exception e)
		{
			Debug.w("TUIController._closeService", e);
		}
	}

	@Override
	public void _closeShareRouteService()
	{
		if (sharedRouteServiceConnection != null)
		{
			try
			{ context.unbindService(sharedRouteServiceConnection); }
			catch (Exception e)
			{
				Debug.w("TUIController._closeShareRouteService", e);
			}
		}

		try
		{
			Intent intent = new Intent(context, ShareRouteService.class);
			context.stopService(intent);
		}
		catch (Exception e)
		{
			Debug.w("TUIController._closeShareRouteService", e);
		}
	}

	@Override
	public void appStartedFromExternalIntent(Intent intent)
	{
		if(Debug.DEBUG) Debug.d("--appStartedFromExternalIntent--Intent: "+intent);

		// Every branch requires serviceReady, so an intent that arrives before onAppReady is
		// ignored here. A launch intent is still read separately by onAppReady through getIntent.
		if (serviceReady && InternalLinks.isLoadPersonalWalletLink(intent))
			InternalLinks.processLoadPersonalWallet(this);
		else
			if (serviceReady && InternalLinks.isAppRatingLink(intent))
				InternalLinks.processAppRatingRequest(this);
			else
				if (serviceReady && InternalLinks.isAppTOSLink(intent))
					showTOS();
				else
					if (serviceReady && InternalLinks.isAppPrivacyLink(intent))
						showPrivacyPolicy();
					else
						if (serviceReady)
					{
						// isStartup is false here, so referral code links are ignored in
						// _processFirebaseDeeplinks. Afterwards the newest unexpired unread
						// message, if any, is shown.
						_processFirebaseDeeplinks(false, intent, this);

						_checkForUnreadMessages();

					}
	}

	@Override
	public void appConfigurationChanged(Configuration newConfig)
	{
		if(Debug.DEBUG) Debug.d("--appConfigurationChanged!");
		// Rebuilds the current scene from the same state and extras after a configuration change.
		// repaintCurrentScene(false) passes false as the validate flag, so no redirect can happen
		// here.
		runOnUIThread(new Runnable() {
			@Override
			public void run()
			{ repaintCurrentScene(false); }
		});

	}

	/**
	 * Procesa el resultado del control de voz (2) o de la seleccion de imagen (4)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the voice input and image pick codes are handled. Results for any other request
		// code are ignored.
		if (requestCode == REQUEST_VOICE_INPUT)
			_processVoiceInputResult(resultCode, data);
		else
			if (requestCode == REQUEST_PICK_IMAGE)
				ImageUtils.onPickImageActivityResult(this, resultCode, data);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		// Passes the low-memory signal on to the bound service and then to the current scene,
		// after the base class has handled it.
		if (service != null)
			service.onLowMemory();

		if (currentScene != null)
			currentScene.onLowMemory();
	}

	//**************************************************************************

	@Override
	public Application getApplication()
	{
		return super.getApplication();
	}


	/**
	 * Finds the name of the STATE_ constant whose value equals state, for debug output. It reads
	 * the fields declared on the runtime class and keeps the first match, in the order reflection
	 * returns them, which Java does not guarantee.
	 */
	public String _getStateDebugName(int state)
	{
		Field[] fields = this.getClass().getDeclaredFields();

		String stateLabel = null;
		int i=0;

		while (stateLabel == null && i<fields.length)
		{
			try
			{
				Field f = fields[i];

				// Only names starting with STATE_ are compared, and getInt ignores its receiver
				// for static fields. Any reflection error stops the scan and yields the fallback
				// label.
				if (f.getName().startsWith("STATE_"))
					if (f.getInt(this) == state)
						stateLabel = f.getName();

				i++;
			}
			catch(Exception e)
			{
				break;
			}
		}

		// Example: state 301 gives STATE_TRANSIT_QR_SCANNER, while an id with no constant, such as
		// 999, gives state-999.
		if(stateLabel==null)
			stateLabel="state-"+state;

		return stateLabel;
	}

	//************************************************************************************* BACK TO PREV STATE

	private boolean _navigatingBack = false;	// activo mientras se vuelve al estado anterior

	/**
	 * Goes back one step by popping the top entry and rebuilding it with its saved extras. The
	 * change validates but does not push, so the state being left is discarded.
	 */
	public void backToPrevState()
	{
		if (!navStack.isEmpty())
		{
			NavState ns = navStack.pop();
			// The flag is raised only for the duration of the changeState call, so a scene's
			// constructor can ask _isNavigatingBack whether it is being rebuilt from history.
			_navigatingBack = true;
			changeState(ns.getState(), ns.getParams(),true,false);
			_navigatingBack = false;
			return;
		}

		// pila vacia: cerrar la app
		_finishApp();
	}

	public boolean _isNavigatingBack()
	{ return _navigatingBack; }

	public int getPrevStateId()
	{
		// Returns -1 when the stack is empty; otherwise returns the id on top without removing it.
		int id = -1;

		if (!navStack.isEmpty())
			id = navStack.peek().getState();

		return id;
	}

	public int getCurrentStateId()
	{
		return this.state;
	}

	/**
	 * Removes the entry at the index navStack.indexOf reports for that id. A negative index means
	 * the id is absent, and nothing changes.
	 */
	public void removeStateFromNavStack(int _state)
	{
		// borrar el estado especificado de la pila
		int i = navStack.indexOf(_state);

		if (i >= 0)
			navStack.remove(i);
	}

	public void _clearNavStack()
	{ navStack.clear(); }

	/**
	 * Resets history to a single STATE_HOME entry with no extras, so Back from the next scene
	 * lands on home.
	 */
	public void _setBaseNavStack()
	{
		navStack.clear();
		navStack.push(new NavState(1, null));
	}

	// FLOW CONTROL ***************************************************************************

	/**
	 * Cambio de estado
	 */

	void changeState(int newState, HashMap<String, Object> extras, boolean keepNavigation)
	{
		changeState(newState, extras, keepNavigation, true);
	}


	/**
	 * Nested static class, so it keeps only the explicit controller reference. It publishes the
	 * bound RecordDriverRouteService into the controller's static field and hooks the controller
	 * in as that service's UI listener.
	 */
	private static class RecordDriverRouteServiceConnection implements ServiceConnection {

		private TakseeUIController tuiController;

		public RecordDriverRouteServiceConnection(TakseeUIController cntrl)
		{
			this.tuiController = cntrl;
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
			// The binder type is checked before the cast, so a binder from a different service is
			// ignored instead of throwing.
			if (iBinder instanceof RecordDriverRouteService.LocalBinder)
			{
				TakseeUIController.recordRouteService = ((RecordDriverRouteService.LocalBinder) iBinder).getService();
				// The service receives both the UI listener and AppController. On disconnect the
				// listener is set back to null with the same AppController and the static
				// reference is cleared.
				TakseeUIController.recordRouteService.setUiListener(this.tuiController, tuiController.getAppController());
			}
		}

		public void onServiceDisconnected(ComponentName componentName)
		{
			if (TakseeUIController.recordRouteService != null)
			{
				TakseeUIController.recordRouteService.setUiListener(null, tuiController.getAppController());
				TakseeUIController.recordRouteService = null;
			}
		}
	}



	/**
	 * Same pattern as the record connection, for ShareRouteService: it sets and clears the static
	 * shareRouteService and its UI listener.
	 */
	private static class ShareRouteServiceConnection implements ServiceConnection {

		private TakseeUIController tuiController;

		public ShareRouteServiceConnection(TakseeUIController cntrl)
		{
			this.tuiController = cntrl;
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			if (iBinder instanceof ShareRouteService.LocalBinder)
			{
				shareRouteService = ((ShareRouteService.LocalBinder) iBinder).getService();
				shareRouteService.setUiListener(this.tuiController, tuiController.getAppController());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			if (shareRouteService != null)
			{
				shareRouteService.setUiListener(null, tuiController.getAppController());
				shareRouteService = null;
			}
		}
	}

	// ****************************************************************************** PUBLIC PROPERTIES
	// references

	private static volatile UploadPendingRoutesService uploadPendingRoutesService;

	/**
	 * Static connection created by startUploadPendingDriverRouteService;
	 * _unbindUploadPendingDriverRouteService unbinds through it when set.
	 */
	private static volatile UploadPendingRoutesServiceConnection uploadPendingRoutesServiceConnection;



	// constants

	public static final boolean USE_HOME3 = true;
	/**
	 * Usage event names and parameter keys for trackUsageEvent. The validation-failed pair is
	 * repeated as literals in trackUsageValidationErrorEvent.
	 */
	public static final String USAGEEVENTTAG_DUPLICATEBOOKING_CONFIRM = "[CREATENEW] PotentialBookingDuplicate";
	public static final String USAGEEVENTTAG_DUPLICATEBOOKING_CANCEL = "[CANCEL] PotentialBookingDuplicate";
	public static final String USAGEEVENTTAG_FAVADDRESS_ADD = "Favorite address - update"; // coincide con el siguiente
	public static final String USAGEEVENTTAG_FAVADDRESS_DELETE= "Favorite address - update";

	public static final String USAGEEVENTTAG_ADDRESSSELECTION2 = "AddressSelectionV2";
	public static final String USAGEEVENTPARAM_ADDRESSSELECTION_SECTION = "section";
	public static final String USAGEEVENTTAG_ADDRESSSELECTION = "AddressSelection";
	public static final String USAGEEVENTPARAM_ADDRESSSELECTION_ACTION = "action";
	public static final String USAGEEVENTPARAM_ADDRESSSELECTION_POSITION = "position";

	public static final String USAGEEVENTPARAM_PHONEPREFIX_SELECTED = "Prefix";
	public static final String USAGEEVENTTAG_PHONEPREFIX_SELECTED = "Prefix selected";

	public static final String USAGEEVENTPARAM_VALIDATION_FAILED_PATTERN = "Pattern";
	public static final String USAGEEVENTTAG_VALIDATION_FAILED = "Validation failed";

	public static final String USAGEEVENTTAG_BOOKINGLIST_ACTION = "a-Booking list action";

	public static final String USAGEEVENTTAG_BOOKINGDETAIL_ACTION = "a-BookingDetail";
	public static final String USAGEEVENTPARAM_BOOKING_ACTION = "action";

	public static final String USAGEEVENTPARAMVALUE_BOOKING_ACTION_REQUESTCALLFROMDRIVER = "requestCallFromDriver";

    /**
     * The core state switch. validate decides whether validateTransition may redirect the request.
     * tryToPushNewStateInTheStack decides whether the state being left may go onto navStack. Each
     * case reads its own extras keys, tracks a usage tag and builds at most one scene. Cases whose
     * required extras are missing build nothing, yet the new id and extras have already been
     * stored before the switch.
     */
    void changeState(int newState, HashMap<String, Object> _extras, boolean validate, boolean tryToPushNewStateInTheStack) {

        // Without a bound ControllerService the request is dropped, not queued. onAppReady opens
        // the first scene itself once the service is ready.
        if (service == null) {
            return;
        }

        TransitionValidationResult validationResult;
        if (validate) {
            validationResult = validateTransition(newState, _extras);
        } else {
            validationResult = null;
        }

        // A failed validation re-enters changeState for the alternative id. The redirect is
        // validated only if the result asks for it and keeps the original push flag.
        if ((validationResult != null) && (!validationResult.isValidated())) {
            // An alternative id of 0 or less means no redirect: the request is abandoned and state
            // and scene stay unchanged. This is what happens to the STATE_INITIALIZING (0)
            // redirect given when AppController is missing; only the stack clear inside
            // validateTransition takes effect.
            if (validationResult.getAlternativeScene() > 0) {
                if (validationResult.getValidationErrorMessageId() != 0) {
                    // The optional message is shown as a neutral toast before the redirect.
                    this.showToast(validationResult.getValidationErrorMessageId(), true, MSGTYPE_INFO_NEUTRAL);
                }
                // Example: a logged-out user asking for STATE_STD_SETTINGS while access without
                // login is off gets STATE_LOGIN with needsValidateAlternative false, so login is
                // built without a second check.
                this.changeState(validationResult.getAlternativeScene(), null, validationResult.needsValidateAlternative(), tryToPushNewStateInTheStack);
            }
        } else {
            // Stack edits, the state and extras swap and scene building all run under the shared
            // lock. The listener dispatchers further down take the same lock, so they cannot
            // interleave with a scene switch. The lock is reentrant, so the redirect cases that
            // call changeState again do not deadlock.
            synchronized (this.lock) {

                //Processamos a nova activity para ver se a mesma deve ir para a Stack ou limpá-la.
                boolean stackEmptied = this._processNewStateInStack(newState, _extras);

                // The push decision looks at the state being left, this.state, not at newState. No
                // push happens when the stack was just trimmed, so returning to an earlier state
                // does not also stack the state being left.
                if (this._shouldTryToPushStateInStack(this.state, (tryToPushNewStateInTheStack && !stackEmptied))) {

                    //Insertamos la activity actual en la Stack.
                    this._pushCurrentState(this.state, this.extras);

                }

                // State and extras are replaced before the switch, so the new scene,
                // repaintCurrentScene and _updateCurrentMobilityMapSceneExtras all see the new
                // values.
                this.state = newState;
                this.extras = _extras;

                switch (this.state) {
                    case STATE_LOGIN: {
                        // Login case. trackUsageScene gets the same text as SCENETAG_LOGIN. The
                        // scene is chosen between the onboarding welcome and the customized login,
                        // and both receive any deeplink data.
                        trackUsageScene("a-Login");
                        boolean ignoreOnboarding = false;
                        if (_extras != null) {
                            // Presence is checked first because unboxing an absent loginIgnOnboard
                            // value would throw NullPointerException.
                            ignoreOnboarding = (_extras.get("loginIgnOnboard") != null) && ((boolean) _extras.get("loginIgnOnboard"));
                        }

                        // When the onboarding flow is on, STATE_LOGIN shows ImbOnboardingScene,
                        // the same scene STATE_IMB_ONBOARD_START builds, unless loginIgnOnboard is
                        // true.
                        if (this.useImbOnboarding() && !ignoreOnboarding ) {
                            DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                            this._changeScene(new ImbOnboardingScene(this,deeplinkData));
                        } else {
                            DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                            // Without the onboarding flow, or with loginIgnOnboard set, the login
                            // scene comes from UICustomization with the deeplink data, which may
                            // be null.
                            this._changeScene(getUICustomization().buildNewLoginScene(this,deeplinkData));
                        }

                        break;
                    }
                    case STATE_SIGNUP_1: {
                        trackUsageScene("a-SignUp - Step 1");
                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        // The whole extras map goes to the signup builder along with the deeplink
                        // data, so callers can pass builder-specific keys.
                        this._changeScene(getUICustomization().buildNewSignUpScene(this, _extras,deeplinkData));
                        break;
                    }
                    case STATE_SIGNUP_CODE: {
                        trackUsageScene("a-SignUp - Step 3");
                        this._changeScene(getUICustomization().buildNewSignUpConfirmationCodeScene2(this));
                        break;
                    }
                    case STATE_USERPROFILE: {
                        trackUsageScene("a-UserAccount");
                        // The user profile builder receives the raw extras map, which may be null.
                        this._changeScene(getUICustomization().buildNewUserProfileScene(this, _extras));
                        break;
                    }
                    case STATE_HOME: {
                        trackUsageScene("a-Home");
                        // The customized home scene receives the raw extras. validateTransition
                        // may already have sent a request for home elsewhere: to phone validation,
                        // a pending rating or login.
                        this._changeScene(getUICustomization().buildNewHomeScene(this, _extras));
                        break;
                    }
                    case STATE_STD_BOOKINGDETAILS: {
                        trackUsageScene("a-BookingDetail");
                        // The booking under key b may be absent, and the builder then receives
                        // null. STATE_NEXT_BOOKING_DETAILS can produce that case when
                        // getNextBooking finds no alive booking.
                        Booking bookingDetail = null;
                        if (_extras != null) {
                            bookingDetail = (Booking) _extras.get("b");
                        }

                        this._changeScene(getUICustomization().buildNewBookingDetailsScene(this, bookingDetail));
                        break;
                    }
                    case STATE_BOOKINGCONFIRMATION: {
                        trackUsageScene("a-Booking - Step 2");
                        this._changeScene(getUICustomization().buildNewBookingConfirmationScene(this));
                        break;
                    }
                    case STATE_STD_HELP: {
                        trackUsageScene("a-Help");
                        this._changeScene(getUICustomization().buildNewHelpScene(this));
                        break;
                    }
                    case STATE_STD_PAYMENTMETHODS: {
                        trackUsageScene("a-PaymentMethodSelection");
                        StdPaymentMethodsScene.OnPaymentMethodSelectionListener pmlistener = null;
                        if (_extras != null) {
                            // Listener under pmlst; it may be null, in which case the scene gets
                            // no selection callback.
                            pmlistener = (StdPaymentMethodsScene.OnPaymentMethodSelectionListener) _extras.get("pmlst");
                        }
                        this._changeScene(new StdPaymentMethodsScene(this, pmlistener));
                        break;
                    }
                    case STATE_STD_ADDAUTHORIZATION: {
                        trackUsageScene("a-AddAuthorization");
                        this._changeScene(getUICustomization().buildNewAddAuthorizationScene(this));
                        break;
                    }
                    // Address selector. Every key is optional, and each one has a default applied
                    // here or at the constructor call.
                    case STATE_STD_ADDRESSSELECTOR: {
                        trackUsageScene("a-AddressSelection");
                        String title = null;
                        BookingAddress searchedAddress = null;
                        AddressSelectionListener aslistener = null;
                        Location referenceLocation = null;
                        Boolean isDest = false;
                        // The boxed locals start with defaults, but the map lookups below
                        // overwrite them with null when a key is absent. That is why the
                        // constructor call tests each one for null again.
                        Long idpayacc = 0L;
                        Boolean enaMapSearch = false;
                        double lat = 0;
                        double lon = 0;
                        if (_extras != null) {
                            title = (String) _extras.get("title");
                            searchedAddress = (BookingAddress) _extras.get("searchAdd");
                            referenceLocation = (Location)_extras.get("refloc");
                            aslistener = (AddressSelectionListener) (_extras.get("aslistener"));
                            isDest = (Boolean) (_extras.get("isDest"));
                            idpayacc = (Long) (_extras.get("idPayAcc"));
                            enaMapSearch = (Boolean) (_extras.get("enaMapSearch"));
                            // Destination coordinates come as Double under destlat and destlon and
                            // fall back to 0.0 each, so a missing pair reaches the scene as 0, 0.
                            Double olat = (Double)_extras.get("destlat");
                            lat = olat != null ? olat.doubleValue() : 0.0d;
                            Double olon = (Double)_extras.get("destlon");
                            lon = olon != null ? olon.doubleValue() : 0.0d;
                        }

                        // A missing title falls back to the common select-address string.
                        if (title == null) {
                            title = getString(R.string.common_selectAddress);
                        }

                        // Example: extras holding only isDest true give the default title, no
                        // searched address, listener or reference location, isDest true, payment
                        // account 0, map search false and coordinates 0, 0.
                        this._changeScene(getUICustomization().buildNewAddressSelectorScene(this, title, searchedAddress, aslistener, referenceLocation, (isDest == null ? false : isDest), (idpayacc == null ? 0L : idpayacc), (enaMapSearch == null ? false : enaMapSearch),lat, lon));
                        break;
                    }
                    // These states build fixed scene classes directly rather than through
                    // UICustomization, so a customization cannot swap them.
                    case STATE_STD_HISTORICBOOKINGLIST: {
                        trackUsageScene("a-rideHistory");
                        this._changeScene(new HistoricBookingsScene2(this));
                        break;
                    }
                    case STATE_STD_FAV_ADDRESSES: {
                        trackUsageScene("a-FavAddresses");
                        this._changeScene(new FavAddressesScene2(this));
                        break;
                    }
                    case STATE_STD_ADDPAYMENTMETHOD: {
                        trackUsageScene("a-AddPaymentMethod");
                        this._changeScene(new StdAddPaymentMethodScene2(this));
                        break;
                    }
                    case STATE_STD_CHANGEPASS: {
                        trackUsageScene("a-ChangePass");
                        this._changeScene(new StdChangePassScene2(this));
                        break;
                    }
                    case STATE_STD_SETTINGS: {
                        trackUsageScene("a-Settings");
                        this._changeScene(new StdSettingsScene2(this));
                        break;
                    }
                    case STATE_STD_ADDCARD: {
                        trackUsageScene("a-AddCard");
                        // pprof may be absent; StdAddCardScene then receives null.
                        PaymentProfile paymentProfile = null;
                        if (_extras != null) {
                            paymentProfile = (PaymentProfile)_extras.get("pprof");
                        }
                        this._changeScene(new StdAddCardScene(this, paymentProfile));
                        break;
                    }
                    case STATE_STD_PAYMENTPROFILES: {
                        trackUsageScene("a-PaymentProfileSelection");
                        StdPaymentProfilesScene.OnPaymentProfileSelectionListener pplistener = null;
                        Integer type = null;
                        if (_extras != null) {
                            pplistener = (StdPaymentProfilesScene.OnPaymentProfileSelectionListener) _extras.get("pplst");
                            // ppfltr is an Integer filter type that defaults to 0 when absent.
                            type = (Integer) _extras.get("ppfltr");
                        }
                        this._changeScene(new StdPaymentProfilesScene(this, pplistener, (type != null ? type.intValue() : 0)));
                        break;
                    }
                    case STATE_STD_EDITPAYMENTPROFILE: {
                        trackUsageScene("a-EditPaymentProfile");
                        PaymentProfile paymentProfile = null;
                        IPaymentProfileEditor ppeditcallback = null;
                        boolean ppSelectionOnlyCards = false;
                        UserProfileReqWizard wizData = null;
                        if (_extras != null) {
                            // Edit payment profile reads the profile, an edit callback, a
                            // cards-only flag that defaults to false, and optional wizard data.
                            paymentProfile = (PaymentProfile) _extras.get("pprof");
                            ppeditcallback = (IPaymentProfileEditor) _extras.get("ppeditcallback");
                            Boolean ppSelOnlyCards = (Boolean)_extras.get("ppSelOnlyCards");
                            ppSelectionOnlyCards = ppSelOnlyCards != null && ppSelOnlyCards;
                            wizData = (UserProfileReqWizard)_extras.get("wiz");
                        }

                        // The profile passed in is used only for its id: the scene gets the
                        // current user's copy, so editing starts from the latest data. With no
                        // user, or with an id the user no longer has, nothing is built.
                        PaymentProfile updatedPaymentProfile = paymentProfile;
                        if (updatedPaymentProfile != null) {
                            User user = this.getCurrentUser();
                            if (user != null) {
                                updatedPaymentProfile = paymentProfile != null ? user.getPaymentProfile(paymentProfile.getId()) : null;
                            } else {
                                updatedPaymentProfile = null;
                            }

                        }

                        if (updatedPaymentProfile != null) {
                            this._changeScene(new StdEditPaymentProfileScene(this, updatedPaymentProfile, ppeditcallback, ppSelectionOnlyCards, wizData));
                        }
                        break;
                    }
                    case STATE_STD_EDITBOOKING: {
                        trackUsageScene("a-EditBooking");
                        Booking booking = null;
                        if (_extras != null) {
                            booking = (Booking) _extras.get("b");
                        }
                        // Without a booking under b the state id still changes, but no scene is
                        // built.
                        if (booking != null) {
                            this._changeScene(new StdEditBookingScene(this, booking));
                        }
                        break;
                    }
                    case STATE_EDIT_PRE_BOOKING: {
                        trackUsageScene("a-editPreBooking");
                        // Built only when extras exist, although the focusOnFlightNmbr flag is
                        // optional and defaults to false. A call with null extras builds nothing.
                        if (_extras != null) {
                            Boolean fofn = (Boolean) _extras.get("focusOnFlightNmbr");
                            boolean focusOnFlightNumber = fofn != null ? fofn.booleanValue() : false;
                            this._changeScene(new StdEditPreBookingsScene(this, focusOnFlightNumber));
                        }
                        break;
                    }
                    case STATE_NEXT_PENDING_RATING_BOOKING_DETAILS: {
                        // Shows the detail of the next booking pending to be rated
                        HashMap<String, Object> extras = new HashMap<String, Object>(1);
                        // Picks the next booking waiting for a rating from the transfer booking
                        // manager and shows it through the booking details state.
                        Booking booking = this.appController.getTransferBookingManager().getNextPendingRatingBooking();
                        extras.put("b", booking);

                        // Re-enters changeState with push on. By then this.state is the redirect
                        // id, which is on the no-push list, so only the state before the redirect
                        // was stacked, by the outer call. Back from the details therefore skips
                        // the redirect id.
                        this.changeState(STATE_STD_BOOKINGDETAILS, extras, true);

                        break;
                    }
                    case STATE_NEXT_BOOKING_DETAILS: {

                        HashMap<String, Object> extras = new HashMap<String, Object>(1);
                        // getNextBooking returns the alive booking with the earliest pickup, or
                        // null. The details case passes null on to its builder.
                        extras.put("b", this.getNextBooking());
                        this.changeState(STATE_STD_BOOKINGDETAILS, extras, true);
                        break;
                    }
                    case STATE_PLANNER: {
                        trackUsageScene("a-Planner");

                        // The planner works on the transfer manager's current booking rather than
                        // on anything from extras, and builds nothing when there is none.
                        Booking booking = this.getCurrentBooking();

                        if (booking != null) {
                            this._changeScene(new PlannerScene(this, booking));
                        }
                        break;
                    }
                    case STATE_STD_BOOKING_BREAKS: {
                        trackUsageScene("a-BookingBreaks");
                        this._changeScene(getUICustomization().buildNewBookingBreaksScene(this));
                        break;
                    }
                    case STATE_WEB: {
                        String url = null;
                        String title = null;
                        String html = null;
                        if (_extras != null) {
                            url =(String)_extras.get("url");
                            title = (String)_extras.get("title");
                            html = (String)_extras.get("html");
                        }
                        // Needs a non-empty url or html; title may be null. This case tracks no
                        // usage scene.
                        if (ValidationUtils.isNoEmpty(url) || ValidationUtils.isNoEmpty(html)) {
                            this._changeScene(new WebScene(this, url, title, html));
                        }
                        break;
                    }
                    case STATE_TRANSITPLANNER: {
                        trackUsageScene("a-Planner");
                        Booking booking = null;

                        if (_extras != null) {

                            // The transit planner needs pprof and trprg as Long plus a current
                            // booking; it tracks the same a-Planner text as STATE_PLANNER.
                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            booking = this.getCurrentBooking();

                            if ((booking != null) && (pprof != null) && (trprg != null)) {
                                this._changeScene(new PlannerScene(this, booking, true, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case STATE_CONFIRM_ADDRESS: {
                        Booking booking = null;
                        Boolean isDest = null;
                        if (_extras != null) {
                            booking = (Booking)_extras.get("b");
                            isDest = (Boolean)_extras.get("isDest");
                        }
                        // Needs both the booking and the isDest flag. Tracking happens only once
                        // both are present.
                        if ((booking != null) && (isDest != null)) {
                            trackUsageScene("a-ConfirmAddressMap");
                            // With a POI array, the scene is built with it and the selected POI,
                            // which may be null; without one, the plain variant is built.
                            POIInfo[] pois = (POIInfo[])_extras.get("pois");
                            POIInfo selPOI = (POIInfo)_extras.get("selpoi");
                            if( pois != null ){
                                this._changeScene(new ConfirmAddressMapScene(this, booking, isDest.booleanValue(), pois, selPOI));
                            }else {
                                this._changeScene(new ConfirmAddressMapScene(this, booking, isDest.booleanValue()));
                            }
                        }
                        break;
                    }
                    // The route-related cases share one rule: the payment profile id pprof and the
                    // travel program id trprg must both be present as Long, or no scene is built.
                    case STATE_DRIVER_ROUTE_SEND: {

                        trackUsageScene("a-SendDriverRoutes");
                        if (_extras != null) {
                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            if ((pprof != null) && (trprg != null)) {
                                this._changeScene(new SendDriverRoutesScene(this, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case STATE_DRIVER_ROUTE_TRACKING:{

                        trackUsageScene("a-DriverRouteTracking");
                        if (_extras != null) {
                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            if ((pprof != null) && (trprg != null)) {
                                this._changeScene(new DriverRouteTrackingHomeScene(this, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case STATE_DRIVER_ROUTE_CONFIRMLOCATION:{

                        trackUsageScene("a-DriverRouteConfirmLocation");
                        if (_extras != null) {
                            Long pprof = (Long) _extras.get("pprof");
                            Long trprg = (Long) _extras.get("trprg");
                            if ((pprof != null) && (trprg != null)) {
                                this._changeScene(new ConfirmRouteLocationScene(this, pprof, trprg));
                            }
                        }
                        break;
                    }
                    case STATE_DRIVER_ROUTE_DETAILS:{

                        trackUsageScene("a-DriverRouteDetails");
                        if (_extras != null) {
                            // Route details read the route id from drvrtid, despite the local
                            // variable's name.
                            Long pprof = (Long) _extras.get("drvrtid");
                            if ((pprof != null)) {
                                this._changeScene(new DriverRouteDetailsScene(this, pprof));
                            }
                        }
                        break;
                    }
                    case STATE_DRIVER_ROUTE_BBREAKS:{

                        trackUsageScene("a-DriverRouteBBreaks");
                        if (_extras != null) {
                            // Booking breaks for a driver route take the DriverRoute object itself
                            // under drvrrt.
                            DriverRoute route = (DriverRoute) _extras.get("drvrrt");
                            if ((route != null)) {
                                this._changeScene(new DriverRouteBBreaksScene(this, route));
                            }
                        }
                        break;
                    }
                    case STATE_NEW_MANUAL_DRIVER_ROUTE: {

                        trackUsageScene("a-NewManualDriverRoute");
                        if (_extras != null) {
                            // The route to edit comes under drvrrt, the same key the route booking
                            // breaks case uses.
                            DriverRoute route = (DriverRoute)_extras.get("drvrrt");
                            if (route != null) {
                                this._changeScene(new EditRouteScene(this, route));
                            }
                        }
                        break;
                    }
                    case STATE_SEARCH_ON_MAP: {
                        trackUsageScene("a-LocateOnMap");
                        if (_extras != null) {
                            String title = (String)_extras.get("title");
                            AddressSelectionListener aslistener = (AddressSelectionListener)(_extras.get("aslistener"));
                            Boolean isDest = (Boolean)(_extras.get("isDest"));

                            // Built only with extras present. A missing title falls back to the
                            // select-address string and a missing isDest to false.
                            if (title == null) {
                                title = getString(R.string.common_selectAddress);
                            }
                            // The marker drawable may be null; SelectAddressOnMapScene receives it
                            // as is.
                            Drawable marker = (Drawable) _extras.get("marker");

                            this._changeScene(new SelectAddressOnMapScene(this, marker, title, aslistener, (isDest == null ? false : isDest)));
                        }
                        break;
                    }
                    case STATE_HOME3: {
                        trackUsageScene("a-HomeMaaS");
                        this._changeScene(new StdHomeScene3(this));
                        break;
                    }
                    case STATE_TOS: {
                        trackUsageScene("a-TOSInfo");
                        if (_extras != null) {
                            // Terms scene. The terms id under tos is required. refreshTPS defaults
                            // to false, while callbackURL and the wizard data may be null.
                            Long idTOS = (Long)_extras.get("tos");
                            Boolean refreshTPS = (Boolean)_extras.get("refreshTPS");
                            String callbackURL = (String)_extras.get("callbackURL");
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            if (idTOS != null) {
                                this._changeScene(new TOSScene(this, idTOS, wizData, (refreshTPS == null ? false : refreshTPS ), callbackURL));
                            }
                        }
                        break;
                    }
                    case STATE_DEEPLINKLOGIN: {
                        trackUsageScene("a-DeeplinkLogin");
                        if (_extras != null) {
                            // Deeplink login needs extras, but the deeplinkData inside may still
                            // be null.
                            DeeplinkData deeplinkData = (DeeplinkData) _extras.get("deeplinkData");
                            this._changeScene(new DeeplinkLoginScene(this, deeplinkData));
                        }
                        break;
                    }
                    case STATE_SELECT_DATETIME: {
                        trackUsageScene("a-SelectDatetimeRange");
                        if (_extras != null) {
                            // Single date-time picker. It needs a config object and reports the
                            // same usage text as the range picker.
                            SelectDatetimeScene.SelectDatetimeConfig config = (SelectDatetimeScene.SelectDatetimeConfig)_extras.get("config");
                            if (config != null) {
                                this._changeScene(new SelectDatetimeScene(this, config));
                            }
                        }

                        break;
                    }
                    case STATE_DELETEACCOUNTINFO: {
                        trackUsageScene("a-DeleteAccountInfo");
                        this._changeScene(new DeleteAccountInfoScene(this));
                        break;
                    }
                    case STATE_DELETEACCOUNTCONFIRM: {
                        trackUsageScene("a-DeleteAccountConfirm");
                        this._changeScene(new DeleteAccountConfirmScene(this));
                        break;
                    }
                    case STATE_WEB_AUTHORIZATION: {
                        if (_extras != null) {
                            // Web authorization needs a url. The success and failure runnables may
                            // be null, and refrUsrBefOnOk defaults to false. Usage is tracked only
                            // when the url exists.
                            String url = (String)_extras.get("url");
                            Runnable onSuccessRunnable = (Runnable)_extras.get("onOk");
                            Runnable onFailureRunnable = (Runnable)_extras.get("onKo");
                            Boolean refreshUserBeforeOnSuccess = (Boolean)_extras.get("refrUsrBefOnOk");
                            if (url != null) {
                                trackUsageScene("a-WebAuth");
                                this._changeScene(new StdWebAuthorizationScene(this, url, onSuccessRunnable, onFailureRunnable, (refreshUserBeforeOnSuccess == null ? false : refreshUserBeforeOnSuccess)));
                            }
                        }
                        break;
                    }
                    case STATE_LEGAL: {
                        trackUsageScene("a-Legal");
                        this._changeScene(new LegalScene(this));
                        break;
                    }
                    case STATE_USER_DOCS: {
                        trackUsageScene("a-UserDocs");
                        this._changeScene(new UserDocumentsScene(this));
                        break;
                    }
                    case STATE_STD_PAYMENT_CONFIG: {
                        trackUsageScene("a-PaymentConfig");
                        this._changeScene(new StdPaymentConfigScene(this));
                        break;
                    }
                    case STATE_PROMOINVITE: {
                        trackUsageScene("a-PromosInvite");
                        if (_extras != null) {
                            // The promo invite scene needs referral info under promRefInf.
                            PromoReferralInfo promoReferralInfo = (PromoReferralInfo)_extras.get("promRefInf");
                            if (promoReferralInfo != null) {
                                this._changeScene(new PromoInviteScene(this, promoReferralInfo));
                            }
                        }
                        break;
                    }
                    case STATE_PROMOS: {

                        trackUsageScene("a-Promos");
                        if (_extras != null) {
                            // The promos scene needs the payment profile id under pprof. promoCode
                            // is optional and is filled by the invite deeplink path.
                            Long idPaymentProfile = (Long)_extras.get("pprof");
                            String promoCode = (String)_extras.get("promoCode");

                            if ( idPaymentProfile != null ) {
                                this._changeScene( new PromosScene(this, idPaymentProfile, promoCode ) );
                            }
                        }

                        break;
                    }
                    case STATE_MOBILITY_DRIVERLICENSE:{

                        trackUsageScene("a-MobilityDriverLicense");

                        if (_extras != null) {
                            // The mobility document scenes need non-null extras. Inside, the
                            // wizard data and the user document under usrDoc may both be null.
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            UserDocument usrDoc = (UserDocument)_extras.get("usrDoc");
                            this._changeScene(new DriverLicenseScene(this, wizData, usrDoc));
                        }

                        break;
                    }
                    case STATE_MOBILITY_IDCARD:{

                        trackUsageScene("a-MobilityIDCard");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            UserDocument usrDoc = (UserDocument)_extras.get("usrDoc");
                            this._changeScene(new UserIdCardScene(this, wizData, usrDoc));
                        }

                        break;
                    }
                    case STATE_MOBILITY_POSTALADDRESS:{

                        trackUsageScene("a-MobilityPostalAddress");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            this._changeScene(new UserPostalAddressScene(this, wizData));
                        }

                        break;
                    }
                    case STATE_MOBILITY_BIRTHDATE:{

                        trackUsageScene("a-MobilityBirthdate");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            this._changeScene(new UserBirthdateScene(this, wizData));
                        }

                        break;
                    }
                    case STATE_MOBILITY_IDCARDNUMBER: {
                        trackUsageScene("a-MobilityIDCardNumber");

                        if (_extras != null) {
                            UserProfileReqWizard wizData = (UserProfileReqWizard)_extras.get("wiz");
                            this._changeScene(new UserIdCardNumberScene(this, wizData));
                        }

                        break;
                    }
                    case STATE_MOBILITY_HOME:{

                        trackUsageScene("a-MobilityHome");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            // mobRestInfo carries saved map state.
                            // _updateCurrentMobilityMapSceneExtras writes it into this very extras
                            // map while the scene is open, so a rebuild from these extras restores
                            // the latest map state.
                            MobilityHomeState mobstate = (MobilityHomeState)_extras.get("mobRestInfo");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new MobilityMapScene(this, pprof, trprg, mobstate));
                            }
                        }

                        break;
                    }
                    case STATE_MOBILITY_BBREAKS:{

                        trackUsageScene("a-MobilityBBreaks");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            Double valAmnt = (Double)_extras.get("valpamt");
                            // The amount under valpamt defaults to 0.0, and the auto-continue flag
                            // is true only when present and true.
                            valAmnt = valAmnt == null ? 0.0d : valAmnt;
                            MobilityHomeState mobHomeState = (MobilityHomeState)_extras.get("mobRestInfo");
                            Boolean mobAutoContBook = (Boolean)_extras.get("mobAutoContBook");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene( new MobilityBBreaksScene(this, pprof, trprg, valAmnt, mobHomeState, (mobAutoContBook != null && mobAutoContBook )) );
                            }
                        }

                        break;
                    }
                    case STATE_MOBILITY_BOOKING_BY_QR_SCANNER:{

                        if (_extras != null) {
                            // The QR booking scanner needs its params object. Tracking happens
                            // only when the params are present.
                            MobilityBookQRScannerScene.MobilityBookingByQRScanParams params = (MobilityBookQRScannerScene.MobilityBookingByQRScanParams)_extras.get("mobBooScanQRParams");
                            if ( params != null ) {
                                trackUsageScene("a-MobilityBookScanningQR");
                                this._changeScene(new MobilityBookQRScannerScene(this, params));
                            }
                        }

                        break;
                    }

                    case STATE_QOOB_HOME: {
                        trackUsageScene("a-QoobHome");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            // The Qoob home, scan and model scenes follow the pprof and trprg
                            // rule.
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobHomeScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case STATE_QOOB_SCANQR: {
                        trackUsageScene("a-QoobScanQR");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobScanQRScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case STATE_QOOB_SELECTVEHMODEL: {
                        trackUsageScene("a-QoobSelectVehicleModel");

                        if (_extras != null) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobSelectModelScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }
                    case STATE_QOOB_BOOKINGDETAIL: {

                        trackUsageScene("a-QoobBookingDetail");

                        if (_extras != null) {
                            ParkingBooking b = (ParkingBooking)_extras.get("b");
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String qrCode = (String)_extras.get("qrCode");
                            // A booking object under b takes precedence. Otherwise a QR code plus
                            // both ids opens a new Qoob booking scene.
                            if (b != null) {
                                this._changeScene(new QoobBookingScene(this, b));
                            } else if ( (qrCode != null) && (pprof != null) && (trprg != null) ) {
                                this._changeScene(new QoobBookingScene(this, pprof, trprg,qrCode));
                            }
                        }

                        break;
                    }

                    case STATE_STD_PARKING_LIST: {
                        trackUsageScene("a-ParkingList");
                        this._changeScene(new StdParkingListScene(this));

                        break;
                    }

                    case STATE_STD_PARKING_DETAIL: {
                        trackUsageScene("a-ParkingDetail");
                        if ( _extras != null ) {
                            String idP = (String)_extras.get("idp");
                            Boolean isBooking = (Boolean)_extras.get("isBooking");
                            Long ppId = (Long)_extras.get("ppid");
                            isBooking = isBooking == null ? false : isBooking;
                            // Parking detail needs the parking id string idp and the Long ppid.
                            // isBooking defaults to false.
                            if ( (idP != null) && (ppId != null) ) {
                                this._changeScene(new StdParkingDetailScene(this, idP, isBooking, ppId));
                            }
                        }

                        break;
                    }

                    case STATE_STD_NEWPARKINGBOOKINGWEB: {
                        trackUsageScene("a-NewParkingBooking-web");
                        String url = null;
                        boolean fromPType = false;

                        if ( _extras != null ) {
                            url = (String)_extras.get("url");
                            Boolean ofpt = (Boolean)_extras.get("fromPType");
                            if ( ofpt!= null ) {
                                fromPType = ofpt.booleanValue();
                            }
                        }
                        // With no url in extras, or an empty one, the manager builds the new
                        // parking booking URL. fromPType defaults to false.
                        String dstUrl = StringUtils.isEmpty(url) ? this.appController.getParkingBookingManager().getNewParkingBookingURL(true) : url;

                        this._changeScene(new NewParkingBookingWebScene(this, dstUrl, fromPType));

                        break;
                    }

                    case STATE_STD_NEWPARKINGBOOKING: {
                        trackUsageScene("a-NewParkingBooking");
                        this._changeScene(new StdParkingBookingAddressSelectionScene(this));
                        break;
                    }

                    case STATE_STD_PARKINGBOOKINGDETAILS: {
                        trackUsageScene("a-ParkingBookingDetails");

                        ParkingBooking b = null;
                        if (_extras != null) {
                            b = (ParkingBooking) _extras.get("b");
                        }

                        // Parking booking details needs the ParkingBooking under b.
                        if (b != null) {
                            this._changeScene(new StdParkingBookingDetailsScene2( this, b));
                        }
                        break;
                    }

                    case STATE_STD_PARKINGBOOKING_EXTRAFIELDS: {
                        trackUsageScene("a-ParkingBookingExtraFields");
                        this._changeScene(new StdParkingBookingExtraFieldsScene( this ));
                        break;
                    }

                    case STATE_STD_PARKINGBOOKING_BOOKINGBREAKS: {
                        trackUsageScene("a-ParkingBookingBreaks");
                        this._changeScene(new ParkingBookingBreaksScene(this));
                        break;
                    }

                    case STATE_STD_PARKINGBOOKING_SUMMARY: {
                        trackUsageScene("a-ParkingBookingSummary");
                        this._changeScene(new ParkingBookingSummaryScene(this));
                        break;
                    }

                    case STATE_STD_SELECT_VEHICLE_FOR_PARKING: {
                        trackUsageScene("a-SelectVehicleForParking");
                        this._changeScene(new SelectVehicleForParkingScene(this));
                        break;
                    }

                    case STATE_STD_NEW_VEHICLE: {
                        trackUsageScene("a-NewVehicle");
                        this._changeScene(new NewVehicleScene(this));
                        break;
                    }

                    case STATE_PARKING_OPENDOOR: {
                        trackUsageScene("a-ParkingOpenDoor");
                        if (_extras != null) {

                            ParkingBooking booking = (ParkingBooking) _extras.get("parkBooking");
                            Parking parking = (Parking) _extras.get("parking");

                            // Open door prefers a booking under parkBooking and otherwise uses a
                            // parking under parking. With neither, nothing is built.
                            if (booking != null) {
                                this._changeScene(new OpenParkingDoorScene(this, booking));
                            } else if (parking != null) {
                                this._changeScene(new OpenParkingDoorScene(this, parking));
                            }

                        }
                        break;
                    }

                    case STATE_STD_PARKINGBOOKING_BREAKSBYUUID: {
                        trackUsageScene("a-ParkingBBreaksByUUID");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String uuid = (String)_extras.get("uuid");
                            Double valpamt = (Double)_extras.get("valpamt");
                            String link = (String)_extras.get("link");
                            OnStreetParkingRequestInfo onStrReqInf = (OnStreetParkingRequestInfo)_extras.get("onStrReqInf");
                            // Breaks by UUID need pprof, trprg, uuid and the Double valpamt. link
                            // and onStrReqInf may be null.
                            if ( (pprof != null) && (trprg != null) && (uuid != null) && (valpamt != null) ) {
                                this._changeScene(new UUIDParkingBookingBreaksScene(this, pprof.longValue(),trprg.longValue(),uuid,valpamt.doubleValue(), link, onStrReqInf));
                            }
                        }

                        break;
                    }

                    case STATE_STD_ONSTREETPARKING_LINK: {
                        trackUsageScene("a-OnStreetParkingLink");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            Location refloc = (Location)_extras.get("refloc");
                            // The on-street parking link needs both ids. The reference location
                            // refloc may be null.
                            if ( (pprof != null) && (trprg != null)  ) {
                                this._changeScene(new OnStreetParkingLinkScene(this, pprof.longValue(), trprg.longValue(), refloc));
                            }
                        }

                        break;
                    }

                    /** Transit **/
                    case STATE_TRANSIT_HOME: {
                        trackUsageScene("a-TransitHome");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            // Transit home follows the pprof and trprg rule.
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitHomeScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_HOMEMAP: {
                        trackUsageScene("a-TransitHome");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            CameraPosition mapCamPos = (CameraPosition)_extras.get("mapCamPos");
                            @SuppressWarnings(value = "unchecked")
                            ArrayList<TransitBusStop> transitBusStops = (ArrayList<TransitBusStop>)_extras.get("transitBusStops");
                            Boolean enableAutoSelect = (Boolean)_extras.get("enableAutoSelect");
                            // Transit map scene. The stop, camera position, stop list and
                            // auto-select flag are all optional.
                            Boolean enableAutoSelectOnce = (Boolean)_extras.get("enableAutoSelectOneUse");
                            //Si se dispara la selección automática deshabilitamos su selección otras veces
                            if ( enableAutoSelectOnce != null && enableAutoSelectOnce ) {
                                // With enableAutoSelectOneUse set, enableAutoSelect is removed
                                // from the stored extras map, the same object as this.extras. The
                                // scene built now still auto-selects, because the value was read
                                // above, but a repaint or back navigation that reuses this map
                                // does not.
                                _extras.remove("enableAutoSelect");
                            }
                            if ( (pprof != null) && (trprg != null) ) {
                                // enableAutoSelect defaults to false when absent or removed.
                                this._changeScene( new TransitHomeMapScene(this, pprof, trprg, transitBusStop, mapCamPos, transitBusStops, enableAutoSelect == null ? false : enableAutoSelect) );
                            }
                        }

                        break;
                    }


                    case STATE_TRANSIT_SELECT_TITLES: {
                        trackUsageScene("a-TransitSelectTitles");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            TransitBusStop transitDestBusStop = (TransitBusStop)_extras.get("transitDestBusStop");
                            TransitBusLine transitLine = (TransitBusLine)_extras.get("transitLine");
                            // Title selection needs both ids. The origin stop, destination stop
                            // and line may be null.
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new SelectTransitTitlesScene(this, pprof, trprg,transitBusStop, transitDestBusStop, transitLine));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES: {
                        trackUsageScene("a-TransitSelectDestStopBeforeBuyTitles");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            TransitBusLine transitLine = (TransitBusLine)_extras.get("transitLine");
                            if ( (pprof != null) && (trprg != null) ) {
                                // The destination stop picker needs both ids; the origin stop and
                                // line may be null.
                                this._changeScene(new SelectTransitDestinationStopBeforeBuyTitlesScene(this, pprof, trprg, transitBusStop, transitLine));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_CHECKTICKET_SCANQR: {
                        trackUsageScene("a-TransitCheckTicketScanQR");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitCheckTicketScanQRScene(this, pprof, trprg));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_CHECKTICKET_TICKETLIST: {
                        trackUsageScene("a-TransitCheckTicketList");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String qrCode = (String)_extras.get("qrCode");
                            // The ticket list for checking needs the scanned qrCode as well as
                            // both ids.
                            if ( (qrCode != null ) && (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitCheckTicketListScene(this, pprof, trprg, qrCode));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_BYTITLE_PURCHASE_SUMMARY: {
                        trackUsageScene("a-TransitTitleTicketsPurchaseSummary");

                        if ( _extras != null ) {
                            TransitTitleTicketsOrder trtitticOrder = (TransitTitleTicketsOrder)_extras.get("trtitticOrder");
                            // The purchase summary by title needs the order object under
                            // trtitticOrder.
                            if ( trtitticOrder != null ) {
                                this._changeScene(new TransitTicketsByTitlePurchaseSummaryScene(this, trtitticOrder));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_TICKETS_LIST: {
                        trackUsageScene("a-TransitTicketsList");

                        if ( _extras != null ) {
                            TransitTicket[] trticklist = (TransitTicket[])_extras.get("trticklist");
                            Boolean trloadallacti = (Boolean)_extras.get("trloadallacti");
                            // trloadallacti defaults to true.
                            trloadallacti = trloadallacti == null ? true : trloadallacti;
                            Long tticketId = (Long)_extras.get("tticketId");
                            // A positive ticket id wins and loads the list for that ticket.
                            // Otherwise the array under trticklist is shown, and it may be null.
                            // Example: tticketId 0 with an array gives the array variant with
                            // load-all true.
                            if ((tticketId != null) && (tticketId > 0)) {
                                this._changeScene(new TransitTitleTicketsListScene(this, tticketId.longValue()));
                            } else {
                                this._changeScene(new TransitTitleTicketsListScene(this, trticklist, trloadallacti.booleanValue()));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_SELECT_TITLESERVICES: {
                        trackUsageScene("a-TransitSelectTitleServices");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            TransitBusLine transitLine = (TransitBusLine)_extras.get("transitLine");
                            TransitTitle transitTitle = (TransitTitle)_extras.get("transitTitle");
                            String transDestBusStopId = (String)_extras.get("transDestBusStopId");
                            // Title service selection needs five values: both ids, origin stop,
                            // line and title. The destination stop id may be null.
                            if ( (pprof != null) && (trprg != null) && (transitBusStop != null) && (transitLine != null) && (transitTitle != null) ) {
                                this._changeScene(new SelectTransitTitleServicesScene(this, pprof, trprg, transitBusStop, transDestBusStopId, transitLine, transitTitle));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_ERROR: {
                        trackUsageScene("a-TransitError");

                        if ( _extras != null ) {
                            String errMsg = (String)_extras.get("errMsg");
                            // The error scene is built whenever extras exist; errMsg may be null.
                            this._changeScene(new TransitErrorMsgScene(this, errMsg));
                        }

                        break;
                    }

                    case STATE_TRANSIT_PLAN: {
                        trackUsageScene("a-TransitPlan");

                        if (_extras != null) {
                            TransitPlan transitPlan = (TransitPlan)_extras.get("transitPlan");
                            Long pprof = (Long)_extras.get("pprof");
                            // Plan details need the plan and the profile id.
                            if ( (transitPlan != null) && (pprof != null) ) {
                                this._changeScene(new TransitPlanDetailsScene(this, transitPlan, pprof));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_TICKETDETAIL: {
                        trackUsageScene("a-TransitTicketDetail");

                        if (_extras != null) {
                            TransitTicket trticket = (TransitTicket)_extras.get("trticket");
                            Long tticketId = (Long)_extras.get("tticketId");
                            // The id comes from tticketId or, when that is absent or 0, from the
                            // ticket itself. Example: a ticket with id 7 and no tticketId gives 7.
                            // With neither a ticket nor a positive id, nothing is built.
                            long tid = tticketId == null ? 0 : tticketId;
                            if ( (tid == 0 ) && (trticket != null) ) {
                                tid = trticket.getId();
                            }
                            if ( (trticket != null) || (tid > 0) ) {
                                this._changeScene(new TransitTicketDetailScene(this, trticket, tid));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_PURCHASESUMMARY: {
                        trackUsageScene("a-TransitTicketPurchaseSummary");

                        if ( _extras != null ) {
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            String qrCode = (String)_extras.get("qrCode");
                            String tbusstopid = (String)_extras.get("tbusstopid");
                            ValidateTicketQRResult trValQRRes = (ValidateTicketQRResult)_extras.get("trValQRRes");
                            BookingBreak[] bbeaks = (BookingBreak[])_extras.get("bbreaks");
                            // The purchase summary needs both ids. The QR code, stop id,
                            // validation result and booking breaks are passed as found, possibly
                            // null.
                            if ( (pprof != null) && (trprg != null) ) {
                                this._changeScene(new TransitTicketPurchaseSummaryScene(this, pprof, trprg, trValQRRes, qrCode, tbusstopid, bbeaks));
                            }
                        }

                        break;
                    }

                    case STATE_TRANSIT_QR_SCANNER: {
                        trackUsageScene("a-TransitQRScanner");

                        if ( _extras != null ) {
                            OnQRScanResultListener onQRScanResultListener = (OnQRScanResultListener)_extras.get("onqrsres");
                            Long pprof = (Long)_extras.get("pprof");
                            Long trprg = (Long)_extras.get("trprg");
                            TransitBusStop transitBusStop = (TransitBusStop)_extras.get("transitBusStop");
                            String helpURL = (String)_extras.get("helpURL");
                            // The QR scanner is built whenever extras exist. Every value, ids
                            // included, may be null. The debug menu opens it with ids 0.
                            this._changeScene(new TransitQRScannerScene(this, onQRScanResultListener, pprof, trprg, transitBusStop, helpURL));
                        }

                        break;
                    }

                    case STATE_TRANSIT_BBREAKS: {
                        trackUsageScene("a-TransitBBreaks");

                        if ( _extras != null ) {
                            TransitTitleTicketsOrder trtitticOrder = (TransitTitleTicketsOrder)_extras.get("trtitticOrder");
                            // An order that already carries booking breaks builds the scene from
                            // the order. Otherwise both ids and a bbreaks array are needed, while
                            // stop and help URL stay optional.
                            if( (trtitticOrder != null) && (trtitticOrder.getBookingBreaks() != null) ) {
                                this._changeScene(new TransitBBreaksScene(this, trtitticOrder));
                            } else {
                                Long pprof = (Long) _extras.get("pprof");
                                Long trprg = (Long) _extras.get("trprg");
                                TransitBusStop transitBusStop = (TransitBusStop) _extras.get("transitBusStop");
                                String helpURL = (String) _extras.get("helpURL");
                                BookingBreak[] bbreaks = (BookingBreak[]) _extras.get("bbreaks");

                                if ((pprof != null) && (trprg != null) && (bbreaks != null)) {
                                    this._changeScene(new TransitBBreaksScene(this, pprof.longValue(), trprg.longValue(), transitBusStop, helpURL, bbreaks));
                                }
                            }

                        }
                        break;
                    }

                    /** Onboarding **/

                    case STATE_IMB_ONBOARD_START: {
                        trackUsageScene("a-Onboard-Welcome");

                        // Each onboarding case tracks its tag and passes along the optional
                        // deeplink data, so a link that started the flow stays available through
                        // every step.
                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingScene(this,deeplinkData));
                        break;
                    }

                    case STATE_IMB_ONBOARD_LOGIN: {
                        trackUsageScene("a-Onboard-Login");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingLoginScene(this,deeplinkData));
                        break;
                    }

                    case STATE_IMB_ONBOARD_PHONE: {
                        trackUsageScene("a-Onboard-Phone");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingPhoneScene(this,deeplinkData));
                        break;
                    }

                    case STATE_IMB_ONBOARD_VALPHONE: {
                        trackUsageScene("a-Onboard-ValidatePhone");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingValidatePhoneScene(this,deeplinkData));
                        break;
                    }

                    case STATE_IMB_ONBOARD_EMAIL: {
                        trackUsageScene("a-Onboard-Email");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingEmailScene(this,deeplinkData));
                        break;
                    }

                    case STATE_IMB_ONBOARD_PASS: {
                        trackUsageScene("a-Onboard-Pass");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingPasswordScene(this,deeplinkData));
                        break;
                    }

                    case STATE_IMB_ONBOARD_NAME: {
                        trackUsageScene("a-Onboard-Name");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingNameScene(this,deeplinkData));
                        break;
                    }


                    case STATE_IMB_ONBOARD_AUTHCODE: {
                        trackUsageScene("a-Onboard-AuthCode");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingAuthCodeScene(this,deeplinkData));
                        break;
                    }

                    case STATE_IMB_ONBOARD_TOS: {
                        trackUsageScene("a-Onboard-TOS");

                        DeeplinkData deeplinkData = _extras != null ? (DeeplinkData) _extras.get("deeplinkData") : null;
                        this._changeScene(new ImbOnboardingTOSScene(this,deeplinkData));
                        break;
                    }

                    /** - - - - - - - - - - End Onboarding - - - - - - - - - - **/

                    /** Scenes used to test/develop new specific functionlists **/
                    case STATE_TEST_STYLES:{
                        // Test scenes take no extras and track no usage.
                        this._changeScene(new TestStylesScene(this));
                        break;
                    }
                    case STATE_TEST_BLE_BEACONS: {
                        this._changeScene(new TestBleBeaconsScene(this));
                        break;
                    }
                    case STATE_TEST_BUILTIN_ROUTES: {
                        this._changeScene(new TestBuiltinRouteEngineScene(this));
                        break;
                    }
                    /**- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -**/

                    case STATE_STD_RECHARGE_WALLET: {
                        trackUsageScene("a-RechargeWallet");

                        PaymentProfileDetail paymentProfileDetail = null;
                        UIRunnable onReChargeWalletOperationOkRunnable = null;
                        String statusTxt = null;
                        if (_extras != null) {
                            // Wallet recharge needs the profile detail under payprofdtl. The
                            // status text and the success runnable may be null.
                            paymentProfileDetail = (PaymentProfileDetail)_extras.get("payprofdtl");
                            onReChargeWalletOperationOkRunnable = (UIRunnable)_extras.get("onrecwallok");
                            statusTxt = (String)_extras.get("statustxt");
                        }
                        if (paymentProfileDetail != null) {
                            this._changeScene(new StdRechargeWalletScene(this, paymentProfileDetail, statusTxt, onReChargeWalletOperationOkRunnable));
                        }
                        break;
                    }

                    case STATE_STD_PAYMENT_DEBT: {
                        trackUsageScene("a-PaymentDebt");

                        PaymentProfile paymentProfileDetail = null;
                        if (_extras != null) {
                            // The payment debt and wallet movements scenes both read a
                            // PaymentProfile under pprof and build nothing without it.
                            paymentProfileDetail = (PaymentProfile)_extras.get("pprof");
                        }
                        if (paymentProfileDetail != null) {
                            this._changeScene(new PaymentDebtScene(this, paymentProfileDetail));
                        }
                        break;
                    }

                    case STATE_STD_WALLET_MOVEMENTS: {
                        trackUsageScene("a-WalletMovements");

                        PaymentProfile paymentProfileDetail = null;
                        if (_extras != null) {
                            paymentProfileDetail = (PaymentProfile)_extras.get("pprof");
                        }
                        if (paymentProfileDetail != null) {
                            this._changeScene(new WalletMovementsScene(this, paymentProfileDetail));
                        }
                        break;
                    }

                    case STATE_STD_PAYMENTPROFILEDETAILS: {
                        // Reports the a-PaymentConfig text, the same tag STATE_STD_PAYMENT_CONFIG
                        // uses.
                        trackUsageScene("a-PaymentConfig");
                        if (_extras != null) {
                            PaymentProfile pprof = (PaymentProfile)_extras.get("pprof");
                            if (pprof != null) {
                                // As in the edit case, only the id of the passed profile is used.
                                // The scene receives the current user's copy, or is skipped if the
                                // user or the profile is gone.
                                PaymentProfile updatedPPROF = pprof;
                                User user = this.getCurrentUser();
                                if (user != null) {
                                    updatedPPROF = pprof != null ? user.getPaymentProfile(pprof.getId()) : null;
                                } else {
                                    updatedPPROF = null;
                                }
                                if (updatedPPROF != null) {
                                    this._changeScene(new StdPaymentProfileDetailsScene(this, updatedPPROF));
                                }
                            }
                        }
                        break;
                    }

                    case STATE_HOMEMAPCONFIG: {
                        if (_extras != null) {
                            PaymentProfile pprof = (PaymentProfile)_extras.get("pprof");
                            if (pprof != null) {
                                // Map home configuration needs a profile, and usage is tracked
                                // only when one is present.
                                trackUsageScene("a-HomeMapConfig");
                                this._changeScene(new HomeMapConfigScene(this, pprof));
                            }
                        }
                        break;
                    }

                    case STATE_SELECT_DATETIME_RANGE: {
                        trackUsageScene("a-SelectDatetimeRange");
                        if (_extras != null) {
                            // The date-time range picker needs its config object.
                            SelectDatetimeRangeScene.SelectDatetimeRangeConfig config =
                                    (SelectDatetimeRangeScene.SelectDatetimeRangeConfig)_extras.get("config");
                            if (config != null) {
                                this._changeScene(new SelectDatetimeRangeScene(this, config));
                            }
                        }
                        break;
                    }

                    case STATE_TRANSFER_BOOKING_WALLET_SUMMARY: {
                        trackUsageScene("a-TransferBookingWalletSummary");
                        this._changeScene(new TransferBookingWalletSummaryScene(this));
                        break;
                    }

                    case STATE_BOOKINGSUMMARY: {
                        trackUsageScene("a-Booking - Step 2");
                        // showPriceHasChangedWarn defaults to false.
                        Boolean showPriceHasChangedWarn = null;
                        if (_extras != null) {
                            showPriceHasChangedWarn = (Boolean)_extras.get("showPriceHasChangedWarn");
                        }
                        this._changeScene(new TransferBookingSummaryScene(this, (showPriceHasChangedWarn == null ? false : showPriceHasChangedWarn.booleanValue())));
                        break;
                    }

                    case STATE_STD_SELECTPAYMENTPROFILE: {
                        trackUsageScene("a-PaymentProfileSelection");
                        StdPaymentProfilesScene.OnPaymentProfileSelectionListener pplistener = null;
                        Long pprof = null;
                        if (_extras != null) {
                            pplistener = (StdPaymentProfilesScene.OnPaymentProfileSelectionListener) _extras.get("pplst");
                            // ppid is the profile to preselect; it defaults to 0 when absent.
                            pprof = (Long) _extras.get("ppid");
                        }
                        this._changeScene(new StdPaymentProfilesSelectionScene(this, pplistener, (pprof != null ? pprof.longValue() : 0)));
                        break;
                    }

                    case STATE_TRANSFER_SETUPPRODUCTTYPETFEATURES: {
                        trackUsageScene("a-TransferSetupProductTypeFeatures");
                        if (_extras != null) {
                            // Product type features need both the booking and the product type.
                            Booking booking = (Booking)_extras.get("booking");
                            ProductType prodtype = (ProductType)_extras.get("prodtype");
                            if ( (booking!= null) && (prodtype!=null) ) {
                                this._changeScene(new ProductTypeFeaturesScene(this, booking, prodtype));
                            }
                        }
                        break;
                    }

                    case STATE_SET_CARD_TO_INCOMPLETE_PROFILE: {
                        trackUsageScene("a-SetCardIncompleteProfile");
                        if (_extras != null) {
                            // Assigning a card to an incomplete profile needs the CreditCard under
                            // creditcard.
                            CreditCard creditCard = (CreditCard)_extras.get("creditcard");
                            if (creditCard != null) {
                                this._changeScene(new SetCardToIncompleteProfileScene(this, creditCard));
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles a target state that is already on the stack. The loop pops exactly as many entries
     * as search reports, one more than _pushCurrentState pops for the same result, so here the
     * found entry goes as well. Returns true when anything was popped, which tells changeState not
     * to push.
     */
    private boolean _processNewStateInStack(int state, HashMap<String, Object> extras) {
        boolean notifyStateChanged = false;
        int pos = navStack.search(state);
        if (pos > 0) {
            //Already exist... pop all states until this state becomes the last one.
            int totPop = pos;
            for (int i = 0; i < totPop; i++) {
                navStack.pop();
            }
            notifyStateChanged = true;
        }
        return notifyStateChanged;
    }

    /**
     * Says whether the state being left may be stacked. With isForward false the answer is false.
     * Otherwise it is true unless the state is on the list below.
     */
    private boolean _shouldTryToPushStateInStack(int state, boolean isForward) {
        boolean shouldPush = false;
        if (isForward) {
            shouldPush = true;
            // Left out of history: STATE_INITIALIZING, redirect and detail states, pickers and
            // transient screens. STATE_SIGNUP_CODE is left out only once the user is validated,
            // and STATE_SIGNUP_1 only once someone is logged in, so Back cannot reopen a signup
            // step that is already done.
            if (state == STATE_INITIALIZING || state == STATE_EDIT_PRE_BOOKING || state == STATE_NEXT_BOOKING_DETAILS ||
                    state == STATE_NEXT_PENDING_RATING_BOOKING_DETAILS || state == STATE_STD_BOOKINGDETAILS
                    || state == STATE_STD_PARKINGBOOKING_SUMMARY
                    || state == STATE_STD_EDITBOOKING
                    || (state == STATE_SIGNUP_CODE && getCurrentUser() != null && getCurrentUser().isValidated())
                    || (state == STATE_SIGNUP_1 && isUserLoggedIn())
                    || state == STATE_SEARCH_ON_MAP
                    || state == STATE_STD_ADDCARD
                    || state == STATE_STD_ONSTREETPARKING_LINK
                    || state == STATE_TRANSIT_QR_SCANNER
                    || state == STATE_TRANSIT_ERROR
                    || state == STATE_HOMEMAPCONFIG
                    || state == STATE_SET_CARD_TO_INCOMPLETE_PROFILE
            ) {
                shouldPush = false;
            }
        }
        return shouldPush;
    }

    /**
     * Pushes the state with its extras when it is not on the stack. When it is already there, the
     * entries above it are popped and its stored extras are replaced, so the state is not pushed a
     * second time.
     */
    private void _pushCurrentState(int state, HashMap<String, Object> extras) {
        int pos = navStack.search(state);
        if (pos <= 0) {
            navStack.push(state, extras);
        } else {
            //Already exist... pop all states until this state becomes the last one.
            int totPop = pos;
            for (int i = 0; i < totPop - 1; i++) {
                navStack.pop();
            }
            navStack.updateLastParams(extras);
        }
    }

    /**
     * Same effect as _clearNavStack; the two names are kept side by side.
     */
    void _clearNavigationStack() {
        navStack.clear();
    }


    public String getDebugNavStack() {
        return navStack._debugNavStack(this);
    }

    public boolean isBackToPrevSceneAvailable() {
        // True when there are at least two entries, or a single entry that differs from the
        // current state. Example: a stack holding only STATE_HOME while home is showing gives
        // false.
        return navStack.size() > 1 ||
                (navStack.size() == 1 && navStack.lastElement().getState() != this.state);
    }

    /**
     * Checks a requested transition against login, AppController and booking rules. The branches
     * are tested in order and the first match wins. An OK result means the request proceeds
     * unchanged.
     */
    public TransitionValidationResult validateTransition(int state, HashMap<String, Object> extras) {
        TransitionValidationResult validationResult = TransitionValidationResult.getOkResult();
        // Without an AppController, every state but STATE_INITIALIZING is refused and the stack is
        // cleared. The alternative 0 is then ignored by changeState, so the current scene stays.
        if (!__isAppControllerAvailable() && state != STATE_INITIALIZING) {
            _clearNavigationStack();
            validationResult = TransitionValidationResult.createErrorResult(STATE_INITIALIZING, 0, false);
        } else if (_isOnboardingState(state) && isUserLoggedIn()) {
            // Onboarding states are refused once a user is logged in; home is offered instead.
            validationResult = TransitionValidationResult.createErrorResult(STATE_HOME, 0, false);
        } else if (!_isOnboardingState(state) && !isUserLoggedIn() && !getAppCustomization().allowAccessWithoutLogin()) {
            // Non-onboarding states need a login unless the customization allows anonymous access.
            // The stack is cleared so Back from login cannot reach the refused scene.
            validationResult = TransitionValidationResult.createErrorResult(STATE_LOGIN, 0, false);
            _clearNavigationStack();
        } else if (state == STATE_HOME && shouldGoToUserPhoneValidationScene()
        ) {
            // A logged-in but unvalidated user asking for home is sent to the signup code scene to
            // validate the phone.
            validationResult = TransitionValidationResult.createErrorResult(STATE_SIGNUP_CODE, 0, false);
        } else if (state == STATE_HOME && (getCurrentBooking() == null  || getCurrentBooking().isDefaultTravelProgram()) && appController.getTransferBookingManager().areTherePendingRatingBookings()) {
            // Home is replaced by the next booking awaiting a rating when one exists, unless a
            // current booking uses a non-default travel program.
            validationResult = TransitionValidationResult.createErrorResult(STATE_NEXT_PENDING_RATING_BOOKING_DETAILS, 0, false);
        } else if ((state == STATE_BOOKINGCONFIRMATION || state == STATE_STD_BOOKING_BREAKS || state == STATE_TRANSFER_BOOKING_WALLET_SUMMARY) && getCurrentBooking() == null) {
            // Booking flow states without a current booking fall back to home. The fallback is
            // itself validated, so it can chain into the home rules above.
            validationResult = TransitionValidationResult.createErrorResult(STATE_HOME, 0, true);
        }
        return validationResult;
    }

    private boolean shouldGoToUserPhoneValidationScene() {
        User user = getCurrentUser();
        // True only for a logged-in user whose account is not yet validated.
        return user != null && !user.isValidated() && isUserLoggedIn();
    }

    public void checkCurrentSceneValidity() {
        // Re-runs validation on the state already showing, for example after login data changes. A
        // redirect is made without pushing, so the refused state does not enter history.
        if (service == null) return;
        TransitionValidationResult tvr = validateTransition(state, extras);
        if (!tvr.isValidated() && tvr.getAlternativeScene() > 0) {
            if (tvr.getValidationErrorMessageId() != 0) {
                showToast(tvr.getValidationErrorMessageId(), true, MSGTYPE_INFO_NEUTRAL);
            }
            changeState(tvr.getAlternativeScene(), null, tvr.needsValidateAlternative(), false);
        }
    }

    /**
     * Installs a new scene. The old scene is closed first, then the action bar, title, menu and
     * soft input mode are set, and onSceneLoadCompleted runs last. The scene argument must not be
     * null, because its methods are called right away.
     */
    private void _changeScene(Scene scene) {
        if (this.currentScene != null)
            this.currentScene.close();
        this.currentScene = scene;
        // Each scene decides whether the action bar shows.
        if (this.currentScene.showActionBar()) {
            _showActionBar();
        } else {
            _hideActionBar();
        }
        setTitle(scene.getSceneName());
        loadSceneMenu();
        // The window's soft input mode is changed only when the scene's value differs from the
        // last one applied. Any failure, for example when the activity window is unavailable, is
        // logged in debug builds and otherwise ignored.
        if (scene.getWindowSoftInputMethod() != currentWindowSoftInputMethod) {
            currentWindowSoftInputMethod = scene.getWindowSoftInputMethod();
            try {
                getActivity().getWindow().setSoftInputMode(currentWindowSoftInputMethod);
            } catch (Throwable e) {
                if (Debug.DEBUG) Debug.w("TakseeUIController._changeScene: Error setting Window.setSoftInputMode", e);
            }
        }
        // Runs after title, menu and input mode are in place, so the scene can rely on them.
        if (currentScene != null) {
            this.currentScene.onSceneLoadCompleted();
        }
    }

    public void repaintCurrentScene(boolean disableHistory) {
        // Rebuilds a fresh scene for the current state and extras without pushing. The boolean is
        // passed on as the validate flag: true lets validation redirect, for example to login
        // after a logout.
        changeState(state, extras, disableHistory, false);
    }

    public void refreshSceneName(String sceneName) {
        setTitle(sceneName);
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder binder) {
        if (Debug.DEBUG) Debug.d("--app SpartanUIController.onServiceConnected: Servicio conectado");
        service = ((ControllerService.LocalBinder) binder).getService();
        service.setServiceListener(this);
        // Starts onAppReady outside asyncInit, once the UI exists and the service reports status
        // 2. serviceReady is cleared only in onServiceDisconnected, which Android calls when the
        // service process is lost rather than on unbindService. A normal stop and start rebind
        // therefore does not run onAppReady again.
        if (uiCreated && !runningInit && __isServiceAvailable() && !serviceReady) onAppReady();
    }


    private void onAppReady() {
        // Set first, so status callbacks that arrive while the work below is queued see the app as
        // ready and do not start it again.
        serviceReady = true;
        Debug.d("--App is ready");
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The signature check runs in the background. When it fails, the app is finished
                // on the UI thread.
                if (!AppController._checkApkSign(context)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            _finishApp();
                        }
                    });
                }
            }
        });
        final TakseeUIController tuiController = this;
        // The rest runs on the UI thread because it touches views and navigation.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A crash from the previous launch is shown once and then cleared, only when crash
                // display is enabled.
                if (Debug.showCrashes()) {
                    String crashError = _getLastLaunchCrash();
                    if (crashError != null) {
                        _clearLastCrashError();
                        _showCrash(crashError);
                    }
                }
                // Prepares the navigation menu before any scene is installed below.
                navMenuController.preInit();
                //Check start Intent...
                Intent startIntent = getIntent();
                // Launch intent priority: the bookingupdated extra, then taxiTrackingAvail, then
                // the wallet link, then the rating link, and otherwise deeplink processing with
                // isStartup true. Booking ids count only when positive.
                if (startIntent != null) {
                    boolean resetIntent = false;
                    if (startIntent.hasExtra("bookingupdated")) {
                        long idLocalBooking = startIntent.getLongExtra("bookingupdated", 0);
                        if (idLocalBooking > 0) {
                            resetIntent = true;
                            bookingToShowOnStart = idLocalBooking;
                        }
                    } else if (startIntent.hasExtra("taxiTrackingAvail")) {
                        long idLocalBooking = startIntent.getLongExtra("taxiTrackingAvail", 0);
                        if (idLocalBooking > 0) {
                            resetIntent = true;
                            trackingToShowOnStart = idLocalBooking;
                        }
                    } else if (InternalLinks.isLoadPersonalWalletLink(startIntent)) {
                        resetIntent = true;
                        InternalLinks.processLoadPersonalWallet(tuiController);
                    } else if (InternalLinks.isAppRatingLink(startIntent)) {
                        resetIntent = true;
                        InternalLinks.processAppRatingRequest(tuiController);
                    } else {
                        _processFirebaseDeeplinks(true, startIntent, tuiController);
                    }
                    // Clearing the intent keeps a later onAppReady, for example after a service
                    // reconnection, from handling the same launch data again.
                    if (resetIntent) _resetStartIntent();
                }
                // Picks up route services AppController already holds, so the static fields match
                // services started before this controller existed.
                shareRouteService = appController.getShareRouteService();
                recordRouteService = appController.getRecordDriverRouteService();
                uploadPendingRoutesService = appController.getUploadPendingDriverRouteService();

                // A state of 0 means no scene has been shown by this controller yet. Any other
                // value means onAppReady is running again, and only pending booking ids and
                // messages are handled.
                if (state == STATE_INITIALIZING) {
                    // Home is requested with validation, so it may come up as login, phone
                    // validation or a pending rating instead.
                    changeState(STATE_HOME, null, true);
                    boolean openingSpecialScene = false;
                    if (isFirstAppUse()) {
                        int sceneOnFirstAppUse = getUICustomization().getSceneOnFirstAppUse();
                        if (sceneOnFirstAppUse > 0) {
                            // The first-use scene is opened with push on, so the home state shown
                            // just before it ends up below it in history.
                            changeState(sceneOnFirstAppUse, null, true);
                            openingSpecialScene = true;
                        }
                        // The first-use flag is cleared whether or not a special scene was
                        // configured.
                        setFirstAppUse(false);
                    }
                    // Restore order for a clean launch: recording driver route, shared route as
                    // passenger, active mobility booking, recent transit ticket, tracking booking,
                    // updated booking. If none applies, the shown scene is validated again and
                    // unread messages are checked.
                    if (!openingSpecialScene) {
                        //app launched from a clean state...
                        if (appController.getDriverTrackingManager() != null && appController.getDriverTrackingManager().isAnyEngineEnabled() && appController.getDriverTrackingManager().isAnyEngineRecording()) {
                            //Driver route recording active...
                            DriverRoute dr = appController.getDriverTrackingManager().getCurrentRoute();
                            if (dr != null) {
                                navigationController.gotoDriverRouteTracking(dr.getIdPaymentProfile(), dr.getIdTravelProgram());
                            }
                        } else if (appController.getDriverTrackingManager() != null && appController.getDriverTrackingManager().getCurrentRouteIdAsPassenger() > 0) {
                            //Shared route as passenger active...
                            navigationController.gotoDriverRouteTracking(appController.getDriverTrackingManager().getSharedRouteAsPassengerPaymentProfile(), appController.getDriverTrackingManager().getSharedRouteAsPassengerTravelProgram());
                        } else if (appController.getMobilityManager() != null && appController.getMobilityManager().isThereAnyActiveMobilityBooking()) {
                            //Mobility booking active
                            MobilityBooking mb = appController.getMobilityManager().getActiveMobilityBooking();
                            // Only the active booking's id is passed; the navigation controller
                            // opens its detail.
                            if (mb != null) navigationController.gotoMobilityBookingDetail(mb.getId());
                        } else if (appController.getTransitManager() != null && appController.getTransitManager().isThereAnyRecentActiveTicket()) {
                            //Transit ticket active
                            ArrayList<TransitTicket> activeTickets = appController.getTransitManager().getCachedActiveTickets();
                            if (activeTickets != null) {
                                // The stack is reset to home first, so Back from the ticket list
                                // goes home rather than to whatever the start left.
                                _setBaseNavStack();
                                navigationController.gotoTransitTicketsList(activeTickets.toArray(new TransitTicket[activeTickets.size()]), true);
                            }
                        } else if (trackingToShowOnStart > 0) {
                            // The tracking booking wins and also clears the plain booking id, so
                            // only one detail opens. Example: launch extras carrying id 42 for
                            // tracking and 43 for update open booking 42, and 43 is forgotten.
                            Booking bF = appController.getTransferBookingManager().findActiveBooking(trackingToShowOnStart);
                            trackingToShowOnStart = 0;
                            if (bF != null) {
                                bookingToShowOnStart = 0L;
                                navigationController.gotoBookingDetails(bF);
                            }
                        } else if (bookingToShowOnStart > 0) {
                            Booking bF = appController.getTransferBookingManager().findActiveBooking(bookingToShowOnStart);
                            bookingToShowOnStart = 0L;
                            if (bF != null) {
                                navigationController.gotoBookingDetails(bF);
                            }
                        } else {
                            // Re-validates the home shown earlier and then shows the newest
                            // unexpired unread message, if any.
                            checkCurrentSceneValidity();
                            _checkForUnreadMessages();
                        }
                    }
                } else {
                    // Re-run branch: no initial routing, only pending booking ids in the same
                    // priority, or otherwise unread messages.
                    if (trackingToShowOnStart > 0) {
                        Booking bF = appController.getTransferBookingManager().findActiveBooking(trackingToShowOnStart);
                        trackingToShowOnStart = 0;
                        if (bF != null) {
                            bookingToShowOnStart = 0L;
                            navigationController.gotoBookingDetails(bF);
                        }
                    } else if (bookingToShowOnStart > 0) {
                        Booking bF = appController.getTransferBookingManager().findActiveBooking(bookingToShowOnStart);
                        bookingToShowOnStart = 0L;
                        if (bF != null) {
                            navigationController.gotoBookingDetails(bF);
                        }
                    } else {
                        _checkForUnreadMessages();
                    }
                }
                // Background checks queued for every run, first time or not: pending route
                // uploads, then app updates and server maintenance.
                _checkForPendingRoutesForUpload();

                _checkForAppUpdatesAndServerMaintenance();

                // An anonymous session is announced to the in-app help manager when that manager
                // is enabled.
                if (!isUserLoggedIn()) {
                    if (appController.getIntercomManager().isEnabled(false))
                        appController.getIntercomManager().onUnidentifiedLogin();
                }
            }
        });
    }

    private void _checkForPendingRoutesForUpload() {
        // The persistence query runs in the background. When locations are still waiting for
        // upload, the upload service is started.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (appController != null && appController.getPersistenceManager().isTherePendingTrackingLocations()) {
                    startUploadPendingDriverRouteService();
                }
            }
        });
    }

    /**
     * Reads a Firebase Dynamic Link from the intent, asynchronously. The listeners are registered
     * with the activity, so they are dropped if the activity stops first. A success with null data
     * means the intent carried no link.
     */
    private void _processFirebaseDeeplinks(final boolean isStartup, final Intent intent, final TakseeUIController tuiController) {
        //Check if app was opened due to a firebase deeplink... just get the data
        try {
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(final PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            if (pendingDynamicLinkData != null) {
                                // Once a link is found, the start intent is cleared so a recreated
                                // activity does not replay it.
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                _resetStartIntent();
                                final DeeplinkData data = DeeplinkData.parse(deepLink, intent);
                                // Signup links: a logged-in user gets the after-login processing
                                // in the background, while a logged-out user is sent to deeplink
                                // login with the data.
                                if(data.isSignupAction()){
                                    if (isUserLoggedIn()) {
                                        AsyncUtils.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                getAppController().getCommonBookingManager().onAfterDeeplinkLogin(getContext(), data);
                                            }
                                        });
                                    } else {
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationController.gotoDeeplinkLogin(tuiController, data);
                                            }
                                        });
                                    }

                                }else if(data.isReferralCodeAction() && isStartup){
                                    // Referral code links act only at startup. With a session
                                    // already open an error toast is shown, and otherwise signup
                                    // starts with the code.
                                    if(isUserLoggedIn()){
                                        //Can't apply a referral code with an active session!
                                        showToastFromExternalThread(R.string.deeplinks_error_referralcodeaction_sessionactive, true, MSGTYPE_ERROR);
                                    } else {
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationController.goToSignUpStart(data);
                                            }
                                        });
                                    }
                                }else if(data.isInviteAction()){
                                    // Invite links apply a promo for a logged-in user and
                                    // otherwise go through deeplink login first. Other actions are
                                    // ignored.
                                    if (isUserLoggedIn()) {
                                        _processDLInviteAction(data);
                                    } else {
                                        runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationController.gotoDeeplinkLogin(tuiController, data);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Debug.w("getDynamicLink:onFailure", e);
                        }
                    });
        } catch (Throwable e) {
            // The whole setup sits in a Throwable catch, so a missing or broken Firebase setup
            // only logs a warning.
            Debug.w("Error starting deeplinks processing", e);
        }
    }

    /**
     * Opens promos with the link's authorization code, using the user's first personal profile or,
     * failing that, the profile of the current booking. With neither, nothing happens. Errors such
     * as a missing user are logged.
     */
    public void _processDLInviteAction(final DeeplinkData data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PaymentProfile pp = getCurrentUser().findFirstPersonalProfile();
                    if (pp == null) {
                        // no personal profile: fall back to the current booking's profile
                        Booking currentBooking = getCurrentBooking();
                        if (currentBooking != null) {
                            pp = getCurrentUser().getPaymentProfile(currentBooking.getPaymentProfileId());
                        }
                    }
                    if (pp != null)
                        navigationController.gotoPromos(pp.getId(), data.getAuthorizationCode());
                } catch (Throwable e) {
                    Debug.e("DL action: Error getting user/personal profile to apply promocode", e);
                }
            }
        });
    }

    private void _resetStartIntent() {
        // With the intent set to null, getIntent returns null afterwards, and onAppReady skips the
        // launch checks.
        getActivity().setIntent(null);
    }

    private void _checkForAppUpdatesAndServerMaintenance() {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Both checks run in one background task, the update check first.
                appController.checkForAppUpdates();
                appController.checkForServerMaintenanceMessages();
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    private void _checkForUnreadMessages() {
        // Takes the newest unexpired message. The scan starts at the last element and walks
        // backwards, skipping null and expired entries.
        ArrayList<PendingToReadTextMessage> msgs = appController.getUnreadMessages();
        if (msgs != null && msgs.size() > 0) {
            long now = System.currentTimeMillis();
            PendingToReadTextMessage recMsg = null;

            for (int i = msgs.size() - 1; recMsg == null && i >= 0; i--) {
                recMsg = msgs.get(i);
                if (recMsg != null && recMsg.hasExpired(now)) {
                    recMsg = null;
                }
            }

            // All unread messages are reset, including older unexpired ones, so at most one
            // message is shown per check. Example: with three messages where the last has expired,
            // the middle one is shown and the rest are discarded.
            appController.resetUnreadMessages();

            if (recMsg != null) {
                // Shown through the same path as a live message: sound, alert, scene notification
                // and a background booking sync.
                onTextMessageReceived(recMsg.getMsg());
            }
        }
    }

    protected void setFirstAppUse(boolean firstUseStatus) {
        appController.setFirstAppUse(firstUseStatus);
    }

    protected boolean isFirstAppUse() {
        return appController.isFirstAppUse();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clears the listener, the reference and serviceReady. A later connection then runs
        // onAppReady again, and changeState ignores requests until it does.
        if (service != null) {
            service.setServiceListener(null);
            service = null;
            this.serviceReady = false;
        }
    }

    public boolean isControllerServiceConnected() {
        return (service != null);
    }

    public boolean isShareRouteServiceConnected() {
        return (shareRouteService != null);
    }

    public synchronized void startShareRouteService(boolean shareAsDriver, long routeId, long pPid, long tPid) {
        // Starts and binds the share route service only when AppController reports none. The
        // action string chooses between sharing as owner and joining as passenger. A current user
        // is required for the driver name.
        if (getAppController().getShareRouteService() == null) {
            Intent i = new Intent(context, ShareRouteService.class);
            i.setAction(shareAsDriver ? "shareAsOwner" : "joinAsPass");
            i.putExtra("routeId", routeId);
            i.putExtra("driverName", getCurrentUser().getFullName());
            i.putExtra("passPPid", pPid);
            i.putExtra("passTPid", tPid);

            // startService keeps the service running after unbinding. The bind adds
            // BIND_IMPORTANT, which asks Android to treat the service as important to this client.
            context.startService(i);

            sharedRouteServiceConnection = new ShareRouteServiceConnection(this);
            Intent intent = new Intent(context, ShareRouteService.class);
            context.bindService(intent, sharedRouteServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    public synchronized void stopShareRouteService() {
        _closeShareRouteService();
    }

    /**
     * Starts the record driver route service if not started yet.
     */
    public synchronized void startRecordDriverRouteService() {
        // Starts the route recorder with action recordRoute only if AppController holds none, then
        // binds with a new static connection object.
        if (getAppController().getRecordDriverRouteService() == null) {
            Intent i = new Intent(context, RecordDriverRouteService.class);
            i.setAction("recordRoute");

            context.startService(i);

            recordDriverRouteServiceConnection = new RecordDriverRouteServiceConnection(this);
            Intent intent = new Intent(context, RecordDriverRouteService.class);
            context.bindService(intent, recordDriverRouteServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    /**
     * Stops the record driver route service.
     */
    public synchronized void stopRecordDriverRouteService() {
        // Unbinds first and then stops the service, the same order _closeService uses.
        _unbindRecordDriverRouteService();
        _stopRecordDriverRouteService(context);
    }

    private void _unbindRecordDriverRouteService() {
        if (recordDriverRouteServiceConnection != null) {
            try {
                context.unbindService(recordDriverRouteServiceConnection);
            } catch (Exception e) {
                Debug.w("TUIController._closeRecordDriverRouteService", e);
            }
        }
    }

    /**
     * Static so the recorder can be stopped from code that has only a Context and no controller.
     */
    public static void _stopRecordDriverRouteService(Context context) {
        try {
            Intent i = new Intent(context, RecordDriverRouteService.class);
            context.stopService(i);
        } catch (Exception e) {
            Debug.w("TUIController._closeRecordDriverRouteService", e);
        }
    }

    /**
     * Starts a service used to upload pending routes, if not started yet.
     */
    public synchronized void startUploadPendingDriverRouteService() {
        // Same start-and-bind pattern for the pending routes uploader, action uploadRoutes,
        // guarded by AppController's reference.
        if (getAppController().getUploadPendingDriverRouteService() == null) {
            Intent i = new Intent(context, UploadPendingRoutesService.class);
            i.setAction("uploadRoutes");

            context.startService(i);

            uploadPendingRoutesServiceConnection = new UploadPendingRoutesServiceConnection(this);
            Intent intent = new Intent(context, UploadPendingRoutesService.class);
            context.bindService(intent, uploadPendingRoutesServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    /**
     * Stops the service used to upload pending routes.
     */
    public synchronized void stopUploadPendingDriverRouteService() {
        // Unbinds and stops the uploader; each step catches and logs its own failure.
        _unbindUploadPendingDriverRouteService();
        _stopUploadPendingDriverRouteService(context);
    }

    private void _unbindUploadPendingDriverRouteService() {
        if (uploadPendingRoutesServiceConnection != null) {
            try {
                context.unbindService(uploadPendingRoutesServiceConnection);
            } catch (Exception e) {
                Debug.w("TUIController._unbindUploadPendingDriverRouteService", e);
            }
        }
    }

    public static void _stopUploadPendingDriverRouteService(Context context) {
        try {
            Intent i = new Intent(context, UploadPendingRoutesService.class);
            context.stopService(i);
        } catch (Exception e) {
            Debug.w("TUIController._stopUploadPendingDriverRouteService", e);
        }
    }

    //---- Events fired by the shared route service -------------------------------------------------

    @Override
    public void onSharedRouteUpdated(final DriverRoute route, final String msg) {
        // A scene that listens for shared routes gets the update and stays silent. Otherwise a
        // sound and a toast signal it, but only for a non-empty message. Sound and toast run after
        // the lock is released.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                boolean signalNeeded;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof ISharedRouteUpdatedListenerScene)) {
                        ((ISharedRouteUpdatedListenerScene) currentScene).onSharedRouteUpdated(route, msg);
                        signalNeeded = false;
                    } else {
                        signalNeeded = StringUtils.isNoEmpty(msg);
                    }
                }

                if (signalNeeded) {
                    playSound_BookingUpdated();
                    showToast(msg, true, MSGTYPE_INFO_NEUTRAL);
                }
            }
        });
    }

    @Override
    public void onSharedRouteAsPassengerUpdated(final long routeId, final String routeOwnerName, final long passPpid, final long passTpid, final String msg) {
        // Same dispatch rule for a route the user joined as passenger: the listener scene,
        // otherwise sound and toast for a non-empty message.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                boolean signalNeeded;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof ISharedRouteUpdatedListenerScene)) {
                        ((ISharedRouteUpdatedListenerScene) currentScene).onSharedRouteAsPassengerUpdated(routeId, routeOwnerName, passPpid, passTpid, msg);
                        signalNeeded = false;
                    } else {
                        signalNeeded = StringUtils.isNoEmpty(msg);
                    }
                }

                if (signalNeeded) {
                    playSound_BookingUpdated();
                    showToast(msg, true, MSGTYPE_INFO_NEUTRAL);
                }
            }
        });
    }

    //---- Events fired by the controller service ----------------------------------------------------

    @Override
    public void onServiceControllerStatusChanged(int controllerId, int status) {
        // Only a status of 2 while serviceReady is false and init is not running reaches
        // onAppReady; every other status is ignored here.
        if (status == 2 && !runningInit && !this.serviceReady) {
            onAppReady();
        }
    }

    @Override
    public void onLocationChanged(final Location location, float bookingDistance) {
        // Runs on the caller's thread, not the UI thread, under the shared lock. A location scene
        // must therefore handle a call from any thread. bookingDistance is not passed on.
        synchronized (lock) {
            if (currentScene != null && (currentScene instanceof ILocationScene)) {
                ((ILocationScene) currentScene).locationChanged(location);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    public void onPickImage(final File photoFile) {
        // Hands a picked image file to the current scene on the UI thread, if that scene accepts
        // picked images.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IPickImageScene)) {
                        ((IPickImageScene) currentScene).onPickImage(photoFile);
                    }
                }
            }
        });
    }

    @Override
    public void onBookingUpdated(final Booking booking, final String msg, final boolean signalUpdated) {
        // A booking listener scene gets the update without sound or toast. Otherwise signalUpdated
        // decides whether the user is told.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                boolean signalNeeded;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IBookingUpdateListenerScene)) {
                        ((IBookingUpdateListenerScene) currentScene).onBookingUpdated(booking, msg, signalUpdated);
                        signalNeeded = false;
                    } else {
                        signalNeeded = signalUpdated;
                    }
                }

                if (signalNeeded) {
                    playSound_BookingUpdated();
                    // An empty message is replaced by the standard notification text for the
                    // booking's state.
                    String finalMsg = ValidationUtils.isEmpty(msg) ? AppController.__getBookingStateNotificationText(booking, context) : msg;
                    showToast(finalMsg, true, MSGTYPE_INFO_NEUTRAL);
                }
            }
        });
    }

    @Override
    public void onParkingBookingUpdated(final ParkingBooking booking) {
        // Parking booking, payment method and parking payment method updates go only to a scene
        // that implements the matching interface, with no fallback signal.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IParkingBookingUpdateListenerScene)) {
                        ((IParkingBookingUpdateListenerScene) currentScene).onParkingBookingUpdated(booking);
                    }
                }
            }
        });
    }

    @Override
    public void onBookingPaymentMethodUpdated(final Booking booking) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IBookingPaymentMethodUpdateListenerScene)) {
                        ((IBookingPaymentMethodUpdateListenerScene) currentScene).onBookingPaymentMethodUpdated(booking);
                    }
                }
            }
        });
    }

    @Override
    public void onParkingBookingPaymentMethodUpdated(final ParkingBooking booking) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IParkingBookingPaymentMethodUpdateListenerScene)) {
                        ((IParkingBookingPaymentMethodUpdateListenerScene) currentScene).onParkingBookingPaymentMethodUpdated(booking);
                    }
                }
            }
        });
    }

    @Override
    public void onTaxiTrackingAvailable(final Booking booking, final String notification) {
        // A booking listener scene handles tracking availability itself. Otherwise a sound plays
        // and a dialog offers to open the booking.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                boolean alreadySignaled = false;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IBookingUpdateListenerScene)) {
                        ((IBookingUpdateListenerScene) currentScene).onTaxiTrackingAvailable(booking, notification);
                        alreadySignaled = true;
                    }
                }

                if (!alreadySignaled) {
                    playSound_BookingUpdated();
                    _showTrackingAvailableDialog(booking, notification);
                }
            }
        });
    }

    @Override
    public void onUserLogout(final boolean loginRequired) {
        // The config manager is told on the caller's thread; the menu reset and the repaint are
        // posted to the UI thread.
        if (uiConfigManager != null) {
            uiConfigManager.onUserLogout();
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (navMenuController != null) {
                    navMenuController.reset();
                }
                synchronized (lock) {
                    // The scene is repainted with validation when login is required or when the
                    // app is outside onboarding, so a protected scene redirects to login. Example:
                    // logging out on settings while login is required shows login.
                    if (loginRequired || !_isOnboardingState(state)) {
                        repaintCurrentScene(true);
                    }
                }
            }
        });
    }

    @Override
    public void onOfflineModeChanged(final boolean offline) {
        // Shows or hides the offline overlay on the UI thread, when the overlay manager exists.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (overlayManager != null) {
                    if (offline) {
                        overlayManager.showOfflineWarning();
                    } else {
                        overlayManager.hideOfflineWarning();
                    }
                }
            }
        });
    }

    @Override
    public void onRouteTrackingStatus(final DriverRouteTrackingStatus status, final String msg) {
        // Route tracking status and enable changes reach only a scene implementing
        // IDriverRouteTrackingUpdateScene.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IDriverRouteTrackingUpdateScene)) {
                        ((IDriverRouteTrackingUpdateScene) currentScene).onRouteTrackingStatus(status, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onRouteTrackingChanged(final boolean enabled, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IDriverRouteTrackingUpdateScene)) {
                        ((IDriverRouteTrackingUpdateScene) currentScene).onRouteTrackingChanged(enabled, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onDriverRouteAutoCancelled(final String msg) {
        // An auto-cancelled route is always reported as an error toast, whatever scene is showing.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg, true, MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onAutoDriverRouteFinished(final DriverRoute route) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Opens booking breaks for an automatically finished route only when it has breaks
                // to fill.
                if (route != null && route.hasBBreaks()) {
                    navigationController.gotoDriverRouteBookingBreaks(route);
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    protected void _showTrackingAvailableDialog(final Booking booking, String notification) {
        // The negative button just closes. The positive button closes and opens the booking's
        // details.
        AlertDialog.Builder builder = DialogUtils.getAlertBuilder(getActivity());
        builder.setTitle(R.string.notifications_taxiTrackingAvailable_title);
        builder.setMessage(notification);
        builder.setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.notifications_taxiTrackingAvailable_showMe, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                navigationController.gotoBookingDetails(booking);
            }
        });
        builder.show();
    }
    //region Global fields
    //endregion

    //region Handlers
    //region AppController Handlers
    @Override
    public void onTextMessageReceived(final String msg) {
        // An incoming text message plays a sound and shows an alert, passes the text to a listener
        // scene, and then syncs every cached active booking.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    playSound_MessageReceived();
                    showAlert(R.string.notifications_gcmTextMessage_title, msg, MSGTYPE_INFO_NEUTRAL, null);
                    synchronized (lock) {
                        if (currentScene != null) {
                            if (currentScene instanceof ITextMessageListenerScene) {
                                ((ITextMessageListenerScene) currentScene).onTextMessageReceived(msg);
                            }
                        }
                    }
                    // The syncs run in the background, one booking at a time, and each failure is
                    // swallowed so the remaining bookings still sync.
                    final ArrayList<Booking> activeBookings = appController.getTransferBookingManager().getCachedActiveBookings();
                    if (activeBookings != null && activeBookings.size() > 0) {
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (Booking booking : activeBookings) {
                                    try {
                                        appController.getTransferBookingManager().syncBooking(booking);
                                    } catch (Exception sube) {
                                    }
                                }
                            }
                        });
                    }
                } catch (Throwable t) {
                    Debug.e("TUIController.onTextMessageReceived: ERROR", t);
                }
            }
        });
    }

    @Override
    public void onVerificationSMSReceived(final String sms) {
        // A verification SMS goes only to a scene that implements IVerificationSMSScene, on the UI
        // thread.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof IVerificationSMSScene) {
                            ((IVerificationSMSScene) currentScene).onVerificationSMSReceived(sms);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEBeaconDetected(final ScanResult scanResult, final int scanType) {
        // The BLE scan callbacks below, single result, batch, error and stop, reach only a scene
        // implementing ILEBeaconScanScene. The scan type is passed through unchanged.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEBeaconDetected(scanResult, scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEBeaconsDetected(final List<ScanResult> scanResults, final int scanType) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEBeaconsDetected(scanResults, scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEScanError(final int errorCode, final int scanType) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEScanError(errorCode, scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLEScanStop(final int scanType) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ILEBeaconScanScene) {
                            ((ILEBeaconScanScene) currentScene).onLEScanStop(scanType);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBluetoothAdapterStateChanged(final boolean enabled) {
        // Adapter state changes reach only a scene implementing
        // IBluetoothStateChangeListenerScene.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof IBluetoothStateChangeListenerScene) {
                            ((IBluetoothStateChangeListenerScene) currentScene).onBluetoothAdapterStateChanged(enabled);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onProcessTransitTicketValidationByBT(final boolean wasOK, final String error, final TransitPassPendingValidation ticketVal) {
        // The outcome of a Bluetooth ticket validation goes to a scene implementing
        // ITransitPassValidationByBluetoothScene; with no such scene it is dropped.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ITransitPassValidationByBluetoothScene) {
                            ((ITransitPassValidationByBluetoothScene) currentScene).onProcessTransitTicketValidationByBT(wasOK, error, ticketVal);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSharedRouteAdvEvent(final boolean success, final int adStatus, final AdvertiseSettings advertiseSettingsInEffect) {
        // Advertising results for shared routes go only to a scene implementing
        // ISharedRouteBleAdvertiseScene.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null) {
                        if (currentScene instanceof ISharedRouteBleAdvertiseScene) {
                            ((ISharedRouteBleAdvertiseScene) currentScene).onSharedRouteAdvEvent(success, adStatus, advertiseSettingsInEffect);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isVisible() {
        // Visibility here is the base class's foreground flag.
        return runningInForeground;
    }

    private boolean processSceneInternalBackAction() {
        // Reads the scene under the lock. It returns false when no back-capable scene is showing,
        // which leaves the key unconsumed.
        synchronized (lock) {
            if (currentScene != null) {
                if (currentScene instanceof IBackCapableScene) {
                    return ((IBackCapableScene) currentScene).onBack();
                }
            }
        }
        return false;
    }
    //endregion

    //region Payments
    public void showPaymentDebtError(String error) {
        //Lo mostramos todo rollo toast.
        showToast(error, true, MSGTYPE_ERROR);

        //Ademas, lanzamos el proceso de comprobacion de las properties de pago y de bloqueo por pago.
        getAppController().getCommonBookingManager().checkForPaymentDebt();
    }
    //endregion

    //region UPR
    //region Start
    public void startUPRWizard(final UserProfileReqWizard wizard) {
        //Antes de empezar, macheteamos para que se vuelva atras justo a donde estuviera lo que inició el wizard.
        if (_shouldTryToPushStateInStack(state, true)) {
            // The launching state is pushed before the snapshot, so the wizard's copy ends with
            // the scene that started it.
            _pushCurrentState(state, extras);
        }

        // The wizard receives navStack.clone() rather than the live stack. It can later hand that
        // stack back through _restoreNavigationStackState.
        wizard.start((NavStack) navStack.clone());
    }
    //endregion

    //region Wizard complete
    public void _restoreNavigationStackState(NavStack navStack) {
        // A null stack is ignored.
        if (navStack != null) {
            if (navStack.size() == 0) {
                // An empty snapshot means nothing to return to: home is opened and history is
                // cleared afterwards.
                navigationController.gotoHome(true);
                _clearNavStack();
            } else {
                // The top entry becomes the scene to show, and the rest becomes the live history.
                // Example: a snapshot with home under payment config shows payment config with
                // only home behind it.
                NavState prevState = navStack.pop();
                this.navStack = navStack; //Because we'll lose all the navigation from the wizard...
                // No validation and no push, so the wizard's own steps are not added to history.
                changeState(prevState.getState(), prevState.getParams(), false, false);
            }
        }
    }
    //endregion
    //endregion

    public ViewGroup _getRootPanel() {
        // The root panel is the base class's frameLayout.
        return frameLayout;
    }

    public boolean useImbOnboarding() {
        // Reads a boolean resource. With no context it answers true, so onboarding is assumed.
        if (getContext() == null) return true;
        return getContext().getResources().getBoolean(R.bool.use_imb_onboarding);
    }

    //region Server Maintenance
    private void showServerMaintenanceMessageDialog(ServerMaintenanceStatusMessage msg) {
        // Builds a full-screen maintenance dialog with an optional title, the message text, an
        // optional image loaded from its URL, and a close button.
        try {
            final androidx.appcompat.app.AlertDialog.Builder alert = DialogUtils.getCompatAlertBuilder(getActivity());
            if (StringUtils.isNoEmpty(msg.getTitle())) {
                alert.setTitle(msg.getTitle());
            } else {
                // Without a title, the custom title is cleared instead.
                alert.setCustomTitle(null);
            }

            alert.setView(R.layout.dlg_servermaintenance);

            final androidx.appcompat.app.AlertDialog dialog = alert.create();
            dialog.show();
            // The layout is set after show, so the dialog fills the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            dialog.findViewById(R.id.dlgservermaintenance_btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ((TextView) dialog.findViewById(R.id.dlgservermaintenance_txt)).setText(msg.getText());
            final ImageView img = (ImageView) dialog.findViewById(R.id.dlgservermaintenance_img);
            // The image is loaded through the remote file cache only when a URL is present.
            if (StringUtils.isNoEmpty(msg.getImageUrl())) {
                SceneUtils.setIconFromURL(TakseeUIController.this, RemoteFilesCache.getInstance(getContext()), img, msg.getImageUrl(), null);
            }
        } catch (Throwable error) {
            // Any failure is swallowed and logged only in debug builds, so a bad message never
            // stops the caller.
            if (Debug.DEBUG) Debug.w("TakseeUIController.showServerMaintenanceMessageDialog: ", error);
        }
    }
    //endregion

    //region Toasts
    public void showToastFromExternalThread(final int resource, final boolean isLong, final int icon) {
        // These two wrappers post showToast to the UI thread, for callers running in the
        // background.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showToast(resource, isLong, icon);
            }
        });
    }

    public void showToastFromExternalThread(final String msg, final boolean isLong, final int icon) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg, isLong, icon);
            }
        });
    }

    private void showToast(int msgResourceID, boolean isLong, int icon, boolean isException) {
        final String msg = context.getString(msgResourceID);
        showToast(msg, isLong, icon, isException);
    }

    public void showToast(int msgResourceID, boolean isLong, int icon) {
        final String msg = context.getString(msgResourceID);
        showToast(msg, isLong, icon);
    }

    public void showToast(String msg, boolean isLong, int icon) {
        showToast(msg, isLong, icon, false);
    }

    private void showToast(String msg, boolean isLong, int icon, boolean isException) {
        // The toast view comes from UICustomization with the message type as icon. Duration is
        // long or short.
        Toast toast = getUICustomization().makeCustomToast(this, msg, icon);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
    //endregion

    //region Dialogs
    public void showAlert(final int alertTitleResource, final String message, final int alertType,
                          final Runnable onDismissCallback) {
        // The alert's title is set only when the resource id is non-zero. The single accept button
        // has no listener, so pressing it just closes the alert.
        try {
            final AlertDialog.Builder alert = DialogUtils.getAlertBuilder(getActivity());
            if (alertTitleResource != 0) {
                alert.setTitle(alertTitleResource);
            }
            alert.setMessage(message);
            alert.setCancelable(true);
            alert.setPositiveButton(R.string.common_accept, null);

            // 0: info, 1: success, 2: warning, 3: error
            int alertResId = 0;
            // Maps the message type to its icon. An unknown type leaves alertResId at 0, and no
            // icon is set.
            switch (alertType) {
                case MSGTYPE_ERROR:
                    alertResId = R.drawable.ic_dialog_error;
                    break;
                case MSGTYPE_WARNING:
                    alertResId = R.drawable.ic_dialog_warn;
                    break;
                case MSGTYPE_INFO_NEUTRAL:
                    alertResId = R.drawable.ic_dialog_info;
                    break;
                case MSGTYPE_INFO_OK:
                    alertResId = R.drawable.ic_dialog_ok;
                    break;
                default:
                    break;
            }

            if (alertResId != 0) {
                alert.setIcon(alertResId);
            }

            final AlertDialog dialog = alert.create();
            // The callback runs on every dismissal, whether from the button, Back or a tap
            // outside.
            if (onDismissCallback != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDismissCallback.run();
                    }
                });
            }
            // Any failure while building or showing, for example with a finishing activity, is
            // swallowed.
            dialog.show();
        } catch (Throwable e) {
            //No ahi deien salir pantallas
        }
    }

    public void showStaticInfoDialog(final int message) {
        // A cancellable message dialog whose accept button cancels it. This overload uses
        // DialogUtils' builder, while the CharSequence one below builds from the controller
        // context directly.
        final AlertDialog.Builder alert = DialogUtils.getAlertBuilder(getActivity());
        alert.setMessage(message)
                .setCancelable(true)
                .setNegativeButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public void showStaticInfoDialog(final CharSequence message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message)
                .setCancelable(true)
                .setNegativeButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    //endregion

    //region TOS & PRIVACY
    public void showTOS() {
        // Terms: an in-app web scene when a custom terms URL is configured. Otherwise the bundled
        // HTML is shown in a static dialog.
        String customURLTOS = getString(R.string.custom_url_terms);

        if (ValidationUtils.isNoEmpty(customURLTOS)) {
            navigationController.gotoStaticWebScene(customURLTOS, null);
        } else {
            // If the raw resource cannot be read the text is null, and nothing is shown.
            final String text = readRawText(R.raw.tos, "UTF-8");
            if (text != null) {
                //Aqui va el HTML :D
                Spanned tosDialogContent = Html.fromHtml(text);
                if (tosDialogContent != null) {
                    showStaticInfoDialog(tosDialogContent);
                }
            }
        }
    }

    public void showPrivacyPolicy() {
        // Privacy policy and particular terms open only when their URL string is non-empty;
        // otherwise the call does nothing.
        String customURLPrivacy = getString(R.string.custom_url_privacy);

        if (ValidationUtils.isNoEmpty(customURLPrivacy)) {
            navigationController.gotoStaticWebScene(customURLPrivacy, null);
        }
    }

    public void showParticularTOS() {
        String customURLParticularTOS = getString(R.string.custom_url_particulartos);

        if (ValidationUtils.isNoEmpty(customURLParticularTOS)) {
            navigationController.gotoStaticWebScene(customURLParticularTOS, null);
        }
    }

    public boolean hasPrivacyPolicyURL() {
        // These checks let callers hide a menu entry whose URL is not configured.
        return ValidationUtils.isNoEmpty(getString(R.string.custom_url_privacy));
    }

    public boolean hasParticularTermsURL() {
        return ValidationUtils.isNoEmpty(getString(R.string.custom_url_particulartos));
    }

    public void showTransitHelp() {
        // Opens the configured transit help URL in an outside app, when set.
        final String customEMTHelpURL = getString(R.string.custom_help_emt_url);
        if (StringUtils.isNoEmpty(customEMTHelpURL)) {
            openWeb(customEMTHelpURL);
        }
    }
    //endregion

    //region Location Tracking
    public boolean isTrackingLocation() {
        return appController.isTrackingLocation();
    }

    public Location getLastLocation() {
        return appController.getLastLocation();
    }

    public boolean isLocationProviderEnabled() {
        return appController.isLocationProviderEnabled();
    }

    public boolean hasLocationPermission() {
        // Fine location is the permission every location check in this class uses.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldAskForLocationPermission() {
        // True when the user has denied the permission before and Android suggests showing an
        // explanation.
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean hasBluetoothPermission() {
        // From Android 12 (S) on, Bluetooth access needs BLUETOOTH_CONNECT. Earlier versions need
        // fine location for scanning, so that is checked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldAskForBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.BLUETOOTH_CONNECT);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isAlertAboutDisabledLocationProvider() {
        return alertAboutDisabledLocationProvider;
    }
    public void setAlertAboutDisabledLocationProvider(boolean f) {
        alertAboutDisabledLocationProvider = f;
    }

    public boolean hasGoodLocation() {
        final Location loc = getLastLocation();
        // Good means a fix exists with reported accuracy under 40 metres. Example: 25 gives true,
        // exactly 40 gives false.
        return (loc != null && loc.getAccuracy() < 40);
    }

    public void _requestUILocationTracking() {
        // Starts tracking only when permission is already granted; a failure to start is logged
        // and otherwise ignored.
        if (hasLocationPermission()) {
            try {
                appController._startLocationTrackingFromUI();
            } catch (Exception error) {
                Debug.w("Error starting location tracking", error);
            }
        }
    }

    public void _requestLocationTrackingPermission() {
        // The result returns to onRequestPermissionsResult with the start-tracking code, which
        // starts tracking if granted.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION_STARTTRACKING);
    }

    public void _requestLocationDriverTrackingPermission() {
        // The driver route code is not acted on in this class; the result goes to the current
        // scene.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION_DRIVERROUTES);
    }

    public void requestUILocationTracking(@StringRes final int msgRes) {
        // With permission, tracking starts. Otherwise the info dialog is shown first when Android
        // suggests a rationale, or the system request is made directly.
        if (hasLocationPermission()) _requestUILocationTracking();
        else {
            if (shouldAskForLocationPermission()) {
                _openLocationPermissionInfoDialog(msgRes);
            } else {
                _requestLocationTrackingPermission();
            }
        }
    }

    private void _openLocationPermissionInfoDialog(@StringRes final int rationaleMsgRes) {
        // The system request fires from the dismiss listener, so any dismissal of this dialog
        // leads to the permission prompt.
        final androidx.appcompat.app.AlertDialog.Builder alert = DialogUtils.getCompatAlertBuilder(getActivity());

        alert.setView(R.layout.dlg_locationpermissioninfo);
        alert.setTitle(R.string.permissionRequests_location_title);
        alert.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _requestLocationTrackingPermission();
            }
        });

        // The message is set after show, because the custom view's TextView exists only once the
        // dialog content is created.
        final androidx.appcompat.app.AlertDialog dialog = alert.create();
        dialog.show();

        ((TextView) dialog.findViewById(R.id.locationpermissioninfo_txt)).setText(rationaleMsgRes);
    }
    //endregion

	public void openLocationPermissionDriverTrackingInfoDialog(final int infoStringResId) {
		// Same rationale dialog as the location one, but its dismissal requests permission with
		// the driver routes code.
		androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(getActivity());
		builder.setView(R.layout.dlg_locationpermissioninfo);
		builder.setTitle(R.string.permissionRequests_location_title);
		builder.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_requestLocationDriverTrackingPermission();
			}
		});
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
		TextView infoTxt = (TextView)dialog.findViewById(R.id.locationpermissioninfo_txt);
		infoTxt.setText(infoStringResId);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant for the start-tracking code starts tracking. Only the first result is checked,
		// since that request asks for one permission.
		if(requestCode == REQUEST_PERMISSION_LOCATION_STARTTRACKING && grantResults != null && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			_requestUILocationTracking();
		}
		if(grantResults != null && permissions != null) {
			// Fine location is looked up by name, so any request that includes it, such as the
			// pre-S Bluetooth one, can trigger the denied overlay.
			int permIdx = Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_FINE_LOCATION);
			if (permIdx >= 0 && grantResults.length > permIdx && grantResults[permIdx] == PackageManager.PERMISSION_DENIED) {
				onLocationPermissionDenied();
			}
		}
		// The scene is read under the lock but called outside it, so a scene that changes state
		// from this callback does not run inside the lock.
		Scene currentScene;
		synchronized (lock) {
			currentScene = this.currentScene;
		}
		if (currentScene != null) {
			currentScene.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void onLocationPermissionDenied() {
		// Shows the missing location permission overlay on the UI thread, when the overlay manager
		// exists.
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(overlayManager != null) {
					overlayManager.showNoLocationPermissionWarning(true);
				}
			}
		});
	}

	public void stopUILocationTracking() {
		// Stops UI-started tracking; an exception is logged and ignored.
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
		// Camera permission for QR scanning. The result arrives under
		// REQUEST_PERMISSION_CAMERA_QRSCAN.
		ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_QRSCAN);
	}

	public void _openCameraPermissionForQRScanInfoDialog(final int infoStringResId) {
		// A rationale dialog for the camera; its dismissal requests the permission.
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
		// The camera dialog for document photos uses a document scan icon. Its dismissal goes
		// through _requestCameraForQRScanPermission, so the result arrives with the QR-scan code.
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
		// The storage read request uses REQUEST_PERMISSION_READEXTSTORAGE_DOCUMENTPHOTO, which
		// scenes match in their own result handler.
		ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_READEXTSTORAGE_DOCUMENTPHOTO);
	}

	public void _openReadExternalStorageForPickDocumentPhotoInfoDialog(final int infoStringResId) {
		// A rationale dialog for storage access; its dismissal requests the permission.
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
		// API 31 is Android 12. From there the Bluetooth layout and title are used, and earlier
		// versions reuse the location layout, since Bluetooth then needs location.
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
		// The text view id depends on which layout was chosen above.
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			TextView infoTxt = dialog.findViewById(R.id.btpermissioninfo_txt);
			infoTxt.setText(infoStringResId);
		} else {
			TextView infoTxt = dialog.findViewById(R.id.locationpermissioninfo_txt);
			infoTxt.setText(infoStringResId);
		}
	}

	public void _requestBluetoothPermission() {
		// On API 31 and later, connect, scan and advertise are requested together; earlier
		// versions request fine location. Both use the same request code.
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE}, REQUEST_PERMISSION_LOCATION_BLUETOOTH);
		} else {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION_BLUETOOTH);
		}
	}

	public void trackUsageScene(String screenName) {
		// Scene tracking passes the activity along with the name; the event helpers below forward
		// their arguments unchanged.
		appController.trackUsageScene(getActivity(), screenName);
	}

	public void trackUsageEvent(String eventAction) {
		appController.trackUsageEvent(eventAction);
	}

	public void trackUsageValidationErrorEvent(String validationPattern) {
		// Uses the same category and action text as USAGEEVENTTAG_VALIDATION_FAILED and
		// USAGEEVENTPARAM_VALIDATION_FAILED_PATTERN, with the pattern as label.
		trackUsageEvent("Validation failed", "Pattern", validationPattern);
	}

	public void trackUsageEvent(String eventCategory, String eventAction, String eventLabel) {
		appController.trackUsageEvent(eventCategory, eventAction, eventLabel);
	}

	public void trackUsageEvent(String eventCategory, String eventAction, String eventLabel, String tDimension1, String tDimension2) {
		appController.trackUsageEvent(eventCategory, eventAction, eventLabel, tDimension1, tDimension2);
	}

	public void trackSharedBookingEvent(final String eventTag, final long bookingId, final long idPaymentProfile) {
		// Shared booking events are sent from a background task.
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				appController.getTransferBookingManager().trackSharedBookingEvent(eventTag, bookingId, idPaymentProfile);
			}
		});
	}

	public void openMapsApp(double latitude, double longitude) {
		Intent mapMarkerIntent = new Intent(Intent.ACTION_VIEW);
		// A geo URI with the coordinates. Example: 40.4 and -3.7 give geo:40.4,-3.7. With no app
		// to handle it, an error toast appears.
		mapMarkerIntent.setData(Uri.parse("geo:" + latitude + "," + longitude));
		try {
			context.startActivity(mapMarkerIntent);
		} catch (Throwable ignored) {
			showToast(R.string.error_maps_noMapsAppFound, true, MSGTYPE_ERROR);
		}
	}

	public void openMapsApp(double latitude, double longitude, String locationName) {
		Intent mapMarkerIntent = new Intent(Intent.ACTION_VIEW);
		// Adds a query carrying the encoded place name, so the maps app can label the point.
		mapMarkerIntent.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(locationName)));
		try {
			context.startActivity(mapMarkerIntent);
		} catch (Throwable ignored) {
			showToast(R.string.error_maps_noMapsAppFound, true, MSGTYPE_ERROR);
		}
	}

	public void openSystemLocationSettings() {
		// Opens the system location settings with no error handling; a device without that screen
		// throws to the caller.
		Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(gpsOptionsIntent);
	}

	public void openNavigationApp(double latitude, double longitude) {
		// No mode means the navigation default; the walk variant passes w.
		_openNavigationAppWalkMode(latitude, longitude, null);
	}

	public void openNavigationAppWalkMode(double latitude, double longitude) {
		_openNavigationAppWalkMode(latitude, longitude, "w");
	}

	private void _openNavigationAppWalkMode(double latitude, double longitude, String mode) {
		// Example: walk mode for 40.4 and -3.7 gives google.navigation:q=40.4,-3.7&mode=w.
		String navInfo = "google.navigation:q="+latitude+","+longitude;
		if (mode != null) {
			navInfo += "&mode="+mode;
		}
		Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(navInfo));
		// The intent is limited to the Google Maps package. Without it installed, startActivity
		// throws and an error toast is shown.
		navigation.setPackage("com.google.android.apps.maps");
		try {
			context.startActivity(navigation);
		} catch (Throwable ignored) {
			showToast(R.string.error_maps_noMapsAppFound, true, MSGTYPE_ERROR);
		}
	}

	public boolean areGooglePlayServicesAvailable() throws GooglePlayServicesNotAvailableException {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// A user-recoverable status is thrown as an exception carrying its code. Otherwise the
		// method returns whether the status is SUCCESS, after logging it.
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
		// A successful result passes the recognizer's list of matches to the scene. Any other
		// result code reports failure with null.
		if(resultCode == Activity.RESULT_OK) {
			if(currentScene != null) {
				currentScene.processVoiceInputResult(true, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
			}
		} else {
			if(currentScene != null) {
				currentScene.processVoiceInputResult(false, null);
			}
		}
	}

	public void requestDialPhone(final String phoneNumber) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed. Failures are logged.
			String uri = "tel:"+phoneNumber;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(uri));
			context.startActivity(intent);
		} catch(Throwable e) {
			Debug.e("Cannot open dial activity", e);
		}
	}

	public void askForConfirmation(final int titleRid, final int contentRid, final Runnable acceptTask) {
		// Uses the common accept and cancel labels.
		askForConfirmation(titleRid, contentRid, R.string.common_accept, R.string.common_cancel, acceptTask);
	}

	public void askForConfirmation(final int titleRid, final int contentRid, final int acceptRid, final int cancelRid, final Runnable acceptTask) {
		// A cancellable confirmation with a warning icon.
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
		// The positive button is created without a listener and wired after show, because
		// getButton returns null until the dialog is shown.
		alert.setPositiveButton(acceptRid, null);
		final AlertDialog dialog = alert.create();
		final long showTime = System.currentTimeMillis();
		dialog.show();
		// Clicks within the first second are ignored and the dialog stays open. Example: a dialog
		// shown at time t ignores a tap at t plus 600 ms and accepts one at t plus 1.2 s.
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
		// This variant passes the dialog to acceptTask and does not dismiss it, so the task
		// decides when to close, for example after checking its custom view.
		builder.setPositiveButton(acceptRid, null);
		final AlertDialog dialog = builder.create();
		final long showTime = System.currentTimeMillis();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore clicks within the first second after showing
				if (System.currentTimeMillis() > (showTime+1000)) {
					acceptTask.run(dialog);
				}
			}
		});
	}

	public void askForConfirmation(final int titleRid, final CharSequence contentMessage, final String acceptText, final String cancelText, final Runnable acceptTask, final Runnable cancelTask) {
		// Resolves the title resource and delegates to the String overload.
		String title = getString(titleRid);
		askForConfirmation(title, contentMessage, acceptText, cancelText, acceptTask, cancelTask);
	}

	public void askForConfirmation(String title, CharSequence contentMessage, final String acceptText, final String cancelText, final Runnable acceptTask, final Runnable cancelTask) {
		AlertDialog.Builder alert = DialogUtils.getAlertBuilder(getActivity());
		alert.setTitle(title);
		alert.setMessage(contentMessage);
		// Not cancellable: only the two buttons close it. Both are wired after show.
		alert.setCancelable(false);
		alert.setIcon(R.drawable.ic_dialog_warn);
		alert.setNegativeButton(cancelText, null);
		alert.setPositiveButton(acceptText, null);
		final AlertDialog dialog = alert.create();
		final long showTime = System.currentTimeMillis();
		dialog.show();
		// Cancel closes immediately and runs cancelTask when given.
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
				// Accept is ignored during the first 900 ms, then closes and runs acceptTask when
				// given.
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
		// Both getters read the customization from AppCustomization.get(context) on every call.
		return AppCustomization.get(context);
	}
	
	public UICustomization getUICustomization() {
		return AppCustomization.get(context).getUICustomization();
	}

	/*
	 * Route recording service access
	 */
	public static RecordDriverRouteService getRecordRouteService() {
		// Static access to the recorder bound by any controller instance; null until a binding
		// completes.
		return recordRouteService;
	}

	public void _updateCurrentMobilityMapSceneExtras(MobilityHomeState state) {
		// Writes the map state into the extras of the showing mobility home, so a repaint or a
		// later return to it restores that state. It has no effect in other states or when extras
		// are null.
		if(this.state == STATE_MOBILITY_HOME) {
			HashMap<String, Object> extras = this.extras;
			if(extras != null) {
				extras.put("mobRestInfo", state);
			}
		}
	}

	CameraPosition _getCurrentSceneMapCameraPosition() {
		// The map getters below return data from the current scene only when it is an IMapScene,
		// and null otherwise.
		Scene currentScene = this.currentScene;
		if(currentScene != null && currentScene instanceof IMapScene) {
			return ((IMapScene)currentScene).getCurrentMapCameraPosition();
		}
		return null;
	}

	ArrayList<TransitBusStop> _getCurrentSceneMapTransitStops(long minLat, long minLng) {
		Scene currentScene = this.currentScene;
		if(currentScene != null && currentScene instanceof IMapScene) {
			return ((IMapScene)currentScene).getCurrentMapTransitStops(minLat, minLng);
		}
		return null;
	}

    public UIConfigManager getUiConfigManager() {
        return uiConfigManager;
    }

    public void dialPhone(String sPhoneNumber) throws Exception {
        // Unlike requestDialPhone, failures propagate to the caller. NEW_TASK allows starting from
        // a non-activity context.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + sPhoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void pickImage(String sAlertDescription, int targetWidth, boolean allowGallery, int imgMasterId, boolean showCameraIdDescription) throws Exception {
        // A null intent from ImageUtils means nothing is started. The result returns to
        // onActivityResult under REQUEST_PICK_IMAGE.
        Intent intent = ImageUtils.getPickImageIntent(this, sAlertDescription, targetWidth, allowGallery, imgMasterId, showCameraIdDescription);
        if (intent != null) {
            getActivity().startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }
    MobilityVehicleList _getCurrentSceneMapMobilityVehicles(long taxiPriorityId, long taxiId) {
        Scene scene = currentScene;
        if (scene == null || !(scene instanceof IMapScene)) return null;
        return ((IMapScene)scene).getCurrentMapMobilityVehicles(taxiPriorityId, taxiId);
    }

    public User getCurrentUser() {
        // Null when AppController is not yet created.
        return appController==null ? null : appController.getCurrentUser();
    }

    public boolean isUserLoggedIn() {
        User currentUser = getCurrentUser();
        // A user with id 0 counts as not logged in.
        return currentUser != null && currentUser.getId() != 0;
    }


    public boolean isUserValidated() {
        User currentUser = getCurrentUser();
        // Validated means logged in as above and marked validated.
        return currentUser != null && currentUser.getId() != 0 && currentUser.isValidated();
    }


    public void processUserLogout() {
        // Resets the sync flag and clears history around the AppController logout.
        this.bookingsSynchronized=false;
        appController.processUserLogout();

        _clearNavStack();
    }

    public Booking startNewBooking() {
        // Starts a booking with both ids 0 and resets the destination editing flag.
        return startNewBooking(0L, 0L);
    }

    public Booking startNewBooking(long originId, long destinationId) {
        setAddressToEditIsDestination(false);
        return appController.getTransferBookingManager().createNewBooking(originId, destinationId);
    }

    public boolean startNewBooking(Booking pBooking, boolean pAskForBreaks) {
        setAddressToEditIsDestination(false);
        // The boolean variant hands an existing booking to the manager along with the
        // ask-for-breaks flag.
        return appController.getTransferBookingManager().createNewBooking(pBooking, pAskForBreaks);
    }

    public Booking getCurrentBooking() {
        // Dereferences appController, so it must not be called before asyncInit.
        return appController.getTransferBookingManager().getCurrentBooking();
    }

    public void openWeb_Feedback() {
        // Opens the feedback URL only when configured, and tracks it first.
        String sUrl = getString(R.string.custom_url_feedback);
        if (ValidationUtils.isNoEmpty(sUrl)) {
            trackUsageScene("a-Feedback");
            openWeb(sUrl);
        }
    }

    public void openWeb(String sUrl) {
        // Errors such as a missing browser are logged rather than thrown.
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sUrl));
            startActivity(intent);
        } catch (Exception ex) {
            Debug.e("Error opening URL", ex);
        }
    }

    public void openWeb(int urlKeyId) {
        // Resolves the string resource and opens it only when non-empty.
        String sUrl = getString(urlKeyId);
        if (ValidationUtils.isNoEmpty(sUrl)) {
            openWeb(sUrl);
        }
    }

    public void openWeb_FAQ() {
        // When the in-app help manager is enabled, its help center replaces the FAQ URL.
        if (appController.getIntercomManager().isEnabled(false)) {
            appController.getIntercomManager().showHelpCenter();
        }else {
            String sUrl = getString(R.string.custom_url_faq);
            if (ValidationUtils.isNoEmpty(sUrl)) {
                trackUsageScene("a-FAQ");
                openWeb(sUrl);
            }
        }
    }

    public void openWeb_CompanyWeb() {
        // The company, supported cities and pickup spots helpers each open their configured URL,
        // or do nothing when it is empty.
        openWeb(R.string.custom_url_web);
    }

    public void openWeb_SupportedCities() {
        openWeb(R.string.custom_url_cities);
    }


    public void openWeb_PickupSpots() {
        openWeb(R.string.custom_url_pickup_spots);
    }



    public void openExtApp_ComposeEmail(String sTo, String sSubject, String sBody) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Sends as text/html with the recipient, and the subject and body when given. There is no
        // error handling, so a missing mail app throws.
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sTo});
        if (sSubject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
        if (sBody != null)
            intent.putExtra(Intent.EXTRA_TEXT, sBody);
        startActivity(intent);
    }

    public void openExtApp_ComposeSupportEmail(String sSubject, String sBody) {
        // The support address comes from resources, and nothing happens when it is empty.
        String sSupportEmail = getString(R.string.custom_email_support);
        if (ValidationUtils.isNoEmpty(sSupportEmail)) {
            this.shareByEmail(sSubject, sBody, sSupportEmail);
        }
    }

    public void openExtApp_ComposeSupportEmail() {
        this.openExtApp_ComposeSupportEmail(null, null);
    }


    public void playSound_BookingUpdated() {
        // Booking updates and text messages share sound 0, and a successful QR scan uses sound 1.
        soundManager.playSound(0);
    }

    public void playSound_MessageReceived() {
        soundManager.playSound(0);
    }


    public void playSound_ScanQROk() {
        soundManager.playSound(1);
    }

    public void setAddressToEditIsDestination(boolean addressToEditIsDestination) {
        this.addressToEditIsDestination = addressToEditIsDestination;
    }

    public boolean isAddressToEditIsDestination() {
        return addressToEditIsDestination;
    }

    public void setBookingsSynchronized(boolean bookingsSynchronized) {
        this.bookingsSynchronized = bookingsSynchronized;
    }

    public boolean areBookingsSynchronized() {
        return bookingsSynchronized;
    }

    public boolean hasToFillBookingBreaks(final Booking pBooking) {
        // True when the booking has at least one booking break to fill.
        BookingBreak[] bookingBreaks = pBooking.getBookingBreaks();
        return bookingBreaks != null && bookingBreaks.length > 0;
    }


    public boolean isDestinationRequired(final Booking pBooking) {
        return getAppCustomization().isDestinationRequired(pBooking);
    }

    public boolean askForDestination(final Booking pBooking) {
        // A destination is asked for when the customization requires it for this booking or always
        // asks for one.
        return isDestinationRequired(pBooking) || getAppCustomization().askAlwaysForDestination();
    }

    public void sendShareRequestEmail(Booking booking) {
        // The body names the booking's passenger as the friend and the current user as sender,
        // with "-" when the user is missing, plus the pickup date and both addresses. Empty
        // strings stand in for missing descriptions.
        User passengerUser = null;
        try {
            passengerUser = getCurrentUser();
        } catch (Exception ex) {
        }

        final String sPassengerName = passengerUser == null ? "-" : passengerUser.getName();
        final String sMyFriendName = booking.getPassengerName();
        final String sBookingPickupDatetime = _getBookingDisplayPickupDatetime(booking);
        final String sPickupDesc = booking.getPickup() == null || booking.getPickup().getDesc() == null ? "" : booking.getPickup().getDesc();
        final String sDestinationDesc = booking.getDestination() == null || booking.getDestination().getDesc() == null ? "" : booking.getDestination().getDesc();

        // The mail goes to the passenger email on the booking.
        String sEmailBody = getContext().getString(R.string.requestsharebooking_body, sMyFriendName, sPassengerName, sBookingPickupDatetime, sPickupDesc, sDestinationDesc);
        shareByEmail(getString(R.string.requestsharebooking_subject), sEmailBody, booking.getPassengerEmail());
    }

    private void shareByEmail(String sSubject, String sBody, String sTargetEmailAddress) {
        if (sBody == null) sBody = "";
        // Builds a mailto URI with encoded subject and body. Example: subject Hi there with no
        // body gives mailto:TO?subject=Hi%20there&body= for recipient TO.
        String sMailTo = "mailto:" +
                sTargetEmailAddress +
                "?subject=" + Uri.encode(sSubject == null ? "" : sSubject) +
                "&body=" + Uri.encode(sBody);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(sMailTo));
        try {
            startActivity(emailIntent);
        }catch(Exception ex){
            Debug.e("Not email app found", ex);
        }
    }

    private String _getBookingDisplayPickupDatetime(final Booking pBook) {
        // Formats in the booking's server pickup time zone: the date through the long date format
        // resource, then hours and minutes. Example: 09:05 ends in "09:05".
        final Calendar calendar = GregorianCalendar.getInstance(pBook.getServerPickupTimezone());
        calendar.setTimeInMillis(pBook.getServerPickupTS());

        return String.format(getString(R.string.common_dateformat_date_long), calendar) + " " +
                String.format("%1$tH:%1$tM", calendar);
    }


    public int getCountActiveBookings() {
        // Badge count: alive transfer bookings, every cached parking and mobility booking, and
        // transit tickets not flagged to be ignored. Example: one alive transfer, one parking,
        // none in mobility and two of three tickets give 4.
        int count = 0;
        ArrayList<Booking> transferBookings = appController.getTransferBookingManager().getCachedActiveBookings();
        if (transferBookings != null && transferBookings.size() > 0) {
            for (final Booking booking : transferBookings) {
                if (booking.isAlive()) {
                    count++;
                }
            }
        }

        ArrayList<ParkingBooking> activeParkingBookings = appController.getParkingBookingManager().getCachedActiveParkingBookings();

        if(activeParkingBookings!=null){
            count+=activeParkingBookings.size();
        }

        ArrayList<MobilityBooking> activeMobilityBookings = appController.getMobilityManager().getCachedActiveMobilityBookings();

        if(activeMobilityBookings!=null){
            count+=activeMobilityBookings.size();
        }

        ArrayList<TransitTicket> activeTickets = appController.getTransitManager().getCachedActiveTickets();
        if(activeTickets!=null && activeTickets.size()>0){
            for(TransitTicket ticket: activeTickets){
                if(ticket!=null && !ticket.isIgnoreOnBadge()){
                    count++;
                }
            }
        }

        return count;
    }

    public Booking getNextBooking() {
        // Earliest server pickup time among alive cached bookings. A strict comparison keeps the
        // first booking on ties, and the result is null when none are alive.
        Booking nextBooking = null;
        if (appController != null && appController.getTransferBookingManager() != null) {
            ArrayList<Booking> transferBookings = appController.getTransferBookingManager().getCachedActiveBookings();
            if (transferBookings != null && transferBookings.size() > 0) {
                for (final Booking booking : transferBookings) {
                    if (booking.isAlive()) {
                        if (nextBooking == null) {
                            nextBooking = booking;
                        } else {
                            if (nextBooking.getServerPickupTS() > booking.getServerPickupTS()) {
                                nextBooking = booking;
                            }
                        }
                    }
                }
            }
        }
        return nextBooking;
    }


    public ShareCompat.IntentBuilder getShareIntentBuilder(final String subject, final String body, String[] emailTo) {
        // A plain text share with a chooser title, plus an optional subject and recipients.
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
        builder.setChooserTitle(getString(R.string.common_share));
        builder.setText(body);
        if (subject != null)
            builder.setSubject(subject);
        if (emailTo != null)
            builder.setEmailTo(emailTo);
        builder.setType("text/plain");
        return builder;
    }

    public boolean shareWithTargetApp(Intent sendIntent, String appTarget) {
        // Sends to the first app whose package or activity name, lowercased, contains appTarget.
        // appTarget must itself be lowercase to match. Returns false, without starting anything,
        // when no app matches.
        boolean hasFoundTargetApp = false;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(appTarget) || resolveInfo.activityInfo.name.toLowerCase().contains(appTarget)) {
                    sendIntent.setPackage(resolveInfo.activityInfo.packageName);
                    hasFoundTargetApp = true;
                    break;
                }
            }
            if (hasFoundTargetApp) {
                startActivity(sendIntent);
            }
        }
        return hasFoundTargetApp;
    }

    public void addToCalendar(Calendar startCal, String title, long durationMillis, String locationDesc) {
        // Opens the calendar insert screen with start and end times, title, time zone and
        // location. The app package is added on Jelly Bean and later.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startCal.getTimeInMillis() + durationMillis)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_TIMEZONE, startCal.getTimeZone().getID())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, locationDesc);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.putExtra(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getApplicationInfo().packageName);
        }

        startActivity(intent);
    }

    @Override
    public void onPlayServicesError(final int resultCode, final boolean userResolvable) {
        // A user-resolvable error shows the Play Services dialog; anything else shows an error
        // toast.
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (userResolvable) {
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), resultCode, 0);
                    dialog.show();
                } else {
                    showToast(R.string.notifications_errorConnectingToPlayServices, true, MSGTYPE_ERROR);
                }
            }
        });
    }


    @Override
    public void onAppUpdateAvailable(final AppAvailableVersions availableVersions, final int currentVersionCode) {
        // Below the minimum version the update is required; below the latest version it is
        // optional. Example: running 50 with minimum 52 forces it, while minimum 40 and latest 55
        // offer it. Nothing is shown at 55 or above.
        if(availableVersions!=null){
            this.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(currentVersionCode < availableVersions.getMinVersionCode()){
                        _showAvailableAppUpdateDialog(true);
                    }else if(currentVersionCode < availableVersions.getCurrentVersionCode()){
                        _showAvailableAppUpdateDialog(false);
                    }
                }
            });
        }
    }

    @Override
    public void onServerMaintenanceMessage(final ServerMaintenanceStatusMessage firstActiveMsg) {
        // Shows the maintenance dialog only for a non-null message.
        if(firstActiveMsg!=null){
            this.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showServerMaintenanceMessageDialog(firstActiveMsg);
                }
            });
        }
    }

    @Override
    public void onTransitSupplierTypeConfigUpdated() {
        // Transit supplier config updates reach only a scene implementing
        // ITransitSupplierTypeConfigListenerScene.
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && currentScene instanceof ITransitSupplierTypeConfigListenerScene) {
                        ((ITransitSupplierTypeConfigListenerScene) currentScene).onTransitSupplierTypeConfigUpdated();
                    }
                }
            }
        });
    }

    @Override
    public void onCheckDeepLinkAuthCodeResult(final CheckDeeplinkAuthCodeResult result, final String error) {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null or error result shows the given error, or a general message when it is
                // empty.
                if (result == null || result.isError()) {
                    String sErrorMessage = error;
                    if (StringUtils.isEmpty(sErrorMessage)) {
                        sErrorMessage = getString(R.string.addauth_error_generalErrorProcessingLinkAuthorization);
                    }
                    showToast(sErrorMessage, true, MSGTYPE_ERROR);
                }else{
                    // A fresh link shows a success toast. User data is then refreshed in the
                    // background in every successful case.
                    if(result.isJustLinked()) {
                        showToast(R.string.addauth_msg_authLinkedOK, true, MSGTYPE_INFO_OK);
                    }
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            getAppController().getCommonBookingManager().refreshRemoteUserData(new RefreshUserDataCallback() {
                                @Override
                                public void onUserDataRefreshed(String sErrorMessage, User user) {
                                    // After the refresh, the linked profile becomes the default
                                    // travel program's source: its first transfer program, else
                                    // its first supported program. The change is saved through
                                    // updateCurrentUserData.
                                    if(result.getIdUserPaymentProfile()>0 && sErrorMessage==null && user!=null){
                                        PaymentProfile paymentProfile = user.getPaymentProfile(result.getIdUserPaymentProfile());
                                        if(paymentProfile!=null){
                                            TravelProgram travelProgram = paymentProfile.findFirstTransferTravelProgram();
                                            if(travelProgram==null){
                                                TravelProgram[] travelPrograms = paymentProfile.getSupportedTravelPrograms();
                                                if(travelPrograms!=null && travelPrograms.length>0){
                                                    travelProgram = travelPrograms[0];
                                                }
                                            }
                                            if(travelProgram!=null){
                                                user.setIdDefaultTravelProgram(travelProgram.getId());
                                                appController.updateCurrentUserData(user, true);
                                            }
                                        }
                                    }
                                }
                            }, false);
                        }
                    });
                }
            }
        });
    }

    private void _showAvailableAppUpdateDialog(final boolean pRequired) {
        // The update dialog: a required update changes the text and icon, cannot be cancelled and
        // has no later button.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        final TextView view = (TextView) inflateView(R.layout.dlg_updateapp);
        if(pRequired){
            view.setText(R.string.updateApp_updateRequired);
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dialog_updaterequired, 0, 0);
        }
        dlgBuilder.setView(view)
                .setCancelable(!pRequired)
                .setPositiveButton(R.string.updateApp_updateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppInfoMarketPage();
                    }
                });
        // The later button exists only for optional updates.
        if(!pRequired) {
            dlgBuilder.setNegativeButton(R.string.updateApp_updateLater, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = dlgBuilder.create();
        // Pressing back more than three times dismisses the dialog even when the update is required
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Only key releases count. On the fourth release in the
                                        // controller's lifetime the dialog is dismissed and the
                                        // key consumed. Other keys pass through.
                                        if(keyCode==KeyEvent.KEYCODE_BACK){
                                            if(event.getAction()==KeyEvent.ACTION_UP){
                                                skipRequiredUpdateCounter++;
                                                if(skipRequiredUpdateCounter>3){
                                                    dialog.dismiss();
                                                    return true;
                                                }
                                            }
                                        }
                                        return false;
                                    }
                                });
        dialog.show();
    }

    public void openAppInfoMarketPage() {
        // The Play Store details page for this package, opened with no error handling.
        String url = "https://play.google.com/store/apps/details?id=" + getContext().getApplicationInfo().packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void openThisAppSettings() {
        // Opens this app's system settings as a separate task kept out of recents; failures are
        // logged.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Throwable ex) {
            Debug.w("Error opening app settings", ex);
        }
    }

    /**
     * Get current navigation menu options
     * @return the navigation menu entries
     */
    public LinkedList<NavigationMenuAction> getNavigationMenuOptions()
    {
        // Builds the drawer entries from cached bookings while starting fresh fetches. Each fetch
        // callback clears the refresh indicator and repaints when remote data changed, and the
        // menu is rebuilt from the cache on that repaint.
        LinkedList<NavigationMenuAction> ret = new LinkedList<>();

        final boolean isLoggedIn = isUserLoggedIn();
        User currentUser = getCurrentUser();

        // Active bookings are listed only for a logged-in user whose User object exists.
        if (isLoggedIn && currentUser!=null)
        {

            // Transfer, parking, mobility and transit items are merged into one list and sorted by
            // date below.
            List<AbstractBooking> allBookings = new ArrayList<>(4);

            // Simple bookings
            List<Booking> simpleBookings = appController.getTransferBookingManager().getCachedActiveBookings();

            // Set refreshing state in navmenu
            navMenuController.setRefreshing(true);

            // Request the new bookings
            appController.getTransferBookingManager().getActiveBookings(new FetchBookingsCallback()
            {
                // Each source's callback clears the shared refresh flag independently, so the
                // first source to answer turns the indicator off.
                @Override
                public void onListBookings(final ArrayList<Booking> bookings, final boolean isUpdatedFromRemote) {

                    runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            navMenuController.setRefreshing(false);
                            if (isUpdatedFromRemote)
                            {
                                navMenuController.repaint();
                            }
                        }
                    });
                }
            }, true);

            // Cached transfer bookings are always included; the other sources depend on the user's
            // enabled features.
            if (simpleBookings!=null && simpleBookings.size()>0)
            {
                allBookings.addAll(simpleBookings);
            }

            // Parking bookings
            if (currentUser.isEnableParkingBookings())
            {
                List<ParkingBooking> parkingBookings = appController.getParkingBookingManager().getCachedActiveParkingBookings();

                // Request the new bookings
                appController.getParkingBookingManager().getActiveParkingBookings(new FetchParkingBookingsCallback() {
                    // Parking bookings are fetched only when parking is enabled for the user.
                    @Override
                    public void onListParkingBookings(final ArrayList<ParkingBooking> bookings, final boolean isUpdatedFromRemote) {

                        runOnUIThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                navMenuController.setRefreshing(false);
                                if (isUpdatedFromRemote)
                                {
                                    navMenuController.repaint();
                                }
                            }
                        });

                    }
                }, false);

                if (parkingBookings!=null && parkingBookings.size()>0)
                {
                    allBookings.addAll(parkingBookings);
                }
            }

            // Mobility bookings
            if (currentUser.isEnableMobility())
            {
                List<MobilityBooking> mobilityBookings = appController.getMobilityManager().getCachedActiveMobilityBookings();

                // Request the new bookings
                AsyncUtils.execute(new Runnable()
                {
                    @Override
                    public void run() {

                        // Mobility bookings are requested from a background task. An error leaves
                        // the refresh indicator as it is.
                        appController.getMobilityManager().requestActiveBookings(getContext(), new GetActiveMobilityBokingsCallback() {
                            @Override
                            public void onGetActiveMobilityBookingsOk(MobilityBooking[] bookings, final boolean isUpdatedFromRemote) {

                                runOnUIThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        navMenuController.setRefreshing(false);
                                        if (isUpdatedFromRemote)
                                        {
                                            navMenuController.repaint();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onGetActiveMobilityBookingsError(String error) {

                            }
                        }, false);

                    }
                });

                // Cached mobility bookings are added immediately, before the request returns.
                if (mobilityBookings!=null && mobilityBookings.size()>0)
                {
                    allBookings.addAll(mobilityBookings);
                }
            }

            // Transit tickets
            if (currentUser.isEnableTransit())
            {
                List<TransitTicket> transitBookings = appController.getTransitManager().getCachedActiveTickets();

                // Request the new tickets
                AsyncUtils.execute(new Runnable()
                {
                    @Override
                    public void run() {

                        // Transit tickets follow the same background request pattern. A repaint
                        // needs both remote data and no error.
                        appController.getTransitManager().requestActiveTickets(getContext(), new GetTransitTicketsCallback() {
                            @Override
                            public void onGetTransitTickets(String error, TransitTicket[] tickets, final boolean isUpdatedFromRemote) {
                                runOnUIThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        navMenuController.setRefreshing(false);
                                        if (isUpdatedFromRemote && error==null)
                                        {
                                            navMenuController.repaint();
                                        }
                                    }
                                });
                            }
                        }, false);

                    }
                });

                if (transitBookings!=null && transitBookings.size()>0)
                {
                    allBookings.addAll(transitBookings);
                }
            }


            if (allBookings.size()>0)
            {
                // Order bookings by date
                if (allBookings.size()>1)
                {
                    // Sorting uses AbstractBookingDateComparator and is skipped for a single item.
                    Collections.sort(allBookings, new AbstractBookingDateComparator());
                }

                // Show bookings on navmenu
                for (AbstractBooking booking : allBookings)
                {
                    // Each item becomes the menu action for its concrete type. An item of any
                    // other type is skipped.
                    if (booking instanceof Booking)
                    {
                        ret.add(new ActiveBookingNavMenuAction(this, (Booking)booking));
                    }
                    else if (booking instanceof ParkingBooking)
                    {
                        ret.add(new ActiveParkingBookingNavMenuAction(this, (ParkingBooking) booking));
                    }
                    else if (booking instanceof MobilityBooking)
                    {
                        ret.add(new ActiveMobilityBookingNavMenuAction(this, (MobilityBooking) booking));
                    }
                    else if (booking instanceof TransitTicket)
                    {
                        ret.add(new ActiveTransitTicketNavMenuAction(this, (TransitTicket)booking));
                    }
                }
            }

            // A logged-in user with no active items gets a placeholder entry.
            if (ret.size()==0)
            {
                // Add placeholder
                ret.add(new BookingsPlaceholderNavMenuAction(this));
            }
        }

        // History, payment config, custom options and settings appear only when logged in, with
        // separators between the groups.
        if (isLoggedIn)
        {
            ret.add(new NavigationMenuAction(this, getString(R.string.settings_bookinghistory), getContext().getResources().getDrawable(R.drawable.ic_history), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.navigationController.goToHistoricBookingListScene();
                }
            }));

            ret.add(new NavMenuSeparator());

            ret.add(new NavigationMenuAction(this, getString(R.string.paymentconfig_title), getContext().getResources().getDrawable(R.drawable.ic_money2), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.navigationController.gotoPaymentConfig();
                }
            }));

            // Custom options
            getUICustomization().addCustomNavOptions(this, ret);

            ret.add(new NavMenuSeparator());

            ret.add(new NavigationMenuAction(this, getString(R.string.settings_title), getContext().getResources().getDrawable(R.drawable.ic_settings), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.navigationController.gotoStdSettings();
                }
            }));

        }

        // The help entry is preceded by a separator only if entries already exist.
        if (getUICustomization().isEnableHelpOnMenu())
        {
            if (ret.size()>0) ret.add(new NavMenuSeparator());
            ret.add(new NavigationMenuAction(this, getString(R.string.navmenu_help), getContext().getResources().getDrawable(R.drawable.ic_help2), new NavMenuRunnable() {
                @Override
                public void run(TakseeUIController controller) {
                    controller.getUICustomization().showCustomHelp(controller);
                }
            }));
        }

        // The Debug group appears when crash display is on, and starts collapsed.
        if (Debug.showCrashes())
        {
            if (ret.size()>0) ret.add(new NavMenuSeparator());

            NavigationMenuActionGroup debugActions = new NavigationMenuActionGroup(this, "Debug", getContext().getResources().getDrawable(R.drawable.ic_lab));

            debugActions.addSubAction( new NavigationMenuAction(this, "Test Driver Lic", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.getNavigationController().gotoDriverLicense(null, null);
                }
            }));
            // A separator is added after each sub-action, so the group alternates actions and
            // separators.
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test ID Doc", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    controller.navigationController.gotoUserIdCard(null, null);
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Debug current user", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    // The user dump runs only in debug builds and swallows any error.
                    User cu = getCurrentUser();
                    if (Debug.DEBUG)
                    {
                        try {
                            String json = JSONUtils.toJsonString(cu);
                            // Splits the JSON into lines of at most 3600 characters and logs each
                            // line separately.
                            json = StringUtils.wrapLinesHard(json, 3600);

                            StringTokenizer st = new StringTokenizer(json, "\n", false);
                            while (st.hasMoreTokens())
                            {
                                Debug.d("TakseeUIController.CURRENT USER DATA: " + st.nextToken());
                            }
                        } catch (Throwable th) {}
                    }

                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Debug ticket drawables", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    getCurrentUser();
                    if (Debug.DEBUG)
                    {
                        try
                        {
                            // Builds five sample tickets and opens them in the tickets list. The
                            // local variables are reused across tickets, so later tickets share
                            // arrays with earlier ones.
                            TransitTicket[] tickets = new TransitTicket[5];

                            TransitTicket ticket;
                            TransitTicketField[] fields;
                            TransitTicketStyledTextField[] styledTextFields;
                            TransitTicketPass[] passes;
                            TransitTicketPass pass1;
                            MobilityServiceNotification[] notifications;
                            MobilityServiceAction[] actions;
                            MobilityServiceAction action;

                            // 1st ticket - simple QR code ticket with notification, fields and action
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                // First ticket: a QR code, one notification, three text fields and
                                // an unavailable validate-by-QR action.
                                ticket.setId(Long.valueOf(1));
                                ticket.setFormattedPrice("15,00 €");
                                ticket.setTitle("Abono 10 viajes");

                                MobilityServiceNotification notification = new MobilityServiceNotification();
                                notification.setColor("#ff8010");
                                notification.setLongText("8 viajes restantes");
                                notifications = new MobilityServiceNotification[] {notification};
                                ticket.setNotifications(notifications);

                                fields = new TransitTicketField[3];
                                fields[0] = new TransitTicketField("CIF", "A123456789");
                                fields[1] = new TransitTicketField("Fecha", "22/05/20 12:30");
                                fields[2] = new TransitTicketField("Parada", "Alcalá - Goya");
                                ticket.setFields(fields);

                                action = new MobilityServiceAction();
                                action.setText("Validar");
                                action.setType("validateReadingQR");
                                action.setAvailable(false);
                                actions = new MobilityServiceAction[] {action};
                                ticket.setActions(actions);

                                ticket.setTicketQRCode("323432j4h32j4h32j4h32j4jh34j32h4h");

                                tickets[0] = ticket;

                            }

                            // 2nd ticket - for testing simple barcode pass
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(2));
                                ticket.setFormattedPrice("1,50 €");
                                ticket.setTitle("Billete sencillo");

                                MobilityServiceNotification notification = new MobilityServiceNotification();
                                notification.setColor("#70ff10");
                                notification.setLongText("Válido hasta el 12/12/12 12:12");
                                ticket.setNotifications(new MobilityServiceNotification[] {notification});

                                // Second ticket: reuses the three-field array, has a CODE128 code,
                                // a Bluetooth validation action and one default pass.
                                ticket.setFields(fields);

                                ticket.setTicketQRCode("121231324324");
                                ticket.setCodeType("CODE128");

                                MobilityServiceAction btAction = new MobilityServiceAction();
                                btAction.setText("Validar BT");
                                btAction.setAvailable(true);
                                btAction.setType("validateReadingBluetooth");
                                ticket.setActions(new MobilityServiceAction[] {btAction});

                                // Add fake pass
                                passes = new TransitTicketPass[1];
                                TransitTicketPass p1 = new TransitTicketPass();
                                p1.setShowDefault(true);
                                p1.setAvailableToValidate(true);
                                p1.setValidationToken("653bca4fc448da6778fc04e5ff6b4eed");
                                passes[0] = p1;
                                ticket.setTicketPasses(passes);

                                tickets[1] = ticket;
                            }

                            // 3rd ticket - for testing multiple passes
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(3));
                                ticket.setFormattedPrice("15,00 €");
                                ticket.setTitle("Abono 10 viajes");
                                // Third ticket: reuses the first ticket's notifications, fields
                                // and actions, and carries three passes.
                                ticket.setNotifications(notifications);
                                ticket.setFields(fields);
                                ticket.setActions(actions);

                                // Add fake passes
                                passes = new TransitTicketPass[3];

                                // Pass 1
                                {
                                    // pass1 has an empty QR code, the three fields and the first
                                    // ticket's action. The fourth and fifth tickets reuse it as
                                    // well.
                                    pass1 = new TransitTicketPass();
                                    pass1.setQrCode("");
                                    pass1.setTextFields(fields);
                                    pass1.setShowDefault(true);
                                    pass1.setActions(new MobilityServiceAction[] {action});
                                    passes[0] = pass1;
                                }

                                // Pass 2
                                {
                                    TransitTicketPass pass2 = new TransitTicketPass();
                                    pass2.setQrCode("12232434546");
                                    pass2.setShowOnShowMore(true);

                                    // Pass 3
                                    {
                                        // pass3 takes the three-field array before the
                                        // reassignment below, and it lands in the last slot.
                                        TransitTicketPass pass3 = new TransitTicketPass();
                                        pass3.setTitle("L101 - BUS202");
                                        pass3.setQrCode("1223243344");
                                        pass3.setCodeType("CODE128");
                                        pass3.setTextFields(fields);
                                        pass3.setShowOnShowMore(true);
                                        passes[2] = pass3;
                                    }


                                    // fields now points to a new two-entry array. pass2, the
                                    // fourth ticket and the fifth ticket get it, while the first
                                    // three tickets, pass1 and pass3 keep the three-entry one.
                                    fields = new TransitTicketField[2];
                                    fields[0] = new TransitTicketField("Ticket validado", "22/05/20 13:31");
                                    fields[1] = new TransitTicketField("QR", "54564654877");
                                    pass2.setTextFields(fields);

                                    passes[1] = pass2;
                                }

                                ticket.setTicketPasses(passes);

                                tickets[2] = ticket;
                            }

                            // 4th ticket - for testing only text fields
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(4));
                                ticket.setFormattedPrice("15,00 €");
                                ticket.setTitle("Abono 10 viajes");
                                // The fourth ticket has text fields and the shared pass1 only.
                                ticket.setFields(fields);

                                // Reuse the first pass of the 3rd ticket
                                passes = new TransitTicketPass[1];
                                passes[0] = pass1;
                                ticket.setTicketPasses(passes);

                                tickets[3] = ticket;
                            }

                            // 5th ticket - for testing styled text fields
                            {
                                // Fill ticket data
                                ticket = new TransitTicket();

                                ticket.setId(Long.valueOf(5));
                                ticket.setFormattedPrice("16,00 €");
                                ticket.setTitle("Abono 11 viajes");
                                ticket.setFields(fields);

                                // The fifth ticket's four styled fields vary size, colour text and
                                // style name. They include two colour strings without a leading #
                                // and a style name other than bold, light or normal.
                                styledTextFields = new TransitTicketStyledTextField[4];
                                styledTextFields[0] = new TransitTicketStyledTextField("Campo 1", 19, "#FF2020", "bold");
                                styledTextFields[1] = new TransitTicketStyledTextField("Campo 2", 17, "FF2020", "light");;
                                styledTextFields[2] = new TransitTicketStyledTextField("Campo 3", 15, "#20FF20", "normal");;
                                styledTextFields[3] = new TransitTicketStyledTextField("Campo 4", 13, "3434", "xxx");;
                                ticket.setMainFields(styledTextFields);

                                // Reuse the first pass of the 3rd ticket
                                passes = new TransitTicketPass[1];
                                passes[0] = pass1;
                                ticket.setTicketPasses(passes);

                                tickets[4] = ticket;
                            }

                            // The list is opened without loading all active tickets, so only these
                            // samples appear.
                            navigationController.gotoTransitTicketsList(tickets, false);

                        } catch (Throwable th) {}
                    }
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test internal-links", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    // Shows a static HTML page with two internal app links, for testing how the
                    // web scene routes them.
                    String html = "<HTML><BODY><UL><LI><A href=\"imbric://loadwallet-personal\"> Load wallet - Personal</A></LI>" +
                                    "<LI><A href=\"imbric://rating-app\"> App rating</A></LI></UL></BODY></HTML>";
                    navigationController.gotoStaticHTMLScene("Internal links", html);
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test scanQR", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    // The QR scanner is opened with ids 0 and no stop or help URL; a scan plays
                    // the OK sound and shows the code.
                    navigationController.gotoTransitQRScanner(new OnQRScanResultListener()
                    {
                        @Override
                        public void onQRScannerResult(String barcode)
                        {
                            playSound_ScanQROk();
                            showToast(barcode, true, Toast.LENGTH_LONG);
                        }
                    }, 0, 0, null, null);
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test styles", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    navigationController.gotoTestStyles();
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test beacons", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    navigationController.gotoTestBleBeacons();
                }
            }));
            if (debugActions.getSubActions().size()>0) { debugActions.addSubAction(new NavMenuSeparator()); }

            debugActions.addSubAction( new NavigationMenuAction(this, "Test built-in routes", getContext().getResources().getDrawable(R.drawable.ic_lab), new NavMenuRunnable()
            {
                @Override
                public void run(TakseeUIController controller)
                {
                    navigationController.gotoTestBuiltinRoutes();
                }
            }));

            debugActions.setExpandedByDefault(false);
            ret.add(debugActions);
        }

        return ret;

    }

    /**
     * Binding for the pending routes uploader. It publishes the service into the static field and
     * wires it to this controller, and clears both on disconnect.
     */
    private static class UploadPendingRoutesServiceConnection implements ServiceConnection {

        private TakseeUIController tuiController;

        public UploadPendingRoutesServiceConnection(TakseeUIController tuiController) {
            this.tuiController = tuiController;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service instanceof UploadPendingRoutesService.LocalBinder) {
                uploadPendingRoutesService = ((UploadPendingRoutesService.LocalBinder) service).getService();
                uploadPendingRoutesService.setUiListener(tuiController, tuiController.getAppController());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (uploadPendingRoutesService!=null) {
                uploadPendingRoutesService.setUiListener(null, tuiController.getAppController());
                uploadPendingRoutesService = null;
            }
        }
    };

    /**
     * Builds the menu action for one travel program. It uses the cached icon when available and
     * otherwise downloads it and sets it later. The click behaviour depends on the program type,
     * and the action is wrapped in a terms wizard when terms need approval.
     */
    public NavigationMenuAction _buildNavMenuActionForTravelProgram(final PaymentProfile pp, final TravelProgram tp, OnActionIconReadyListener actionIconListener) {

        Bitmap bitmap = null;
        BitmapDrawable bmd = null;
        boolean needsDownloadIcon = false;

        RemoteFilesCache cache = RemoteFilesCache.getInstance(context);

        final TravelProgram travelProgram = tp;
        if (StringUtils.isNoEmpty(travelProgram.getIconUrl())) {
            // Cached icons are read at size 120. A miss marks the icon for download, and the
            // action starts without one.
            bitmap = cache.getCachedBitmap(travelProgram.getIconUrl(), 120, context, false);
            if (bitmap==null) {
                needsDownloadIcon = true;
            } else {
                bmd = new BitmapDrawable(getContext().getResources(), bitmap);
            }
        }

        TravelProgramMenuAction action = new TravelProgramMenuAction(this, tp.getName(), bmd, new NavMenuRunnable() {
            @Override
            public void run(TakseeUIController controller) {
                // a payment debt check is done unless the payment profile stays the same
                boolean needsWebAuthorization = true;
                // Transfer programs reassign the current booking to this program and profile,
                // notify listeners and go home. Without a current booking, a new one is started.
                if (travelProgram.isTransferType()) {
                    Booking booking = getCurrentBooking();
                    if (booking!=null) {
                        if (booking.getPaymentProfileId() == pp.getId()) {
                            needsWebAuthorization = false;
                        }
                        booking.setTravelProgramId(travelProgram.getId());
                        booking.setPaymentProfileId(pp.getId());
                        booking.setDefaultTravelProgram(false);
                        // Calls this controller's own dispatcher, so a scene listening for payment
                        // method changes refreshes.
                        onBookingPaymentMethodUpdated(booking);

                        if (state != STATE_HOME) {
                            navigationController.gotoHome();
                        }
                    } else {
                        booking = startNewBooking(pp.getId(), travelProgram.getId());
                        booking.setDefaultTravelProgram(false);
                        navigationController.gotoHome();
                    }
                    if (needsWebAuthorization) {
                        final PaymentProfile auxPP = pp;
                        // The debt check for a new profile runs one second later on the UI thread,
                        // after the navigation above has settled.
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getAppController().getCommonBookingManager().checkForPaymentDebt(auxPP);
                                        }
                                    } );
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } else if (travelProgram.isParkingBookingType()) {
                    // Parking programs do the same with the current parking booking and the new
                    // parking booking scene.
                    ParkingBooking parkingBooking = getAppController().getParkingBookingManager().getCurrentParkingBooking();
                    if (parkingBooking!=null) {
                        if(parkingBooking.getPaymentProfileId() == pp.getId()){
                            needsWebAuthorization = false;
                        }
                        parkingBooking.setTravelProgramId(travelProgram.getId());
                        parkingBooking.setPaymentProfileId(pp.getId());
                        parkingBooking.setDefaultTravelProgram(false);
                        onParkingBookingPaymentMethodUpdated(parkingBooking);

                        if (state != STATE_STD_NEWPARKINGBOOKING) {
                            navigationController.gotoNewParkingBooking();
                        }
                    } else {
                        parkingBooking = getAppController().getParkingBookingManager().createNewParkingBooking(pp.getId(), travelProgram.getId());
                        parkingBooking.setDefaultTravelProgram(false);
                        navigationController.gotoNewParkingBooking();
                    }
                    if (needsWebAuthorization) {
                        final PaymentProfile auxPP = pp;
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getAppController().getCommonBookingManager().checkForPaymentDebt(auxPP);
                                        }
                                    } );
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } else if (travelProgram.isOnStreetParkingExternalType()) {
                    // On-street parking passes a location only when the showing scene provides
                    // one.
                    Scene currentScene = TakseeUIController.this.currentScene;
                    // to support for whatever scene that defines a parking location (will use it)
                    Location location = null;
                    if (currentScene!=null && currentScene instanceof IParkingLocationProviderScene){
                        location = ((IParkingLocationProviderScene)currentScene).getParkingLocation();
                    }
                    navigationController.gotoOnStreetParkingLink(pp.getId(), travelProgram.getId(), location);
                } else if (travelProgram.isRouteTrackingType()) {
                    navigationController.gotoDriverRouteTracking(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isTransitType()) {
                    navigationController._gotoTransitTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isMobilityType()) {
                    navigationController._gotoMobilityTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isQoobType()) {
                    navigationController._gotoQoobTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isTransitCheckTicketQRType()) {
                    navigationController.gotoTransitCheckTicketQRTravelProgram(pp.getId(), travelProgram.getId());
                } else if (travelProgram.isLinkType()) {
                    // Link types: 11 builds a parking URL and opens the web booking scene, 1 opens
                    // an in-app web scene, and 0 or any other value opens the link outside the
                    // app.
                    if (travelProgram.getLinkType() == 11) {
                        String newParkingBookingURL = controller.getAppController().getParkingBookingManager().getNewParkingBookingURL(travelProgram.getLink(), pp.getId(), travelProgram.getId(),true);
                        controller.navigationController.gotoNewParkingBookingWeb(newParkingBookingURL, false);
                    } else if (travelProgram.getLinkType() == 0) {
                        controller.openWeb(travelProgram.getLink());
                    } else if (travelProgram.getLinkType() == 1) {
                        controller.navigationController.gotoStaticWebScene(travelProgram.getLink(),travelProgram.getName());
                    } else {
                        controller.openWeb(travelProgram.getLink());
                    }
                }
            }
        }, actionIconListener);

        // Each terms id becomes a requirement that refreshes travel programs once completed. The
        // wizard runs the original click action when it finishes.
        if (tp.needsTermsApproval()) {
            long[] termsId = tp.getTermsIds();
            if (termsId!=null && termsId.length>0) {
                UserProfileRequirement[] reqs = new UserProfileRequirement[termsId.length];
                for (int i=0; i<termsId.length; i++) {
                    UserProfileRequirement upr = new UserProfileRequirement();
                    upr.setType("terms");
                    upr.setIdTerms(termsId[i]);
                    upr.setNeedsRefreshTravelProgramsAfterReqCompletion(true);
                    reqs[i] = upr;
                }

                UserProfileReqStep[] reqSteps = UserProfileReqWizard.buildReqSteps(this, reqs, pp.getId());
                final NavMenuRunnable onClickAction = action.getOnClickAction();
                final UserProfileReqWizard wiz = new UserProfileReqWizard(TakseeUIController.this, reqSteps, new Runnable(){
                    @Override
                    public void run() {
                        onClickAction.run(TakseeUIController.this);
                    }
                });
                // The click action is replaced, so clicking starts the wizard first and reaches
                // the real action only through it.
                action.setOnClickAction(new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController controller) {
                        controller.startUPRWizard(wiz);
                    }
                });
            }
        }

        // After the download, the bitmap is read from the cache again and set on the action,
        // provided it can be decoded.
        if (needsDownloadIcon) {
            cache.downloadFile(tp.getIconUrl(), new RemoteFileDownloadedCallback() {
                @Override
                public void onFileDownloadedOK(String url) {
                    Bitmap bitmap = cache.getCachedBitmap(travelProgram.getIconUrl(), 120, context, false);
                    if (bitmap!=null) {
                        BitmapDrawable bmd = new BitmapDrawable(getContext().getResources(), bitmap);
                        action.setIcon(bmd);
                    }
                }
            }, context);
        }

        // The returned action may still lack its icon, which arrives later through setIcon.
        return action;
    }

    public void openNavMenu() {
        // Both drawer helpers dereference navMenuController without checks.
        navMenuController.openMenu();
    }

    public void closeNavMenu() {
        navMenuController.closeMenu();
    }

    @Override
    public void _showCrash(final String message) {
        // Crash dialog: share sends the crash text through a chooser, and accept cancels the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setTitle("Ooops!!!")
                .setIcon(R.drawable.ic_dialog_error)
                .setPositiveButton(R.string.common_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getShareIntentBuilder("Crash", message, null).startChooser();
                    }
                })
                .setNegativeButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBatteryChanged(DeviceBatteryStatus deviceBatteryStatus) {

    }

    public void onNewBookingConfirmedOK(Booking booking) {
        // Confirms a new booking with a success toast and hands it to the navigation controller's
        // end-of-booking step.
        showToast(R.string.bookingconfirm_bookingConfirmed_title, true, MSGTYPE_INFO_OK);
        navigationController.gotoBookingProcessEndedOK(booking);
    }

    @Override
    public void onUserDataUpdated() {
        // Rebuilds the menu and tells an IUserUpdateListenerScene, on the UI thread. Unlike most
        // dispatchers here, the scene is read without the lock.
        runOnUIThread(new Runnable() {
            public void run() {
                navMenuController.reset();
                Scene currentScene = TakseeUIController.this.currentScene;
                if (currentScene!=null && currentScene instanceof IUserUpdateListenerScene) {
                    ((IUserUpdateListenerScene)currentScene).onUserUpdated();
                }
            }
        });
    }

    @Override
    public void onPaymentDebt(final PaymentProfile pp) {
        // Opens the payment debt scene for the profile, on the UI thread.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigationController.gotoPaymentDebt(pp);
            }
        });
    }

    public void openNewParkingBookingURL() {
        // Opens the parking booking URL outside the app when it is non-empty.
        String newParkingBookingURL = appController.getParkingBookingManager().getNewParkingBookingURL(false);
        if (ValidationUtils.isNoEmpty(newParkingBookingURL)) {
            openWeb(newParkingBookingURL);
        }
    }

    public void openProductTypeExternalURL(int productType, String url) {
        // Same mapping as the link types in the travel program action: 1 opens in-app web, 11
        // opens the parking booking web with fromPType true, and others open outside the app.
        switch (productType) {
            case 1:
                navigationController.gotoStaticWebScene(url, null);
                break;
            case 0:
                openWeb(url);
                break;
            case 11:
                navigationController.gotoNewParkingBookingWeb(url, true);
                break;
            default:
                openWeb(url);
        }
    }

    public void onPaymentProfileEditionCancelled() {
        // Sets a static flag on ParkingBookingSummaryScene that the summary scene reads.
        ParkingBookingSummaryScene.skipAutoEditPaymentProfilyIfNoCard = true;
    }

    public UIOverlayManager getOverlayManager(){
        return overlayManager;
    }

    public AppController getAppController() {
        return appController;
    }

    public UINavigationController getNavigationController() {
        return navigationController;
    }

    @Override
    public Activity getMainActivity(){
        return super.getActivity();
    }


    public String getWebAuthURL(long paymentProfileId) {
        // Returns the authorization URL only for a positive id, a current user, a profile found by
        // that id and a profile that needs web authorization; otherwise null.
        if (paymentProfileId>0) {
            User user = getCurrentUser();
            if (user!=null) {
                PaymentProfile pp = user.getPaymentProfile(paymentProfileId);
                if (pp!=null && pp.needsWebAuthorization()) {
                    return pp.getAuthorizationValidationURL();
                }
            }
        }
        return null;
    }

    /**
     * Onboarding means login, signup step 1, deeplink login, onboarding login (560) or any id from
     * 550 to 557. validateTransition keeps logged-in users out of these states and lets logged-out
     * users into them.
     */
    private boolean _isOnboardingState(int state) {
        // onboarding state codes
        return state == STATE_LOGIN ||
               state == STATE_SIGNUP_1 ||
               state == STATE_DEEPLINKLOGIN ||
               state == STATE_IMB_ONBOARD_LOGIN ||
               (state >= 550 && state <= 557);
    }

    /**
     * Source-retention marker with no value list, so on its own it adds no compile-time check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastType {}
}
