/*
 * Collects app usage events from UI and controller code into an in-memory queue and forwards each
 * one, on a dedicated background thread, to every analytics engine created in init. Each track
 * method builds an event name plus string parameters, often adding the last known latitude and
 * longitude, and hands it to trackEvent or trackScene, which drop it silently unless tracking has
 * been enabled. The queue is the shared state: callers add to it under its monitor and notify,
 * while the looper thread waits on it, polls one event at a time and passes that event to the
 * engines outside the lock. init must run before tracking or close, since it creates the queue,
 * the engines and both threads. The second thread keeps checking, after a delay, whether a
 * session-start event can be sent, and stops once it has been sent or the check throws.
 */
package com.caldalio.umabase.controller.managers;

import android.app.Activity;
import android.location.Location;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.usagestats.AbstractUsageEvent;
import com.caldalio.umabase.usagestats.SceneEvent;
import com.caldalio.umabase.usagestats.UsageEvent;
import com.caldalio.umabase.usagestats.UsageStatsEngine;
import com.caldalio.umabase.usagestats.impl.FirebaseAnalyticsUsageStatsEngine;
import com.caldalio.umabase.util.Debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Tracks and sends to the Usage Stats services, the events that occur during the app use.
 */

public class UsageStatsManager {
	
	/**
	 * Event names and parameter keys below are the literal strings passed to the engines; several
	 * names share a value, for example APPSFLYER_EVENT_LOGIN and USAGEEVENTTAG_USER_LOGIN are both
	 * "login", so events built from either arrive under the same name.
	 */
	private static final String APPSFLYER_EVENT_LOGIN = "login";

	private static final String APPSFLYER_EVENT_ADDCARD = "add_card";

	private static final String APPSFLYER_EVENT_LOADWALLET = "wallet_loaded";
	private static final String APPSFLYER_EVENTPARAM_AMOUNT = "amount";
	private static final String APPSFLYER_EVENTPARAM_PAYACCOUNT = "id_payment_account";

	private static final String APPSFLYER_EVENT_TAXIFINISHED = "taxi_finished";
	private static final String APPSFLYER_EVENTPARAM_PRICE = "price";

	private static final String APPSFLYER_EVENT_PARKING_OFF_BOOKING = "parking_off_finished";

	private static final String APPSFLYER_EVENT_PARKING_ON_PURCHASED = "parking_on_finished";

	private static final String APPSFLYER_EVENT_TRANSIT_TICKET_PURCHASED = "ticket_finished";

	//WS Request
	public static final String USAGEEVENTTAG_WSREQUEST_USERLOGIN = "Request_Login";
	public static final String USAGEEVENTTAG_WSREQUEST_USERLOGOUT = "Request_Logout_User";
	public static final String USAGEEVENTTAG_WSREQUEST_CREATEUSER = "Request_Create_User";
	public static final String USAGEEVENTTAG_WSREQUEST_UPDATEUSER = "Request_Update_User";
	public static final String USAGEEVENTTAG_WSREQUEST_UPDATEUSERTOKEN = "Request_Update_token";
	public static final String USAGEEVENTTAG_WSREQUEST_USERPASSCHANGE = "Request_Change_password";
	public static final String USAGEEVENTTAG_WSREQUEST_USERPASSWRECOVERY = "Request_Resend_password";
	public static final String USAGEEVENTTAG_WSREQUEST_VALIDATEMOBILENUMBER = "Request_Validate_mobile";
	public static final String USAGEEVENTTAG_WSREQUEST_RESENDVALIDATIONCODEMOBILENUMBER = "Request_Resend_codeValidationMobileNumber";
	public static final String USAGEEVENTTAG_WSREQUEST_RESENDAUTHCODE = "Request_Send_authorization_info_email";
	
	public static final String USAGEEVENTTAG_WSREQUEST_LINK_AUTH = "Request_Link_Authorization";

	public static final String USAGEEVENTTAG_WSREQUEST_SEARCHBBREAKVALUES = "Request_Search_URL_booking_break_values";
	public static final String USAGEEVENTTAG_WSREQUEST_GETBOOKINGDETAILS = "Request_Get_booking_details";
	public static final String USAGEEVENTTAG_WSREQUEST_GETPARKINGBOOKINGDETAILS = "Request_Get_parking_booking_details";
	public static final String USAGEEVENTTAG_WSREQUEST_TAXITRACKING = "Request_Taxi_tracking";
	public static final String USAGEEVENTTAG_WSREQUEST_CANCELBOOKING = "Request_Cancel_Booking";
	public static final String USAGEEVENTTAG_WSREQUEST_CANCELPARKINGBOOKING = "Request_Cancel_Parking_Booking";

