/*
 * Runs core controller jobs end to end with the app started by TestApp, and with TestApp.restart
 * standing in for a new process that reads back what was stored. Work happens on background
 * threads, so every outcome is polled with TestApp.waitFor and a timeout. The tests cover a text
 * push turned into a service action, a notification and a stored message; battery broadcasts
 * turned into client callbacks; a user and session kept across a restart; and scheduled file
 * downloads restored after a restart or moved to run now. After each test, tearDown closes the app
 * and stops the stub backend.
 */
package com.caldalio.umabase.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.controller.managers.PersistenceManager;
import com.caldalio.umabase.controller.managers.ScheduleManager;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.UMAFCMListenerService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.tasks.FileDownloadTask;
import com.caldalio.umabase.tasks.ScheduleTask;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/** Core jobs of the controller, with the app behind the signature check (TestApp). */
@RunWith(RobolectricTestRunner.class)
public class ControllerJobsTest {

    @After
    public void tearDown() {
        TestApp.close();
        // Unlike TCommonClientTest, which leaves the stub running, this class stops it after every
        // test.
        BackendStub.stop();
    }

    @Test
    public void textPushBecomesAControllerServiceActionAndANotification() {
        AppController c = TestApp.start();
        UMAFCMListenerService fcm = Robolectric.buildService(UMAFCMListenerService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "4").addData("message", "Your taxi is waiting").build());

