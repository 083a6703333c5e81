/*
 * Hosts the app's screens by passing almost every Android callback to one UIController: lifecycle,
 * keys, menus, navigation, permissions and activity results. onCreate sets the root layout and
 * finds two FrameLayouts, one for content and one overlay for dialogs. It hands them to the
 * controller with the support action bar and a NavMenuController. The controller sees key events
 * first, and the framework only gets the ones it declines. The controller is the only state the
 * callbacks share.
 */
package com.caldalio.umabase.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.navmenu.NavMenuController;
import com.caldalio.umabase.util.Debug;

/**
 * Clase base para las actividades de la aplicación que actúa como wrapper del UIController
 *
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * Assigned only in the constructor, so it is never null while the activity exists and is
	 * always a TakseeUIController, which the cast in onCreate relies on.
	 */
	private UIController uiController;
  private NavMenuController navMenuController;

	public BaseActivity() {
        //Providing a default uicontroller
        this.uiController = new TakseeUIController();
	}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this runs ahead of
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    //Avisamos al controller del UI
    this.uiController.init(this, savedInstanceState);

		// The controller is initialised before this layout exists, and the two containers below
		// can only be found after it, since findViewById searches the inflated tree.
		setContentView(R.layout.root); //TODO parametrizar layout

    //Mapeamos los contenedores de los fragments
    FrameLayout uiContainer = (FrameLayout) findViewById(R.id.root_frameLayout);
    FrameLayout dialogContainer = (FrameLayout) findViewById(R.id.root_overlayFrameLayout);

    navMenuController = new NavMenuController(this, (TakseeUIController) uiController);
    this.uiController.setUIContainer(uiContainer, dialogContainer, getSupportActionBar(), navMenuController);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		handled = this.uiController.onKeyUp(keyCode, event);
		if (!handled) {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		handled = this.uiController.onKeyDown(keyCode, event);
		if(!handled) {
			// The activity closes itself only when the controller declines a back press, and the
			// framework's default handler is never reached for that key.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				handled = true;
				this.finish();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		if(Debug.DEBUG) Debug.d("--appOnPause--");
		super.onPause();

		// In each lifecycle step the controller is told after the framework, except in onDestroy,
		// where it tears down before super.
		this.uiController.appPause();
	}

	@Override
	protected void onResume() {
		if(Debug.DEBUG) Debug.d("--appOnResume--");

		super.onResume();
		this.uiController.appResume();
	}

	@Override
	protected void onStop() {
		if(Debug.DEBUG) Debug.d("--appOnStop--");
		super.onStop();
		this.uiController.appStop();
	}

	@Override
	protected void onRestart() {
		if(Debug.DEBUG) Debug.d("--appOnRestart--");
		super.onRestart();
		this.uiController.appRestart();
	}

	@Override
	protected void onStart() {
		if(Debug.DEBUG) Debug.d("--appOnStart--");
		super.onStart();
		this.uiController.appStart();
	}

	@Override
	protected void onDestroy() {
		this.uiController.appDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.uiController.saveUIState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one instead of the
		// intent that first started the activity.
		this.setIntent(intent);

		this.uiController.appStartedFromExternalIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.uiController.appConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.uiController.onLowMemory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.uiController.onActivityResult(requestCode, resultCode, data);
	}

  @Override
  public boolean onSupportNavigateUp() {
    return uiController.onNavigateUp();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar home button goes through onSupportNavigateUp, so both paths end in the
    // controller's onNavigateUp. A null item falls through to the controller.
    if(item != null && item.getItemId() == android.R.id.home) {
      return onSupportNavigateUp();
    }else {
      return uiController.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return uiController.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The framework's result is dropped, so the controller alone decides whether the menu is
    // shown.
    super.onPrepareOptionsMenu(menu);

    return uiController.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    uiController.onPostCreate(savedInstanceState);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    uiController.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