	public static final String USAGEEVENTTAG_WSREQUEST_SEARCHPOIS = "Request_Get_pois";
	public static final String USAGEEVENTTAG_WSREQUEST_GETPARKINGS = "Request_Get_parkings";
	public static final String USAGEEVENTTAG_WSREQUEST_GETPARKINGDETAIL = "Request_Get_parking_detail";
	public static final String USAGEEVENTTAG_WSREQUEST_GETROUTEDETAILS = "Request_Get_route_details";
	public static final String USAGEEVENTTAG_WSREQUEST_SENDROUTES = "Request_Send_routes";
	public static final String USAGEEVENTTAG_WSREQUEST_CREATEMANUALROUTE = "Request_Create_manual_route";
	public static final String USAGEEVENTTAG_WSREQUEST_CREATEAUTOROUTE = "Request_Create_auto_route";
	public static final String USAGEEVENTTAG_WSREQUEST_FINISHAUTOROUTE = "Request_Finish_auto_route";
	public static final String USAGEEVENTTAG_WSREQUEST_UPDATEROUTE = "Request_Update_route";
	public static final String USAGEEVENTTAG_WSREQUEST_UPDATEROUTEBBREAKS = "Request_Update_route_BBs";
	public static final String USAGEEVENTTAG_WSREQUEST_DELETEROUTE = "Request_Delete_route";
	public static final String USAGEEVENTTAG_WSREQUEST_CREATEBOOKING = "Request_Create_Booking";
	public static final String USAGEEVENTTAG_WSREQUEST_CONFIRMBOOKING = "Request_Confirm_Booking";
	public static final String USAGEEVENTTAG_WSREQUEST_GET_BOOKINGS = "Request_Get_Bookings";
	public static final String USAGEEVENTTAG_WSREQUEST_GET_ACTIVEPARKINGBOOKINGS = "Request_Get_active_parking_bookings";
	public static final String USAGEEVENTTAG_WSREQUEST_GET_ACTIVEBOOKINGS = "Request_Get_Active_bookings";
	public static final String USAGEEVENTTAG_WSREQUEST_CREATETRACKINGPLATFORMUSER = "Request_Create_tracking_platform_user";
	
	/**
	 * Tags for error responses from web service calls; both matching parameter keys further down
	 * use the same string "Error".
	 */
	public static final String USAGEEVENTTAG_WSRESPONSE_ERROR = "Alert_Error";
	public static final String USAGEEVENTTAG_WSRESPONSE_META_ERROR = "Alert_Meta";

	//Internal
	public static final String USAGEEVENTPARAM_ERROR_DESC = "description";
	public static final String USAGEEVENTPARAM_ERROR_ORIGIN = "origin";
	/**
	 * Internal error tag, with the description and origin parameter keys above and fixed
	 * description values below that can be sent under the description key.
	 */
	public static final String USAGEEVENTTAG_ERROR = "a-[ERROR]";
	public static final String USAGEEVENTPARAMVALUE_ERROR_DESC_GOOGLE_DIRECTIONS_ERROR = "Google directions lookup failed";
	public static final String USAGEEVENTPARAMVALUE_ERROR_DESC_GOOGLE_REVERSEGEO_ERROR = "Google reverse geocoding failed";
	public static final String USAGEEVENTPARAMVALUE_ERROR_DESC_GOOGLE_REVERSEGEO_NORESULTS = "Google reverse geocoding has 0 results";
	public static final String USAGEEVENTPARAMVALUE_ERROR_DESC_GOOGLE_PLACES_ERROR = "Google places lookup failed";

	/**
	 * Scene names; USAGEEVENTTAG_ENTERSCENE_ADDCARD has the same value as APPSFLYER_EVENT_ADDCARD,
	 * so engines see one name for both.
	 */
	public static final String USAGEEVENTTAG_ENTERSCENE_ADDCARD = "add_card";
	public static final String USAGEEVENTTAG_ENTERSCENE_PROMOS = "promotional_codes_section";
	public static final String USAGEEVENTTAG_ENTERSCENE_PAYMENT = "account_payment";
	public static final String USAGEEVENTTAG_ENTERSCENE_USERPROFILE = "account_edit";
	public static final String USAGEEVENTTAG_ENTERSCENE_ADDPROFILE = "add_profile";
	public static final String USAGEEVENTTAG_ENTERSCENE_SETTINGS = "account_config";

	/**
	 * Private tags chosen by trackHomeTPSelected according to the travel program's type, each sent
	 * with the last known coordinates.
	 */
	private static final String USAGEEVENTTAG_HOMETPSELECTED_MOBILITY = "travelprogram_sharing_selected";
	private static final String USAGEEVENTTAG_HOMETPSELECTED_TRANSFER = "travelprogram_taxi_selected";
	private static final String USAGEEVENTTAG_HOMETPSELECTED_PARKINGOFF = "travelprogram_parking_off_selected";
	private static final String USAGEEVENTTAG_HOMETPSELECTED_PARKINGON = "travelprogram_parking_on_selected";
	private static final String USAGEEVENTTAG_HOMETPSELECTED_TRANSIT = "travelprogram_ticket_selected";

