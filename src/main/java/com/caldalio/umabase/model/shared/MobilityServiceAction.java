/*
 * Holds the data for one action button of a mobility service: its label, type code, icon, links,
 * phone number, user-profile requirements, payment amount, flags and an optional confirmation.
 * Plain getters and setters fill and read these fields. The isType, isSubType and isExtra
 * predicates classify the button by comparing the type, subType or extraInfo string with fixed
 * constants. Each predicate calls equals on the constant, so an unset field makes it return false
 * rather than throw. Some codes are shared between predicates, so one type string can satisfy more
 * than one check.
 */
package com.caldalio.umabase.model.shared;

import com.caldalio.umabase.model.user.UserProfileRequirement;

import java.util.Arrays;

public class MobilityServiceAction {
    //
    // Generic
    //
    private static final String TYPE_COMMON_SUPPORTEMAIL = "supportEmail";
    private static final String TYPE_DEEPLINK = "deepLink";
    //
    // Mobility transactional buttons
    //
    private static final String TYPE_MOBILITY_BOOK_VEHICLE_QR = "scanQRnononononon";
    private static final String TYPE_MOBILITY_BOOK_VEHICLE = "bookVehicle";
    /**
     * Has the same value as TYPE_TRANSIT_REFRESH_STOP_DETAIL, so both
     * isTypeMobilityRefreshVehicleDetail and isTypeTransitRefreshStopDetail return true for a type
     * of "refreshDetail".
     */
    private static final String TYPE_MOBILITY_REFRESH_DETAIL = "refreshDetail";
    // booking panel transactional buttons
    private static final String TYPE_MOBILITY_BOOKING_START = "start";
    private static final String TYPE_MOBILITY_BOOKING_FINISH = "finish";
    private static final String TYPE_MOBILITY_BOOKING_PAUSE = "pause";
    /**
     * The resume action is encoded as "restart", and isTypeMobilityResume matches only that
     * string.
     */
    private static final String TYPE_MOBILITY_BOOKING_RESUME = "restart";
    private static final String TYPE_MOBILITY_BOOKING_CANCEL = "cancel";
    private static final String TYPE_MOBILITY_BOOKING_REPORTDAMAGE = "reportDamage";
    private static final String TYPE_MOBILITY_BOOKING_OPENTRUNK = "openTrunk";
    private static final String TYPE_MOBILITY_BOOKING_OPENSEAT = "openSeat";
    private static final String TYPE_MOBILITY_BOOKING_CALL = "call";
    private static final String TYPE_MOBILITY_BOOKING_WEB = "webView";
    /**
     * Accepted by both isTypeMobilityMaps and isTypeTransitShowLineDetails.
     */
    private static final String TYPE_MOBILITY_BOOKING_MAPS = "googleMaps";
    private static final String TYPE_MOBILITY_BOOKING_FINDVEHICLE = "findVehicle";
    //
    // Parking transactional buttons
    //
    private static final String TYPE_PARKING_BOOK_PARKING = "nativeAPI";
    private static final String TYPE_PARKING_OPENDOOR = "openDoor";
    private static final String TYPE_PARKING_INFO = "info";
    private static final String TYPE_PARKING_REPEAT = "repeat";
    private static final String TYPE_PARKING_SELECTDATES = "selectDates";
    private static final String TYPE_PARKING_HELP = "help";
    //
    // TransiT transactional buttons
    //
    public static final String TYPE_TRANSIT_LINE_TIMETABLE = "showPlannedArrivals";
    private static final String TYPE_TRANSIT_REFRESH_STOP_DETAIL = "refreshDetail";
    private static final String TYPE_TRANSIT_TICKET_VALIDATE_READQR = "validateReadingQR";
    private static final String TYPE_TRANSIT_TICKET_SHOWPDF = "showTicketPDF";
    private static final String TYPE_TRANSIT_TICKET_VALIDATE_SHOWQR = "validateShowingQR";
    public static final String TYPE_TRANSIT_TICKET_VALIDATE_BT = "validateReadingBluetooth";
    private static final String TYPE_TRANSIT_BUYTICKETBYQR = "buyTicketByQR";
    private static final String TYPE_TRANSIT_BUYTICKETTITLE = "buyTicketByTitle";
    private static final String TYPE_TRANSIT_SHOWQR = "showUserQR";
    /**
     * Together with TYPE_MOBILITY_BOOKING_MAPS, this is one of the two values accepted by each map
     * predicate.
     */
    private static final String TYPE_TRANSIT_SHOWBUSLINEDETAILS = "showRouteMap";
    public static final String TYPE_TRANSIT_TICKET_REFRESHQR = "refreshQR";
    //
    // Route batching
    //
    public static final String TYPE_ROUTE_SEND_ROUTE = "sendRoute";
    public static final String TYPE_ROUTE_EDIT_ROUTE = "editRoute";
    public static final String TYPE_ROUTE_DELETE_ROUTE = "deleteRoute";
    public static final String TYPE_ROUTE_REPEAT_ROUTE = "repeatRoute";
    /**
     * Repeating a route in reverse is encoded as "backward" and detected by
     * isTypeRouteRepeatReverse.
     */
    public static final String TYPE_ROUTE_REPEAT_REVERSE = "backward";
    public static final String TYPE_ROUTE_EDIT_BB = "editExtra";
    //
    // General service button keys
    //
    protected String text;
    /**
     * Drives every isType predicate; while it is null, all of them return false.
     */
    protected String type;
    protected String iconUrl;
    protected String deepLink;
    protected String uuid;
    protected String phoneNumber;
    protected String templateUrl;
    protected UserProfileRequirement[] upRequirements;
    /**
     * Starts at 0.0 until setValidatePaymentAmount is called; the class puts no limit on sign or
     * range.
     */
    protected double validatePaymentAmount;
    /**
     * Both booleans start false until their setters are called.
     */
    protected boolean askBookingBreaks;
    protected boolean available;
    /**
     * Only isExtraRequestDestination inspects this value; it is otherwise stored and returned
     * unchanged.
     */
    protected String extraInfo;
    private String description;
    /**
     * Kept apart from type and checked only by the isSubType predicates.
     */
    private String subType;
    private MobilityServiceActionConfirmation confirmation;
    //
    // SubType values
    //
    private static final String SUBTYPE_MOBILITY_PRICES = "prices";
    /**
     * Both help values count as help in isSubTypeMobilityHelp.
     */
    private static final String SUBTYPE_MOBILITY_HELP_MUVING = "helpMuving";
    private static final String SUBTYPE_MOBILITY_HELP_TAKSEE = "helpTaksee";
    // meaning request address when required
    private static final String EXTRA_TRANSIT_REQUEST_DESTINATION = "requestDestination";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public UserProfileRequirement[] getUserProfileRequirements() {
        return upRequirements;
    }

