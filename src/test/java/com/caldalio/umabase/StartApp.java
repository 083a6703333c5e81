package com.caldalio.umabase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the app started the way a user does. MainActivity is launched under
 * Robolectric with the backend stand-in running; nothing is set up behind the APK signature check,
 * so the app meets it as its code says. Prints which scene is on screen and the texts it shows,
 * and draws the screen to target/start-screen.png. Run on its own (-Dtest=StartApp); the class
 * name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        try {
            ActivityController<MainActivity> launch = TestApp.launcher();
            MainActivity activity = launch.get();
            Throwable crash = null;
            try {
                launch.setup();
                // The app settles: it leaves the splash scene, or it closes itself.
                TestApp.waitFor(20000, () -> activity.isFinishing() || TestApp.ui(activity).getCurrentStateId() != TakseeUIController.STATE_INITIALIZING);
                TestApp.waitFor(1000, () -> false);
            } catch (Throwable t) {
                // An exception on the main thread: as on a device, it goes to the app's uncaught
                // exception handler (UIController), and the process ends there.
                crash = t;
                Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
                if (h != null) h.uncaughtException(Thread.currentThread(), t);
            }

            AppController c = TestApp.ui(activity).getAppController();
            System.out.println();
            System.out.println("APK signature check: " + (AppController._checkApkSign(activity) ? "passed" : "failed")
                    + "; AppController managers: " + (c != null && c.getCommonBookingManager() != null ? "built" : "none"));
            if (crash != null) {
                StackTraceElement at = crash.getStackTrace().length > 0 ? crash.getStackTrace()[0] : null;
                System.out.println("The app stopped on an uncaught " + crash + (at == null ? "" : " (" + at + ")"));
            }
            System.out.println("MainActivity finishing: " + activity.isFinishing());
            System.out.print(TestApp.describe(activity));

            View root = activity.getWindow().getDecorView();
            // the frame on screen: views laid out as the next traversal would
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.WHITE);
            root.draw(new Canvas(bmp));
            File out = new File("target/start-screen.png");
            try (FileOutputStream f = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
            System.out.println();
        } finally {
            BackendStub.stop();
        }
    }
}
