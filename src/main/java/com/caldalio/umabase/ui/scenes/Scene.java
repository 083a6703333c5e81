package com.caldalio.umabase.ui.scenes;

import android.content.Context;
import android.view.Gravity;
import android.widget.AdapterView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UIController;

import java.util.ArrayList;

/**
 * Escenas, tienen una vista como base y un controlador de UI sobre el cual se pueden
 * definir efectos
 */
public abstract class Scene {

	protected final UIController uiController;
	/**
	 * Null unless the controller is a TakseeUIController; setSceneName and loadAnimation need it
	 * non-null.
	 */
	protected final TakseeUIController tuiController;
	private final View contentView;
	private final int menuResId;
	private final int parentSceneId;
	private boolean showActionBar;
	private final int windowSoftInputMethod;
	private int sceneNameId;

	protected static final int NO_MENU=0;
	protected static final int NO_TITLE=0;

	/**
	 * Any negative parent id disables the Up button (see the parentSceneId>=0 check below).
	 */
	protected static final int NO_PARENT=-1;

	/**
	 * Any non-negative value, this one included, enables the Up button.
	 */
	protected static final int PARENT_OVERRIDE=1;

	/**
	 * Crear escena con parámetros según interfaz privada
	 * @param uiController
	 * @param sceneNameId
	 * @param menuResId
	 */
	public Scene(UIController uiController, int layoutId, int sceneNameId, int parentSceneId, int menuResId, boolean showActionBar, int windowSoftInputMethod) {

		this.uiController=uiController;
		this.sceneNameId=sceneNameId;
		this.parentSceneId=parentSceneId;
		this.menuResId=menuResId;
		this.showActionBar=showActionBar;
		tuiController = uiController instanceof TakseeUIController?(TakseeUIController)uiController:null;
		this.windowSoftInputMethod=windowSoftInputMethod;

		// Inflated against the root panel without attaching, so layout params resolve before
		// setView adds it.
		contentView = uiController.inflateView(layoutId, tuiController==null?null:tuiController._getRootPanel(), false);

		if(tuiController!=null) {
			// The exit transition must begin before removeView so the old view's removal is
			// animated: 200 ms, sliding right when going back, top otherwise.
			Transition transition = tuiController._isNavigatingBack() ? new Slide(Gravity.RIGHT) : new Slide(Gravity.TOP);
			transition.setDuration(200);
			// An adapter view's items can't be lifted into the overlay (AdapterView refuses removeView),
			// which happens when the new scene has a view with the same id (e.g. a phone prefix spinner).
			transition.excludeChildren(AdapterView.class, true);
			TransitionManager.beginDelayedTransition(tuiController._getRootPanel(), transition);
		}
		uiController.removeView();

		if(tuiController!=null) {
			// The incoming view slides from the left when going back, from the bottom otherwise,
			// in 120 ms.
			Transition transition = tuiController._isNavigatingBack() ? new Slide(Gravity.LEFT) : new Slide(Gravity.BOTTOM);
			transition.setDuration(120);
			uiController.setView(contentView, transition);
		}
		else uiController.setView(contentView, null);
		uiController.setActionBarLogo(0);
		uiController.setActionBarUpButtonEnabled(parentSceneId>=0);

	}
	/**
	 * Crear escena con parámetros según interfaz privada
	 * @param uiController
	 * @param sceneNameId
	 * @param menuResId
	 */
	public Scene(UIController uiController, int layoutId, int sceneNameId, int parentSceneId, int menuResId, boolean showActionBar) {
		// Defaults the keyboard mode to adjust-pan.
		this(uiController,layoutId, sceneNameId, parentSceneId, menuResId, showActionBar, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Crear escena con parámetros según interfaz privada y sin menú
	 * @param uiController
	 * @param sceneNameId
	 */
	public Scene(UIController sceneControl, int layoutId, int sceneNameId,int parentSceneId) {
		this(sceneControl,layoutId, sceneNameId, parentSceneId, Scene.NO_MENU, true);
	}

	public void pauseScene() {

	}

	public void resumeScene() {

	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){

	}

	public void processVoiceInputResult(boolean ok, ArrayList<String> results){}

	public void onSceneLoadCompleted() {
		

	}

	public void refresh() {

	}

	public <T extends View> T findViewById(int id) {
		// Unchecked cast: a mismatched type fails with ClassCastException at the caller's
		// assignment.
		return (T) contentView.findViewById(id);
	}


	/**
	 * Indicar los flags que desee para el modo de administración del teclado
	 * @return
	 */
	public int getWindowSoftInputMethod() {

		return windowSoftInputMethod;
	}

	public String getSceneName() {

		// An id of zero (NO_TITLE) yields an empty string without a resource lookup.
		return sceneNameId!=0?uiController.getContext().getString(sceneNameId):"";

	}

	public void setSceneName(int sceneNameId){
		this.sceneNameId=sceneNameId;
		// Requires a TakseeUIController; otherwise this throws NullPointerException.
		tuiController.refreshSceneName(getSceneName());
	}

	/**
	 * Wrapper
	 * @param resId
	 * @return
	 */
	public String getString(int resId) {
		return uiController.getString(resId);
	}

	/**
	 * Wrapper
	 * @param resId
	 * @return
	 */
	public String getString(int resId, Object ...params) {
		return uiController.getContext().getString(resId, params);
	}

	protected Animation loadAnimation(int resId) {
		return AnimationUtils.loadAnimation(tuiController.getContext(), resId);
	}

	public int getParentSceneId(){

		return parentSceneId;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Crear el menú de alguna particularidad para un escena, por defecto la inflación del menú
	 * y la llamada a la superclase deben ser invocadas, independientemente de la particularidad
	 * @return
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Overrides should call this so the menu is inflated; true only when a menu resource was
		// given.
		boolean handled = false;
		if(menuResId != NO_MENU) {
			uiController.getMenuInflater().inflate(menuResId, menu);
			handled = true;
		}

		return handled;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void onLowMemory() {


	}

	public Context getContext() {

		return uiController.getContext();

	}

	public boolean showActionBar(){
		return showActionBar;
	}

	/**
	 * Indicar que un evento ha ocurrido en la escena hacia la estadística
	 * @param event
	 */
	protected void _trackEvent(String event){

		// Any failure, including a null tuiController, is ignored so tracking never breaks the
		// scene.
		try{
			tuiController.getAppController().getUsageStatsManager().trackEvent(event);
		}catch(Throwable th){
			//NOOP
		}
	}

	public void close(){

	}

}
