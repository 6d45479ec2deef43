/*
 * Schedules notifications with AlarmManager. Each alarm carries its title, text, ticker and
 * remaining day count as extras, and the receiver schedules a copy of itself a day later until
 * that count runs out. The id counter in the "XgPushSDK" preferences lasts across restarts. It
 * serves as both the alarm's request code and the notification id.
 */
package com.tortatix.oversea.onesdk.demo;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Local notifications, with no push server: an alarm fires NotificationReceiver, which posts the
 * notification. Each scheduled notification has its own id, counted in the preferences so that
 * ClearLocalNotification can cancel them all.
 */
public class XgPushSDK
{
	private static final String CHANNEL = "local";
	private Context mContext;

	public XgPushSDK(Context context)
	{
		// The application context keeps scheduling working after the calling activity is gone.
		mContext = context.getApplicationContext();
	}

	// delay is in seconds.
	public void PushLocalNotification(long delay, String contentTitle, String contentText, String ticker)
	{
		PushLocalNotificationLoop(delay, contentTitle, contentText, ticker, 1);
	}

	// Shown after delay seconds, then again every day: loopDays times in all.
	public void PushLocalNotificationLoop(long delay, String contentTitle, String contentText, String ticker, int loopDays)
	{
		SharedPreferences prefs = mContext.getSharedPreferences("XgPushSDK", Context.MODE_PRIVATE);
		int id = prefs.getInt("count", 0);
		// The counter is raised before scheduling, so ids 0, 1, 2 and so on are not reused until
		// ClearLocalNotification resets it.
		prefs.edit().putInt("count", id + 1).apply();
		Intent intent = new Intent(mContext, NotificationReceiver.class)
				.putExtra("id", id)
				.putExtra("title", contentTitle)
				.putExtra("text", contentText)
				.putExtra("ticker", ticker)
				.putExtra("days", loopDays);
		// Seconds become milliseconds: a delay of 90 fires 90000 ms after the current wall-clock
		// time.
		schedule(mContext, intent, delay * 1000);
	}

	public void ClearLocalNotification()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("XgPushSDK", Context.MODE_PRIVATE);
		AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The cancel intent carries only the id, and that is enough. Extras take no part in
		// matching a PendingIntent; the component and the request code do.
		for (int id = 0; id < prefs.getInt("count", 0); id++) {
			alarms.cancel(alarm(mContext, new Intent(mContext, NotificationReceiver.class).putExtra("id", id)));
		}
		// After the counter is reset, notifications already shown are removed too.
		prefs.edit().putInt("count", 0).apply();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static void schedule(Context context, Intent intent, long delayMillis)
	{
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, alarm(context, intent));
	}

	private static PendingIntent alarm(Context context, Intent intent)
	{
		// FLAG_UPDATE_CURRENT makes a later alarm with the same id carry the new extras.
		return PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// Posts the notification when its alarm fires, and schedules the next day's while days remain.
	public static class NotificationReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Channels exist from Android O on; creating one that already exists has no
				// further effect, so this runs on every alarm.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Game", NotificationManager.IMPORTANCE_DEFAULT));
			}
			manager.notify(intent.getIntExtra("id", 0), new NotificationCompat.Builder(context, CHANNEL)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("text"))
					.setTicker(intent.getStringExtra("ticker"))
					.setAutoCancel(true)
					.build());
			// For loopDays 3, the first post schedules a copy with 2 a day later, and that one
			// schedules a copy with 1. The last copy posts and stops, three posts in all; a
			// missing extra counts as 1.
			int days = intent.getIntExtra("days", 1);
			if (days > 1) {
				schedule(context, intent.putExtra("days", days - 1), AlarmManager.INTERVAL_DAY);
			}
		}
	}
}
