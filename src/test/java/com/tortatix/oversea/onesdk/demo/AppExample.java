/*
 * Plays a short game session the way Unity would drive it, printing results instead of asserting
 * them. It launches MainActivity through MainActivityTest.launch, marks Unity ready, then logs in,
 * syncs and submits a role, pays, and feeds in a battery reading. It then prints what OneSDK
 * logged last and every message sent to Unity. All reads come from Robolectric's log and shadows,
 * so nothing leaves the JVM.
 */
package com.tortatix.oversea.onesdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric launches MainActivity, then this plays the Unity engine's part.
 * Run with: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void run() {
        // 2048 MB of device memory keeps the activity running; MainActivityTest shows that
        // launching at 1024 MB makes it finish and kill the process.
        MainActivity game = MainActivityTest.launch(2048);
        game.UnityInitFinished();
        game.Login();
        System.out.println("IsHasLogin() = " + game.IsHasLogin());
        game.SyncUserInfo("10001", "Hero", "12", 1, "Zone 1", "Guild", "500", "2", "1700000000");
        game.SubmitUserInfo_LOGIN();
        System.out.println("The SDK got: " + MainActivityTest.lastSdk());
        game.Pay("gem_60", 1, "60 gems", "A pack of gems", "", "order-1", "1");
        // the device's battery
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // The sticky broadcast must be sent before registering so the receiver gets it at once;
        // idling the main looper then lets that delivery and the battery report to Unity run
        // before the messages are printed.
        game.RegisterBattery();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GetPacketName() = " + game.GetPacketName());
        System.out.println("IsSimulator() = " + game.IsSimulator());
        for (String message : MainActivityTest.logs("Unity")) {
            System.out.println("Unity got: " + message);
        }
    }
}
