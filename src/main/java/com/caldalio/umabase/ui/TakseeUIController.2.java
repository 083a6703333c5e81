package com.caldalio.umabase.ui;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.ui.managers.SoundManager;
import com.caldalio.umabase.ui.managers.UIConfigManager;
import com.caldalio.umabase.ui.managers.UIOverlayManager;
import com.caldalio.umabase.ui.navstack.NavStack;
import com.caldalio.umabase.ui.navstack.NavState;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.caldalio.umabase.ui.util.InternalLinks;
import com.caldalio.umabase.util.Debug;
import java.lang.reflect.Field;
import java.util.HashMap;

public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener,
		AppControllerListener {

	// transient data

	// estatico para que sobreviva a la recreacion del controlador
	private static volatile ControllerService service;

	private static volatile ShareRouteService shareRouteService;

	private volatile ShareRouteServiceConnection sharedRouteServiceConnection;

	private static volatile RecordDriverRouteService recordRouteService;

	private static volatile RecordDriverRouteServiceConnection recordDriverRouteServiceConnection;

	private volatile AppController appController;

	private volatile UINavigationController navigationController;

	private UIConfigManager uiConfigManager;

	private UIOverlayManager overlayManager;

	private boolean runningInit;

	// LOGICA PRINCIPAL

	// Estado (transitorio)
	private int state = 0;
	// Extras asociados/requeridos por el estado
	private HashMap<String, Object> extras = null;

	// pila de estados a los que ir si se pulsa atras. En cada estado se apila el estado y
	// los extras utilizados
	private volatile NavStack navStack = new NavStack();

	// MANAGERS
	private SoundManager soundManager;

	private long trackingToShowOnStart; // para abrir pantalla con tracking especial
	private long bookingToShowOnStart; // para abrir pantalla con un booking en particular

	private boolean addressToEditIsDestination;

	// USO INTERNO
	// Para comprobar el estado del GPS
	private boolean alertAboutDisabledLocationProvider = true;

	// USO INTERNO
	// Para comprobar el estado de la sincronizacion de bookings
	private boolean bookingsSynchronized = false;

	private int skipRequiredUpdateCounter = 0;

	private volatile boolean serviceReady = false;

	private volatile int onAcceptBasicTermsTargetState = 2;

	private volatile HashMap<String, Object> onAcceptBasicTermsTargetExtras = null;

	private volatile int currentWindowSoftInputMethod = -1;


	@Override
	protected void startServices()
	{
		Debug.i("Starting service...");

		Intent intent = new Intent(context, ControllerService.class);

		// The exception is logged and init carries on. The later bindService call can still create
		// the service.
		try
		{ context.startService(intent);}
		catch (IllegalStateException ise)
		{
			Debug.e("Cannot start service in this state. Is activity in background?", ise);
		}
	}

	@Override
	protected void asyncInit(Bundle savedInstanceState)
	{
		runningInit = true;
		long t0 = System.currentTimeMillis();

		Debug.i("Starting app...");

		if (Debug.DEBUG) Debug.d("--app TUIController.asyncInit: Conectando servicio");

		navigationController = new UINavigationController(this);
		appController = AppController.getInstance(context, this);

		Intent intent = new Intent(context, ControllerService.class);
		// Binding with BIND_AUTO_CREATE creates the service if it is not running. This happens
		// before the splash wait so the service can come up in the meantime.
		context.bindService(intent, this, Context.BIND_AUTO_CREATE);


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
				// Runs on the UI thread. The lateral menu is locked closed only when a
				// customization exists and disables it.
				if (navMenuController != null)
					if (getUICustomization() != null && !getUICustomization().enableLateralNavigationMenu())
						navMenuController.lockMenuClosed();

			}
		});

		//*********************************************************

		// tiempo minimo de splash
		long minSplashScreenTimeMillis = getAppCustomization().getUICustomization().getMinSplashScreenTimeMS();
		long currentMillis = System.currentTimeMillis();

		// Pads init up to the minimum splash time. If the minimum is 2000 ms and init took 500 ms,
		// this sleeps 1500 ms. Any exception from the sleep is swallowed so startup goes on.
		if (currentMillis - t0 < minSplashScreenTimeMillis)
		{
			try
			{ Thread.sleep(minSplashScreenTimeMillis-(currentMillis-t0)); }

			catch (Exception e)
			{}
		}

		//*****************************

		// esperar a que el servicio este en funcionamiento

		if (__ensureServiceReady())
			onAppReady();

		// Set even when the service wait timed out and onAppReady was skipped. _commonStart
		// rebinds only once this is true.
		this.uiCreated = true;
		this.runningInit = false;
	}

	@Override
	protected boolean __ensureServiceReady()
	{
		int counter = 0;

		// Polls every 300 ms until the service reports status 2. The check runs before the sleep
		// and the count is tested after it, so a timeout comes after 41 sleeps, about 12.3 s. An
		// interrupt does not end the wait, and the calling thread stays blocked the whole time.
		while (true)
		{
			if (service != null)
				if (service.getServiceStatus() == 2)
					break;

			try { Thread.sleep(300); }
			catch (InterruptedException ie) {}

			counter++;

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
		return (service != null && service.getServiceStatus() == 2);
	}

	@Override
	protected boolean __isAppControllerAvailable()
	{
		return this.appController != null;
	}

	@Override
	protected void appCloseDueToACrash()
	{
		// On a crash, both the share-route service and the controller service are unbound and
		// stopped, when present.
		if (shareRouteService != null)
			_closeShareRouteService();

		if (service != null)
			_closeService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{

			hideSWKeyboard();

			boolean hijackedEvent = false;

			// A scene that handles back itself takes precedence over the state table. Its return
			// value alone decides whether the key is consumed.
			if(currentScene!=null && currentScene instanceof IBackCapableScene)
			{
				hijackedEvent = processSceneInternalBackAction();
			}

			else
				switch (state)
				{
					// estados en los que atras vuelve al estado anterior
					case 2:
					case 3:
					case 5:
					case 8:
					case 9:
					case 10:
					case 11:
					case 13:
					case 14:
					case 16:
					case 17:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 35:
					case 36:
					case 38:
					case 39:
					case 100:
					case 101:
					case 103:
					case 104:
					case 105:
					case 106:
					case 107:
					case 108:
					case 109:
					case 110:
					case 111:
					case 200:
					case 201:
					case 202:
					case 203:
					case 204:
					case 550:
						backToPrevState();
						hijackedEvent = true;
						break;
				}

			return hijackedEvent;
		}

		// Only keys other than back reach the scene here. Back never does.
		return currentScene.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return currentScene.onKeyUp(keyCode, event);
	}

	//----------------------------------------------------------------------------------- ON NAVIGATE UP
	@Override
	public boolean onNavigateUp()
	{
		Scene currentScene = this.currentScene;

		// Returns false only when there is no scene. Otherwise the event counts as handled even if
		// no parent exists.
		if(currentScene!=null)
			if(currentScene instanceof INavigateUpCapableScene)
				((INavigateUpCapableScene)currentScene).onNavigateUp();
			else
				defaultNavigateUp(currentScene);
		else
			return false;

		return true;
	}

	public void defaultNavigateUp(Scene currentScene)
	{
		// vamos a la escena padre? (si la tiene)

		int parentState = currentScene.getParentSceneId();

		// A negative parent id means the scene has no parent, and nothing changes.
		if(parentState>=0)
			changeState(parentState, null,true, false);
	}

	//**************************************************************** LIFE CYCLE RELATED METHODS

	@Override
	public void appPause()
	{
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
		super.appStop();

		// Location tracking started from the UI stops with the activity. appStart rebinds the
		// service through _commonStart.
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

		if (appController != null)
			appController.setAppControllerListener(null);

		if (soundManager != null)
			soundManager.close();
	}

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
		// Unbinds only if a connection object exists, but the stop request is always sent.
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

		// Every branch requires serviceReady, so an intent that arrives before the service is
		// ready is dropped. The links are tried in this order: wallet, rating, terms, privacy.
		// Only an intent matching none of them goes to deep link handling and the unread message
		// check.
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
						_processFirebaseDeeplinks(false, intent, this);

						_checkForUnreadMessages();

					}
	}

	@Override
	public void appConfigurationChanged(Configuration newConfig)
	{
		if(Debug.DEBUG) Debug.d("--appConfigurationChanged!");
		// Repaints on the UI thread, since this callback may arrive on another thread.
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
		// Results for any other request code are ignored.
		if (requestCode == 2)
			_processVoiceInputResult(resultCode, data);
		else
			if (requestCode == 4)
				ImageUtils.onPickImageActivityResult(this, resultCode, data);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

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


	public String _getStateDebugName(int state)
	{
		// Reads only fields declared on the runtime class, not inherited ones. The first STATE_
		// field holding this value wins. Any exception, such as a STATE_ field that is not an int,
		// ends the scan early. With no match, state 7 gives "state-7".
		Field[] fields = this.getClass().getDeclaredFields();

		String stateLabel = null;
		int i=0;

		while (stateLabel == null && i<fields.length)
		{
			try
			{
				Field f = fields[i];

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

		if(stateLabel==null)
			stateLabel="state-"+state;

		return stateLabel;
	}

	//************************************************************************************* BACK TO PREV STATE

	private boolean _navigatingBack = false;	// activo mientras se vuelve al estado anterior

	public void backToPrevState()
	{
		if (!navStack.isEmpty())
		{
			NavState ns = navStack.pop();
			// The entry is popped before changeState, so the restored state is no longer on the
			// stack. The flag is true only while changeState runs, so code it calls can tell a
			// back move apart through _isNavigatingBack.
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
		// -1 when the stack is empty.
		int id = -1;

		if (!navStack.isEmpty())
			id = navStack.peek().getState();

		return id;
	}

	public int getCurrentStateId()
	{
		return this.state;
	}

	public void removeStateFromNavStack(int _state)
	{
		// borrar el estado especificado de la pila
		int i = navStack.indexOf(_state);

		// Removes only the first matching entry. Other copies of the same state stay on the stack.
		if (i >= 0)
			navStack.remove(i);
	}

	public void _clearNavStack()
	{ navStack.clear(); }

	public void _setBaseNavStack()
	{
		navStack.clear();
		// State 1 with no extras becomes the only entry. Back from any later state then lands on
		// state 1 before the stack empties and the app closes.
		navStack.push(new NavState(1, null));
	}

	// FLOW CONTROL ***************************************************************************

	/**
	 * Cambio de estado
	 */

	void changeState(int newState, HashMap<String, Object> extras, boolean keepNavigation)
	{
		// Passes true as the fourth flag. Back and up navigation pass false instead.
		changeState(newState, extras, keepNavigation, true);
	}


	/**
	 * The class is static so it holds no implicit outer reference. The controller is passed in
	 * explicitly and set as the service's UI listener on connect.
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
			if (iBinder instanceof RecordDriverRouteService.LocalBinder)
			{
				TakseeUIController.recordRouteService = ((RecordDriverRouteService.LocalBinder) iBinder).getService();
				TakseeUIController.recordRouteService.setUiListener(this.tuiController, tuiController.getAppController());
			}
		}

		public void onServiceDisconnected(ComponentName componentName)
		{
			// The check guards against a disconnect arriving when no service was ever stored. The
			// listener is cleared before the reference is dropped.
			if (TakseeUIController.recordRouteService != null)
			{
				TakseeUIController.recordRouteService.setUiListener(null, tuiController.getAppController());
				TakseeUIController.recordRouteService = null;
			}
		}
	}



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
			// The listener is cleared before the static reference is dropped, so the service stops
			// calling back into this controller.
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

	private static volatile UploadPendingRoutesServiceConnection uploadPendingRoutesServiceConnection;



	// constants

	public static final boolean USE_HOME3 = true;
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

}