	/**
	 * Search tags used by trackSearchAddressEvent, trackHomeSeachPickup and trackHomeSeachDest
	 * respectively.
	 */
	private static final String USAGEEVENTTAG_SEARCHADDRESS = "travelprogram_search";
	private static final String USAGEEVENTTAG_HOMETPSELECTED_SEARCHPICKUP = "travelprogram_point_selected";
	private static final String USAGEEVENTTAG_HOMETPSELECTED_SEARCHDEST = "travelprogram_search_selected";
	
	public static final String USAGEEVENTTAG_SHAREBOOKING_CALL = "internal.shareBooking.call";
	public static final String USAGEEVENTTAG_SHAREBOOKING_EMAIL = "internal.shareBooking.email";

    public static final String USAGEEVENTTAG_USER_CREATED = "SUCCESS_User_created";
    public static final String USAGEEVENTTAG_USER_PHONEVALIDATED = "SUCCESS_Mobile_validated";
    
    public static final String USAGEEVENTTAG_AUTH_LINKED = "SUCCESS_Authorization_linked";

    public static final String USAGEEVENTTAG_USER_LOGOUT = "logout_user";
    public static final String USAGEEVENTTAG_BOOKING_CONFIRMED = "SUCCESS_Booking";
    public static final String USAGEEVENTTAG_BOOKING_CANCELLED = "CANCEL_Booking";
    public static final String USAGEEVENTTAG_PARKINGBOOKING_CANCELLED = "CANCEL_Parking_booking";
	public static final String USAGEEVENTTAG_ADD_CARD = "Request_Add_card";
	public static final String USAGEEVENTTAG_UPDATE_PAYPROFILE = "Request_Update_payment_profile";
	public static final String USAGEEVENTTAG_REMOVE_CARD = "Request_Remove_card";
	public static final String USAGEEVENTTAG_ADD_FAV_ADDRESS = "Request_Add_fav_address";
	public static final String USAGEEVENTTAG_REMOVE_FAV_ADDRESS = "Request_Remove_fav_address";
	public static final String USAGEEVENTTAG_OLD_LOCAL_FAVS_UPLOADED = "SUCCESS_Local_fav_addresses_uploaded";
	public static final String USAGEEVENTTAG_OLD_LOCAL_FAVS_UPLOAD = "Local_fav_addresses migration started";


	public static final String USAGEEVENTTAG_DUPLICATEBOOKING_DETECTED = "PotentialBookingDuplicateFound";

	//Parking
	public static final String USAGEEVENTTAG_PLANNER_PARKINGS = "planner_parkings";
	public static final String USAGEEVENTTAG_PLANNER_PARKINGS_ON = "planner_parking_on";

	public static final String USAGEEVENTTAG_SELECT_TRANSFER_BOOKING_TIME = "taxi_date_clic";
	public static final String USAGEEVENTTAG_CONFIRM_TRANSFERBOOKING_ADDRESS = "taxi_adress_confirm";
	/**
	 * Sent by trackCancelTransferBooking together with the payment profile id under the shared
	 * payment account key.
	 */
	private static final String USAGEEVENTTAG_CANCEL_TRANSFER_BOOKING_TIME = "taxi_cancel_booking";
	/**
	 * Package-private, so only classes in this package can reference it directly.
	 */
	static final String USAGEEVENTTAG_USER_LOGIN = "login";


	private static final String USAGEEVENTTAG_TRANSIT_CLICK_PURCHASE_TICKET = "ticket_button_buy_clic";
	private static final String USAGEEVENTTAG_TRANSIT_TICKET_PURCHASED = "ticket_finished";
	
	private static final String USAGEEVENTTAG_PARKING_BOOKING_COMPLETED = "parking_off_finished";
	
	private static final String USAGEEVENTTAG_TRANSFER_BOOKING_COMPLETED = "taxi_finished";
	
	/**
	 * Shared parameter keys; the price and payment account values equal the APPSFLYER_EVENTPARAM_*
	 * keys above, so events built from either set carry identical keys.
	 */
	private static final String USAGEEVENTPARAM_SHARED_PRICE = "price";
	
	private static final String USAGEEVENTPARAM_SHARED_PPID = "id_payment_account";
	
	private static final String USAGEEVENTPARAM_SHARED_CITY = "city";
	
	private static final String USAGEEVENTPARAM_SHARED_CITYLAT = "city_lat";
	
