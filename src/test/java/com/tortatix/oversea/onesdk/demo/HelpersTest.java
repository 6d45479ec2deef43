/*
 * Tests the helper features Unity calls on MainActivity: photo and video capture, screen
 * brightness, local notifications and file upload. Each test starts from MainActivityTest.game()
 * and checks the messages sent to Unity through unity() and lastUnity(). Robolectric shadows stand
 * in for the rest of the device: a started intent plays the camera app, receiveResult delivers its
 * answer, fireAlarm fires a scheduled alarm, and idling the main looper runs posted work. The
 * upload test talks to a local OssServer, and its answers arrive from another thread, so it polls
 * for them with awaitUnity.
 */
package com.tortatix.oversea.onesdk.demo;

import static com.tortatix.oversea.onesdk.demo.MainActivityTest.game;
import static com.tortatix.oversea.onesdk.demo.MainActivityTest.lastUnity;
import static com.tortatix.oversea.onesdk.demo.MainActivityTest.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import ossserver.OssServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Plays the camera app: writes the capture to the started intent's output. */
    private static Intent capture(MainActivity activity, byte[] content) throws IOException {
        // getNextStartedActivity takes the oldest started intent not yet taken, so this must
        // follow the TakePicture or TakeVideo call at once; if nothing was started, the intent is
        // null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Writes to the EXTRA_OUTPUT Uri the activity put in the intent, as a real camera app
        // would; try-with-resources closes the stream so the file is complete before the result is
        // delivered.
        try (OutputStream out = activity.getContentResolver().openOutputStream(intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(content);
        }
        return intent;
    }

    @Test
    public void pictureIsScaledAndReported() throws IOException {
        MainActivity activity = game();
        String dir = activity.getFilesDir() + "/photos";
        // The photo is to be saved as dir/p.jpg at 40 by 30 pixels, and "t100" comes back
        // unchanged in the Unity message.
        activity.TakePicture("g1", "a2", false, 40, 30, dir, "p.jpg", "t100");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 400x300 capture, larger than the requested size, so the decoded file can show that it
        // was scaled down to exactly 40x30.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Intent intent = capture(activity, jpeg.toByteArray());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());

        // Delivers the result under the request code the activity used when it started the camera;
        // RESULT_OK leads to the success message with the full saved path.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("take_picture:result=success,gameID=g1,gameArea=a2,timeStamp=t100,path=" + dir + "/p.jpg", lastUnity());
        Bitmap photo = BitmapFactory.decodeFile(dir + "/p.jpg");
        assertEquals(40, photo.getWidth());
        assertEquals(30, photo.getHeight());
    }

    @Test
    public void videoIsReportedAndACancelFails() throws IOException {
        MainActivity activity = game();
        String dir = activity.getFilesDir() + "/videos";
        // The 15 becomes EXTRA_DURATION_LIMIT, and a 1280x720 request gives EXTRA_VIDEO_QUALITY 1,
        // as the asserts below check.
        activity.TakeVideo("g1", "a2", false, dir, "v.mp4", "t200", 15, 1280, 720);
        Intent intent = capture(activity, new byte[] {1, 2, 3});
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, intent.getAction());
        assertEquals(15, intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertEquals(1, intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("take_video:result=success,gameID=g1,gameArea=a2,timeStamp=t200,path=" + dir + "/v.mp4", lastUnity());

        // With width and height of 0, no quality extra is set. Here nothing is written to the
        // output, and a cancelled result is still reported, as result=fail with the path.
        activity.TakeVideo("g1", "a2", true, dir, "w.mp4", "t300", 5, 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("take_video:result=fail,gameID=g1,gameArea=a2,timeStamp=t300,path=" + dir + "/w.mp4", lastUnity());
    }

    @Test
    public void otherRequestCodesAreNotTheCamera() {
        MainActivity activity = game();
        int before = unity().size();
        // Request code 7 with null data must send nothing to Unity; comparing counts catches any
        // message at all, not only a camera one.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(before, unity().size());
    }

    private static float brightness(MainActivity activity) {
        // Runs anything posted to the main looper before reading, so brightness set through a
        // posted task is seen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void brightnessFollowsTheGame() {
        MainActivity activity = game();
        activity.BrightnessSetValue(0.3f);
        assertEquals(0.3f, brightness(activity), 0);

        // Once the system is in automatic brightness mode, BrightnessSetValue leaves the window at
        // 0.3, while BrightnessSetValueForce still applies 0.8.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        activity.BrightnessSetValue(0.8f);
        assertEquals(0.3f, brightness(activity), 0);
        activity.BrightnessSetValueForce(0.8f);
        assertEquals(0.8f, brightness(activity), 0);

        // A window brightness changed outside the game (0.1) is replaced with the game's 0.8 when
        // focus comes back.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = 0.1f;
        activity.getWindow().setAttributes(params);
        activity.onWindowFocusChanged(true);
        assertEquals(0.8f, brightness(activity), 0);

        // After BrightnessRecover the window uses BRIGHTNESS_OVERRIDE_NONE, and regaining focus no
        // longer re-applies a value, so an outside 0.1 stays.
        activity.BrightnessRecover();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0);
        params.screenBrightness = 0.1f;
        activity.getWindow().setAttributes(params);
        activity.onWindowFocusChanged(true);
        assertEquals(0.1f, brightness(activity), 0);
    }

    @Test
    public void localNotificationsAreScheduledShownRepeatedAndCleared() {
        MainActivity activity = game();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken before scheduling, so it is a lower bound for every trigger time checked below.
        long now = System.currentTimeMillis();
        // 60 seconds becomes a trigger 60000 ms from now; the 10-second slack allows for the time
        // the calls take.
        activity.PushLocalNotification(60, "Energy", "Your energy is full", "Energy full");
        // Asks for an hourly delay and a count of 2; the firings below show two showings in all,
        // the first rescheduling and the second not.
        activity.PushLocalNotificationLoop(3600, "Daily", "Come back", "Daily gift", 2);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Relies on the 60-second alarm being at index 0 of the scheduled list.
        assertTrue(scheduled.get(0).triggerAtTime >= now + 60000 && scheduled.get(0).triggerAtTime < now + 70000);

        // Firing sends the alarm's PendingIntent, and idling lets the receiver run and post the
        // notification with the given title, text and ticker.
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Energy", shadowOf(shown).getContentTitle());
        assertEquals("Your energy is full", shadowOf(shown).getContentText());
        assertEquals("Energy full", shown.tickerText);
        // The one-shot alarm is gone once fired, leaving only the repeating one.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The daily one is shown, then scheduled for the next day once more.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Two notifications are now shown, so the second did not replace the first.
        assertEquals(2, shadowOf(notifications).size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getScheduledAlarms().get(0);
        // The repeat is at least a day (86,400,000 ms) after the start, although the first delay
        // was 3600 s.
        assertTrue(next.triggerAtTime >= now + AlarmManager.INTERVAL_DAY);
        alarms.fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // ClearLocalNotification removes both the pending alarm and every notification already
        // shown.
        activity.PushLocalNotification(10, "Later", "Soon", "Soon");
        activity.ClearLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, because uploads answer from another thread.
     * Messages are searched oldest first, so the prefix must match only the awaited answer:
     * "upload:key=saves/save.dat.missing" cannot match the earlier
     * "upload:key=saves/save.dat,result=fail,...".
     */
    private static String awaitUnity(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String message : unity()) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the null below is only there to satisfy the compiler.
        fail("Unity heard no " + prefix);
        return null;
    }

    @Test
    public void uploadPutsTheFileIntoOss() throws Exception {
        // A local OSS server; it is stopped in finally so a failing assert does not leave it
        // running.
        OssServer server = new OssServer();
        try {
            MainActivity activity = game();
            File file = new File(activity.getFilesDir(), "save.dat");
            byte[] content = "level=12;gold=500".getBytes("UTF-8");
            Files.write(file.toPath(), content);

            // Before InitAliYunByData the upload fails at once, so lastUnity is read without
            // waiting; the key is folder, "/", then file name: saves/save.dat.
            activity.UploadFile(file.getPath(), "saves");
            assertEquals("upload:key=saves/save.dat,result=fail,reason=not initialised", lastUnity());

            // Points the client at the local server's endpoint with fixed credentials.
            activity.InitAliYunByData(server.endpoint(), "STS.key", "secret", "token");
            // UpLoadFileBucket names the bucket, so the file lands in player-data under
            // saves/u1/save.dat.
            activity.UpLoadFileBucket(file.getPath(), "saves/u1", "player-data");
            assertEquals("upload:key=saves/u1/save.dat,result=success", awaitUnity("upload:key=saves/u1/"));
            assertArrayEquals(content, server.get("player-data", "saves/u1/save.dat"));
            // UploadFile without a bucket stores into game-files, as the check two lines below
            // shows.
            activity.UploadFile(file.getPath(), "shared");
            assertEquals("upload:key=shared/save.dat,result=success", awaitUnity("upload:key=shared/"));
            assertArrayEquals(content, server.get("game-files", "shared/save.dat"));

            // A file that does not exist is reported as a failure with some reason, and nothing is
            // stored under its key.
            activity.UploadFile(file.getPath() + ".missing", "saves");
            assertTrue(awaitUnity("upload:key=saves/save.dat.missing").startsWith("upload:key=saves/save.dat.missing,result=fail,reason="));
            assertNull(server.get("game-files", "saves/save.dat.missing"));
        } finally {
            server.stop();
        }
    }
}
