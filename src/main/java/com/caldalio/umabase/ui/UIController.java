package com.caldalio.umabase.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.caldalio.umabase.R;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.ui.navmenu.NavMenuController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.Debug;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The generic class which manages UI
 */
abstract public class UIController implements DialogInterface.OnKeyListener, Thread.UncaughtExceptionHandler {
    // Final Objects
    protected final Object lock = new Object();

    // Members
    protected Context context;
    private InputMethodManager inputMethodManager;
    protected NavMenuController navMenuController;
    protected Scene currentScene;
    private AppCompatActivity mainActivity;
    private ActionBar actionBar;
    protected FrameLayout frameLayout;
    private FrameLayout overlayFrameLayout;
    /**
     * Volatile because the handler runs on whichever thread crashed, not only the UI thread.
     */
    protected volatile boolean processingUncaughtError = false;
    protected boolean processingUncaughtErrorInErrorHandler = false;
    protected Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private Bundle savedInstanceState;
    /**
     * Set by the resume, pause and stop callbacks; true only between a resume and the next pause
     * or stop.
     */
    protected boolean runningInForeground = false;
    protected boolean uiCreated = false;

    /*********************************************************************************************
     * UI Initialization
     ********************************************************************************************/
    /**
     * Method to init the uicontroller
     * @param activity the activity
     * @param savedInstanceState The saved application state to be delivered to the createUI if is the first UI creation
     */
    public void init(AppCompatActivity activity, Bundle savedInstanceState){
        // The activity serves both as context and as host activity, so both are cleared from the
        // same source.
        this.context = activity;
        this.mainActivity = activity;
        this.savedInstanceState = savedInstanceState;
        //noinspection ConstantConditions
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Services are started here, before createUI is first called from appResume.
        startServices();
    }

    /**
     * Init services needed to run the UI
     */
    protected abstract void startServices();