	private static final String USAGEEVENTPARAM_SHARED_CITYLON = "city_lon";
	
	private static final String USAGEEVENTPARAM_SHARED_ADDRESSTERM = "adress_term";
	
	private static final String USAGEEVENTPARAM_WALLET_LOAD_AMOUNT = "amount";
	
	private static final String USAGEEVENTTAG_WALLET_LOAD_OK = "wallet_loaded";
	
	/**
	 * Marker click tags; the bus stop and parking tags carry the stop or parking id under their
	 * own keys, while the vehicle tag is sent with no parameters.
	 */
	private static final String USAGEEVENTTAG_MAPMARKERCLICK_BUSSTOP = "ticket_point_clicked";
	private static final String USAGEEVENTTAG_MAPMARKERCLICK_PARKING = "parking_point_clicked";
	private static final String USAGEEVENTTAG_MAPMARKERCLICK_MOBILITYVEHICLE = "sharing_point_clicked";
	private static final String USAGEEVENTPARAM_MAPMARKERCLICK_BUSSTOP = "id_parada";
	private static final String USAGEEVENTPARAM_MAPMARKERCLICK_PARKING = "id_parking";
	
	static final String USAGEEVENTTAG_PROMOS_CODEADDED_ERROR = "promotional_codes_added_error";
	static final String USAGEEVENTTAG_PROMOS_CODEADDED = "promotional_codes_added";
	static final String USAGEEVENTPARAM_PROMOS_CODEADDED_CODE = "code";

	/**
	 * Booking request parameters; the ASAP flag takes one of the YES or NO values defined next.
	 */
	public static final String USAGEEVENTPARAM_WSREQUEST_BOOKING_ASAP = "Asap";
	public static final String USAGEEVENTPARAMVALUE_WSREQUEST_BOOKING_ASAP_YES = "YES";
	public static final String USAGEEVENTPARAMVALUE_WSREQUEST_BOOKING_ASAP_NO = "NO";
    public static final String USAGEEVENTPARAM_WSREQUEST_BOOKING_PMNAME = "Payment_method_alias";
    public static final String USAGEEVENTPARAM_WSREQUEST_BOOKING_PMCODE = "Payment_method_id";

    //TODO: chequear estos nombres
    public static final String USAGEEVENTPARAM_WSRESPONSE_RESPONSE ="Response";
    /**
     * Both error keys are "Error", so an event using either one sends the same parameter name.
     */
    public static final String USAGEEVENTPARAM_WSRESPONSE_ERROR ="Error";
    public static final String USAGEEVENTPARAM_WSRESPONSE_META_ERROR ="Error";
    public static final String USAGEEVENTTAG_IMBONBOARDING_WELCOME_CONTINUE = "Onboarding_button_entrar_clic";
    public static final String USAGEEVENTTAG_IMBONBOARDING_PHONE_CONTINUE = "Onboarding_button_mobile_clic";
    public static final String USAGEEVENTTAG_IMBONBOARDING_VALPHONE_CONTINUE = "Onboarding_button_code_clic";
    public static final String USAGEEVENTTAG_IMBONBOARDING_TOS_CONTINUE = "Onboarding_button_tc_clic";
    public static final String USAGEEVENTTAG_IMBONBOARDING_AUTHCODE_CONTINUE = "Onboarding_button_promocode_clic";
    public static final String USAGEEVENTTAG_IMBONBOARDING_EMAIL_CONTINUE = "Onboarding_button_email_clic";
    public static final String USAGEEVENTTAG_IMBONBOARDING_PASS_CONTINUE = "Onboarding_button_password_clic";

    /**
     * One slot per analytics engine; a slot stays null when the engine's constructor throws, and
     * every loop over this array skips null slots.
     */
    private UsageStatsEngine[] engines;
	/**
	 * Volatile because it is set in init on the calling thread and read later from the
	 * session-check thread.
	 */
	private volatile AppController controller;
	/**
	 * Defaults to false, so every trackEvent and trackScene call is a no-op until
	 * setEnableTracking(true) is called.
	 */
	private boolean enableTracking;
	/**
	 * FIFO of pending events; its own monitor is the lock for adding and polling and the
	 * wait/notify object between producers and the looper thread.
	 */
	private Queue<AbstractUsageEvent> queue;
	private QueueLooper queueLooper;
	private Thread messageLooperQueueThread;
	
	/**
	 * Both fields are only replaced inside the synchronized start and stop methods; a null thread
	 * means no check is running and a new one may be started.
	 */
	private volatile CheckInitSessionTask initSessionTask;
	private volatile Thread initSessionTaskThread;



