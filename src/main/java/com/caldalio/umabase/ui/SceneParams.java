/*
 * Package-private key names for parameters passed when opening UI scenes, grouped by the scene or
 * feature they serve, from login and web views through address selection, transit, parking and
 * payments to promotions. Only classes in the ui package can use them. Several constants share one
 * string value, so they name the same entry in any parameter set that holds both.
 */
package com.caldalio.umabase.ui;

public class SceneParams {

	static final String PARAM_LOGIN_IGNOREONBOARDING="loginIgnOnboard";

	static final String PARAM_BBREAKS="bbreaks";

	static final String PARAM_QRCODE="qrCode";

	/**
	 * Same value as PARAM_WEB_URL, so the two constants are interchangeable as keys.
	 */
	static final String PARAM_WEBAUTH_URL="url";
	static final String PARAM_WEBAUTH_TASK_OK="onOk";
	static final String PARAM_WEBAUTH_TASK_ERROR="onKo";
	static final String PARAM_WEBAUTH_REFRESHUSERBEFOREONOKTASK="refrUsrBefOnOk";

	static final String PARAM_WEB_URL="url";
	/**
	 * Same value as PARAM_ADDRESSSELECTOR_TITLE.
	 */
	static final String PARAM_WEB_TITLE="title";
	static final String PARAM_WEB_CONTENTHTML="html";

	static final String PARAM_PRODUCTTYPE="prodtype";

	/**
	 * Both date-time configuration keys share the value config, so either constant finds the entry
	 * stored under the other.
	 */
	static final String PARAM_DATETIME_CONFIG="config";
	static final String PARAM_DATETIMERANGE_CONFIG="config";

	static final String PARAM_UPRWIZARD="wiz";

	static final String PARAM_TOS="tos";

	static final String PARAM_TOS_REFRESHTPS="refreshTPS";
	static final String PARAM_TOS_CALLBACKURL="callbackURL";

	static final String PARAM_ADDRESSSELECTOR_MARKER="marker";
	static final String PARAM_ADDRESSSELECTOR_TITLE="title";
	static final String PARAM_ADDRESSSELECTOR_REF_LOCATION="refloc";
	static final String PARAM_ADDRESSSELECTOR_DESTINATION_LAT="destlat";
	static final String PARAM_ADDRESSSELECTOR_DESTINATION_LON="destlon";
	static final String PARAM_ADDRESSSELECTOR_ADDRESSSELLISTENER="aslistener";

	static final String PARAM_ADDRESSSELECTOR_ENABLEMAPSEARCH="enaMapSearch";
	static final String PARAM_ADDRESSSELECTOR_SEARCHADDRESS="searchAdd";
	static final String PARAM_ADDRESSSELECTOR_ISDEST="isDest";
	static final String PARAM_ADDRESSSELECTOR_IDPAYMENTACCOUNT="idPayAcc";

	static final String PARAM_MOBILITY_BOOKSCANNINGQRPARAMS="mobBooScanQRParams";

	static final String PARAM_MOBILITYHOME_RESTOREINFO="mobRestInfo";
	static final String PARAM_MOBILITYHOME_RESTOREINFO_AUTOCONTINUEBOOKING="mobAutoContBook";

	static final String PARAM_TRANSIT_LINE="transitLine";
	static final String PARAM_TRANSIT_PLAN="transitPlan";
	static final String PARAM_TRANSIT_TITLE="transitTitle";
	static final String PARAM_TRANSIT_BUSSTOP="transitBusStop";
	static final String PARAM_TRANSIT_BUSSTOPS="transitBusStops";
	static final String PARAM_TRANSIT_DESTINATIONBUSSTOP="transitDestBusStop";
	static final String PARAM_TRANSIT_DESTINATIONBUSSTOPID="transDestBusStopId";
	static final String PARAM_TRANSIT_TICKETS="trticklist";
	static final String PARAM_TRANSIT_LOADALLACTIVETICKETS="trloadallacti";
	static final String PARAM_TRANSIT_TITLETICKETSORDER="trtitticOrder";
	static final String PARAM_TRANSIT_HELPURL="helpURL";

