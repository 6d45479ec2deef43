/*
 * Tests MainActivity as the bridge between Unity, Android and OneSDK, and holds the helpers the
 * other test classes import. launch sets the device's total memory and then builds the activity
 * through Robolectric's full setup; game also marks Unity as ready, which the activity's answers
 * wait for. What the activity sends is read back from ShadowLog: tag "Unity" holds the messages to
 * Unity, each wrapped in OneSDKListener.SDKCallbackUnity(...), and tag "OneSDK" holds what OneSDK
 * logged. The tests cover startup and low-memory exit, login, back key, pay, role and event
 * reports, started intents, permissions, battery, memory, device checks, restart and the push
 * service.
 */
package com.tortatix.oversea.onesdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;
import com.tortatix.oversea.onesdk.OneSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch(long ramMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes to bytes in long arithmetic, so 2048 gives 2,147,483,648 without int overflow.
        info.totalMem = ramMb * 1024 * 1024;
        // Must be set before the activity is built: launch(1024) is already finishing when setup
        // returns.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The game as Unity sees it once its side is up. */
    static MainActivity game() {
        MainActivity activity = launch(2048);
        // Releases answers held until Unity is ready, so tests built on game() see messages as
        // soon as they are sent.
        activity.UnityInitFinished();
        return activity;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Messages in the order they were logged for the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What Unity received, oldest first. */
    static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        for (String line : logs("Unity")) {
            // Strips the wrapper: "OneSDKListener.SDKCallbackUnity(init:result=success)" becomes
            // "init:result=success". A Unity-tagged line shorter than the wrapper would throw
            // here.
            messages.add(line.substring("OneSDKListener.SDKCallbackUnity(".length(), line.length() - 1));
        }
        return messages;
    }

    static String lastUnity() {
        List<String> messages = unity();
        // null when Unity has received nothing yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static String lastSdk() {
        List<String> messages = logs("OneSDK");
        // Throws IndexOutOfBoundsException if nothing was logged under "OneSDK" yet.
        return messages.get(messages.size() - 1);
    }

    @Test
    public void launchShowsThePlayerAndFinishesUnder1300Mb() {
        MainActivity activity = launch(2048);
        // The Unity player view is the first child of the content view.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertTrue(activity.IsSDKInit());
        // Lifecycle calls reach OneSDK.report with empty data, which logs the kind followed by a
        // space.
        assertTrue(logs("OneSDK").containsAll(Arrays.asList("onStart ", "onResume ")));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // At 1024 MB the activity finishes itself during setup and asks to kill the process, which
        // ShadowProcess records.
        assertTrue(launch(1024).isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void accountAnswersWaitForUnityThenReachIt() {
        MainActivity activity = launch(2048);
        // Login before Unity is ready sends nothing yet; the answers are held, not dropped.
        activity.Login();
        assertTrue(unity().isEmpty());
        activity.UnityInitFinished();
        // Once Unity is ready the held answers arrive in order, init first and then login.
        assertEquals("init:result=success", unity().get(0));
        // The uid is the guest id that OneSDK.login returns.
        assertTrue(unity().get(1).matches("login:result=success,uid=guest_\\w+"));
        assertTrue(activity.IsHasLogin());
        assertEquals(1, activity.GetLoginCount());

        activity.Logout();
        assertEquals("logout:result=success", lastUnity());
        assertFalse(activity.IsHasLogin());
        // Logout does not lower the login count.
        assertEquals(1, activity.GetLoginCount());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        MainActivity activity = game();
        // Keys other than back are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back is consumed and opens a confirmation dialog instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The exit work is posted, so the looper is idled before checking the exit message and
        // that the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exit:result=success", lastUnity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payAnswersUnpaidUnlessBillingSaysPaid() {
        MainActivity activity = game();
        activity.Pay("gem_60", 1, "60 gems", "a pack", "dev", "order-1", "s1");
        // OneSDK.pay answers unpaid by default, so the game hears a failure carrying productId and
        // gameOrderId.
        assertEquals("pay:result=fail,productId=gem_60,gameOrderId=order-1", lastUnity());
        // paid is a static flag shared by every test, so it is reset in finally.
        OneSDK.setPaid(true);
        try {
            activity.Pay("gem_60", 1, "60 gems", "a pack", "dev", "order-2", "s1");
            assertEquals("pay:result=success,productId=gem_60,gameOrderId=order-2", lastUnity());
        } finally {
            OneSDK.setPaid(false);
        }
    }

    @Test
    public void submitHandsOnTheStoredRole() {
        MainActivity activity = game();
        activity.SubmitUserInfo_ROLE_EXIT();
        // Before any sync, each role field is reported as a single space, not as an empty string.
        assertTrue(lastSdk().startsWith("ROLE_EXIT roleId= ,roleName= ,"));

        // The int 3 is reported as zoneId, and SyncUserInfo2 adds fields after it; "a&b" is passed
        // on unchanged as friendList.
        activity.SyncUserInfo("r7", "Hero", "12", 3, "Zone 3", "Guild", "500", "2", "1700000000");
        activity.SyncUserInfo2("z3", "u1", "p2", "Mage", "f", "9000", "t1", "Leader", "a&b");
        activity.SubmitUserInfo_LOGIN();
        assertEquals("LOGIN roleId=r7,roleName=Hero,lv=12,zoneId=3,zoneName=Zone 3,partyName=Guild,balance=500,vip=2,"
                + "roleCreateTime=1700000000,zoneIdStr=z3,unionId=u1,professionId=p2,professionName=Mage,sex=f,"
                + "fight=9000,unionTitleId=t1,unionTitleName=Leader,friendList=a&b", lastSdk());
    }

    @Test
    public void eventsSplitNameAndValueAndOnlyType7IsReported() {
        MainActivity activity = game();
        // The value splits at "||" into name and value: "level||5" gives level=5, and "step" with
        // no separator gives "step=".
        activity.LogEvent("level_up", "level||5", 7);
        assertEquals("event level_up,level=5", lastSdk());
        activity.LogEvent("tutorial", "step", 7);
        assertEquals("event tutorial,step=", lastSdk());
        activity.LogEventOnlyName("open_shop", 7);
        assertEquals("event open_shop", lastSdk());
        // Only event type 7 is reported; types 3 and 1 log nothing, so the last OneSDK message is
        // still open_shop.
        activity.LogEvent("ignored", "a||b", 3);
        activity.LogEventOnlyName("ignored", 1);
        assertEquals("event open_shop", lastSdk());
    }

    @Test
    public void shareAndPagesStartAndroidActivities() {
        MainActivity activity = game();
        // The share is posted, so the looper is idled first; the chooser wraps an ACTION_SEND
        // whose stream is a content Uri rather than a file path.
        activity.ShareImage(activity.getFilesDir() + "/shot.png", 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());

        // The page is opened through an ACTION_VIEW intent carrying the URL as its data.
        activity.OpenWebView("https://example.com/notice", "0");
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/notice", page.getDataString());

        // This answer comes only after idling, while ScanBusinessAllPlatform below answers at
        // once; both carry the failure text from OneSDK.service.
        activity.OpenAliService("x");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("aliService:result=fail,reason=unavailable", lastUnity());
        activity.ScanBusinessAllPlatform("qr");
        assertEquals("scanBusinessAllPlatform:result=fail,reason=unavailable", lastUnity());
    }

    @Test
    public void askLocalPermissionAsksOnlyForWhatIsMissing() {
        MainActivity activity = game();
        // INTERNET is already granted, so the request must leave it out while still asking for
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        activity.AskLocalPermission();
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(asked.contains(android.Manifest.permission.INTERNET));
    }

    @Test
    public void batteryReportsFirstReadingThenChangesOf3OrMore() {
        MainActivity activity = game();
        // Percent is level times 100 over scale: 90 of 200 gives 45. The sticky broadcast is
        // delivered as soon as the receiver is registered.
        activity.sendStickyBroadcast(battery(90, 200));
        activity.RegisterBattery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("battery_receiver:battery=45", lastUnity());
        // 94 of 200 is 47, only 2 above the last report of 45, so nothing is sent.
        activity.sendBroadcast(battery(94, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("battery_receiver:battery=45", lastUnity());
        // 96 of 200 is 48, 3 above the last reported 45, so it is sent; the step is measured from
        // the last report, not from the last reading of 47.
        activity.sendBroadcast(battery(96, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("battery_receiver:battery=48", lastUnity());
    }

    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }

    /** The device's answer for the process's memory, which Robolectric leaves out. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Fixed values for any pids, always in a one-element array.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 1000;
            info.dalvikSharedDirty = 200;
            info.dalvikPss = 1100;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void memoryMessages() throws InterruptedException {
        MainActivity activity = game();
        activity.SyncMemory();
        // USS is taken from dalvikPrivateDirty, RSS from dalvikSharedDirty and PSS from dalvikPss.
        assertEquals("memory:USS=1000,RSS=200,PSS=1100", lastUnity());

        int before = unity().size();
        // Before login, trim and low-memory callbacks send nothing to Unity.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onLowMemory();
        assertEquals(before, unity().size());
        activity.Login();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // TRIM_MEMORY_RUNNING_LOW is level 10, so it is the last report.
        assertEquals("onTrimMemory:level=10", lastUnity());
        activity.onLowMemory();
        assertEquals("onLowMemory", lastUnity());

        before = unity().size();
        // While on, memory reports repeat: at least two arrive within 1.5 s, and none come in the
        // 1.2 s after it is switched off. The check relies on timing.
        activity.DebugMemory(true);
        Thread.sleep(1500);
        activity.DebugMemory(false);
        int debugged = unity().size();
        assertTrue(debugged >= before + 2);
        Thread.sleep(1200);
        assertEquals(debugged, unity().size());
    }

    @Test
    public void deviceInfo() {
        MainActivity activity = game();
        assertEquals("th.co.obmevio.firelikethesong.and", activity.GetPacketName());
        // With no light sensor the device counts as a simulator; adding one changes the answer.
        assertTrue(activity.IsSimulator());
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(activity.IsSimulator());
        assertTrue(activity.MakePhotoDir().endsWith("/DCIM"));

        activity.NotifyAlbum("/sdcard/DCIM/p.jpg");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/p.jpg", scan.getDataString());
    }

    @Test
    @SuppressWarnings("removal")
    public void restartSetsTheRelaunchAlarmBeforeExiting() {
        MainActivity activity = game();
        long now = System.currentTimeMillis();
        // System.exit would end the test JVM: the exit is refused and caught here.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.ReStart();
            fail("ReStart did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later code can exit normally.
            System.setSecurityManager(null);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // An RTC alarm set about 1 s after the call, which relaunches MainActivity after the exit.
        assertTrue(alarm.triggerAtTime >= now + 1000 && alarm.triggerAtTime <= System.currentTimeMillis() + 1000);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushServiceIsRegisteredAndTakesAMessage() {
        // Checks that the manifest registers the messaging service for the Firebase event in the
        // app's package.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("th.co.obmevio.firelikethesong.and");
        assertEquals(MyFirebaseMessagingService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(event, 0).get(0).serviceInfo.name);
        Bundle data = new Bundle();
        data.putString("google.message_id", "m1");
        // A message with only an id; the test passes as long as handling it does not throw.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }
}