	/**
	 * Must run before any tracking: _addEvent locks on the queue created here, so an event tracked
	 * earlier fails inside trackEvent and is silently lost. Engine construction and init failures
	 * are logged and do not stop the rest of this method, so the looper and the session check are
	 * still started.
	 */
	public void init(AppController controller){
		this.controller = controller;
		this.queue = new LinkedList<>();

        engines = new UsageStatsEngine[1];
		try {
			engines[0] = new FirebaseAnalyticsUsageStatsEngine();
		} catch (Exception e) {
			Debug.e("Error init Firebase Analytics", e);
		}

		// Errors are caught per engine as Throwable, so one failing engine does not prevent the
		// others from being initialised.
		for (int i=0; i<engines.length; i++){
			try{
				if (engines[i] != null) {
					engines[i].init(controller.getContext());
				}
			}catch(Throwable t){
				Debug.e("Error init " + engines[i], t);
			}
		}
		
		queueLooper = new QueueLooper();
		// Clears the stop flag before the thread starts so the loop in run is entered.
		queueLooper.recycle();
		messageLooperQueueThread = new Thread(queueLooper, "UsageStatsManager_QueueLooper");
		messageLooperQueueThread.start();
		
		// Begins the delayed session-start polling performed by CheckInitSessionTask.
		startAppSessionInitCheck();
	}

	public void setEnableTracking(boolean enableTracking) {
		this.enableTracking = enableTracking;
	}

	/**
	 * The event is built and enqueued on the caller's thread; delivery to the engines happens
	 * later on the looper thread, and any exception here is swallowed so tracking never throws to
	 * the caller.
	 */
	public void trackEvent(String eventType){
		if (enableTracking) {
			try {
				_addEvent(new UsageEvent(eventType));
			} catch (Throwable ign) {
			}
		}
	}

	public void trackEvent(String eventType, String param1, String value1){
		if (enableTracking) {
			try {
				_addEvent(new UsageEvent(eventType, param1, value1));
			} catch (Throwable ign) {
			}
		}
	}

	/**
	 * If param1 equals param2 the second value replaces the first, leaving a single parameter in
	 * the map.
	 */
	public void trackEvent(String eventType, String param1, String value1, String param2, String value2){
		if (enableTracking) {
			try {
				HashMap<String, String> map = new HashMap<>(2);
				map.put(param1, value1);
				map.put(param2, value2);
				_addEvent(new UsageEvent(eventType, map));
			} catch (Throwable ign) {
			}
		}
	}

	public void trackEvent(String eventType, HashMap<String, String> parameters){
		if (enableTracking) {
			try {
				_addEvent(new UsageEvent(eventType, parameters));
			} catch (Throwable ign) {
			}
		}
	}
	
	/**
	 * Scene events go through the same queue, duplicate check and looper as plain events.
	 */
	public void trackScene(Activity activity, String sceneName){
		if (enableTracking) {
			try {
				_addEvent(new SceneEvent(activity, sceneName));
			} catch (Throwable ign) {
			}
		}
	}

	/**
	 * Gives the looper up to five 100 ms pauses, about half a second, to drain pending events,
	 * then stops it and closes the engines whether or not the queue emptied. Example: if events
	 * are still queued after five checks, waitLoops reaches 0, the loop exits and those events are
	 * never delivered.
	 */
	public void close(){

		// Stops the session-check thread first, whether or not its check has already succeeded.
		_stopAppSessionInitCheck();
		
		if (queueLooper != null){

			int waitLoops = 5;
			boolean queueEmpty;
			do{

				// Size is read under the queue lock because producers and the looper modify the
				// queue from other threads.
				synchronized(queue) {
					queueEmpty = (queue.size() == 0);
				}
				
				if (!queueEmpty){
					
					Debug.i("Closing: Waiting for pending UsSt commands...");
					waitLoops--;
					
					int extraWait = 100;
					try {
					    Thread.sleep(extraWait);
					} catch(InterruptedException ex) {
					}
				}
				
			}while(!queueEmpty && waitLoops > 0);
			
			Debug.d("Closing: No pending UsSt commands");
			
			// The stop flag is set before the interrupt, so when the interrupt wakes the looper
			// from queue.wait() its loop sees stop and exits instead of waiting again.
			queueLooper.stop();
			if (messageLooperQueueThread != null){
				try{
					messageLooperQueueThread.interrupt();
				}catch(Exception ignore){}
			}
		}
		// Engines are closed after the looper has been signalled; null slots left by a failed
		// constructor are skipped.
		for (int i=0; i<engines.length; i++){
			if (engines[i] != null){
				engines[i].close();
			}
		}
	}

	/**
	 * Drops an event the queue already contains, as judged by the event's equals, so identical
	 * pending events are sent once; notifyAll runs in both cases and wakes the looper if it is
	 * waiting.
	 */
	private void _addEvent(AbstractUsageEvent event){
		synchronized(queue) {
			if(! queue.contains(event)){
				queue.offer(event);
			}

			queue.notifyAll();
		}
	}

