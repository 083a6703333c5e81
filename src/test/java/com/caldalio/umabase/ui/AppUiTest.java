/*
 * Drives MainActivity through Robolectric: a cold launch from the splash scene to login, back-key
 * navigation down a stack of scenes, and the navigation drawer's contents for a logged-in user.
 * Each test gets the activity and its TakseeUIController from TestApp. It then polls the
 * controller's state id with TestApp.waitFor, because a scene change lands some time after the
 * call that starts it. tearDown closes the app and stops BackendStub after every test, so no test
 * inherits the previous one's app or backend.
 */
package com.caldalio.umabase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.scenes.common.CustomImageSplashScene;
import com.caldalio.umabase.ui.scenes.common.StdLoginScene2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start path, back navigation and the drawer, with the app behind the signature check. */
@RunWith(RobolectricTestRunner.class)
public class AppUiTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void startShowsSplashThenLoginWhenReady() {
        TestApp.start();
        // Only create() is run at first, so the first scene and the initializing state can be
        // checked before the rest of the lifecycle lets the controller move past the splash.
        ActivityController<MainActivity> launch = TestApp.launcher().create();
        MainActivity activity = launch.get();
        TakseeUIController tuic = TestApp.ui(activity);
        assertTrue(TestApp.scene(tuic) instanceof CustomImageSplashScene);
        assertEquals(TakseeUIController.STATE_INITIALIZING, tuic.getCurrentStateId());

        // The lifecycle is driven all the way to visible before the wait for login, since the
        // splash hands over only after that.
        launch.start().postCreate(null).resume().visible();
        TestApp.behindCheck(activity);
        // The move to login arrives asynchronously, so the state id is polled until it changes
        // instead of being read once.
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_LOGIN));
        assertTrue(TestApp.scene(tuic) instanceof StdLoginScene2);
        // isShown also needs every ancestor to be visible, so this checks that the login button is
        // really on screen and not just inflated.
        assertTrue(activity.findViewById(R.id.login_btn_login).isShown());
    }

    @Test
    public void backGoesThroughTheNavStack() {
        // Starting logged in makes the app land on home instead of login.
        TestApp.login(TestApp.start());
        MainActivity activity = TestApp.open();
        TakseeUIController tuic = TestApp.ui(activity);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        // These two calls build a stack of home, then settings, then change-password, and each
        // back below pops one of them.
        tuic.getNavigationController().gotoStdSettings();
        tuic.getNavigationController().gotoStdChangeUserPass();
        // The condition never holds, so waitFor only serves as a pause that lets both scene
        // changes settle before the state is read.
        TestApp.waitFor(500, () -> false);
        assertEquals(TakseeUIController.STATE_STD_CHANGEPASS, tuic.getCurrentStateId());

        back(activity);
        assertEquals(TakseeUIController.STATE_STD_SETTINGS, tuic.getCurrentStateId());
        back(activity);
        assertEquals(TakseeUIController.STATE_HOME, tuic.getCurrentStateId());
        // With home at the bottom of the stack, a third back has nothing left to pop and finishes
        // the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerShowsTheLoggedInUsersItems() {
        TestApp.login(TestApp.start());
        MainActivity activity = TestApp.open();
        TakseeUIController tuic = TestApp.ui(activity);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        tuic.openNavMenu();
        // the drawer slides in as frames are drawn
        DrawerLayout drawer = activity.findViewById(R.id.root_drawerLayout);
        View window = activity.getWindow().getDecorView();
        // A canvas backed by an off-screen bitmap the size of the decor view, drawn into on each
        // poll below, so the slide keeps advancing while the test waits.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(TestApp.waitFor(3000, () -> {
            window.draw(screen);
            return drawer.isDrawerOpen(Gravity.START);
        }));

        StringBuilder texts = new StringBuilder();
        // The drawer's visible strings are gathered into one builder, so each item check is a
        // substring search, and the builder's contents also serve as the failure message.
        TestApp.texts(activity.findViewById(R.id.root_navdrawer), texts);
        for (int item : new int[]{R.string.settings_bookinghistory, R.string.paymentconfig_title, R.string.settings_title, R.string.navmenu_help}) {
            assertTrue(texts.toString(), texts.indexOf(activity.getString(item)) >= 0);
        }
        assertTrue(texts.toString(), texts.indexOf("Demo") >= 0);
    }

    /**
     * Dispatches a back key-down and then pauses so the scene change lands before the caller reads
     * the state id.
     */
    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.waitFor(300, () -> false);
    }
}