    /**
     * Stores the caller's array reference as it is, so later changes to that array show through
     * getUserProfileRequirements and toString.
     */
    public void setUserProfileRequirements(UserProfileRequirement[] requirements) {
        upRequirements = requirements;
    }

    public double getValidatePaymentAmount() {
        return validatePaymentAmount;
    }

    public void setValidatePaymentAmount(double amount) {
        validatePaymentAmount = amount;
    }

    public boolean isAskBookingBreaks() {
        return askBookingBreaks;
    }

    public void setAskBookingBreaks(boolean askBookingBreaks) {
        this.askBookingBreaks = askBookingBreaks;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getTemplateUrl() {
        return this.templateUrl;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return this.subType;
    }

    public void setConfirmation(MobilityServiceActionConfirmation confirmation) {
        this.confirmation = confirmation;
    }

    public MobilityServiceActionConfirmation getConfirmation() {
        return this.confirmation;
    }

    /**
     * Putting the constant on the left of equals makes a null type return false instead of
     * throwing NullPointerException; every predicate below uses this pattern.
     */
    public boolean isTypeParkingSelectDates() {
        return TYPE_PARKING_SELECTDATES.equals(this.type);
    }

    public boolean isTypeParkingContinueBooking() {
        return TYPE_PARKING_BOOK_PARKING.equals(this.type);
    }

    public boolean isTypeDeeplink() {
        return TYPE_DEEPLINK.equals(this.type);
    }

    public boolean isTypeMobilityBookVehicle() {
        return TYPE_MOBILITY_BOOK_VEHICLE.equals(this.type);
    }

    public boolean isTypeMobilityBookVehicleScanningQR() {
        return TYPE_MOBILITY_BOOK_VEHICLE_QR.equals(this.type);
    }

    /**
     * Also true for a transit stop refresh button, because both refresh constants hold
     * "refreshDetail".
     */
    public boolean isTypeMobilityRefreshVehicleDetail() {
        return TYPE_MOBILITY_REFRESH_DETAIL.equals(this.type);
    }

    // booking buttons that trigger actions on MobilityServices

    public boolean isTypeMobilityStart() {
        return TYPE_MOBILITY_BOOKING_START.equals(this.type);
    }

    public boolean isTypeMobilityFinish() {
        return TYPE_MOBILITY_BOOKING_FINISH.equals(this.type);
    }

    public boolean isTypeMobilityPause() {
        return TYPE_MOBILITY_BOOKING_PAUSE.equals(this.type);
    }

    public boolean isTypeMobilityResume() {
        return TYPE_MOBILITY_BOOKING_RESUME.equals(this.type);
    }

    public boolean isTypeMobilityCancel() {
        return TYPE_MOBILITY_BOOKING_CANCEL.equals(this.type);
    }

    public boolean isTypeMobilityOpenTrunk() {
        return TYPE_MOBILITY_BOOKING_OPENTRUNK.equals(this.type);
    }

    public boolean isTypeMobilityPhoneCall() {
        return TYPE_MOBILITY_BOOKING_CALL.equals(this.type);
    }

    public boolean isTypeWeb() {
        return TYPE_MOBILITY_BOOKING_WEB.equals(this.type);
    }

    /**
     * Gives the same result as isTypeTransitShowLineDetails: true for "showRouteMap" or
     * "googleMaps", false otherwise.
     */
    public boolean isTypeMobilityMaps() {
        return TYPE_TRANSIT_SHOWBUSLINEDETAILS.equals(this.type) || TYPE_MOBILITY_BOOKING_MAPS.equals(this.type);
    }

    public boolean isTypeMobilityReportDamage() {
        return TYPE_MOBILITY_BOOKING_REPORTDAMAGE.equals(this.type);
    }

    public boolean isTypeMobilityFindVehicle() {
        return TYPE_MOBILITY_BOOKING_FINDVEHICLE.equals(this.type);
    }

    public boolean isTypeMobilityOpenSeat() {
        return TYPE_MOBILITY_BOOKING_OPENSEAT.equals(this.type);
    }

    public boolean isTypeTransitShowQR() {
        return TYPE_TRANSIT_SHOWQR.equals(this.type);
    }

    public boolean isTypeTransitBuyTicketByQR() {
        return TYPE_TRANSIT_BUYTICKETBYQR.equals(this.type);
    }

    public boolean isTypeTransitBuyTicketByTitle() {
        return TYPE_TRANSIT_BUYTICKETTITLE.equals(this.type);
    }

    /**
     * Has the same body as isTypeMobilityMaps, so a map button satisfies both checks.
     */
    public boolean isTypeTransitShowLineDetails() {
        return TYPE_TRANSIT_SHOWBUSLINEDETAILS.equals(this.type) || TYPE_MOBILITY_BOOKING_MAPS.equals(this.type);
    }

    /**
     * Matches the same string as isTypeMobilityRefreshVehicleDetail.
     */
    public boolean isTypeTransitRefreshStopDetail() {
        return TYPE_TRANSIT_REFRESH_STOP_DETAIL.equals(this.type);
    }

    public boolean isTypeTransitTicketValidateReadingQR() {
        return TYPE_TRANSIT_TICKET_VALIDATE_READQR.equals(this.type);
    }

    public boolean isTypeTransitTicketShowPDF() {
        return TYPE_TRANSIT_TICKET_SHOWPDF.equals(this.type);
    }

    public boolean isTypeTransitTicketValidateBT() {
        return TYPE_TRANSIT_TICKET_VALIDATE_BT.equals(this.type);
    }

    /**
     * A dynamic QR is signalled by the type code "refreshQR".
     */
    public boolean isTypeTransitTicketShowDynamicQR() {
        return TYPE_TRANSIT_TICKET_REFRESHQR.equals(this.type);
    }

    public boolean isTypeTransitLineTimetable() {
        return TYPE_TRANSIT_LINE_TIMETABLE.equals(this.type);
    }

    public boolean isSubTypeMobilityPrices() {
        return SUBTYPE_MOBILITY_PRICES.equals(this.subType);
    }

    /**
     * True for either help subtype value; a null subType gives false.
     */
    public boolean isSubTypeMobilityHelp() {
        return SUBTYPE_MOBILITY_HELP_MUVING.equals(this.subType) || SUBTYPE_MOBILITY_HELP_TAKSEE.equals(this.subType);
    }

    /**
     * Reads extraInfo rather than type, so its result is independent of the button type.
     */
    public boolean isExtraRequestDestination() {
        return EXTRA_TRANSIT_REQUEST_DESTINATION.equals(extraInfo);
    }

    public boolean isTypeParkingOpenDoor (){
        return TYPE_PARKING_OPENDOOR.equals(this.type);
    }

    public boolean isTypeParkingInfo () {
        return TYPE_PARKING_INFO.equals(this.type);
    }

    public boolean isTypeParkingRepeat () {
        return TYPE_PARKING_REPEAT.equals(this.type);
    }

    public boolean isTypeParkingHelp () {
        return TYPE_PARKING_HELP.equals(this.type);
    }


    //
    // General purpose action types
    //
    public boolean isTypeSupportEmail () {
        return TYPE_COMMON_SUPPORTEMAIL.equals(this.type);
    }

    public boolean isTypeRouteSend () {
        return TYPE_ROUTE_SEND_ROUTE.equals(this.type);
    }

    public boolean isTypeRouteEditBBs () {
        return TYPE_ROUTE_EDIT_BB.equals(this.type);
    }

    public boolean isTypeRouteEdit () {
        return TYPE_ROUTE_EDIT_ROUTE.equals(this.type);
    }

    public boolean isTypeRouteDelete () {
        return TYPE_ROUTE_DELETE_ROUTE.equals(this.type);
    }

    public boolean isTypeRouteRepeat () {
        return TYPE_ROUTE_REPEAT_ROUTE.equals(this.type);
    }

    public boolean isTypeRouteRepeatReverse () {
        return TYPE_ROUTE_REPEAT_REVERSE.equals(this.type);
    }

    @Override
    public String toString() {
        // Joins every field into one string, and null fields print as "null"; the confirmation is
        // printed through its own toString, wrapped in quotes.
        return "MobilityServiceAction{" +
                "text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", uuid='" + uuid + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", templateUrl='" + templateUrl + '\'' +
                ", upRequirements=" + Arrays.toString(upRequirements) +
                ", validatePaymentAmount=" + validatePaymentAmount +
                ", askBookingBreaks=" + askBookingBreaks +
                ", available=" + available +
                ", extraInfo='" + extraInfo + '\'' +
                ", description='" + description + '\'' +
                ", subType='" + subType + '\'' +
                ", confirmation='" + confirmation + '\'' +
                '}';
    }

}