	/**
	 * Takes one event under the lock and processes it outside, so producers are not blocked while
	 * engines handle it; it then calls itself again, draining the queue one event per call until
	 * poll finds nothing.
	 */
	private void _updateQueue(){

		AbstractUsageEvent event = null;
		synchronized(queue) {
			if (queue.size()>0){
				event = queue.poll();
			}
		}

		if (event != null){
			_processEvent(event);
			_updateQueue();
		}
	}

	/**
	 * Every non-null engine receives the same event object, in array order.
	 */
	private void _processEvent(AbstractUsageEvent event){
		for (int i=0; i<engines.length; i++){
			if (engines[i] != null){
				engines[i].processEvent(event);
			}
		}
	}
	
	/**
	 * Synchronized with _stopAppSessionInitCheck so start and stop cannot interleave; a check
	 * already running makes this call do nothing, while a call after stop starts a fresh task with
	 * a new 7-second delay.
	 */
	public synchronized void startAppSessionInitCheck() {
		
		if (initSessionTaskThread == null){
			initSessionTask = new CheckInitSessionTask();
			initSessionTaskThread = new Thread(initSessionTask, "Init session event checker");
			initSessionTaskThread.start();
		}
		
	}
	
	private synchronized void _stopAppSessionInitCheck(){

		if (initSessionTaskThread != null){
			
			try{

                // The task's own flag is set as well as interrupting the thread, since the task
                // swallows an interrupt during its sleep and only the flag ends its loop.
                if (initSessionTask != null) {
                    initSessionTask.stop();
                    initSessionTask = null;
                }
                
				initSessionTaskThread.interrupt();
				initSessionTaskThread = null;
			}catch(Throwable t){}
		}
	}
	
	/**
	 * Returns true when polling should end: either the session-start event was sent, or something
	 * threw. It returns false, so polling continues, when there is no user with a positive id, no
	 * last location, a latitude of exactly 0, no accuracy, or no current transfer booking with a
	 * payment profile id above 0.
	 */
	private boolean _checkAppSessionInit(){
		
		boolean initialize = false;
		
		try{

			User user = controller.getCurrentUser();
			if (user != null && user.getId() > 0){
	            Location loc = controller.getLastLocation();
	            // A latitude of exactly 0 is rejected just like a missing location, as is a
	            // location without accuracy.
	            if (loc != null && loc.getLatitude() != 0 && loc.hasAccuracy()){

					long paymentProfileId = 0;
					Booking booking = controller.getTransferBookingManager().getCurrentBooking();
                    //If there is an active booking, ask with the payment profile of this booking.
					if (booking != null){
						paymentProfileId = booking.getPaymentProfileId();
					}

					// With no current booking the id stays 0, so nothing is sent and the method
					// keeps returning false until a booking with a payment profile appears.
					if (paymentProfileId > 0){
						controller.getCommonBookingManager().sendInitSessionEvent(controller.getContext(), loc, paymentProfileId);
						initialize = true;
					}
	            }
			}
			
		}catch(Throwable t){
			Debug.e("Error processing app session start ckeck", t);
			// Stop checking after a failure
			initialize = true;
		}
		
		return initialize;
	}
	
	public void trackLogin(){
		trackEvent(APPSFLYER_EVENT_LOGIN);
	}
	
	public void trackAddCardOk(){
		trackEvent(USAGEEVENTTAG_ADD_CARD);
	}

	/**
	 * Sends both values as plain strings; e.g. amount 12.5 and id 7 give amount="12.5" and
	 * id_payment_account="7".
	 */
	void trackWalletLoadEventOk(double amount, long pPId){
		try{
			trackEvent(USAGEEVENTTAG_WALLET_LOAD_OK,
					USAGEEVENTPARAM_WALLET_LOAD_AMOUNT, Double.toString(amount),
					APPSFLYER_EVENTPARAM_PAYACCOUNT, Long.toString(pPId));
			
		}catch(Throwable ign){}
	}

	/**
	 * Attaches the last known coordinates; with no location both become "0.0" because
	 * _getLastLocCoords leaves its array zeroed.
	 */
	void trackTransferBookingCompletedOk(String totalPrice, long ppid){
		try{
			HashMap<String, String> map = new HashMap<>(4);
			map.put(USAGEEVENTPARAM_SHARED_PRICE, totalPrice);
			map.put(USAGEEVENTPARAM_SHARED_PPID, Long.toString(ppid));
			double[] pos = _getLastLocCoords();
			map.put(USAGEEVENTPARAM_SHARED_CITYLAT, Double.toString(pos[0]));
			map.put(USAGEEVENTPARAM_SHARED_CITYLON, Double.toString(pos[1]));
			trackEvent(USAGEEVENTTAG_TRANSFER_BOOKING_COMPLETED, map);
		}catch(Throwable ign){}
	}