    /**
     * Create the UI
     * @param savedAppState The saved application state comming from a restart
     */
    public void createUI(final Bundle savedAppState){
        // The previous default handler is captured before this controller replaces it, so crashes
        // can still be chained to it.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        // asyncInit runs on a background thread, so any view work it does has to be posted back
        // with runOnUIThread.
        Thread asyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //noinspection UnnecessaryLocalVariable
                Bundle _savedAppState = savedAppState;
                asyncInit(_savedAppState);
            }
        });
        asyncThread.start();
    }

    /**
     * The callback method to async initialize UI
     * @param savedAppState The saved application state comming from a restart
     */
    protected abstract void asyncInit(Bundle savedAppState);

    /**
     * The app starts
     */
    public void appStart() {
    }

    /**
     * The app goes to the background
     */
    public void appPause() {
        runningInForeground = false;
    }

    /**
     * The app comes to the foreground
     */
    public void appResume() {
        runningInForeground = true;
        // The UI is built on the first resume, and again whenever the subclass reports this
        // controller cannot be reused.
        if(!uiCreated || !__isAppControllerAvailable()){
            uiCreated = true;
            // First start
            createUI(savedInstanceState);
            // The saved state is handed only to the first creation; clearing it makes later
            // recreations start without it.
            savedInstanceState = null;
        }
    }

    /**
     * The app stops
     */
    public void appStop() {
        runningInForeground = false;
    }

    /**
     * The app is restarting by user request or by low memory
     */
    public void appRestart() {
    }

    /**
     * Method called before restart the application
     */
    public void appDestroy() {
    }

    /**
     * The app was started from an external intent
     */
    public void appStartedFromExternalIntent(Intent externalIntent) {
    }

    /**
     * The configuration hes changed. This happen when the user unplug or plug a keyboard or any configuration
     * properties
     *
     * @param newConfig The new configuration
     */
    public void appConfigurationChanged(Configuration newConfig) {
        if(navMenuController != null) {
            navMenuController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Set a view to any UIController that needs the view and can support transitions
     * @param frameLayout The frameLayout to place the view
     * @param overlayFrameLayout The overlay frameLayout to place the view
     */
    public void setUIContainer(FrameLayout frameLayout, FrameLayout overlayFrameLayout, ActionBar actionBar, NavMenuController navMenuController){
        this.frameLayout = frameLayout;
        this.overlayFrameLayout = overlayFrameLayout;
        this.actionBar = actionBar;
        this.navMenuController = navMenuController;
        // Init the actionbar
        actionBar.setDisplayShowTitleEnabled(true);
        // The action bar starts hidden, and the splash scene is built only after the containers,
        // action bar and menu controller are assigned, because it receives this controller.
        _hideActionBar();
        // Set the initial scene
        currentScene = AppCustomization.get(frameLayout.getContext()).getUICustomization().buildNewSplashScene(this);
    }

    /**
     * Sets the main view
     * @param view the new view
     * @param transition the transition animation to use or null to do not animate the change
     */
    public void setView(View view, Transition transition){
        if(this.frameLayout != null) {
            this.frameLayout.removeAllViews();
            if (view != null) {
                    if(transition != null) {
                        // The transition captures its start state at this call, after the old
                        // views are gone, so only the arrival of the new view is animated.
                        TransitionManager.beginDelayedTransition(frameLayout, transition);
                    }
                this.frameLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }else{
            Debug.w("Frame Layout is null, add view action ignored!");
        }
    }

    /**
     * Removes all views in the main frameLayout
     */
    public void removeView(){
        if(this.frameLayout != null) {
            frameLayout.removeAllViews();
        }else{
            Debug.w("Frame Layout is null, remove view action ignored!");
        }
    }

    /**
     * Add a new view to the screen
     * @param view the view to add
     */
    public void setOverlayView(View view){
        if(this.overlayFrameLayout != null) {
            this.overlayFrameLayout.removeAllViews();
            if (view != null) {
                this.overlayFrameLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }else{
            Debug.w("Overlay Frame Layout is null, add view action ignored!");
        }
    }

    /**
     * Remove a view from the overlay frame
     */
    public void removeOverlayView() {
        if (this.overlayFrameLayout != null) {
            View currentView = this.overlayFrameLayout.getChildAt(0);
            if (currentView != null) {
                // Only the first overlay child gets the fade-out, and every child is removed right
                // after it starts.
                currentView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            }
            this.overlayFrameLayout.removeAllViews();
        } else {
            Debug.w("Overlay Frame Layout is null, remove view action ignored!");
        }
    }

    /**
     * Get a new view from the specified xml layout
     * @param layoutId the layout xml id
     * @return a view inflated from the layout xml
     */
    public View inflateView(int layoutId){
        // With a null root the inflated view has no parent, and the layout parameters of its top
        // element are not applied. Returns null when init has not set a context.
        return context != null ? ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null) : null;
    }

    /**
     * Get a new view from the specified xml layout
     * @param layoutId the layout xml id
     * @param root The root view to attach the element
     * @param attachToRoot Indicates if the element must be attached to the root view
     * @return a view inflated from the layout xml
     */
    public View inflateView(int layoutId, ViewGroup root, boolean attachToRoot){
        View view;
        if(context != null){
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, root, attachToRoot);
            if(root != null && attachToRoot){
                // With a root and attachToRoot set, the inflater returns the root rather than the
                // new view, so the last child of the root is taken as the view that was just
                // added.
                view = root.getChildAt(root.getChildCount() - 1);
            }

        }else{
            view = null;
        }
        return view;
    }

    /**
     * Set the title of the actionbar
     *
     * @param title the new title
     */
    protected void setTitle(String title){
        this.actionBar.setTitle(title);
    }

    /**
     * Get the activity
     */
    public Activity getActivity(){
        return mainActivity;
    }

    /*********************************************************************************************
     * Interface to activity
     ********************************************************************************************/

    /**
     * Receives the response from the intent startActivityForResult
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the resulting data or null
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    /**
     * Receives the result of a permissions request
     * @param requestCode the request code
     * @param permissions the requested permissions
     * @param grantResults the grant results
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    }

    /**
     * On navigate up
     * @return false if is not handled
     */
    public boolean onNavigateUp(){
        return false;
    }

    /**
     * Dispatch a key up event to the current scene or to the activity
     * @param keyCode The key code
     * @param event The key event
     * @return true if handled
     */
    public boolean onKeyUp(int keyCode, KeyEvent event){
        return false;
    }

    /**
     * Dispatch a key down event to the current scene or to the activity
     * @param keyCode The key code
     * @param event The key event
     * @return true if handled
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Dialog key releases are routed to onKeyUp, and every other action to onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return onKeyUp(keyCode, event);
        }
        return onKeyDown(keyCode, event);
    }

    /**
     * Let the uicontroller saves some state to be restored in created
     * @param outState To save the state
     */
    public void saveUIState(Bundle outState){}

    /**
     * Request that the activity forwards the onPostCreate method to the ui controller.
     *
     * @param savedInstanceState the savedInstanceState
     */
    public void onPostCreate(Bundle savedInstanceState){
        if(navMenuController != null) {
            navMenuController.syncState();
        }
    }

    /**
     * Run some code in the UIThread
     * @param runnable the runnable to run in the UIThread
     */
    public void runOnUIThread(Runnable runnable){
        // Needs init to have run, since the host activity is set there.
        mainActivity.runOnUiThread(runnable);
    }

    /**
     * Start a new activity and expect a result
     * @param intent the intent to start the activity
     * @param request the requestCode
     */
    protected void startActivityForResult(Intent intent, int request){
        mainActivity.startActivityForResult(intent, request);
    }

    /**
     * Start a new activity
     * @param intent the intent to start the activity
     */
    protected void startActivity(Intent intent){
        mainActivity.startActivity(intent);
    }

    /*********************************************************************************************
     * Common application code
     ********************************************************************************************/

    /**
     * Called when there is no more memory and the system needs you to clear some memory.
     */
    public void onLowMemory() {
    }

    /*********************************************************************************************
     * UI Tools
     ********************************************************************************************/

    /**
     * Show a toast text in the screen
     * @param text the text to show
     * @param isLong if this is a long message
     */
    public void showToast(String text, boolean isLong){
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Show a the text in a resource id
     * @param textId The text id
     * @param isLong If the message must be shown for a long time
     */
    public void showToast(int textId, boolean isLong){
        showToast(context.getString(textId), isLong);
    }

    /**
     * Get the Context
     * @return The context
     */
    public Context getContext(){
        return context;
    }

    /**
     * Get a string from resources
     * @param id the string id
     * @return the string
     */
    public String getString(int id){
        return context.getString(id);
    }

    /**
     * Get a string from resources
     * @param id the string id
     * @param args the arguments for the id
     * @return the string
     */
    public String getString(int id, Object... args){
        return context.getString(id, args);
    }

    /**
     * Get a color from resources
     * @param id the color id
     * @return the color
     */
    public int getColor(int id){
        return context.getResources().getColor(id);
    }

    /**
     * Read all text from a resource raw file
     * @param resId the resource id
     * @param charsetName The charset name
     * @return a string with the text of the file, or null on error
     */
    public String readRawText(int resId, String charsetName){
        String text = null;
        InputStream stream = null;
        InputStreamReader reader = null;
        try{
            // Any failure, including an unknown charset name, is logged and leads to a null result
            // rather than an exception.
            stream = context.getResources().openRawResource(resId);
            if(stream != null) {
                reader = new InputStreamReader(stream, charsetName);
                StringBuilder builder = new StringBuilder(256);
                char[] buffer = new char[64];
                int readed;
                do {
                    readed = reader.read(buffer);
                    if (readed > 0) {
                        builder.append(buffer, 0, readed);
                    }
                } while (readed > 0);
                text = builder.toString();
            }
        }catch(Exception ex){
            Debug.e("Error leyendo texto de recusrso externo", ex);
        }finally {
            try{
                // Closing the reader also closes the stream it wraps, so the stream is closed
                // directly only when no reader was created.
                if(reader != null){
                    reader.close();
                }else if(stream != null){
                    stream.close();
                }
            }catch(Exception ex){
            }
        }
        return text;
    }

    /**
     * Exits the application, but it does not release the heap fully
     */
    public void exitApp() {
        mainActivity.finish();
    }

    /**
     * Restart app without closing the heap and freeing the memory
     * @param delayRestart The restart delay
     */
    public void restartApp(long delayRestart) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // FLAG_IMMUTABLE is available from API 23, hence the version check; older versions
                // use the mutable form.
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(mainActivity.getIntent()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(mainActivity.getIntent()), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The alarm relaunches the activity with a copy of its launching intent after
            // delayRestart milliseconds of wall-clock time. If no alarm service is available the
            // activity still finishes, with no restart.
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + delayRestart, pendingIntent);
        }
        mainActivity.finish();
    }

    /**
     * Finish app. Provides access to the local UIController to ensure finished correctly
     */
    public void _finishApp() {
        mainActivity.finish();
    }

    /*********************************************************************************************
     * Crashes
     ********************************************************************************************/

    /**
     * Handle the uncaught exception handler. We handle the uncaught exceptions to record the
     * crash and cause the application to be closed
     *
     * @param thread The thread that produces the error
     * @param ex The exception produced
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Handle only the first exception; later ones are forwarded once to the default handler
        if (!processingUncaughtError) {
            // The flag is raised before any reporting work, so an exception thrown while building
            // or saving the report takes the forwarding branch below instead of starting a second
            // report.
            processingUncaughtError = true;
            if(ex != null) {
                String errorMsg = ex.getMessage();
                String deviceModel = Build.MODEL;
                String deviceManufacturer = Build.MANUFACTURER;
                int deviceVersion = Build.VERSION.SDK_INT;
                // The app version falls back to -1 when it cannot be read, which then shows as
                // APP_VERSION[-1].
                int appVersionCode = Debug.getAppVersionCode(context, -1);

                // Build the error name
                StringBuffer buffer = new StringBuffer(256);
                buffer.append("UNEXPECTED ERROR: MODEL[");
                if (deviceManufacturer != null) {
                    buffer.append(deviceManufacturer).append('-');
                }
                if (deviceModel != null) {
                    buffer.append(deviceModel);
                }
                // The finished message looks like "UNEXPECTED ERROR: MODEL[Maker-Model]
                // OS_VERSION[30] APP_VERSION[12] TYPE[java.lang.IllegalStateException]
                // ERROR[msg]"; missing parts are left empty inside their brackets.
                buffer.append("] OS_VERSION[").append(deviceVersion).append("] APP_VERSION[").append(appVersionCode);
                buffer.append("] TYPE[").append(ex.getClass().getName());
                buffer.append("] ERROR[");
                if (errorMsg != null) {
                    buffer.append(errorMsg);
                }
                buffer.append("]");

                // When an error counts as ignorable, it is still saved, but the app keeps running
                // and the default handler is not called.
                boolean ignorableError = __isIgnorableError(ex);
                StackTraceElement arrCauseStack[] = ex.getStackTrace();
                // A null trace is replaced by an empty array so the merge below can rely on its
                // length.
                if (arrCauseStack == null) {
                    arrCauseStack = new StackTraceElement[0];
                }

                // Fill the inner exceptions if any
                if (ex.getCause() != null) {
                    // Causes are merged only when one exists, so a plain exception keeps just its
                    // own frames.
                    arrCauseStack = _fillStackTrace(ex, arrCauseStack, 4);
                }

                // The default handler receives this summary throwable with the merged trace, not
                // the original exception, so its message is the device and version line built
                // above.
                Throwable exception = new Throwable(buffer.toString());
                exception.setStackTrace(arrCauseStack);
                // The crash is written to preferences only when Debug.showCrashes() allows it;
                // closing the app does not depend on this.
                if(Debug.showCrashes()) {
                    _saveCrash(Debug.formatError(buffer, exception));
                }

                // Exit if it is not ignored
                if (!ignorableError) {
                    // The app is closed before the default handler runs, so the close happens
                    // before the default handler can end the process.
                    appCloseDueToACrash();

                    // Call the default handler
                    if (defaultUncaughtExceptionHandler != null) {
                        defaultUncaughtExceptionHandler.uncaughtException(thread, exception);
                    }
                }
            }
        }else if (defaultUncaughtExceptionHandler != null && !processingUncaughtErrorInErrorHandler) {
            // A second flag lets later exceptions reach the default handler only once, so a
            // handler that throws again cannot loop back through here forever.
            processingUncaughtErrorInErrorHandler = true;
            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Show the crash report to the admins
     * @param crashReport The crash report
     */
    protected abstract void _showCrash(String crashReport);

    /**
     * Save the crash in shared preferences
     * @param crash the crash stackTrace
     */
    protected void _saveCrash(String crash){
        // Only one crash is kept under the "error" key; a newer crash overwrites the older one.
        _getCrashPrefs().edit().putString("error", crash).apply();
    }

    /**
     * Get the preferences where the crash is stored
     * @return the preferences
     */
    protected SharedPreferences _getCrashPrefs(){
        return context.getSharedPreferences("crashlog", Context.MODE_PRIVATE);
    }

    /**
     * Method to check if last crash produces an error
     * @return null if last launch not produces an error
     */
    protected String _getLastLaunchCrash(){
        return _getCrashPrefs().getString("error", null);
    }

    /**
     * Clear the last crash error log
     */
    protected void _clearLastCrashError(){
        // Clearing removes every entry in the "crashlog" preferences, not only the "error" key.
        _getCrashPrefs().edit().clear().apply();
    }

    private boolean __isIgnorableError(Throwable ex) {
        boolean ignorableError = false;
        return ignorableError;
    }

    /**
     * Close the application
     */
    protected abstract void appCloseDueToACrash();

    /**
     * Fills a stack with the trace of the inner exceptions
     *
     * @param ex       The exception
     * @param arrStack The stack to fill
     * @param iMaxDept The maximun number of iterations to avoid infinite loop
     * @return The new stack
     */
    private StackTraceElement[] _fillStackTrace(Throwable ex, StackTraceElement[] arrStack, int iMaxDept) {
        Throwable exInner = ex.getCause();
        // The depth counter bounds the recursion even when causes form a loop; with the 4 passed
        // by the crash handler, at most four nested causes are appended.
        if (exInner != null && iMaxDept > 0) {
            StackTraceElement arrCauseStack[] = exInner.getStackTrace();
            if (arrCauseStack != null) {
                // The merged trace is the current trace, one "Caused by" marker, then the cause's
                // frames; for example, 10 frames plus a 5-frame cause gives 16 slots with the
                // marker at index 10.
                StackTraceElement arrTmpStack[] = new StackTraceElement[arrStack.length + 1 + arrCauseStack.length];
                System.arraycopy(arrStack, 0, arrTmpStack, 0, arrStack.length);
                // The marker frame carries the cause's class and message in its method field, with
                // no file and line -1, so it prints as a separator line in the trace.
                arrTmpStack[arrStack.length] = new StackTraceElement("Caused by",
                        new StringBuilder(64).append(exInner.getClass().getName()).append(" Error:").append(exInner.getMessage()).toString(), null, -1);
                System.arraycopy(arrCauseStack, 0, arrTmpStack, arrStack.length + 1, arrCauseStack.length);
                arrStack = arrTmpStack;
            }
            if (exInner.getCause() != null) {
                arrStack = _fillStackTrace(exInner, arrStack, iMaxDept - 1);
            }
        }
        return arrStack;
    }

    /*********************************************************************************************
     * Actionbar control synchronization with scene
     ********************************************************************************************/

    /**
     * Set a logo for the actionbar or sets the appicon as logo
     * @param logoRes 0 to deactivate the logo
     */
    public void setActionBarLogo(int logoRes){
        // A resource id of 0 turns off the logo and leaves the one set before in place.
        if(logoRes == 0){
            actionBar.setDisplayUseLogoEnabled(false);
        }else{
            actionBar.setLogo(logoRes);
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Sets the actionbar as app icon
     */
    public void enableActionBarAppIcon(){
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);
    }

    /**
     * Sets the actionbar home button enabled
     */
    public void setActionBarUpButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
        actionBar.setDisplayHomeAsUpEnabled(enabled);
        // The drawer indicator is disabled on every call, whether the up button is being enabled
        // or disabled.
        navMenuController.disableDrawerIndicator();
    }

    /**
     * On option item selected
     *
     * @param item the item
     * @return true if selected
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation menu gets the first chance at the item, and the current scene sees it
        // only when the menu did not handle it.
        boolean handled = navMenuController != null && navMenuController.onOptionsItemSelected(item);
        if(!handled) {
            handled = currentScene != null && currentScene.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Loads the currentScene menu
     */
    protected void loadSceneMenu(){
        mainActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Called on creating options menu
     *
     * @param menu The menu to create
     * @return true To display the menu
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no scene no menu is shown, while onPrepareOptionsMenu lets the menu stand when
        // there is no scene.
        return currentScene != null && currentScene.onCreateOptionsMenu(menu);
    }

    /**
     * Gets the menu inflater
     * @return The menu inflater
     */
    public MenuInflater getMenuInflater() {
        return mainActivity.getMenuInflater();
    }

    /**
     * ----- HIDE THE ACTION BAR FOR THIS ACTIVITY ------
     */
    public void _hideActionBar() {
        actionBar.hide();
    }

    /**
     * ----- SHOW THE ACTION BAR FOR THIS ACTIVITY. IF ACTIVITY SHOWS AN ACTION BAR BY DEFAULT THIS METHOD DOES NOTHING ------
     */
    public void _showActionBar() {
        actionBar.show();
    }

    /*********************************************************************************************
     * Keyboard Management
     ********************************************************************************************/

    /**
     * Hides the software keyboard
     * NOTE: if the keyboard is already hidden does nothing
     */
    public void hideSWKeyboard(){
        if(inputMethodManager != null){
            // The window token comes from the main frame, so this needs setUIContainer to have run
            // first.
            inputMethodManager.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard
     */
    public void showSWKeyboard(View view) {
        showSWKeyboard(view, false);
    }

    /**
     * Shows the soft keyboard

     * @param isForced whether the keyboard must be forced to show; otherwise the request is implicit
     */
    public void showSWKeyboard(View view, boolean isForced){
        if(inputMethodManager != null){
            // SHOW_IMPLICIT is the default; SHOW_FORCED is used only when the caller asks for it.
            inputMethodManager.showSoftInput(view, isForced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /*********************************************************************************************
     * Centralized utility method for access to mainActivity contained objects
     ********************************************************************************************/

    public FragmentManager getSupportFragmentManager() {
        return mainActivity.getSupportFragmentManager();
    }

    public Application getApplication() {
        return mainActivity.getApplication();
    }

    protected Intent getIntent() {
        return mainActivity.getIntent();
    }

    /**
     * Called when options menu is invalidated
     * @param menu The menu to modify
     * @return The status of prepare
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        return currentScene == null || currentScene.onPrepareOptionsMenu(menu);
    }

    /*********************************************************************************************
     * Other utilities
     ********************************************************************************************/

    public void invalidateOptionsMenu() {
        mainActivity.invalidateOptionsMenu();
    }

    /**
     * Let the child to check if the ui controller is available
     * @return true if this instance can be reused and do not needs to be recreated
     */
    protected abstract boolean __isAppControllerAvailable();

    /*********************************************************************************************
     * Service Management
     ********************************************************************************************/

    /**
     * Gets if the service is already available and has been initialized
     * @return true if the service is available, false otherwise
     */
    protected abstract boolean __isServiceAvailable();

    /**
     * Ensures the service has started and initialized
     * @return true if the service is initialized and ready
     */
    protected abstract boolean __ensureServiceReady();
}