	/**
	 * Same value as PARAM_QRCODE.
	 */
	static final String PARAM_TRANSITQRCODE="qrCode";
	static final String PARAM_TRANSITVALIDATEQRRESULT="trValQRRes";

	static final String PARAM_TRANSITTICKET="trticket";
	static final String PARAM_TRANSITTICKET_ID="tticketId";

	static final String PARAM_TRANSIT_ENABLEAUTOSELECT="enableAutoSelect";
	static final String PARAM_TRANSIT_ENABLEAUTOSELECTONEUSE="enableAutoSelectOneUse";

	static final String PARAM_DRIVERROUTE="drvrrt";
	static final String PARAM_DRIVERROUTE_ID="drvrtid";

	static final String PARAM_TRAVELPROGRAM="trprg";
	static final String PARAM_TRANSFER_BOOKING="booking";

	static final String PARAM_ERRORMSG="errMsg";

	static final String PARAM_ONQRRESULT_LISTENER="onqrsres";

	static final String PARAM_RECHARGEWALLET_STATUSTEXT="statustxt";
	static final String PARAM_RECHARGEWALLET_ONOKTASK="onrecwallok";

	static final String PARAM_USERDOC="usrDoc";

	static final String PARAM_USERVEHICLE="userVehicle";

	static final String PARAM_CREDITCARD="creditcard";

	static final String PARAM_PREEDITBOOKING_FOCUSONFLIGHTNUMBER="focusOnFlightNmbr";

	static final String PARAM_PARKING="parking";
	static final String PARAM_PARKINGDETAIL_IDPARKING="idp";
	static final String PARAM_PARKINGDETAIL_ISPARKINGBOOKING="isBooking";
	static final String PARAM_PARKINGBOOKING="parkBooking";
	/**
	 * The value uuid carries no scene prefix; no other constant in this class uses it.
	 */
	static final String PARAM_PARKINGBOOKING_UUID="uuid";
	static final String PARAM_PARKINGBOOKING_VALIDATEPAYMENTAMOUNT="valpamt";
	static final String PARAM_PARKINGBOOKING_LINK="link";
	static final String PARAM_PARKINGBOOKING_ONSTREETREQINFO="onStrReqInf";

	static final String PARAM_PP_SELECTIONLISTENER="pplst";

	static final String PARAM_PP_PROFILE="pprof";
	static final String PARAM_PP_PROFILEDETAIL="payprofdtl";

	static final String PARAM_PM_SELECTIONLISTENER="pmlst";
	static final String PARAM_PP_SELECTED_PROFILE_ID="ppid";

	static final String PARAM_PP_EDITIONCALLBACK="ppeditcallback";
	static final String PARAM_PP_SELECTIONFILTER="ppfltr";
	static final String PARAM_PP_SELECT_ONLY_CARDS="ppSelOnlyCards";

	static final String PARAM_BOOKINGSUMMARY_SHOWPRICEHASCHANGEDWARNING="showPriceHasChangedWarn";

	static final String PARAM_NEWARKINGWEB_FROMPTYPE="fromPType";

	/**
	 * The one-letter value b is used by no other constant here.
	 */
	static final String PARAM_BOOKINGDETAILS_BOOKING="b";

	static final String PARAM_MAPCAMERAPOSITION="mapCamPos";

	static final String PARAM_LOGIN_DLDATA="deeplinkData";

	static final String PARAM_PROMOS_REFERRALINFO="promRefInf";

	static final String PARAM_PROMOS_CODE="promoCode";

	static final String PARAM_CONFIRMADDRESS_POIS="pois";
	static final String PARAM_CONFIRMADDRESS_SELECTEDPOI="selpoi";

}