	/**
	 * Unlike the transfer and transit completion events, this one sends the city name instead of
	 * coordinates.
	 */
	void trackParkingBookingCompletedOk(String price, long ppid, String cityName){
		try{
			HashMap<String, String> map = new HashMap<>(4);
			map.put(USAGEEVENTPARAM_SHARED_PRICE, price);
			map.put(USAGEEVENTPARAM_SHARED_PPID, Long.toString(ppid));
			map.put(USAGEEVENTPARAM_SHARED_CITY, cityName);
			trackEvent(USAGEEVENTTAG_PARKING_BOOKING_COMPLETED,map);
		}catch(Throwable ign){}
	}

	/**
	 * Sends one event per ticket, each with that ticket's formatted price and a fresh location
	 * read; a null or empty array sends nothing. Three tickets give three separate events, each
	 * subject to the duplicate check in _addEvent.
	 */
	void trackTransitTicketPurchaseCompletedOk(long ppid, TransitTicket... tickets){
		try{
			if (tickets != null && tickets.length > 0){
				for (TransitTicket ticket : tickets) {
					HashMap<String, String> map = new HashMap<>(4);
					map.put(USAGEEVENTPARAM_SHARED_PRICE, ticket.getFormattedPrice());
					map.put(USAGEEVENTPARAM_SHARED_PPID, Long.toString(ppid));
					double[] pos = _getLastLocCoords();
					map.put(USAGEEVENTPARAM_SHARED_CITYLAT, Double.toString(pos[0]));
					map.put(USAGEEVENTPARAM_SHARED_CITYLON, Double.toString(pos[1]));
					trackEvent(USAGEEVENTTAG_TRANSIT_TICKET_PURCHASED, map);
				}
			}
		}catch(Throwable ign){}
	}
	
	public void trackMapMarkerClickParking(long parkingId){
		trackEvent(USAGEEVENTTAG_MAPMARKERCLICK_PARKING,
				USAGEEVENTPARAM_MAPMARKERCLICK_PARKING, Long.toString(parkingId));
	}
	
	public void trackMapMarkerClickBusStop(String busStopId){
		trackEvent(USAGEEVENTTAG_MAPMARKERCLICK_BUSSTOP,
				USAGEEVENTPARAM_MAPMARKERCLICK_BUSSTOP, busStopId);
	}
	
	public void trackMapMarkerClickMobilityVehicle(){

		trackEvent(USAGEEVENTTAG_MAPMARKERCLICK_MOBILITYVEHICLE);
	}
	
	public void trackCancelTransferBooking(long paymentProfileId){
		trackEvent(USAGEEVENTTAG_CANCEL_TRANSFER_BOOKING_TIME,
				USAGEEVENTPARAM_SHARED_PPID, Long.toString(paymentProfileId));
	}
	
	/**
	 * Carries only the coordinates, with no price or payment account, since the purchase has not
	 * happened yet.
	 */
	public void trackTransitTicketPurchaseButtonClick(){
		try{
			HashMap<String, String> map = new HashMap<>(4);
			double[] pos = _getLastLocCoords();
			map.put(USAGEEVENTPARAM_SHARED_CITYLAT, Double.toString(pos[0]));
			map.put(USAGEEVENTPARAM_SHARED_CITYLON, Double.toString(pos[1]));
			trackEvent(USAGEEVENTTAG_TRANSIT_CLICK_PURCHASE_TICKET, map);
		}catch(Throwable ign){}
	}

	/**
	 * Returns {latitude, longitude} of the last known location, or {0.0, 0.0} when there is none,
	 * so callers can always read indexes 0 and 1.
	 */
	private double[] _getLastLocCoords() {
		double[] ret = new double[2];
		Location lastLoc = controller.getLastLocation();
		if (lastLoc != null){
			ret[0] = lastLoc.getLatitude();
			ret[1] = lastLoc.getLongitude();
		}

		return ret;
	}

