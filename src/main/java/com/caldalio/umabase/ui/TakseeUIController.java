package com.caldalio.umabase.ui;
import android.content.ServiceConnection;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.services.ControllerServiceListener;

/**
 * Through ServiceConnection, Android calls onServiceConnected and onServiceDisconnected on this
 * controller, alongside the controller listener callbacks. The constants below are numeric state
 * ids, string scene tags, message types and request codes.
 */
public class TakseeUIController extends UIController implements  ServiceConnection, ControllerServiceListener, AppControllerListener
{

    /**
     * These are lowercase and have no "a-" prefix, unlike the scene tags. They are values for a
     * booking action parameter, so editing the text changes what every reader of that parameter
     * receives.
     */
    public static final String USAGEEVENTPARAMVALUE_BOOKING_ACTION_CANCEL = "cancel";
    public static final String USAGEEVENTPARAMVALUE_BOOKING_ACTION_REPEAT = "repeat";
    /**
     * Code outside this class uses the string value, not the constant name, and several values
     * differ from their names. SCENETAG_HISTORICBOOKINGLIST is "a-rideHistory",
     * SCENETAG_BOOKINGTIME_SELECTION is "a-PickupTimeSelection" and SCENETAG_SEARCH_ON_MAP is
     * "a-LocateOnMap". Renaming a constant is harmless, but editing its text is not. Every tag
     * here is distinct and starts with "a-", so keep both when adding one.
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
     * These are private, so unlike the public tags above they can be used only inside this class.
     * The spaces in values such as "a-SignUp - Step 1" are part of the tag.
     */
    private static final String SCENETAG_HOME = "a-Home";
    private static final String SCENETAG_HOME3 = "a-HomeMaaS";
    private static final String SCENETAG_LOGIN = "a-Login";
    private static final String SCENETAG_SIGNUP1 = "a-SignUp - Step 1";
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

    public static final String SCENETAG_QOOB_SELECTVEHMODEL = "a-QoobSelectVehicleModel";
    public static final String SCENETAG_QOOB_HOME = "a-QoobHome";
    public static final String SCENETAG_QOOB_BOOKINGDETAIL = "a-QoobBookingDetail";
    public static final String SCENETAG_QOOB_SCANQR = "a-QoobScanQR";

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
     * An int field that is never assigned is 0, so a state variable that was never set reads as
     * initializing rather than as any screen.
     */
    public static final int STATE_INITIALIZING=0;

    /**
     * Two states that share a number cannot be told apart, so every id must stay unique across the
     * whole class. The block from 1 to 58 is declared out of numeric order and leaves 4, 7, 12,
     * 15, 18 and 50 unused; the next free value above it is 59. Feature groups have their own
     * ranges: parking 100–112, driver routes 200–205, transit 300–314, mobility 400–412, Qoob
     * 500–503, onboarding 550–560 and test screens 900–902.
     */
    public static final int STATE_HOME=1;
    public static final int STATE_LOGIN=2;
    public static final int STATE_SIGNUP_1 =3;
    public static final int STATE_SIGNUP_CODE =5;
    public static final int STATE_USERPROFILE =6; //Mi cuenta

    public static final int STATE_BOOKINGCONFIRMATION =8;
    public static final int STATE_TOS =44;
    public static final int STATE_DEEPLINKLOGIN =45;
    public static final int STATE_HOMEMAPCONFIG =47;
    public static final int STATE_BOOKINGSUMMARY =42;

    /**
     * This one is package-private, unlike its neighbours, so only classes in this package can
     * refer to it.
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

    public static final int STATE_HOME3=40;
    public static final int STATE_EDIT_PRE_BOOKING =25;
    public static final int STATE_STD_FAV_ADDRESSES =23;

    public static final int STATE_NEXT_BOOKING_DETAILS=26;
    public static final int STATE_NEXT_PENDING_RATING_BOOKING_DETAILS=31;
    public static final int STATE_SELECT_DATETIME=39;
    public static final int STATE_SELECT_DATETIME_RANGE =32;

    public static final int STATE_PLANNER=41;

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
     * The numbers do not follow the listed steps. LOGIN is 560, and PASS is 554 while AUTHCODE,
     * declared earlier, is 556. Code that compares these ids by size would see a different
     * sequence from the one declared here. 558 and 559 are still free.
     */
    public static final int STATE_IMB_ONBOARD_START =550;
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

    public static final int STATE_QOOB_SELECTVEHMODEL =500;
    public static final int STATE_QOOB_HOME =501;
    public static final int STATE_QOOB_BOOKINGDETAIL =502;
    public static final int STATE_QOOB_SCANQR =503;

    /**
     * TRANSIT_HOMEMAP is declared ahead of 300 but takes 306, between PLAN (305) and SELECT_TITLES
     * (307). The next free transit id is 315.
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

    /**
     * Value order differs from declaration order here too. NEW_MANUAL_DRIVER_ROUTE is 201, between
     * TRACKING (200) and BBREAKS (202), and SEND (204) is listed after CONFIRMLOCATION (205).
     */
    public static final int STATE_DRIVER_ROUTE_TRACKING =200;
    public static final int STATE_DRIVER_ROUTE_BBREAKS =202;
    public static final int STATE_NEW_MANUAL_DRIVER_ROUTE =201;
    public static final int STATE_DRIVER_ROUTE_DETAILS =203;
    public static final int STATE_DRIVER_ROUTE_CONFIRMLOCATION =205;
    public static final int STATE_DRIVER_ROUTE_SEND =204;

    public static final int STATE_TEST_STYLES =900;
    public static final int STATE_TEST_BLE_BEACONS =901;
    public static final int STATE_TEST_BUILTIN_ROUTES =902;

    /**
     * These run contiguously from 0 to 3 in the order neutral, ok, warning, error, so a new type
     * would take 4.
     */
    public static final int MSGTYPE_INFO_NEUTRAL =0;
    public static final int MSGTYPE_INFO_OK =1;
    public static final int MSGTYPE_WARNING =2;
    public static final int MSGTYPE_ERROR =3;

    /**
     * Android hands the request code back with the permission result, and that code is the only
     * thing telling which action asked. Each value in this group must therefore differ from the
     * others. If the host is a FragmentActivity, codes must fit in the lower 16 bits.
     */
    public static final int REQUEST_PERMISSION_LOCATION_STARTTRACKING =1;
    public static final int REQUEST_PERMISSION_LOCATION_DRIVERROUTES =2;
    public static final int REQUEST_PERMISSION_CAMERA_QRSCAN =3;
    public static final int REQUEST_PERMISSION_READEXTSTORAGE_DOCUMENTPHOTO =4;
    public static final int REQUEST_PERMISSION_LOCATION_BLUETOOTH =5;


    /**
     * The values 4 here and 2 and 3 below repeat permission codes from the group above. The two
     * groups can share numbers only while these are matched in the activity-result callback and
     * the permission codes in the permission-result callback. Within this second group the values
     * must stay distinct.
     */
    private static final int REQUEST_PICK_IMAGE =4;

    private static final int REQUEST_VOICE_INPUT =2;
    public static final int REQUEST_GOOGLEPLAYSERVICES_ERRORDIALOG =3;



}