        // The listener does not act on the push itself: it starts ControllerService with an action
        // intent, which is read back here from Robolectric's record of started services.
        Intent action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ControllerService.ACTION_PROCESS_GCM_TEXT_MESSAGE, action.getAction());
        // Robolectric does not run started services, so the service is built with that intent and
        // startCommand runs its onStartCommand.
        ControllerService svc = Robolectric.buildService(ControllerService.class, action).create().startCommand(0, 1).get();

        NotificationManager nm = (NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously; the check waits up to 5 s for exactly one.
        assertTrue(TestApp.waitFor(5000, () -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your taxi is waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the app is in the background: the message is also kept to be shown when it opens
        assertEquals("Your taxi is waiting", c.getPersistenceManager().loadPendingToReadTextMessages().get(0).getMsg());
    }

    @Test
    public void batteryStatusReachesTheControllersClients() {
        AppController c = TestApp.start();
        // The list is synchronized because callbacks reach the recorder from other threads.
        List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
        // Each call the recorder receives is stored as an Object[] holding the method name at
        // index 0 and the arguments after it, which is how find and the loop below read it.
        c.addClientService(TestApp.recorder(AppControllerClient.class, calls));
        // Battery events are switched on before the first broadcast is sent.
        c.getDeviceBatteryManager().enableBatteryEvents(true);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertTrue(TestApp.waitFor(5000, () -> TestApp.find(calls, "onBatteryChanged") != null));
        DeviceBatteryStatus status = (DeviceBatteryStatus) TestApp.find(calls, "onBatteryChanged")[1];
        // Level 37 on a scale of 50 gives 37 / 50 × 100 = 74 percent.
        assertEquals(74f, status.getBatteryPercent(), 0.01f);
        // Charging comes from BATTERY_STATUS_CHARGING, and USB from BATTERY_PLUGGED_USB.
        assertTrue(status.isCharging() && status.isChargingUSB());

        // unplugged: the power broadcast carries no battery state, the battery broadcast after it does
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 36).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // Level 36 of 50 is 72 percent, so this value only appears once the second battery
        // broadcast has been handled.
        assertTrue(TestApp.waitFor(5000, () -> c.getDeviceBatteryManager().getLastBatteryStatus().getBatteryPercent() == 72f));
        // Iterating a synchronizedList needs its lock held, or a late callback could change the
        // list during the loop.
        synchronized (calls) { // no client was told a state without level or status
            for (Object[] call : calls) {
                if (call[0].equals("onBatteryChanged")) assertTrue(((DeviceBatteryStatus) call[1]).getBatteryPercent() >= 0);
            }
        }
    }

    @Test
    public void currentUserIsPersistedAndLoadedBackWithItsSession() {
        User user = TestApp.login(TestApp.start());
        // The restart builds a new controller, so the user can only come from storage.
        AppController c = TestApp.restart();
        assertEquals(user.getId(), c.getCurrentUser().getId());
        assertEquals("demo@example.com", c.getCurrentUser().getEmail());
        // the stored session still works against the server
        String[] error = {"no answer"};
        c.getCommonBookingManager().refreshRemoteUserData((e, u) -> error[0] = e, true);
        assertTrue(TestApp.waitFor(5000, () -> !"no answer".equals(error[0])));
        assertNull(error[0]);
    }

    @Test
    public void scheduledFileDownloadIsRestoredAndRun() throws Exception {
        TestApp.start();
        File remote = new File(RuntimeEnvironment.getApplication().getFilesDir(), "marker.png");
        Files.write(remote.toPath(), "marker image".getBytes(StandardCharsets.UTF_8));
        // A file URI is the download source, so no network is needed.
        String url = remote.toURI().toString();
        Context ctx = RuntimeEnvironment.getApplication();
        // the app's process is busy, then ends before the download comes up
        Timer timer = (Timer) TestApp.get(ScheduleManager.class, null, "timer");
        CountDownLatch busy = new CountDownLatch(1);
        // A Timer runs its tasks one at a time on a single thread, so while this task waits on the
        // latch, the download scheduled next cannot start.
        timer.schedule(new TimerTask() {
            public void run() {
                try { busy.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }, 0);
        RemoteFilesCache.getInstance(ctx).downloadFile(url, null, ctx);
        // cancel drops every queued task, as the process ending would; the countDown then releases
        // the blocking task so the timer thread can finish.
        timer.cancel();
        busy.countDown();
        // the next start restores the task and runs it
        AppController c = TestApp.restart();
        // Nothing is cached right after the restart, so a file that appears later was downloaded
        // by the restored task.
        assertNull(RemoteFilesCache.getInstance(ctx).getCachedFile(url));
        assertTrue(TestApp.waitFor(15000, () -> RemoteFilesCache.getInstance(ctx).getCachedFile(url) != null));
        File cached = RemoteFilesCache.getInstance(ctx).getCachedFile(url);
        // The download lands in the app's cache directory.
        assertEquals(PersistenceManager.getCacheDirectory(c.getContext()), cached.getParentFile());
        assertEquals("marker image", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void scheduledFileDownloadCanBeMovedToNow() throws Exception {
        TestApp.start();
        Context ctx = RuntimeEnvironment.getApplication();
        File remote = new File(ctx.getFilesDir(), "later.png");
        Files.write(remote.toPath(), "later image".getBytes(StandardCharsets.UTF_8));
        String url = remote.toURI().toString();
        // The task id is derived from the URL, so the second addOrUpdateTask below refers to the
        // same task.
        String id = FileDownloadTask.TASK_PREFIX + url;
        // 3600000 ms is one hour from now.
        ScheduleTask later = new ScheduleTask(id, FileDownloadTask.class.getName(), 0, System.currentTimeMillis() + 3600000L, 120000L, null, ctx);
        later.setParams(FileDownloadTask.buildParams(url));
        ScheduleManager.addOrUpdateTask(later, ctx); // due in an hour
        // then wanted now: the same task, updated
        ScheduleManager.addOrUpdateTask(new ScheduleTask(id, FileDownloadTask.class.getName(), 0, System.currentTimeMillis(), 120000L, null, ctx), ctx);
        // The task first set an hour ahead could not run within this 15 s wait, so success shows
        // the update took effect.
        assertTrue(TestApp.waitFor(15000, () -> RemoteFilesCache.getInstance(ctx).getCachedFile(url) != null));
    }
}