	/**
	 * Checks the type predicates in a fixed order and sends only the first match, so a program
	 * matching several types is reported under the earliest one; a null program, or one matching
	 * none, sends nothing.
	 */
	public void trackHomeTPSelected(TravelProgram tp){

		if (tp != null){
			HashMap<String, String> map = new HashMap<>(4);
			double[] pos = _getLastLocCoords();
				map.put(USAGEEVENTPARAM_SHARED_CITYLAT, Double.toString(pos[0]));
				map.put(USAGEEVENTPARAM_SHARED_CITYLON, Double.toString(pos[1]));

			if (tp.isTransferType()) {
				trackEvent(USAGEEVENTTAG_HOMETPSELECTED_TRANSFER, map);
			} else if (tp.isParkingBookingType()) {
                trackEvent(USAGEEVENTTAG_HOMETPSELECTED_PARKINGOFF, map);
			} else if (tp.isOnStreetParkingExternalType()) {
                trackEvent(USAGEEVENTTAG_HOMETPSELECTED_PARKINGON, map);
			} else if (tp.isTransitType()) {
                trackEvent(USAGEEVENTTAG_HOMETPSELECTED_TRANSIT, map);
			} else if (tp.isMobilityType()) {
                trackEvent(USAGEEVENTTAG_HOMETPSELECTED_MOBILITY, map);
			}
		}
	}
	
	/**
	 * Sends the typed search term with the coordinates under the shared address-term key.
	 */
	public void trackHomeSeachPickup(String searchTerm){
			HashMap<String, String> map = new HashMap<>(4);
			double[] pos = _getLastLocCoords();
				map.put(USAGEEVENTPARAM_SHARED_CITYLAT, Double.toString(pos[0]));
				map.put(USAGEEVENTPARAM_SHARED_CITYLON, Double.toString(pos[1]));
				map.put(USAGEEVENTPARAM_SHARED_ADDRESSTERM, searchTerm);
        trackEvent(USAGEEVENTTAG_HOMETPSELECTED_SEARCHPICKUP, map);
	}
	
	public void trackHomeSeachDest(){
			HashMap<String, String> map = new HashMap<>(4);
			double[] pos = _getLastLocCoords();
				map.put(USAGEEVENTPARAM_SHARED_CITYLAT, Double.toString(pos[0]));
				map.put(USAGEEVENTPARAM_SHARED_CITYLON, Double.toString(pos[1]));
        trackEvent(USAGEEVENTTAG_HOMETPSELECTED_SEARCHDEST, map);
	}
	
	/**
	 * Same shape as trackHomeSeachPickup but under the generic search tag.
	 */
	public void trackSearchAddressEvent(String addressTerm) {
		HashMap<String, String> map = new HashMap<>(4);
		double[] pos = _getLastLocCoords();
			map.put(USAGEEVENTPARAM_SHARED_CITYLAT, Double.toString(pos[0]));
			map.put(USAGEEVENTPARAM_SHARED_CITYLON, Double.toString(pos[1]));
			map.put(USAGEEVENTPARAM_SHARED_ADDRESSTERM, addressTerm);
		trackEvent(USAGEEVENTTAG_SEARCHADDRESS, map);
	}
	
	/**
	 * Runs on messageLooperQueueThread and is the only code that polls the queue, through
	 * _updateQueue.
	 */
	private class QueueLooper implements Runnable{

		private volatile boolean stop = false;

		@Override
		public void run() {

			while(!this.stop){

				if (queue.size() > 0){
					UsageStatsManager.this._updateQueue();
				}else{
					// An interrupt, such as the one close sends, is swallowed below and the loop
					// goes back to re-read stop.
					try{
						synchronized(queue){
							// Size is re-checked under the lock before waiting: _addEvent needs
							// the same lock to call notifyAll, so an event added after the
							// unlocked check above cannot slip in between this check and wait().
							if (queue.size() == 0){
								queue.wait();
							}
						}
					}catch(InterruptedException e){}
				}

			}
		}

		public void stop(){
			stop = true;
		}

		/**
		 * Only clears the flag; it does not start a thread, so init still creates and starts one.
		 */
		public void recycle(){
			stop = false;
		}
	}
	
	/**
	 * Polls _checkAppSessionInit about once a second, starting once more than 7000 ms have passed
	 * since run began, until the check returns true or stop() is called.
	 */
	private class CheckInitSessionTask implements Runnable {

		private volatile boolean stop = false;
		
		@Override
		public void run() {
			
			long startTime = System.currentTimeMillis();
			while(!stop){
				
				// Example: started at time T, the passes at about T through T+6 s do nothing; the
				// first check happens on the pass after about seven one-second sleeps, once
				// elapsed time exceeds 7000 ms.
				if (System.currentTimeMillis() > startTime + 7000){
					if (UsageStatsManager.this._checkAppSessionInit()){
						stop = true;
					}
				}
					
				// Skipping the sleep once stop is set lets the thread end right after a successful
				// check.
				if (!stop){
					try{
						Thread.sleep(1000);
					}catch(Exception ign){}
				}
			}
		}
		
		/**
		 * The field is volatile, so run sees the change on its own thread; the interrupt sent
		 * alongside only cuts the current sleep short.
		 */
		public void stop(){
			stop = true;
		}
	}

}
